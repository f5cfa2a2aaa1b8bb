/*
 * Lets the user pick a color filter and custom adjustments for one photo or video, preview them
 * live on a GL surface, and return the rendered result to the caller. Filter definitions are
 * parsed on background tasks into the shared AppUtils.filtersList, guarded by FilterParser's lock,
 * after which lookup images are preloaded and the horizontal filter bar is built with a new
 * adapter. Taps from the bar go through selectEffect, which builds a new BBCImageMultiEffect over
 * a decoded bitmap of previewPath, hands it to the renderer and releases the old one on the GL
 * thread. Saving renders a photo at full size into a temp file, or runs a video through
 * Mp4Composer, and finishes with the output path in the "DESTURL" extra.
 */
package com.dordaren.reusable.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Size;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daasuu.mp4compose.composer.Mp4Composer;
import com.dordaren.reusable.R;
import com.dordaren.picstitch.analytics.AnalyticsEvent;
import com.dordaren.picstitch.analytics.AnalyticsLogger;
import com.dordaren.reusable.model.FilterItem;
import com.dordaren.reusable.ui.FilterLayoutAdapter;
import com.dordaren.reusable.utils.AddonPackManager;
import com.dordaren.reusable.utils.AppUtils;
import com.dordaren.reusable.utils.ExifUtil;
import com.dordaren.reusable.video.VideoEditor;
import com.dordaren.reusable.video.VideoEditorProtocol;
import com.dordaren.reusable.video.filters.BBCImageMultiEffect;
import com.dordaren.reusable.video.filters.BBCImagePassthruEffect;
import com.dordaren.reusable.video.filters.FilterParser;
import com.dordaren.reusable.video.filters.GlMultiFilter;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import me.frontback.gpueffect.common.BitmapTexture;
import me.frontback.gpueffect.common.Effect;

/**
 * Acts as its own GLSurfaceView renderer and as the filter bar's selection callback, so adapter
 * taps on the UI thread and frame callbacks on the GL thread both act on the currentEffect field.
 */
public class FilterActivity extends EditorActivity implements FilterLayoutAdapter.FilterSelectionCallback, GLSurfaceView.Renderer {
    private String filterEffect;
    // textViews
    private TextView filterViewLabel;

    private GLSurfaceView imageView;
    private RecyclerView filterBarView;
    /**
     * Read from the launch intent and handed unchanged to FilterLayoutAdapter, which is the only
     * place this class uses it.
     */
    private String filterPackId;
    private String rewardId;
    private String apiKey;
    /**
     * Effect the renderer draws. It is written on the UI thread and read on the GL thread, so
     * onDrawFrame copies it into a local first. It is null until loadOriginalImage builds the
     * first effect, and between clearCurrentEffect and the next assignment.
     */
    private BBCImageMultiEffect currentEffect;
    /**
     * Id of the chosen base (non-additive) filter, or "None". Additive custom adjustments are not
     * stored here; they live as active flags and intensities inside currentEffect. initVideoPlayer
     * sets it to "None" before anything compares against it.
     */
    private String currentSelectedEffect;
    /**
     * Square, EXIF-rotated copy of the source requested at a width of 384, built by
     * updateFilterThumbnails; onSaveClicked recycles it before the full-size decode.
     */
    public Bitmap thumbBitmap;
    /** What the preview shows: the photo, or a video's first frame. */
    private String previewPath;

    /**
     * Slider panel; the SeekBar spans 0 to 1000, mapping to intensity 0.0 to 1.0, and its tag
     * holds the id of the filter it edits.
     */
    private LinearLayout filterSliderContainer;
    private SeekBar filterSlider;
    private Button filterSliderCancel;
    private Button filterSliderApply;
    /**
     * Intensity captured when the slider opens, so the slider's cancel button can restore it.
     */
    private float lastIntensity;
    private float currentIntensity;
    /**
     * Surface size from onSurfaceChanged, kept so onDrawFrame can size an effect that was swapped
     * in after the surface was sized.
     */
    private Size layoutSize = null;
    /**
     * Per-effect flags: each new effect needs init() and setOutputSize() on the GL thread before
     * its first draw. clearCurrentEffect resets the init flag and applyImageFilter resets the size
     * flag, which makes onDrawFrame redo both for the next effect.
     */
    private Boolean isEffectInitialized = false;
    private Boolean isEffectSized = false;

