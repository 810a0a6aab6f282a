/*
 * Draws a square view with a bitmap centred in it, optionally blurred with RenderScript and
 * covered by a chosen frame, and then draws each PaintBrush label on top. A touch inside a label's
 * padded bounds makes that label active. Dragging moves it, and if the last move left the allowed
 * area, the release puts it back at the down point. Key events edit the active label's text, and
 * the public setters change blur, size, alignment, font, colour and frame, each ending in
 * invalidate so onDraw repaints. prepareTypeSetterView must supply a bitmap before the view is
 * measured or drawn, and label bounds exist only after a draw, so a label cannot be touched before
 * then.
 */
package com.echo.typesetter.widgets;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v4.view.MotionEventCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;

import com.echo.typesetter.Colors;
import com.echo.typesetter.Fonts;
import com.echo.typesetter.Frames;
import com.echo.typesetter.R;
import com.echo.typesetter.models.PaintBrush;

import java.util.ArrayList;

/**
 * The Class that represents our main TypeSetterView. Handles touch events, blurs, rendering, and
 * borders
 * 
 */
public class TypeSetterView extends View {

    // DEBUG STRING
    private static final String  TAG            = "Typesetter";

    /**
     * Current image, which onMeasure and onDraw dereference, so it must be set through
     * prepareTypeSetterView before layout.
     */
    private Bitmap               mBitmap;

    // Background blur fields
    float                        currentBlurLevel = 0;
    /**
     * Cached blur result, reused while currentBlurLevel equals lastUpdateBlurLevel.
     */
    Bitmap                       blurredBitmap;
    /**
     * Holds the first bitmap ever passed in, even after later calls replace mBitmap; the
     * INVERTEDRING frame is cut from it.
     */
    private Bitmap               originalBitmap;

    // Text/Motion lock
    protected float              mDownX;
    /**
     * Finger position at ACTION_DOWN; a release after an invalid drag moves the label's anchor to
     * this point, not to where the label was before.
     */
    protected float              mDownY;
    /**
     * Pixels added on every side of the measured text so the touch target is larger than the
     * glyphs.
     */
    private static final int     PADDING        = 100;
    private boolean              isOnClick;

    // Booleans used to prevent large invalid text offsets
    float                        lastUpdateBlurLevel = 0;
    /**
     * Recomputed on every move from that move's point alone, so only the last move before release
     * decides whether the label snaps back.
     */
    boolean wentOutside = false;
    /**
     * Starts with the same unplaced marker as PaintBrush, and the first onDraw replaces it with
     * the view's centre.
     */
    float                        startingTextXPos = -420;
    float                        startingTextYPos = -710;
    /**
     * Set by onMeasure: true when width is not larger than height, so the square's side is taken
     * from the canvas width.
     */
    boolean basedOnWidth;
    
    // Where all of the brushes that carry our drawing state live
    ArrayList<PaintBrush>        brushes;
    /**
     * Receives keyboard edits and style changes; it changes when a label is added or a touch lands
     * in a label's bounds.
     */
    PaintBrush                   currentlyActivePaintBrush;

    // Frame Paints
    private Paint                mFramePaint;
    /**
     * Shared clip path, reset before each frame shape is added.
     */
    Path                         cutPath;

    // Current bitmap constraints
    Rect                         bitmapBoundsRect;
    /**
     * Paints the main bitmap with filtering, so scaled or offset pixels are smoothed.
     */
    private Paint                mPaint;

    Paint                        borderPaint;
    Canvas                       borderCanvas;
    /**
     * Rebuilt on every draw that uses the CIRCLEBORDER or INVERTEDRING frame.
     */
    Bitmap                       borderBitmap;

    // Frames for masking our view
    private Frames               mFrames;

    // Double tap helper fields
    private GestureDetector      mGestureDetector;
    /**
     * Gets every touch through mGestureDetector in onTouchEvent.
     */
    private DoubleTapGestureListener mDoubleTapListener;

