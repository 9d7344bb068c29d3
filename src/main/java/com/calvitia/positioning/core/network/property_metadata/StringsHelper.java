/*
 * Text helpers for log output and display names. A null position prints as "null", and a null text
 * stays null.
 */
package com.calvitia.positioning.core.network.property_metadata;

import com.calvitia.corepositioning.cppObjects.swig.Position;

import java.util.Locale;

public class StringsHelper {
    public static String asString(Position position) {
        if (position == null) return "null";
        return String.format(Locale.US, "[%d:%d:%d] (%.2f, %.2f)", position.getPropertyId(),
                position.getBuildingId(), position.getFloorId(), position.getX(), position.getY());
    }

    /** "GATE SHOPS" and "gate shops" give "Gate Shops". */
    public static String toTitleCase(String text) {
        if (text == null) return null;
        StringBuilder out = new StringBuilder(text.length());
        boolean startOfWord = true;
        for (char c : text.toCharArray()) {
            out.append(startOfWord ? Character.toTitleCase(c) : Character.toLowerCase(c));
            // A letter starts a word after whitespace, '-' or '/'. For example, "north-gate/EAST"
            // becomes "North-Gate/East".
            startOfWord = Character.isWhitespace(c) || c == '-' || c == '/';
        }
        return out.toString();
    }
}
