/*
 * Hosts an image-picking screen in which a spinner chooses which grabber source feeds a
 * FragmentLoadImage, and returns the chosen images to the caller through a result Intent.
 * initFragments reads the launch Intent (preselected images, multi-select and texture flags,
 * selection limit). Only in multi-select mode does it also wire up the preview footer, the tip and
 * the horizontal preview list. Selection changes go through onSelectPhoto and onDeselectPhoto,
 * which rebuild the preview, count text, close button and footer from the fragment's
 * selectedImages list. Lifecycle callbacks are forwarded to the fragment's current grabber, and
 * showingFooter makes each footer animation run only on a real show/hide change.
 */
package com.dordaren.picstitch;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dordaren.picstitch.model.ImageItem;
import com.dordaren.picstitch.ui.FragmentLoadImage;
import com.dordaren.picstitch.ui.GrabberAdapter;
import com.dordaren.picstitch.ui.IPickerActivity;
import com.dordaren.picstitch.ui.PreviewAdapter;
import com.dordaren.picstitch.utils.Constants;
import com.devsmart.android.ui.HorizontalListView;

import java.util.ArrayList;

/**
 * Serves both as the spinner's selection listener and as the IPickerActivity callback target that
 * the fragment and adapters report selections to.
 */
public class PickerActivity extends Activity implements AdapterView.OnItemSelectedListener, IPickerActivity {
	protected FragmentLoadImage fragmentLoadImage;
	protected Spinner grabberSpinner;
	protected FragmentManager fragmentManager;
	protected FragmentTransaction ft;
	/**
	 * These three are filled from the launch Intent in initFragments; limit defaults to 0 when the
	 * caller passes no LIMIT extra.
	 */
	public boolean allowMultiSelect = false;
	public boolean chooseTexture = false;
	public int limit = 0;
	PreviewAdapter previewAdapter = null;
	View previewFooter = null;
	View previewTip = null;
	/**
	 * Guards show/hide so repeated calls with the same selection state do not restart the slide
	 * animations.
	 */
	private boolean showingFooter = false;
	private HorizontalListView previewGrid;
	private TextView previewText;