    /**
     * Static, so one list is shared by every instance in the process.
     */
    public static ArrayList<String> packsBeingInstalled = new ArrayList<String>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_filter);

        // get the intent info
        Intent intent = getIntent();
        if(intent != null){
            // filePath is inherited; the preview starts on the same path, and loadOriginalImage
            // later points previewPath at a video's first frame instead.
            filePath = intent.getStringExtra("EXTRA_PHOTOVIDEO_PATH");
            previewPath = filePath;
            filterPackId = intent.getStringExtra("FILTER_PACK_ID");
            apiKey = intent.getStringExtra("SUPPLIES_APIKEY");
        }

        imageView = (GLSurfaceView) findViewById(R.id.filterPreview);
        if(imageView != null){
            imageView.setVisibility(View.VISIBLE);
            // Media-overlay ordering draws this GL surface above other surface views in the same
            // window.
            imageView.setZOrderMediaOverlay(true);
        }

        if(imageView != null){
            // GLES 2 context with RENDERMODE_WHEN_DIRTY: a frame is drawn only on requestRender,
            // so every effect or intensity change in this class is followed by requestRender.
            imageView.setEGLContextClientVersion(2);
            imageView.setRenderer(this);
            imageView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        }


        // Its measured width is the decode width for preview bitmaps, and its first layout
        // triggers the initial image load in loadThumbnail.
        videoLayout = (RelativeLayout) findViewById(R.id.videoLayoutFilter);

        // get the textviews
        filterViewLabel = (TextView) findViewById(R.id.filterViewLabel);

        // get the buttons
        cancelButton = (Button) findViewById(R.id.btFilterCancel);
        doneButton = (Button) findViewById(R.id.btFilterSave);
        // Done button takes the app's accent color; cancel keeps its layout color.
        doneButton.setTextColor(AppUtils.fetchAccentColor(this));

        filterSliderContainer = (LinearLayout) findViewById(R.id.filterSliderContainer);
        filterSlider = (SeekBar) findViewById(R.id.filterSlider);
        // 1000 steps: progress p becomes intensity p/1000, e.g. 750 gives 0.75, and intensity i
        // becomes progress (int)(i*1000).
        filterSlider.setMax(1000);
        filterSliderCancel = (Button) findViewById(R.id.filterSliderCancel);
        filterSliderApply = (Button) findViewById(R.id.filterSliderApply);

        // setup the filter list
        setupFilters(true);

        // set up the listeners
        setUpListeners();

        // use the custom font for all the relevant UI elements
        useCustomFont();

        // set up the player
        initVideoPlayer();

        // center the image
        loadThumbnail(false);

        // register for add-on notifications
        registerAddonNotifications();
    }

    @Override
    public void onDestroy() {
        // Unregisters the local broadcast receiver first, then detaches the adapter, which holds
        // this activity as its callback, before the superclass teardown.
        unregisterAddonNotifications();
        if(filterBarView != null) {
            filterBarView.setAdapter(null);
        }
        super.onDestroy();
    }

    private void setupFilterBarView(){
        // runOnUiThread runs the block at once when already on the UI thread, as from
        // preloadFilterAssetsInBackground's onPostExecute, so the adapter exists when the caller
        // continues.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                filterBarView = (RecyclerView) findViewById(R.id.filterBarView);
                filterBarView.setHasFixedSize(true);
                filterBarView.setLongClickable(false);
                // A new adapter over the shared list is built on each call, replacing any earlier
                // one on the bar.
                FilterLayoutAdapter filterLayoutAdapter = new FilterLayoutAdapter(
                        FilterActivity.this,
                        filterBarView,
                        AppUtils.filtersList,
                        filterPackId,
                        rewardId,
                        apiKey);
                filterBarView.setAdapter(filterLayoutAdapter);
                filterBarView.setLayoutManager(new LinearLayoutManager(FilterActivity.this, LinearLayoutManager.HORIZONTAL, false));
                // Set after setAdapter; taps reach onFilterSelected through this reference.
                filterLayoutAdapter.selectionCallback = FilterActivity.this;
            }
        });
    }

    /*
    Called when the activity is created and whenever the filter list needs an update
     */
    public void setupFilters(boolean reload){

        Log.v("FilterParser", "setupFilters " + reload);

        /**
         * if the array list of filters is null, create it
         * if it exists and reload is false, do nothing
         * if it exists and reload is true, clear it and load it again
         */

        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

            // Runs on the shared thread pool. The lock is held across clearing and refilling
            // AppUtils.filtersList so readers such as applyImageFilter never see a half-built
            // list.
            @Override
            protected Boolean doInBackground(Void... voids) {
                // need to lock here so we don't return half complete data
                FilterParser.getLock();

                // Null list: create it and load. Existing list with reload: clear it and load
                // again. Existing list without reload: release the lock and return false, leaving
                // the list as it is; onPostExecute still starts the preload in every case.
                if(AppUtils.filtersList == null){
                    AppUtils.filtersList = new ArrayList<ArrayList>();
                } else if (reload){
                    AppUtils.filtersList.clear();
                } else{
                    FilterParser.releaseLock();
                    return false;
                }

                // always load the more filters
                FilterParser.loadFilters(FilterActivity.this, "filters/more.json", new FilterParser.FilterParseListener() {
                    @Override
                    public void onLoadedFilter(ArrayList<FilterLayoutAdapter.FilterDictionary> loadedFilter) {
                        // method body unused currently
                    }

                    @Override
                    public void onCompleted() {
                        // Completion and error both only notify the adapter; the adapter gets a
                        // new list reference only through updateFilters.
                        refreshFilterUI(false);
                    }

                    @Override
                    public void onError() {
                        refreshFilterUI(false);
                    }
                });

                // if no filters have been saved yet, install the custom and original packs
                if (!FilterParser.hasSavedFilters(FilterActivity.this)) {
                    // Seeds the custom and original packs from bundled assets when nothing has
                    // been saved yet. The install callbacks are empty, so neither result is
                    // awaited or checked here.
                    String customFiltersJson = AppUtils.loadJSONFromAsset(FilterActivity.this, "filters/custom/custom.json");
                    AddonPackManager.addPack(FilterActivity.this, "com.dordaren.assets.filters.custom", customFiltersJson, SuppliesPromoActivity.SuppliesType.SUPPLIES_TYPE_FILTER, new AddonPackManager.AddonPackInstallCallback() {
                        @Override
                        public void completeCallback() {
                        }

                        @Override
                        public void cancelCallback() {
                        }

                        @Override
                        public void errorCallback() {
                        }
                    }, false);

                    String originalFiltersJson = AppUtils.loadJSONFromAsset(FilterActivity.this, "filters/original/original.json");
                    AddonPackManager.addPack(FilterActivity.this, "com.dordaren.assets.filters.original", originalFiltersJson, SuppliesPromoActivity.SuppliesType.SUPPLIES_TYPE_FILTER, new AddonPackManager.AddonPackInstallCallback() {
                        @Override
                        public void completeCallback() {
                        }

                        @Override
                        public void cancelCallback() {
                        }

                        @Override
                        public void errorCallback() {
                        }
                    }, false);
                }

                FilterParser.loadInstalledFilters(FilterActivity.this, new FilterParser.FilterParseListener() {
                    @Override
                    public void onLoadedFilter(ArrayList<FilterLayoutAdapter.FilterDictionary> loadedFilter) {
                        /**
                         *  quick way to set the filter expansion state correctly
                         *  if we get null or an empty list, ignore it
                         *  we only care about the first filter. If we want to expand the filter
                         *  pack, then all we have to do it set the first filter to be expanded and
                         *  we will get the correct states.
                         *  If the first filter is not expanded, then it just
                         *  continues to work as normal.
                         */
                        FilterParser.getLock();
                        if(loadedFilter == null || loadedFilter.isEmpty()) {
                            FilterParser.releaseLock();
                            return;
                        }

                        // Only the first entry of a pack matters. Its groupExpanded value sets the
                        // default ("YES", ignoring case, means expanded), and a boolean saved
                        // under "<filterName>-expanded" in the BBCAddonFilterPacks preferences
                        // overrides it. E.g. groupExpanded "NO" with a saved true writes "YES"
                        // back into the entry.
                        FilterLayoutAdapter.FilterDictionary filter = loadedFilter.get(0);
                        String filterName = (String)filter.get("filterName");
                        String expandedKey = filterName + "-expanded";
                        String groupExpanded = (String)filter.get("groupExpanded");
                        boolean isExpanded = groupExpanded.equalsIgnoreCase("YES") ? true : false;

                        SharedPreferences prefs = getSharedPreferences("BBCAddonFilterPacks", Context.MODE_PRIVATE);
                        Boolean expandedCheck = prefs.getBoolean(expandedKey, isExpanded);
                        if (expandedCheck) {
                            filter.put("groupExpanded", "YES");
                        } else {
                            filter.put("groupExpanded", "NO");
                        }
                        FilterParser.releaseLock();
                        // true makes the adapter take the current list through updateFilters, so
                        // the rewritten expansion state is shown.
                        refreshFilterUI(true);
                    }

                    @Override
                    public void onCompleted() {
                        refreshFilterUI(false);
                    }

                    @Override
                    public void onError() {
                        refreshFilterUI(false);
                    }
                });

                FilterParser.releaseLock();
                return true;
            }

            @Override
            protected void onPostExecute(Boolean filtersLoaded) {
                super.onPostExecute(filtersLoaded);
                // Runs on the UI thread whichever branch doInBackground took, and chains the asset
                // preload, which in turn rebuilds the bar.
                preloadFilterAssetsInBackground();
            }
        };
        // Uses the parallel pool rather than the default serial executor, so this task does not
        // queue behind other AsyncTasks.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /*
    Called after setupFilters to load any assets required by the filters in the background
     */
    public void preloadFilterAssetsInBackground(){
        // Refreshes the current bar at once, then decodes lookup images off the UI thread. Only
        // after every lookup image has been attempted is the bar rebuilt and thumbnail rendering
        // started.
        refreshFilterUI(false);
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... voids) {
                preloadFilterAssets(AppUtils.filtersList);
                return true;
            }

            @Override
            protected void onPostExecute(Boolean preloadCompleted) {
                super.onPostExecute(preloadCompleted);
                // Order matters: updateFilterThumbnails does nothing unless the bar has an
                // adapter, and setupFilterBarView attaches one synchronously here because this
                // callback already runs on the UI thread.
                setupFilterBarView();
                updateFilterThumbnails();
                refreshFilterUI(false);
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /*
    Load assets required by filters
     */
    public void preloadFilterAssets(ArrayList<ArrayList> filters){
        // Holds the lock for the whole walk, so every lookup decode in every category happens
        // under it. Each LookupFilter config gets the asset named by imageLookupFileName decoded
        // into imageLookupBitmap; other config types are passed over.
        FilterParser.getLock();

        if(filters == null){
            FilterParser.releaseLock();
            return;
        }

        for (ArrayList<FilterLayoutAdapter.FilterDictionary> filter : filters) {
            // category-level null check
            if (filter == null || filter.isEmpty()) continue;
            for (FilterLayoutAdapter.FilterDictionary dict : filter) {
                // skip filters without configs
                List<FilterItem.FilterConfig> configs = (List<FilterItem.FilterConfig>) dict.get("filterConfigs");
                if (configs == null) continue;
                for (FilterItem.FilterConfig config : configs) {
                    // Only concerned about lookup filters, pass others
                    if(!(config instanceof FilterItem.LookupFilter)) continue;
                    FilterItem.LookupFilter lookupConfig = (FilterItem.LookupFilter) config;
                    String imageLookupName = lookupConfig.imageLookupFileName;
                    Bitmap imageLookupBitmap = null;
                    try {
                        InputStream ins = null;
                        try {
                            ins = getAssets().open(imageLookupName);
                            imageLookupBitmap = BitmapFactory.decodeStream(ins);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        finally {
                            // Closing sits inside the outer try, so a close failure is caught
                            // there and ends the whole preload after releasing the lock; an open
                            // or decode failure only skips this config.
                            if(ins != null) ins.close();
                        }
                    } catch (Exception e) {
                        // closing the stream failed, stop preloading
                        e.printStackTrace();
                        FilterParser.releaseLock();
                        return;
                    }
                    // A failed decode leaves the config's existing bitmap field untouched.
                    if(imageLookupBitmap == null){
                        continue;
                    }
                    lookupConfig.imageLookupBitmap = imageLookupBitmap;
                }
            }
        }
        FilterParser.releaseLock();
    }

    /*
    Unload assets loaded by preloadFilterAssets
     */
    private void unloadFilterAssets(String filterIdException){
        // Recycles and nulls lookup bitmaps. When filterIdException is given, the filter with that
        // id (case-insensitive) and every filter without an id keep theirs; with null every filter
        // that has configs is freed.
        FilterParser.getLock();
        ArrayList<ArrayList> filters = AppUtils.filtersList;
        if(filters == null){
            FilterParser.releaseLock();
            return;
        }
        for (ArrayList<FilterLayoutAdapter.FilterDictionary> filter : filters) {
            // category-level null check
            if (filter == null || filter.isEmpty()) continue;
            for (FilterLayoutAdapter.FilterDictionary dict : filter) {
                if(filterIdException != null) {
                    // keep the excepted filter loaded, as well as filters without an id
                    String dictId = (String) dict.get("filterId");
                    if (dictId == null || dictId.equalsIgnoreCase(filterIdException)) {
                        continue;
                    }
                }
                // skip filters without configs
                List<FilterItem.FilterConfig> configs = (List<FilterItem.FilterConfig>) dict.get("filterConfigs");

                if (configs == null) continue;
                for (FilterItem.FilterConfig config : configs) {
                    // Only concerned about lookup filters, pass others
                    if(!(config instanceof FilterItem.LookupFilter)) continue;
                    FilterItem.LookupFilter lookupConfig = (FilterItem.LookupFilter) config;
                    Bitmap lookupBitmap = lookupConfig.imageLookupBitmap;
                    if(lookupBitmap != null) {
                        // Recycling frees the pixel memory at once rather than at collection; the
                        // field is nulled so no later reader reaches a recycled bitmap.
                        lookupBitmap.recycle();
                        lookupConfig.imageLookupBitmap = null;
                    }
                }
            }
        }
        FilterParser.releaseLock();
    }

    private void clearFilterPreviews(){
        // Empties the adapter, then detaches layout manager and adapter and drops recycled views
        // so their item views can be collected. filterBarView is dereferenced unchecked, so the
        // bar must already have been found.
        FilterLayoutAdapter filterLayoutAdapter = (FilterLayoutAdapter)filterBarView.getAdapter();
        if(filterLayoutAdapter != null){
            filterLayoutAdapter.clearFilters();
            filterLayoutAdapter.notifyDataSetChanged();
        }

        filterBarView.setLayoutManager(null);
        filterBarView.setAdapter(null);
        filterBarView.getRecycledViewPool().clear();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Runs on the GL thread when the EGL context is created, including re-creation after the
        // old context and its GL objects are gone; an existing effect is initialized for the new
        // context. An effect set later is initialized in onDrawFrame instead.
        if(currentEffect != null) {
            currentEffect.init();
            isEffectInitialized = true;
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Stored even with no effect, so onDrawFrame can size an effect set later.
        layoutSize = new Size(width, height);
        if(currentEffect != null){
            currentEffect.setOutputSize(width, height);
            isEffectSized = true;
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Read once: the UI thread may swap the effect while this frame is drawn.
        BBCImageMultiEffect effect = currentEffect;
        if(effect != null) {
            // Lazy setup for effects swapped in after the surface callbacks ran:
            // clearCurrentEffect clears isEffectInitialized and applyImageFilter clears
            // isEffectSized, so the new effect gets init and its output size here, on the thread
            // that owns the GL context.
            if (!isEffectInitialized) {
                effect.init();
                isEffectInitialized = true;
            }
            if(!isEffectSized){
                effect.setOutputSize(layoutSize.getWidth(), layoutSize.getHeight());
                isEffectSized = true;
            }
            effect.draw();
        }
    }

    public void refreshFilterUI(final boolean updateDictionary){
        // Called from background threads by the parser listeners and thumbnail task, so the work
        // is posted to the UI thread. It does nothing until the bar has an adapter.
        // updateDictionary hands the adapter the current shared list before notifying.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(filterBarView != null) {
                    FilterLayoutAdapter adapter = (FilterLayoutAdapter) filterBarView.getAdapter();
                    if (adapter != null) {
                        if(updateDictionary) {
                            adapter.updateFilters(AppUtils.filtersList);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    public void useCustomFont(){
        // Needs onCreate's view lookups to have run; all three views are used without null checks.
        Typeface tf = AppUtils.getPrimaryFont(this);
        cancelButton.setTypeface(tf);
        filterViewLabel.setTypeface(tf);
        doneButton.setTypeface(tf);
    }

    @Override
    public void onResume() {
        // wasPaused is cleared before super.onResume so the inherited resume logic and the add-on
        // receiver see the screen as active.
        this.wasPaused = false;
        super.onResume();
        if(imageView != null && imageView.getVisibility() != View.GONE) {
            // With RENDERMODE_WHEN_DIRTY nothing redraws on its own, so one frame is requested on
            // return.
            imageView.requestRender();
        }
        if(AppUtils.filterListNeedsUpdate) {
            // The flag is cleared before reloading so a single pending install triggers one
            // reload.
            AppUtils.filterListNeedsUpdate = false;
            setupFilters(true);
            refreshFilterUI(false);
        }
    }

    @Override
    public void onPause() {
        // Set before super.onPause so the inherited pause handling runs with this flag already in
        // place.
        this.shouldClearOnPause = false;
        super.onPause();
    }

    private BroadcastReceiver mAddonBroadcastReceiver;

    private void registerAddonNotifications(){
        // The receiver is created once and reused; it listens on the app-local
        // "addonPackInstalled" action. While the screen is active (wasPaused false) it reloads the
        // list at once and clears the pending flag; otherwise it does nothing and a reload waits
        // for onResume to find AppUtils.filterListNeedsUpdate set.
        if(mAddonBroadcastReceiver == null){
            mAddonBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if(!wasPaused) {
                        AppUtils.filterListNeedsUpdate = false;
                        setupFilters(true);
                        refreshFilterUI(true);
                    }
                }
            };
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(mAddonBroadcastReceiver,
                new IntentFilter("addonPackInstalled"));
    }

    private void unregisterAddonNotifications(){
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mAddonBroadcastReceiver);
    }

    public void initVideoPlayer(){
        // start with no effects for video
        currentSelectedEffect = "None";
        clearCurrentEffect();
        currentIntensity = 1.0f;
    }

    public void updateFilterThumbnails(){
        // Skipped until the bar and its adapter exist, which is why the preload calls it right
        // after setupFilterBarView.
        if(filterBarView != null && filterBarView.getAdapter() != null){
            AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(Void... voids) {
                    Uri fileUri = Uri.parse(filePath);
                    // Decoded at a requested width of 384, cropped square, then rotated by the
                    // file's EXIF angle when that angle is non-zero.
                    float imageWidth = 384;
                    Bitmap bitmap = AppUtils.getBitmapFromURI(FilterActivity.this, fileUri, (int)imageWidth);
                    // A failed decode or crop leaves thumbBitmap unchanged and still reports true.
                    if(bitmap == null) return true;
                    bitmap = AppUtils.cropSquareBitmap(bitmap);
                    if(bitmap == null) return true;
                    float rotation = ExifUtil.getRotation(FilterActivity.this, fileUri);
                    if(rotation != 0){
                        bitmap = AppUtils.rotateBitmap(bitmap, rotation);
                    }
                    thumbBitmap = bitmap;
                    // Posts a bar refresh to the UI thread from this background thread so items
                    // redraw with the new thumbnail.
                    refreshFilterUI(false);
                    return true;
                }
            };
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Linear scan of every group in order, matching displayName ignoring case; the first match
     * wins and null means no match.
     */
    public FilterLayoutAdapter.FilterDictionary filterItemByName(List<ArrayList> inputList, String nameToFind){
        for(ArrayList<FilterLayoutAdapter.FilterDictionary> group : inputList){
            for(FilterLayoutAdapter.FilterDictionary filter : group ){
                String filterName = (String) filter.get("displayName");
                if(filterName == null) continue;
                if(filterName.equalsIgnoreCase(nameToFind)) return filter;
            }
        }
        return null;
    }

    /**
     * Same scan keyed on filterId, skipping null groups and entries without an id. Every caller in
     * this class holds FilterParser's lock around it, since the list is shared with the loader.
     */
    public FilterLayoutAdapter.FilterDictionary filterItemById(List<ArrayList> inputList, String idToFind){
        for(ArrayList<FilterLayoutAdapter.FilterDictionary> group : inputList){
            if(group == null) continue;
            for(FilterLayoutAdapter.FilterDictionary filter : group ){
                String idName = (String) filter.get("filterId");
                if(idName == null) continue;
                if(idName.equalsIgnoreCase(idToFind)) return filter;
            }
        }
        return null;
    }

    private void changeVideoEffect(BBCImageMultiEffect newEffect){
        // Replaces the effect and resets intensity to full (1.0); the GL init and size flags are
        // left as they are.
        currentEffect = newEffect;
        currentIntensity = 1.0f;
    }

    private void copyCustomAdjustments(BBCImageMultiEffect destinationEffect){
        // Carries custom adjustment state from the live effect to a new one, so switching base
        // filters or saving keeps the user's tweaks. Intensities are copied for thirteen keys,
        // including sharpen width and height, and active flags for eleven. Nothing happens if
        // either effect is null.
        if(currentEffect != null && destinationEffect != null) {
            destinationEffect.setCustomIntensity("custom.custom_exposure", currentEffect.getCustomIntensity("custom.custom_exposure"));
            destinationEffect.setCustomIntensity("custom.custom_brightness", currentEffect.getCustomIntensity("custom.custom_brightness"));
            destinationEffect.setCustomIntensity("custom.custom_contrast", currentEffect.getCustomIntensity("custom.custom_contrast"));
            destinationEffect.setCustomIntensity("custom.custom_structure", currentEffect.getCustomIntensity("custom.custom_structure"));
            destinationEffect.setCustomIntensity("custom.custom_warmth", currentEffect.getCustomIntensity("custom.custom_warmth"));
            destinationEffect.setCustomIntensity("custom.custom_saturation", currentEffect.getCustomIntensity("custom.custom_saturation"));
            destinationEffect.setCustomIntensity("custom.custom_fade", currentEffect.getCustomIntensity("custom.custom_fade"));
            destinationEffect.setCustomIntensity("custom.custom_highlights", currentEffect.getCustomIntensity("custom.custom_highlights"));
            destinationEffect.setCustomIntensity("custom.custom_shadows", currentEffect.getCustomIntensity("custom.custom_shadows"));
            destinationEffect.setCustomIntensity("custom.custom_vignette", currentEffect.getCustomIntensity("custom.custom_vignette"));
            destinationEffect.setCustomIntensity("custom.custom_sharpen", currentEffect.getCustomIntensity("custom.custom_sharpen"));
            destinationEffect.setCustomIntensity("custom.custom_sharpen_w", currentEffect.getCustomIntensity("custom.custom_sharpen_w"));
            destinationEffect.setCustomIntensity("custom.custom_sharpen_h", currentEffect.getCustomIntensity("custom.custom_sharpen_h"));

            destinationEffect.setCustomActive("custom.custom_exposure", currentEffect.getCustomActive("custom.custom_exposure"));
            destinationEffect.setCustomActive("custom.custom_brightness", currentEffect.getCustomActive("custom.custom_brightness"));
            destinationEffect.setCustomActive("custom.custom_contrast", currentEffect.getCustomActive("custom.custom_contrast"));
            destinationEffect.setCustomActive("custom.custom_structure", currentEffect.getCustomActive("custom.custom_structure"));
            destinationEffect.setCustomActive("custom.custom_warmth", currentEffect.getCustomActive("custom.custom_warmth"));
            destinationEffect.setCustomActive("custom.custom_saturation", currentEffect.getCustomActive("custom.custom_saturation"));
            destinationEffect.setCustomActive("custom.custom_fade", currentEffect.getCustomActive("custom.custom_fade"));
            destinationEffect.setCustomActive("custom.custom_highlights", currentEffect.getCustomActive("custom.custom_highlights"));
            destinationEffect.setCustomActive("custom.custom_shadows", currentEffect.getCustomActive("custom.custom_shadows"));
            destinationEffect.setCustomActive("custom.custom_vignette", currentEffect.getCustomActive("custom.custom_vignette"));
            destinationEffect.setCustomActive("custom.custom_sharpen", currentEffect.getCustomActive("custom.custom_sharpen"));
        }
    }

    private void disableCustomFilters(){
        // Switches off the eleven custom flags but keeps their intensities, so turning an
        // adjustment back on in selectEffect reads its last value.
        if(currentEffect != null) {
            currentEffect.setCustomActive("custom.custom_exposure", false);
            currentEffect.setCustomActive("custom.custom_brightness", false);
            currentEffect.setCustomActive("custom.custom_contrast", false);
            currentEffect.setCustomActive("custom.custom_structure", false);
            currentEffect.setCustomActive("custom.custom_warmth", false);
            currentEffect.setCustomActive("custom.custom_saturation", false);
            currentEffect.setCustomActive("custom.custom_fade", false);
            currentEffect.setCustomActive("custom.custom_highlights", false);
            currentEffect.setCustomActive("custom.custom_shadows", false);
            currentEffect.setCustomActive("custom.custom_vignette", false);
            currentEffect.setCustomActive("custom.custom_sharpen", false);
        }
    }

    private void applyImageFilter(String filterName){
        // Builds a preview effect for a base filter id and makes it current, only while the GL
        // view is visible. "None" takes the passthrough path; any other id is looked up under the
        // lock, turned into effects, and fed a bitmap of previewPath decoded at videoLayout's
        // width.
        if(imageView != null && imageView.getVisibility() == View.VISIBLE){
            if (filterName.equalsIgnoreCase("None")){
                // Built before clearCurrentEffect because it copies custom settings from the
                // still-current effect. If decoding fails it returns null, currentEffect becomes
                // null and onDrawFrame draws nothing.
                BBCImageMultiEffect newEffect = defaultFilterWithCustomSettings();
                clearCurrentEffect();
                currentEffect = newEffect;
                // Only the size flag is reset here; clearCurrentEffect has reset the init flag, so
                // the next frame runs both init and setOutputSize for this effect.
                isEffectSized = false;
                imageView.requestRender();
                return;
            }
            Uri imageUri = Uri.parse(previewPath);
            Bitmap sourceBitmap = null;
            try {
                sourceBitmap = AppUtils.getBitmapFromURI(this, imageUri, videoLayout.getWidth());
            } catch (Exception e) {
                Log.e("", "Error loading bitmap", e);
                sourceBitmap = null;
            }
            if(sourceBitmap == null){
                Toast toast = Toast.makeText(this, getString(R.string.low_memory), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                AppUtils.centerText(toast.getView());
                toast.show();
                return;
            }
            float rotation = ExifUtil.getRotation(this, imageUri);
            // EXIF angles 90, 180 and 270 become the negative angle for the shader, e.g. 90 gives
            // -90; any other value, 0 included, leaves -1.
            int shaderRotation = -1;
            if(rotation == 90) shaderRotation = -90;
            else if (rotation == 180) shaderRotation = -180;
            else if (rotation == 270) shaderRotation = -270;

            FilterParser.getLock();
            ArrayList<ArrayList> savedList = AppUtils.filtersList;
            // A missing list or unknown id returns with the old effect still current and nothing
            // redrawn.
            if (savedList == null) {
                FilterParser.releaseLock();
                return;
            }
            FilterLayoutAdapter.FilterDictionary filter = filterItemById(savedList, filterName);
            if(filter == null){
                FilterParser.releaseLock();
                return;
            }
            // The third argument is false for the preview and photo save and true in saveVideo.
            List effectsList = FilterParser.effectsFromConfig(this, (ArrayList) filter.get("filterConfigs"), false);
            Effect[] effectsArray = (Effect[]) effectsList.toArray(new Effect[effectsList.size()]);
            BBCImageMultiEffect newEffect = (BBCImageMultiEffect) (new BBCImageMultiEffect(effectsArray, false)).receives(sourceBitmap);
            newEffect.setRotation(shaderRotation);
            FilterParser.releaseLock();

            // Must run before clearCurrentEffect, because it reads the adjustments from
            // currentEffect, which clearing sets to null.
            copyCustomAdjustments(newEffect);
            clearCurrentEffect();
            currentEffect = newEffect;
            isEffectSized = false;
            imageView.requestRender();
        }
    }

    private BBCImageMultiEffect defaultFilterWithCustomSettings(){
        // Passthrough effect over the decoded preview, with the same EXIF-to-shader rotation as
        // applyImageFilter set on both the passthrough and the outer effect, carrying the current
        // custom adjustments. Returns null, after the low-memory toast, when decoding fails.
        Uri imageUri = Uri.parse(previewPath);
        Bitmap sourceBitmap = null;
        try {
            sourceBitmap = AppUtils.getBitmapFromURI(this, imageUri, videoLayout.getWidth());
        } catch (Exception e) {
            Log.e("", "Error loading bitmap", e);
            sourceBitmap = null;
        }
        if(sourceBitmap == null){
            Toast toast = Toast.makeText(this, getString(R.string.low_memory), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            AppUtils.centerText(toast.getView());
            toast.show();
            return null;
        }
        float rotation = ExifUtil.getRotation(this, imageUri);
        int shaderRotation = -1;
        if(rotation == 90) shaderRotation = -90;
        else if (rotation == 180) shaderRotation = -180;
        else if (rotation == 270) shaderRotation = -270;

        Effect[] effectArray = new Effect[1];
        BBCImagePassthruEffect passThruEffect = new BBCImagePassthruEffect();
        passThruEffect.setRotation(shaderRotation);
        effectArray[0] = passThruEffect;
        BBCImageMultiEffect newEffect = (BBCImageMultiEffect)(new BBCImageMultiEffect(effectArray, false)).receives(sourceBitmap);
        newEffect.setRotation(shaderRotation);
        copyCustomAdjustments(newEffect);
        return newEffect;
    }

    public void resetVideoPlayer(){
        // An empty group skips the Custom branch. If a base filter is active this goes back to
        // "None" and hides the slider; if "None" is already selected it only hides the slider.
        selectEffect("None", "");
    }

    public void loadOriginalImage(){
        // A video's preview starts from its first frame, taken by the video editor.
        if (AppUtils.isVideoFile(filePath) && filePath.equals(previewPath)) {
            VideoEditor.getInstance(getApplicationContext()).extractFrame(filePath, 0, new VideoEditorProtocol.EditCompleteCallback() {
                @Override
                public void onComplete(Object framePath) {
                    if (framePath != null) {
                        previewPath = (String) framePath;
                        loadOriginalImage();
                    }
                }

                @Override
                public void onCancel() {
                }

                @Override
                public boolean isCancelled() {
                    return false;
                }
            });
            return;
        }
        if(imageView != null) {
            imageView.setVisibility(View.VISIBLE);
        }
        // Applying "None" builds the passthrough effect; the GL view is then sized to the image's
        // aspect ratio.
        applyImageFilter("None");
        updateImageLayout();
    }

    @Override
    public void updateImageLayout() {
        if(imageView == null){
            return;
        }

        // Fits the image inside the view's current size, keeping aspect ratio and centering along
        // the spare axis.
        Size imageDimension = AppUtils.getImageDimensions(this, this.previewPath);
        float rotation = ExifUtil.getRotation(this, Uri.parse(this.previewPath));
        // Sideways EXIF rotation swaps width and height so the ratio matches what is shown.
        if(rotation == 90 || rotation == 270) {
            imageDimension = new Size(imageDimension.getHeight(), imageDimension.getWidth());
        }
        float imageAspectRatio = (float) imageDimension.getWidth()/imageDimension.getHeight();
        int frameWidth = imageView.getWidth();
        int frameHeight = imageView.getHeight();
        float frameAspectRatio = (float) frameWidth/frameHeight;

        ViewGroup.LayoutParams sizeLayout = imageView.getLayoutParams();

        // Frame wider than image: match height. E.g. frame 1080x1200 (0.9), image 3000x4000
        // (0.75): fitWidth 900, left (1080-900)/2 = 90. Otherwise match width: frame 1080x1440
        // (0.75), image 4000x3000 (1.333): fitHeight 810, top (1440-810)/2 = 315.
        if(frameAspectRatio > imageAspectRatio) {
            /* we know that the fit height is same as frame height
            fit width is image width*frameHeight/imageHeight
            */
            int fitWidth = (int)(frameHeight * imageAspectRatio);
            sizeLayout.width = fitWidth;
            float left = (frameWidth - fitWidth)/2.0f;
            imageView.setLeft((int)left);
        } else {
            /* we know that the fit width is same as frame width
            fit height is image height*frameWidth/imageWidth
            */
            int fitHeight = (int)(frameWidth/imageAspectRatio);
            sizeLayout.height = fitHeight;
            float top = (frameHeight - fitHeight)/2.0f;
            imageView.setTop((int)top);
        }
        imageView.setLayoutParams(sizeLayout);
    }

    @Override
    public void loadThumbnail(boolean playThumb){
        // Waits for videoLayout's next global layout, because applyImageFilter decodes at
        // videoLayout's width and updateImageLayout reads the GL view's size, both zero before
        // layout. The listener removes itself, so each call loads once.
        ViewTreeObserver vto = videoLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                videoLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadOriginalImage();
                    }
                });
            }
        });
    }

    @Override
    public void setUpListeners(){
        // The superclass listeners are set first; the assignments below replace any it gave these
        // buttons.
        super.setUpListeners();

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveClicked();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelClicked();
            }
        });

        filterSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
           @Override
           public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

               // Fires for user drags and for programmatic setProgress calls that change the
               // value. The slider tag picks the target: an additive filter id sets that custom
               // adjustment's intensity, anything else sets the base effect's intensity. E.g.
               // progress 420 sets 0.42.
               float intensity = progress/1000.0f;
               currentIntensity = intensity;
               String filterId = (String) filterSlider.getTag();
               boolean additiveFilter = isFilterAdditive(filterId);
               if(imageView != null) {
                   if(currentEffect != null) {
                       if (!additiveFilter) {
                           currentEffect.setIntensity(intensity);
                       } else {
                           currentEffect.setCustomIntensity(filterId, intensity);
                       }
                   }
                   imageView.requestRender();
               }
           }

           @Override
           public void onStartTrackingTouch(SeekBar seekBar) {

           }

           @Override
           public void onStopTrackingTouch(SeekBar seekBar) {

           }
       });

        filterSliderCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // For an additive adjustment, cancel switches it off and rebuilds the base effect,
                // which copies the remaining custom settings. setProgress then restores
                // lastIntensity, and, if the value changed, onProgressChanged reapplies it to
                // whichever target the tag names before the slider hides.
                String filterId = (String) filterSlider.getTag();
                boolean additiveFilter = isFilterAdditive(filterId);
                if(additiveFilter){
                    currentEffect.setCustomActive(filterId, false);
                    applyImageFilter(currentSelectedEffect);
                    refreshFilterUI(false);
                }
                currentIntensity = lastIntensity;
                int progress = (int) (currentIntensity*1000.0f);
                filterSlider.setProgress(progress);
                showHideIntensitySlider(false, null);
            }
        });

        filterSliderApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Apply keeps whatever the slider set; for additive adjustments the bar is
                // refreshed so its selection marks follow the new active flag.
                String filterId = (String) filterSlider.getTag();
                boolean additiveFilter = isFilterAdditive(filterId);
                if(additiveFilter){
                    refreshFilterUI(false);
                }

                showHideIntensitySlider(false, null);
            }
        });
    }

    /*
    *  FilterSelectionCallback Methods (callback from filter adapter)
    */
    @Override
    public void onFilterSelected(FilterLayoutAdapter.FilterDictionary filter) {
        Log.v("OverlayActivity", "onOverlaySelected");

        // Null selections are ignored; the entry's filterId and filterGroup go to selectEffect.
        if(filter == null) return;

        selectEffect((String) filter.get("filterId"), (String) filter.get("filterGroup"));
    }

    private boolean isFilterAdditive(String filterId){
        // Returns false for a missing list, unknown id or missing configs; the classification by
        // FilterParser.isAdditiveFilter runs after the lock is released, on the config list taken
        // from the entry.
        FilterParser.getLock();
        ArrayList<ArrayList> savedList = AppUtils.filtersList;
        if (savedList == null) {
            FilterParser.releaseLock();
            return false;
        }
        FilterLayoutAdapter.FilterDictionary filter = filterItemById(savedList, filterId);
        if(filter == null){
            FilterParser.releaseLock();
            return false;
        }
        ArrayList<FilterItem.FilterConfig> configs = (ArrayList<FilterItem.FilterConfig>) filter.get("filterConfigs");
        if(configs == null){
            FilterParser.releaseLock();
            return false;
        }
        FilterParser.releaseLock();
        return FilterParser.isAdditiveFilter(configs);
    }

    @Override
    public boolean isSelected(String filterId, String filterGroup) {
        // Custom "None" is selected when no custom adjustment is active; any id whose custom flag
        // is on is selected; otherwise the id must match the base filter ignoring case. E.g. base
        // filter "A" with custom_fade active: "A" and "custom.custom_fade" both report true. With
        // no effect nothing is selected.
        if(currentEffect == null) return false;
        if(filterGroup.equalsIgnoreCase("Custom") && filterId.equalsIgnoreCase("None")) {
            return !currentEffect.hasCustomActive();
        } else if (currentEffect.getCustomActive(filterId)) {
            return true;
        }
        if (currentSelectedEffect.equalsIgnoreCase(filterId)) {
            return true;
        } else {
            return false;
        }
    }

    private void selectEffect(String effectId, String filterGroup){
        // Custom group's "None" switches off every custom adjustment without changing the base
        // filter.
        if(effectId.equalsIgnoreCase("None") && filterGroup.equalsIgnoreCase("Custom")){
            disableCustomFilters();
            imageView.requestRender();
            return;
        }
        boolean customEffectCheck = isFilterAdditive(effectId);
        // Tapping the base filter already chosen toggles its slider; for "None" it only hides it.
        // An additive id never equals currentSelectedEffect, so additive taps always take the
        // other branch.
        if (currentSelectedEffect.equalsIgnoreCase(effectId)){
            if(!effectId.equalsIgnoreCase("None")) {
                showHideIntensitySlider(true, effectId);
            } else {
                hideIntensitySlider();
            }
        } else {
            // A new base filter replaces currentSelectedEffect and rebuilds the effect, reading
            // back its starting intensity. An additive adjustment keeps the base filter, rebuilds
            // it, then turns the adjustment on and reads its stored intensity.
            if(!customEffectCheck) {
                currentSelectedEffect = effectId;
                applyImageFilter(effectId);
                if(currentEffect != null) {
                    currentIntensity = currentEffect.getIntensity();
                }
            } else{
                applyImageFilter(currentSelectedEffect);
                if(currentEffect != null) {
                    currentEffect.setCustomActive(effectId, true);
                    currentIntensity = currentEffect.getCustomIntensity(effectId);
                }
            }
            // The slider opens here only for additive adjustments; a base filter's slider opens on
            // a second tap of the same filter.
            showHideIntensitySlider(customEffectCheck, effectId);
        }
    }

    public void showHideIntensitySlider(boolean show, String effectId){
        // Hides first in every case, then reopens only when asked to show and the slider was not
        // visible, so a show call on an open slider closes it. On open it stores lastIntensity for
        // cancel and sets progress, e.g. 0.65 gives 650, which also feeds onProgressChanged.
        boolean wasShowing = false;
        if(filterSliderContainer.getVisibility() == View.VISIBLE) wasShowing = true;
        hideIntensitySlider();
        if(!show || (wasShowing && show)) return;

        filterSlider.setTag(effectId);
        lastIntensity = currentIntensity;
        int progress = (int) (currentIntensity*1000.0f);
        filterSlider.setProgress(progress);
        showIntensitySlider();
    }

    public void showIntensitySlider(){
        filterSliderContainer.setVisibility(View.VISIBLE);
        // Starts one full height below and slides up over 300 ms; the listener is set to null so a
        // hide listener still attached to the view's animator does not set GONE when this
        // animation ends.
        filterSliderContainer.setTranslationY(filterSliderContainer.getHeight());
        filterSliderContainer.animate().translationY(0).setDuration(300).setListener(null);
    }

    public void hideIntensitySlider(){
        // Slides down by its own height over 300 ms, then resets the translation and sets GONE;
        // calls while already hidden do nothing.
        if(filterSliderContainer.getVisibility() == View.VISIBLE) {
            filterSliderContainer.animate()
                .translationY(filterSliderContainer.getHeight())
                .setDuration(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        filterSliderContainer.setTranslationY(0);
                        filterSliderContainer.setVisibility(View.GONE);
                    }
                });
        }
    }

    private void onCancelClicked(){
        // mediaPlayer and isPlaying come from the superclass; no result is set before finishing.
        if(mediaPlayer != null)
            mediaPlayer.stop();

        isPlaying = false;
        finish();
    }

    private void onSaveClicked(){
        // Logs the base filter choice, then disables both buttons so a second tap cannot start
        // another save.
        AnalyticsLogger.logEvent(AnalyticsEvent.Category.IMAGE_EDITOR.toString(), AnalyticsEvent.Action.FILTER.toString(), currentSelectedEffect);

        doneButton.setEnabled(false);
        cancelButton.setEnabled(false);

        // With no base filter, an existing effect and no active custom adjustment there is nothing
        // to apply, so the original path is returned unchanged.
        if (currentSelectedEffect.equalsIgnoreCase("None") && currentEffect != null && !currentEffect.hasCustomActive()) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("DESTURL", filePath);
            setResult(RESULT_OK, returnIntent);
            finish();
            return;
        }
        showProgressDialog("Processing...");
        // Videos leave here for saveVideo, which finishes the activity when the composer reports.
        if (AppUtils.isVideoFile(filePath)) {
            saveVideo();
            return;
        }
        // The thumbnail is recycled before decoding at full size (requested width
        // Integer.MAX_VALUE); OutOfMemoryError is an Error, so it needs its own catch.
        if(thumbBitmap != null) thumbBitmap.recycle();
        thumbBitmap = null;
        final Uri fileUri = Uri.parse(filePath);
        Bitmap sourceBitmap = null;
        try {
            sourceBitmap = AppUtils.getBitmapFromURI(this, fileUri, Integer.MAX_VALUE);
        } catch (Exception e) {
            Log.e("", "Error loading bitmap", e);
            sourceBitmap = null;
        } catch (OutOfMemoryError e) {
            Log.e("", "OOM loading bitmap", e);
            sourceBitmap = null;
        }

        if(sourceBitmap == null){
            Toast toast = Toast.makeText(this, getString(R.string.low_memory), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            AppUtils.centerText(toast.getView());
            toast.show();
            hideProgressDialog();
            Intent returnIntent = new Intent();
            setResult(RESULT_CANCELED, returnIntent);
            finish();
            return;
        }
        BBCImageMultiEffect newEffect = null;
        // No rotation is set on these effects, unlike the preview; the source's EXIF data is
        // copied onto the saved file afterwards.
        if (currentSelectedEffect.equalsIgnoreCase("None")) {
            Effect[] effectArray = new Effect[1];
            BBCImagePassthruEffect passThruEffect = new BBCImagePassthruEffect();
            effectArray[0] = passThruEffect;
            newEffect = (BBCImageMultiEffect)(new BBCImageMultiEffect(effectArray, false)).receives(sourceBitmap);
        } else {

            FilterParser.getLock();
            ArrayList<ArrayList> savedList = AppUtils.filtersList;
            if (savedList == null) {
                FilterParser.releaseLock();
                return;
            }
            FilterLayoutAdapter.FilterDictionary filter = filterItemById(savedList, currentSelectedEffect);
            if(filter == null){
                FilterParser.releaseLock();
                return;
            }
            ArrayList<FilterItem.FilterConfig> configs = (ArrayList<FilterItem.FilterConfig>) filter.get("filterConfigs");
            if(configs == null){
                FilterParser.releaseLock();
                return;
            }
            List effectsList = FilterParser.effectsFromConfig(this, configs, false);
            Effect[] effectsArray = (Effect[]) effectsList.toArray(new Effect[effectsList.size()]);
            newEffect = new BBCImageMultiEffect(effectsArray, false);
            newEffect.receives(sourceBitmap);
            FilterParser.releaseLock();
        }

        // Copies the preview's custom adjustments, so the saved image gets the same tweaks the
        // preview showed.
        copyCustomAdjustments(newEffect);
        Bitmap finalBitmap = null;
        try {
            // getBitmap renders the filtered result; any failure, out-of-memory included, leads to
            // the low-memory toast and a canceled result.
            finalBitmap = newEffect.getBitmap();
        } catch (Exception e) {
            e.printStackTrace();
            finalBitmap = null;
        } catch (OutOfMemoryError e) {
            Log.e("", "OOM loading bitmap", e);
            finalBitmap = null;
        }

        if(finalBitmap == null){
            Toast toast = Toast.makeText(this, getString(R.string.low_memory), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            AppUtils.centerText(toast.getView());
            toast.show();
            hideProgressDialog();
            Intent returnIntent = new Intent();
            setResult(RESULT_CANCELED, returnIntent);
            finish();
            return;
        }

        // The callback reports RESULT_OK with the temp path after copying EXIF from the source
        // file, or RESULT_CANCELED on error.
        AppUtils.saveBitmapToTemp(finalBitmap, false, new AppUtils.SaveImageTaskResponse(){
            @Override
            public void onSaveImageTaskCompleted(String imagePath) {
                ExifUtil.copyExif(fileUri.getPath(), imagePath);
                Intent returnIntent = new Intent();
                returnIntent.putExtra("DESTURL", imagePath);
                setResult(RESULT_OK, returnIntent);
                finish();
            }

            @Override
            public void onSaveImageTaskError() {
                Intent returnIntent = new Intent();
                setResult(RESULT_CANCELED, returnIntent);
                finish();
            }
        });

        // free the filter assets and the filter list
        unloadFilterAssets(null);

        // Clearing and nulling the shared list makes the next setupFilters build it from scratch.
        if(AppUtils.filtersList != null) {
            AppUtils.filtersList.clear();
            AppUtils.filtersList = null;
        }
    }

    /**
     * The video path: the chosen filter and the custom adjustments, as the video composer's GL
     * filters, render the clip into a new file.
     */
    private void saveVideo(){
        // With "None" the array stays empty, and it also stays empty for a missing list or unknown
        // id, so only the custom adjustments copied below are applied.
        Effect[] effectsArray = new Effect[0];
        if (!currentSelectedEffect.equalsIgnoreCase("None")) {
            FilterParser.getLock();
            FilterLayoutAdapter.FilterDictionary filter = AppUtils.filtersList == null ? null : filterItemById(AppUtils.filtersList, currentSelectedEffect);
            if (filter != null) {
                List effectsList = FilterParser.effectsFromConfig(this, (ArrayList) filter.get("filterConfigs"), true);
                effectsArray = (Effect[]) effectsList.toArray(new Effect[effectsList.size()]);
            }
            FilterParser.releaseLock();
        }
        // Built without a source bitmap; the second argument is true here and false in the photo
        // paths.
        BBCImageMultiEffect videoEffect = new BBCImageMultiEffect(effectsArray, true);
        copyCustomAdjustments(videoEffect);
        final String output = new File(getCacheDir(), "filter_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
        new Mp4Composer(filePath.replace("file://", ""), output).filter(new GlMultiFilter(videoEffect)).listener(new Mp4Composer.Listener() {
            @Override
            public void onProgress(double progress) {
            }

            @Override
            public void onCompleted() {
                finishVideo(RESULT_OK, "file://" + output);
            }

            @Override
            public void onCanceled() {
                finishVideo(RESULT_CANCELED, null);
            }

            @Override
            public void onFailed(Exception exception) {
                Log.e("", "Error filtering video", exception);
                finishVideo(RESULT_CANCELED, null);
            }
        }).start();
    }

    /** The composer reports on its own thread; the result is set on the UI thread. */
    private void finishVideo(final int resultCode, final String destUrl){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hides the dialog shown in onSaveClicked; DESTURL is set only when the composer
                // succeeded.
                hideProgressDialog();
                Intent returnIntent = new Intent();
                if (destUrl != null) returnIntent.putExtra("DESTURL", destUrl);
                setResult(resultCode, returnIntent);
                finish();
            }
        });
    }

    /**
     * Recycles the source bitmap held by the input texture, then destroys the texture, input and
     * effect. That runs on the GL thread between frames, so a frame being drawn keeps them. The
     * init flag is reset so the next effect is initialized in onDrawFrame.
     */
    private void clearCurrentEffect(){
        if(currentEffect != null) {
            final BBCImageMultiEffect oldEffect = currentEffect;
            // queueEvent hands the release to the GL thread, where the effect's GL objects belong;
            // oldEffect keeps the reference after the field is cleared.
            imageView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if(oldEffect.getInput() != null && oldEffect.getInput().getTexture() != null && oldEffect.getInput().getTexture() instanceof BitmapTexture){
                        BitmapTexture oldTexture = (BitmapTexture) oldEffect.getInput().getTexture();
                        if(oldTexture != null){
                            // Recycles the bitmap that receives() took, so that decoded preview
                            // bitmap cannot be drawn again.
                            oldTexture.getBitmap().recycle();
                            oldTexture.destroy();
                        }
                        oldEffect.getInput().destroy();
                    }
                    oldEffect.destroy();
                }
            });
            // Cleared at once on the UI thread, so a frame started after this draws nothing until
            // the next effect is assigned.
            currentEffect = null;
        }
        // Reset even when there was no effect, so whichever effect is assigned next is initialized
        // in onDrawFrame.
        isEffectInitialized = false;
    }
}
