/*
 * Shows the child folders of a Dropbox folder as list rows and hands the chosen folder back to
 * DropboxActivityFolders. The map's keys are folder paths, and rows follow their insertion order.
 * Each row shows its path with the activity's currentFolder removed. Tapping either of the row's
 * two buttons passes the full path to onSelectedFolder.
 */
package com.dordaren.picstitch.dropbox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.dordaren.picstitch.R;

import java.util.LinkedHashMap;
import java.util.concurrent.locks.Lock;
import java.util.regex.Pattern;

public class CustomDropboxFoldersAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Keys are full folder paths and set the row order. getItem, getView and both click listeners
	 * index into a fresh array of the keys, so an entry's position is its insertion order.
	 */
	private LinkedHashMap<String, String> list;
	DropboxActivityFolders activityFolders;
	
	public CustomDropboxFoldersAdapter(Context context, LinkedHashMap<String, String> list, DropboxActivityFolders activity) {
		this.context = context;
		this.list = list;
		this.activityFolders = activity;
	}

	@Override
	public int getCount() {
		return list.size();
	}
	

	@Override
	public Object getItem(int position) {
		// Returns the map value for the key at this position, not the key itself. Position 0 gives
		// the value of the first inserted key.
		return list.get(list.keySet().toArray()[position]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		View rowView = convertView;

		DropboxFolderViewHolder holder = null;
        
        // A recycled row keeps its holder in the view tag, so only new rows are inflated and have
        // their buttons looked up.
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.row_layout_dropbox_folders, null, false);
            
            holder = new DropboxFolderViewHolder();
            holder.textView = (Button) rowView.findViewById(R.id.label_dropbox_name_folder);
            holder.link = (Button) rowView.findViewById(R.id.check_box_dropbox_select_folder);
            rowView.setTag(holder);
         } else {
             holder = (DropboxFolderViewHolder) rowView.getTag();
        }

		// The holder's lock is held while the row is filled and released in the finally block,
		// even when filling fails.
		Lock lock = holder.getLock();
        lock.lock();
        
        try {
			String folderName = (String) list.keySet().toArray()[position];
			
			holder.setAdapter(this);
			
	        // Every case-insensitive match of currentFolder is removed, and it is quoted so path
	        // characters count literally. With currentFolder "/Photos", the key "/photos/Trip"
	        // becomes "/Trip". An empty result makes charAt throw; the catch below swallows it and
	        // skips the text and listener setup.
	        if (folderName != null && !folderName.isEmpty()) {
				
	        	// gets the actual name of the child folders inside the current folder
	        	folderName = folderName.replaceAll("(?i)" + Pattern.quote(activityFolders.currentFolder), "");
	        	// Strips the leftover leading slash, so "/Trip" shows as "Trip".
	        	if (folderName.charAt(0) == '/') { // case when root
	        		folderName = folderName.substring(1);
	        	}
	        
	        	holder.textView.setText(folderName);
	        	
			}
	        
	        holder.textView.setOnClickListener(
	        		new View.OnClickListener() {
	        			
	        			@Override
	        			public void onClick(View v) {
	        				// The key is looked up at tap time, using the position captured when
	        				// the row was bound.
	        				String checkedName = (String) list.keySet().toArray()[position];
	        				activityFolders.onSelectedFolder(checkedName);
	        			}
	        		});
	        
	        holder.link.setOnClickListener(
	        		new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
		        			String checkedName = (String) list.keySet().toArray()[position];
		        			activityFolders.onSelectedFolder(checkedName);
						}
					});
        }
        catch (Exception e) {
        	// Do nothing
		}
        finally {
        	lock.unlock();
        }
        
		return rowView;
	}

}
