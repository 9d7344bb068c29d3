/*
 * Stand-in for the maker's map renderer (a native engine that draws the venue's floor plans).
 * Drawing a real map is out of scope: this plain view only names what the map has selected, so
 * a screen shows which property, building, floor and place are on the map.
 */
package com.calvitia.map.renderer;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class MapRendererView extends TextView {

    public MapRendererView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextSize(18);
    }

    /** Shows the selection; null parts are left out. */
    public void show(String property, String building, String floor, String entity, boolean dark) {
        setBackgroundColor(dark ? Color.rgb(38, 50, 56) : Color.rgb(232, 240, 233));
        setTextColor(dark ? Color.WHITE : Color.rgb(33, 33, 33));
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{property, building, floor, entity}) {
            if (part != null) {
                text.append(text.length() == 0 ? "" : "\n").append(part);
            }
        }
        setText(text);
    }
}
