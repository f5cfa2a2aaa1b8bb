/*
 * Shows a grid that first lists folders from a chosen image source and then the images of a tapped
 * folder, so the user can pick one or several images for the hosting IPickerActivity.
 * setGrabberType builds a ServiceGrabber for the source, and refreshCurrentGrabber asks it, off
 * the UI thread, to connect if needed and then list albums. The inner callback classes receive
 * results, swap folderList or currentImages, and post setupAdapter to the UI thread, which picks
 * the adapter from photosMode. Tapping an image downloads it through the grabber, and
 * DownloadCompleteCallback records the selection. isRefreshing blocks overlapping refreshes and is
 * released by the album, fill, failed-connection and error callbacks.
 */
package com.dordaren.picstitch.ui;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dordaren.picstitch.R;
import com.dordaren.picstitch.analytics.AnalyticsEvent;
import com.dordaren.picstitch.analytics.AnalyticsLogger;
import com.dordaren.picstitch.grabbers.CameraGrabber;
import com.dordaren.picstitch.grabbers.DeviceGrabber;
import com.dordaren.picstitch.grabbers.DropboxGrabber;
import com.dordaren.picstitch.grabbers.FacebookGrabber;
import com.dordaren.picstitch.grabbers.PicasaGrabber;
import com.dordaren.picstitch.grabbers.ServiceConnectorProtocol;
import com.dordaren.picstitch.grabbers.ServiceGrabber;
import com.dordaren.picstitch.grabbers.ServiceGrabberProtocol;
import com.dordaren.picstitch.model.ImageFolder;
import com.dordaren.picstitch.model.ImageItem;
import com.dordaren.picstitch.utils.AppUtils;
import com.dordaren.picstitch.utils.Constants.GrabberType;
import com.dropbox.chooser.android.DbxChooser;

