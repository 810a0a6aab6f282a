/*
 * Holds the state of one text label: its text in a StringBuilder, its anchor position, the
 * TextPaint that styles it and its touch rectangle. TypeSetterView edits the builder, moves the
 * position and replaces the bounds on each draw.
 */
package com.echo.typesetter.models;

import android.graphics.Rect;
import android.text.TextPaint;

/**
 * A simple Paintbrush class to handle characteristics for rendering text
 * 
 */
public class PaintBrush {

    /**
     * The pair (-420, -710) marks a label that has not been placed yet;
     * TypeSetterView.handleSettingTouchBounds checks for both values and moves such a label to the
     * starting point.
     */
    private float          mTextXPos    = -420;                  // for an invalid state
    private float          mTextYPos    = -710;

    private StringBuilder  textBuilder  = new StringBuilder();
    private Rect           textBounds;
    private TextPaint      textPaint;

    public PaintBrush(String text) {
        textBuilder.append(text);
    }

    public float getmTextXPos() {
        return mTextXPos;
    }

    public float getmTextYPos() {
        return mTextYPos;
    }

    public Rect getTextBounds() {
        return textBounds;
    }

    public StringBuilder getTextBuilder() {
        return textBuilder;
    }

    public TextPaint getTextPaint() {
        return textPaint;
    }

    public void setmTextXPos(float mTextXPos) {
        this.mTextXPos = mTextXPos;
    }

    public void setmTextYPos(float mTextYPos) {
        this.mTextYPos = mTextYPos;
    }

    public void setTextBounds(Rect textBounds) {
        this.textBounds = textBounds;
    }

    public void setTextBuilder(StringBuilder textBuilder) {
        this.textBuilder = textBuilder;
    }

    public void setTextPaint(TextPaint textPaint) {
        this.textPaint = textPaint;
    }

}
