/*
 * Sets up the editor from the intent that opens it: it decodes the cropped image file, turns it by
 * the orientation extra and hands it to the TypeSetterView, then wires the colour swatches and the
 * menu pager with its Next and Back buttons. The menu fragments call back through the listener
 * interfaces, and each callback forwards to one TypeSetterView method, so the view holds the
 * label, font, blur and frame state. Billing goes through one IabHelper made in onCreate, which
 * onActivityResult must feed. Save renders the view to a PNG, Share saves first and sends that
 * file, and Begin New returns to Splash.
 */
package com.echo.typesetter.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.echo.typesetter.Colors;
import com.echo.typesetter.Fonts;
import com.echo.typesetter.Frames;
import com.echo.typesetter.R;
import com.echo.typesetter.adapters.MenuPagerAdapter;
import com.echo.typesetter.billing.IabHelper;
import com.echo.typesetter.billing.IabResult;
import com.echo.typesetter.billing.Purchase;
import com.echo.typesetter.fragments.AbstractMenuFragment;
import com.echo.typesetter.fragments.TextAttributesFragment;
import com.echo.typesetter.fragments.TextColorBlurFragment;
import com.echo.typesetter.fragments.TextFontFragment;
import com.echo.typesetter.fragments.TextFrameFragment;
import com.echo.typesetter.fragments.TextSaveFragment;
import com.echo.typesetter.widgets.TypeSetterView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The editor: the cropped image with its labels above, and the five menu pages below.
 */
