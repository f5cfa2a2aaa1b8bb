/*
 * Lists the signed-in user's Tumblr blogs as a single-choice list and returns the chosen name to
 * the post screen. onCreate builds a Jumblr client from the saved access token. loadBlogs then
 * fetches the blogs on a worker thread and binds them through CustomTumblrBlogsAdapter on the UI
 * thread. The adapter's checkbox clicks call back into onSelectedBlog, which sets the result and
 * closes the screen.
 */
package com.dordaren.picstitch.tumblr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.dordaren.picstitch.R;
import com.dordaren.picstitch.utils.AppUtils;
import com.tumblr.jumblr.JumblrClient;
import com.tumblr.jumblr.types.Blog;
import com.tumblr.jumblr.types.User;
import com.vungle.publisher.VunglePub;

import java.util.ArrayList;
import java.util.List;

public class TumblrActivityBlogs extends Activity
{

	/**
	 * Stays null when no saved token exists; loadBlogs then does nothing and the list never gets
	 * an adapter.
	 */
	private JumblrClient    				  client            = null;
	private ListView                          lvFriends;
	private Context                           context;
	/**
	 * Name passed in as current_blog; the row with the same name starts out checked.
	 */
	private String 							  currentBlog;
	private ArrayList<EntityTumblrBlog>    listBlogs;
	final VunglePub vunglePub = VunglePub.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tumblr_layout_blogs);

	    if(AppUtils.isTablet(this))
	    {
	    	View v = findViewById(R.id.tumblr_blog_layout);
	    	int padding = AppUtils.calculateScaledValue(10);	    	
	    	v.setPadding(padding, padding, padding, padding);
	    	v.setBackgroundResource(R.drawable.roundedpopup);
	    }

		this.context  = this;
		Intent intent = this.getIntent();
		currentBlog = intent.getStringExtra("current_blog");
		
		client  = new JumblrClient("YOUR_TUMBLR_CONSUMER_KEY", "YOUR_TUMBLR_CONSUMER_SECRET");
		// The API host is a setting (picstitch.tumblr.host), so posts can go to a stand-in.
		client.getRequestBuilder().setHostname(System.getProperty("picstitch.tumblr.host", "api.tumblr.com"));
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// Both must be non-empty; an empty stored string counts as signed out here.
		String token = pref.getString("TUMBLR_OAUTH_TOKEN", "");
		String secret = pref.getString("TUMBLR_OAUTH_TOKEN_SECRET", "");
		if(token != null && secret != null && token.length() > 0 && secret.length() > 0)
			client.setToken(token, secret);
		else
			this.client = null;

		// On a new instance the field is still null, so this branch creates the empty list that
		// loadBlogs fills.
		if(listBlogs != null)
			listBlogs = null;
		else
			listBlogs        = new ArrayList<EntityTumblrBlog>();
		
		lvFriends        = (ListView)findViewById(R.id.list_tumblr_blogs);

		loadBlogs();
	}


    @Override
    protected void onPause() {
        super.onPause();
        vunglePub.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        vunglePub.onResume();
    }
	

	/**
	 * Called by the adapter with the tapped row's blog name. The String is stored with
	 * putSerializable and read back by the post screen with getStringExtra under the key blog. A
	 * null name finishes with no result set, which the caller sees as RESULT_CANCELED.
	 */
	public void onSelectedBlog(String newName)
	{
		Bundle args = null;
		Intent intent;
		
		if(newName != null)
		{
			args = new Bundle();
			args.putSerializable("blog", newName);
			Class tumblrAct = TumblrActivitySendData.class;
			if(AppUtils.isTablet(this))
				tumblrAct = TumblrActivitySendDataTab.class;
			intent       = new Intent(this, tumblrAct);
			intent.putExtras(args);
			setResult(RESULT_OK, intent);
		}
		finish();
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		Intent intent;
		Class tumblrAct = TumblrActivitySendData.class;
		if(AppUtils.isTablet(this))
			tumblrAct = TumblrActivitySendDataTab.class;
		intent       = new Intent(this, tumblrAct);
		setResult(RESULT_CANCELED, intent);
	}
	
	private void loadBlogs()
	{
		if( client != null )
		{
			new Thread( new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						// client.user() is a blocking network call, which is why this runs on a
						// worker thread.
						User user        = client.user();
						List<Blog> blogs = user.getBlogs();
						String blogName;
						EntityTumblrBlog blogEnt;
						for (Blog blog : blogs)
						{
							if(blog != null)
							{
								blogName = blog.getName();
								blogEnt = new EntityTumblrBlog(blogName);
								if ((currentBlog != null) && (currentBlog.equals(blogName)))
									blogEnt.setChecked(true);
								listBlogs.add(blogEnt);
							}
						}
					}
					catch (Exception e)
					{
						// A failure is only logged. Blogs added before it still appear, and an
						// error before the loop leaves the list empty.
						e.printStackTrace();
					}

					TumblrActivityBlogs.this.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							// The adapter is built only after the fetch, so the list it wraps is
							// complete, and it is created on the UI thread as ListView requires.
							CustomTumblrBlogsAdapter tumblrBlogsAdapter = new CustomTumblrBlogsAdapter(context, listBlogs, TumblrActivityBlogs.this);
							lvFriends.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
							lvFriends.setAdapter(tumblrBlogsAdapter);
						}
					});
				}
			}).start();
		}
	}
   

}
