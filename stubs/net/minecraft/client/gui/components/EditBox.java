// Stand-in for Minecraft's net.minecraft.client.gui.components.EditBox: a one-line text field with a length cap and a responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        String next = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (next.equals(value)) return;
        value = next;
        if (responder != null) responder.accept(value);
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) setValue(value.substring(0, maxLength));
    }

    /**
     * There is no cursor or selection in this stub: text always goes at the end, whereas
     * Minecraft's edit box inserts at the cursor and replaces any selection.
     */
    public void insertText(String text) {
        setValue(value + text);
    }

    @Override
    public boolean charTyped(char character, int modifiers) {
        // The section sign passes this check here, whereas Minecraft's edit box rejects it along
        // with control characters.
        if (!active || character < 32 || character == 127) return false;
        insertText(String.valueOf(character));
        return true;
    }

    /** Backspace (259) deletes the last character. */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 259 && !value.isEmpty()) {
            setValue(value.substring(0, value.length() - 1));
            return true;
        }
        return false;
    }
}
