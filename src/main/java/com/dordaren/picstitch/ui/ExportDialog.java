/*
 * Shows a dialog of share targets for a collage bitmap. A click on a share button builds the
 * matching PicStitchExporter from this dialog, the activity and the current bitmap, runs its
 * preExport and dismisses the dialog. The chosen exporter stays in a field, so a later
 * performExport call runs it and shows the activity's loading indicator, which the callback given
 * to preExport closes again. setBitmap must come before a click, and setInterstitial before the ad
 * methods are used. The activity is cast to CollageBaseActivity for the loading indicator, so the
 * dialog relies on being opened from one.
 */
package com.dordaren.picstitch.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.Toast;

import com.dordaren.picstitch.CollageBaseActivity;
import com.dordaren.picstitch.R;
import com.dordaren.picstitch.sharers.AlbumExport;
import com.dordaren.picstitch.sharers.DropboxExport;
import com.dordaren.picstitch.sharers.EmailExport;
import com.dordaren.picstitch.sharers.FacebookExport;
import com.dordaren.picstitch.sharers.FlickrExport;
import com.dordaren.picstitch.sharers.InstagramExport;
import com.dordaren.picstitch.sharers.MessengerExport;
import com.dordaren.picstitch.sharers.OpenInExport;
import com.dordaren.picstitch.sharers.PathExport;
import com.dordaren.picstitch.sharers.PicStitchExporter;
import com.dordaren.picstitch.sharers.PinterestExport;
import com.dordaren.picstitch.sharers.SMSExport;
import com.dordaren.picstitch.sharers.TumblrExport;
import com.dordaren.picstitch.sharers.TwitterExport;
import com.dordaren.picstitch.sharers.WalgreensExport;
import com.dordaren.picstitch.sharers.WhatsAppExport;
import com.dordaren.picstitch.utils.AppUtils;
import com.mopub.mobileads.MoPubInterstitial;

public class ExportDialog extends Dialog implements View.OnClickListener {

	private static final String TAG = ExportDialog.class.getSimpleName();
	/**
	 * Null until setInterstitial is called, and isAdReady reports false for as long as it stays
	 * null.
	 */
	private MoPubInterstitial mInterstitial = null;

	/**
	 * Kept as an Activity for building exporters and toasts, and cast to CollageBaseActivity when
	 * the loading indicator is shown or closed.
	 */
	private Activity context;
	/**
	 * Whatever this holds at click time is what the new exporter receives.
	 */
	private Bitmap bmp;

	private CheckedTextView buttonInstagram;
	private CheckedTextView buttonTwitter;
	private CheckedTextView buttonFacebook;
	private CheckedTextView buttonFBMessenger;
	private CheckedTextView buttonPath;
	private CheckedTextView buttonPhotoAlbum;
	private CheckedTextView buttonEmail;
	private CheckedTextView buttonWhatsapp;
	private CheckedTextView buttonWalgreens;
	private CheckedTextView buttonOpenIn;
	private CheckedTextView buttonPinterest;
	private CheckedTextView buttonSMS;
	private CheckedTextView buttonTumblr;
	private CheckedTextView buttonFlickr;
	private CheckedTextView buttonDropbox;
	private Button buttonCancel;

	/**
	 * Set by the latest share-button click. Cancel, a click from any other view id and onDestroy
	 * set it to null, and performExport acts only while it is non-null.
	 */
	private PicStitchExporter exporter = null;

	public ExportDialog(Activity context) {
		super(context);
		this.context = context;
	}

	/**
	 * After this, performExport no longer reaches an exporter and does not show the loading
	 * indicator.
	 */
	public void onDestroy() {
		exporter = null;
	}

	public void setInterstitial(MoPubInterstitial interstitial) {
		mInterstitial = interstitial;
	}

	public void setBitmap(Bitmap bitmap) {
		bmp = bitmap;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This call must come before setContentView, because Android rejects window features that
		// are requested after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.export_dialog);
		// A stray touch outside the dialog does not close it, so a choice has to be made through
		// the buttons.
		setCanceledOnTouchOutside(false);

		// One icon edge length, derived from 60, is shared by all fifteen share buttons.
		int iconSize = AppUtils.calculateScaledValue(60);

		buttonInstagram = setupButton(R.id.export_button_instagram, iconSize);
		buttonTwitter = setupButton(R.id.export_button_twitter, iconSize);
		buttonFacebook = setupButton(R.id.export_button_facebook, iconSize);
		buttonFBMessenger = setupButton(R.id.export_button_fbmessenger, iconSize);
		buttonPath = setupButton(R.id.export_button_path, iconSize);
		buttonPhotoAlbum = setupButton(R.id.export_button_photo_album, iconSize);
		buttonEmail = setupButton(R.id.export_button_email, iconSize);
		buttonWhatsapp = setupButton(R.id.export_button_whatsapp, iconSize);
		buttonWalgreens = setupButton(R.id.export_button_walgreens, iconSize);
		buttonOpenIn = setupButton(R.id.export_button_open_in, iconSize);
		buttonPinterest = setupButton(R.id.export_button_pinterest, iconSize);
		buttonSMS = setupButton(R.id.export_button_sms, iconSize);
		buttonTumblr = setupButton(R.id.export_button_tumblr, iconSize);
		buttonFlickr = setupButton(R.id.export_button_flickr, iconSize);
		buttonDropbox = setupButton(R.id.export_button_dropbox, iconSize);

		// Cancel is a plain Button with no icon, so it skips setupButton.
		buttonCancel = (Button)findViewById(R.id.export_button_cancel);
		buttonCancel.setOnClickListener(this);
	}

