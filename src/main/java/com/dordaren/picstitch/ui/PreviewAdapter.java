/*
 * Binds a list of ImageItem entries to square grid cells, each showing a thumbnail, a checked mark
 * for paths in checkedItems and, when showDeselectButton is set, a deselect button. getView
 * recycles cells through ViewHolder and retags each child view with the current item's path or
 * source URL, so listeners attached once at inflation always read the item now shown. A thumbnail
 * comes from a ready bitmap, from Picasso by URL, or, for items whose grabberName is
 * DropboxGrabber, through a shared, lazily made DropboxGrabber whose connection callback loads it
 * with a second Picasso instance. movePreviewImageToEnd reorders and marks items, and it signals
 * the hosting IPickerActivity once every item is checked.
 */
package com.dordaren.picstitch.ui;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.dordaren.picstitch.R;
import com.dordaren.picstitch.grabbers.DropboxGrabber;
import com.dordaren.picstitch.grabbers.DropboxRequestHandler;
import com.dordaren.picstitch.grabbers.ServiceConnectorProtocol;
import com.dordaren.picstitch.model.ImageItem;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PreviewAdapter extends BaseAdapter {

    /**
     * Caches the child views of one inflated cell so recycled cells skip findViewById; it is
     * stored as the cell's own tag.
     */
    static class ViewHolder {
        public SquareImageView imageView;
        public Button deselectButton;
        public ImageView checkedImage;
    }

    /**
     * Read only when a cell is first inflated, so a later change affects only cells inflated after
     * it.
     */
    public boolean showDeselectButton = false;
    private Context context;
    public List<ImageItem> images;
    /**
     * Paths of items drawn with the checked mark; movePreviewImageToEnd adds each path at most
     * once.
     */
    public ArrayList<String> checkedItems = new ArrayList<String>();
    /**
     * Created on the first Dropbox item and then shared by all rows; picassoInstance is built
     * after the first successful connection and reused from then on.
     */
    DropboxGrabber dbGrabber = null;
    Picasso picassoInstance = null;

    public PreviewAdapter(Context context, List<ImageItem> images) {
        super();
        this.context = context;
        this.images = images;
    }

    public int getCount() {
        return (images == null) ? 0 : images.size();
    }

    public void movePreviewImageToEnd(String imgPath) {

        for (ImageItem item : images) {
            String itemSource = item.sourceUrl.replace("file://", "");
            if ((item.path.equals(imgPath)) || (itemSource.equals(imgPath))) {
                images.remove(item);
                images.add(item);
                if (!checkedItems.contains(item.path)) checkedItems.add(item.path);
                this.notifyDataSetChanged();
                if (checkedItems.size() == images.size()) {
                    IPickerActivity parentAct = (IPickerActivity)context;
                    parentAct.highlightCloseButton();
                }
                // Leaving the loop right after the list changed keeps the for-each iterator from
                // advancing over a modified list, which on fail-fast lists such as ArrayList
                // throws ConcurrentModificationException.
                break;
            }

        }
    }

    public Object getItem(int position) {
        return images.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        final ImageItem imageItem = images.get(position);
        View v = convertView;
        ViewHolder holder = null;
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

            v = inflater.inflate(R.layout.preview_item_grid_view, null, false);

            holder = new ViewHolder();
            holder.imageView = (SquareImageView) v.findViewById(R.id.item_image_view_tab);
            holder.deselectButton = (Button) v.findViewById(R.id.deselect_button);
            holder.checkedImage = (ImageView) v.findViewById(R.id.checked_image);
            // The listener is attached once per inflated cell and reads the path from the button's
            // tag, which is rebound on every call below, so it deselects the item currently shown.
            if (showDeselectButton) {
                holder.deselectButton.setVisibility(View.VISIBLE);
                holder.deselectButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Log.v("Deselect", "View: " + v.getId());
                        String path = (String)v.getTag();
                        IPickerActivity parentAct = (IPickerActivity)context;
                        parentAct.deselectPhoto(path);

                    }
                });
            } else {
                // Cells without a deselect button become drag sources instead.
                holder.imageView.setDraggable(true);
            }
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        holder.imageView.setTag(imageItem.sourceUrl);
        // Resets a recycled cell to the placeholder before loading, so the previous item's image
        // does not stay visible.
        holder.imageView.setImageResource(R.drawable.cover_photo);

        holder.checkedImage.setTag(imageItem.path);
        if (checkedItems.contains(imageItem.path)) {
            holder.checkedImage.setVisibility(View.VISIBLE);
        } else {
            holder.checkedImage.setVisibility(View.GONE);
        }

        holder.deselectButton.setTag(imageItem.path);

        // A freshly inflated cell has not been laid out yet and reports 0 by 0, while Picasso's
        // resize needs the real size, so loading waits for the first layout pass.
        final int width = holder.imageView.getWidth();
        final int height = holder.imageView.getHeight();

        if (width <= 0 && height <= 0) {
            final ViewHolder theHolder = holder;
            // Wait for layout so the thumbnail can be sized to the view
            holder.imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed at once so the load runs only for the first layout pass and not on
                    // every later one.
                    theHolder.imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    int sWidth = theHolder.imageView.getWidth();
                    int sHeight = theHolder.imageView.getHeight();
                    if (sWidth <= 0 && sHeight <= 0) {
                        return;
                    }
                    if (imageItem.grabberName.equalsIgnoreCase("DropboxGrabber")) {
                        if (dbGrabber == null) {
                            dbGrabber = new DropboxGrabber((Activity)context, "Dropbox");
                        }
                        // Each request gets its own callback that carries the target holder and
                        // size, because the grabber reports the connection result later through
                        // this callback.
                        ConnectionCompleteCallback connectionCallback = new ConnectionCompleteCallback();
                        connectionCallback.holder = theHolder;
                        connectionCallback.path = imageItem.thumbnailUrl;
                        connectionCallback.width = sWidth;
                        connectionCallback.height = sHeight;
                        dbGrabber.connectWithConnectionIsCompleteBlock(connectionCallback, null);

                    } else if (imageItem.thumbnail != null) {
                        // Pending loads for this recycled view are cancelled on both the default
                        // and the Dropbox Picasso instance, so a late download cannot replace the
                        // ready bitmap.
                        Picasso.with(context).cancelRequest(theHolder.imageView);
                        if (picassoInstance != null) picassoInstance.cancelRequest(theHolder.imageView);
                        theHolder.imageView.setImageBitmap(imageItem.thumbnail);
                    } else {
                        Picasso.with(context).load(imageItem.thumbnailUrl).placeholder(R.drawable.cover_photo)
                                .error
                                (R.drawable.no_thumbnail)
                                .resize(sWidth, sHeight).centerCrop().tag(context).into(theHolder.imageView);
                    }
                }
            });
        } else {
            if (imageItem.grabberName.equalsIgnoreCase("DropboxGrabber")) {
                if (dbGrabber == null) {
                    dbGrabber = new DropboxGrabber((Activity)context, "Dropbox");
                }
                ConnectionCompleteCallback connectionCallback = new ConnectionCompleteCallback();
                connectionCallback.holder = holder;
                connectionCallback.path = imageItem.thumbnailUrl;
                connectionCallback.width = width;
                connectionCallback.height = height;
                dbGrabber.connectWithConnectionIsCompleteBlock(connectionCallback, null);

            } else if (imageItem.thumbnail != null) {
                Picasso.with(context).cancelRequest(holder.imageView);
                if (picassoInstance != null) picassoInstance.cancelRequest(holder.imageView);
                holder.imageView.setImageBitmap(imageItem.thumbnail);

            } else if (imageItem.thumbnailUrl != null) {
                Picasso.with(context).load(imageItem.thumbnailUrl).placeholder(R.drawable.cover_photo)
                        .error
                                (R.drawable.no_thumbnail)
                        .resize(width, height).centerCrop().tag(context)
                        .into(holder.imageView);
            }
        }

        boolean found = false;

        if (found == false) {
            holder.imageView
                    .setBackgroundColor(context.getResources().getColor(R.color.canvas_background));
        }

        return v;

    }

    /**
     * Finishes a Dropbox thumbnail load once the grabber reports its connection result as a
     * Boolean; on false nothing is loaded and the placeholder stays.
     */
    public class ConnectionCompleteCallback implements ServiceConnectorProtocol.ConnectorCompleteCallback {

        ViewHolder holder;
        String path;
        int width;
        int height;

        @Override
        public void callback(Object object) {
            boolean isConnected = ((Boolean)object).booleanValue();
            if (isConnected) {
                if (picassoInstance == null) {
                    // Built once with a DropboxRequestHandler wrapping dbGrabber, so this instance
                    // resolves thumbnail paths through the grabber rather than as plain URLs.
                    picassoInstance = new Picasso.Builder(context).addRequestHandler(new DropboxRequestHandler(dbGrabber)).build();
                }
                picassoInstance
                        .load(path).placeholder(R.drawable.cover_photo).error(R.drawable.no_thumbnail)
                        .resize(width, height).centerCrop().tag(context).into(holder.imageView);
            }
        }
    }
}
