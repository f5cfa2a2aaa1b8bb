/*
 * Runs a print checkout for one image. onCreate reads the image URI and product group from the
 * intent, builds a WebView, shows a spinner, and starts WalgreensTask, which creates and
 * initialises the checkout context on a pool thread and uploads the image. The SDK reports back
 * through statusListener and progressListener; onComplete posts the cart, shows the WebView,
 * copies the cart's cookies for the checkout URL, loads it and deletes the temp image.
 * CustomWebViewClient closes the screen on a cancel page or arms shouldFinish after success, which
 * the touch listener then acts on. The context the task creates is shared with the listeners and
 * with onDestroy, which releases it.
 */
package com.dordaren.picstitch.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dordaren.picstitch.R;
import com.dordaren.picstitch.utils.AppUtils;
import com.dordaren.picstitch.utils.Constants;
import com.vungle.publisher.VunglePub;
import com.walgreens.quickprint.sdk.LocalCart;
import com.walgreens.quickprint.sdk.RemoteCart;
import com.walgreens.quickprint.sdk.UploadProgressListener;
import com.walgreens.quickprint.sdk.UploadStatus;
import com.walgreens.quickprint.sdk.UploadStatusListener;
import com.walgreens.quickprint.sdk.WagCheckoutContext;
import com.walgreens.quickprint.sdk.WagCheckoutContextException;
import com.walgreens.quickprint.sdk.WagCheckoutContextFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WalgreensActivity extends Activity
{
    /**
     * Holds this activity so the anonymous listeners and runnables below can build dialogs and
     * post to the UI thread from SDK callbacks.
     */
    private Activity activity;
    /**
     * Non-cancelable spinner shown from onCreate until the upload completes or fails with an SDK
     * error code in the handled range.
     */
    private ProgressDialog progressDialog;
    /**
     * Raw string from the pathBitmap extra, parsed into pathFile; both the upload and the later
     * temp-file delete resolve pathFile to a real path.
     */
    private String path;
    private Uri pathFile;
    /**
     * Passed unchanged to checkoutContext.init; stays null when the intent carries no extras.
     */
    private String productGroupID;
    /**
     * Assigned on the background thread by WalgreensTask and read later by the upload callbacks
     * and onDestroy.
     */
    private WagCheckoutContext checkoutContext;
    /**
     * Set by CustomWebViewClient once a loaded URL contains pageName=Successfully; the next finger
     * lift on the WebView then closes the screen.
     */
    private boolean shouldFinish = false;

    /**
     * Shared ad SDK instance; this screen only forwards pause and resume to it.
     */
    final VunglePub vunglePub = VunglePub.getInstance();
    private static final String PUBLISHER_ID = "YOUR_PUBLISHER_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d("Unique", "onCreate WG");

        activity = this;

        // Extras are read only when present; without them path, pathFile and productGroupID all
        // stay null.
        Bundle b = getIntent().getExtras();

        if (b != null)
        {
            path = getIntent().getStringExtra("pathBitmap");
            // finish() in the catch only marks the activity to close; the rest of onCreate,
            // including starting the background task, still runs.
            try{
                 pathFile = getImageUri(path);
            }catch (NullPointerException e)
            {
                finish();
            }

            productGroupID = getIntent().getStringExtra("productGroupID");
        }

        // The WebView is built now but not shown: the content stays blank behind the spinner until
        // onComplete sets it as the content view.
        checkOutContainer = new WebView(this);
        // No cache and no saved form data or passwords, so checkout pages are not served from
        // cache and entered details are not kept; JavaScript is on for the checkout pages.
        checkOutContainer.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        checkOutContainer.getSettings().setSaveFormData(false);
        checkOutContainer.getSettings().setSavePassword(false);
        checkOutContainer.getSettings().setJavaScriptEnabled(true);
        checkOutContainer.setVerticalScrollBarEnabled(false);
        checkOutContainer.setHorizontalScrollBarEnabled(false);
        checkOutContainer.setWebViewClient(new CustomWebViewClient());
        checkOutContainer.setWebChromeClient(new WebChromeClient());
        checkOutContainer.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {

                // Only a finger lift counts. After success (shouldFinish) any tap closes the
                // screen; otherwise a hit of unknown type (0) asks the WebView for the focused
                // node's link data, which is delivered to TagHandler.
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    if (shouldFinish)
                        finish();

                    WebView.HitTestResult ht = ((WebView) v).getHitTestResult();
                    if (ht != null)
                    {
                        Log.v("", "ht.getType()=" + ht.getType());
                        if (ht.getType() == 0)
                        {
                            Message msg = new Message();
                            msg.setTarget(new TagHandler());
                            checkOutContainer.requestFocusNodeHref(msg);
                        }
                    }
                }
                return false; // call through to other handling
            }
        });


        // Not cancelable, so the user can't dismiss it while the upload runs; it is dismissed in
        // onComplete or before an error dialog.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

        // Runs on the thread pool executor so the SDK setup and upload run off the UI thread.
        WalgreensTask wt = new WalgreensTask();
        wt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private WebView checkOutContainer;

    /**
     * Receives the Message filled by requestFocusNodeHref, reads the tapped node's src from its
     * bundle and compares that image name against several checkbox and login button file names;
     * any exception is swallowed.
     */
    private class TagHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            String src = (String) data.getString("src");
            Log.v("", "src=" + src);

            try
            {

                if (src != null)
                {
                    if (!src.endsWith("Checked.png") && !src.endsWith("Check-Box-Checked.png"))
                    {
                        if (!src.endsWith("Unchecked.png") && !src.endsWith("Check-Box-Unhecked.png"))
                        {
                            if (!src.endsWith("SplashFb-2x.png"))
                            {
                                if (src.endsWith("loginFbBtn.png"))
                                {
                                }
                            } else
                            {
                            }
                        } else
                        {
                        }
                    } else
                    {
                    }
                }
            } catch (Exception e)
            {
            }
        }
    }

    /**
     * Watches every resource load rather than only page loads, so the cancel and success markers
     * are seen even when they appear in a subresource URL.
     */
    private class CustomWebViewClient extends WebViewClient
    {

        @Override
        public void onLoadResource(WebView view, String url)
        {
            super.onLoadResource(view, url);

            Log.v("onLoadResource", "url= " + url);
            // pageName=Cancel closes the screen at once; pageName=Successfully only arms
            // shouldFinish, so the success page stays visible until the next tap.
            if (url.contains("pageName=Cancel"))
            {
                finish();
            }

            if(url.contains("pageName=Successfully"))
            {
                Log.d("Unique", "shouldFinish now");
                shouldFinish = true;
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            Log.v("shouldOverrideUrlLoading", "view=" + view + " url=" + url);
            // Returning the default lets the WebView load links itself, keeping checkout
            // navigation inside this screen.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(final WebView view, final String url, final Bitmap favicon)
        {
            Log.d("", "onPageStarted: url = " + url);
            super.onPageStarted(view, url, favicon);
        } // end onPageStarted()

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            Log.v("onPageFinished", "url= " + url);
        } // end onPageFinished()

    } // end WebViewClient class

    @Override
    protected void onPause()
    {
        super.onPause();
        // Forwards the lifecycle to the ad SDK; onResume below does the same.
        vunglePub.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        vunglePub.onResume();
    }

    /**
     * Receives the SDK's upload outcome. These callbacks are not assumed to arrive on the UI
     * thread, so dialogs and view changes are posted to it.
     */
    UploadStatusListener statusListener = new UploadStatusListener()
    {

        @Override
        public void onSuccess(File arg0)
        {
            Log.v("UploadStatusListener onSuccess", "arg0=" + arg0);
        }

        @Override
        public void onError(WagCheckoutContextException arg0, File arg1)
        {
            Log.v("UploadStatusListener onError", "WagCheckoutContextException code=" + arg0.getErrorCode() + " message=" + arg0.getMessage());
            Log.v("", "Error code=" + arg0.getErrorCode());

            final int errorCode = arg0.getErrorCode();
            // Only codes 901 through 923 get a dialog; for example 905 shows "SDK is not
            // initialized", 909 "Upload failed." and 912 the generic "SDK Error". A code such as
            // 950 is only logged and leaves the spinner up.
            if (arg0.getErrorCode() >= 901 && arg0.getErrorCode() <= 923)
            {
                try
                {
                    // Dismissed before the alert so the non-cancelable spinner doesn't sit over
                    // it; a failed dismiss is ignored.
                    progressDialog.dismiss();
                }catch (Exception e){}

                activity.runOnUiThread(new Runnable()
                {

                    public void run()
                    {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                            switch (errorCode)
                            {
                                case 905:
                                    builder.setMessage("SDK is not initialized");
                                    break;

                                case 909:
                                    builder.setMessage("Upload failed.");
                                    break;

                                default:
                                    builder.setMessage("SDK Error");
                                    break;
                            }

                            builder.setTitle("Alert").setIcon(R.drawable.ic_alert)
                                    .setCancelable(false)
                                    .setNegativeButton("OK", new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog,
                                                            int id)
                                        {
                                            // OK closes the whole screen, since the checkout can't
                                            // continue after an SDK error.
                                            finish();
                                            dialog.cancel();
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();

                    }
                });
            }
        }

        @Override
        public void onComplete(final ArrayList<UploadStatus> arg0)
        {
            Log.v("UploadStatusListener onComplete", "arg0=" + arg0.getClass());

            // Only logs each file's status code; the flow goes on to checkout whatever the codes
            // are.
            Iterator iterator = arg0.iterator();
            while (iterator.hasNext())
            {
                UploadStatus uploadStatus = (UploadStatus) iterator.next();
                Log.v("UploadStatusListener onComplete uploadStatus.getStatusCode()", "" + uploadStatus.getStatusCode());
            }

            try
            {
                // The local cart's size and image list are read only for logging.
                LocalCart cart = checkoutContext.getLocalCart();
                int maxCartSize = cart.getMaxCartSize();
                Log.v("", "maxCartSize=" + maxCartSize);
                ArrayList<String> aStrings = cart.getImages();
                iterator = aStrings.iterator();
                while (iterator.hasNext())
                {
                    String string = (String) iterator.next();
                    Log.v("", "string=" + string);
                }

                // Posting the cart returns the remote cart that holds the checkout URL and the
                // session cookies the WebView needs. A WagCheckoutContextException here skips the
                // whole checkout display, and only the dismiss in the finally block runs.
                RemoteCart cart2 = checkoutContext.postCart(null);

                String checkoutUrl = cart2.getCheckoutUrl();
                Log.v("", "checkoutUrl=" + checkoutUrl);

                List<String> cookies = cart2.getCookies();

                // The WebView replaces the blank content only now. Until this point the spinner is
                // the only thing on screen. This callback is not assumed to arrive on the UI thread,
                // so the view calls are posted there.
                activity.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        activity.setContentView(checkOutContainer);
                    }
                });

                // Session cookies are cleared first and the thread pauses one second before the
                // cart's cookies are set, so the clearing is done before the new cookies are
                // written for the checkout URL; sync then pushes them to storage before the page
                // load is posted.
                CookieSyncManager.createInstance(activity);
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeSessionCookie();
                try
                {
                    Thread.sleep(1000);
                } catch (InterruptedException e1)
                {
                    e1.printStackTrace();
                }

                iterator = cookies.iterator();
                while (iterator.hasNext())
                {
                    String cookie = (String) iterator.next();
                    cookieManager.setCookie((String) checkoutUrl, (String) cookie);
                }

                CookieSyncManager.getInstance().sync();

                // loadUrl is posted only after the cookies are set and synced, so the first
                // request carries the checkout session.
                activity.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        checkOutContainer.loadUrl(checkoutUrl);
                    }
                });
                Log.v("", "checkoutUrl= " + checkoutUrl);
                // The temp image is removed once checkout is under way; see deletedTempFile for
                // what gets deleted.
                deletedTempFile(pathFile);

                try{progressDialog.dismiss();
                }catch (Exception e){}
            } catch (WagCheckoutContextException e)
            {
                e.printStackTrace();
            }finally
            {
                // The finally block dismisses again, so the spinner goes away on both the success
                // and the exception path.
                progressDialog.dismiss();
            }
        }

        @Override
        public void onCancelUpload()
        {
            Log.v("UploadStatusListener onCancelUpload", "-->");


            // Show the dialog on the main thread
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Reached when the SDK reports an upload cancel; OK on this alert closes the
                    // screen, as with the error dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                    builder.setMessage("Unable to upload image, please try again.");

                    builder.setTitle("Alert").setIcon(R.drawable.ic_alert)
                            .setCancelable(false)
                            .setNegativeButton("OK", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog,
                                                    int id)
                                {
                                    finish();
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });
        }
    };

    UploadProgressListener progressListener = new UploadProgressListener()
    {

        @Override
        public void onProgress(double arg0, File arg1)
        {
            // Truncates the reported progress for logging, so 47.9 becomes 47; nothing is shown to
            // the user.
            int progress = (int) arg0;
            Log.v("UploadProgressListener onProgress", "arg0=" + (int) progress + " arg1" + arg1);
        }
    };

    public Uri getImageUri(String inImage)
    {
        // Parses the intent string as it stands, with no check that it names an existing image.
        Uri imgUri = Uri.parse(inImage);

        return imgUri;
    }

    /**
     * This removes both the file on disk and the content provider row. A missing real path skips
     * only the file delete.
     */
    private void deletedTempFile(Uri pathFile)
    {
        // Resolves the URI the same way the upload in WalgreensTask does, so the deleted file is
        // the one that was sent.
        String realPath = AppUtils.getRealPathFromURI(activity, pathFile);

        if (realPath != null && !realPath.isEmpty())
        {
            File file = new File(realPath);
            file.delete();
        }

        activity.getContentResolver().delete(pathFile, null, null);
    }

    /**
     * Creates and initialises the checkout context, registers both listeners and starts the
     * upload. onPostExecute adds nothing, so the rest of the flow is driven by the SDK callbacks.
     */
    private class WalgreensTask extends AsyncTask<Void, Void, Void>
    {

        @Override
        protected Void doInBackground(Void... params)
        {

            try
            {
                checkoutContext = WagCheckoutContextFactory.createContext(getApplication());
                // init receives the app name, a key, PUBLISHER_ID, productGroupID from the intent,
                // the environment type from Constants and a version string.
                checkoutContext.init("picstitch",
                        "YOUR_WALGREENS_API_KEY",
                        null,
                        PUBLISHER_ID,
                        productGroupID,
                        Constants.ENVIRONMENT_TYPE,
                        "1.0.0");
            } catch (WagCheckoutContextException e)
            {
                e.printStackTrace();
            }
            // The listeners are set before uploadImages, so the upload's callbacks have somewhere
            // to go.
            checkoutContext.setUploadProgressListener(progressListener);
            checkoutContext.setUploadStatusListener(statusListener);
            ArrayList<File> files = new ArrayList<File>();
            // The upload list holds a single file. When the URI yields no real path, nothing is
            // uploaded and pending uploads are cancelled instead.
            String realPath = AppUtils.getRealPathFromURI(activity, pathFile);

            if (realPath != null && !realPath.isEmpty())
            {
                File file = new File(realPath);
                files.add(file);

                Log.d("Unique", "file = " + realPath);
                checkoutContext.uploadImages(files);
            }
            else
            {

                try
                {
                    checkoutContext.cancelUploads();
                } catch (WagCheckoutContextException e)
                {
                    e.printStackTrace();
                }
            }



            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {

        //Check if the web view can go back to the previous page.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && checkOutContainer != null && checkOutContainer.canGoBack())
        {
            //Move back to the previous page.
            checkOutContainer.goBack();
            return true;
        }

        // Any other key, or Back with no web history, falls through to the default, so Back on the
        // first checkout page closes the screen.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy()
    {
        // The context lives as long as the screen, so a brief switch to another app keeps the
        // upload and checkout. It stays null until the background task assigns it, so closing
        // early skips destroy.
        if (checkoutContext != null) {
            try
            {
                checkoutContext.destroy();
            } catch (WagCheckoutContextException e)
            {
                e.printStackTrace();
            }
        }

        super.onDestroy();
    }

}
