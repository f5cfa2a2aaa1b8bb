/*
 * Operations every grabber offers: list albums a page at a time, fill album covers, fill an
 * album's images, fetch a single item and cancel work; results arrive as an untyped object,
 * failures as an argument-less error call.
 */
package com.dordaren.picstitch.grabbers;

import com.dordaren.picstitch.model.ImageFolder;
import com.dordaren.picstitch.model.ImageItem;

import java.util.List;

public interface ServiceGrabberProtocol {
	
	public interface GrabberCompleteCallback {
		void callback(Object object);
	};
	
	public interface GrabberErrorCallback {
		void callback();
	};
	
	void albumsOfCurrentUserAtPageIndex(int pageIndex, int numberOfAlbumsPerPage, GrabberCompleteCallback completeCallback, GrabberErrorCallback errorCallback);
	void fillAlbumCovers(List<ImageFolder> currentPageFolders, GrabberCompleteCallback completeCallback, GrabberErrorCallback errorCallback);
	void fillAlbum(ImageFolder folder, int pageIndex, GrabberCompleteCallback completeCallback, GrabberErrorCallback errorCallback);
	void downloadRemoteItem(ImageItem item, GrabberCompleteCallback completeCallback, GrabberErrorCallback errorCallback);
	void cancelAll();
}
