/*
 * Base for grabbers that pull albums from a source, holding the activity, service name and
 * connection flag, plus helpers subclasses share: toasts posted to the UI thread, camera-folder
 * detection and sorting folders by name.
 */
package com.dordaren.picstitch.grabbers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.dordaren.picstitch.model.ImageFolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public abstract class ServiceGrabber implements ServiceConnectorProtocol, ServiceGrabberProtocol {

	public Activity _activity;
	public String _serviceName;
	public boolean _requiresConnection;
	
	protected ProgressDialog progressDialog;
	
	public ServiceGrabber() {}
	
	public ServiceGrabber(Activity activity, String serviceName) {
		_activity = activity;
		_serviceName = serviceName;
	}
	
	/**
	 * Both toast overloads post to the UI thread, so they can be called from background tasks;
	 * each needs _activity set by the two-argument constructor.
	 */
	public void ToastMessage(final int stringId, final int length) {
	    
	    _activity.runOnUiThread(new Runnable() {
	        public void run() {
	        	Toast.makeText(_activity, _activity.getString(stringId), length).show();
	        }
	    });
	}
	
	public void ToastMessage(final String message, final int length) {
	    
	    _activity.runOnUiThread(new Runnable() {
	        public void run() {
	            Toast.makeText(_activity, message, length).show();
	        }
	    });
	}
	
	/**
	 * True when the name that ImageFolder.retrieveNameFromPath returns is Camera, 100MEDIA or
	 * 100ANDRO, ignoring case.
	 */
	protected boolean isCameraFolder(String path) {
        String folderName = ImageFolder.retrieveNameFromPath(path);
        return folderName.equalsIgnoreCase("Camera") || 
                folderName.equalsIgnoreCase("100MEDIA") ||
                folderName.equalsIgnoreCase("100ANDRO");
    }
	
	/**
	 * Sorts the given list in place, ignoring case, and returns the same list; for example
	 * "beach", "Alps" becomes "Alps", "beach". A null or empty list is returned as it is.
	 */
	protected ArrayList<ImageFolder> sortFolderList(ArrayList<ImageFolder> folderList) {

		if (folderList == null || folderList.isEmpty()) {
			return folderList;
		}
		
		Collections.sort(folderList, new Comparator<ImageFolder>() {

			@Override
			public int compare(ImageFolder object1, ImageFolder object2) {
				
				int n = 0;
				
				try {
					
					String left = ((ImageFolder)object1).name.toLowerCase();
	        		String right = ((ImageFolder)object2).name.toLowerCase();
	        		
	        		n = left.compareTo(right);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				return n;
			}
        });
		
		return folderList;
	}
}
