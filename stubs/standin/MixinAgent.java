// Stand-in loader part: a java agent that applies the mod's mixin configs to the stand-in game classes as they load.
// Agent argument: "fabric" or "forge" - which loader's metadata (fabric.mod.json / META-INF/mods.toml) names the configs.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public class MixinAgent {
    private static final ThreadLocal<Boolean> BUSY = ThreadLocal.withInitial(() -> false);

    public static void premain(String args, Instrumentation inst) throws Exception {
        System.setProperty("mixin.service", MixinService.class.getName());
        MixinBootstrap.init();
        for (String config : configs(args)) Mixins.addConfiguration(config);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        inst.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                if (loader == null || name == null || BUSY.get() || skip(name)) return null;
                BUSY.set(true);
                try {
                    String dotted = name.replace('/', '.');
                    byte[] out = MixinService.transformer.transformClassBytes(dotted, dotted, bytes);
                    return out == bytes ? null : out;
                } catch (Throwable t) {
                    System.err.println("[standin] mixin failed on " + name + ": " + t);
                    t.printStackTrace();
                    throw t;
                } finally {
                    BUSY.set(false);
                }
            }
        });
    }

    private static boolean skip(String name) {
        return name.startsWith("java/") || name.startsWith("jdk/") || name.startsWith("sun/") || name.startsWith("org/spongepowered/")
                || name.startsWith("org/objectweb/") || name.startsWith("com/google/") || name.startsWith("org/junit/")
                || name.startsWith("org/slf4j/") || name.startsWith("standin/MixinAgent") || name.startsWith("org/apache/maven/");
    }

    /** The mixin configs that the chosen loader's metadata names. */
    static Set<String> configs(String loader) throws IOException {
        Set<String> out = new LinkedHashSet<>();
        if (loader.equals("fabric")) {
            for (JsonElement e : JsonParser.parseString(read("fabric.mod.json")).getAsJsonObject().getAsJsonArray("mixins")) {
                // Object entries give only their "config"; any "environment" field is ignored, so
                // every listed config is added, whereas Fabric Loader leaves out configs meant for
                // the other side.
                out.add(e.isJsonPrimitive() ? e.getAsString() : e.getAsJsonObject().get("config").getAsString());
            }
        }
        if (loader.equals("forge")) {
            Matcher m = Pattern.compile("config\\s*=\\s*\"([^\"]+)\"").matcher(read("META-INF/mods.toml"));
            while (m.find()) out.add(m.group(1));
        }
        return out;
    }

    static String read(String resource) throws IOException {
        try (InputStream in = ClassLoader.getSystemResourceAsStream(resource)) {
            if (in == null) throw new IOException("missing " + resource);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