public class TypeSetterActivity extends FragmentActivity implements
        TextAttributesFragment.OnTextAttributesUpdatedListener,
        TextFontFragment.OnTextFontUpdatedListener,
        TextColorBlurFragment.OnTextBlurUpdatedListener,
        TextFrameFragment.OnTextFrameUpdatedListener,
        TextSaveFragment.OnSaveShareBeginNewListener {

    /**
     * Set in onCreate before any listener can fire; every text, blur and frame callback below
     * writes straight into this view.
     */
    TypeSetterView typeSetterView;
    ViewPager pager;
    MenuPagerAdapter menuPagerAdapter;
    /**
     * The colour swatch panel: showColorPicker shows it and the OK button hides it, while a swatch
     * click leaves it open.
     */
    View colorsHolder;

    // In-app billing helper
    IabHelper mHelper;

    /**
     * Runs when a purchase started with getPurchaseListener ends. A failed result only logs and
     * returns, so no preference is written; a success for any SKU other than fonts_1 does nothing.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (result.isFailure()) {
                Log.d("BILLING", "Error purchasing: " + result);
                return;
            }
            // The same preference key that Fonts.isFontAvailable reads unlocks every paid font.
            if (purchase.getSku().equals("fonts_1")) {
                PreferenceManager.getDefaultSharedPreferences(TypeSetterActivity.this).edit()
                        .putBoolean("fonts_1", true).commit();
                // The flag is committed before the reload, so the font page rebuilds its list with
                // the paid fonts already unlocked.
                menuPagerAdapter.getFontFragment().reloadFonts();
            }
        }
    };

    /**
     * One listener shared by every swatch; it maps the clicked view's id back to its Colors value
     * and colours the active label.
     */
    View.OnClickListener colorListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            typeSetterView.setTextColor(Colors.getByView(v.getId()));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_type_setter);

        // Setup finishes asynchronously; a failed setup is only logged and the editor still opens.
        mHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    Log.d("BILLING", "Problem setting up In-app Billing: " + result);
                }
            }
        });

        // The crop was saved unturned; the EXIF orientation 6, 3 or 8 turns it by 90, 180 or 270
        // degrees, as CropActivity turned its view.
        Bitmap bmp = BitmapFactory.decodeFile(getIntent().getStringExtra(CropActivity.EXTRA_BITMAP_PATH));
        Matrix matrix = new Matrix();
        // Any other value, a missing extra included, leaves the matrix as identity and the image
        // unturned.
        String orientation = getIntent().getStringExtra("orientation");
        if ("6".equals(orientation)) {
            matrix.postRotate(90f);
        } else if ("3".equals(orientation)) {
            matrix.postRotate(180f);
        } else if ("8".equals(orientation)) {
            matrix.postRotate(270f);
        }
        // Applies the turn with filtering; with orientation 6 a 400x300 bitmap comes back 300x400,
        // and with an identity matrix the size is unchanged.
        bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);

        typeSetterView = (TypeSetterView) findViewById(R.id.image);
        // The view takes the turned bitmap as its base image, which the blur and frames later work
        // from.
        typeSetterView.prepareTypeSetterView(bmp);

        colorsHolder = findViewById(R.id.colors_holder);
        // Every Colors value needs a view with its id in this layout, or findViewById returns null
        // here.
        for (Colors color : Colors.values()) {
            findViewById(color.getViewId()).setOnClickListener(colorListener);
        }
        findViewById(R.id.colors_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorsHolder.setVisibility(View.GONE);
            }
        });

        pager = (ViewPager) findViewById(R.id.pager);
        menuPagerAdapter = new MenuPagerAdapter(this);
        pager.setAdapter(menuPagerAdapter);
        // Lets the newly selected menu fragment react to being shown, with this activity passed in
        // as its host.
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ((AbstractMenuFragment) menuPagerAdapter.getItem(position)).onPageSelected(TypeSetterActivity.this);
            }
        });
        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ViewPager clamps the index to its pages, so Next on the last page and Back on
                // the first leave the page as it is.
                pager.setCurrentItem(pager.getCurrentItem() + 1);
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(pager.getCurrentItem() - 1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Menu fragments reach billing through these two getters instead of holding a helper of their
     * own.
     */
    public IabHelper getBillingHelper() {
        return mHelper;
    }

    public IabHelper.OnIabPurchaseFinishedListener getPurchaseListener() {
        return mPurchaseFinishedListener;
    }

    /**
     * Called from the colour page; the panel stays up until colors_ok is pressed.
     */
    public void showColorPicker() {
        colorsHolder.setVisibility(View.VISIBLE);
    }

    @Override
    public void onJustificationChanged(int justificationType) {
        typeSetterView.setTextJustification(justificationType);
    }

    @Override
    public void onTextSizeChanged(boolean increase) {
        typeSetterView.changeTextSize(increase);
    }

    @Override
    public void onFontChanged(Fonts font) {
        typeSetterView.setTextFont(font);
    }

    @Override
    public void onTextBlurChanged(boolean increase) {
        typeSetterView.changeBlurLevel(increase);
    }

    @Override
    public void onFrameChanged(Frames frame) {
        // NONE restores the plain square; a Frames value not listed here leaves the current frame
        // as it is.
        switch (frame) {
            case NONE:
                typeSetterView.drawSquareFrame();
                break;
            case INVERTEDRING:
                typeSetterView.drawInvertedRing();
                break;
            case CIRCLEOVERLAY:
                typeSetterView.drawCircleOverlay();
                break;
            case CIRCLEBORDER:
                typeSetterView.drawCircleBorder();
                break;
        }
    }

    /**
     * Draws the image, its labels and its frame as they show into a PNG under Typesetter/.
     */
    @Override
    public File onSave() {
        // The bitmap takes the view's current size, so the PNG matches the screen pixel for pixel;
        // the view must be laid out, as a zero width or height makes createBitmap throw outside
        // the try.
        Bitmap bitmap = Bitmap.createBitmap(typeSetterView.getWidth(), typeSetterView.getHeight(),
                Bitmap.Config.ARGB_8888);
        typeSetterView.draw(new Canvas(bitmap));
        File imagesFolder = new File(Environment.getExternalStorageDirectory() + "/Typesetter");
        // Named by the current time in milliseconds, so successive saves make new files.
        File image = new File(imagesFolder, System.currentTimeMillis() + ".png");
        try {
            // The result of mkdirs is not checked; if the folder cannot be made, opening the
            // stream throws and the catch handles it.
            imagesFolder.mkdirs();
            try (FileOutputStream out = new FileOutputStream(image)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (Exception e) {
            // Removes any partial file; the null return tells onShare to send nothing.
            image.delete();
            Log.e("Typesetter", "Unable to save image", e);
            Toast.makeText(this, "Unable to save image", Toast.LENGTH_LONG).show();
            return null;
        }
        return image;
    }

    @Override
    public void onShare() {
        // Sharing always saves a fresh file first, so each share also leaves a PNG in Typesetter/.
        File image = onSave();
        if (image != null) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/png");
            // A file Uri to the saved PNG; the chooser lets the user pick the receiving app.
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
            startActivity(Intent.createChooser(share, "Share With"));
        }
    }

    @Override
    public void onBeginNew() {
        Intent intent = new Intent(this, Splash.class);
        // With a Splash already below this activity, CLEAR_TOP drops the activities above it;
        // finish ends the editor either way.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
