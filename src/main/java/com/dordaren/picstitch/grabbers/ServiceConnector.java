/*
 * Base for service connectors: keeps the activity and service name for subclasses and posts
 * string-resource toasts through the activity's UI thread, so callers on background threads can
 * use it.
 */
package com.dordaren.picstitch.grabbers;

import android.app.Activity;
import android.widget.Toast;

public abstract class ServiceConnector  implements ServiceConnectorProtocol {
	
	public Activity _activity;
	public String _serviceName;
	
	public ServiceConnector() {}
	
	public ServiceConnector(Activity activity, String serviceName) {
		_activity = activity;
		_serviceName = serviceName;
	}
	
	public void ToastMessage(final int stringId, final int length) {
	    
	    _activity.runOnUiThread(new Runnable() {
	        public void run() {
	        	Toast.makeText(_activity, _activity.getString(stringId), length).show();
	        }
	    });
	}
}
