/*
 * Describes one image, either local or remote, and implements Parcelable so items can be passed
 * between Android components. Only path, thumbnailUrl, sourceUrl, isLocal and grabberName go into
 * the parcel; the thumbnail bitmap and the type list are not written, so they are empty after
 * unparcelling. writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.dordaren.picstitch.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ImageItem implements Parcelable {
	public String path;
	public String thumbnailUrl;
	public String sourceUrl;
	public Bitmap thumbnail;
	public Boolean isLocal;
	public String grabberName;

	
                // list of strings to hold file types (ex: ['gif', 'jpeg']
                public ArrayList<String> type = new ArrayList<String>();

	/**
	 * sourceUrl is set equal to path, so the image's own location doubles as its source.
	 */
	public ImageItem(String path, Bitmap thumbnail, Boolean isLocal,
			String grabberName) {
		this.path  = path;
		this.sourceUrl = path;
		this.thumbnail = thumbnail;
		this.isLocal = isLocal;
		this.grabberName = grabberName;
	}
	
	/**
	 * Local item whose sourceUrl and thumbnailUrl stay null.
	 */
	public ImageItem(String path, Bitmap thumbnail, String grabberName) {
		this.path  = path;
		this.thumbnail = thumbnail;
		this.isLocal = true;
		this.grabberName = grabberName;
	}
	
	public ImageItem(String path, String thumbnailUrl, String sourceUrl, Boolean isLocal, String grabberName) {
		this.path = path;
		this.thumbnailUrl = thumbnailUrl;
		this.sourceUrl = sourceUrl;
		this.isLocal = isLocal;
		this.grabberName = grabberName;
	}
	
	
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order must match ImageItem(Parcel); the Boolean isLocal is encoded as int 1 or 0.
	 */
	public void writeToParcel(Parcel pc, int flag) {
		pc.writeString(path);
		pc.writeString(thumbnailUrl);
		pc.writeString(sourceUrl);
		if (isLocal) {
			pc.writeInt(1);	
		} else {
			pc.writeInt(0);
		}		
		pc.writeString(grabberName);
		
	}
	
	/**
	 * Reads the fields in the order writeToParcel wrote them; any int other than 1 becomes false.
	 */
	public ImageItem(Parcel pc) {
		this.path = pc.readString();
		this.thumbnailUrl = pc.readString();
		this.sourceUrl = pc.readString();
		int isLocalInt = pc.readInt();
		if (isLocalInt == 1) {
			this.isLocal = true;	
		} else {
			this.isLocal = false;
		}
		
		this.grabberName = pc.readString();
	}
	
	
	/**
	 * Android uses this static CREATOR to rebuild items and arrays of items from a parcel.
	 */
	public static final Parcelable.Creator<ImageItem> CREATOR = new Parcelable.Creator<ImageItem>() {
		public ImageItem createFromParcel(Parcel pc) {
			return new ImageItem(pc);
		}

		public ImageItem[] newArray(int size) {
			return new ImageItem[size];
		}
	};
	
}