    public TypeSetterView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Creates the paints, the brush list and the gesture handling; in edit mode it returns
        // early, so onDraw and onMeasure skip their work there too.
        init();

    }

    /**
     * Prepare our TypeSetterView with a bitmap
     * 
     * @param bmp
     */
    public void prepareTypeSetterView(Bitmap bmp) {
        mBitmap = bmp;
        // A blur of the previous bitmap is not reused.
        lastUpdateBlurLevel = 0;
        // Only the first bitmap becomes originalBitmap; later calls leave it unchanged.
        if (originalBitmap == null) {
            originalBitmap = bmp;

        }
        // see onDraw
        invalidate();
    }

    /**
     * Prepare our TypeSetterView to render our text
     * 
     * @param pBrush
     */
    public void prepareTypeSetterText(PaintBrush pBrush) {
        // The list accepts the same brush more than once, and such a brush is then drawn once per
        // entry.
        brushes.add(pBrush);
        currentlyActivePaintBrush = pBrush;
        // see onDraw
        invalidate();
    }

    /**
     * Creates an empty centered label and opens the soft keyboard for it
     */
    public void addCenterLabel() {
        // The label starts empty and still holds the unplaced marker, so the first draw places it
        // at the starting point.
        PaintBrush pBrush = new PaintBrush("");
        TextPaint mTextPaint = new TextPaint();
        mTextPaint.setColor(Color.WHITE);
        // Size in pixels; changeTextSize moves it by one per call.
        mTextPaint.setTextSize(92);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTypeface(Fonts.COOLVETICA.getTypeFace(getContext()));
        pBrush.setTextPaint(mTextPaint);
        prepareTypeSetterText(pBrush);

        // Focus is requested before the keyboard is shown so that the typed keys reach
        // dispatchKeyEvent.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        requestFocus();
        imm.showSoftInput(this, InputMethodManager.SHOW_FORCED);
    }

    // Interface helpers for edittext
    View.OnClickListener addLabel = new OnClickListener() {
                                      // Makes the parent's addTextCenter view visible; init
                                      // attaches this listener to the parent's addText view.
                                      @Override
                                      public void onClick(View v) {
                                          ((View) getParent()).findViewById(R.id.addTextCenter)
                                                  .setVisibility(View.VISIBLE);
                                      }
                                  };

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The masked action drops the pointer index, so it can be compared with ACTION_DOWN, MOVE
        // and UP.
        final int action = MotionEventCompat.getActionMasked(ev);
        
        // The detector sees every event, including those outside all labels, so a double tap
        // anywhere is checked by DoubleTapGestureListener.
        mGestureDetector.onTouchEvent(ev);
        // Brushes are searched in insertion order and the first whose bounds hold the point
        // handles the event, so on overlap the earlier label wins. Brushes not yet drawn have null
        // bounds and are skipped.
        for (PaintBrush brush : brushes) {
            Rect textBounds = brush.getTextBounds();
            if (textBounds != null
                    && textBounds.contains((int) ev.getX(), (int) ev.getY())) {

                currentlyActivePaintBrush = brush;
                switch (action) {
                    case (MotionEvent.ACTION_DOWN):
                        mDownX = ev.getX();
                        mDownY = ev.getY();
                        isOnClick = true;
                        break;
                    case (MotionEvent.ACTION_MOVE):
                        // The anchor follows the finger even to an invalid point; bounds are
                        // rebuilt around it on the next draw, so the label stays under a finger
                        // that moves gradually.
                        wentOutside = !newTextPlacementIsValid(ev);
                        brush.setmTextXPos(ev.getX());
                        brush.setmTextYPos(ev.getY());
                        invalidate();
                        break;
                    case (MotionEvent.ACTION_UP):
                        // Example: down at (300, 400), dragged past the inset edge and released,
                        // so the anchor becomes (300, 400).
                        if (wentOutside) {
                            brush.setmTextXPos(mDownX);
                            brush.setmTextYPos(mDownY);
                            invalidate();
                        }
                        if (isOnClick) {
                            isOnClick = false;
                        }
                        wentOutside = false;
                        break;
                    default:
                        // Other actions, such as cancel, get View's default handling.
                        return super.onTouchEvent(ev);
                }
                return true;
            }
        }

        // No label held the point.
        return super.onTouchEvent(ev);
    }

    /**
     * Check if our new text placement is valid (ie: does the bounds of the text lie within the
     * bounds of the bitmap)
     * 
     * @param ev
     * @return
     */
    private boolean newTextPlacementIsValid(MotionEvent ev) {
        // A point counts only when it lies strictly inside bitmapBoundsRect inset by 25 px on each
        // side.
        boolean withinXBounds = (int) ev.getX() > bitmapBoundsRect.left + 25
                && (int) ev.getX() < bitmapBoundsRect.right - 25;
        boolean withinYBounds = (int) ev.getY() < bitmapBoundsRect.bottom - 25
                && (int) ev.getY() > bitmapBoundsRect.top + 25;

        // onDraw resets bitmapBoundsRect to the whole view square, so after a draw this tests the
        // view rather than the bitmap. With a 1080 px side an integer x of 26 to 1054 passes.
        return withinXBounds && withinYBounds;

    }

    /**
     * Keyboard support: typed characters are appended to the active paintbrush's text
     * 
     * @param event
     * @return
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // getUnicodeChar gives 0 for keys without a character, such as shift, so those are never
        // appended.
        char buttonCharacter = (char) event.getUnicodeChar();
        Log.i(TAG, "Soft key pressed! " + buttonCharacter);
        if (currentlyActivePaintBrush != null) {
            try {
                // Only key-up events edit the text, so each key press is applied once. Events
                // whose flags are exactly FLAG_CANCELED are skipped.
                if (event.getAction() == KeyEvent.ACTION_UP && event.getFlags() != KeyEvent.FLAG_CANCELED) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        currentlyActivePaintBrush.getTextBuilder().append("\n");
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                        // On an empty builder the new length is -1, setLength throws, and the
                        // catch below leaves the text empty.
                        currentlyActivePaintBrush.getTextBuilder()
                                .setLength(currentlyActivePaintBrush.getTextBuilder().length() - 1);
                    } else if (buttonCharacter != 0) {
                        currentlyActivePaintBrush.getTextBuilder().append(buttonCharacter);
                    }
                    // Redraws so the edited text and its new bounds appear.
                    setTypeSetterText();
                }
            } catch (Exception e) {
                // be silent if exception occured
            }
        }
        // The event still reaches View whether or not it edited text.
        return super.dispatchKeyEvent(event);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {

        // Fields from init are null in the layout preview, so drawing stops here.
        if (isInEditMode()) {
            return;
        }

        // cache our current width and height for readability
        float widthAndHeight = basedOnWidth ? canvas.getWidth() : canvas.getHeight() ;

        // Runs on the first draw only. For a 1080 px side both starting coordinates become 540.
        if (startingTextXPos == -420 && startingTextYPos == -710) {
            startingTextXPos = widthAndHeight / 2;
            startingTextYPos = widthAndHeight / 2;
        }

        // cache our bitmap width and height for readability
        float bitmapx = mBitmap.getWidth();
        float bitmapy = mBitmap.getHeight();

        // offsets for centering our bitmap in the view
        float centerPosX = (widthAndHeight - bitmapx) / 2;
        float centerPosY = (widthAndHeight - bitmapy) / 2;

        // if we're supposed to blur, return the blurred bitmap
        Bitmap bitmapToUse = currentBlurLevel > 0 && currentBlurLevel < 25 ? generateBitmapWithBlur()
                : mBitmap;

        // Drawn first so the frame and text lie above it.
        canvas.drawBitmap(bitmapToUse, centerPosX, centerPosY, mPaint);

        // Set our bitmap boundary rect for limiting touch events within the bitmap bounds to our
        // text
        bitmapBoundsRect.left = 0;
        bitmapBoundsRect.top = 0;
        bitmapBoundsRect.right = (int) widthAndHeight;
        bitmapBoundsRect.bottom = (int) widthAndHeight;
        if (mFrames != null) {
            // 90% of half the view's side. A 1080 px view gives 540 * 0.9 = 486.
            float frameRadius = widthAndHeight / 2 * .9f;
            switch (mFrames) {
                case NONE:
                    break;
                case CIRCLEBORDER:
                    // Fills an opaque white square and clears a circle from it, so the image shows
                    // only inside the circle and white covers the rest.
                    mFramePaint.setARGB(255, 255, 255, 255);
                    mFramePaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    // A new full-size bitmap is allocated on every draw with this frame.
                    borderBitmap = Bitmap.createBitmap((int) widthAndHeight,
                            (int) widthAndHeight, Bitmap.Config.ARGB_8888);
                    borderCanvas = new Canvas(borderBitmap);
                    borderCanvas.drawRect(0, 0, widthAndHeight, widthAndHeight, mFramePaint);
                    cutPath.reset();
                    cutPath.addCircle(widthAndHeight / 2, widthAndHeight / 2, frameRadius,
                            Path.Direction.CW);
                    // With INTERSECT only the area inside the circle is cleared.
                    borderCanvas.clipPath(cutPath, Region.Op.INTERSECT);
                    borderCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                    canvas.drawBitmap(borderBitmap, 0, 0, mFramePaint);

                    break;
                case INVERTEDRING:

                    mFramePaint.setARGB(255, 255, 255, 255);
                    mFramePaint.setStyle(Paint.Style.STROKE);
                    // The ring is cut from the first bitmap around its centre, which is drawn at the
                    // view's centre: clear everything outside the outer circle, then clear inside a
                    // circle 0.9 times as large. For 486 the ring runs from about 437 to 486 px.
                    borderBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    borderCanvas = new Canvas(borderBitmap);
                    cutPath.reset();
                    cutPath.addCircle(borderBitmap.getWidth() / 2f, borderBitmap.getHeight() / 2f, frameRadius,
                            Path.Direction.CW);
                    // DIFFERENCE clears everything outside the outer circle.
                    borderCanvas.clipPath(cutPath, Region.Op.DIFFERENCE);
                    borderCanvas.drawColor(0, PorterDuff.Mode.CLEAR);

                    // A new path each draw, so cutPath keeps the outer circle.
                    Path cutPath2 = new Path();

                    cutPath2.addCircle(borderBitmap.getWidth() / 2f, borderBitmap.getHeight() / 2f,
                            frameRadius * .9f, Path.Direction.CW);

                    // REPLACE drops the earlier clip, so this clear reaches only the inner circle
                    // and leaves the ring.
                    borderCanvas.clipPath(cutPath2, Region.Op.REPLACE);
                    borderCanvas.drawColor(0, PorterDuff.Mode.CLEAR);

                    // Rotate the ring by 180 degrees and draw it through an overlay bitmap
                    Matrix halfTurnMatrix = new Matrix();
                    halfTurnMatrix.setRotate(180.f);
                    // A 180-degree turn keeps width and height, so the turned ring is as large as
                    // borderBitmap.
                    Bitmap flippedRing = Bitmap.createBitmap(borderBitmap, 0, 0,
                            borderBitmap.getWidth(), borderBitmap.getHeight(),
                            halfTurnMatrix, false);

                    // The overlay has the size and config of the first bitmap and is centred in
                    // the view like the main image.
                    Bitmap bmOverlay = Bitmap.createBitmap(originalBitmap.getWidth(),
                            originalBitmap.getHeight(), originalBitmap.getConfig());
                    Canvas canvasOverlay = new Canvas(bmOverlay);
                    canvasOverlay.drawBitmap(flippedRing, 0, 0, mFramePaint);
                    canvas.drawBitmap(bmOverlay, (widthAndHeight - bmOverlay.getWidth()) / 2,
                            (widthAndHeight - bmOverlay.getHeight()) / 2, mFramePaint);
                    break;
                case CIRCLEOVERLAY:
                    // Alpha 51 of 255 gives a disc of white at about 20 percent opacity.
                    mFramePaint.setARGB(51, 255, 255, 255);
                    mFramePaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    canvas.drawCircle(widthAndHeight / 2, widthAndHeight / 2, frameRadius,
                            mFramePaint);
                    break;
                default:
                    break;
            }

        }

        // Drawn in insertion order, so later labels lie over earlier ones.
        for (PaintBrush brush : brushes) {
            if (brush.getTextBuilder().toString() != null) {
                // Bounds are rebuilt before drawing, so touch tests use the current text, size and
                // position.
                handleSettingTouchBounds(brush);
                int offsetY = 0;
                String textString = brush.getTextBuilder().toString();
                // Every line shares the anchor x, and each next baseline is one text size lower.
                // With size 92 and y 540 the baselines are 540, 632 and 724. split drops trailing
                // empty strings, so a final newline adds no line until a character follows it.
                for (String line : textString.split("\n")) {
                    canvas.drawText(line, brush.getmTextXPos(), brush.getmTextYPos()
                            + offsetY, brush.getTextPaint());
                    offsetY += brush.getTextPaint().getTextSize();
                }
                Log.i("String", textString);
            }
        }

        super.onDraw(canvas);
    }

    /***
     * Generates a blurred bitmap by blurring the current bitmap using renderscript
     * 
     * @return
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private Bitmap generateBitmapWithBlur() {
        // don't recompute if we don't have to
        if (currentBlurLevel != lastUpdateBlurLevel) {
            lastUpdateBlurLevel = currentBlurLevel;

            Bitmap.Config conf = Bitmap.Config.ARGB_8888;
            // A new output bitmap with the source size is made on each recompute.
            blurredBitmap = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), conf);

            // A RenderScript context is created and destroyed on each recompute.
            RenderScript rs = RenderScript.create(getContext());

            // Allocate memory for Renderscript to work with
            Allocation input = Allocation.createFromBitmap(rs, mBitmap,
                    Allocation.MipmapControl.MIPMAP_NONE,
                    Allocation.USAGE_SCRIPT);
            Allocation output = Allocation.createTyped(rs, input.getType());

            // U8_4 is four bytes per pixel, matching ARGB_8888.
            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            // ScriptIntrinsicBlur accepts radii above 0 and up to 25; onDraw and changeBlurLevel
            // keep the level between 1 and 24.
            script.setRadius(currentBlurLevel);
            script.setInput(input);
            script.forEach(output);

            output.copyTo(blurredBitmap);
            // The allocations and context are released after copying, and only blurredBitmap keeps
            // the result.
            input.destroy();
            output.destroy();
            script.destroy();
            rs.destroy();
        }
        return blurredBitmap;
    }

    /**
     * Update the state of our blur level to a particular level if within a valid range (between
     * 0 and 25, exclusive)
     * 
     * @param increased
     */
    public void changeBlurLevel(boolean increased) {
        // Steps by one. From 0 a decrease gives -1 and from 24 an increase gives 25, so both are
        // rejected; from 1 a decrease gives 0, also rejected.
        float tempBlurLevel = increased ? currentBlurLevel + 1 : currentBlurLevel - 1;
        if (tempBlurLevel > 0 && tempBlurLevel < 25) {
            // the task for drawing the bitmap will be done in onDraw...
            currentBlurLevel = tempBlurLevel;
            invalidate();
        }
    }

    /**
     * The following functions handling text CRUD operations (specifically, manipulating and
     * examining its characteristics)
     * 
     * @param increased
     */
    public void changeTextSize(boolean increased) {
        if (currentlyActivePaintBrush != null) {
            // Each call changes the size by one pixel.
            float curSize = currentlyActivePaintBrush.getTextPaint().getTextSize();
            currentlyActivePaintBrush.getTextPaint()
                    .setTextSize(increased ? curSize + 1 : curSize - 1);
            invalidate();
        }
    }

    public void setTextJustification(int justification) {
        if (currentlyActivePaintBrush != null) {
            // 0 gives right, 1 gives centre and 2 gives left alignment; any other value changes
            // nothing but still redraws.
            switch (justification) {
                case 0:
                    currentlyActivePaintBrush.getTextPaint().setTextAlign(Paint.Align.RIGHT);
                    break;
                case 1:
                    currentlyActivePaintBrush.getTextPaint().setTextAlign(Paint.Align.CENTER);
                    break;
                case 2:
                    currentlyActivePaintBrush.getTextPaint().setTextAlign(Paint.Align.LEFT);
                    break;
            }
            invalidate();
        }
    }

    public void drawSquareFrame() {
        // NONE makes onDraw draw no frame.
        mFrames = Frames.NONE;
        invalidate();
    }

    public void drawInvertedRing() {
        mFrames = Frames.INVERTEDRING;
        invalidate();
    }

    public void drawCircleBorder() {
        mFrames = Frames.CIRCLEBORDER;
        invalidate();
    }

    public void drawCircleOverlay() {
        mFrames = Frames.CIRCLEOVERLAY;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent call fills in the measured size that is then squared.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
         
        if (!isInEditMode()) {
            int mW = getMeasuredWidth();
            int mH = getMeasuredHeight();

            // The side becomes the smaller dimension. Example: 1080 by 1920 is measured as 1080 by
            // 1080 with basedOnWidth true.
            if (mW > mH) {
                basedOnWidth = false;
                setMeasuredDimension(mH, mH);
            } else {
                basedOnWidth = true;
                setMeasuredDimension(mW, mW);
            }
            
            // Built once, from the dimensions before squaring. For 1080 by 1920 and an 800 px
            // bitmap: centre (540, 960), left 140, top 560, right 940, bottom 1360.
            if (bitmapBoundsRect == null) {
                int centerPosX = mW / 2;
                int centerPosY = mH / 2;
                float left = centerPosX - (mBitmap.getWidth() / 2);
                float top = centerPosY - (mBitmap.getHeight() / 2);
                float right = left + mBitmap.getWidth();
                float bottom = top + mBitmap.getHeight();
                bitmapBoundsRect = new Rect((int) left,
                        (int) top,
                        (int) right, (int) bottom);
            }
        }
    }

    /**
     * Set our bounds based on x/y word placement, manipulate based on (very arbitrary) padding
     * 
     * @param brush
     */
    private void handleSettingTouchBounds(PaintBrush brush) {
        Rect textBounds = new Rect();
        String mText = brush.getTextBuilder().toString();
        // The rect is relative to the baseline origin, so its top is usually negative.
        brush.getTextPaint().getTextBounds(mText, 0, mText.length(), textBounds);
        // Half the width centres the rect on the anchor whatever the paint's alignment.
        int bw = textBounds.width() / 2;

        // initial draw? set placement to center
        if (brush.getmTextXPos() == -420 && brush.getmTextYPos() == -710) {
            brush.setmTextXPos(startingTextXPos);
            brush.setmTextYPos(startingTextYPos);
        }

        // Example: a rect of 0 to 200 across and -70 to 10 down at anchor (540, 540) becomes 440
        // to 640 and 470 to 550, and padding widens it to 340 to 740 and 370 to 650.
        textBounds.offset((int) brush.getmTextXPos() - bw,
                (int) brush.getmTextYPos());
        textBounds.left -= PADDING;
        textBounds.right += PADDING;
        textBounds.top -= PADDING;
        textBounds.bottom += PADDING;
        brush.setTextBounds(textBounds);
        // The listener's field ends up holding the last label drawn; onDoubleTap reassigns it from
        // the list anyway.
        mDoubleTapListener.setTextBounds(textBounds);
    }

    /**
     * Triggers an update to our draw method via invalidate, seperated out for readability
     */
    public void setTypeSetterText() {
        // onDraw reads the text straight from the brushes, so a redraw is all that is needed.
        invalidate();

    }

    /**
     * Set the font of our current paintbrush and invalidate to force a redraw
     * 
     * @param typeface
     */
    public void setTextFont(Fonts typeface) {
        if (currentlyActivePaintBrush != null) {
            // The Fonts entry resolves its Typeface with this view's context.
            currentlyActivePaintBrush.getTextPaint().setTypeface(typeface.getTypeFace(getContext()));
            invalidate();
        }
    }

    public void setTextColor(Colors color) {
        if (currentlyActivePaintBrush != null) {

            // The Colors entry supplies the resolved colour.
            currentlyActivePaintBrush.getTextPaint().setColor(color.getResolvedColor());
            invalidate();
        }
    }

    /**
     * Set up internal state for this view
     */
    private void init() {
        // In edit mode nothing is created, and onDraw and onMeasure check for it as well.
        if (isInEditMode()) {
            return;
        }
        // this will be our fill color when we apply frames
        mFramePaint = new Paint();
        brushes = new ArrayList<PaintBrush>();
        cutPath = new Path();

        // Setup paintbrushes and other paint attributes
        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);

        borderPaint = new Paint();
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(5);
        
        // The listener reads brushes, so the list has to exist first.
        mDoubleTapListener = new DoubleTapGestureListener(getContext());
        mGestureDetector = new GestureDetector(getContext(), mDoubleTapListener);

        // The parent is looked up when the runnable runs, a second after construction, rather than
        // during it.
        postDelayed(new Runnable() {

            @Override
            public void run() {
                ((View) getParent()).findViewById(R.id.addTextCenter).setOnTouchListener(
                        new OnTouchListener() {
                            // A double tap on addTextCenter hides it and adds a centred, empty
                            // label.
                            private GestureDetector gestureDetector =
                                                                            new GestureDetector(
                                                                                    getContext(),
                                                                                    new GestureDetector.SimpleOnGestureListener() {
                                                                                        @Override
                                                                                        public boolean onDoubleTap(
                                                                                                MotionEvent e) {
                                                                                            ((View) getParent())
                                                                                                    .findViewById(
                                                                                                            R.id.addTextCenter)
                                                                                                    .setVisibility(
                                                                                                            View.INVISIBLE);
                                                                                            addCenterLabel();
                                                                                            return super
                                                                                                    .onDoubleTap(e);
                                                                                        }
                                                                                    });

                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                // Every touch on the button, including moves and the release,
                                // starts the pulse again.
                                gestureDetector.onTouchEvent(event);

                                // doing some fancy animation
                                AnimationSet set = new AnimationSet(true);
                                float rate = .2f;

                                // None of the four scales has a start offset, so the set applies
                                // them together over 200 ms, scaling about the view's centre with
                                // a rate of 0.2.
                                Animation animation = new ScaleAnimation(1f, 1 + rate, 1f, 1
                                        + rate, v.getWidth() / 2,
                                        v.getHeight() / 2);
                                animation.setDuration(200);
                                set.addAnimation(animation);

                                Animation animation2 = new ScaleAnimation(1 + rate, 1 - rate,
                                        1 + rate, 1 - rate, v.getWidth() / 2,
                                        v.getHeight() / 2);
                                animation2.setDuration(200);
                                set.addAnimation(animation2);

                                Animation animation3 = new ScaleAnimation(1 - rate, 1 + rate,
                                        1 - rate, 1 + rate, v.getWidth() / 2,
                                        v.getHeight() / 2);
                                animation3.setDuration(200);
                                set.addAnimation(animation3);

                                Animation animation4 = new ScaleAnimation(1 + rate, 1 - rate,
                                        1 + rate, 1 - rate, v.getWidth() / 2,
                                        v.getHeight() / 2);
                                animation4.setDuration(200);
                                set.addAnimation(animation4);

                                v.startAnimation(set);

                                // Consumed, so the button's other touch handling does not run.
                                return true;
                            }
                        });
                ((View) getParent()).findViewById(R.id.addText).setOnClickListener(addLabel);
            }
        }, 1000);

        // Lets the view take focus from a touch, so requestFocus works and key events arrive.
        setFocusableInTouchMode(true);
    }

    /**
     * Opens the soft keyboard when a double tap falls inside any label's bounds; it does not
     * change the active label.
     */
    private class DoubleTapGestureListener extends GestureDetector.SimpleOnGestureListener {
        private Rect mTextBounds;
        private Context mContext;
        
        public DoubleTapGestureListener(Context context) {
            mContext = context;
        }
       
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            float xValue = e.getX();
            float yValue = e.getY();
            Log.i(TAG,"Some doubletap");
            // Every brush is checked, so overlapping labels each call showSoftInput.
            for (PaintBrush brush : brushes) {
                mTextBounds = brush.getTextBounds();
                if (mTextBounds.contains((int) xValue, (int) yValue)) {
                    Log.i(TAG, "Doubletap on text!");
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    TypeSetterView.this.requestFocus();
                    imm.showSoftInput(TypeSetterView.this, InputMethodManager.SHOW_FORCED);
                }
            }
            // Reports the double tap as handled even when no label was hit.
            return true;
        }
        /**
         * Called by handleSettingTouchBounds on each draw; onDoubleTap overwrites the value from
         * the brush list.
         */
        public void setTextBounds(Rect mTextBounds) {
            this.mTextBounds = mTextBounds;
        }
     
    }

}
