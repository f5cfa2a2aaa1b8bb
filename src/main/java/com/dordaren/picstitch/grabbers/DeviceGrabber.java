/*
 * Groups every image row in the media store's external files table into one ImageFolder per parent
 * directory, newest first, after checking the storage-read permission on Android M and later.
 * albumsOfCurrentUserAtPageIndex builds the folders, tags each as SDCARD or CAMERA from its path,
 * and returns them ordered by sortFolderList. fillAlbum runs synchronously on the caller's thread,
 * with updateFolder clearing the given folder and rescanning all images for those whose parent
 * directory equals folder.path. A volatile cancelRequests flag, reset at the start of each request
 * and set by cancelAll or by a failed refill, stops scans between rows and suppresses the complete
 * callback.
 */
package com.dordaren.picstitch.grabbers;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.dordaren.picstitch.R;
import com.dordaren.picstitch.analytics.AnalyticsEvent;
import com.dordaren.picstitch.analytics.AnalyticsLogger;
import com.dordaren.picstitch.model.ImageFolder;
import com.dordaren.picstitch.model.ImageItem;
import com.dordaren.picstitch.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeviceGrabber extends ServiceGrabber {
    /**
     * Volatile so a cancelAll from another thread is seen by a scan running on the caller's
     * thread.
     */
    volatile boolean cancelRequests = false;
    ServiceGrabberProtocol.GrabberErrorCallback _errorCallback;

    public DeviceGrabber(Activity activity, String name) {
        super(activity, name);
        // Local media needs no sign-in; the connector methods below are left empty.
        _requiresConnection = false;
    }

    @Override
    public void albumsOfCurrentUserAtPageIndex(int pageIndex, int numberOfAlbumsPerPage,
                                               ServiceGrabberProtocol.GrabberCompleteCallback completeCallback,
                                               ServiceGrabberProtocol.GrabberErrorCallback errorCallback) {
        AnalyticsLogger.logEvent(AnalyticsEvent.Category.ALBUMS.toString(), AnalyticsEvent.Action.DEVICE.toString());
        // Without an activity there is neither a permission check nor a ContentResolver, so only
        // the error callback fires.
        if (_activity == null) {
            if (errorCallback != null) errorCallback.callback();
            return;
        }

        // on API levels > 22 reading external storage requires a runtime permission
        if (Integer.valueOf(Build.VERSION.SDK_INT) >= Build.VERSION_CODES.M) {
            // When denied, the error callback fires right away and no query is made.
            boolean hasExternalStoragePermission = _activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            if (!hasExternalStoragePermission) {
                if (errorCallback != null) errorCallback.callback();
                // Toasts must be shown on the UI thread, and this method may be running elsewhere.
                _activity.runOnUiThread(new Runnable() {
                    public void run() {
                        final Toast t = Toast.makeText(_activity, _activity.getString(R.string.permission_external_rationale), Toast.LENGTH_LONG);
                        t.setGravity(Gravity.CENTER, 0, 0);
                        AppUtils.centerText(t.getView());
                        t.show();
                    }
                });

                return;
            }
        }

        _errorCallback = errorCallback;
        // Reset so that a cancelAll from an earlier request does not abort this one.
        cancelRequests = false;
        HashMap<String, ImageFolder> folders = new HashMap<String, ImageFolder>();
        String[] thumbColumns = {MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.DATE_ADDED, MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Files.FileColumns.TITLE};
        String imageSelection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        Uri images = MediaStore.Files.getContentUri("external");
        String order = MediaStore.Images.Media.DATE_ADDED + " DESC";

        ContentResolver cr = _activity.getContentResolver();
        Cursor imagecursor = cr.query(images,
                thumbColumns, imageSelection, null,
                order);

        if (imagecursor != null) {
            int image_column_index = imagecursor
                    .getColumnIndex(MediaStore.Images.Media._ID);
            int count = imagecursor.getCount();
            for (int i = 0; i < count; i++) {
                // Checked before each row, closing the cursor so it is not left open on
                // cancellation.
                if (cancelRequests) {
                    imagecursor.close();
                    return;
                }

                imagecursor.moveToPosition(i);
                imagecursor.getInt(image_column_index);
                int dataColumnIndex = imagecursor
                        .getColumnIndex(MediaStore.Images.Media.DATA);

                try {
                    String originalPath = imagecursor.getString(dataColumnIndex);
                    String imageActualPath = "file://" + originalPath;
                    String folderPath = getFolderPath(originalPath);
                    String folderName = ImageFolder.retrieveNameFromPath(folderPath);

                    // The first row seen for a directory creates its folder; since rows are newest
                    // first, that folder is given its newest image's path. Tags are added once, at
                    // creation.
                    if (!folders.containsKey(folderPath)) {
                        ImageFolder folder = new ImageFolder(folderPath, folderName, imageActualPath, true, this.getClass().getSimpleName());
                        // Case-insensitive substring test, e.g. "/mnt/sdcard/Pictures/" is tagged
                        // SDCARD.
                        if (folderPath.toLowerCase().contains("sdcard")) folder.type.add("SDCARD");

                        if (isCameraFolder(folderPath)) {
                            folder.type.add("CAMERA");
                        }

                        folders.put(folderPath, folder);
                    }

                    // Every image is kept, whether or not its folder is a camera folder.
                    ImageItem imageItem = new ImageItem(originalPath, imageActualPath, imageActualPath, true, this.getClass().getSimpleName());
                    folders.get(folderPath).addImage(imageItem);
                } catch (NullPointerException ne) {
                    // A null DATA value makes getFolderPath throw; the scan ends with the error
                    // callback and no complete callback.
                    ToastMessage(ne.getMessage(), Toast.LENGTH_LONG);
                    if (errorCallback != null) errorCallback.callback();
                    imagecursor.close();
                    return;
                } catch (OutOfMemoryError oe) {
                    // Low memory ends the scan the same way, with the cursor closed first.
                    ToastMessage(R.string.low_memory, Toast.LENGTH_LONG);
                    if (errorCallback != null) errorCallback.callback();
                    imagecursor.close();
                    return;
                }
            }
            imagecursor.close();
        }

        // A cancelled scan produces no callback at all.
        if (!cancelRequests) {
            ArrayList<Object> listOfFolders = new ArrayList<>();
            // An empty or null cursor still yields a complete callback, with an empty list.
            listOfFolders.addAll(sortFolderList(new ArrayList<>(folders.values())));
            if (completeCallback != null) completeCallback.callback(listOfFolders);
        }
    }

    @Override
    public void fillAlbumCovers(List<ImageFolder> folders, ServiceGrabberProtocol.GrabberCompleteCallback completeCallback,
                                ServiceGrabberProtocol.GrabberErrorCallback errorCallback) {

        cancelRequests = false;

        if (completeCallback != null)
            for (ImageFolder folder : folders) {
                // Each folder is returned unchanged, one callback per folder, until cancelAll sets
                // the flag.
                if (cancelRequests) return;
                completeCallback.callback(folder);
            }
    }

    @Override
    public void fillAlbum(ImageFolder folder, int pageIndex, ServiceGrabberProtocol.GrabberCompleteCallback completeCallback,
                          ServiceGrabberProtocol.GrabberErrorCallback errorCallback) {

        // Unlike the camera grabber there is no delay; the scan blocks the calling thread.
        cancelRequests = false;
        updateFolder(folder, errorCallback);
        // updateFolder sets the flag on failure, so this check also prevents a complete callback
        // after an error callback.
        if (cancelRequests) return;
        if (completeCallback != null) completeCallback.callback(folder.images);
    }

    private void updateFolder(ImageFolder folder, ServiceGrabberProtocol.GrabberErrorCallback errorCallback) {
        // Cleared first; if the scan is cancelled or fails, the folder is left holding only the
        // rows added so far.
        folder.images.clear();
        HashMap<String, ImageFolder> folders = new HashMap<String, ImageFolder>();
        String[] thumbColumns = {MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.DATE_ADDED, MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Files.FileColumns.TITLE};
        String imageSelection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        Uri images = MediaStore.Files.getContentUri("external");
        String order = MediaStore.Images.Media.DATE_ADDED + " DESC";

        ContentResolver cr = _activity.getContentResolver();
        Cursor imagecursor = cr.query(images,
                thumbColumns, imageSelection, null,
                order);

        if (imagecursor != null) {
            int image_column_index = imagecursor
                    .getColumnIndex(MediaStore.Images.Media._ID);
            int count = imagecursor.getCount();
            Log.v("DeviceGrabber", "Update found " + count + " images.");
            for (int i = 0; i < count; i++) {
                if (cancelRequests) {
                    imagecursor.close();
                    return;
                }

                imagecursor.moveToPosition(i);
                imagecursor.getInt(image_column_index);
                int dataColumnIndex = imagecursor
                        .getColumnIndex(MediaStore.Images.Media.DATA);

                try {
                    String originalPath = imagecursor.getString(dataColumnIndex);
                    String imageActualPath = "file://" + originalPath;
                    String folderPath = getFolderPath(originalPath);

                    // Exact string match including the trailing slash, so folder.path must have
                    // come from getFolderPath, e.g. "/a/b/".
                    if (folder.path.equals(folderPath)) {
                        ImageItem imageItem = new ImageItem(originalPath, imageActualPath, imageActualPath, true, this.getClass().getSimpleName());
                        folder.addImage(imageItem);
                    }
                } catch (NullPointerException ne) {
                    ToastMessage(ne.getMessage(), Toast.LENGTH_LONG);
                    cancelRequests = true;
                    if (errorCallback != null) errorCallback.callback();
                    imagecursor.close();
                    return;
                } catch (OutOfMemoryError oe) {
                    ToastMessage(R.string.low_memory, Toast.LENGTH_LONG);
                    cancelRequests = true;
                    if (errorCallback != null) errorCallback.callback();
                    imagecursor.close();
                    return;
                }
            }

            imagecursor.close();
        }
    }

    /**
     * Rejoins all but the last "/"-separated part, each followed by "/": "/a/b/c.jpg" yields
     * "/a/b/", and a bare "c.jpg" yields "".
     */
    private String getFolderPath(String originalPath) {
        String[] pathComponents = originalPath.split("/"); // split path by / character
        StringBuilder strBuilder = new StringBuilder();

        for (int i = 0; i < pathComponents.length - 1; i++) { // exclude last component
            strBuilder.append(pathComponents[i]);
            strBuilder.append("/");
        }

        return strBuilder.toString();
    }

    /**
     * This connector hook and the next three do nothing and call neither callback.
     */
    @Override
    public void isConnected(ServiceConnectorProtocol.ConnectorCompleteCallback completeCallback,
                            ServiceConnectorProtocol.ConnectorErrorCallback errorCallback) {
    }

    @Override
    public void connectWithConnectionIsCompleteBlock(ServiceConnectorProtocol.ConnectorCompleteCallback completeCallback,
                                                     ServiceConnectorProtocol.ConnectorErrorCallback errorCallback) {
    }

    @Override
    public void disconnectWithDisconnectionIsCompleteBlock(ServiceConnectorProtocol.ConnectorCompleteCallback completeCallback,
                                                           ServiceConnectorProtocol.ConnectorErrorCallback errorCallback) {
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void downloadRemoteItem(ImageItem remoteItem, ServiceGrabberProtocol.GrabberCompleteCallback completeCallback,
                                   ServiceGrabberProtocol.GrabberErrorCallback errorCallback) {
        // Local items need no download and are passed straight back.
        if (completeCallback != null) completeCallback.callback(remoteItem);
    }

    @Override
    public void handleResume() {
    }

    @Override
    public void cancelAll() {
        // Only raises the flag; running scans stop at their next row check.
        cancelRequests = true;
    }

}
