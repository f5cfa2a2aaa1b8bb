/*
 * Each row loads one sample image's "ImageURL" from the pack data into an ImageView that is the
 * inflated item's root. Rows keep the list's order, so a row's position matches its page in the
 * pager.
 */
package com.dordaren.picstitch.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dordaren.picstitch.R;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The thumbnail strip of a pack's detail screen: one thumbnail a sample image ("ImageURL"), in
 * the order of the pack's "SampleImages", so a thumbnail's position is its pager page.
 */
public class SampleTexturesAdapter extends RecyclerView.Adapter<SampleTexturesAdapter.ViewHolder> {
    private final Context mContext;
    private final ArrayList<HashMap<String, Object>> mPackImages;

    public SampleTexturesAdapter(Context context, RecyclerView recyclerView, ArrayList<HashMap<String, Object>> packImages) {
        mContext = context;
        mPackImages = packImages;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.sample_texture_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Casts the "ImageURL" value to String, so that entry must hold a String or be absent;
        // when it is absent the value is null.
        String imageURL = (String) mPackImages.get(position).get("ImageURL");
        // fit() waits until the view is measured and then resizes to it. centerCrop fills the
        // thumbnail square, and a failed load shows the no-thumbnail image.
        Picasso.with(mContext).load(imageURL).error(R.drawable.no_thumbnail).fit().centerCrop().into(holder.image);
    }

    @Override
    public int getItemCount() {
        // A null pack list is shown as an empty strip.
        return mPackImages == null ? 0 : mPackImages.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView image;

        public ViewHolder(View itemView) {
            super(itemView);
            // The item layout's root must be an ImageView; otherwise this cast throws when the
            // holder is created.
            image = (ImageView) itemView;
        }
    }
}
