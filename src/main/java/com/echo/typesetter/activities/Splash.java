/*
 * Runs a splash screen that keeps four image slots cross-fading through a fixed set of 21
 * pictures, and lets the user pick a gallery image or take a photo before handing the image's file
 * path to CropActivity. Opening the screen also sets up in-app billing, queries the inventory, and
 * stores in default shared preferences whether "fonts_1" is owned. onStart posts updateTopLeft,
 * and after that each slot runnable schedules the next one 1000 ms later, in the loop top-left,
 * bottom-right, top-right, bottom-left. onStop removes all four runnables. imagesInUse maps each
 * slot's view id to the drawable it shows, and every new draw is checked against it so no two
 * slots show the same picture.
 */
package com.echo.typesetter.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.echo.typesetter.R;
import com.echo.typesetter.billing.IabHelper;
import com.echo.typesetter.billing.IabResult;
import com.echo.typesetter.billing.Inventory;
import com.echo.typesetter.billing.Purchase;

import java.io.File;
import java.util.HashMap;
import java.util.Random;

public class Splash extends Activity {
	/**
	 * Request codes that onActivityResult uses to tell a camera result from a gallery result; they
	 * are first offered to the billing helper.
	 */
	static final int TAKE_REQUEST = 15;
	static final int CHOOSE_REQUEST = 710;
	/**
	 * Path the camera app is asked to write to; onActivityResult rebuilds the same path if this is
	 * null when a result arrives.
	 */
	String imagePath;
	String imagePath2;
	Handler handy = new Handler();
	Random rndm;

	/**
	 * Fade length in milliseconds; the gap between two slot changes is 1000 ms, so with four slots
	 * in the loop each one changes every 4000 ms.
	 */
	int TRANSITION_TIME = 500;
	int CYCLE_INTERVAL_TIME = 1000;

	int[] cycleImages = { 
			R.drawable.cycle_001,
			R.drawable.cycle_002,
			R.drawable.cycle_003,
			R.drawable.cycle_004,
			R.drawable.cycle_005,
			R.drawable.cycle_006,
			R.drawable.cycle_007,
			R.drawable.cycle_008,
			R.drawable.cycle_009,
			R.drawable.cycle_010,
			R.drawable.cycle_011,
			R.drawable.cycle_012,
			R.drawable.cycle_013,
			R.drawable.cycle_014,
			R.drawable.cycle_015,
			R.drawable.cycle_016,
			R.drawable.cycle_017,
			R.drawable.cycle_018,
			R.drawable.cycle_019,
			R.drawable.cycle_020,
			R.drawable.cycle_021
	};

	/**
	 * Keyed by slot view id, valued by drawable resource id; it holds at most four entries and
	 * stays null until the first startAnimations.
	 */
	HashMap<Integer, Integer> imagesInUse;

	ImageView topLeft;
	ImageView topRight;
	ImageView bottomLeft;
	ImageView bottomRight;

	boolean processing = false;

