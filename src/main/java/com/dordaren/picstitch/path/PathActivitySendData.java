/*
 * Runs the share-to-Path flow in one activity: onCreate reads the image URI and the stored token,
 * then showLogin or showForm sets the content view. The sign-in web view catches the redirect to
 * CALLBACK, and retrieveAccessToken trades its code for a token on a worker thread, stores it
 * under PATH_ACCESS_TOKEN and switches to the form. The form's buttons post the moment, open the
 * friend picker with request code 671, or drop the token. Network work runs on plain threads
 * through request, and each such thread ends through finishWithToast, which hops back to the UI
 * thread.
 */
package com.dordaren.picstitch.path;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.dordaren.picstitch.R;
import com.dordaren.picstitch.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Posts the image in EXTRA_STREAM to Path as a photo moment with a caption and the friends
 * picked in PathActivityFriends. Signs in first (a web page) when no access token is stored.
 * The Path service is addressed through the picstitch.path.url setting.
 */
public class PathActivitySendData extends Activity implements View.OnClickListener {

	/**
	 * Redirect prefix for the sign-in page. shouldOverrideUrlLoading matches URLs against it, and
	 * the same string is sent as redirect_uri, so both must stay equal.
	 */
	private static final String CALLBACK = "oauthflow-path://callback";
	/**
	 * Image to post, taken from EXTRA_STREAM. It stays null when the intent carries no extras.
	 */
	private Uri bmpUri = null;
	/**
	 * An empty string means signed out. retrieveAccessToken's worker thread writes it, and the UI
	 * thread and sendPost's thread read it.
	 */
	private String accessToken;
	/**
	 * Replaced as a whole in onActivityResult and read by sendPost's thread. It starts empty, so a
	 * post with no picks sends an empty with_ids array.
	 */
	private ArrayList<EntityPathFriend> selectedFriends = new ArrayList<EntityPathFriend>();

	/**
	 * Base URL of the Path service (gone). Setting: picstitch.path.url; by default this machine.
	 */
	public static String apiUrl() {
		return System.getProperty("picstitch.path.url", "http://localhost:8080/path");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null)
			bmpUri = (Uri) extras.get(Intent.EXTRA_STREAM);

