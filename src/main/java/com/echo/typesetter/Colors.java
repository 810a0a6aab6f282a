/*
 * Each color option is tied to a view id, a resolved ARGB int and a display name. getByView turns
 * a clicked view id back into its constant by scanning values().
 */
package com.echo.typesetter;

import android.graphics.Color;

public enum Colors {

    BLACK(R.id.black, Color.BLACK, "Black"),
    BLUE(R.id.blue, Color.BLUE, "Blue"),
    GRAY(R.id.gray, Color.GRAY, "Gray"),
    GREEN(R.id.green, Color.GREEN, "Green"),
    /**
     * Color.parseColor turns the hex string into an ARGB int once, when the enum is first loaded.
     */
    ORANGE(R.id.orange, Color.parseColor("#ff5a00"), "Orange"),
    PINK(R.id.pink, Color.parseColor("#f05283"), "Pink"),
    PURPLE(R.id.purple, Color.parseColor("#512597"), "Purple"),
    RED(R.id.red, Color.RED, "Red"),
    WHITE(R.id.white, Color.WHITE, "White"),
    YELLOW(R.id.yellow, Color.YELLOW, "Yellow");

    int viewId;
    int resolvedColor;
    String colorName;

    Colors(int viewId, int resolvedColor, String colorName) {
        this.viewId = viewId;
        this.resolvedColor = resolvedColor;
        this.colorName = colorName;
    }

    public int getViewId() {
        return viewId;
    }

    public int getResolvedColor() {
        return resolvedColor;
    }

    public String getColorName() {
        return colorName;
    }

    /**
     * Linear scan in declaration order; returns the first constant whose view id matches, or null
     * for an id that no color uses, so callers must check for null.
     */
    public static Colors getByView(int viewId) {
        for(Colors color : Colors.values()) {
            if(color.getViewId() == viewId) {
                return color;
            }
        }
        return null;
    }

}
