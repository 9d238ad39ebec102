// Stand-in for Minecraft's net.minecraft.network.chat.MutableComponent: text with formatting.
package net.minecraft.network.chat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.ChatFormatting;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MutableComponent implements Component {
    private static final Map<String, String> TRANSLATIONS = new ConcurrentHashMap<>();
    private static final Set<String> LOADED = Collections.synchronizedSet(new HashSet<>());

    private final String text;
    private final String key;
    private final Object[] args;
    private final List<ChatFormatting> formats = new ArrayList<>();

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent withStyle(ChatFormatting... formatting) {
        formats.addAll(List.of(formatting));
        return this;
    }

    @Override
    public String getString() {
        return text != null ? text : translate(key, args);
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(text, key, args);
        copy.formats.addAll(formats);
        return copy;
    }

    @Override
    public String toString() {
        // Gives the resolved plain text, where the game's toString gives a debug form listing
        // contents, style and siblings.
        return getString();
    }

    /** Looks the key up in assets/<namespace>/lang/en_us.json on the class path; an unknown key stays as it is. */
    private static String translate(String key, Object[] args) {
        // Every dot-separated part of the key is tried once as a namespace (block.mymod.lamp loads
        // the block, mymod and lamp files), where the game looks keys up in its already loaded
        // language table.
        for (String part : key.split("\\.")) {
            if (LOADED.add(part)) load(part);
        }
        String pattern = TRANSLATIONS.getOrDefault(key, key);
        if (args.length == 0) return pattern;
        Object[] plain = new Object[args.length];
        for (int i = 0; i < args.length; i++) plain[i] = args[i] instanceof Component c ? c.getString() : args[i];
        try {
            return String.format(pattern, plain);
        } catch (RuntimeException e) {
            return pattern;
        }
    }

    private static void load(String namespace) {
        if (!namespace.matches("[a-z0-9_.-]+")) return;
        try (InputStream in = MutableComponent.class.getClassLoader().getResourceAsStream("assets/" + namespace + "/lang/en_us.json")) {
            if (in == null) return;
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            json.entrySet().forEach(e -> TRANSLATIONS.putIfAbsent(e.getKey(), e.getValue().getAsString()));
        } catch (Exception ignored) {
            // A broken language file leaves keys untranslated.
        }
    }
}