	/**
	 * Finds the button, routes its clicks to onClick and resizes its left compound drawable to an
	 * iconSize square.
	 */
	private CheckedTextView setupButton(int id, int iconSize) {
		CheckedTextView button = (CheckedTextView)findViewById(id);
		button.setOnClickListener(this);
		// Index 0 is the left drawable, and the layout must give every share button one, since
		// setBounds is called on it without a null check.
		Drawable d = button.getCompoundDrawables()[0];
		d.setBounds(0, 0, iconSize, iconSize);
		// The drawable is set again so the view picks up the new bounds, because
		// setCompoundDrawables uses the bounds as they already stand.
		button.setCompoundDrawables(d, null, null, null);
		return button;
	}

	@Override
	public void onClick(View v) {
		// Each share button maps to one exporter class, and all of them are built the same way. A
		// new click replaces any exporter chosen earlier.
		switch(v.getId()) {
			case R.id.export_button_instagram:
				exporter = new InstagramExport(this, context, bmp);
				break;
			case R.id.export_button_twitter:
				exporter = new TwitterExport(this, context, bmp);
				break;
			case R.id.export_button_facebook:
				exporter = new FacebookExport(this, context, bmp);
				break;
			case R.id.export_button_fbmessenger:
				exporter = new MessengerExport(this, context, bmp);
				break;
			case R.id.export_button_tumblr:
				exporter = new TumblrExport(this, context, bmp);
				break;
			case R.id.export_button_flickr:
				exporter = new FlickrExport(this, context, bmp);
				break;
			case R.id.export_button_whatsapp:
				exporter = new WhatsAppExport(this, context, bmp);
				break;
			case R.id.export_button_path:
				exporter = new PathExport(this, context, bmp);
				break;
			case R.id.export_button_pinterest:
				exporter = new PinterestExport(this, context, bmp);
				break;
			case R.id.export_button_dropbox:
				exporter = new DropboxExport(this, context, bmp);
				break;
			case R.id.export_button_sms:
				exporter = new SMSExport(this, context, bmp);
				break;
			case R.id.export_button_email:
				exporter = new EmailExport(this, context, bmp);
				break;
			case R.id.export_button_photo_album:
				exporter = new AlbumExport(this, context, bmp);
				break;
			case R.id.export_button_walgreens:
				exporter = new WalgreensExport(this, context, bmp);
				break;
			case R.id.export_button_open_in:
				exporter = new OpenInExport(this, context, bmp);
				break;
			// Cancel clears the exporter, so nothing picked earlier is exported.
			case R.id.export_button_cancel:
			// The default branch shares the cancel branch, so a click from any other view also
			// clears the exporter.
			default:
				exporter = null;
				break;
		}
		// Every click, including cancel, ends in dismiss. If preExport throws, the exception is
		// logged and reported to the user, dismiss is skipped and the dialog stays open.
		try {
			if (exporter != null) {
				// The callback closes the loading indicator that performExport shows, so the two
				// calls open and close it as a pair.
				exporter.preExport(new PicStitchExporter.ExportCompleteCallback() {
					@Override
					public void callback() {
						// The null check only covers a missing context. A context that is not a
						// CollageBaseActivity fails at the cast.
						CollageBaseActivity collageActivity = (CollageBaseActivity)ExportDialog.this.context;
						if (collageActivity != null) {
							collageActivity.closeLoadingIndicator();
						}
					}
				});
			}
			this.dismiss();
		} catch (Exception e) {
			Log.e(TAG, "preExport failed", e);
			Toast.makeText(context, "Export failed", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * When an interstitial is set, this asks it whether an ad is ready to show.
	 */
	public Boolean isAdReady() {
		Boolean ret = false;
		if (mInterstitial != null) {
			ret = mInterstitial.isReady();
		}
		return ret;
	}

	/**
	 * Records the time of this share through AppUtils before showing the ad. It needs
	 * setInterstitial first, because mInterstitial is used here without a check.
	 */
	public void showInterstitialAd() {
		AppUtils.setTimeLastShare(context);
		mInterstitial.show();
	}

	/**
	 * The loading indicator is shown only when an exporter is set. The callback given to preExport
	 * in onClick closes it.
	 */
	public void performExport(PicStitchExporter.ExportCompleteCallback completeCallback) {
		// Before any pick, after cancel and after onDestroy this does nothing, and
		// completeCallback is never passed on.
		if (exporter != null) {
			exporter.performExport(completeCallback);
			// The indicator is shown only after the exporter's performExport call has returned.
			CollageBaseActivity collageActivity = (CollageBaseActivity)context;
			if (collageActivity != null) {
				collageActivity.showLoadingIndicator();
			}
		}
	}
}
