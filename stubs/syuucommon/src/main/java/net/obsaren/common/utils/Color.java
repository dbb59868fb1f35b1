// Replaces SyuuCommon's Color, written from its callers.
package net.obsaren.common.utils;

import org.bukkit.ChatColor;

public class Color {

    private static final String CODES = "0123456789abcdefklmnor";

    /** '&' followed by a colour or format code becomes '§' and that code (lower-case); null stays null. */
    public static String translate(String text) {
        if (text == null) {
            return null;
        }
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length - 1; i++) {
            char code = Character.toLowerCase(chars[i + 1]);
            if (chars[i] == '&' && CODES.indexOf(code) >= 0) {
                chars[i] = ChatColor.COLOR_CHAR;
                chars[i + 1] = code;
            }
        }
        return new String(chars);
    }
}
