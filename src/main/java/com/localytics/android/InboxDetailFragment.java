/*
 * Shows one inbox campaign's HTML creative in a web view inside a fragment, with a spinner and an
 * error image stacked over it in a frame. The campaign arrives as a parcelable argument set by
 * newInstance. onAttach creates the web view manager, onCreate reads the campaign and hands it, a
 * JavaScript client and a message handler to that manager, and onCreateView builds the views and
 * starts loading. Loading sends a handler message that points the web view at the creative's local
 * file; if the file is missing, a priority download is requested and checked again after a delay,
 * up to three times, before an error is shown.
 */
package com.localytics.android;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.internal.partials.LocalyticsNetworkBridge;
import com.safedk.android.utils.Logger;

import java.io.File;

/**
 * The fragment is its own Handler.Callback, so load requests posted through mMessageHandler come
 * back to handleMessage on the handler's thread.
 */
public final class InboxDetailFragment extends Fragment implements Handler.Callback
{
    private static final String ARG_CAMPAIGN = "arg_campaign";

    /**
     * Delay in milliseconds between the first-download callback and the next check for the
     * creative file.
     */
    private static final long RETRY_TIMEOUT = 1000;

    /**
     * Download attempts before giving up: loadCreative(3) can recurse to loadCreative(2),
     * loadCreative(1) and loadCreative(0), and the call with 0 goes straight to showError.
     */
    private static final int NUM_CREATIVE_LOAD_TRIES = 3;

    private InboxCampaign mCampaign;
    private MarketingWebView mWebView;
    private InboxErrorImage mErrorImage;
    private ProgressBar mProgressBar;
    private MarketingWebViewManager mWebViewManager;
    private JavaScriptClient mJavaScriptClient;
    private Handler mMessageHandler;
    /**
     * Checked by the delayed retry runnable so that a check firing after onDetach does nothing.
     */
    private boolean mIsAttached;
    /**
     * Filled in by the global layout listener once the root view has a positive width and height.
     */
    private int mWebViewWidth;
    private int mWebViewHeight;
    /**
     * Set only when the host activity implements Callback; while it is null, showError falls back
     * to the built-in error image.
     */
    private Callback mActivityCallback;

    public interface Callback
    {
        public void onCreativeLoadError();
    }

    /**
     * The campaign must travel in the arguments bundle, because onCreate reads it from there and
     * throws if it is absent.
     */
    public static InboxDetailFragment newInstance(@NonNull InboxCampaign campaign)
    {
        Bundle args = new Bundle();
        args.putParcelable(ARG_CAMPAIGN, campaign);
        InboxDetailFragment detailFragment = new InboxDetailFragment();
        detailFragment.setArguments(args);
        return detailFragment;
    }

    public InboxCampaign getCampaign()
    {
        return mCampaign;
    }

    /**
     * Null until the first onAttach has run.
     */
    @Nullable
    public MarketingWebViewManager getWebViewManager()
    {
        return mWebViewManager;
    }

