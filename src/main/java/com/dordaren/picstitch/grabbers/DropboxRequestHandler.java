/*
 * Picasso request handler that turns dropbox: URIs into bitmaps by fetching 128x128 JPEG
 * thumbnails through the grabber's connector.
 */
package com.dordaren.picstitch.grabbers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dropbox.client2.DropboxAPI;

import it.sephiroth.android.library.picasso.Picasso;
import it.sephiroth.android.library.picasso.Request;
import it.sephiroth.android.library.picasso.RequestHandler;

import java.io.InputStream;

public class DropboxRequestHandler extends RequestHandler
{
	public static final String DROPBOX_SCHEME = "dropbox";
	
	private final DropboxGrabber grabber;

    public DropboxRequestHandler(DropboxGrabber grabber) 
    {
        this.grabber = grabber;
    }

    @Override
    public boolean canHandleRequest(Request data) 
    {
        return DROPBOX_SCHEME.equals(data.uri.getScheme());
    }

    @Override
    public Result load(Request data, int picturePerspective) 
    {
    	// Stays null unless a thumbnail stream is obtained and decoded; without a login no request
    	// is made.
    	Result result = null;
    	Bitmap b = null;
    	if (grabber._connector.isLoggedIn())
    	{
	        try 
	        {
	        	// Stripping the prefix yields the Dropbox path, e.g. "dropbox:/Camera/a.jpg"
	        	// becomes "/Camera/a.jpg".
	        	String filepath = data.uri.toString().replace("dropbox:", "");
	        	InputStream stream = grabber._connector.mDBApi.getThumbnailStream(filepath, DropboxAPI.ThumbSize.ICON_128x128, DropboxAPI.ThumbFormat.JPEG);
	        	if (stream != null)
	        	{
		            b = BitmapFactory.decodeStream(stream);
		            stream.close();
		            result = new Result(b, Picasso.LoadedFrom.NETWORK); 
	        	}
			} 
	        catch (Exception ex)
			{
	        	// Any exception or OutOfMemoryError during fetch or decode is logged and leaves
	        	// the result null.
	        	ex.printStackTrace();
			}
			catch (OutOfMemoryError ex)
			{
	        	ex.printStackTrace();
			}
    	}
        return result;
    }
}
