/*
 * Signs the user in to Tumblr with OAuth 1.0 and then hands off to the post screen. onCreate
 * checks the default preferences for a saved access token and secret. If both are present it goes
 * straight to showForm; otherwise askOAuth fetches a request token on a worker thread and loads
 * the authorize page in the WebView. The WebViewClient catches the redirect to the callback
 * address and passes it to saveAccessTokenAndContinue, which trades the verifier for an access
 * token, saves it and calls showForm. The consumer, provider and preferences are static, so one
 * consumer carries the request token from the first step to the second.
 */
package com.dordaren.picstitch.tumblr;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.dordaren.picstitch.R;
import com.dordaren.picstitch.utils.AppUtils;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;

public class TumblrActivity extends Activity
{
	/**
	 * Holds the request token between askOAuth and saveAccessTokenAndContinue, because
	 * retrieveAccessToken must be given the same instance that retrieveRequestToken filled.
	 */
	private static CommonsHttpOAuthConsumer consumer = new CommonsHttpOAuthConsumer(
			"YOUR_TUMBLR_CONSUMER_KEY",
			"YOUR_TUMBLR_CONSUMER_SECRET");
	private static CommonsHttpOAuthProvider provider = new CommonsHttpOAuthProvider(
			"http://www.tumblr.com/oauth/request_token",
			"http://www.tumblr.com/oauth/access_token",
			"http://www.tumblr.com/oauth/authorize");
	/**
	 * Written on the worker thread in askOAuth and read by the UI-thread Runnable that thread
	 * posts.
	 */
	private static String authURL;
	private static String token = null;
	private static String secret = null;
	private WebView      tumblrLoginWebView;
	private static SharedPreferences pref = null;
	private Uri          bmpUri    = null;
	
