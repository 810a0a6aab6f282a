/*
 * Exercises TypeSetterActivity and its TypeSetterView under Robolectric with native graphics,
 * starting the editor from a PNG in a temporary folder with orientation 6. Helpers add a label by
 * Add Text and a double tap, type keys into the view, step through the pages with Next and render
 * the view into a bitmap so tests can read pixels. The tests cover the turned image and page dots,
 * typing and dragging a label, measuring to a square, each menu page's effect, the fonts purchase
 * through recorded purchases, and save, share and begin new.
 */
package com.echo.typesetter.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.echo.typesetter.R;
import com.echo.typesetter.activities.Splash;
import com.echo.typesetter.activities.TypeSetterActivity;
import com.echo.typesetter.billing.IabHelper;
import com.echo.typesetter.models.PaintBrush;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The editor, started with the intent that CropActivity makes: a square PNG and its EXIF
 * orientation.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TypeSetterActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set by start, which every test calls first.
     */
    TypeSetterActivity editor;
    TypeSetterView view;

    @After
    public void forgetPurchases() {
        // Clears purchases recorded with recordPurchaseForTest, so the fonts test cannot unlock
        // fonts for another.
        IabHelper.clearPurchasesForTest();
    }

    /** The crop as saved: its top half red, its bottom half blue, turned by orientation 6. */
    private void start() throws Exception {
        start(320);
    }

    private void start(int size) throws Exception {
        // Blue everywhere first, then red over the top half, so the turn shows in pixels: after
        // orientation 6 the left half is blue and the right half red.
        Bitmap crop = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        new Canvas(crop).drawColor(Color.BLUE);
        Canvas top = new Canvas(crop);
        // size / 2 rounds down, so an odd size gets one more blue row than red.
        top.clipRect(0, 0, size, size / 2);
        top.drawColor(Color.RED);
        File file = folder.newFile("crop.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            crop.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // This literal key must equal the value of CropActivity.EXTRA_BITMAP_PATH for the editor
        // to find the file.
        Intent intent = new Intent().putExtra("com.echo.typesetter.EXTRA_BITMAP_PATH", file.getAbsolutePath())
                .putExtra("orientation", "6");
        editor = Robolectric.buildActivity(TypeSetterActivity.class, intent).setup().get();
        view = (TypeSetterView) editor.findViewById(R.id.image);
        // The view joins its buttons a second after it starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private Bitmap drawn() {
        // Each call renders the view's current state into a new bitmap of its laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private void touch(View target, int action, long downTime, long time, float x, float y) {
        // Arguments run downTime, eventTime, action, x, y, metaState; every event of one gesture
        // must share its down time.
        target.dispatchTouchEvent(MotionEvent.obtain(downTime, time, action, x, y, 0));
    }

    /** Add Text, then a double tap on the prompt that it shows. */
    private PaintBrush addLabel() {
        // Add Text only shows the prompt; the label is made by the double tap on it.
        editor.findViewById(R.id.addText).performClick();
        View prompt = editor.findViewById(R.id.addTextCenter);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        // Two 50 ms taps 150 ms apart fall within the platform's double-tap timeout, so the
        // prompt's gesture handling sees one double tap.
        long t = SystemClock.uptimeMillis();
        touch(prompt, MotionEvent.ACTION_DOWN, t, t, 5, 5);
        touch(prompt, MotionEvent.ACTION_UP, t, t + 50, 5, 5);
        touch(prompt, MotionEvent.ACTION_DOWN, t + 150, t + 150, 5, 5);
        touch(prompt, MotionEvent.ACTION_UP, t + 150, t + 200, 5, 5);
        assertEquals(View.INVISIBLE, prompt.getVisibility());
        // The double tap makes the new label the active brush, whose paint and position the tests
        // then read.
        return view.currentlyActivePaintBrush;
    }

    private void type(int... keyCodes) {
        for (int keyCode : keyCodes) {
            // Only key releases are sent, since the view enters a key on ACTION_UP.
            view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        }
    }

    private void goToPage(int page) {
        // Pages count from 1: goToPage(1) clicks nothing and goToPage(4) clicks Next three times.
        for (int i = 1; i < page; i++) {
            editor.findViewById(R.id.next).performClick();
        }
    }

    private int shownResource(int id) {
        // getCreatedFromResId gives the drawable resource the ImageView was set from, so dot
        // states are checked by resource id.
        return shadowOf(((ImageView) editor.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void assertOnPage(int page) {
        int[] dots = { R.id.page_1, R.id.page_2, R.id.page_3, R.id.page_4, R.id.page_5 };
        for (int i = 0; i < 5; i++) {
            assertEquals("dot " + (i + 1) + " on page " + page, i + 1 == page ? R.drawable.menu_navigation_dot_active_white
                    : R.drawable.menu_navigation_dot_trans_white, shownResource(dots[i]));
        }
        // Next is hidden on the last page only.
        assertEquals(page == 5 ? View.GONE : View.VISIBLE, editor.findViewById(R.id.next).getVisibility());
    }

    @Test
    public void showsTheTurnedCropAndPagesThroughTheMenu() throws Exception {
        start();
        Bitmap shown = drawn();
        // The red top was turned to the right: on the 320-pixel square (80,160) is blue and
        // (240,160) red.
        assertEquals(Color.BLUE, shown.getPixel(80, 160));
        assertEquals(Color.RED, shown.getPixel(240, 160));

        assertOnPage(1);
        for (int page = 2; page <= 5; page++) {
            editor.findViewById(R.id.next).performClick();
            assertOnPage(page);
        }
        for (int page = 4; page >= 1; page--) {
            editor.findViewById(R.id.back).performClick();
            assertOnPage(page);
        }
    }

    @Test
    public void labelsAreAddedTypedAndDragged() throws Exception {
        start();
        PaintBrush label = addLabel();
        assertEquals(1, view.brushes.size());
        InputMethodManager keyboard = (InputMethodManager) editor.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());

        type(KeyEvent.KEYCODE_H, KeyEvent.KEYCODE_I, KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_O);
        // ENTER adds a newline, and letters come in lower case.
        assertEquals("hi\no", label.getTextBuilder().toString());
        // A key goes in once, on its release, and a cancelled one not at all.
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_X));
        view.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_X, 0, 0, 0, 0, KeyEvent.FLAG_CANCELED));
        assertEquals("hi\no", label.getTextBuilder().toString());
        type(KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_DEL);
        // Five deletes on four characters: the extra one on empty text leaves it empty.
        assertEquals("", label.getTextBuilder().toString());
        type(KeyEvent.KEYCODE_H, KeyEvent.KEYCODE_I);

        // The first draw places the label at the centre and gives it its touch box.
        drawn();
        long t = SystemClock.uptimeMillis();
        // Down at (160,150) on the centred label, then a move to (100,100) puts the label's
        // position at the finger.
        touch(view, MotionEvent.ACTION_DOWN, t, t, 160, 150);
        touch(view, MotionEvent.ACTION_MOVE, t, t + 10, 100, 100);
        assertEquals(100f, label.getmTextXPos(), 0f);
        assertEquals(100f, label.getmTextYPos(), 0f);
        drawn();
        touch(view, MotionEvent.ACTION_MOVE, t, t + 20, 10, 10);
        drawn();
        touch(view, MotionEvent.ACTION_UP, t, t + 30, 10, 10);
        // Released outside the image: back to where the finger went down.
        assertEquals(160f, label.getmTextXPos(), 0f);
        assertEquals(150f, label.getmTextYPos(), 0f);
    }

    @Test
    public void theViewIsSquaredToItsShorterSide() throws Exception {
        start();
        // Offered exactly 400 by 300, the view takes the shorter side, 300, for both and records
        // that it went by the height.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        assertEquals(300, view.getMeasuredWidth());
        assertEquals(300, view.getMeasuredHeight());
        assertFalse(view.basedOnWidth);
    }

    @Test
    public void attributesPageJustifiesAndSizesTheLabel() throws Exception {
        start();
        PaintBrush label = addLabel();
        int[] buttons = { R.id.justify_left, R.id.justify_center, R.id.justify_right };
        Paint.Align[] aligns = { Paint.Align.LEFT, Paint.Align.CENTER, Paint.Align.RIGHT };
        // Each justify button sets the label's alignment and is the only one of the three marked
        // activated.
        for (int chosen = 0; chosen < 3; chosen++) {
            editor.findViewById(buttons[chosen]).performClick();
            assertEquals(aligns[chosen], label.getTextPaint().getTextAlign());
            for (int other = 0; other < 3; other++) {
                assertEquals(other == chosen, editor.findViewById(buttons[other]).isActivated());
            }
        }
        // Size steps by one from 92: one plus gives 93, two minuses give 91.
        editor.findViewById(R.id.size_plus).performClick();
        assertEquals(93f, label.getTextPaint().getTextSize(), 0f);
        editor.findViewById(R.id.size_minus).performClick();
        editor.findViewById(R.id.size_minus).performClick();
        assertEquals(91f, label.getTextPaint().getTextSize(), 0f);
    }

    @Test
    public void fontPageSetsFreeFontsAndSellsTheOthers() throws Exception {
        start();
        PaintBrush label = addLabel();
        goToPage(2);
        LinearLayout fonts = (LinearLayout) editor.findViewById(R.id.font_list);
        // The More Fonts row plus 11 free fonts before anything is bought.
        assertEquals(1 + 11, fonts.getChildCount());
        TextView more = (TextView) fonts.getChildAt(0);
        assertEquals("More Fonts", more.getText().toString());

        Typeface before = label.getTextPaint().getTypeface();
        // Picking the first free font gives the label a different Typeface object.
        fonts.getChildAt(1).performClick();
        assertNotSame(before, label.getTextPaint().getTypeface());

        // Unpaid: the stand-in store ends the purchase with a failure and the fonts stay locked.
        more.performClick();
        AlertDialog premium = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Premium Fonts", shadowOf(premium).getTitle().toString());
        // The positive button starts the fonts_1 purchase; idling delivers its result to the
        // activity's purchase listener.
        premium.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The failed purchase writes no flag and the list keeps its 12 rows.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(editor).getBoolean("fonts_1", false));
        assertEquals(1 + 11, fonts.getChildCount());

        // With fonts_1 recorded the same purchase succeeds, the flag is written and the reloaded
        // list grows to 37 rows.
        IabHelper.recordPurchaseForTest("fonts_1");
        more.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(editor).getBoolean("fonts_1", false));
        assertEquals(37, fonts.getChildCount());
    }

    @Test
    public void colourPagePicksAColourAndStepsTheBlur() throws Exception {
        start();
        PaintBrush label = addLabel();
        goToPage(3);
        View colors = editor.findViewById(R.id.colors_holder);
        // The picker holder on the colour page opens the swatch panel through showColorPicker.
        editor.findViewById(R.id.colorpicker_holder).performClick();
        assertEquals(View.VISIBLE, colors.getVisibility());
        // The red swatch maps through Colors to Color.RED on the active label.
        editor.findViewById(R.id.red).performClick();
        assertEquals(Color.RED, label.getTextPaint().getColor());
        editor.findViewById(R.id.colors_ok).performClick();
        assertEquals(View.GONE, colors.getVisibility());

        // Thirty steps each way reach the ends: the level stops at 24 going up and at 1 going
        // down.
        for (int i = 0; i < 30; i++) {
            editor.findViewById(R.id.blur_plus).performClick();
        }
        assertEquals(24f, view.currentBlurLevel, 0f);
        for (int i = 0; i < 30; i++) {
            editor.findViewById(R.id.blur_minus).performClick();
        }
        assertEquals(1f, view.currentBlurLevel, 0f);
        // The blur runs through RenderScript, whose pixels Robolectric does not compute.
        drawn();
        // A new image at the same level is blurred afresh.
        view.prepareTypeSetterView(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        // A width of 100 shows the blurred bitmap came from the new image, not the 320-pixel crop.
        drawn();
        assertEquals(100, view.blurredBitmap.getWidth());
    }

    @Test
    public void framesPageDrawsEachFrame() throws Exception {
        start();
        goToPage(4);
        int centre = 160;
        // The ring sits at 0.9 of the half width scaled by 0.95: with centre 160 that is 160 + 136
        // = 296.
        int ring = centre + (int) (centre * .9 * .95);

        editor.findViewById(R.id.frame4).performClick();
        // frame4 leaves the corner white while the image's red still shows at (250,160).
        assertEquals(Color.WHITE, drawn().getPixel(2, 2));
        assertEquals(Color.RED, drawn().getPixel(250, centre));

        editor.findViewById(R.id.frame3).performClick();
        // frame3 shows the image's blue at the corner while (250,160) is no longer red.
        assertEquals(Color.BLUE, drawn().getPixel(2, 2));
        assertNotEquals(Color.RED, drawn().getPixel(250, centre));

        // The ring is the image turned half round: blue where the image is red.
        editor.findViewById(R.id.frame2).performClick();
        assertEquals(Color.BLUE, drawn().getPixel(ring, centre));
        assertEquals(Color.RED, drawn().getPixel(250, centre));

        // frame1 shows the image unframed: red at the ring point and blue at the corner.
        editor.findViewById(R.id.frame1).performClick();
        assertEquals(Color.RED, drawn().getPixel(ring, centre));
        assertEquals(Color.BLUE, drawn().getPixel(2, 2));
    }

    @Test
    public void theRingIsCentredOnAnImageLargerThanTheView() throws Exception {
        start(480);
        goToPage(4);
        editor.findViewById(R.id.frame2).performClick();
        // The centre comes from the view's width, not the 480-pixel image, and the ring point is
        // found from it.
        int centre = view.getWidth() / 2;
        assertEquals(Color.BLUE, drawn().getPixel(centre + (int) (centre * .9 * .95), centre));
        // 90 pixels right of centre lies inside the ring and shows the plain red half.
        assertEquals(Color.RED, drawn().getPixel(centre + 90, centre));
    }

    @Test
    public void savePageSavesSharesAndBeginsNew() throws Exception {
        start();
        goToPage(5);
        File saved = new File(Environment.getExternalStorageDirectory(), "Typesetter");
        editor.findViewById(R.id.saveView).performClick();
        // Save writes one time-named file into Typesetter/, sized like the view.
        File[] files = saved.listFiles();
        assertEquals(1, files.length);
        Bitmap png = BitmapFactory.decodeFile(files[0].getAbsolutePath());
        assertEquals(view.getWidth(), png.getWidth());
        assertEquals(view.getHeight(), png.getHeight());

        editor.findViewById(R.id.shareView).performClick();
        // The started activity is the chooser; the ACTION_SEND intent is inside its EXTRA_INTENT.
        Intent share = shadowOf(editor).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        Uri sent = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new File(sent.getPath()).exists());
        assertEquals(saved, new File(sent.getPath()).getParentFile());

        // Where nothing can be written, Save says so and Share sends nothing.
        for (File file : saved.listFiles()) {
            file.delete();
        }
        // A plain file in the folder's place makes mkdirs and the file open fail, so onSave takes
        // its catch path.
        saved.delete();
        saved.createNewFile();
        editor.findViewById(R.id.shareView).performClick();
        assertEquals("Unable to save image", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());

        editor.findViewById(R.id.beginNewView).performClick();
        // Begin New starts Splash and finishes the editor.
        assertEquals(Splash.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        assertTrue(editor.isFinishing());
    }
}
