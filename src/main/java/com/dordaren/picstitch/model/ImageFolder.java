/*
 * Models a folder of image items: its path, display name, loaded images and a thumbnail held as a
 * bitmap, an id string or a URL, depending on which constructor was used. Constructors that take
 * only a path derive the name from the last path segment and mark the folder local. Constructors
 * that take an explicit name mark it non-local, unless a flag is passed. getCount reports the
 * number of loaded images, and falls back to a count stored with setCount while no images have
 * been added yet.
 */
package com.dordaren.picstitch.model;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ImageFolder {
	public String path;
	public String name;
	/**
	 * Expected image count, read by getCount only while the images list is empty, so it can be
	 * shown before the items are loaded.
	 */
	private int count;
	public List<ImageItem> images;
	public String thumbnailId;
	public Boolean isLocal;
	public Bitmap thumbnail;
	public String thumbnailUrl;
	public String grabberName;
	
               // list of strings to hold file types (ex: ['gif', 'jpeg']
               public ArrayList<String> type = new ArrayList<String>();
	/**
	 * Local folder with a bitmap thumbnail; for example, the path "/sdcard/DCIM/Camera" gives the
	 * name "Camera".
	 */
	public ImageFolder(String folderPath, Bitmap thumbnail, String grabberName) {
		
		this.path = folderPath;
		this.thumbnail = thumbnail;
		this.name = ImageFolder.retrieveNameFromPath(folderPath);
		this.images = new ArrayList<ImageItem>();
                  this.isLocal = true;
		this.grabberName = grabberName;
	}

	/**
	 * Local folder with no thumbnail set, so thumbnail, thumbnailId and thumbnailUrl all stay
	 * null.
	 */
	public ImageFolder(String folderPath, String grabberName) {
		this.path = folderPath;
		this.name = ImageFolder.retrieveNameFromPath(folderPath);
		this.images = new ArrayList<ImageItem>();
                  this.isLocal = true;
		this.grabberName = grabberName;
	}
	
	/**
	 * Non-local folder whose display name is given rather than taken from the path.
	 */
	public ImageFolder(String folderPath, String folderName, Bitmap thumbnail, String grabberName) {
		this.path = folderPath;
		this.thumbnail = thumbnail;
		this.name = folderName;
		this.images = new ArrayList<ImageItem>();
                  this.isLocal = false;
		this.grabberName = grabberName;
	}
	
	/**
	 * The thumbnail string goes into thumbnailId, not thumbnailUrl, so callers must know which
	 * field this constructor fills.
	 */
	public ImageFolder(String folderPath, String folderName, String thumbnail, String grabberName) {
		this.path = folderPath;
		this.thumbnailId = thumbnail;
		this.name = folderName;
		this.images = new ArrayList<ImageItem>();
                  this.isLocal = false;
		this.grabberName = grabberName;
	}
	
	public ImageFolder(String path, String name, boolean isLocal, String grabberName) {
		this.path = path;
		this.name = name;
		this.images = new ArrayList<ImageItem>();
                  this.isLocal =  isLocal;
		this.grabberName = grabberName;
	}
	
	/**
	 * Only constructor that sets thumbnailUrl; the caller chooses whether the folder is local.
	 */
	public ImageFolder(String path, String name, String thumbnailUrl, boolean isLocal, String grabberName) {
		this.path = path;
		this.name = name;
		this.thumbnailUrl = thumbnailUrl;
		this.images = new ArrayList<ImageItem>();
                  this.isLocal =  isLocal;
		this.grabberName = grabberName;
	}
	
	public void addImage(ImageItem imageItem) {
                  images.add(imageItem);           
	}
	
	/**
	 * The index must lie between 0 and the current size inclusive, otherwise List.add throws
	 * IndexOutOfBoundsException.
	 */
	public void addImageAtIndex(ImageItem imageItem, int index) {
                  images.add(index, imageItem);           
	}
	
	/**
	 * Splits on '/' and returns the last piece, so "a/b/c" yields "c"; a null path throws
	 * NullPointerException.
	 */
	public static String retrieveNameFromPath(String path) {
		String[] words = path.split("/");
		String name = words[words.length - 1];
		return name;		
	}
	
	public void setCount(int count) {
		this.count = count;
	}
	
	/**
	 * Once any image has been added, the stored count is ignored and the real list size wins.
	 */
	public int getCount() {		
		if (images.size() > 0) {		
			return images.size();
		} else {
			return count;			
		}
	}
	
	/**
	 * Matches the id against each item's path, not a separate id field, and returns the first
	 * match, or null when none matches.
	 */
	public ImageItem getPhotoById(String id) {
		Iterator<ImageItem> iterator = images.iterator();
		while (iterator.hasNext()) {
			ImageItem imageItem = iterator.next();
			if (imageItem.path.equals(id)) {
				return imageItem;
			}
		}
		return null;
	}
}