		// The empty default sends both a missing preference and a removed one to sign-in.
		accessToken = PreferenceManager.getDefaultSharedPreferences(this).getString("PATH_ACCESS_TOKEN", "");
		if (accessToken.isEmpty())
			showLogin();
		else
			showForm();
	}

	private void showLogin() {
		setContentView(R.layout.path_layout);
		WebView webView = (WebView) findViewById(R.id.path_web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only the callback redirect is handled here. Returning true keeps the web view
				// from loading the custom scheme, and any other URL returns false and loads
				// normally.
				if (url.startsWith(CALLBACK)) {
					// getQueryParameter gives null when the redirect has no code.
					// URLEncoder.encode then throws, and the catch in retrieveAccessToken ends the
					// activity with the login failure toast.
					retrieveAccessToken(Uri.parse(url).getQueryParameter("code"));
					return true;
				}
				return false;
			}
		});
		webView.loadUrl(apiUrl() + "/oauth2/authenticate?response_type=code&client_id=YOUR_PATH_CLIENT_ID&redirect_uri=" + CALLBACK);
	}

	private void retrieveAccessToken(final String code) {
		// The token exchange is a network call, which Android does not allow on the UI thread.
		new Thread(new Runnable() {
			public void run() {
				try {
					String body = "grant_type=authorization_code&client_id=YOUR_PATH_CLIENT_ID&client_secret=YOUR_PATH_CLIENT_SECRET&code="
							+ URLEncoder.encode(code, "UTF-8");
					JSONObject json = new JSONObject(request("/oauth2/access_token", "application/x-www-form-urlencoded", body.getBytes("UTF-8")));
					// getString throws when the reply has no access_token, which also ends in the
					// catch below.
					accessToken = json.getString("access_token");
					// commit writes synchronously. That is acceptable here because this already
					// runs on a worker thread.
					PreferenceManager.getDefaultSharedPreferences(PathActivitySendData.this).edit()
							.putString("PATH_ACCESS_TOKEN", accessToken).commit();
					// Views may only be changed on the UI thread, so the form is shown through
					// runOnUiThread.
					runOnUiThread(new Runnable() {
						public void run() {
							showForm();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					finishWithToast(R.string.loginfail);
				}
			}
		}).start();
	}

	private void showForm() {
		setContentView(R.layout.path_layout_data);
		if (AppUtils.isTablet(this)) {
			View v = findViewById(R.id.pathMainLayout);
			int padding = AppUtils.calculateScaledValue(5);
			v.setPadding(padding, padding, padding, padding);
			v.setBackgroundResource(R.drawable.roundedpopup);
		}
		ImageView img = (ImageView) findViewById(R.id.pathLayoutDataImageView);
		try {
			// A failed decode only leaves the preview empty. The form still works, because
			// sendPost reads the bytes again from the URI.
			Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), bmpUri);
			img.setImageBitmap(bitmap);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		((Button) findViewById(R.id.pathLayoutButtonSubmit)).setOnClickListener(this);
		((Button) findViewById(R.id.pathLayoutDataButtonTagFriends)).setOnClickListener(this);
		((Button) findViewById(R.id.buttonPathLogout)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.pathLayoutButtonSubmit:
				sendPost();
				break;
			case R.id.pathLayoutDataButtonTagFriends:
				HashMap<String, String> pathData = new HashMap<String, String>();
				pathData.put("access_token", accessToken);
				// The token reaches the picker inside a HashMap extra under path_data. Request
				// code 671 must match the check in onActivityResult.
				Intent intent = new Intent(this, AppUtils.isTablet(this) ? PathActivityFriendsTab.class : PathActivityFriends.class);
				intent.putExtra("path_data", pathData);
				startActivityForResult(intent, 671);
				break;
			case R.id.buttonPathLogout:
				// With the token removed, the next launch starts at sign-in.
				PreferenceManager.getDefaultSharedPreferences(this).edit().remove("PATH_ACCESS_TOKEN").commit();
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or another request code leaves selectedFriends as it was.
		if (requestCode == 671 && resultCode == RESULT_OK) {
			// The whole list comes back; only the checked friends are tagged.
			ArrayList<EntityPathFriend> friends = (ArrayList<EntityPathFriend>) data.getSerializableExtra("friends");
			selectedFriends = new ArrayList<EntityPathFriend>();
			if (friends != null) {
				for (EntityPathFriend friend : friends) {
					if (friend.getChecked())
						selectedFriends.add(friend);
				}
			}
			// A fresh adapter is set on every return from the picker, so the list shows only the
			// latest picks.
			ListView list = (ListView) findViewById(R.id.path_list_view_selected_friends);
			list.setAdapter(new CustomPathSelectedFriendsAdapter(this, selectedFriends));
		}
	}

	/**
	 * Sends a photo moment: a JSON "data" part (caption, tagged friend ids) and the "image" part.
	 */
	private void sendPost() {
		// The caption is read here on the UI thread before the worker starts, because views must
		// not be touched from that thread.
		final String caption = ((EditText) findViewById(R.id.pathEditText)).getText().toString();
		new Thread(new Runnable() {
			public void run() {
				try {
					// Only the file name for the image part comes from the URI's path. The bytes
					// themselves are read through the content resolver below.
					File photoFile = new File(bmpUri.getPath());
					JSONArray ids = new JSONArray();
					for (EntityPathFriend friend : selectedFriends)
						ids.put(friend.getId());
					JSONObject data = new JSONObject();
					data.put("caption", caption);
					data.put("with_ids", ids);

					// The same boundary string is written between the parts and sent in the
					// Content-Type header, and the two must match exactly.
					String boundary = "picstitch" + System.currentTimeMillis();
					// The whole body is built in memory first so request can write it in one call.
					// A large image therefore costs its full size in heap.
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					DataOutputStream out = new DataOutputStream(bytes);
					// Each part is --boundary, its headers, a blank line (CRLF CRLF), then the
					// content. Later parts begin with CRLF to end the previous one.
					out.writeBytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"data\"\r\n\r\n");
					out.write(data.toString().getBytes("UTF-8"));
					out.writeBytes("\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"image\"; filename=\""
							+ photoFile.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n");
					InputStream in = getContentResolver().openInputStream(bmpUri);
					byte[] buf = new byte[8192];
					int n;
					// read returns -1 at end of stream, and the > 0 test also stops the loop on a
					// zero-length read.
					while ((n = in.read(buf)) > 0)
						out.write(buf, 0, n);
					in.close();
					// The closing delimiter has two trailing dashes, which ends the multipart
					// body.
					out.writeBytes("\r\n--" + boundary + "--\r\n");
					// The token goes in the query string, URL-encoded. The reply body is ignored,
					// so success means only that request did not throw.
					request("/1/moment/photo?access_token=" + URLEncoder.encode(accessToken, "UTF-8"),
							"multipart/form-data; boundary=" + boundary, bytes.toByteArray());
					finishWithToast(R.string.shared_success);
				} catch (Exception e) {
					e.printStackTrace();
					finishWithToast(R.string.upload_failed);
				}
			}
		}).start();
	}

	/**
	 * POSTs body to apiUrl() plus path and returns the reply decoded as UTF-8. Any status other
	 * than 200 throws, so callers handle a rejected request in their catch. It is called only from
	 * the two worker threads.
	 */
	private String request(String path, String contentType, byte[] body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(apiUrl() + path).openConnection();
		// setDoOutput(true) makes HttpURLConnection send a POST instead of a GET.
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", contentType);
		OutputStream os = connection.getOutputStream();
		os.write(body);
		os.close();
		if (connection.getResponseCode() != 200)
			throw new Exception("HTTP " + connection.getResponseCode());
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0)
			result.write(buf, 0, n);
		in.close();
		return result.toString("UTF-8");
	}

	/**
	 * Both worker threads finish here. The toast and finish are posted to the UI thread because
	 * they must not run on a background thread.
	 */
	private void finishWithToast(final int message) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
				finish();
			}
		});
	}
}