import io.torverel.commons.android.MM_FileProvider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FragmentLoadImage extends Fragment {
    public static final String DIR_NAME = "/.PicStitch";
    /**
     * Static, so it is shared by every instance of this fragment; onDestroy sets it back to null.
     */
    public static DbxChooser mChooser;
    private static ArrayList<String> downloadingPaths = null;
    /**
     * Static, so the last chosen source outlives a fragment instance; onCreateView rebuilds the
     * grabber for it with force set.
     */
    public static GrabberType currentType = GrabberType.DEVICE;
    /**
     * Replaced with a new list by AlbumsCompleteCallback, which also repoints
     * folderAdapterTab.folders so a reused adapter shows the new list.
     */
    private List<ImageFolder> folderList = new ArrayList<ImageFolder>();
    /**
     * Replaced by FillCompleteCallback; the item click handler indexes it by grid position, so it
     * must match the list ImageAdapterTab displays.
     */
    private List<ImageItem> currentImages = new ArrayList<ImageItem>();
    /**
     * The same list is passed to ImageAdapterTab, so additions made in selectPhoto show as
     * highlights after notifyDataSetChanged.
     */
    public ArrayList<ImageItem> selectedImages = new ArrayList<ImageItem>();
    public ServiceGrabber currentGrabber;
    FolderAdapterTab folderAdapterTab = null;
    public ImageAdapterTab imageAdapterTab = null;
    /**
     * False while the grid lists folders and true while it lists images; setupAdapter and
     * refreshCurrentGrabber branch on it.
     */
    public boolean photosMode;
    /**
     * Set by startCamera and read when request code 1 returns.
     */
    public String cameraImagePath = null;
    public Button closeButton;
    public Button backButton;
    private IPickerActivity activity;
    private GridView gridView;
    /**
     * Shown as the album title; set by displayPhotos, and showAlbumTitle does nothing while it is
     * null.
     */
    private String currentFolderName = null;
    /**
     * refreshCurrentFolder uses it to find the open folder again in folderList.
     */
    private String currentFolderPath = null;
    /**
     * Guard that keeps a second refresh from starting while one is pending.
     */
    private boolean isRefreshing = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement IPickerActivity, or this cast throws
        // ClassCastException.
        this.activity = (IPickerActivity) activity;
    }

    private void createOrUpdateFolderAdapter() {
        // The adapter is identified by its class simple name. It is only reused when the grid
        // already shows folders; otherwise a new one is built, which also hides the back button
        // and album title.
        if ((gridView.getAdapter() != null) && (gridView.getAdapter().getClass().getSimpleName().equals("FolderAdapterTab")) && (folderAdapterTab != null)) {
            folderAdapterTab.notifyDataSetChanged();
        } else {
            createFolderAdapter();
        }
        // The empty-state label is in the activity's layout, not this fragment's view, and is
        // shown only when folderList is empty.
        View label = ((Activity) activity).findViewById(R.id.no_photos_label);
        if (folderList.isEmpty()) {
            label.setVisibility(View.VISIBLE);
        } else {
            label.setVisibility(View.GONE);
        }
    }

    private void createFolderAdapter() {
        folderAdapterTab = new FolderAdapterTab((Activity) activity, folderList);
        gridView.setAdapter(folderAdapterTab);
        // Dropping the image adapter makes the next fill build a fresh one, which in turn shows
        // the back button and title.
        imageAdapterTab = null;
        hideBackButton();
        hideAlbumTitle();
    }

    private void createOrUpdateImageAdapter() {
        if ((gridView.getAdapter() != null) && (gridView.getAdapter().getClass().getSimpleName().equals("ImageAdapterTab")) && (imageAdapterTab != null)) {
            imageAdapterTab.notifyDataSetChanged();
        } else {
            createImageAdapter();
        }
    }

    private void createImageAdapter() {
        // Shares selectedImages with the adapter so it can mark chosen images.
        imageAdapterTab = new ImageAdapterTab((Activity) activity, currentImages, selectedImages);
        gridView.setAdapter(imageAdapterTab);
        folderAdapterTab = null;
        // The back button and album title appear only when the image grid is built anew, not when
        // an existing one is just notified.
        showBackButton();
        showAlbumTitle();
    }

    private void setupAdapter() {
        if (!photosMode) {
            createOrUpdateFolderAdapter();
        } else {
            createOrUpdateImageAdapter();
        }
    }

    public void highlightCloseButton() {
        if (closeButton != null && closeButton.getBackground() != null && isAdded()) {
            // The isAdded check is needed because getResources throws IllegalStateException on a
            // detached fragment. MULTIPLY tints the existing background with the selected colour.
            closeButton.getBackground().setColorFilter(getResources().getColor(R.color.collage_label_color_selected), PorterDuff.Mode.MULTIPLY);
            closeButton.invalidate();
        }
    }

    public void resetCloseButton() {
        if (closeButton != null && closeButton.getBackground() != null && isAdded()) {
            closeButton.getBackground().clearColorFilter();
            closeButton.invalidate();
        }
    }

    public void hideBackButton() {
        if (backButton != null) {
            // Fades out over 300 ms, then turns INVISIBLE so the button keeps its layout space but
            // no longer takes taps.
            backButton.animate().alpha(0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    backButton.setVisibility(Button.INVISIBLE);
                }
            });
        }
    }

    public void showBackButton() {
        if (backButton != null) {
            backButton.setVisibility(View.VISIBLE);
            // Starting from alpha 0 makes the fade begin transparent. A ViewPropertyAnimator keeps
            // its listener for later animations, so setting an empty one stops the listener set in
            // hideBackButton from hiding the button again.
            backButton.setAlpha(0);
            backButton.animate().alpha(1.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });
        }
    }

    public void showAlbumTitle() {
        final TextView albumLabel = (TextView) ((Activity) activity).findViewById(R.id.albumLabel);
        final Spinner grabberSpinner = (Spinner) ((Activity) activity).findViewById(R.id.grabberSource);
        if (albumLabel != null && grabberSpinner != null && currentFolderName != null) {
            // The spinner slides up and fades out; only then is the label made visible and slid up
            // from below its own height. The empty inner listener replaces any earlier listener on
            // the label's animator.
            grabberSpinner.animate().alpha(0).translationY(-grabberSpinner.getHeight()).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    grabberSpinner.setVisibility(View.GONE);
                    albumLabel.setVisibility(View.VISIBLE);
                    albumLabel.setAlpha(0);
                    albumLabel.setTranslationY(albumLabel.getHeight());
                    albumLabel.animate().alpha(1.0f).translationY(0).setDuration(300).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                        }
                    });
                }
            });
            // The text is set at once, before the label becomes visible.
            albumLabel.setText(currentFolderName);
        }
    }

    public void hideAlbumTitle() {
        final TextView albumLabel = (TextView) ((Activity) activity).findViewById(R.id.albumLabel);
        final Spinner grabberSpinner = (Spinner) ((Activity) activity).findViewById(R.id.grabberSource);
        if (albumLabel != null && grabberSpinner != null) {
            // The reverse of showAlbumTitle: the label slides up and out, then the spinner appears
            // and slides in from an offset equal to the label's height.
            albumLabel.animate().alpha(0).translationY(-albumLabel.getHeight()).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    albumLabel.setVisibility(View.GONE);
                    grabberSpinner.setVisibility(View.VISIBLE);
                    grabberSpinner.setAlpha(0);
                    grabberSpinner.setTranslationY(albumLabel.getHeight());
                    grabberSpinner.animate().alpha(1.0f).translationY(0).setDuration(300).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                        }
                    });
                }
            });
        }
    }

    /**
     * Requests the Camera permission.
     */
    private void requestCameraPermission() {
        Log.i("PERM", "CAMERA permission has NOT been granted. Requesting permission.");

        {
            // Camera permission has not been granted yet. Request it directly.
            String permission = Manifest.permission.CAMERA;
            // Because the activity is passed here, the grant result is delivered to the activity's
            // onRequestPermissionsResult with request code 5355, not to this fragment.
            ActivityCompat.requestPermissions(
                    (Activity) activity,
                    new String[]{permission},
                    5355);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root, no parent is used for layout parameters while inflating; the returned
        // view is attached by the fragment framework.
        View v = inflater.inflate(R.layout.fragment_load_image, null);
        // Both buttons are looked up in the activity's layout, so that layout must be in place
        // before this view is created.
        closeButton = (Button) ((Activity) activity).findViewById(R.id.close_picker_button);
        backButton = (Button) ((Activity) activity).findViewById(R.id.back_picker_button);

        gridView = (GridView) v.findViewById(R.id.PhoneImageGrid);
        gridView.setDrawSelectorOnTop(false);
        // The grid starts in folder mode on the still-empty folderList; setGrabberType below fills
        // it.
        folderAdapterTab = new FolderAdapterTab((Activity) activity, folderList);
        gridView.setAdapter(folderAdapterTab);
        backButton.setVisibility(Button.INVISIBLE);

        photosMode = false;

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                Log.i("Unique", parent.getAdapter().getClass().getSimpleName());
                // Taps are routed by which adapter is installed: a folder tap opens it, an image
                // tap selects it.
                if (parent.getAdapter().getClass().getSimpleName().equals("FolderAdapterTab")) {
                    displayPhotos(position);
                } else if (parent.getAdapter().getClass().getSimpleName().equals("ImageAdapterTab")) {
                    final ImageItem image = currentImages.get(position);
                    // Only tablets catch the camera tile here. On phones it goes through
                    // downloadPhoto, and selectPhoto recognises CAMERA_ACTION once the grabber
                    // reports back.
                    if (AppUtils.isTablet((Activity) activity)) {
                        if (image.path.equals("CAMERA_ACTION")) {
                            //start camera
                            checkCameraPerms();
                            return;
                        }
                        //on tablets, we deal with texture if we can
                        boolean hasTexture = activity.chooseTexture();
                        if (!hasTexture) {
                            return;
                        }

                    }
                    if (!activity.allowMultiSelect()) {
                        downloadPhoto(image, view);
                    } else {
                        // A tap toggles: if the activity finds and deselects the path, nothing
                        // more happens. Otherwise the limit is checked on the count before this
                        // image is added. For example, with a maximum of 3 and 3 chosen, a fourth
                        // image shows the toast, while tapping one of the three deselects it.
                        boolean foundSelected = activity.deselectPhoto(image.path);
                        if (!foundSelected) {
                            if (selectedImages.size() < activity.maxSelections()) {
                                downloadPhoto(image, view);
                            } else {
                                ((Activity) activity).runOnUiThread(new Runnable() {
                                    public void run() {
                                        Toast t = Toast.makeText((Activity) activity, ((Activity) activity).getString(R.string.max_selected), Toast.LENGTH_SHORT);
                                        t.setGravity(Gravity.CENTER, 0, 0);
                                        AppUtils.centerText(t.getView());
                                        t.show();
                                    }
                                });
                            }
                        }
                    }
                }
            }
        });
        if (closeButton != null) {

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closePicker();
                }
            });
        }

        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Activity) activity).onBackPressed();

                }
            });
        }
        // force is true because a new fragment has no grabber even when currentType already
        // matches.
        setGrabberType(currentType, true);
        updateCloseButton();
        return v;
    }

    private void downloadPhoto(ImageItem item, View view) {
        // The progress dialog is keyed by item.path so that DownloadCompleteCallback can dismiss
        // this dialog.
        AppUtils.showProgressDialog((Activity) activity, view, item.path);
        DownloadCompleteCallback callback = new DownloadCompleteCallback();
        currentGrabber.downloadRemoteItem(item, callback, null);
        // Dropbox items are marked local as soon as the download is requested, without waiting for
        // the callback.
        if (currentType == GrabberType.DROPBOX) {
            item.isLocal = true;
        }
    }

    public void updateCloseButton() {
        if (closeButton != null) {
            // The check icon tells the user that closing will submit the selection; closePicker
            // submits only when the list is not empty.
            if (selectedImages.isEmpty()) {
                closeButton.setBackgroundResource(R.drawable.close);
            } else {
                closeButton.setBackgroundResource(R.drawable.check_button);
            }
        }
    }

    protected void checkCameraPerms() {
        // Runtime permission checks exist only from Android M; earlier versions grant CAMERA at
        // install, so the camera starts at once.
        if (Integer.valueOf(Build.VERSION.SDK_INT) >= Build.VERSION_CODES.M) {
            // Check if the Camera permission has been granted
            if (((Activity) activity).checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // Permission is not granted
                requestCameraPermission();
            } else {
                // Permission has already been granted
                Log.i("PERM", "GET_ACCOUNTS permission has already been granted.");

                // start camera
                startCamera();
            }
        } else {
            startCamera();
        }
    }

    private void selectPhoto(final ImageItem item) {

        // The camera tile reaches here on phones after the grabber reports back.
        if (item.path.equals("CAMERA_ACTION")) {
            checkCameraPerms();
        } else {


            // Single-select: the image goes straight to the activity and becomes the only
            // selection, so the adapter highlights just this one.
            if (!activity.allowMultiSelect()) {
                performSelectPhoto(item);
                selectedImages.clear();
                selectedImages.add(item);
                if (imageAdapterTab != null) {
                    ((Activity) activity).runOnUiThread(new Runnable() {
                        public void run() {
                            imageAdapterTab.notifyDataSetChanged();
                        }
                    });
                }
            } else {
                // Multi-select: the image is added and the activity told on the UI thread. Grabber
                // callbacks can arrive on other threads, so all UI work is posted.
                selectedImages.add(item);
                ((Activity) activity).runOnUiThread(new Runnable() {
                    public void run() {
                        activity.onSelectPhoto(item);
                    }
                });
                if (imageAdapterTab != null) {
                    ((Activity) activity).runOnUiThread(new Runnable() {
                        public void run() {
                            imageAdapterTab.notifyDataSetChanged();
                        }
                    });
                }
            }
        }
    }

    private void closePicker() {
        // Pending grabber work is cancelled first. Only multi-select with a selection submits the
        // list. Single-select has already handed its image over in selectPhoto, so closing then
        // counts as a cancel.
        currentGrabber.cancelAll();
        if (activity.allowMultiSelect() && !selectedImages.isEmpty()) {
            activity.performSelectPhotos(selectedImages);
        } else {
            activity.cancelSelection();
        }
    }

    public void returnToFolders() {
        // Acts only in image mode; pending grabber work is cancelled before the grid goes back to
        // folders.
        if (photosMode) {
            currentGrabber.cancelAll();
            createOrUpdateFolderAdapter();
            photosMode = false;
        }
    }

    public class DownloadCompleteCallback implements ServiceGrabberProtocol.GrabberCompleteCallback {
        @Override
        public void callback(Object obj) {
            // Copies the downloaded sourceUrl onto the first selected entry with the same path,
            // dismisses the dialog keyed by that path, and then selects the item.
            ImageItem item = (ImageItem) obj;

            for (ImageItem selectedItem : selectedImages) {
                if (item.path.equals(selectedItem.path)) {
                    selectedItem.sourceUrl = item.sourceUrl;
                    break;
                }
            }
            AppUtils.dismissProgressDialog((Activity) activity, item.path);
            selectPhoto(item);
        }
    }

    public class FillCompleteCallback implements ServiceGrabberProtocol.GrabberCompleteCallback {

        @Override
        public void callback(Object images) {
            // photosMode is set before the UI-thread post, so setupAdapter there builds or updates
            // the image grid. isRefreshing is released right away, possibly before the post runs.
            final List<ImageItem> filledImages = (List<ImageItem>) images;
            photosMode = true;
            AppUtils.dismissProgressDialog((Activity) activity);
            ((Activity) activity).runOnUiThread(new Runnable() {
                public void run() {
                    currentImages = filledImages;
                    if (imageAdapterTab != null) {
                        // Repointing a kept adapter at the new list lets notifyDataSetChanged show
                        // it without building a new adapter.
                        imageAdapterTab.images = currentImages;
                    }
                    setupAdapter();
                }
            });
            isRefreshing = false;
        }
    }

    public class CoversCompleteCallback implements ServiceGrabberProtocol.GrabberCompleteCallback {
        @Override
        public void callback(Object folders) {
            ImageFolder folder = (ImageFolder) folders;
            // Only redraws the grid once covers are reported. isRefreshing is left alone because
            // AlbumsCompleteCallback has already released it.
            AppUtils.dismissProgressDialog((Activity) activity);
            ((Activity) activity).runOnUiThread(new Runnable() {
                public void run() {
                    setupAdapter();
                }
            });
        }
    }

    public class AlbumsCompleteCallback implements ServiceGrabberProtocol.GrabberCompleteCallback {
        @Override
        public void callback(Object folders) {
            final ArrayList<ImageFolder> updatedFolders = (ArrayList<ImageFolder>) folders;

            photosMode = false;
            // Cover loading starts on the same list objects that the UI-thread post below installs
            // as folderList. Cover errors have no callback.
            currentGrabber.fillAlbumCovers(updatedFolders, new CoversCompleteCallback(), null);
            AppUtils.dismissProgressDialog((Activity) activity);
            ((Activity) activity).runOnUiThread(new Runnable() {
                public void run() {
                    folderList = updatedFolders;
                    if (folderAdapterTab != null) {
                        folderAdapterTab.folders = folderList;
                    }
                    setupAdapter();
                }
            });
            isRefreshing = false;
        }
    }

    private void displayPhotos(int position) {
        // position indexes folderList, which is the list FolderAdapterTab shows.
        ImageFolder folder = folderList.get(position);
        currentFolderName = folder.name;
        currentFolderPath = folder.path;
        AppUtils.showProgressDialog((Activity) activity);
        // Earlier requests are cancelled so that only this folder's fill reports back; the fill
        // starts at index 0.
        currentGrabber.cancelAll();
        currentGrabber.fillAlbum(folder, 0, new FillCompleteCallback(), new ErrorCallback());

    }

    public void setGrabberType(GrabberType type) {
        this.setGrabberType(type, false);
    }

    public void setGrabberType(GrabberType type, boolean force) {
        // Without force, choosing the current type again does nothing.
        if (force || currentType != type) {
            if (currentGrabber != null) {
                currentGrabber.cancelAll();
            }
            // Released so that the refresh below starts for the new grabber even if the old one
            // never reported back.
            isRefreshing = false;
            currentType = type;

            switch (type) {
                case DEVICE:
                    currentGrabber = new DeviceGrabber(getActivity(), "Device");
                    break;
                case FACEBOOK:
                    currentGrabber = new FacebookGrabber(getActivity(), "Facebook");
                    break;
                case PICASA:
                    currentGrabber = new PicasaGrabber(getActivity(), "Picasa");
                    break;
                case DROPBOX:
                    currentGrabber = new DropboxGrabber(getActivity(), "Dropbox");
                    break;
                case CAMERA:
                    currentGrabber = new CameraGrabber(getActivity(), "Camera");
                    break;
            }
            photosMode = false;
            // Both lists are cleared in place so the grid shows empty until the new grabber's
            // callbacks supply fresh lists; the refresh starts after that, so its lists stay.
            if (folderAdapterTab != null) {
                folderAdapterTab.folders.clear();
            }
            if (imageAdapterTab != null) {
                imageAdapterTab.images.clear();
            }
            // The refresh runs on the thread pool while the posted setupAdapter shows the
            // now-empty lists in folder mode.
            refreshCurrentGrabber();
            ((Activity) activity).runOnUiThread(new Runnable() {
                public void run() {
                    setupAdapter();
                }
            });

        }
    }

    public void performSelectPhoto(ImageItem image) {
        activity.performSelectPhoto(image);
    }

    public void refreshCurrentGrabber() {
        // The guard makes repeated calls no-ops until a callback releases it. THREAD_POOL_EXECUTOR
        // lets this task run alongside other AsyncTasks instead of queuing on the serial default.
        if (currentGrabber != null && !isRefreshing) {
            isRefreshing = true;
            AsyncTask<Void, Void, Boolean> refreshTask = new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    AppUtils.showProgressDialog((Activity) activity);
                    // In folder mode the grabber connects first when it requires a connection, and
                    // ConnectionCompleteCallback then lists albums; otherwise albums are listed
                    // directly. In image mode the open folder is fetched again.
                    if (!photosMode) {
                        if (currentGrabber._requiresConnection) {
                            currentGrabber.connectWithConnectionIsCompleteBlock(new ConnectionCompleteCallback(), new ErrorCallback());
                        } else {
                            //fetch albums with 1 pages of 500
                            currentGrabber.albumsOfCurrentUserAtPageIndex(1, 500, new AlbumsCompleteCallback(), new ErrorCallback());
                        }
                    } else {
                        refreshCurrentFolder();
                    }
                    return true;
                }
            };
            refreshTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }
    }

    private void refreshCurrentFolder() {
        // The open folder is found again by path. If it is no longer in folderList, no request is
        // made and the guard is released here; otherwise FillCompleteCallback or ErrorCallback
        // releases it.
        for (ImageFolder folder : folderList) {
            if (currentFolderPath.equals(folder.path)) {
                AppUtils.showProgressDialog((Activity) activity);
                currentGrabber.cancelAll();
                currentGrabber.fillAlbum(folder, 0, new FillCompleteCallback(), new ErrorCallback());
                return;
            }
        }
        isRefreshing = false;
    }

    private void refreshCurrentFolderInBackground() {
        // Used after a camera shot. It always refetches the open folder, whatever photosMode is,
        // and shows a dialog only if refreshCurrentFolder finds the folder.
        if (currentGrabber != null && !isRefreshing) {
            isRefreshing = true;
            AsyncTask<Void, Void, Boolean> refreshTask = new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    refreshCurrentFolder();
                    return true;
                }
            };
            refreshTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mChooser = null;

    }

    public void startCamera() {
        AnalyticsLogger.logEvent(AnalyticsEvent.Category.ALBUMS.toString(), AnalyticsEvent.Action.CAMERA.toString(), AnalyticsEvent.Label.TAKE_PHOTO.toString());
        // The photo goes to DCIM/Camera/Photo_<yyyyMMdd_HHmmss>.jpg. The name changes only once a
        // second, so two shots in the same second share a file.
        File dir =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "Photo_" + timeStamp + ".jpg";
        cameraImagePath = dir + File.separator + "Camera" + File.separator + imageFileName;
        File originalFile = new File(cameraImagePath);
        try {
            // An empty file is created first so that FileProvider has a real file to map. A
            // failure is printed, and the camera is still launched.
            originalFile.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The camera app is another app, so it is handed a content URI that it may write to; a
        // file URI would make startActivityForResult throw.
        Uri imageFileUri = FileProvider.getUriForFile(getActivity(), MM_FileProvider.Companion.getAuthority(getActivity()), originalFile);
        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, imageFileUri);
        // The write grant lets the camera app fill the file behind the content URI.
        cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            ((Activity) activity).startActivityForResult(cameraIntent, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Kept public as handleActivityResult so the activity can forward results that reach it
        // instead.
        handleActivityResult(requestCode, resultCode, data);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (currentGrabber != null) {
            // Every result goes to the grabber first, whatever the request code.
            currentGrabber.handleActivityResult(requestCode, resultCode, data);
        }
        switch (requestCode) {
            case 1:
                // Only a successful capture, with a path recorded by startCamera, is processed.
                if (resultCode == Activity.RESULT_OK && cameraImagePath != null) {
                    finishCameraTakePicture(cameraImagePath);

                }
                break;
        }

    }

    //after taking a picture with the camera
    public void finishCameraTakePicture(String path) {
        // The media scan broadcast makes the new file visible to device listings before the open
        // folder is refetched.
        this.galleryAddPic(path);
        refreshCurrentFolderInBackground();

    }


    private void galleryAddPic(String currentPhotoPath) {
        File imageFile = new File(currentPhotoPath);
        if (imageFile.exists()) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File f = new File(currentPhotoPath);
            // The scanner broadcast takes a plain file URI because it stays within the media
            // scanner request, not a grant to another app.
            Uri contentUri = Uri.fromFile(f);
            mediaScanIntent.setData(contentUri);
            ((Activity) activity).sendBroadcast(mediaScanIntent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v("FragmentLoadImage", "onResume");
        if (currentGrabber != null) {
            // The grabber is told each time the fragment resumes.
            currentGrabber.handleResume();
        }
    }

    public class ConnectionCompleteCallback implements ServiceConnectorProtocol.ConnectorCompleteCallback {
        @Override
        public void callback(Object object) {
            // The connector reports a Boolean. On failure the activity's source spinner is set to
            // index 1, the dialog dismissed and the guard released.
            boolean connected = (boolean) object;
            if (connected) {
                //fetch albums with 1 pages of 500
                currentGrabber.albumsOfCurrentUserAtPageIndex(1, 500, new AlbumsCompleteCallback(), new ErrorCallback());

            } else {
                activity.setGrabberSelection(1);
                AppUtils.dismissProgressDialog((Activity) activity);
                isRefreshing = false;
            }
        }
    }

    /**
     * One class serves as the error callback for both connecting and grabbing.
     */
    public class ErrorCallback implements ServiceConnectorProtocol.ConnectorErrorCallback, ServiceGrabberProtocol.GrabberErrorCallback {
        @Override
        public void callback() {
            // Errors dismiss the progress dialog and release the refresh guard. The grid is left
            // as it is.
            AppUtils.dismissProgressDialog((Activity) activity);
            isRefreshing = false;
        }
    }
}
