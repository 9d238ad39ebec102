// Stand-in for brigadier's com.mojang.brigadier.StringReader: a cursor over command text.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public String getString() {
        return string;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public boolean canRead() {
        return cursor < string.length();
    }

    public boolean canRead(int length) {
        return cursor + length <= string.length();
    }

    public char peek() {
        return string.charAt(cursor);
    }

    public char read() {
        return string.charAt(cursor++);
    }

    public void skip() {
        cursor++;
    }

    public static boolean isAllowedInUnquotedString(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z'
                || c == '_' || c == '-' || c == '.' || c == '+';
    }

    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && isAllowedInUnquotedString(peek())) skip();
        return string.substring(start, cursor);
    }

    public String readQuotedString() throws CommandSyntaxException {
        if (!canRead()) return "";
        char quote = peek();
        if (quote != '"' && quote != '\'') throw fail("Expected quote to start a string");
        skip();
        StringBuilder out = new StringBuilder();
        boolean escaped = false;
        while (canRead()) {
            char c = read();
            if (escaped) {
                out.append(c);
                escaped = false;
            } else if (c == '\\') {
                escaped = true;
            } else if (c == quote) {
                return out.toString();
            } else {
                out.append(c);
            }
        }
        throw fail("Unclosed quoted string");
    }

    public String readString() throws CommandSyntaxException {
        if (!canRead()) return "";
        char c = peek();
        return c == '"' || c == '\'' ? readQuotedString() : readUnquotedString();
    }

    private String readNumberText() {
        int start = cursor;
        while (canRead() && (Character.isDigit(peek()) || peek() == '.' || peek() == '-')) skip();
        return string.substring(start, cursor);
    }

    public int readInt() throws CommandSyntaxException {
        int start = cursor;
        String number = readNumberText();
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            cursor = start;
            throw fail(number.isEmpty() ? "Expected integer" : "Invalid integer '" + number + "'");
        }
    }

    public long readLong() throws CommandSyntaxException {
        int start = cursor;
        String number = readNumberText();
        try {
            return Long.parseLong(number);
        } catch (NumberFormatException e) {
            cursor = start;
            throw fail(number.isEmpty() ? "Expected long" : "Invalid long '" + number + "'");
        }
    }

    public double readDouble() throws CommandSyntaxException {
        int start = cursor;
        String number = readNumberText();
        try {
            return Double.parseDouble(number);
        } catch (NumberFormatException e) {
            cursor = start;
            throw fail(number.isEmpty() ? "Expected double" : "Invalid double '" + number + "'");
        }
    }

    public float readFloat() throws CommandSyntaxException {
        return (float) readDouble();
    }

    public boolean readBoolean() throws CommandSyntaxException {
        int start = cursor;
        String value = readString();
        if (value.equals("true")) return true;
        if (value.equals("false")) return false;
        cursor = start;
        throw fail(value.isEmpty() ? "Expected bool" : "Invalid bool, expected true or false but found '" + value + "'");
    }

    private CommandSyntaxException fail(String message) {
        return new SimpleCommandExceptionType(() -> message).createWithContext(this);
    }
}
