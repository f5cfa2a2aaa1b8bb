package com.dordaren.picstitch.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dordaren.picstitch.R;
import com.dordaren.picstitch.grabbers.DropboxGrabber;
import com.dordaren.picstitch.grabbers.DropboxRequestHandler;
import com.dordaren.picstitch.grabbers.ServiceConnectorProtocol;

import it.sephiroth.android.library.picasso.Picasso;

/**
 * Base of the picker's folder and image grids: loads a cell's thumbnail from its bitmap or URL.
 * "dropbox:" URLs go through a Picasso instance with the DropboxRequestHandler, as in PreviewAdapter.
 */
abstract class ThumbnailGridAdapter extends BaseAdapter {
    protected final Activity activity;
    private Picasso dropboxPicasso = null;

    ThumbnailGridAdapter(Activity activity) {
        this.activity = activity;
    }

    void loadThumbnail(String grabberName, Bitmap thumbnail, String url, ImageView view) {
        if (thumbnail != null) {
            view.setImageBitmap(thumbnail);
        } else if (url == null) {
            view.setImageResource(R.drawable.no_thumbnail);
        } else if ("DropboxGrabber".equalsIgnoreCase(grabberName)) {
            if (dropboxPicasso == null) {
                DropboxGrabber dbGrabber = new DropboxGrabber(activity, "Dropbox");
                // Builds the grabber's session from the stored token; the grid shows Dropbox items
                // only after a connection, so no sign-in starts here.
                dbGrabber.connectWithConnectionIsCompleteBlock(new ServiceConnectorProtocol.ConnectorCompleteCallback() {
                    @Override
                    public void callback(Object object) {
                    }
                }, null);
                dropboxPicasso = new Picasso.Builder(activity).addRequestHandler(new DropboxRequestHandler(dbGrabber)).build();
            }
            dropboxPicasso.load(url).placeholder(R.drawable.loading_thumbnail).error(R.drawable.no_thumbnail)
                    .fit().centerCrop().tag(activity).into(view);
        } else {
            Picasso.with(activity).load(url).placeholder(R.drawable.loading_thumbnail).error(R.drawable.no_thumbnail)
                    .fit().centerCrop().tag(activity).into(view);
        }
    }
}
