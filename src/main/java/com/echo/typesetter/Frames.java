/*
 * Each frame option links its selector view id to the drawable selector resource that draws it,
 * and getByView maps a view id back to its constant.
 */
package com.echo.typesetter;

public enum Frames {

    NONE(R.id.frame1, R.drawable.frame_square_selector),
    INVERTEDRING(R.id.frame2, R.drawable.frame_inverted_ring_selector),
    CIRCLEOVERLAY(R.id.frame3, R.drawable.frame_circle_overlay_selector),
    CIRCLEBORDER(R.id.frame4, R.drawable.frame_circle_border_selector);

    int viewId;
    /**
     * Has no getter, so it is read directly by code in this package.
     */
    int resourceId;

    Frames(int viewId, int resourceId) {
        this.viewId = viewId;
        this.resourceId = resourceId;
    }

    public int getViewId() {
        return viewId;
    }

    /**
     * Returns null when no frame uses the id.
     */
    public static Frames getByView(int viewId) {
        for(Frames frame : Frames.values()) {
            if(frame.getViewId() == viewId) {
                return frame;
            }
        }
        return null;
    }



}
