package dev.fulton.motherbase.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.fulton.motherbase.ModSounds;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;

/**
 * The iDroid: the player's soldiers, kept structures and storage crates at Mother Base, from the roster JSON the
 * server sends ({@code Packets.sendRoster}). Entries are marked here for the next deploy, renamed, toggled as
 * transport, called on the codec, or previewed; the bottom buttons ask for a recall, the helicopter, or the trip
 * home. The deploy itself is sent when the tablet is used on the ground, after this screen has closed, so the marks
 * live in the static {@link #selected}.
 */
public final class DeployScreen extends Screen {
    /**
     * Ids (UUID text) marked for the next deploy. Kept across screens; {@link #reload} drops ids that are no longer
     * listed or no longer deployable.
     */
    public static final Set<String> selected = new LinkedHashSet<>();

    /** Longest name the server accepts (RenameC2S). */
    private static final int NAME_MAX = 32;
    private static final int ROW = 22;
    private static final int TOP = 32;
    private static final int PREVIEW = 160;

    /** The roster sections: JSON key, tab label, and the singular kind the rename request names. */
    private enum Section {
        STAFF("staff", "Staff", "staff"),
        STRUCTURES("structures", "Structures", "structure"),
        STORAGE("storage", "Storage", "storage");

        final String key;
        final String label;
        final String kind;

        Section(String key, String label, String kind) {
            this.key = key;
            this.label = label;
            this.kind = kind;
        }
    }

    /** One listed record; {@code data} is its JSON object as sent. */
    private record Entry(Section section, UUID id, String name, boolean deployable, JsonObject data) {
    }

    private final Map<Section, List<Entry>> lists = new EnumMap<>(Section.class);
    private Section section = Section.STAFF;
    private int page;
    /** The entry whose name is being edited, or null. */
    private Entry renaming;
    private EditBox nameBox;
    /** The name being typed; it survives rebuilds (roster reloads, page changes) while the rename is open. */
    private String draft = "";
    /** The structure shown in the preview, or null, with its parsed cells. */
    private Entry viewing;
    private List<StructureViewState.Cell> viewCells = List.of();
    private boolean opened;
    private boolean built;

    public DeployScreen(String json) {
        super(Component.literal("iDroid"));
        read(json);
        keepListed();
    }

    /** Take a fresh roster: the lists, marks, rename and preview follow it, and the widgets are rebuilt. */
    public void reload(String json) {
        read(json);
        keepListed();
        if (renaming != null) renaming = find(renaming.id());
        if (viewing != null) {
            viewing = find(viewing.id());
            viewCells = viewing == null ? List.of() : StructureViewState.parse(text(viewing.data(), "preview", ""));
        }
        if (built) rebuild();
    }

    @Override
    protected void init() {
        if (!opened) {
            opened = true;
            sound(ModSounds.IDROID_OPEN);
        }
        built = true;
        // The host clears the widgets before init; clearing again keeps a repeated init from doubling them.
        clearWidgets();
        layout();
    }

    @Override
    public void onClose() {
        sound(ModSounds.IDROID_CLOSE);
        super.onClose();
    }