    @Override
    public void onAttach(Activity activity)
    {
        Localytics.Log.v("[InboxDetailFragment]: onAttach");
        super.onAttach(activity);
        // Created only once, so a retained instance that reattaches keeps the same manager and
        // only gets the new activity.
        if (mWebViewManager == null) {
            mWebViewManager = new MarketingWebViewManager(LocalyticsManager.getInstance());
        }
        mWebViewManager.setActivity(activity);
        mIsAttached = true;

        if (activity instanceof Callback) {
            mActivityCallback = (Callback)activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Localytics.Log.v("[InboxDetailFragment]: onCreate");
        super.onCreate(savedInstanceState);
        // The campaign stays null when there are no arguments or no campaign under the key, and
        // both cases end in the exception below.
        InboxCampaign campaign = null;
        if (getArguments() != null) {
            campaign = getArguments().getParcelable(InboxDetailFragment.ARG_CAMPAIGN);
            mCampaign = campaign;
        }
        if (campaign == null) {
            throw new RuntimeException(
                    "You must use InboxDetailFragment.newInstance(InboxCampaign campaign) and use FragmentManager to add it to your layout");
        }
        // Depends on onAttach having created mWebViewManager first, which the fragment lifecycle
        // ensures.
        mWebViewManager.setCampaign(mCampaign);
        mJavaScriptClient = mWebViewManager.getJavaScriptClient(null);
        Localytics.setInboxDetailFragmentDisplaying(this, true);
        // The handler is tied to the thread running onCreate, and the manager gets the same
        // handler, so both paths end in handleMessage.
        mMessageHandler = new Handler(InboxDetailFragment.this);
        mWebViewManager.setMessageHandler(mMessageHandler);
        // Retaining the instance keeps the campaign, manager and handler across activity
        // recreation, which is why onAttach reuses the existing manager.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        Localytics.Log.v("[InboxDetailFragment]: onCreateView");
        // The root is a FrameLayout, so the web view, spinner and error image overlap, and each
        // later child is drawn above the one before it.
        FrameLayout content = new FrameLayout(getActivity());
        content.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        content.setBackgroundColor(Color.TRANSPARENT);

        FrameLayout.LayoutParams webViewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webViewParams.gravity = Gravity.CENTER;
        mWebView = new MarketingWebView(getActivity(), webViewParams);
        mWebView.setWebViewClient(new InboxWebViewClient(mWebViewManager));
        mWebView.addJavascriptInterface(mJavaScriptClient, "localytics");
        // The listener runs on every layout pass until both sizes are positive, then removes
        // itself, so the size is recorded once.
        mWebView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout()
            {
                mWebViewWidth = getView().getWidth();
                mWebViewHeight = getView().getHeight();
                if (mWebViewWidth > 0 && mWebViewHeight > 0) {
                    Localytics.Log.d("Fragment Width: " + mWebViewWidth + " Height: " + mWebViewHeight);
                    mWebView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
        // Back moves through the web view's history first; when there is no history, false lets
        // the host handle Back as usual.
        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Only the key-down event is acted on, so one press goes back at most one page.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    WebView webView = (WebView)v;

                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            if (webView.canGoBack()) {
                                webView.goBack();
                                return true;
                            }
                            break;
                    }
                }
                return false;
            }
        });

        content.addView(mWebView);

        // Hidden by default and shown only while a download is awaited.
        mProgressBar = new ProgressBar(getActivity());
        FrameLayout.LayoutParams progressBarParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressBarParams.gravity = Gravity.CENTER;
        mProgressBar.setLayoutParams(progressBarParams);
        mProgressBar.setVisibility(View.GONE);
        content.addView(mProgressBar);

        mErrorImage = new InboxErrorImage(getActivity());
        // A 32 dp square centered over the content.
        FrameLayout.LayoutParams errorImageParams = new FrameLayout.LayoutParams(Utils.dpToPx(32, getActivity()), Utils.dpToPx(32, getActivity()));
        errorImageParams.gravity = Gravity.CENTER;
        mErrorImage.setLayoutParams(errorImageParams);
        mErrorImage.setVisibility(View.GONE);

        content.addView(mErrorImage);
        // Called only after the spinner and error image exist, because every path through
        // loadCreative may change their visibility.
        loadCreative(NUM_CREATIVE_LOAD_TRIES);

        return content;
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        try {
            // Code 2 is the only message handled; any other code is ignored. Failures are logged,
            // and true is always returned so the message counts as handled.
            switch (msg.what) {
                case 2: // load url
                    LocalyticsNetworkBridge.webviewLoadUrl(mWebView, (String)msg.obj);
                    break;
            }
        } catch (Exception e) {
            Localytics.Log.e(String.format("Main handler can't handle message %s", String.valueOf(msg.what)), e);
        }
        return true;
    }

    /**
     * Loads the creative if its file is already on disk. Otherwise it asks for a download and,
     * after each download callback plus RETRY_TIMEOUT, checks again, using one attempt from
     * numRetries per round.
     */
    private void loadCreative(final int numRetries)
    {
        final String url = (String)mCampaign.getWebViewAttributes().get("html_url");
        // A null or empty html_url cannot be loaded, so it fails at once without any download.
        if (!TextUtils.isEmpty(url)) {
            if (creativePathExists()) {
                mMessageHandler.obtainMessage(2, url).sendToTarget();
            } else {
                if (numRetries > 0) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    // Only the first download callback starts the delayed check; that check either
                    // loads the file or starts the next attempt.
                    Localytics.priorityDownloadCreative(mCampaign, new CreativeManager.FirstDownloadedCallback() {
                        @Override
                        public void onFirstDownloaded()
                        {
                            // Wait briefly before checking for the downloaded creative
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Skipped once detached, which also ends the retry chain,
                                        // since no further attempt is started.
                                        if (mIsAttached) {
                                            if (creativePathExists()) {
                                                mProgressBar.setVisibility(View.GONE);
                                                mMessageHandler.obtainMessage(2, url).sendToTarget();
                                            } else {
                                                // The download finished but the file is still
                                                // missing, so another round begins with one attempt
                                                // fewer.
                                                loadCreative(numRetries - 1);
                                            }
                                        }
                                    } catch (Exception e) {
                                        Localytics.Log.e("InboxDetailFragment loadCreative exception", e);
                                    }
                                }
                            }, RETRY_TIMEOUT);
                        }
                    });
                } else {
                    showError();
                }
            }
        } else {
            showError();
        }
    }

    private boolean creativePathExists()
    {
        final String url = (String)mCampaign.getWebViewAttributes().get("html_url");
        final Uri uri = Uri.parse(url);
        final File file = new File(uri.getPath());
        return file.exists();
    }

    /**
     * The spinner is hidden first, so an error never shows while a download still looks to be in
     * progress.
     */
    private void showError()
    {
        mProgressBar.setVisibility(View.GONE);

        if (mActivityCallback != null) {
            mActivityCallback.onCreativeLoadError();
        } else {
            // If no callback is set up, still handle things the "old" way
            mErrorImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        Localytics.Log.v("[InboxDetailFragment]: onViewCreated");
        super.onViewCreated(view, savedInstanceState);
    }

    @Override public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        Localytics.Log.v("[InboxDetailFragment]: onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState)
    {
        Localytics.Log.v("[InboxDetailFragment]: onViewStateRestored");
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onStart()
    {
        Localytics.Log.v("[InboxDetailFragment]: onStart");
        super.onStart();
    }

    @Override
    public void onResume()
    {
        Localytics.Log.v("[InboxDetailFragment]: onResume");
        super.onResume();
    }

    @Override
    public void onPause()
    {
        Localytics.Log.v("[InboxDetailFragment]: onPause");
        super.onPause();
    }

    @Override
    public void onStop()
    {
        Localytics.Log.v("[InboxDetailFragment]: onStop");
        super.onStop();
    }

    @Override
    public void onDestroyView()
    {
        Localytics.Log.v("[InboxDetailFragment]: onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        Localytics.Log.v("[InboxDetailFragment]: onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy()
    {
        Localytics.Log.v("[InboxDetailFragment]: onDestroy");
        super.onDestroy();
        // Clears the displaying flag set in onCreate, after the base class has finished destroying
        // the fragment.
        Localytics.setInboxDetailFragmentDisplaying(this, false);
    }

    @Override
    public void onDetach()
    {
        Localytics.Log.v("[InboxDetailFragment]: onDetach");
        super.onDetach();
        // The manager is kept for reuse on a later attach, but its activity reference is dropped
        // so the old activity is not held.
        mWebViewManager.setActivity(null);
        mIsAttached = false;
        mActivityCallback = null;
    }

    /**
     * An inner class, so it can reach the fragment's mJavaScriptClient when a page finishes
     * loading.
     */
    public final class InboxWebViewClient extends MarketingWebView.MarketingWebViewClient
    {
        public InboxWebViewClient(MarketingWebViewManager webViewManager)
        {
            super(webViewManager);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            Logger.d("Localytics|SafeDK: Execution> Lcom/localytics/android/InboxDetailFragment$InboxWebViewClient;->onPageFinished(Landroid/webkit/WebView;Ljava/lang/String;)V");
            // Reports the finished page to CreativeInfoManager before the fragment's own handling.
            CreativeInfoManager.onWebViewPageFinished("com.localytics.android", view, url);
            Localytics.Log.v("[InboxDetailFragment]: onPageFinished");
            DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
            final float density = metrics.density;
            // Runs after every finished page, including pages reached by links, loading the
            // JavaScript client's bridge string into the same web view.
            LocalyticsNetworkBridge.webviewLoadUrl(view, mJavaScriptClient.getJavaScriptBridge());
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request)
        {
            // The base client decides the response first, and the value CreativeInfoManager
            // returns is what the web view receives.
            return CreativeInfoManager.onWebViewResponseWithHeaders("com.localytics.android", view, request, super.shouldInterceptRequest(view, request));
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url)
        {
            // The variant that receives only a URL string gets the same pass-through treatment,
            // using the CreativeInfoManager call that takes a URL instead of the request.
            return CreativeInfoManager.onWebViewResponse("com.localytics.android", url, super.shouldInterceptRequest(view, url));
        }

        @Override
        public void onLoadResource(WebView view, String url)
        {
            // The base class handles the resource first, and CreativeInfoManager is told about it
            // afterwards.
            super.onLoadResource(view, url);
            CreativeInfoManager.onResourceLoaded("com.localytics.android", view, url);
        }
    }
}