	// In-app billing helper
	public IabHelper mHelper;

	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory)
		{
			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null) return;

			if (result.isFailure()) {
				Log.d("BILLING", "Failed to query inventory: " + result);
				return;
			} else {
				Log.d("BILLING", "Finished query inventory: " + result);
			}

			// A non-null purchase for the "fonts_1" SKU means the user owns the fonts.
			Purchase fontPurchase = inventory.getPurchase("fonts_1");
			boolean haveFonts = (fontPurchase != null);

			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Splash.this);
			if (haveFonts) {
				// if the purchase was not yet recorded locally
				if (!sp.getBoolean("fonts_1", false)) {
					AlertDialog.Builder b = new AlertDialog.Builder(Splash.this);
					b.setTitle("Purchases Restored");
					b.setMessage("Your fonts have been restored.");
					b.setIcon(R.drawable.ic_launcher);
					b.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {}
					});
					b.create().show();
				}
			}
			// Only a successful query reaches this line, and it writes false as well as true, so a
			// purchase missing from the inventory clears the stored flag.
			sp.edit().putBoolean("fonts_1", haveFonts).commit();

		}
	};

	private void setupBilling() {
		mHelper = new IabHelper(Splash.this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");

		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result)
			{
				// A failed setup is only logged and the inventory query is still attempted; any
				// exception it throws is caught and logged.
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					Log.d("BILLING", "Problem setting up In-app Billing: " + result);
				}
				if (mHelper == null) 
					return;

				try {
					mHelper.queryInventoryAsync(mGotInventoryListener);
				} catch (Exception e) {
					Log.e("IAB Helper", e.getLocalizedMessage());
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Crashlytics.start(this);
		setupBilling();
		// Not every theme has an action bar, so it is hidden only when one exists.
		if(getActionBar() != null)
			getActionBar().hide();

		setContentView(R.layout.activity_splash);
		rndm = new Random();

		topLeft = (ImageView)findViewById(R.id.top_left);
		topRight = (ImageView)findViewById(R.id.top_right);
		bottomLeft = (ImageView)findViewById(R.id.bottom_left);
		bottomRight = (ImageView)findViewById(R.id.bottom_right);

		View chooseButton = findViewById(R.id.choose);
		chooseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the gallery picker; the chosen item comes back as a content Uri in
				// onActivityResult.
				Intent intent = new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, CHOOSE_REQUEST);
			}
		});

		View takeButton = findViewById(R.id.take);
		takeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!processing){
					processing = true;
					// Every capture goes to one fixed file named "temp" in the public Pictures
					// folder and overwrites the one before.
					imagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/temp";
					Uri imageFileUri = Uri.fromFile(new File(imagePath));
					
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
					startActivityForResult(intent, TAKE_REQUEST);
					processing = false;
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		startAnimations();
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopAnimations();
	}

	/**
	 * Only one slot runnable is pending at any time, but which one changes, so all four are
	 * removed to be sure the loop stops.
	 */
	private void stopAnimations(){
		handy.removeCallbacks(updateBottomRight);
		handy.removeCallbacks(updateBottomLeft);
		handy.removeCallbacks(updateTopLeft);
		handy.removeCallbacks(updateTopRight);
	}

	// See if an image we want to could be in use currently
	private boolean isImageInUseAlready(int cycleImagePosition){
		boolean isInUse = false;
		for(Integer image : imagesInUse.values()){
			// The Integer unboxes for this comparison, so resource ids are compared by value over
			// at most four entries.
			if(image == cycleImages[cycleImagePosition]){
				isInUse = true;
				break;
			}
		}
		return isInUse;
	}

	// Get new randomly-decided number, ensuring image at that is not already in use
	int getNonInUseNumber(){
		// The slot being replaced is still in the map, so its own current image is excluded as
		// well. With 4 of 21 taken, a draw misses with probability 17/21, so about 1.24 draws on
		// average, and the recursion always ends because 17 images are free.
		int randomNum = rndm.nextInt(cycleImages.length);
		if(isImageInUseAlready(randomNum)){
			randomNum = getNonInUseNumber();
		}
		return randomNum;
	}

	/**
	 * Built on the first start with the first four images. They become the starting layer of each
	 * slot's first fade and keep the first draws off them; a later start goes on from what shows.
	 */
	private void startAnimations(){

		if (imagesInUse == null) {
			imagesInUse = new HashMap<Integer, Integer>();
			imagesInUse.put(R.id.top_left, cycleImages[0]);
			imagesInUse.put(R.id.top_right, cycleImages[1]);
			imagesInUse.put(R.id.bottom_left, cycleImages[2]);
			imagesInUse.put(R.id.bottom_right, cycleImages[3]);
		}

		// Posting only the first runnable starts the whole loop, since each runnable posts the
		// next.
		handy.post(updateTopLeft);
	}

	Runnable updateTopLeft = new Runnable(){
		@Override
		public void run(){
			// The draw happens before the map is updated, so the new image differs from the old
			// image in this slot.
			int nextImagePosition = getNonInUseNumber();

			Drawable[] drawableArray = new Drawable[2];
			// Layer 0 is the image shown now and layer 1 is the new one; startTransition fades
			// from layer 0 to layer 1.
			drawableArray[0] = getResources().getDrawable(imagesInUse.get(R.id.top_left));
			drawableArray[1] = getResources().getDrawable(cycleImages[nextImagePosition]);

			TransitionDrawable transitionDrawable = new TransitionDrawable(drawableArray);

			topLeft.setImageDrawable(transitionDrawable);
			transitionDrawable.startTransition(TRANSITION_TIME);

			// The map must hold the new image before the next runnable draws, or two slots could
			// pick the same picture.
			imagesInUse.remove(R.id.top_left);
			imagesInUse.put(R.id.top_left, cycleImages[nextImagePosition]);

			// Next in the loop: bottom-right, 1000 ms from now.
			handy.postDelayed(updateBottomRight, CYCLE_INTERVAL_TIME);
		}
	};

	Runnable updateTopRight = new Runnable(){
		@Override
		public void run(){
			int nextImagePosition = getNonInUseNumber();

			Drawable[] drawableArray = new Drawable[2];
			drawableArray[0] = getResources().getDrawable(imagesInUse.get(R.id.top_right));
			drawableArray[1] = getResources().getDrawable(cycleImages[nextImagePosition]);

			TransitionDrawable transitionDrawable = new TransitionDrawable(drawableArray);

			topRight.setImageDrawable(transitionDrawable);
			transitionDrawable.startTransition(TRANSITION_TIME);

			imagesInUse.remove(R.id.top_right);
			imagesInUse.put(R.id.top_right, cycleImages[nextImagePosition]);

			// Next in the loop: bottom-left.
			handy.postDelayed(updateBottomLeft, CYCLE_INTERVAL_TIME);
		}
	};

	Runnable updateBottomLeft = new Runnable(){
		@Override
		public void run(){
			int nextImagePosition = getNonInUseNumber();

			Drawable[] drawableArray = new Drawable[2];
			drawableArray[0] = getResources().getDrawable(imagesInUse.get(R.id.bottom_left));
			drawableArray[1] = getResources().getDrawable(cycleImages[nextImagePosition]);

			TransitionDrawable transitionDrawable = new TransitionDrawable(drawableArray);

			bottomLeft.setImageDrawable(transitionDrawable);
			transitionDrawable.startTransition(TRANSITION_TIME);

			imagesInUse.remove(R.id.bottom_left);
			imagesInUse.put(R.id.bottom_left, cycleImages[nextImagePosition]);

			// Bottom-left closes the loop by going back to top-left.
			handy.postDelayed(updateTopLeft, CYCLE_INTERVAL_TIME);
		}
	};

	Runnable updateBottomRight = new Runnable(){
		@Override
		public void run(){
			int nextImagePosition = getNonInUseNumber();

			Drawable[] drawableArray = new Drawable[2];
			drawableArray[0] = getResources().getDrawable(imagesInUse.get(R.id.bottom_right));
			drawableArray[1] = getResources().getDrawable(cycleImages[nextImagePosition]);

			TransitionDrawable transitionDrawable = new TransitionDrawable(drawableArray);

			bottomRight.setImageDrawable(transitionDrawable);
			transitionDrawable.startTransition(TRANSITION_TIME);

			imagesInUse.remove(R.id.bottom_right);
			imagesInUse.put(R.id.bottom_right, cycleImages[nextImagePosition]);

			// Next in the loop: top-right.
			handy.postDelayed(updateTopRight, CYCLE_INTERVAL_TIME);
		}
	};


	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (mHelper != null) {
			// The helper returns false for request codes it did not start, and only those results
			// reach the base class. The image handling below runs in both cases.
			if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
				// not handled by the billing helper
				super.onActivityResult(requestCode, resultCode, data);
			}
			else {
				Log.d("BILLING", "onActivityResult handled by IABUtil.");
			}
		}

		if(resultCode == RESULT_OK){
			Intent intent = new Intent(this, CropActivity.class);
			// Falls back to the camera's fixed output path when the field is empty.
			if(imagePath == null)
				imagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/temp";
			switch(requestCode){
			case TAKE_REQUEST:
				intent.putExtra(CropActivity.EXTRA_BITMAP_PATH, imagePath);
				// The camera case sends true for "hadIncoming" and the gallery case sends false.
				intent.putExtra("hadIncoming", true);
				break;
			case CHOOSE_REQUEST:
				intent.putExtra("hadIncoming", false);
				// The picked item is a content Uri, and it is turned into a file path through the
				// media store. A null result stops the flow here with a toast and CropActivity is
				// not started.
				String path = getRealPathFromURI(this, data.getData());
				if (path == null) {
					Toast.makeText(this, "Unable to process this image", Toast.LENGTH_LONG).show();
					return;
				}
				intent.putExtra(CropActivity.EXTRA_BITMAP_PATH, path);
				break;
			// Any other request code that comes back with RESULT_OK is treated like a camera
			// result and uses imagePath.
			default:
				intent.putExtra(CropActivity.EXTRA_BITMAP_PATH, imagePath);
				intent.putExtra("hadIncoming", true);
				break;
			}

			startActivity(intent);
		}
		else if (resultCode != RESULT_CANCELED) {
			Toast.makeText(this, "Unable to process this image", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Resolves a content Uri to a file path through the DATA column. The result comes from the
	 * first row only, and is null when there is no row or no such column.
	 */
	private String getRealPathFromURI(Context context, Uri contentUri) {
		Cursor cursor = null;
		try { 
			// Only the DATA column is requested, so the cursor has nothing else to read.
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);
			if (cursor == null || !cursor.moveToFirst())
				return null;
			int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			return column_index < 0 ? null : cursor.getString(column_index);
		} finally {
			// The finally block closes the cursor on every return, including the early null
			// returns.
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