	/**
	 * Set by showForm once the post screen has been launched, so onResume closes this activity
	 * instead of showing the login page again.
	 */
	private boolean      isStepOver     = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tumblr_login);
		
	    if(AppUtils.isTablet(this))
	    	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

		// EXTRA_STREAM is the image URI to share; it stays null when no extras arrive, and it is
		// only passed on to the post screen in showForm.
		Bundle extras = getIntent().getExtras();
		if( extras != null)
			this.bmpUri = (Uri) extras.get(Intent.EXTRA_STREAM);
		
		tumblrLoginWebView = (WebView) findViewById(R.id.webview_tumblr_login);
		// Clearing history, form data and cache, together with LOAD_NO_CACHE below, makes each
		// login load the page fresh rather than from cache.
		tumblrLoginWebView.clearHistory();
		tumblrLoginWebView.clearFormData();
		tumblrLoginWebView.clearCache(true);
		WebSettings settings = this.tumblrLoginWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSavePassword( true );
		settings.setAppCacheEnabled( false );
		settings.setCacheMode( WebSettings.LOAD_NO_CACHE );
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		tumblrLoginWebView.setWebViewClient(this.tumblrWebViewClient);
		
		pref = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Empty defaults mean a missing key falls into the else branch and starts a new login.
		token = pref.getString("TUMBLR_OAUTH_TOKEN", "");
		secret = pref.getString("TUMBLR_OAUTH_TOKEN_SECRET", "");
		if ((token != null && !token.isEmpty())
			&& (secret != null && !secret.isEmpty()))
			showForm();
		else
		{
			// A new consumer drops any token an earlier run left on the static instance, so the
			// request step starts clean.
			TumblrActivity.consumer = new CommonsHttpOAuthConsumer(
					"YOUR_TUMBLR_CONSUMER_KEY", "YOUR_TUMBLR_CONSUMER_SECRET");
			this.tumblrLoginWebView.setWebViewClient(this.tumblrWebViewClient);
			askOAuth();
		}

	
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
	    // Only changes what getIntent returns; the stream URI was already read in onCreate and is
	    // not read again.
	    setIntent(intent);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Coming back from the post screen lands here with isStepOver set, so the login screen
		// closes rather than reappearing.
		if (this.isStepOver)
			onBackPressed();
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult( requestCode, resultCode, data);
		switch ( requestCode )
		{
			// 668 is the request code used by showForm; whatever the result, the login activity
			// ends together with the post screen.
			case 668:
				TumblrActivity.this.finish();
				break;
			default:
				break;
		}
	}

	/**
	 * The request-token call runs off the UI thread. On failure showErrorAndFinish reports and
	 * closes; on success the authorize page is loaded back on the UI thread, where WebView must be
	 * used.
	 */
	private void askOAuth()
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					// The callback address given here is the one shouldOverrideUrlLoading later
					// watches for.
					authURL = provider.retrieveRequestToken(consumer, "oauthflow-tumblr://callback");
					Log.v("TumblrActivity", "Auth url:" + authURL);
					// The request pair is saved under keys kept apart from the access pair.
					SharedPreferences.Editor edit = pref.edit();
					edit.putString("TUMBLR_OAUTH_REQUEST_TOKEN", consumer.getToken());
					edit.putString("TUMBLR_OAUTH_REQUEST_TOKEN_SECRET", consumer.getTokenSecret());
					edit.commit();
				}
				catch (final Exception e)
				{
					showErrorAndFinish(e);
					e.printStackTrace();
					return;
				}

				TumblrActivity.this.runOnUiThread(new Runnable()
				{
					public void run()
					{
						Log.d("TumblrActivity", "LOADING AUTH URL : " + authURL);
						tumblrLoginWebView.loadUrl(authURL);
					}
				});
			}
		}).start();
	}

	/**
	 * Reads oauth_verifier from the callback query, so ...?oauth_token=t&oauth_verifier=v gives v,
	 * then exchanges it for the access token on a worker thread.
	 */
	private void saveAccessTokenAndContinue(Uri uri)
	{
		final String verifier = uri.getQueryParameter("oauth_verifier");
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					provider.retrieveAccessToken(consumer, verifier);
					// After retrieveAccessToken the consumer holds the access pair in place of the
					// request pair.
					token = consumer.getToken();
					secret = consumer.getTokenSecret();
					SharedPreferences.Editor edit = pref.edit();
					// These are the keys onCreate here and the blog and post screens read, and the
					// ones logout removes.
					edit.putString("TUMBLR_OAUTH_TOKEN", token);
					edit.putString("TUMBLR_OAUTH_TOKEN_SECRET", secret);
					edit.commit();
					showForm();
				}
				catch (OAuthMessageSignerException e)
				{
					// Every signpost failure type gets the same handling: a stack trace, then a
					// toast with the exception text and the activity closes.
					e.printStackTrace();
					showErrorAndFinish(e);
				}
				catch (OAuthNotAuthorizedException e)
				{
					e.printStackTrace();
					showErrorAndFinish(e);
				}
				catch (OAuthExpectationFailedException e)
				{
					e.printStackTrace();
					showErrorAndFinish(e);
				}
				catch (OAuthCommunicationException e)
				{
					e.printStackTrace();
					showErrorAndFinish(e);
				}
			}
		}).start();
	}

	/**
	 * Callable from worker threads: it takes the exception text first, then posts the toast and
	 * the finish to the UI thread.
	 */
	private void showErrorAndFinish(Exception e)
	{
		final String errorString = e.toString();
		TumblrActivity.this.runOnUiThread(new Runnable()
		{
			public void run()
			{
				Toast.makeText(TumblrActivity.this, errorString, Toast.LENGTH_SHORT).show();
				TumblrActivity.this.finish();
			}
		});
	}

	private void showForm()
	{
		Log.v("TumblrActivity","showForm");
		// Set before launching so that onResume knows to close this screen when control returns.
		isStepOver = true;
		Class tumblrAct = TumblrActivitySendData.class;
		// Tablets get the SendDataTab variant; either one receives the image URI as EXTRA_STREAM.
		if(AppUtils.isTablet(this))
			tumblrAct = TumblrActivitySendDataTab.class;
		Intent intent = new Intent(getApplicationContext(), tumblrAct);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(android.content.Intent.EXTRA_STREAM, this.bmpUri);
		// 668 links the result back to onActivityResult above.
		startActivityForResult(intent, 668);
	}
	
	/**
	 * Watches navigation in the login WebView for the app's callback address.
	 */
	private WebViewClient tumblrWebViewClient = new WebViewClient() 
		{
	       @Override
	       public boolean shouldOverrideUrlLoading(WebView view, String url) 
	       {
	    	boolean ret = false;
	    	 Log.d("TumblrActivity", "shouldOverrideUrlLoading called, url : " + url);
	          // A plain substring test, so any URL that contains the callback address counts,
	          // query string included.
	          if (url.contains("oauthflow-tumblr://callback"))
	          {
		          // Stopping the load and returning true keeps the WebView from trying to open the
		          // custom scheme itself; any other URL returns false and loads normally.
		          tumblrLoginWebView.stopLoading();
	              Log.d("TumblrActivity", "tumblr callback url : " + url);
	              Uri uri = Uri.parse(url);
	              saveAccessTokenAndContinue(uri);
	              ret = true;
	          }
	         return ret;
	       }

	       @Override
	       public void onPageFinished(WebView view, String url) 
	       {
	           super.onPageFinished(view, url);
	       }
	       
	       @Override
	       public void onPageStarted(WebView view, String url, Bitmap favicon)
	       {
	    	   super.onPageStarted(view, url, favicon);
	       }
	};
}
