/*
 * Drives CropActivity under Robolectric: each test writes a photo into a temporary folder, starts
 * the activity with its path and a hadIncoming flag, and inspects the bitmap the cropper's
 * ImageView shows. The tests cover scaling the shown image to the screen width, the Use item that
 * crops on a worker thread and opens TypeSetterActivity with the saved square and orientation,
 * empty screens for a missing or unreadable path, and retaking an image from the camera or the
 * picker depending on hadIncoming.
 */
package com.echo.typesetter.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.echo.typesetter.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * NATIVE graphics mode gives bitmaps real pixels and sizes, so JPEG and PNG round trips and the
 * shown sizes can be checked.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A photo as the camera leaves it, with its EXIF orientation tag. */
    private String photo(int width, int height, String orientation) throws Exception {
        // newFile fails if the name exists, so each test may call photo only once.
        File file = folder.newFile("photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        // The tag is written after the pixels, since compress writes no EXIF; saveAttributes
        // rewrites the file in place.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
        exif.saveAttributes();
        return file.getAbsolutePath();
    }

    private CropActivity start(String path, boolean hadIncoming) {
        Intent intent = new Intent().putExtra("hadIncoming", hadIncoming);
        if (path != null) {
            intent.putExtra(CropActivity.EXTRA_BITMAP_PATH, path);
        }
        // setup runs create, start, postCreate, resume and visible, so the image is loaded and
        // laid out before the test looks.
        return Robolectric.buildActivity(CropActivity.class, intent).setup().get();
    }

    private Bitmap shown(CropActivity crop) {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) crop.findViewById(com.edmodo.cropper.R.id.ImageView_image)).getDrawable();
        // Null means the cropper shows no image at all.
        return drawable == null ? null : drawable.getBitmap();
    }

    /** The crop view shows an image of this size, in screen widths. */
    private void assertShown(CropActivity crop, int widths, int heights) {
        // Sizes are in multiples of the screen width: on a 320-pixel screen assertShown(crop, 2,
        // 1) expects 640x320.
        assertEquals(widths * screenWidth(crop), shown(crop).getWidth());
        assertEquals(heights * screenWidth(crop), shown(crop).getHeight());
    }

    private int screenWidth(Activity activity) {
        return activity.getWindowManager().getDefaultDisplay().getWidth();
    }

    @Test
    public void useCropsASquareAndOpensTheEditor() throws Exception {
        // 400x200 with orientation 6 is turned through the view's rotation, not its pixels, so the
        // bitmap stays landscape at 2 by 1 widths.
        CropActivity crop = start(photo(400, 200, "6"), true);
        int width = screenWidth(crop);
        assertEquals(90f, crop.cropImageView.getRotation(), 0f);
        // The shorter side is scaled to the screen width.
        assertShown(crop, 2, 1);

        shadowOf(crop).clickMenuItem(R.id.use);
        Intent editor = awaitEditor(crop);
        assertEquals(TypeSetterActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("6", editor.getStringExtra("orientation"));
        File cropped = new File(editor.getStringExtra(CropActivity.EXTRA_BITMAP_PATH));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Typesetter/unprocessed"), cropped.getParentFile());
        Bitmap saved = BitmapFactory.decodeFile(cropped.getAbsolutePath());
        // The saved square is one screen width on a side and keeps the EXIF tag, so the editor can
        // turn it.
        assertEquals(width, saved.getWidth());
        assertEquals(width, saved.getHeight());
        assertEquals("6", new ExifInterface(cropped.getAbsolutePath()).getAttribute(ExifInterface.TAG_ORIENTATION));
    }

    @Test
    public void aWidthThatScalesJustShortKeepsItsProportions() throws Exception {
        // 266 * (320 / 266) comes out just below 320 in float arithmetic.
        assertShown(start(photo(266, 532, "1"), true), 1, 2);
    }

    /** Use crops and saves on a worker thread, then opens the editor and finishes. */
    private Intent awaitEditor(CropActivity crop) throws InterruptedException {
        // Ten seconds at most; real time is polled because the crop runs off the main looper, and
        // idling afterwards delivers the startActivity posted back to it.
        long deadline = System.currentTimeMillis() + 10000;
        while (!crop.isFinishing() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(crop).getNextStartedActivity();
    }

    @Test
    public void withoutAPathTheScreenOpensEmpty() {
        // With no path the activity still opens, with nothing in the cropper.
        assertNull(shown(start(null, false)));
    }

    @Test
    public void anUnreadableFileOpensAnEmptyScreen() {
        assertNull(shown(start(folder.getRoot() + "/missing.jpg", true)));
    }

    @Test
    public void anUnreadableFileRetakenFromThePickerIsUsed() throws Exception {
        // hadIncoming false makes the home item open the picker, which retakeFromPicker checks;
        // true opens the camera instead.
        CropActivity crop = start(folder.getRoot() + "/missing.jpg", false);
        retakeFromPicker(crop);
        // Drops the picker intent still queued, so awaitEditor's getNextStartedActivity returns
        // the editor.
        shadowOf(crop).clearNextStartedActivities();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(crop).clickMenuItem(R.id.use);
        Intent editor = awaitEditor(crop);
        assertEquals(TypeSetterActivity.class.getName(), editor.getComponent().getClassName());
        // An image taken from the picker carries no orientation extra.
        assertNull(editor.getStringExtra("orientation"));
    }

    @Test
    public void retakeFromTheCameraReplacesTheImage() throws Exception {
        CropActivity crop = start(photo(400, 200, "1"), true);
        shadowOf(crop).clickMenuItem(android.R.id.home);
        IntentForResult camera = shadowOf(crop).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());

        Bitmap thumbnail = Bitmap.createBitmap(30, 60, Bitmap.Config.ARGB_8888);
        // The camera result holds only a thumbnail Bitmap in the data extra; the 30x60 one is
        // scaled to 1 by 2 widths.
        shadowOf(crop).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
        assertShown(crop, 1, 2);
    }

    @Test
    public void retakeFromThePickerReplacesTheImage() throws Exception {
        retakeFromPicker(start(photo(400, 200, "1"), false));
    }

    private void retakeFromPicker(CropActivity crop) {
        shadowOf(crop).clickMenuItem(android.R.id.home);
        IntentForResult picker = shadowOf(crop).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());
        assertTrue(picker.intent.hasCategory(Intent.CATEGORY_OPENABLE));

        Uri picked = Uri.parse("content://media/external/images/media/3");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(30, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The shadow resolver serves these PNG bytes for the picked Uri, so the activity decodes
        // them like a real picked image.
        shadowOf(crop.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(crop).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertShown(crop, 1, 2);
    }
}
