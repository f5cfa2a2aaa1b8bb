/*
 * Binds friend rows (avatar, name, checkbox) for a list view and records each row's checked state
 * in a boolean array indexed by list position. The array is shared with the owner, which reads it
 * when the user finishes. Recycled row views keep their widgets in a PathFriendsViewHolder stored
 * as the view tag. Avatars are requested from DownloaderThread with that holder, after the
 * friend's image URL has been put on the image view's tag. Binding runs while holding the holder's
 * lock.
 */
package com.dordaren.picstitch.path;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordaren.picstitch.DownloaderThread;
import com.dordaren.picstitch.R;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;

public class CustomPathFriendsAdapter extends ArrayAdapter<EntityPathFriend> {
                private Context context;
                private ArrayList<EntityPathFriend> list;
                /**
                 * Same array object the caller keeps; its length must cover every position, or the
                 * index access throws and the catch returns a partly bound row.
                 */
                boolean[] checkBoxState;

                public CustomPathFriendsAdapter(Context context, ArrayList<EntityPathFriend> list, boolean[] checkBoxState) {
                                super(context, R.layout.row_layout_path_friends, list);
                                this.context = context;
                                this.list = list;
                                this.checkBoxState = checkBoxState;
                }

                @Override
                public View getView(final int position, View view, ViewGroup parent) {
                                PathFriendsViewHolder holder = null;
                                View rowView = view;
                                if (rowView == null) {
                                                // Get a new instance of the row layout view
                                                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                                // Inflated without a parent, so the row's root
                                                // layout parameters from XML are not applied against
                                                // the list.
                                                rowView = inflater.inflate(R.layout.row_layout_path_friends, null, false);

                                                // Hold the view objects in an object, that way they don't need to be "re-  finded"
                                                holder = new PathFriendsViewHolder();
                                                holder.imageView = (ImageView) rowView.findViewById(R.id.icon_path_friend);
                                                holder.textView = (TextView) rowView.findViewById(R.id.label_path_name_friend);
                                                holder.checkBox = (CheckBox) rowView.findViewById(R.id.check_box_path_select_friend);
                                                // Saving the holder as the tag lets a recycled view
                                                // skip the findViewById lookups on later binds.
                                                rowView.setTag(holder);
                                } else {
                                                holder = (PathFriendsViewHolder) rowView.getTag();
                                }
                               
                                // The holder's lock is held for the whole bind and released in
                                // finally, so binding is serialized with any other code taking the
                                // same lock.
                                Lock l = holder.getLock();
                                l.lock();
                               
                                try {
                                EntityPathFriend entityPathFriend = list.get(position);
                                holder.setAdapter(this);
                                if (entityPathFriend.getUrlImage() != null) {
                                                // The download call gets only the holder, so the URL
                                                // travels on the image view's tag.
                                                holder.imageView.setTag(entityPathFriend.getUrlImage());
                                                DownloaderThread downloader = DownloaderThread.getDownloader();
                                                downloader.download(holder);
                                } else {
                                                // Without a URL the default avatar is set, which
                                                // also replaces an image left in a recycled row.
                                                holder.imageView.setImageResource(R.drawable.path_avatar);
                                }             
                
                                // A missing or empty name clears the text view, so a recycled
                                // row does not show its previous text.
                                if (entityPathFriend.getName() != null && !entityPathFriend.getName().isEmpty()) {
                                                holder.textView.setText(entityPathFriend.getName());
                                } else {
                                                holder.textView.setText("");
                                }
                               
                                // A new listener is attached on each bind; it captures this call's
                                // final position, so a click writes into this row's slot even
                                // after the view is recycled.
                                holder.checkBox.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                                CheckBox cb = (CheckBox) v;                                                                             
                                                                if (cb.isChecked()) {
                                                                                checkBoxState[position] = true;
                                                                } else {
                                                                                checkBoxState[position] = false;
                                                                }
                                                                Log.v("", "posit=" + position + " checkBoxState=" + checkBoxState[position]);
                                                }
                                });
                                // Restores the stored state after the listener is attached;
                                // setChecked does not fire the click listener, so this does not
                                // write back into the array.
                                holder.checkBox.setChecked(checkBoxState[position]);
                                } catch (Exception e) {
                                                // Any failure while binding returns the row as far
                                                // as it got; finally still releases the lock.
                                                return rowView;
                                } finally {
                                	l.unlock();
                                }
                                return rowView;
                }              
}
