/*
 * Lets the user caption, tag and post the shared image as a photo post to one of their Tumblr
 * blogs, or log out. onCreate builds a Jumblr client from the saved access token and shows a
 * preview of the image. When a client exists, it asks updateBlogButton to pick a default blog. The
 * blog button opens the picker for result 667, and its answer comes back through onActivityResult
 * into updateBlogButton. sendPost then uploads to currentBlog on a worker thread; results from
 * worker threads reach the UI through runOnUiThread.
 */
package com.dordaren.picstitch.tumblr;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.dordaren.picstitch.R;
import com.dordaren.picstitch.utils.AppUtils;
import com.tumblr.jumblr.JumblrClient;
import com.tumblr.jumblr.types.Blog;
import com.tumblr.jumblr.types.Photo;
import com.tumblr.jumblr.types.PhotoPost;
import com.tumblr.jumblr.types.User;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class TumblrActivitySendData extends Activity implements View.OnClickListener
{

	private EditText          editText;
	private EditText          editTags;
	private Uri               bmpUri         = null;
	private JumblrClient      client         = null;
	private ProgressDialog    progressDialog;
	/**
	 * Volatile because worker threads write it and sendPost's worker reads it; it stays null until
	 * a blog has been chosen or looked up.
	 */
	private volatile String   currentBlog;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tumblr_layout_data);

	    if(AppUtils.isTablet(this))
	    {
	    	View v = findViewById(R.id.tumblr_main_layout);
	    	int padding = AppUtils.calculateScaledValue(5);
	    	
	    	v.setPadding(padding, padding, padding, padding);
	    	v.setBackgroundResource(R.drawable.roundedpopup);
	    }
		Bundle extras = getIntent().getExtras();
		if( extras != null)
			this.bmpUri = (Uri) extras.get(Intent.EXTRA_STREAM);
		client  = new JumblrClient("YOUR_TUMBLR_CONSUMER_KEY", "YOUR_TUMBLR_CONSUMER_SECRET");
		// The API host is a setting (picstitch.tumblr.host), so posts can go to a stand-in.
		client.getRequestBuilder().setHostname(System.getProperty("picstitch.tumblr.host", "api.tumblr.com"));
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// Null defaults, so unlike the blog picker, an empty stored value still counts as present.
		String token = pref.getString("TUMBLR_OAUTH_TOKEN", null);
		String secret = pref.getString("TUMBLR_OAUTH_TOKEN_SECRET", null);
		if(token != null && secret != null)
			client.setToken(token, secret);
		else
			this.client = null;
		ImageView img = (ImageView) findViewById( R.id.tumblrLayoutDataImageView );
		try
		{
			// Any failure while loading the preview only prints a trace and leaves the ImageView
			// as laid out.
			Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getApplicationContext().getContentResolver(), this.bmpUri);
			img.setImageBitmap( bitmap );
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		editText        = (EditText) findViewById(R.id.tumblrEditText);
		editTags        = (EditText) findViewById(R.id.tumblrEditTags);
		Button btnSubmit   = (Button) findViewById( R.id.tumblrLayoutButtonSubmit );
		Button btnLogOut   = (Button) findViewById( R.id.buttonTumblrLogout );
		Button btnBlog     = (Button) findViewById( R.id.select_tumblr_blog );

		// Without a token, posting and choosing a blog are disabled, but the logout listener is
		// still set below.
		if(this.client == null)
		{
			btnSubmit.setEnabled(false);
			btnBlog.setEnabled(false);
		}
		else 
		{
			btnSubmit.setOnClickListener(this);
			btnBlog.setOnClickListener(this);
			// Null asks for the default, which is the first blog on the account.
			this.updateBlogButton(null);
		}
		btnLogOut.setOnClickListener(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setMessage("Loading");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}

	@Override
	public void onClick(View view)
	{
		switch ( view.getId() )
		{
			case R.id.tumblrLayoutButtonSubmit:
				sendPost();
				break;
			case R.id.buttonTumblrLogout:
				logOutOfTumblr();
				break;
			case R.id.select_tumblr_blog:
				this.showBlogs();
				break;
			default:
				break;
		}
	}

	private void showBlogs()
	{
		Class tumblrAct = TumblrActivityBlogs.class;
		if(AppUtils.isTablet(this))
			tumblrAct = TumblrActivityBlogsTab.class;
		Intent intent = new Intent(getApplicationContext(), tumblrAct);
		// Passes the current choice so the picker can check it; this is still null if the default
		// lookup has not finished.
		intent.putExtra("current_blog", currentBlog);
		startActivityForResult(intent, 667);
		// Hidden while the picker is on top; onActivityResult shows it again.
		findViewById(R.id.tumblr_main_layout).setVisibility(View.INVISIBLE);
	}
	
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult( requestCode, resultCode, data);
		// Restored before the switch, whatever the request or result code.
		findViewById(R.id.tumblr_main_layout).setVisibility(View.VISIBLE);
		switch ( requestCode )
		{
			case 667:
				// Only RESULT_OK carries a name; a back press or a null pick leaves the current
				// blog unchanged.
				if(resultCode == RESULT_OK)
				{
					String newName = data.getStringExtra("blog");
					this.updateBlogButton(newName);
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * Looks up the account's blogs on a worker thread even when a name is given, so an account
	 * with no blogs changes nothing and a failed request shows the auth_error toast. A non-empty
	 * newName becomes currentBlog, and the button shows it with a trailing " >". Otherwise the
	 * first blog is used: blogs [a, b] give "a >", while a lone blog a gives "a" and disables the
	 * button, since there is nothing else to pick.
	 */
	private void updateBlogButton(final String newName)
	{
		if(this.client != null)
			new Thread(new Runnable() 
			{
				@Override
				public void run() 
				{
					try
					{
						User user        = client.user();
						final List<Blog> blogs = user.getBlogs();
						if(!blogs.isEmpty())
						{
							if((newName != null) && (!newName.isEmpty()))
							{
								currentBlog = newName;
						        TumblrActivitySendData.this.runOnUiThread(new Runnable()
								{
									public void run()
									{
										Button btnBlog     = (Button) findViewById( R.id.select_tumblr_blog );
										btnBlog.setText(newName + " >");
									}
								});
							}
							else
							{
								Blog blog = blogs.get(0);
								if(blog != null)
								{
									final String name = blog.getName();
									currentBlog = name;
							        TumblrActivitySendData.this.runOnUiThread(new Runnable()
									{
										public void run()
										{
											Button btnBlog     = (Button) findViewById( R.id.select_tumblr_blog );
											if(blogs.size() > 1)
												btnBlog.setText(name + " >");
											else
											{
												btnBlog.setText(name);
												btnBlog.setEnabled(false);
											}
										}
									});
								}
							}
						}
					} 
					catch (Exception e)
					{
						e.printStackTrace();
				        TumblrActivitySendData.this.runOnUiThread(new Runnable()
						{
							public void run()
							{
								Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.auth_error), Toast.LENGTH_LONG).show();
							}
						});
					}
				}
			}).start();
	}
	
	private void sendPost()
	{
		Log.v("TumblrActivitySendData","Send post");
		if(this.client != null)
		{
			// Tags are split on commas without trimming, so "cats, dogs" gives ["cats", " dogs"],
			// and an empty field gives one empty tag.
			final List<String> tagList   = Arrays.asList(editTags.getText().toString().split(","));
			final String caption    = editText.getText().toString();
			// The dialog cannot be cancelled, so it stays up until one of the two UI-thread
			// Runnables below dismisses it.
			progressDialog.show();
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						// Inside the try, so an export that handed on no image fails the post.
						File photoFile = new File(bmpUri.getPath());
						Photo sharePhoto = new Photo(photoFile);
						// If no blog has been set yet, the first blog on the account is used.
						String blogName = currentBlog;
						if(blogName == null)
							blogName = client.user().getBlogs().get(0).getName();
						PhotoPost post = client.newPost(blogName, PhotoPost.class);
						post.setPhoto(sharePhoto);
						post.setCaption(caption);
						post.setTags(tagList);
						// save() performs the upload; the success path runs only after it returns.
						post.save();
						TumblrActivitySendData.this.runOnUiThread(new Runnable()
						{
							public void run()
							{
								progressDialog.dismiss();
								Toast.makeText(getApplicationContext(), R.string.shared_success, Toast.LENGTH_LONG).show();
								Class tumblrAct = TumblrActivitySendData.class;
								if(AppUtils.isTablet(TumblrActivitySendData.this))
									tumblrAct = TumblrActivitySendDataTab.class;
								Intent itN = new Intent(TumblrActivitySendData.this, tumblrAct);
								// TumblrActivity receives this under request 668 and finishes as
								// well.
								setResult(RESULT_OK, itN);
								finish();
							}
						});
					}
					catch (Exception e)
					{
						e.printStackTrace();
				        TumblrActivitySendData.this.runOnUiThread(new Runnable()
						{
							public void run()
							{
								progressDialog.dismiss();
								// On failure the screen stays open with its inputs intact, so the
								// user can try again.
								Toast.makeText(getApplicationContext(), R.string.upload_failed, Toast.LENGTH_LONG).show();
							}
						});
					}
				}
			}).start();
		}
	}

	/**
	 * Removes only the access pair; the request-token entries TumblrActivity saved are left in
	 * place. On its next start, TumblrActivity finds no token and begins OAuth again.
	 */
	private void logOutOfTumblr()
	{
		// The tokens are stored in the default preferences
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove("TUMBLR_OAUTH_TOKEN");
		editor.remove("TUMBLR_OAUTH_TOKEN_SECRET");
		editor.commit();
		Class tumblrAct = TumblrActivitySendData.class;
		if(AppUtils.isTablet(this))
			tumblrAct = TumblrActivitySendDataTab.class;
		Intent itN = new Intent(this, tumblrAct);
		// Same result path as a successful post, so the login screen closes too.
		setResult(RESULT_OK, itN);
		finish();
	}

}
