/*
 * Shows a list of news items fetched as JSON in the background, and plays an item's YouTube video
 * in a box that slides up from the bottom of the screen. onCreate finds the views, calls layout()
 * to size the video box for the current fullscreen state, then starts FeedJSONParse. On the UI
 * thread, FeedJSONParse fills feedItemList and installs the list adapter and a click listener. A
 * click passes the item's video id to the embedded VideoFragment and slides the box in, and
 * onClickClose slides it out. When the player asks for fullscreen, phones re-run layout() while
 * tablets hand playback to the standalone player.
 */
package com.dordaren.picstitch.ui;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordaren.picstitch.R;
import com.dordaren.picstitch.utils.AppUtils;
import com.dordaren.picstitch.utils.Constants;
import com.dordaren.picstitch.utils.JSONParser;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.google.android.youtube.player.YouTubeStandalonePlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFeedActivity extends Activity implements YouTubePlayer.OnFullscreenListener {

	/**
	 * The TAG_ constants below are both the JSON field names and the keys of each row map, except
	 * that TAG_YOUTUBEURL maps to the extracted video id.
	 */
	protected static final String TAG_FEEDITEMS = "nodes";
	public static final String TAG_NID = "Nid";
	public static final String TAG_TITLE = "Title";
	public static final String TAG_BODY = "Body";
	public static final String TAG_YOUTUBEURL = "YouTubeURL";
	public static final String TAG_IMAGEURL = "ImageURL";
	public static final String TAG_CTAURL = "CallToActionURL";
	public static final String TAG_CTADESC = "CallToActionDesc";
	
	// feed items JSONArray
	JSONArray jsonFeedItems = null;
	/**
	 * One map per feed entry, in JSON order, so a list position indexes the same entry here.
	 */
	ArrayList<HashMap<String, String>> feedItemList;
	ListView list;

	TextView newsfeed_title;
	TextView newsfeed_body;
	TextView newsfeed_url;
	protected Button closeButton;
	protected ListView listView;
	
    public ListView getListView() {
		return listView;
	}

    /**
     * These three are reset together by clearVideo.
     */
    protected NewsFeedActivity.VideoFragment videoFragment=null;
    private View lastVideoListItemView=null;
    private AdapterView lastAdapterView=null;

    protected static final int LANDSCAPE_VIDEO_PADDING_DP = 5;

    protected static final int ANIMATION_DURATION_MILLIS = 300;
    private static final int REQ_START_STANDALONE_PLAYER = 1;
    private static final int REQ_RESOLVE_SERVICE_MISSING = 2;
    private static final String DEVELOPER_KEY="YOUR_YOUTUBE_API_KEY";

	protected View topLayout;
	private View videoBox;
	private NewsFeedActivity.VideoFragment youtubeFragment;
	private View closeVideoButton;

	private static boolean isFullscreen; // static, as it must be
											// preserved across
											// onCreate calls (e.g., when
											// pressing back from fullscreen).

	@Override
	protected void onCreate(Bundle savedInstanceState) {

        // The theme has to be set before super.onCreate and setContentView, or the dialog style is
        // not applied to the window.
        boolean isTablet = AppUtils.isTablet(getApplicationContext());
        if(isTablet) {
        	setTheme(R.style.no_title_dialog);
        }
        
		super.onCreate(savedInstanceState);

		setContentView(R.layout.newsfeed);

		feedItemList = new ArrayList<HashMap<String, String>>();

		closeButton = (Button) findViewById(R.id.close_newsfeed_button);
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		listView = (ListView) findViewById(R.id.newsfeed_list);
	
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);


		topLayout = findViewById(R.id.main_top_layout);
		// The fragment declared in the layout must be a VideoFragment, or this cast fails.
		youtubeFragment = (NewsFeedActivity.VideoFragment) getFragmentManager().findFragmentById(R.id.video_fragment_container);
		videoBox = findViewById(R.id.video_box);
		closeVideoButton = findViewById(R.id.close_video_button);

		// Brings back the visible box when the activity is recreated while the static flag still
		// says fullscreen.
		if(isFullscreen) {
			videoBox.setVisibility(View.VISIBLE);
		} else {
			videoBox.setVisibility(View.INVISIBLE);

		}

		// layout() touches the fragment's view and the video box, so it runs only after they have
		// been looked up.
		layout();
		
		fetchFeed();
		
	}

    @Override public void onBackPressed() {
        // In fullscreen, back leaves the player's fullscreen instead of closing the activity.
        if(isFullscreen) {
            youtubeFragment.player.setFullscreen(false);
        } else {
            super.onBackPressed();
        }
        Log.d("Unique", "onBackPressed");

    }


    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Sizes are applied again after a configuration change reaches this activity.
		layout();
	}

	@Override
	public void onFullscreen(boolean fullscreen) {
        boolean isTablet = AppUtils.isTablet(getApplicationContext());
		
        // On phones the embedded player goes fullscreen through this activity's own layout,
        // because the player was given the custom-layout flag.
        if(!isTablet) {
        	isFullscreen = fullscreen;
        	layout();
        }
        else {
        	// On tablets, hand playback over to the standalone player.
	        boolean wasRestored = youtubeFragment.player.isPlaying();
	
	        if (wasRestored) {
	        	youtubeFragment.pause();
	        }
	
	         // The current position is carried over, so the standalone player starts where the
	         // embedded one stopped.
	         int startTimeMillis = youtubeFragment.player.getCurrentTimeMillis();
	         String videoID = youtubeFragment.getVideoId();
	
	
	        Intent intent = YouTubeStandalonePlayer.createVideoIntent(this, DEVELOPER_KEY, videoID,
	                                            startTimeMillis, true, wasRestored);
	        // The standalone player is launched only if some installed activity can handle its
	        // intent; otherwise the service-missing error dialog is shown.
	        if (canResolveIntent(intent)) {
	            startActivityForResult(intent, REQ_START_STANDALONE_PLAYER);
	
	            // The embedded box is closed once playback has been handed off.
	            onClickClose(null);
	        } else {
	            YouTubeInitializationResult.SERVICE_MISSING
	                      .getErrorDialog(this, REQ_RESOLVE_SERVICE_MISSING).show();
	        }
        }

	}

	private boolean canResolveIntent(Intent intent) {
		List<ResolveInfo> resolveInfo =
				    getPackageManager().queryIntentActivities(intent, 0);
				// True only when at least one activity matches the intent.
				return resolveInfo != null && !resolveInfo.isEmpty();
    }

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only failed returns from the standalone player are handled: recoverable reasons show the
        // library's dialog, and any other reason shows its name in a toast.
        if (requestCode == REQ_START_STANDALONE_PLAYER && resultCode != RESULT_OK) {
            YouTubeInitializationResult errorReason =
                YouTubeStandalonePlayer.getReturnedInitializationResult(data);
            if (errorReason.isUserRecoverableError()) {
                errorReason.getErrorDialog(this, 0).show();
            } else {
                String errorMessage = errorReason.toString();
                Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
            }
        }
    }

	private void layout() {
		// Fullscreen makes the fragment and box fill the parent, snaps the box to its resting
		// position and hides the close button. Otherwise the box wraps its content, is pinned to
		// the bottom and shows the close button.
		if (isFullscreen) {
			videoBox.setTranslationY(0); // Translate this view instantly so it's
											// positioned directly below the
											// top_layout.
			setLayoutSize(youtubeFragment.getView(), MATCH_PARENT, MATCH_PARENT);
			setLayoutSizeAndGravity(videoBox, MATCH_PARENT, MATCH_PARENT, Gravity.TOP | Gravity.LEFT);
			closeVideoButton.setVisibility(View.GONE);
		} else {
			setLayoutSize(youtubeFragment.getView(), MATCH_PARENT, WRAP_CONTENT);
			setLayoutSizeAndGravity(videoBox, MATCH_PARENT, WRAP_CONTENT, Gravity.BOTTOM);
			closeVideoButton.setVisibility(View.VISIBLE);
		}
	}

	private int dpToPx(int dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 5 dp at density 1.5 gives 7.5
		// + 0.5 = 8 px.
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	private static void setLayoutSize(View view, int width, int height) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = width;
		params.height = height;
		view.setLayoutParams(params);
	}

	/**
	 * The view's layout params must be RelativeLayout.LayoutParams. Only Gravity.BOTTOM is treated
	 * specially; any other gravity pins the view to all four parent edges.
	 */
	private static void setLayoutSizeAndGravity(View view, int width, int height,
			int gravity) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		params.width = width;
		params.height = height;
        if (gravity == Gravity.BOTTOM) {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // A rule anchor of 0 removes that rule, so only the bottom alignment remains.
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);

		} else {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
		view.setLayoutParams(params);
	}

	/**
	 * A fragment that encapsulates YouTubePlayerView.
	 */
	public static final class VideoFragment extends YouTubePlayerFragment
			implements YouTubePlayer.OnInitializedListener {

		/**
		 * Null until initialization succeeds, and set back to null if it fails.
		 */
		public YouTubePlayer player;
		private String videoId;

		public static VideoFragment newInstance() {
			return new VideoFragment();
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			initialize("YOUR_YOUTUBE_API_KEY", this);
		}

		@Override
		public void onDestroy() {
			if (player != null) {
				player.release();
			}
			super.onDestroy();
		}

		public String getVideoId() {
			return videoId;
		}

		public void setVideoId(String videoId) {
			// A null id or the same id is ignored. If the player is not ready yet, the id is kept
			// and cued later in onInitializationSuccess.
			if (videoId != null && !videoId.equals(this.videoId)) {
				this.videoId = videoId;
				if (player != null) {
					player.cueVideo(videoId);
				}
			}
		}

		public void pause() {
			if (player != null) {
				player.pause();
			}
		}

		@Override
		public void onInitializationSuccess(YouTubePlayer.Provider provider,
				YouTubePlayer player, boolean wasRestored) {
			this.player = player;
			// With this flag the player does not change the layout itself on fullscreen; the
			// activity's onFullscreen does that instead.
			player.addFullscreenControlFlag(YouTubePlayer.FULLSCREEN_FLAG_CUSTOM_LAYOUT);
			// The host activity must be a NewsFeedActivity for this cast to succeed.
			player.setOnFullscreenListener((NewsFeedActivity) getActivity());
			// A restored player keeps its own state, so the pending id is cued only on a fresh
			// start.
			if (!wasRestored && videoId != null) {
				player.cueVideo(videoId);
			}
		}

		@Override
		public void onInitializationFailure(YouTubePlayer.Provider provider,
				YouTubeInitializationResult result) {
			this.player = null;
		}
	}

	@Override
	public void onAttachedToWindow() {
	    super.onAttachedToWindow();
        boolean isTablet = AppUtils.isTablet(getApplicationContext());
     
        // On tablets the dialog-styled window loses its title and dimming and is anchored to the
        // top-right corner, 50 pixels down.
        if (isTablet) {
        	setTitle(null);
        	
	        View v = this.getWindow().getDecorView();
		    WindowManager.LayoutParams wlp = (WindowManager.LayoutParams) v.getLayoutParams();
		    
		    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		    
		    wlp.y = 50;
		    wlp.gravity = Gravity.TOP | Gravity.RIGHT;
		    getWindow().setAttributes(wlp);
        }
	}
	

    @Override public void onDestroy() {
        super.onDestroy();
        
        // The adapter is null if the feed never finished loading, so its loaders are released only
        // when it exists.
        NewsFeedAdapter adapter = (NewsFeedAdapter)listView.getAdapter();
        if(adapter != null) {
        	adapter.releaseLoaders();
        }
        
    }
	
	protected void fetchFeed() {
        // The thread pool lets the fetch run alongside other AsyncTasks instead of queueing behind
        // them on the default serial executor.
        new FeedJSONParse().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void clearVideo()
	{
		// Cleanup happens only when all three references are set. The fields are reset to null in
		// every case.
		if (lastVideoListItemView!=null && lastAdapterView!=null && videoFragment!=null)
		{
			
			NewsFeedAdapter adapter = (NewsFeedAdapter)lastAdapterView.getAdapter();
			
	        FragmentManager fm = getFragmentManager();
	        Fragment oldVideo = getFragmentManager().findFragmentByTag("NewsFeedYouTubeFragment");
	                	
	        FragmentTransaction ft = fm.beginTransaction();
			// Removes the fragment tagged "NewsFeedYouTubeFragment", then shows the row's
			// thumbnail and play button again.
			ft.remove(oldVideo);
			ft.commit();
			
			View thumb = lastVideoListItemView.findViewById(R.id.thumbnail);
			thumb.setVisibility(View.VISIBLE);
			
			View playButton = lastVideoListItemView.findViewById(R.id.VideoPreviewPlayButton);
			playButton.setVisibility(View.VISIBLE);
		}
		lastVideoListItemView=null;
		lastAdapterView=null;
		videoFragment=null;
	}
	
	private void setupVideo(AdapterView<?> adapterView, View listItemView, int itemIndex) {
        String videoId = feedItemList.get(itemIndex).get(TAG_YOUTUBEURL);

        // Empty ids and the literal text "null" are skipped, so such items do not open the video
        // box.
        if ((videoId != null && !videoId.isEmpty() && !videoId.equalsIgnoreCase("null"))) {
        	youtubeFragment.setVideoId(videoId);

        	if (videoBox.getVisibility() != View.VISIBLE) {
            	// When the box is first shown it is placed one full height below its resting spot,
            	// so the animation slides it up from the bottom.
            	videoBox.setTranslationY(videoBox.getHeight()); // Translate this view instantly so it's positioned directly below the top_layout.
                videoBox.setVisibility(View.VISIBLE);
            }

            // The box is animated back only when it is still offset.
            if (videoBox.getTranslationY() > 0) {
            	videoBox.animate().translationY(0).setDuration(ANIMATION_DURATION_MILLIS);
            }
        }
    }

	public void onClickClose(View view) {
		youtubeFragment.pause();
		// Slide the video box out of view, then hide it.
		ViewPropertyAnimator animator = videoBox.animate()
				.translationYBy(videoBox.getHeight())
				.setDuration(ANIMATION_DURATION_MILLIS);
		runOnAnimationEnd(animator, new Runnable() {
			@Override
			public void run() {
				videoBox.setVisibility(View.INVISIBLE);
			}
		});
	}

	@TargetApi(16)
	private void runOnAnimationEnd(ViewPropertyAnimator animator, final Runnable runnable) {
		// withEndAction exists from API 16; older versions use a listener, which replaces any
		// listener already set on the animator.
		if (Build.VERSION.SDK_INT >= 16) {
			animator.withEndAction(runnable);
		} else {
			animator.setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					runnable.run();
				}
			});
		}
	}

	protected class FeedJSONParse extends AsyncTask<String, String, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			newsfeed_title = (TextView) findViewById(R.id.newsfeed_title);
			newsfeed_body = (TextView) findViewById(R.id.newsfeed_body);
			newsfeed_url = (TextView) findViewById(R.id.newsfeed_url);

		}

		@Override
		protected JSONObject doInBackground(String... args) {
			JSONParser jParser = new JSONParser();

			// Getting JSON from URL
			JSONObject json = jParser.getJSONFromUrl(Constants.NEWSFEED_URL);
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			try {

				// Holds the highest Nid seen. It starts at -1, so an empty feed stores -1. For
				// Nids 12, 40 and 7 it ends at 40.
				Integer largestNid=-1;
				
				// Getting JSON Array
				jsonFeedItems = json.getJSONArray(TAG_FEEDITEMS);
				for (int i = 0; i < jsonFeedItems.length(); i++) {

					JSONObject c = jsonFeedItems.getJSONObject(i);

					// Storing JSON item in a Variable
					String nid = c.getString(TAG_NID);
					String title = c.getString(TAG_TITLE);
					String body = c.getString(TAG_BODY);
					String youtubeURL = c.getString(TAG_YOUTUBEURL);
					String imageURL = c.getString(TAG_IMAGEURL);
					// Null when the URL does not match the pattern; the id, not the URL, is what
					// gets stored.
					String videoID = extractYTId(youtubeURL);
					String ctaURL = c.getString(TAG_CTAURL);
					String ctaDESC = c.getString(TAG_CTADESC);

					// Adding value HashMap key
					HashMap<String, String> map = new HashMap<String, String>();

					map.put(TAG_NID, nid);
					map.put(TAG_TITLE, title);
					map.put(TAG_BODY, body);
					map.put(TAG_YOUTUBEURL, videoID);
					map.put(TAG_IMAGEURL, imageURL);
					map.put(TAG_CTAURL, ctaURL);
					map.put(TAG_CTADESC, ctaDESC);

					feedItemList.add(map);

					// A Nid that is not numeric throws NumberFormatException, which the generic
					// catch below handles.
					Integer currentNid = Integer.valueOf(nid);
					if (currentNid > largestNid)
					{
						largestNid = currentNid;
					}
				}
				
				list = (ListView) findViewById(R.id.newsfeed_list);
				ListAdapter adapter = new NewsFeedAdapter(NewsFeedActivity.this,
						R.layout.newsfeed_item, feedItemList);
				// Set the adapter
				list.setAdapter(adapter);

				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parentAdapterView, View listItemView,
							int itemIndex, long longVal) {
						
						setupVideo(parentAdapterView, listItemView, itemIndex);
					}
				});
				
				// The highest Nid is stored in AppUtils.setLatestNewsItem after the adapter and
				// click listener have been set up.
				AppUtils.setLatestNewsItem(getApplicationContext(),largestNid);

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	
	public static String extractYTId(String ytUrl) {
	    String vId = null;
	    // The whole string must match. Group 1 takes the characters after one of the listed
	    // markers, up to a #, & or ?. An input ending in "watch?v=abc123&t=5" yields "abc123".
	    Pattern pattern = Pattern.compile(
	            ".*(?:youtu.be\\/|v\\/|u\\/\\w\\/|embed\\/|watch\\?v=)([^#\\&\\?]*).*");
	    Matcher matcher = pattern.matcher(ytUrl);
	    if (matcher.matches()){
	        vId = matcher.group(1);
	    }
	    return vId;
	}
		  

}
