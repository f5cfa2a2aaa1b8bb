/*
 * Uploads one image, passed in as the EXTRA_STREAM Uri, to a Dropbox folder the user picks.
 * onCreate previews the image and builds the Dropbox session. It then either applies the access
 * token saved in preferences or starts OAuth2, hiding the form until onResume finishes
 * authentication and saves the token. The folder button opens a picker activity with request 670,
 * and its "selected_folder" result becomes currentFolder. Submit uploads on a worker thread behind
 * a progress dialog and then finishes the activity; logout deletes the token and finishes. The UI
 * thread, the folder-button thread and the upload thread all use currentFolder, and the upload
 * copies it before it starts.
 */
package com.dordaren.picstitch.dropbox;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.dordaren.picstitch.R;
import com.dordaren.picstitch.utils.AppUtils;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AppKeyPair;

import java.io.FileInputStream;

public class DropboxActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Built in onCreate and used by uploadFile. Its session token comes either from preferences or
	 * from a finished OAuth2 flow.
	 */
	private DropboxAPI<AndroidAuthSession> mDBApi;
    
    /**
     * Read from the launching intent's extras only in onCreate. It is null when the intent had no
     * extras, and then both the preview and the upload fail inside their catch blocks.
     */
    public Uri bmpUri;
    /**
     * Dropbox path of the target folder, with "/" for the root. It is replaced by the picker
     * result and by updateFolderButton, which turns null or empty into "/".
     */
    private String currentFolder;
    
    private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dropbox_layout_data);
		
		// The main form. It is hidden while OAuth2 or the folder picker is showing, and shown
		// again by loadFolders or onActivityResult.
		final View v = (View) findViewById(R.id.dropbox_main_layout);
		// First UI muckery
		if (AppUtils.isTablet(this)) 
	    {
			// On tablets the form gets calculateScaledValue(5) of padding on every side and a
			// rounded background.
			final int padding = AppUtils.calculateScaledValue(5);
	        v.setPadding(padding, padding, padding, padding);
	        v.setBackgroundResource(R.drawable.roundedpopup);
	    }
		
			    
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			bmpUri = (Uri) bundle.get(Intent.EXTRA_STREAM);
		}
		
		ImageView imageView = (ImageView) findViewById(R.id.dropboxLayoutDataImageView);

		try {
			// A missing or unreadable image only skips the preview. The stack trace is printed and
			// setup continues.
			final Bitmap bitmap = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(),bmpUri);        
	        imageView.setImageBitmap(bitmap);

        } catch (Exception e) {
                e.printStackTrace();
        }
		
		currentFolder = "/";
		final String APP_KEY = "YOUR_DROPBOX_APP_KEY";
        final String APP_SECRET = "YOUR_DROPBOX_APP_SECRET";

        // The session is built on every create. Whether it is already authorized depends only on
        // the stored token below.
        AppKeyPair appKeys = new AppKeyPair(APP_KEY, APP_SECRET);
        AndroidAuthSession session = new AndroidAuthSession(appKeys);
        mDBApi = new DropboxAPI<AndroidAuthSession>(session);

        // getAccessToken returns "" when no token was saved or after logout, which sends the flow
        // to OAuth2.
        String token = getAccessToken();
        // Load UI
        if (token != null && !token.isEmpty()) {
        	mDBApi.getSession().setOAuth2AccessToken(token);
        	loadFolders();
		}
        else {
        	// The form stays hidden while authentication runs. onResume shows it again through
        	// loadFolders once the session reports success.
        	v.setVisibility(View.INVISIBLE);
        	mDBApi.getSession().startOAuth2Authentication(DropboxActivity.this);
		}

        

        Button buttonSubmit = (Button) findViewById(R.id.dropboxLayoutButtonSubmit);
		Button buttonFolders = (Button) findViewById(R.id.select_dropbox_folder);
		Button buttonLogOut = (Button) findViewById(R.id.buttonDropboxLogout);
		
		buttonSubmit.setOnClickListener(this);
		buttonFolders.setOnClickListener(this);
		buttonLogOut.setOnClickListener(this);
        
	}
	
	 /**
	  * Returns "" when the key is absent.
	  */
	 private String getAccessToken() {
	        SharedPreferences prefs = getSharedPreferences("picstitch_dropbox_pref", 0);
	        String key = "picstitch_dropbox-accesstoken";
	        String ret = prefs.getString(key, "");
	        return ret;
	}
	 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
    		case R.id.dropboxLayoutButtonSubmit: {
    			uploadFile();
    			
    			break;
    		}
    		
    		case R.id.select_dropbox_folder: {
    			showFolders();
    			break;
    		}
    		
    		case R.id.buttonDropboxLogout: {
    			logOutOfDropbox();
    			break;
    		}
    			
    		default: {
    			break;
    		}
		}
    }

	@Override
	protected void onNewIntent(Intent intent) {
		// Only replaces the stored intent. bmpUri was read in onCreate and is not refreshed from
		// the new intent.
		setIntent(intent);
	}

	
	@Override
	 public void onResume() {
	        super.onResume();
	
	        // Runs on every resume, including right after onCreate. Finishing authentication,
	        // saving the token and showing the form happen only when the session reports a
	        // successful authentication.
	        if (mDBApi.getSession().authenticationSuccessful()) {
	            try {
	                // Mandatory call to complete the auth
	                mDBApi.getSession().finishAuthentication();

	                // Store it locally in our app for later use
	                String accessToken = mDBApi.getSession().getOAuth2AccessToken();
	                // Saving the token lets later launches skip OAuth2 and go straight to
	                // loadFolders in onCreate.
	                saveToken(accessToken);
	                
	                loadFolders();


	            } catch (IllegalStateException e) {
	                Log.i("DbAuthLog", "Error authenticating", e);
	                Toast.makeText(DropboxActivity.this, getString(R.string.loginfail), Toast.LENGTH_SHORT).show();
	            }
	        }
	    }
	
	private void loadFolders() {
		// Set the button for folders with the current folder
		updateFolderButton(currentFolder);
		// shows the UI
		showForm();
	}
	
	private void showForm() {
		final View v = (View) findViewById(R.id.dropbox_main_layout);
		v.setVisibility(View.VISIBLE);
		
	}
	
	/**
     * Saves the authorization token for later use.
     */
	public void saveToken(String accessToken) {
		
    	Log.v("DropboxActivity", "Saving token"); //$NON-NLS-1$ //$NON-NLS-2$
    	SharedPreferences sp = getSharedPreferences("picstitch_dropbox_pref", 0); //$NON-NLS-1$
    	SharedPreferences.Editor editor = sp.edit();
    	editor.putString("picstitch_dropbox-accesstoken", accessToken); //$NON-NLS-1$

    	// commit() writes before returning, so the token is stored before loadFolders runs.
    	editor.commit();
    }

	private void showFolders() {
		Class target = DropboxActivityFolders.class;
		
		// Conditional to know it we are in tab mod, and prepare the correct
		// intent based in this information
		if (AppUtils.isTablet(this)) {
			target = DropboxActivityFoldersTab.class;
		}
		
		Intent intent = new Intent(getApplicationContext(), target);
		
		// The picker opens at this path.
		intent.putExtra("current_folder", currentFolder);
		
		// onActivityResult only handles request code 670; any other code is ignored there.
		startActivityForResult(intent, 670);
		
		final View v = (View) findViewById(R.id.dropbox_main_layout);
		v.setVisibility(View.INVISIBLE);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // The form is shown again for every result, including a cancelled pick, which leaves
        // currentFolder unchanged.
        final View v = (View) findViewById(R.id.dropbox_main_layout);
		v.setVisibility(View.VISIBLE);
        
        switch (requestCode) {
            case 670:
            	
                if (resultCode == Activity.RESULT_OK) {
                	String newName = data.getStringExtra("selected_folder");
                	
            		// With RESULT_OK the extra is the chosen path. A null or empty path becomes
            		// "/" in updateFolderButton.
            		currentFolder = newName;
            		loadFolders();
                }
                break;
        }
    }

	private void updateFolderButton(final String newName) {
		
		// currentFolder is set on this worker thread and then read on the UI thread inside
		// runOnUiThread, so the button shows the normalized path.
		new Thread(new Runnable() {
			
			public void run() {
				
				if (newName != null && !newName.isEmpty()) {
					currentFolder = newName;
				}
				else {
					currentFolder = "/";
				}
				
			        runOnUiThread(new Runnable() {
			    		@Override
			            public void run() {
			    			Button buttonFolder = (Button) findViewById(R.id.select_dropbox_folder);
			    			
			    			String fname = currentFolder;
			    			
			    			// For proper show on UI of long name folders
			    			if (fname.length() > 30) {
								// Names over 30 characters keep the first 15 and last 13
								// characters around "...". A 40-character path shows characters 0
								// to 14, then "...", then 27 to 39, which is 31 characters in all.
								int length = fname.length();
								fname = fname.substring(0, 15) + "..." + fname.substring(length - 13);
							}
			    			// Appends " >" to the name, so the root shows as "/ >".
			    			buttonFolder.setText(fname + " >");
			         	}
			    	});
					
				
			}
			
		}).start();
		
		
	}
	
	private void uploadFile() {
		Log.v("DropboxActivity", "Upload file"); //$NON-NLS-1$ //$NON-NLS-2$
		// Without a session or a stored token, the tap does nothing and shows no message.
		if (mDBApi != null && getAccessToken() != null && !getAccessToken().isEmpty()) {
			
			runOnUiThread(new Runnable() {
	    		// Show the upload progress
	    		@Override
	            public void run() {
	    			// The dialog is created and shown on the UI thread, and the worker dismisses
	    			// it on either outcome.
	    			progressDialog = new ProgressDialog(DropboxActivity.this);
					progressDialog.setCancelable(false);
					progressDialog.setMessage(getResources().getString(R.string.uploading_image));
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.show();
	         	}
	    	});
			
			// Copies currentFolder, so changing the folder during the upload does not change the
			// target path.
			final String folder = currentFolder;
			
			new Thread(new Runnable() {
				
				public void run() {
					try {
						// The extension follows AppUtils.imageExportFormat. "JPG" in any letter
						// case gives .jpg, and anything else gives .png.
						boolean fileType = AppUtils.imageExportFormat(DropboxActivity.this).equalsIgnoreCase("JPG");
						String extension = fileType ?".jpg":".png";
						
						
						String filename = folder;
						// Joins folder and file name with exactly one slash. "/Photos" gives
						// "/Photos/picstitch-<millis>.jpg", and "/" gives
						// "/picstitch-<millis>.jpg".
						if (folder.charAt(folder.length() - 1) != '/' ) {
							filename += "/picstitch-" + Long.toString(System.currentTimeMillis()) + extension;
						}
						else {
							filename += "picstitch-" + Long.toString(System.currentTimeMillis()) + extension;
						}
												
						// The image is read through the content resolver, so a file or a content
						// Uri both work; a missing Uri fails the upload here.
						AssetFileDescriptor photo = getContentResolver().openAssetFileDescriptor(bmpUri, "r");
						FileInputStream inputStream = photo.createInputStream();
						DropboxAPI.Entry response;
						try {
							// The descriptor's length is passed as the number of bytes to upload.
							// The finally block closes the stream whether or not putFile succeeds.
							response = mDBApi.putFile(filename, inputStream,
									photo.getLength(), null, null);
						} finally {
							inputStream.close();
						}
						
		            	Log.i("DropboxActivity", "The uploaded file's rev is: " + response.rev);
		            	
		            	runOnUiThread(new Runnable() {
		    	    		@Override
		    	            public void run() {
		    	    			// remove alert
		    					if (progressDialog != null) {
		    						progressDialog.dismiss();
								}
		    					
		    					Toast toast = Toast.makeText(getApplicationContext(),R.string.shared_success,Toast.LENGTH_LONG);toast.show();
		    	         	}
		    	    	});
		            	
		            	
		            
		            } catch (Exception e) {
		            	// Any failure lands here, from opening the Uri to the upload itself. The
		            	// handler dismisses the dialog and then shows the upload_failed toast.
		            	e.printStackTrace();
		            	
		            	runOnUiThread(new Runnable() {
		    	    		@Override
		    	            public void run() {
		    	    			// remove alert
		    	    			if (progressDialog != null) {
		    	    				progressDialog.dismiss();
		    	    			}
		    	    			
		    					Toast toast = Toast.makeText(getApplicationContext(),R.string.upload_failed,Toast.LENGTH_LONG);toast.show();
		    	         	}
		    	    	});
		            	
		            	
		            } 
					
					// Reached after either outcome, on the worker thread, so the activity closes
					// whether or not the upload worked.
					finish();

				}
			
			}).start();
				            
		
		}
	}
	
	private void logOutOfDropbox() {
		// Removing the token makes the next onCreate start OAuth2 again. The activity closes right
		// after.
		SharedPreferences sp = getSharedPreferences("picstitch_dropbox_pref", 0); //$NON-NLS-1$
    	SharedPreferences.Editor editor = sp.edit();
    	editor.remove("picstitch_dropbox-accesstoken"); //$NON-NLS-1$

    	editor.commit();
    	
    	finish();
	}
}
