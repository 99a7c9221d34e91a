package com.zentaria.systemutils;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes a string array as one string and reads it back. Each element ends with ';', and '\'
 * and ';' inside an element are escaped with '\': {} is "", {""} is ";", {"a;b", "c"} is
 * "a\;b;c;".
 */
public class StringArrayCodec {

    public static String encode(String[] values) {
        StringBuilder sb = new StringBuilder();
        for (String value : values) {
            sb.append(value.replace("\\", "\\\\").replace(";", "\\;")).append(';');
        }
        return sb.toString();
    }

    /**
     * Text after the last ';' counts as a last element.
     */
    public static String[] decode(String text) {
        List<String> values = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length()) {
                sb.append(text.charAt(++i));
            } else if (c == ';') {
                values.add(sb.toString());
                sb.setLength(0);
            } else {
                sb.append(c);
            }
        }
        if (sb.length() > 0) {
            values.add(sb.toString());
        }
        return values.toArray(new String[0]);
    }
}
