/*
 * Reads every image row from the device media store, newest first, keeps those whose parent
 * directory passes isCameraFolder, and merges them all into one album keyed "/fake_camera" whose
 * first item is a camera action tile. albumsOfCurrentUserAtPageIndex builds that single-album list
 * and falls back to a placeholder album when nothing qualifies. fillAlbum waits one second on a
 * Timer thread, then has updateFolder clear and refill the given folder in place before the
 * complete callback receives its images. A volatile cancelRequests flag is reset at the start of
 * each request and set by cancelAll or by a failed refill; when it is set, the complete callbacks
 * are skipped.
 */
package com.dordaren.picstitch.grabbers;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.dordaren.picstitch.R;
import com.dordaren.picstitch.analytics.AnalyticsEvent;
import com.dordaren.picstitch.analytics.AnalyticsLogger;
import com.dordaren.picstitch.model.ImageFolder;
import com.dordaren.picstitch.model.ImageItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CameraGrabber extends ServiceGrabber {
    /**
     * Volatile because updateFolder reads it on the Timer thread while cancelAll may write it from
     * another thread.
     */
    volatile boolean cancelRequests = false;
    ServiceGrabberProtocol.GrabberErrorCallback _errorCallback;

    public CameraGrabber(Activity activity, String name) {
        super(activity, name);
        // Local media needs no sign-in, which is why the connector methods further down are left
        // empty.
        _requiresConnection = false;
    }

    @Override
    public void albumsOfCurrentUserAtPageIndex(int pageIndex, int numberOfAlbumsPerPage,
                                               ServiceGrabberProtocol.GrabberCompleteCallback completeCallback,
                                               ServiceGrabberProtocol.GrabberErrorCallback errorCallback) {
        // Logged before the activity check, so a call that fails there is still counted.
        AnalyticsLogger.logEvent(AnalyticsEvent.Category.ALBUMS.toString(), AnalyticsEvent.Action.CAMERA.toString());
        // Without an activity there is no ContentResolver to query, so only the error callback
        // fires.
        if (_activity == null) {
            if (errorCallback != null) errorCallback.callback();
            return;
        }

        _errorCallback = errorCallback;
        // Reset so that a cancelAll from an earlier request does not abort this one.
        cancelRequests = false;
        HashMap<String, ImageFolder> folders = new HashMap<String, ImageFolder>();
        String[] thumbColumns = {MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.DATE_ADDED, MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Files.FileColumns.TITLE};
        // Restricts the files table to image rows, so videos and other files on the volume are
        // left out.
        String imageSelection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        Uri images = MediaStore.Files.getContentUri("external");
        // Newest first, so the first camera image reached is also the first one placed in the
        // album.
        String order = MediaStore.Images.Media.DATE_ADDED + " DESC";

        ContentResolver cr = _activity.getContentResolver();
        // A null cursor skips the scan entirely; the empty map then produces the placeholder album
        // below.
        Cursor imagecursor = cr.query(images,
                thumbColumns, imageSelection, null,
                order);

        if (imagecursor != null) {
            // In this method cancellation is checked only here, once before the scan, and not
            // between rows.
            if (cancelRequests) {
                imagecursor.close();
                return;
            }

            int image_column_index = imagecursor
                    .getColumnIndex(MediaStore.Images.Media._ID);
            int count = imagecursor.getCount();
            Log.v("CameraGrabber", "Found " + count + " total images.");
            for (int i = 0; i < count; i++) {
                imagecursor.moveToPosition(i);
                imagecursor.getInt(image_column_index);
                int dataColumnIndex = imagecursor
                        .getColumnIndex(MediaStore.Images.Media.DATA);

                try {
                    String originalPath = imagecursor.getString(dataColumnIndex);
                    String imageActualPath = "file://" + originalPath;
                    // Keeps the trailing slash, e.g. "/storage/emulated/0/DCIM/Camera/a.jpg" gives
                    // "/storage/emulated/0/DCIM/Camera/".
                    String folderPath = getFolderPath(originalPath);
                    String folderName = ImageFolder.retrieveNameFromPath(folderPath);

                    if (!isCameraFolder(folderPath)) {
                        continue;
                    }

                    // first camera folder will be used as the only camera folder (we have the actual path saved in a different variable)
                    // any other camera folders/DCIM will be grouped into the first one found
                    String fakeFolderPath = "/fake_camera";
                    // Case-insensitive substring test, so "/SDCard/DCIM/" and "/mnt/sdcard/DCIM/"
                    // both count.
                    boolean isSdCard = folderPath.toLowerCase().contains("sdcard");
                    boolean isCamera = isCameraFolder(folderPath);

                    // Only the first qualifying row creates the folder, so its name and the path
                    // passed with it come from the newest camera image; the action tile is added
                    // right after, ahead of every image.
                    if (folders.isEmpty()) {
                        ImageFolder folder = new ImageFolder(fakeFolderPath, folderName, imageActualPath, true, this.getClass().getSimpleName());
                        if (isSdCard) folder.type.add("SDCARD");
                        if (isCamera) folder.type.add("CAMERA");
                        folders.put(fakeFolderPath, folder);

                        // add the camera action item as the first one in this list, will only be added once
                        ImageItem actionItem = cameraActionItem();
                        folders.get(fakeFolderPath).addImage(actionItem);
                    }

                    // the item keeps the actual file path instead of the folder path
                    folderPath = imageActualPath;
                    // The second argument receives the file URI rather than a directory, since
                    // folderPath was just overwritten.
                    ImageItem imageItem = new ImageItem(originalPath, folderPath, imageActualPath, true, this.getClass().getSimpleName());
                    if (isSdCard) {
                        imageItem.type.add("SDCARD");
                        // The contains check keeps the tag single when many SD-card images arrive,
                        // and also tags the folder when its first image was not on an SD card.
                        if (!folders.get(fakeFolderPath).type.contains("SDCARD")) {
                            folders.get(fakeFolderPath).type.add("SDCARD");
                        }
                    }

                    folders.get(fakeFolderPath).addImage(imageItem);
                } catch (NullPointerException ne) {
                    // A null DATA value makes getFolderPath throw here; the scan stops, the cursor
                    // is closed and only the error callback fires.
                    ToastMessage(ne.getMessage(), Toast.LENGTH_LONG);
                    if (errorCallback != null) errorCallback.callback();
                    imagecursor.close();
                    return;
                } catch (OutOfMemoryError oe) {
                    // Low memory is handled the same way: message, error callback, cursor closed,
                    // and no complete callback.
                    ToastMessage(R.string.low_memory, Toast.LENGTH_LONG);
                    if (errorCallback != null) errorCallback.callback();
                    imagecursor.close();
                    return;
                }
            }
            imagecursor.close();
        }

        // If cancelAll ran during the scan, no callback is made at all.
        if (!cancelRequests) {
            ArrayList<Object> listOfFolders = new ArrayList<Object>();
            if (folders.isEmpty()) {
                // fake camera folder because no camera images have been found
                String folderPath = "/fake_camera";
                String folderName = "Camera";
                String imageActualPath = "CAMERA_PLACEHOLDER";

                // Gives the UI an album holding only the action tile, so the camera can still be
                // opened when no photos exist.
                folders.put(folderPath, new ImageFolder(folderPath, folderName, imageActualPath, true, this.getClass().getSimpleName()));
                folders.get(folderPath).addImage(cameraActionItem());
            }

            // The map holds at most one folder here, so the list has a single entry.
            listOfFolders.addAll(new ArrayList<ImageFolder>(folders.values()));
            if (completeCallback != null) completeCallback.callback(listOfFolders);
        }
    }

    /*
    Returns an item for the camera action tile shown in first position in the images array
        */
    private ImageItem cameraActionItem() {
        // Marker strings that identify the action tile rather than a real file.
        String originalPath = "CAMERA_ACTION";
        String imageActualPath = "CAMERA_PLACEHOLDER";
        return new ImageItem(originalPath, imageActualPath, imageActualPath, true, this.getClass().getSimpleName());
    }

    @Override
    public void fillAlbumCovers(List<ImageFolder> folders, ServiceGrabberProtocol.GrabberCompleteCallback completeCallback,
                                ServiceGrabberProtocol.GrabberErrorCallback errorCallback) {

        // Each folder is handed back unchanged, one callback per folder, stopping early if
        // cancelAll runs mid-loop.
        cancelRequests = false;

        if (completeCallback != null)
            for (ImageFolder folder : folders) {
                if (cancelRequests) return;
                completeCallback.callback(folder);
            }
    }

    private void updateFolder(ImageFolder folder, ServiceGrabberProtocol.GrabberErrorCallback errorCallback) {
        // Cleared and given the action tile first, so a refill always starts with the tile, even
        // if it then fails.
        folder.images.clear();
        folder.addImage(cameraActionItem());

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
            Log.v("CameraGrabber", "Update found " + count + " camera images.");
            for (int i = 0; i < count; i++) {
                // Checked on every row so cancelAll can stop a long scan on the Timer thread.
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

                    if (!isCameraFolder(folderPath)) {
                        continue;
                    }

                    boolean isSdCard = folderPath.toLowerCase().contains("sdcard");
                    // Every camera image maps to the same key, so only a folder whose path is
                    // "/fake_camera" gains images; any other folder ends with just the tile.
                    folderPath = "/fake_camera";

                    if (folder.path.equals(folderPath)) {
                        ImageItem imageItem = new ImageItem(originalPath, imageActualPath, imageActualPath, true, this.getClass().getSimpleName());
                        if (isSdCard) imageItem.type.add("SDCARD");

                        folder.addImage(imageItem);
                    }
                } catch (NullPointerException ne) {
                    ToastMessage(ne.getMessage(), Toast.LENGTH_LONG);
                    // Setting the flag makes fillAlbum's task skip the complete callback after
                    // this error callback.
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

    @Override
    public void fillAlbum(final ImageFolder folder, int pageIndex, final ServiceGrabberProtocol.GrabberCompleteCallback completeCallback,
                          final ServiceGrabberProtocol.GrabberErrorCallback errorCallback) {
        cancelRequests = false;

        // The scan and the complete callback run on the Timer's background thread, not on the
        // caller's thread.
        final Timer delayTimer = new Timer();
        delayTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancels the timer so its thread ends after this single run.
                delayTimer.cancel();
                updateFolder(folder, errorCallback);
                if (cancelRequests) return;
                if (completeCallback != null) completeCallback.callback(folder.images);
            }
        }, 1000);
    }

    /**
     * Rejoins all but the last "/"-separated part, each followed by "/": "/a/b/c.jpg" splits to
     * "", "a", "b", "c.jpg" and yields "/a/b/"; a name with no slash yields "". A null path
     * throws, which callers catch.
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
        // Local files need no download, so the same item goes straight back.
        if (completeCallback != null) completeCallback.callback(remoteItem);
    }

    @Override
    public void handleResume() {
    }

    @Override
    public void cancelAll() {
        // Only sets the flag; any running scan sees it at its next check, and the next request
        // clears it.
        cancelRequests = true;
    }

}
