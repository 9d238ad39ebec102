package dev.fulton.motherbase.client;

import dev.fulton.motherbase.ModSounds;
import dev.fulton.motherbase.net.Packets;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The codec: a call to one soldier. Opening it dials ({@code CallC2S(id, "call")}); the server's reply
 * ({@code CallS2C}) shows the soldier's line and, when the soldier can trade, enables Trade
 * ({@code CallC2S(id, "trade")}), which opens trading from afar. Hang up (or Escape) ends the call
 * ({@code CallC2S(id, "hangup")}) and goes back to the screen the call was made from.
 */
public final class CodecScreen extends Screen {
    private static final int TEXT_WIDTH = 260;

    private final UUID id;
    private final String name;
    /** Where Hang up returns to (the iDroid), or null to close. */
    private final Screen back;
    private boolean dialed;
    private boolean ended;
    private boolean answered;
    private boolean canTrade;
    private String line;

    public CodecScreen(UUID id, String name, Screen back) {
        super(Component.literal("Codec"));
        this.id = id;
        this.name = name;
        this.back = back;
        this.line = "Calling " + this.name + "...";
    }

    /** True when this screen is the call to {@code id}. */
    public boolean isFor(UUID id) {
        return this.id.equals(id);
    }

    /** The server's answer: show the line, and offer trading only when the soldier answered and can trade. */
    public void reply(boolean answered, boolean canTrade, String line) {
        this.answered = answered;
        this.canTrade = answered && canTrade;
        this.line = line;
        if (answered) DeployScreen.sound(ModSounds.CODEC_ANSWER);
        init();
    }

    @Override
    protected void init() {
        if (!dialed) {
            // Dial once, when the screen is first shown; later inits (resizes, replies) only lay out again.
            dialed = true;
            DeployScreen.sound(ModSounds.CODEC_CALL);
            ClientNet.send(new Packets.CallC2S(id, "call"));
        }
        clearWidgets();
        int x = this.width / 2 - 100;
        int y = this.height - 40;
        Button trade = addRenderableWidget(Button.builder(Component.literal("Trade"),
                b -> ClientNet.send(new Packets.CallC2S(id, "trade"))).bounds(x, y, 96, 20).build());
        trade.active = canTrade;
        addRenderableWidget(Button.builder(Component.literal(answered ? "Hang up" : "Cancel"), b -> hangUp())
                .bounds(x + 104, y, 96, 20).build());
    }

    @Override
    public void onClose() {
        hangUp();
    }

    @Override
    public void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partial) {
        super.render(graphics, mouseX, mouseY, partial);
        int x = this.width / 2 - TEXT_WIDTH / 2;
        int y = this.height / 2 - 40;
        graphics.drawString(this.font, name, x, y, 0xFF9FE870);
        y += 14;
        for (String text : wrap(line)) {
            graphics.drawString(this.font, text, x, y, 0xFFFFFFFF);
            y += this.font.lineHeight + 2;
        }
    }

    private void hangUp() {
        if (!ended) {
            ended = true;
            ClientNet.send(new Packets.CallC2S(id, "hangup"));
        }
        Minecraft.getInstance().gui.setScreen(back);
    }

    /** Break the line into words that fit the text width; a single over-long word gets a line of its own. */
    private List<String> wrap(String text) {
        List<String> lines = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        for (String word : text.split(" ")) {
            if (current.length() > 0 && this.font.width(current + " " + word) > TEXT_WIDTH) {
                lines.add(current.toString());
                current.setLength(0);
            }
            if (current.length() > 0) current.append(' ');
            current.append(word);
        }
        if (current.length() > 0) lines.add(current.toString());
        return lines;
    }
}
