/*
 * Shows a catalogue of add-on texture packs: a list with buy buttons, and a pager that flips
 * through each pack's large image every five seconds. The pager adapter's constructor starts a
 * background fetch of the pack JSON. When the fetch finishes, the JSON is parsed into
 * TexturePackDictionary maps in the shared texturePacks list, and then setupList wires the list
 * adapter, click handlers and page rotation. A local "addonPackInstalled" broadcast refreshes the
 * list rows. onDestroy unregisters that receiver and stops the rotation.
 */
package com.dordaren.picstitch.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.dordaren.picstitch.R;
import com.dordaren.picstitch.analytics.AnalyticsEvent;
import com.dordaren.picstitch.analytics.AnalyticsLogger;
import com.dordaren.reusable.utils.AddonPackManager;
import com.dordaren.picstitch.utils.AppUtils;
import com.dordaren.picstitch.utils.Constants;
import com.dordaren.picstitch.utils.JSONParser;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackPromoActivity extends Activity {

	 /**
	  * Made visible in onCreate and hidden once setupList runs or the fetch result has been
	  * handled, whether or not parsing succeeded.
	  */
	 public View progressbar;
	protected Button closeButton;
	/**
	 * Single data source shared by the list adapter, the pager (its page count) and the detail
	 * screen; filled only by the fetch in PacksJSONParse.
	 */
	public ArrayList<TexturePackDictionary> texturePacks;
	private ViewPager viewPager;
	private BroadcastReceiver mAddonBroadcastReceiver;
	protected ListView packListView;

	/**
	 * Handed to PromoPackAdapter, which reports the row position whose buy button was pressed; the
	 * position indexes texturePacks.
	 */
	public interface BuyButtonClickListener {
		public void onBuyClick(int i);
	}

	/**
	 * Map keyed by the TAG_* names; every value is a String except TAG_SAMPLEIMAGEITEMS, which
	 * holds an ArrayList of maps with only the two image URL keys.
	 */
	@SuppressWarnings("serial")
	public class TexturePackDictionary extends HashMap<String, Object> {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (AppUtils.isTablet(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} 

		setContentView(R.layout.pack_promo_layout);

		// The field starts null for a new activity, so the list is always empty here and the
		// adapter below always takes the fetch path.
		if (texturePacks == null) {
			texturePacks = new ArrayList<TexturePackDictionary>();
		}
		
		this.progressbar = findViewById(R.id.progressbar);
		this.progressbar.setVisibility(View.VISIBLE);

		this.viewPager = ((ViewPager) findViewById(R.id.pack_promo_splashpager));
		// The adapter is built before packListView is assigned below; this works because the fetch
		// result is delivered on the main thread only after onCreate has returned.
		this.viewPager.setAdapter(new PackPromoPagerAdapter(viewPager));

		if (AppUtils.isTablet(this) && AppUtils.tabletSize(getApplicationContext()) >= 8.0) {
			ViewGroup.LayoutParams params = this.viewPager.getLayoutParams();
			// On large tablets the pager's layout height is scaled by 2.5, e.g. 200 px becomes 500
			// px.
			params.height = (int) (params.height * 2.5);
			this.viewPager.setLayoutParams(params);
		}

		closeButton = (Button) findViewById(R.id.pack_promo_done);
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The done button behaves exactly like the back key.
				onBackPressed();
			}
		});

		packListView = (ListView)findViewById(R.id.pack_promo_list);
		packListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		registerAddonNotifications();
	}

	@Override
	protected void onDestroy() {
		unregisterAddonNotifications();

		if (viewPager != null) {
			PackPromoPagerAdapter adapter = (PackPromoPagerAdapter) viewPager.getAdapter();
			if (adapter != null) {
				// Sets the stopped flag so a fetch that finishes after destruction cannot restart
				// the page timer.
				adapter.stopRepeatingTask();
			}
		}

		super.onDestroy();
	}

	private void registerAddonNotifications() {
		if (mAddonBroadcastReceiver == null) {
			mAddonBroadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Rebuilds the rows so they can reflect packs installed meanwhile.
					PromoPackAdapter	_adapter = (PromoPackAdapter) packListView.getAdapter();
					_adapter.notifyDataSetChanged();
				}
			};
		}

		LocalBroadcastManager.getInstance(this).registerReceiver(mAddonBroadcastReceiver, new IntentFilter("addonPackInstalled"));
	}

	private void unregisterAddonNotifications() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mAddonBroadcastReceiver);
	}

	public class PackPromoPagerAdapter extends PagerAdapter {

		private ViewPager mPager;
		private Runnable mStatusChecker;
		/**
		 * Delay in milliseconds between automatic page advances.
		 */
		private int mInterval = 5000; 
		private Handler mHandler;
		private boolean mStopped;

		public PackPromoPagerAdapter(ViewPager pager) {
			super();
			this.mPager = pager;
			mStatusChecker = new Runnable() {
				@Override 
				public void run() {
					// The repost sits in finally, so the loop keeps running even if a page change
					// throws; only removeCallbacks in stopRepeatingTask ends it.
					try {
						changePage();
					} finally {
						mHandler.postDelayed(mStatusChecker, mInterval);
					}
				}
			};
			mHandler = new Handler();

			setupTexturePacks();
		}

		private void setupTexturePacks() {
			// An empty list means nothing has been fetched yet; otherwise the existing packs are
			// shown without a network call.
			if (texturePacks.isEmpty()) {
				this.fetchPacks();
			} else {
				this.setupList();
			}
		}

		// JSON Node names

		public static final String TAG_PACKITEMS = "packs";
		public static final String TAG_TITLE = "Title";
		public static final String TAG_SUBTITLE = "Subtitle";
		public static final String TAG_DESCRIPTION = "Description";
		public static final String TAG_PACKID = "PackIdentifier";
		public static final String TAG_PRICE = "Price";
		public static final String TAG_IMAGEURL = "ImageURL";
		public static final String TAG_LARGEIMAGEURL = "LargeImageURL";
		public static final String TAG_BUNDLEPATH = "BundlePath";
		public static final String TAG_SAMPLEIMAGEITEMS = "SampleImages";

		protected void fetchPacks() {
			// Uses the thread pool executor so this fetch runs in parallel with other AsyncTasks
			// instead of queuing behind them on the serial executor.
			new PacksJSONParse().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		protected class PacksJSONParse extends AsyncTask<String, String, JSONObject> {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();

			}

			@Override
			protected JSONObject doInBackground(String... args) {
				JSONParser jParser = new JSONParser();
				// Runs on a worker thread; the JSONObject returned here, possibly null, is handed
				// to onPostExecute on the main thread.
				JSONObject json = jParser.getJSONFromUrl(Constants.BACKGROUNDPACKS_URL);
				return json;
			}

			@Override
			protected void onPostExecute(JSONObject json) {
				try {
					// Parses only into an empty list, so a repeated result cannot append duplicate
					// packs.
					if (texturePacks.isEmpty()) {

						// A null result or a missing key throws. The catch below then skips
						// setupList and keeps any packs already added; the progress bar is hidden
						// either way.
						jsonPackItems = json.getJSONArray(TAG_PACKITEMS);
						for (int i = 0; i < jsonPackItems.length(); i++) {
							JSONObject c = jsonPackItems.getJSONObject(i);
							//add to data array
							String title = c.getString(TAG_TITLE);
							String subtitle = c.getString(TAG_SUBTITLE);
							String desc = c.getString(TAG_DESCRIPTION);
							String packid = c.getString(TAG_PACKID);
							String price = c.getString(TAG_PRICE);
							String imageurl = c.getString(TAG_IMAGEURL);
							String largeimageurl = c.getString(TAG_LARGEIMAGEURL);
							String bundlepath = c.getString(TAG_BUNDLEPATH);

							JSONArray sampleimages = c.getJSONArray(TAG_SAMPLEIMAGEITEMS);
							
							ArrayList<TexturePackDictionary> sampleImageArray = new ArrayList<TexturePackDictionary>();
							for (int j=0; j < sampleimages.length(); j++) {
								JSONObject sampleImage = sampleimages.getJSONObject(j);
								String sampleimageurl = sampleImage.getString(TAG_IMAGEURL);
								String samplelargeimageurl = sampleImage.getString(TAG_LARGEIMAGEURL);

								TexturePackDictionary sampleimagemap = new TexturePackDictionary();
								sampleimagemap.put(TAG_IMAGEURL, sampleimageurl);
								sampleimagemap.put(TAG_LARGEIMAGEURL, samplelargeimageurl);

								sampleImageArray.add(sampleimagemap);
							}

							TexturePackDictionary map = new TexturePackDictionary();

							map.put(TAG_TITLE, title);
							map.put(TAG_SUBTITLE, subtitle);
							map.put(TAG_DESCRIPTION, desc);
							map.put(TAG_PACKID, packid);
							map.put(TAG_PRICE, price);
							map.put(TAG_IMAGEURL, imageurl);
							map.put(TAG_LARGEIMAGEURL, largeimageurl);
							map.put(TAG_BUNDLEPATH, bundlepath);
							map.put(TAG_SAMPLEIMAGEITEMS, sampleImageArray);

							texturePacks.add(map);
						}
					}
					setupList();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				// Runs after both the success and the failure paths.
				progressbar.setVisibility(View.INVISIBLE);
			}
		}

		/**
		 * Holds the most recent "packs" array; it is read only inside onPostExecute.
		 */
		JSONArray jsonPackItems = null;

		private void setupList() {
			ListAdapter adapter = new PromoPackAdapter(PackPromoActivity.this, R.layout.promopack_item, texturePacks,
					new BuyButtonClickListener() {
				@Override
				public void onBuyClick(final int position) {

					Log.v("PromoPackList", "Buy " + position + " clicked");
					TexturePackDictionary texturePackDict = texturePacks.get(position);

					final String bundleURL = (String) texturePackDict.get(TAG_BUNDLEPATH);
					final String packId = (String) texturePackDict.get(TAG_PACKID);
					
					// The install callbacks post their toasts through runOnUiThread so that the
					// toasts are shown on the UI thread whichever thread AddonPackManager calls
					// them from.
					AddonPackManager.installPackBundle(getApplicationContext(), packId, bundleURL, new AddonPackManager.AddonPackInstallCallback() {

						@Override
						public void completeCallback() {
							runOnUiThread(new Runnable() {
				        @Override
				        public void run() {
									Toast.makeText(getApplicationContext(), R.string.pack_install_success, Toast.LENGTH_LONG).show();
				        }
				    });
						}

						@Override
						public void errorCallback() {
							runOnUiThread(new Runnable() {
				        @Override
				        public void run() {
									Toast.makeText(getApplicationContext(), R.string.pack_install_fail, Toast.LENGTH_LONG).show();
				        }
				    });
						}

					});
					
					// Logged as soon as the install is requested, before the outcome is known.
					AnalyticsLogger.logEvent(AnalyticsEvent.Category.BUY.toString(), AnalyticsEvent.Action.ADDONPACK.toString(), packId);
				}
			});

			packListView.setAdapter(adapter);
			packListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
					showPackDetail(parent, view, position);
				}
			});
			// The pager reads its count from texturePacks, which has just changed, so it must be
			// told to rebuild its pages.
			notifyDataSetChanged();
			// Starts the five-second rotation; ignored if the activity has already stopped the
			// adapter.
			startRepeatingTask();
			progressbar.setVisibility(View.INVISIBLE);
		}
		
		private void showPackDetail(AdapterView<?> parent, final View view, int position) {

			TexturePackDictionary texturePackDict = texturePacks.get(position);
			String title = (String)texturePackDict.get(TAG_TITLE);
			String packId = (String)texturePackDict.get(TAG_PACKID);

			Log.v("PackPromoList", "Selected pack " + title);

			AppUtils.isTablet(mPager.getContext());

			//start detail activity
			Intent intent = new Intent(mPager.getContext(), PackDetailActivity.class);
			// The whole map, including its sample image list, travels as a Serializable extra
			// because TexturePackDictionary is a HashMap.
			intent.putExtra("TexturePack", texturePackDict);
			mPager.getContext().startActivity(intent);

			AnalyticsLogger.logEvent(AnalyticsEvent.Category.PACKS.toString(), AnalyticsEvent.Action.SHOWDETAIL.toString(), packId);
		}

		void startRepeatingTask() {
			if (mStopped) {
				return;
			}
			mHandler.postDelayed(mStatusChecker, mInterval);
		}

		public void stopRepeatingTask() {
			mStopped = true;
			mHandler.removeCallbacks(mStatusChecker);
		}
		
		void changePage() {
			if (getCount() == 0) {
				return;
			}
			int i = mPager.getCurrentItem();
			// Wraps back to the first page after the last, e.g. with 3 packs page 2 goes to
			// (2+1)%3 = 0.
			i = (i + 1) % getCount();
			mPager.setCurrentItem(i);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself as the page key, so identity comparison is
			// enough.
			return view==object;
		}

		@Override
		public Object instantiateItem( ViewGroup collection, final int position )
		{
			ImageView	_view;
			if (texturePacks == null || texturePacks.size() < position) {
				_view = null;
			}
			else {
				LayoutInflater inflater = LayoutInflater.from(mPager.getContext());
				_view = (ImageView) inflater.inflate(R.layout.splashimage_layout, collection, false);
				
				final ImageView _splashView = _view;
				ViewTreeObserver _viewTreeObserver = _view.getViewTreeObserver();
				if (_viewTreeObserver.isAlive()) {
					// The view has no size right after inflation, so the image load waits for a
					// layout pass that gives it a width and height.
					_viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					
					@Override
					public void onGlobalLayout() {
						String	_imageURL = (String)texturePacks.get(position).get(TAG_LARGEIMAGEURL);
						int _x = _splashView.getWidth();
						int _y = _splashView.getHeight();
						
						if (_x > 0 && _y > 0) {
							// Removed after the first sized layout so the image is loaded only
							// once per page.
							_splashView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							Picasso.with(mPager.getContext())
							.load(_imageURL)
							.error(R.drawable.no_thumbnail)
							.resize(_x, _y).centerInside()
							.into(_splashView);
						}
						
					}
					
				});
				}
				collection.addView(_view);
			}
			return _view;
		}



		@Override
		public void destroyItem(ViewGroup collection, int position, Object view) {
			collection.removeView((View) view);
		}


		@Override
		public int getCount() {
			// Zero before the list exists, so the pager shows no pages until packs are loaded.
			return texturePacks == null ? 0 : texturePacks.size();
		}



	}
}
