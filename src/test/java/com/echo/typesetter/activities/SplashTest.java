/*
 * Checks Splash, the launcher screen, under Robolectric: its four tiles changing image one at a
 * time, the Take and Choose buttons that start the camera or the picker and then open CropActivity
 * with a file path, the failure and cancel paths, and the fonts purchase check on start. A test
 * provider registered under MediaStore.AUTHORITY records scanned paths and resolves content Uris
 * back to them, and purchases recorded in IabHelper are cleared after each test.
 */
package com.echo.typesetter.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.echo.typesetter.R;
import com.echo.typesetter.billing.IabHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @After
    public void forgetPurchases() {
        // Runs after every test, so a purchase recorded by one test cannot affect the next.
        IabHelper.clearPurchasesForTest();
    }

    /**
     * The device's media store: it scans a file to a content Uri, as Android asks for the camera's
     * file Uri, and resolves that Uri back to the file's path.
     */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * A path's index in this list is the last segment of its content Uri: the first scanned
         * path gets id 0.
         */
        final List<String> files = new ArrayList<String>();

        @Override
        public Bundle call(String method, String path, Bundle extras) {
            // Each call appends the path, even a repeated one, and returns a Uri ending in its new
            // index, so the first call gets .../media/0.
            files.add(path);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.withAppendedPath(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(files.size() - 1)));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The columns are whatever projection the caller asks for, while each row holds only
            // the path, so the caller must ask for exactly one column.
            MatrixCursor cursor = new MatrixCursor(projection);
            // An id past the end of the list gives an empty cursor, which the failing pick below
            // relies on for id 4.
            int id = Integer.parseInt(uri.getLastPathSegment());
            if (id < files.size()) {
                cursor.addRow(new Object[] { files.get(id) });
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Built with each test instance, before any activity starts, so Splash's scans and queries
     * reach this provider.
     */
    MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);

    private Splash start() {
        Splash splash = Robolectric.setupActivity(Splash.class);
        // Runs any work Splash posted to the main looper while starting.
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    @Test
    public void tilesFadeInTurnToImagesNotShowing() {
        // Only create runs here, so the tiles' first drawables are captured before the later
        // lifecycle steps.
        ActivityController<Splash> controller = Robolectric.buildActivity(Splash.class).create();
        Splash splash = controller.get();
        assertNotNull(splash.mHelper);
        // The order the tiles change in: step 0 changes top_left, step 1 bottom_right, and step 4
        // top_left again.
        int[] order = { R.id.top_left, R.id.bottom_right, R.id.top_right, R.id.bottom_left };
        Drawable[] shown = new Drawable[4];
        Integer[] images = new Integer[4];
        for (int tile = 0; tile < 4; tile++) {
            shown[tile] = ((ImageView) splash.findViewById(order[tile])).getDrawable();
        }
        controller.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        // Six rounds of four one-second steps: at each step only the tile at step % 4 gets a new
        // drawable, a TransitionDrawable to an image unlike that tile's last, and the four tiles
        // keep four distinct images.
        for (int step = 0; step < 24; step++) {
            int turned = step % 4;
            for (int tile = 0; tile < 4; tile++) {
                Drawable now = ((ImageView) splash.findViewById(order[tile])).getDrawable();
                assertEquals("step " + step + " tile " + tile, tile == turned, now != shown[tile]);
                shown[tile] = now;
            }
            assertTrue(shown[turned] instanceof TransitionDrawable);
            assertNotEquals(images[turned], splash.imagesInUse.get(order[turned]));
            images[turned] = splash.imagesInUse.get(order[turned]);
            assertEquals(4, new HashSet<Integer>(splash.imagesInUse.values()).size());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    @Test
    public void takeOpensTheCameraThenCropsItsFile() {
        Splash splash = start();
        splash.findViewById(R.id.take).performClick();
        IntentForResult camera = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Android hands the camera the file Uri through the media store, which scanned that file.
        String temp = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/temp";
        // Exactly one scan: the camera's temp file in the public Pictures folder.
        assertEquals(Arrays.asList(temp), media.files);
        assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "0"),
                camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        // The camera returns no data intent; Splash goes by the file it chose and marks the crop
        // hadIncoming.
        shadowOf(splash).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Intent crop = shadowOf(splash).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(temp, crop.getStringExtra(CropActivity.EXTRA_BITMAP_PATH));
        assertTrue(crop.getBooleanExtra("hadIncoming", false));
    }

    @Test
    public void chooseResolvesThePickedImageToItsFile() {
        Splash splash = start();
        splash.findViewById(R.id.choose).performClick();
        IntentForResult pick = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());

        // Registered as id 0, so the picked Uri resolves to this path.
        media.files.add("/sdcard/DCIM/seven.jpg");
        Uri picked = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "0");
        shadowOf(splash).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

        Intent crop = shadowOf(splash).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals("/sdcard/DCIM/seven.jpg", crop.getStringExtra(CropActivity.EXTRA_BITMAP_PATH));
        assertFalse(crop.getBooleanExtra("hadIncoming", true));
    }

    @Test
    public void aPickWithNoFileSaysSoAndOpensNothing() {
        Splash splash = start();
        splash.findViewById(R.id.choose).performClick();
        Intent pick = shadowOf(splash).getNextStartedActivity();
        // Two failing picks: an id the provider has no row for, and an authority with no provider.
        // Each toasts and starts nothing.
        Uri[] picks = { Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "4"),
                Uri.parse("content://nobody/images/4") };
        for (Uri picked : picks) {
            // Reset so each pick is judged by its own toast.
            ShadowToast.reset();
            shadowOf(splash).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
            assertEquals("Unable to process this image", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(splash).getNextStartedActivity());
        }
    }

    @Test
    public void cancelledResultOpensNothing() {
        Splash splash = start();
        splash.findViewById(R.id.take).performClick();
        Intent camera = shadowOf(splash).getNextStartedActivity();
        shadowOf(splash).receiveResult(camera, Activity.RESULT_CANCELED, null);
        // A cancelled camera shows no message either.
        assertEquals(0, ShadowToast.shownToastCount());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void unpaidStoreClearsTheFontsFlag() {
        // A true flag with no recorded purchase: start clears it and shows no dialog.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("fonts_1", true).commit();
        Splash splash = start();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(splash).getBoolean("fonts_1", true));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void ownedFontsNotYetRecordedAreRestored() {
        // An owned purchase with no flag set: start writes the flag and tells the user in a
        // dialog.
        IabHelper.recordPurchaseForTest("fonts_1");
        Splash splash = start();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(splash).getBoolean("fonts_1", false));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Purchases Restored", shadowOf(dialog).getTitle().toString());
    }
}
