/*
 * Lets the user collect images in a swipeable pager, each page holding the image, a caption and a
 * size spinner, with a strip of square thumbnails whose child i matches page i. Images come from a
 * chooser that mixes camera and gallery apps, and the image editor replaces the current page's
 * bitmap. The static pendingImages list carries the pages across activity instances. onPause
 * rebuilds it from the pages, scaling each bitmap by its spinner choice, and onResume rebuilds
 * pages from it when the pager is empty. Request codes 8 and 10 tie the picker and the editor to
 * onActivityResult.
 */
package com.evrevia.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.evrevia.R;
import com.evrevia.activity.base.BaseLocationActivity;
import com.evrevia.annotation.InjectView;
import com.evrevia.annotation.Persisted;
import com.evrevia.geocache.Attachment;
import com.evrevia.theme.ThemeUtils;
import com.evrevia.ui.EmptyPageChangeListener;
import com.evrevia.ui.ViewListPagerAdapter;
import com.evrevia.ui.cropper.util.CropUtils;
import com.evrevia.util.BitmapUtils;
import com.evrevia.util.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AddImagesActivity extends BaseLocationActivity {
	@InjectView(id=R.id.pager)
	private ViewPager pager;
	@InjectView(id=R.id.preview_thumbs)
	private LinearLayout previewThumbs = null;
	
	/**
	 * Static, so it outlives this activity instance; it is replaced wholesale in each onPause and
	 * read back in onResume.
	 */
	public static ArrayList<Attachment> pendingImages = new ArrayList<Attachment>();

	/**
	 * Pager position saved in onPause and reapplied in onResume without animation.
	 */
	@Persisted
	private int currentPage = 0;

    private ViewListPagerAdapter pagerAdapter = new ViewListPagerAdapter();
    
    /**
     * A fresh list sized to the page count replaces the old one, so the snapshot holds exactly the
     * current pages in pager order.
     */
    @Override public void onPause() {
		// save all images
		pendingImages = new ArrayList<Attachment> (pagerAdapter.getCount());
		for (int i = 0; i < pagerAdapter.getCount(); i++) {
			ViewGroup current = (ViewGroup) pagerAdapter.getView(i);
			String caption = ((EditText) current.findViewById(R.id.caption)).getText().toString();
			ImageView img = (ImageView) current.findViewById(R.id.image);
			Drawable drawable = img.getDrawable();
			Spinner spin = ((Spinner) current.findViewById(R.id.spinner)); 
			Attachment a = new Attachment();
			pendingImages.add(a);
			
			a.caption = caption;
			a.sizeIndex = spin.getSelectedItemPosition();
			
			
			Bitmap bitmap = BitmapUtils.drawableToBitmap(drawable);
			// Spinner position 0 keeps the bitmap at its decoded size. Any other position strips
			// "px" from the item label and scales to fit a square: a label "640px" gives 640,
			// fitting within 640x640. A label that does not parse leaves the bitmap unscaled.
			if (spin.getSelectedItemPosition() > 0) {
				try {
					String dim = spin.getSelectedItem().toString().replace("px", "");
					int sz = Integer.parseInt(dim);
					bitmap = BitmapUtils.scaleToFit(bitmap, sz, sz);
				} catch (Exception e) {
				}
			}
			a.bitmap = bitmap;
		}
    	
    	currentPage = pager.getCurrentItem();
    	
    	super.onPause();
    }
    
    @Override public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

        setContentView(R.layout.act_add_images);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new EmptyPageChangeListener() {
			public void onPageSelected(int position) {
				updateThumbnailHighlight(position);
			}
		});
    }
    
    @Override public void onResume() {
    	// Rebuilds pages only when the pager is empty, so a pause and resume of the same instance
    	// does not duplicate pages already shown.
    	if (pager.getAdapter().getCount() == 0 && pendingImages != null) {
	    	for (Attachment a : pendingImages) {
	    		addImageView(a.bitmap, a.caption, a.sizeIndex);
	    	}
    	}
    	
    	pager.setCurrentItem(currentPage, false);
    	
    	super.onResume();
    }

    public void doAddPic(View v ) {
    	
    	startActivityForResult(createPickerIntent(), 8);
    }
    
    /**
     * Points every camera capture at one fixed file in the external cache, so each capture
     * overwrites the previous one. When the cache directory is unavailable it returns null, and
     * camera intents are then sent without EXTRA_OUTPUT.
     */
    private Uri createCaptureUri() {
    	File photoDir = getExternalCacheDir();
    	if (photoDir != null) {
	    	File photoFile = new File(photoDir.getPath(),
					"pickImageResult.jpeg");
	    	return Uri.fromFile(photoFile);
    	}
    	return null;
    }
    
    
	public Uri getResultUri(Intent result) {
		// A null result intent counts as a camera result, as does an action equal to
		// ACTION_IMAGE_CAPTURE. In both cases the image is read from the capture file; any other
		// result gives its data URI, for example a picked gallery item.
		boolean isCamera = result != null ? (result.getAction() == null ? false
				: result.getAction().equals(MediaStore.ACTION_IMAGE_CAPTURE))
				: true;
		return isCamera ? createCaptureUri() : result.getData();
	}
    
    
    public Intent createPickerIntent() {
		Uri outputFileUri = createCaptureUri();

		List<Intent> allIntents = new ArrayList<Intent>();
		PackageManager packageManager = getPackageManager();

		// Camera
		Intent captureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		List<ResolveInfo> listCam = packageManager
				.queryIntentActivities(captureIntent, 0);
		// Builds one explicit intent per installed camera app, so each shows as its own entry in
		// the chooser.
		for (ResolveInfo res : listCam) {
			Intent intent = new Intent(captureIntent);
			intent.setComponent(new ComponentName(
					res.activityInfo.packageName, res.activityInfo.name));
			intent.setPackage(res.activityInfo.packageName);
			if (outputFileUri != null)
				intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
			allIntents.add(intent);
		}

		// Files & Gallery
		Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
		pickIntent.setType("image/jpeg");
		List<ResolveInfo> listFiles = packageManager.queryIntentActivities(
				pickIntent, 0);
		for (ResolveInfo res : listFiles) {
			Intent intent = new Intent(pickIntent);
			intent.setComponent(new ComponentName(
					res.activityInfo.packageName, res.activityInfo.name));
			intent.setPackage(res.activityInfo.packageName);
			allIntents.add(intent);
		}

		// the main intent is the documents UI if present, else the last one in the list
		Intent mainIntent = allIntents.get(allIntents.size() - 1);
		for (Intent intent : allIntents) {
			if (intent.getComponent().getClassName()
					.equals("com.android.documentsui.DocumentsActivity")) {
				mainIntent = intent;
				break;
			}
		}
		// Removed so the main intent is not offered a second time among EXTRA_INITIAL_INTENTS.
		allIntents.remove(mainIntent);

		// Create a chooser from the main intent
		Intent chooserIntent = Intent.createChooser(mainIntent,
				getString(R.string.select_source));

		// Add all other intents
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
				allIntents.toArray(new Parcelable[allIntents.size()]));
		return chooserIntent;
	}
	
	@Override protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		
		if (resultCode == RESULT_OK)  {
			// Code 8 decodes the picked or captured image into a new page. Code 10 puts the edited
			// bitmap on both the current page and its thumbnail at the same index. pendingBitmap
			// is cleared on OK and on cancel so a later edit never picks up a stale bitmap.
			if (requestCode == 8)
				addImage(getResultUri(data), false);
			if (requestCode == 10) {
				if (ImageEditorActivity.pendingBitmap != null) {
					((ImageView) getCurrentPage().findViewById(R.id.image)).setImageBitmap(ImageEditorActivity.pendingBitmap);
					((ImageView) previewThumbs.getChildAt(pager.getCurrentItem())).setImageBitmap(ImageEditorActivity.pendingBitmap);
				}
				ImageEditorActivity.pendingBitmap = null;
			}
		} else if (resultCode == RESULT_CANCELED) {
			if (requestCode == 10)
				ImageEditorActivity.pendingBitmap = null;
		}
	}
	
	/**
	 * A null uri is ignored. Decoding runs on the thread pool so the UI thread stays free, and
	 * onPostExecute builds the page and thumbnail back on the main thread.
	 */
	public void addImage(final Uri uri, boolean showAttribution) {
		if (uri != null) {
		new AsyncTask() {

			@Override protected void onPreExecute() {
    			
			}

			@Override protected Object doInBackground(Object... params) {
				return decodeScaledBitmap((Void[]) params);
			}

			@Override protected void onPostExecute(Object result) {
				onBitmapReady((Bitmap) result);
			}

			protected Bitmap decodeScaledBitmap(Void... params) {
				DisplayMetrics metrics = getResources().getDisplayMetrics();
			    // The crop bounds are the screen size in pixels; the factor of 1.0 leaves them
			    // unchanged.
			    int maxWidth = (int) (metrics.widthPixels * 1.0);
				int maxHeight = (int) (metrics.heightPixels * 1.0);
				
				CropUtils.CropResult cropResult = CropUtils.computeCrop(AddImagesActivity.this, uri, maxWidth, maxHeight);
				return CropUtils.cropImage(AddImagesActivity.this, cropResult.uri, uri).bitmap;
			};

			protected void onBitmapReady(Bitmap bitmap) {
				LayoutInflater inflater = getLayoutInflater();
				ViewGroup inflated = (ViewGroup) inflater
						.inflate(R.layout.image_with_description, null);
				ImageView img = (ImageView) inflated.findViewById(R.id.image);
 				img.setImageBitmap(bitmap);
				// The thumbnail is inserted at the page's index, keeping strip child i paired with
				// page i.
				int index = addPage(inflated);
				final ImageView thumb = (ImageView) inflater.inflate(
						R.layout.image_square, null);
				thumb.setImageBitmap(bitmap);
				thumb.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						// Looks the thumbnail up by identity at click time because its index
						// shifts when earlier pages are removed.
						for (int i = 0; i < previewThumbs.getChildCount(); i++) {
							if (previewThumbs.getChildAt(i) == thumb) {
								pager.setCurrentItem(i, true);
								break;
							}
						}
					}
				});
				// Thumbnails are 62dp squares with 5dp margins on every side, converted to pixels
				// for the layout params.
				int size = ScreenUtils.dpToPx(62);
				int margin = ScreenUtils.dpToPx(5);
				LinearLayout.LayoutParams lp = 
						new LinearLayout.LayoutParams(size, size);
				lp.setMargins(margin, margin, margin, margin);
				previewThumbs.addView(thumb, index, lp);

				updateThumbnailHighlight(index);
			};
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		}
	}
	
	/**
	 * Same page and thumbnail building as in onBitmapReady, but also restores the caption and
	 * spinner selection saved in pendingImages.
	 */
	private void addImageView(Bitmap bitmap, String caption, int sizeIndex) {
			LayoutInflater inflater = getLayoutInflater();
			ViewGroup inflated = (ViewGroup) inflater
					.inflate(R.layout.image_with_description, null);
			ImageView img = (ImageView) inflated.findViewById(R.id.image);
			img.setImageBitmap(bitmap);
			((TextView) inflated.findViewById(R.id.caption)).setText(caption);
			((Spinner) inflated.findViewById(R.id.spinner)).setSelection(sizeIndex);
			int index = addPage(inflated);
			final ImageView thumb = (ImageView) inflater.inflate(
					R.layout.image_square, null);
			thumb.setImageBitmap(bitmap);
			thumb.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					for (int i = 0; i < previewThumbs.getChildCount(); i++) {
						if (previewThumbs.getChildAt(i) == thumb) {
							pager.setCurrentItem(i, true);
							break;
						}
					}
				}
			});
			int size = ScreenUtils.dpToPx(62);
			int margin = ScreenUtils.dpToPx(5);
			LinearLayout.LayoutParams lp = 
					new LinearLayout.LayoutParams(size, size);
			lp.setMargins(margin, margin, margin, margin);
			previewThumbs.addView(thumb, index, lp);

			updateThumbnailHighlight(index);		
	}
	
	public int addPage(View view) {
		// The adapter returns the new page's index; the pager is notified before jumping to it so
		// the new count is known.
		int index = pagerAdapter.addView(view);
		pagerAdapter.notifyDataSetChanged();
		pager.setCurrentItem(index, true);
		return index;
	}

	public void removeView(View view) {
		// The adapter reports the removed index, and the thumbnail at that index goes with it.
		// When the last page was removed, the index steps back one: with 3 pages, removing index 2
		// leaves a count of 2, so index 1 is selected.
		int index = pagerAdapter.removeView(pager, view);
		previewThumbs.removeView(previewThumbs.getChildAt(index));
		if (index == pagerAdapter.getCount()) {
			index--;
		}
		pager.setCurrentItem(index);
		updateThumbnailHighlight(index);
	}

	public View getCurrentPage() {
		return pagerAdapter.getView(pager.getCurrentItem());
	}

	public void setCurrentPage(View pageView) {
		pager.setCurrentItem(pagerAdapter.getItemPosition(pageView), true);
	}

	
	public void doRemovePage(View v) {
		removeView(getCurrentPage());
	}
	
	/**
	 * Clears the background of every thumbnail except the last child, then accents the thumbnail
	 * at index when it is not the last child. The remove menu item is refreshed on every call.
	 */
	private void updateThumbnailHighlight(int index) {
		if (previewThumbs.getChildCount() > 1) {
			for (int i = 0; i < previewThumbs.getChildCount() - 1; i++) {
				previewThumbs.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
			}
			if (index < previewThumbs.getChildCount()-1) {
				((ImageView) previewThumbs.getChildAt(index))
						.setBackgroundColor(ThemeUtils.getAccentColor());
			}
		}
		updateRemoveButton();
	}

	/**
	 * Null until the options menu is created, which is why updateRemoveButton checks it.
	 */
	private Menu optionsMenu;
	@Override public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.mnu_addimage, menu);
		optionsMenu = menu;
		updateRemoveButton();
		return super.onCreateOptionsMenu(menu);	
	}
	
	private void updateRemoveButton() {
		if (optionsMenu != null) {
			// Menu item 0 of mnu_addimage is visible only while the strip has more than one child.
			optionsMenu.getItem(0).setVisible(previewThumbs.getChildCount() > 1);
		}
	}
	
	
	public void doOk(MenuItem item) {
		// The result carries the launching intent unchanged; the images are not in it.
		// pendingImages is refreshed by onPause as the activity finishes.
		setResult(RESULT_OK, getIntent());
		finish();
	}
	
	public void doEditImage(MenuItem item) {
		Intent start = new Intent(this, ImageEditorActivity.class);
		// The current page's bitmap is handed to the editor through the static
		// ImageEditorActivity.pendingBitmap, and request code 10 routes the edited result back.
		ImageEditorActivity.pendingBitmap = BitmapUtils.drawableToBitmap(((ImageView)getCurrentPage().findViewById(R.id.image)).getDrawable());
		startActivityForResult(start, 10);
	}
    
}