	boolean isFirstLaunch = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_picker);
		isFirstLaunch = true;

		// Must run after setContentView, because initFragments looks up the spinner, footer and
		// preview views by id.
		initFragments();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			// On grant, the fragment starts the camera; on denial only a toast is shown and the
			// grabber stays as it was.
			case 5355:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					fragmentLoadImage.startCamera();
				} else {
					Toast.makeText(this, getString(R.string.no_storage_permission), Toast.LENGTH_LONG).show();
				}
				return;

			// 5356 is the request code requestAccountsPermission passes, so this branch finishes
			// the PICASA switch that checkAccountsPerms could not complete synchronously.
			case 5356:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					fragmentLoadImage.setGrabberType(Constants.GrabberType.PICASA);
				} else {
					Toast.makeText(this, getString(R.string.no_storage_permission), Toast.LENGTH_LONG).show();
					// The spinner already shows the PICASA row, so it is moved back to the
					// fragment's unchanged currentType, using the same ordinal-as-position mapping
					// initFragments uses for the initial selection.
					int position = Constants.GrabberType.valueOf(fragmentLoadImage.currentType.toString()).ordinal();
					grabberSpinner.setSelection(position);
				}
				return;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				return;
		}


	}

	/***********/
	// IPickerActivity Methods
	/***********/
	public boolean allowMultiSelect() {
		return allowMultiSelect;
	}

	public boolean chooseTexture() {
		return chooseTexture;
	}

	public int maxSelections() {
		return limit;
	}

	@Override
	public boolean deselectPhoto(String path) {
		boolean deselected = false;
		for (ImageItem imageItem : fragmentLoadImage.selectedImages) {
			if (imageItem.path != null && imageItem.path.equals(path)) {
				fragmentLoadImage.selectedImages.remove(imageItem);
				if (fragmentLoadImage.imageAdapterTab != null) {
					fragmentLoadImage.imageAdapterTab.notifyDataSetChanged();
				}
				onDeselectPhoto(imageItem);
				deselected = true;
				break;
			}
		}
		return deselected;
	}

	@Override
	public void performSelectPhoto(ImageItem item) {
		// Single-selection result carries only the item's isLocal flag and sourceUrl, not the
		// ImageItem itself.
		Intent resultIntent = new Intent();
		resultIntent.putExtra("ISLOCAL", item.isLocal);
		resultIntent.putExtra("SOURCEURL", item.sourceUrl);

		setResult(RESULT_OK, resultIntent);
		finish();
	}

	@Override
	public void performSelectPhotos(ArrayList<ImageItem> items){
		Intent resultIntent = new Intent();
		// Multi-selection result hands back the whole list as a parcelable extra under IMAGES.
		resultIntent.putParcelableArrayListExtra("IMAGES", items);

		setResult(RESULT_OK, resultIntent);
		finish();
	}

	@Override
	public void cancelSelection() {
		finish();
	}

	/**
	 * Both views start pushed down by the footer's height, and the tip is re-anchored above the
	 * footer, so they slide up together over 300 ms; with a 120 px footer, both begin 120 px low
	 * and end at 0 while the footer fades in.
	 */
	public void showPreviewFooter(){
		if(previewFooter != null && previewTip != null && !showingFooter) {
			previewFooter.setAlpha(0);
			previewFooter.setTranslationY(previewFooter.getHeight());
			previewFooter.setVisibility(View.VISIBLE);

			previewTip.setTranslationY(previewFooter.getHeight());

			RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) previewTip.getLayoutParams();
			p.addRule(RelativeLayout.ABOVE, R.id.picker_footer);
			p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
			previewTip.setLayoutParams(p);

			previewTip.animate().translationY(0).setDuration(300).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
				}
			});

			previewFooter.animate().translationY(0).alpha(1).setDuration(300).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
				}
			});

			showingFooter = true;
		}
	}

	public void hidePreviewFooter() {
		// Reverse of showPreviewFooter: the tip slides down by the footer height while still
		// anchored above it, so it lands where the footer was.
		if(previewFooter != null && previewTip != null && showingFooter) {
			previewFooter.setAlpha(1);
			previewFooter.setTranslationY(0);
			previewFooter.setVisibility(View.VISIBLE);

			previewTip.setTranslationY(0);
			previewTip.animate().translationY(previewFooter.getHeight()).setDuration(300).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);

					// Re-anchoring to the parent bottom only after the animation, and clearing the
					// translation at the same time, keeps the tip from jumping mid-slide.
					previewTip.setTranslationY(0);
					RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) previewTip.getLayoutParams();
					p.addRule(RelativeLayout.ABOVE, 0);
					p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
					previewTip.setLayoutParams(p);
				}
			});

			previewFooter.animate().translationY(previewFooter.getHeight()).alpha(0).setDuration(300).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
				}
			});

			// The flag flips as soon as the animations start, not when they end, so a show call
			// during the hide is accepted at once.
			showingFooter = false;
		}
	}

	public void updatePreviewFooter() {
		// previewFooter is set only in multi-select mode, so this is a no-op for single selection.
		if(previewFooter != null) {
			if (fragmentLoadImage.selectedImages.isEmpty()) {
				hidePreviewFooter();
			} else {
				showPreviewFooter();
			}
		}
	}

	public void refreshCurrentGrabber() {
		fragmentLoadImage.refreshCurrentGrabber();
	}

	public void highlightCloseButton() {
		fragmentLoadImage.highlightCloseButton();
	}

	public void resetCloseButton() {
		fragmentLoadImage.resetCloseButton();
	}

	public void onSelectPhoto(ImageItem item) {
		// Adapter refresh comes first so the scroll and footer checks see the new item count;
		// onDeselectPhoto repeats the same sequence.
		createOrUpdateImageAdapter();
		updatePreviewText();
		scrollPreviewToEnd();
		fragmentLoadImage.updateCloseButton();
		updatePreviewFooter();
	}

	public void onDeselectPhoto(ImageItem item) {
		createOrUpdateImageAdapter();
		updatePreviewText();
		scrollPreviewToEnd();
		fragmentLoadImage.updateCloseButton();
		updatePreviewFooter();
	}

	private void scrollPreviewToEnd() {
		if(previewGrid != null) {
			// Scrolls to the list's total width, i.e. its last item, 250 ms later rather than
			// immediately.
			previewGrid.postDelayed(new Runnable() {
				@Override
				public void run() {
					int totalWidth = previewGrid.getTotalWidth();
					previewGrid.scrollTo(totalWidth);
				}
			}, 250);
		}
	}

	private void createOrUpdateImageAdapter() {
		if(previewGrid != null) {
			// A new adapter is built on first use or when the grid lost its adapter; otherwise the
			// existing one is just told its data changed.
			if (previewGrid.getAdapter() == null || previewAdapter == null) {
				createImageAdapter();
			} else {
				previewAdapter.notifyDataSetChanged();
			}
		}
	}

	private void createImageAdapter() {
		// The adapter is given the fragment's selectedImages list and shows a deselect button on
		// each preview.
		previewAdapter = new PreviewAdapter(this, fragmentLoadImage.selectedImages);
		previewAdapter.showDeselectButton = true;
		previewGrid.setAdapter(previewAdapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intentData) {
		super.onActivityResult(requestCode, resultCode, intentData);
		Log.v("PickerActivity","onActivityResult");
		// The application-wide callbackManager sees the result before the fragment does, and both
		// get every request code.
		PicStitchApplication.callbackManager.onActivityResult(requestCode, resultCode, intentData);
		fragmentLoadImage.handleActivityResult(requestCode, resultCode, intentData);
	}

	@Override
	public void onStart() {
		super.onStart();
		if (fragmentLoadImage!=null && fragmentLoadImage.currentGrabber != null) {
			// Reloads the current grabber each time the activity becomes visible.
			fragmentLoadImage.refreshCurrentGrabber();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if(fragmentLoadImage!=null && fragmentLoadImage.currentGrabber!=null){
			// Pending grabber work is cancelled when the activity is no longer visible; onStart
			// refreshes it again.
			fragmentLoadImage.currentGrabber.cancelAll();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		Log.v("PickerActivity","onResume");
		if(fragmentLoadImage!=null && fragmentLoadImage.currentGrabber!=null){
			fragmentLoadImage.currentGrabber.handleResume();
		}
	}

	@Override
	public void onBackPressed() {
		Log.d("Unique", "onBackPressed");
		// While browsing photos inside a folder, back returns to the folder list instead of
		// leaving the picker.
		if(fragmentLoadImage.photosMode) {
			fragmentLoadImage.returnToFolders();
		} else {
			super.onBackPressed();
			super.onBackPressed();
		}
	}

	private void initFragments() {
		// Created before the spinner is set up because its currentType gives the spinner's initial
		// position.
		fragmentLoadImage = new FragmentLoadImage();

		grabberSpinner = (Spinner) findViewById(R.id.grabberSource);
		GrabberAdapter adapter = new GrabberAdapter(this, R.layout.grabber_row, Constants.grabberSources, grabberSpinner);
		// Apply the adapter to the spinner
		grabberSpinner.setAdapter(adapter);
		// Set the initial selection and the listener
		grabberSpinner.setSelection(fragmentLoadImage.currentType.ordinal());
		// The listener is attached only after the initial selection has been set.
		grabberSpinner.setOnItemSelectedListener(this);

		fragmentManager = getFragmentManager();
		ft = fragmentManager.beginTransaction();
		ft.replace(R.id.edit_fragment, fragmentLoadImage);
		// The fragment transaction is added to the back stack, so back navigation can pop the
		// fragment.
		ft.addToBackStack(null);
		ft.commit();

		Intent intent = getIntent();
		ArrayList<ImageItem> selectedImages = intent.getParcelableArrayListExtra("SELECTEDIMAGES");
		boolean shouldShowFooter = false;
		// Preselected images replace the fragment's list and force the footer to show; an empty or
		// missing extra leaves the list and footer alone.
		if (selectedImages != null && !selectedImages.isEmpty()) {
			fragmentLoadImage.selectedImages.clear();
			fragmentLoadImage.selectedImages.addAll(selectedImages);
			shouldShowFooter = true;
		}

		allowMultiSelect = intent.getBooleanExtra("MULTISELECT", false);
		chooseTexture = intent.getBooleanExtra("CHOOSETEXTURE", false);
		limit = intent.getIntExtra("LIMIT", 0);

		if(allowMultiSelect()) {
			previewFooter = findViewById(R.id.picker_footer);
			// The footer is made visible but fully transparent, so it holds its layout place until
			// showPreviewFooter fades it in.
			previewFooter.setVisibility(View.VISIBLE);
			previewFooter.setAlpha(0);
			previewFooter.setTranslationY(previewFooter.getHeight());

			previewGrid = (HorizontalListView) findViewById(R.id.footer_preview);
			createOrUpdateImageAdapter();

			previewTip = findViewById(R.id.preview_tip);
			previewTip.setVisibility(View.VISIBLE);
			// With the footer hidden, the tip sits at the parent bottom; showPreviewFooter later
			// moves it above the footer.
			RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) previewTip.getLayoutParams();
			p.addRule(RelativeLayout.ABOVE, 0);
			p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
			previewTip.setLayoutParams(p);

			previewText = (TextView) findViewById(R.id.preview_text);
			updatePreviewText();

			if(shouldShowFooter) {
				showPreviewFooter();
			}
		}
	}

	private void updatePreviewText() {
		// Example with limit 5: 3 selected gives 2, "Select up to 2 more photos"; 4 gives 1, the
		// singular form; 5 or more gives 0 or less, "Selected 5 of 5 photos", and the close button
		// is highlighted.
		int count = freeSelectionCount();
		if(count <= 0){
			previewText.setText("Selected " + limit + " of " + limit + " photos");
			highlightCloseButton();
		} else if(count == 1){
			previewText.setText("Select up to " + count + " more photo");
		} else if(count > 1){
			previewText.setText("Select up to " + count + " more photos");
		}
	}

	private int freeSelectionCount(){
		// Goes negative if more images are selected than the limit, which updatePreviewText treats
		// the same as zero.
		return limit - fragmentLoadImage.selectedImages.size();
	}

	public void setGrabberSelection(final int position) {
		if(grabberSpinner!=null) {
			// Posting to the UI thread lets callers on any thread move the spinner.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					grabberSpinner.setSelection(position);
				}
			});
		}
	}

	protected void checkAccountsPerms(){
		// On API 23 and later GET_ACCOUNTS is a runtime permission; when it is granted, PICASA is
		// set at once, otherwise the switch waits for onRequestPermissionsResult.
		if (Integer.valueOf(Build.VERSION.SDK_INT) >= Build.VERSION_CODES.M) {
			// You need to check if you have the runtime permission
			int accountsPermissionCheck = checkSelfPermission(Manifest.permission.GET_ACCOUNTS);

			if (accountsPermissionCheck != PackageManager.PERMISSION_GRANTED) {
				requestAccountsPermission();
			} else {
				Log.i("PERM", "GET_ACCOUNTS permission has already been granted.");
				fragmentLoadImage.setGrabberType(Constants.GrabberType.PICASA);
			}
		} else {
			// No runtime permission is needed before API 23
			fragmentLoadImage.setGrabberType(Constants.GrabberType.PICASA);
		}
	}

	private void requestAccountsPermission() {
		Log.i("PERM", "CAMERA permission has NOT been granted. Requesting permission.");

		ActivityCompat.requestPermissions(this,
				new String[]{Manifest.permission.GET_ACCOUNTS},
				5356);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		// Spinner rows hold string resource ids, so the cast expects the adapter to return an
		// Integer, and the switch below compares resource ids.
		Integer stringId = (Integer) parent.getItemAtPosition(pos);
		boolean setToLastType = false;

		// Captured before the switch so an unknown row can be undone.
		Constants.GrabberType lastType = fragmentLoadImage.currentType;
		switch (stringId) {
			case R.string.import_button_camera:
				fragmentLoadImage.setGrabberType(Constants.GrabberType.CAMERA);
				break;
			case R.string.import_button_photo_album:
				fragmentLoadImage.setGrabberType(Constants.GrabberType.DEVICE);
				break;
			case R.string.import_button_dropbox:
				fragmentLoadImage.setGrabberType(Constants.GrabberType.DROPBOX);
				break;
			case R.string.import_button_picasa:
				// PICASA is not set directly; checkAccountsPerms sets it immediately or after the
				// permission result.
				checkAccountsPerms();
				break;
			case R.string.import_button_facebook:
				fragmentLoadImage.setGrabberType(Constants.GrabberType.FACEBOOK);
				break;
			default:
				// set spinner to last selection since current is invalid
				setToLastType = true;
		}

		if(setToLastType){
			// Any row not listed above puts the spinner back on the previous grabber type's
			// position.
			int position = Constants.GrabberType.valueOf(lastType.toString()).ordinal();
			grabberSpinner.setSelection(position);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
