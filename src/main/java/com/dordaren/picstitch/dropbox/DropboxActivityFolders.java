/*
 * Shows the subfolders of one Dropbox folder and hands the picked path back as the activity
 * result. onCreate builds an API client from the saved token, then loadFolders lists the folder
 * off the main thread and fills the list on the UI thread.
 */
package com.dordaren.picstitch.dropbox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.dordaren.picstitch.R;
import com.dordaren.picstitch.utils.AppUtils;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AppKeyPair;

import java.util.LinkedHashMap;

/**
 * Lists the folders inside the "current_folder" extra; picking one returns its full path under
 * "selected_folder".
 */
public class DropboxActivityFolders extends Activity {

	public String currentFolder;
	private DropboxAPI<AndroidAuthSession> mDBApi;
	private ListView lvFolders;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dropbox_layout_folders);

		if (AppUtils.isTablet(this)) {
			View v = findViewById(R.id.dropbox_folders_layout);
			int padding = AppUtils.calculateScaledValue(10);
			v.setPadding(padding, padding, padding, padding);
			v.setBackgroundResource(R.drawable.roundedpopup);
		}

		currentFolder = getIntent().getStringExtra("current_folder");
		// A missing or empty extra falls back to the root folder "/".
		if (currentFolder == null || currentFolder.isEmpty()) {
			currentFolder = "/";
		}

		// Same app keys and token store as DropboxActivity, which only opens this screen once
		// signed in.
		AndroidAuthSession session = new AndroidAuthSession(new AppKeyPair("YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET"));
		session.setOAuth2AccessToken(getSharedPreferences("picstitch_dropbox_pref", 0).getString("picstitch_dropbox-accesstoken", ""));
		mDBApi = new DropboxAPI<AndroidAuthSession>(session);

		lvFolders = (ListView) findViewById(R.id.list_dropbox_folders);
		loadFolders();
	}

	private void loadFolders() {
		new Thread(new Runnable() {
			public void run() {
				// Keyed by full path with the display name as value; LinkedHashMap keeps the order
				// in which the listing returns them.
				final LinkedHashMap<String, String> folders = new LinkedHashMap<String, String>();
				try {
					// A network call, so it runs on this worker thread and not on the main thread.
					DropboxAPI.Entry entry = mDBApi.metadata(currentFolder, 0, null, true, null);
					for (DropboxAPI.Entry child : entry.contents) {
						if (child.isDir) {
							folders.put(child.path, child.fileName());
						}
					}
				} catch (final Exception e) {
					// After the toast is posted, execution still goes on to the adapter step
					// below.
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(DropboxActivityFolders.this, R.string.auth_error, Toast.LENGTH_LONG).show();
						}
					});
				}
				// Runs after an error too, so the list is still replaced, holding only the folders
				// gathered before the failure.
				runOnUiThread(new Runnable() {
					public void run() {
						lvFolders.setAdapter(new CustomDropboxFoldersAdapter(DropboxActivityFolders.this, folders, DropboxActivityFolders.this));
					}
				});
			}
		}).start();
	}

	/**
	 * Returns the full path under "selected_folder" with RESULT_OK and closes the screen.
	 */
	public void onSelectedFolder(String fullPath) {
		Intent intent = new Intent();
		intent.putExtra("selected_folder", fullPath);
		setResult(RESULT_OK, intent);
		finish();
	}
}