    @Override
    public void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partial) {
        super.render(graphics, mouseX, mouseY, partial);
        int left = left();
        List<Entry> list = lists.get(section);
        if (list.isEmpty()) {
            graphics.drawString(this.font, empty(section), left, TOP + 6, 0xFFA0A0A0);
        }
        graphics.drawString(this.font, "Marked for deploy: " + selected.size()
                + (selected.isEmpty() ? "" : " - use the iDroid on the ground to drop them"),
                left, this.height - 64, 0xFFFFFFFF);
        if (viewing != null) {
            int x0 = this.width - PREVIEW - 10;
            int y0 = TOP;
            graphics.drawString(this.font, text(viewing.data(), "name", "Structure"), x0, y0 - 12, 0xFFFFFFFF);
            // A slow turn, one revolution every 20 seconds, looking down a little.
            float spin = (System.currentTimeMillis() % 20_000L) / 20_000f * (float) (Math.PI * 2);
            graphics.submitPictureInPictureRenderState(StructureViewState.framed(
                    viewCells, x0, y0, x0 + PREVIEW, y0 + PREVIEW, 0f, 0f, -0.45f, spin));
        }
    }

    // -- layout ----------------------------------------------------------------------------------------------------

    private void rebuild() {
        clearWidgets();
        layout();
    }

    private void layout() {
        if (nameBox != null) draft = nameBox.getValue();
        int left = left();
        // Tabs; the open one is greyed out.
        int tabX = left;
        for (Section s : Section.values()) {
            Button tab = addRenderableWidget(Button.builder(
                    Component.literal(s.label + " (" + lists.get(s).size() + ")"), b -> {
                        section = s;
                        page = 0;
                        rebuild();
                    }).bounds(tabX, 8, 96, 20).build());
            tab.active = s != section;
            tabX += 100;
        }

        List<Entry> list = lists.get(section);
        int rows = rows();
        int pages = Math.max(1, (list.size() + rows - 1) / rows);
        page = Math.min(page, pages - 1);
        int y = TOP;
        for (int i = page * rows; i < Math.min(list.size(), (page + 1) * rows); i++) {
            row(list.get(i), left, y);
            y += ROW;
        }
        if (pages > 1) {
            int py = TOP + rows * ROW;
            Button prev = addRenderableWidget(Button.builder(Component.literal("<"), b -> {
                page--;
                rebuild();
            }).bounds(left, py, 20, 20).build());
            prev.active = page > 0;
            Button next = addRenderableWidget(Button.builder(Component.literal(">"), b -> {
                page++;
                rebuild();
            }).bounds(left + 24, py, 20, 20).build());
            next.active = page < pages - 1;
        }

        if (renaming != null) {
            int ry = this.height - 52;
            nameBox = addRenderableWidget(new EditBox(this.font, left, ry, 200, 20, Component.literal("Name")));
            nameBox.setMaxLength(NAME_MAX);
            nameBox.setValue(draft);
            setFocused(nameBox);
            addRenderableWidget(Button.builder(Component.literal("Save"), b -> saveName())
                    .bounds(left + 204, ry, 50, 20).build());
            addRenderableWidget(Button.builder(Component.literal("Cancel"), b -> {
                renaming = null;
                rebuild();
            }).bounds(left + 258, ry, 50, 20).build());
        } else {
            nameBox = null;
        }

        // The tablet's standing requests.
        int by = this.height - 26;
        addRenderableWidget(Button.builder(Component.literal("Recall"), b -> FultonClient.action("recall"))
                .bounds(left, by, 70, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Visit"), b -> FultonClient.action("visit"))
                .bounds(left + 74, by, 70, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Return"), b -> FultonClient.action("return"))
                .bounds(left + 148, by, 70, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Done"), b -> onClose())
                .bounds(left + 222, by, 70, 20).build());
    }

    /** One row: the mark toggle carrying the entry's summary, Rename, and the section's own buttons. */
    private void row(Entry e, int x, int y) {
        String mark = selected.contains(e.id().toString()) ? "[x] " : "[ ] ";
        Button pick = addRenderableWidget(Button.builder(Component.literal(mark + summary(e)), b -> toggle(e))
                .bounds(x, y, 200, 20).build());
        pick.active = e.deployable();
        int bx = x + 204;
        addRenderableWidget(Button.builder(Component.literal("Rename"), b -> {
            renaming = e;
            draft = e.name();
            nameBox = null;
            rebuild();
        }).bounds(bx, y, 54, 20).build());
        bx += 58;
        switch (e.section()) {
            case STAFF -> {
                boolean transport = bool(e.data(), "transport");
                addRenderableWidget(Button.builder(Component.literal(transport ? "Ride: on" : "Ride: off"),
                        b -> FultonClient.transport(e.id())).bounds(bx, y, 60, 20).build());
                addRenderableWidget(Button.builder(Component.literal("Call"), b -> Minecraft.getInstance().gui
                        .setScreen(new CodecScreen(e.id(), e.name(), this))).bounds(bx + 64, y, 40, 20).build());
            }
            case STRUCTURES -> addRenderableWidget(Button.builder(
                    Component.literal(viewing != null && viewing.id().equals(e.id()) ? "Hide" : "View"), b -> {
                        if (viewing != null && viewing.id().equals(e.id())) {
                            viewing = null;
                            viewCells = List.of();
                        } else {
                            viewing = e;
                            viewCells = StructureViewState.parse(text(e.data(), "preview", ""));
                        }
                        rebuild();
                    }).bounds(bx, y, 40, 20).build());
            case STORAGE -> {
            }
        }
    }

    private void toggle(Entry e) {
        String id = e.id().toString();
        if (!selected.remove(id) && e.deployable()) selected.add(id);
        sound(ModSounds.IDROID_SELECT);
        rebuild();
    }

    private void saveName() {
        if (renaming == null || nameBox == null) return;
        FultonClient.rename(renaming.section().kind, renaming.id(), nameBox.getValue());
        renaming = null;
        rebuild();
    }

    private int left() {
        return 10;
    }

    private int rows() {
        // Room between the rows' top and the marked line, leaving a line for the page buttons.
        return Math.max(1, (this.height - TOP - 70) / ROW - 1);
    }

    // -- roster ----------------------------------------------------------------------------------------------------

    private void read(String json) {
        for (Section s : Section.values()) lists.put(s, new ArrayList<>());
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        for (Section s : Section.values()) {
            JsonElement section = root.get(s.key);
            if (section == null || !section.isJsonArray()) continue;
            for (JsonElement element : (JsonArray) section) {
                if (!element.isJsonObject()) continue;
                JsonObject o = element.getAsJsonObject();
                UUID id;
                try {
                    id = UUID.fromString(text(o, "id", ""));
                } catch (IllegalArgumentException e) {
                    continue;
                }
                // Only soldiers waiting at base can be sent; structures and crates are listed only when free.
                boolean deployable = s != Section.STAFF || "base".equals(text(o, "status", ""));
                lists.get(s).add(new Entry(s, id, text(o, "name", ""), deployable, o));
            }
        }
    }

    /** Drop marks for records that are gone or can no longer be deployed. */
    private void keepListed() {
        Set<String> keep = new HashSet<>();
        for (List<Entry> list : lists.values()) {
            for (Entry e : list) {
                if (e.deployable()) keep.add(e.id().toString());
            }
        }
        selected.retainAll(keep);
    }

    private Entry find(UUID id) {
        for (List<Entry> list : lists.values()) {
            for (Entry e : list) {
                if (e.id().equals(id)) return e;
            }
        }
        return null;
    }

    private static String summary(Entry e) {
        JsonObject o = e.data();
        return switch (e.section()) {
            case STAFF -> {
                String status = switch (text(o, "status", "")) {
                    case "base" -> "In Mother Base";
                    case "deployed" -> "Deployed";
                    default -> "In Transit";
                };
                int heal = (int) number(o, "heal");
                String health = " " + Math.round(number(o, "health")) + "/" + Math.round(number(o, "max"));
                yield e.name() + " - " + status + health + (heal > 0 ? " (infirmary " + heal + "s)" : "");
            }
            case STRUCTURES -> e.name() + " - " + (int) number(o, "blocks") + " blocks";
            case STORAGE -> e.name() + " x" + (int) number(o, "count");
        };
    }

    private static String empty(Section s) {
        return switch (s) {
            case STAFF -> "No soldiers at Mother Base yet.";
            case STRUCTURES -> "No structures kept yet.";
            case STORAGE -> "No storage crates yet.";
        };
    }

    private static String text(JsonObject o, String key, String fallback) {
        JsonElement v = o.get(key);
        return v != null && v.isJsonPrimitive() ? v.getAsString() : fallback;
    }

    private static double number(JsonObject o, String key) {
        JsonElement v = o.get(key);
        return v != null && v.isJsonPrimitive() ? v.getAsDouble() : 0;
    }

    private static boolean bool(JsonObject o, String key) {
        JsonElement v = o.get(key);
        return v != null && v.isJsonPrimitive() && v.getAsBoolean();
    }

    static void sound(SoundEvent event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.getSoundManager() != null) {
            minecraft.getSoundManager().play(SimpleSoundInstance.forUI(event, 1.0f));
        }
    }
}
