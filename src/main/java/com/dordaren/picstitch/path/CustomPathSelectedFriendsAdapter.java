/*
 * Binds rows for a list of friends with only an avatar and a name, and no checkbox, using a
 * separate row layout. Rows are recycled through a PathFriendsViewHolder kept as the view tag.
 * Avatars are fetched by DownloaderThread from the URL placed on the image view's tag. Each bind
 * holds the holder's lock and releases it in finally.
 */
package com.dordaren.picstitch.path;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordaren.picstitch.DownloaderThread;
import com.dordaren.picstitch.R;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;

public class CustomPathSelectedFriendsAdapter extends ArrayAdapter<EntityPathFriend> {
                private Context context;
                private ArrayList<EntityPathFriend> list;

                public CustomPathSelectedFriendsAdapter(Context context, ArrayList<EntityPathFriend> list) {
                                super(context, R.layout.row_layout_path_friends_select, list);
                                this.context = context;
                                this.list = list;
                }

                @Override
                public View getView(final int position, View view, ViewGroup parent) {
                                PathFriendsViewHolder holder = null;
                                View rowView = view;
                                if (rowView == null) {
                                                // Get a new instance of the row layout view
                                                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                                // Inflated with no parent, like the other adapter,
                                                // but from the selected-friends layout with its own
                                                // view ids.
                                                rowView = inflater.inflate(R.layout.row_layout_path_friends_select, null, false);

                                                // Hold the view objects in an object, that way they don't need to be "re-  finded"
                                                holder = new PathFriendsViewHolder();
                                                holder.imageView = (ImageView) rowView.findViewById(R.id.icon_path_friend_selected);
                                                holder.textView = (TextView) rowView.findViewById(R.id.label_path_name_friend_selected);
                                                // No checkbox is looked up, so holder.checkBox stays
                                                // unset for rows made here.
                                                rowView.setTag(holder);
                                } else {
                                                holder = (PathFriendsViewHolder) rowView.getTag();
                                }               
                               
                                // Serializes binding with any other code that takes the same
                                // holder lock; finally always unlocks.
                                Lock l = holder.getLock();
                               l.lock();
                               
                                try {
                                EntityPathFriend entityPathFriend = list.get(position);
                                holder.setAdapter(this);
                                if (entityPathFriend.getUrlImage() != null) {
                                                // The URL rides on the image view's tag, because the
                                                // downloader is passed only the holder.
                                                holder.imageView.setTag(entityPathFriend.getUrlImage());
                                                DownloaderThread downloader = DownloaderThread.getDownloader();
                                                downloader.download(holder);
                                } else {
                                                // A friend without a photo URL gets the default
                                                // avatar, clearing any recycled image.
                                                holder.imageView.setImageResource(R.drawable.path_avatar);
                                }             
                
                                // An empty name clears the text view, so a recycled row does not
                                // show its previous text.
                                if (!entityPathFriend.getName().isEmpty()) {
                                                // getName() is called with no null check, so a null
                                                // name throws and ends up in the catch below.
                                                holder.textView.setText(entityPathFriend.getName());
                                } else {
                                                holder.textView.setText("");
                                }
                                } catch (Exception e) {
                                                // The failure is logged and the row returned as far
                                                // as it was bound, rather than crashing the list.
                                                Log.e("CustomPathSelectedFriendsAdapter", "Failed to bind friend row", e);
                                                return rowView;
                                } finally {
                               	l.unlock();
                                }
                                return rowView;
                }             
}
