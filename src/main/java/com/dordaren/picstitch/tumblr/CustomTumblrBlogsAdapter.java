package com.dordaren.picstitch.tumblr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dordaren.picstitch.R;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;

public class CustomTumblrBlogsAdapter extends ArrayAdapter<EntityTumblrBlog> {

	private Context                      context;
	private ArrayList<EntityTumblrBlog>  list;
	TumblrActivityBlogs 				 activityBlogs;

	public CustomTumblrBlogsAdapter(Context context,        ArrayList<EntityTumblrBlog> list, TumblrActivityBlogs activityBlogs)
	{
		super(context, R.layout.row_layout_tumblr_blogs, list);
		this.context  = context;
		this.list     = list;
		this.activityBlogs = activityBlogs;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View rowView = convertView;
		if (rowView == null)
		{
			// Get a new instance of the row layout view
			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.row_layout_tumblr_blogs, null, false);

			// Hold the view objects in an object, 
			// so they don't need to be re-fetched 
			TumblrBlogsViewHolder viewHolder = new TumblrBlogsViewHolder();
			viewHolder.textView               = (TextView) rowView.findViewById(R.id.label_tumblr_name_blog);
			viewHolder.checkBox               = (CheckBox) rowView.findViewById(R.id.check_box_tumblr_select_blog);
			// Cache the view objects in the tag, 
			// so they can be re-accessed later 
			rowView.setTag(viewHolder);
		}
		
		// Transfer the blog data from the data object 
		// to the view objects  
		TumblrBlogsViewHolder holder = (TumblrBlogsViewHolder) rowView.getTag();
		final Lock lock = holder.getLock();
		lock.lock();

		try
		{
			final EntityTumblrBlog objEntityTumblrBlog = this.list.get(position);
			holder.setAdapter(this);
			
			if(!objEntityTumblrBlog.getName().isEmpty())
				holder.textView.setText(objEntityTumblrBlog.getName());
			else
				holder.textView.setText("");
			holder.checkBox.setChecked(objEntityTumblrBlog.getChecked());
			holder.checkBox.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					EntityTumblrBlog listElem = list.get(position);
					activityBlogs.onSelectedBlog(listElem.getName());
					
				}
			});
		}
		catch(Exception error)
		{
		}
		finally
		{
			lock.unlock();
		}

		//  return the view for the table ListView     
		return rowView;
	}

	
}
