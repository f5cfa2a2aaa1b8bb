/*
 * Lists and loads Dropbox images for the picker, delegating all connection handling to a
 * DropboxConnector. The album listing walks the full delta feed on a background thread, keeps the
 * entries that have thumbnails in imageEntries, and groups them by parent folder. fillAlbum later
 * reads that same list, so it needs a completed listing first. Images and folder covers are
 * addressed as dropbox: URIs that DropboxRequestHandler resolves to thumbnails, while
 * downloadRemoteItem copies a full file into app storage. Background work checks cancelRequests at
 * loop points, and results reach callers through callbacks invoked on the worker thread.
 */
package com.dordaren.picstitch.grabbers;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.dordaren.picstitch.R;
import com.dordaren.picstitch.analytics.AnalyticsEvent;
import com.dordaren.picstitch.analytics.AnalyticsLogger;
import com.dordaren.picstitch.model.ImageFolder;
import com.dordaren.picstitch.model.ImageItem;
import com.dordaren.picstitch.utils.AppUtils;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.DropboxAPI.DeltaEntry;
import com.dropbox.client2.DropboxAPI.DeltaPage;
import com.dropbox.client2.DropboxAPI.Entry;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class DropboxGrabber extends ServiceGrabber 
{
	DropboxConnector _connector;
	/**
	 * Set by cancelAll and reset to false at the start of each request, so a request issued after
	 * cancelAll runs normally; a running task stops only at its next check.
	 */
	boolean cancelRequests = false;
	
	ServiceGrabberProtocol.GrabberCompleteCallback _fillCompleteCallback;
	ServiceGrabberProtocol.GrabberCompleteCallback _albumCompleteCallback;
	ServiceGrabberProtocol.GrabberCompleteCallback _coverCompleteCallback;
	ServiceGrabberProtocol.GrabberErrorCallback _errorCallback;
	/**
	 * Shared by the album listing, which replaces it, and fillAlbum, which sorts it in place and
	 * reads it; null until a listing has run.
	 */
	List<DropboxAPI.DeltaEntry<DropboxAPI.Entry>> imageEntries;
	
	private final String PHOTO_DIR = "/Photos/";
	
	public DropboxGrabber(Activity activity, String controllerName) 
	{
		super(activity, controllerName);
		// Marks this source as needing a connection before use.
		_requiresConnection = true;
		_connector = new DropboxConnector(activity, controllerName);
	}

	@Override
	public void connectWithConnectionIsCompleteBlock(final ServiceConnectorProtocol.ConnectorCompleteCallback completeCallback,
			final ServiceConnectorProtocol.ConnectorErrorCallback errorCallback) 
	{
		_connector.connectWithConnectionIsCompleteBlock(completeCallback, errorCallback);		
	}

	@Override
	public void disconnectWithDisconnectionIsCompleteBlock(final ServiceConnectorProtocol.ConnectorCompleteCallback completeCallback,
			final ServiceConnectorProtocol.ConnectorErrorCallback errorCallback) 
	{
		_connector.disconnectWithDisconnectionIsCompleteBlock(completeCallback, errorCallback);		
	}

	@Override
	public void isConnected(final ServiceConnectorProtocol.ConnectorCompleteCallback completeCallback,
			final ServiceConnectorProtocol.ConnectorErrorCallback errorCallback) 
	{	
		_connector.isConnected(completeCallback, errorCallback);		
	}

	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data) 
	{	
		_connector.handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void handleResume() 
	{
		_connector.handleResume();
	}
	
	@Override
	public void albumsOfCurrentUserAtPageIndex(final int index, int count, final ServiceGrabberProtocol.GrabberCompleteCallback completeCallback, 
			ServiceGrabberProtocol.GrabberErrorCallback errorCallback) 
	{
		AnalyticsLogger.logEvent(AnalyticsEvent.Category.ALBUMS.toString(), AnalyticsEvent.Action.DROPBOX.toString());
		if (!AppUtils.isOnline(_activity))
		{
			ToastMessage(R.string.no_internet_connection, Toast.LENGTH_LONG);
			if (errorCallback != null)
				errorCallback.callback();
		}
		else
		{
			cancelRequests = false;
			_albumCompleteCallback = completeCallback;
			final String className = getClass().getSimpleName();
			AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>()
			{
				@Override
				protected Void doInBackground(Void... arg0) 
				{
					HashMap<String,ImageFolder> folders = new HashMap<String,ImageFolder>();

					try 
					{
						// An empty cursor starts the delta feed from the beginning; each page's
						// cursor feeds the next call until hasMore is false, so the whole feed is
						// fetched in one run.
						String cursor = "";
						DeltaPage<Entry> page;
						imageEntries = new ArrayList<DropboxAPI.DeltaEntry<DropboxAPI.Entry>>();
						
						do
						{
							// Collect every entry that has a thumbnail, page by page
							page = _connector.mDBApi.delta(cursor);
						    cursor = page.cursor;
						    List<DeltaEntry<Entry>> entries = page.entries;
						    if (entries != null)
							    for (DeltaEntry<Entry> ent: entries)
							    {
							    	if (ent.metadata.thumbExists) 
							    		imageEntries.add(ent);
							    }
						}
						while (page.hasMore);
												
						// With no thumbnail-bearing entries the caller gets an empty list and the
						// grouping below is skipped.
						if (imageEntries.isEmpty())
						{
							if (_albumCompleteCallback != null)
								_albumCompleteCallback.callback(new ArrayList<Object>());
							return null;
						}
						for (DeltaEntry<Entry> ent: imageEntries)
						{
							if (ent.metadata == null)
								continue;
							// Cancelling here returns without calling the album callback, which
							// cancelAll has already nulled.
							if (cancelRequests)
								return null;
							String folderName;
							String folderPath = ent.metadata.parentPath();
							// Files at the account root have parent path "/" and get the fixed
							// label <Root>.
							if (folderPath.equalsIgnoreCase("/"))
								folderName = "<Root>";
							else
								folderName = ImageFolder.retrieveNameFromPath(folderPath);
							// Only the first entry seen in a folder creates it, and that entry's
							// path becomes the cover URI, e.g. "dropbox:/Camera/a.jpg" for folder
							// "/Camera".
							if (!folders.containsKey(folderPath))
							{
								ImageFolder folder = new ImageFolder(folderPath, folderName, DropboxRequestHandler.DROPBOX_SCHEME + 
										":" + ent.metadata.path, false, className);
								folders.put(folderPath, folder);
							}
						}
					}
					catch (Exception ex)
					{
						// After a failure the toast is shown and the folders grouped so far are
						// still delivered below.
						ex.printStackTrace();
						ToastMessage(R.string.loginfail, Toast.LENGTH_LONG);
					}
					List<Object> labels = new ArrayList<Object>();
					// Folders are ordered by the inherited sortFolderList before delivery.
					labels.addAll(sortFolderList(new ArrayList<ImageFolder>(folders.values())));
					if (_albumCompleteCallback != null)
						_albumCompleteCallback.callback(labels);
					return null;
				}
			};
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void [0]);
		}
	}
	
	@Override
	public void fillAlbumCovers(final List<ImageFolder> folders, final ServiceGrabberProtocol.GrabberCompleteCallback completeCallback, 
				ServiceGrabberProtocol.GrabberErrorCallback errorCallback)
	{
		if (!AppUtils.isOnline(_activity))
		{
			ToastMessage(R.string.no_internet_connection, Toast.LENGTH_LONG);
			if (errorCallback != null)
				errorCallback.callback();
			return;
		}
		// Covers already carry dropbox: URIs from the listing, so each folder is passed back
		// unchanged, one callback per folder.
		if (completeCallback != null)
			for (ImageFolder folder: folders)
				completeCallback.callback(folder);
	}
	
	/**
	 * Sorts the given list in place, newest modified time first, and returns that same list.
	 */
	private List<DeltaEntry<Entry>> sortFileList(List<DeltaEntry<Entry>> entryList)
	{
		if ((entryList != null) && (!entryList.isEmpty()))
			Collections.sort(entryList, new Comparator<DeltaEntry<Entry>>() 
			{
			    @Override
			    public int compare(DeltaEntry<Entry> object1, DeltaEntry<Entry> object2 ) 
			    {
			    	int rc = 0;
			    	
			    	try
			    	{
				        DateFormat df = new SimpleDateFormat("EEE, dd MMM yyyy kk:mm:ss z", Locale.ENGLISH);
				        Date d1 = df.parse(object1.metadata.modified);
				        Date d2 = df.parse(object2.metadata.modified);
				        // A later d1 returns -1 so it sorts ahead; if either date fails to parse,
				        // the pair compares equal and the stable sort keeps its order.
				        if (d1.after(d2))
				        	rc = -1;
				        else if (d1.before(d2))
				        	rc = 1;
			    	}
			    	catch (Exception ex)
			    	{
			    		ex.printStackTrace();
			    	}
			    	return(rc);
			    }
			});
		return(entryList);
	}
	
	@Override
	public void fillAlbum(final ImageFolder folder, final int page, final ServiceGrabberProtocol.GrabberCompleteCallback completeCallback, 
			final ServiceGrabberProtocol.GrabberErrorCallback errorCallback)
	{
		if (!AppUtils.isOnline(_activity))
		{
			ToastMessage(R.string.no_internet_connection, Toast.LENGTH_LONG);
			if (errorCallback != null)
				errorCallback.callback();
			return;
		}
		cancelRequests = false;
		_fillCompleteCallback = completeCallback;
		_errorCallback = errorCallback;
		
		final String className = getClass().getSimpleName();
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected Void doInBackground(Void... arg0) 
			{
				try
				{
					// A missing or empty list means no listing has produced entries yet, so the
					// error callback is used instead.
					if ((imageEntries == null) || (imageEntries.isEmpty()))
						errorCallback.callback();
					else
					{
						List<DeltaEntry<Entry>> list = sortFileList(imageEntries);
						for (DeltaEntry<Entry> ent: list)
						{
							if (cancelRequests)
								return(null);
							// Prefix match on the folder path: for folder "/a/b", entries whose
							// parent is "/a/b", "/a" or "/" all pass.
							if (!folder.path.startsWith(ent.metadata.parentPath()))
								continue;
							// Items already in folder.images are skipped by path, so calling
							// fillAlbum again for the same folder adds only new entries.
							boolean shouldAdd = true;
							for (ImageItem item: folder.images)
								if (item.path.equals(ent.metadata.path))
								{
									shouldAdd = false;
									break;
								}
							if (!shouldAdd || !ent.metadata.thumbExists)
								continue;
							if (cancelRequests)
								return(null);
							else
							{
								ImageItem item = new ImageItem(ent.metadata.path, DropboxRequestHandler.DROPBOX_SCHEME + 
											":" + ent.metadata.path, ent.metadata.path, false, className);
								folder.images.add(item);
								// The callback receives the whole growing image list after each
								// addition, so it fires once per new image rather than once at the
								// end.
								if (_fillCompleteCallback != null)
									_fillCompleteCallback.callback(folder.images);
							}
						}
					}
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
				return null;
			}
		};
	task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void [0]);
}
	
	@Override
	public void downloadRemoteItem(final ImageItem item, final ServiceGrabberProtocol.GrabberCompleteCallback completeCallback, 
			final ServiceGrabberProtocol.GrabberErrorCallback errorCallback) 
	{
		cancelRequests = false;
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected Void doInBackground(Void... arg0) 
			{
				// The Dropbox path with every slash removed becomes a flat file name in app
				// storage, e.g. "/Camera/a.jpg" becomes "Cameraa.jpg".
				String filename = item.path.replace("/", "");
				String localPath = _activity.getFilesDir().getAbsolutePath() + "/" + filename;
				FileOutputStream fOS;
				try 
				{
					fOS = new FileOutputStream(localPath);
				} 
				catch (FileNotFoundException e) 
				{
					if (errorCallback != null)
						errorCallback.callback();
					return(null);
				}
				if (fOS == null)
				{
					if (errorCallback != null)
						errorCallback.callback();
					return(null);
				}
				// Cancellation is checked only here, before the download starts; the output file
				// has already been created by then.
				if (cancelRequests)
					return(null);
				try
				{
					// getFile writes the full file into the stream; on success sourceUrl switches
					// to the local file: URI so later loads read the copy.
					_connector.mDBApi.getFile(item.path, null, fOS, null);
					item.sourceUrl = "file://" + localPath;
					Log.v("DropboxGrabber", "Download file to " + localPath);
					if (completeCallback != null)
						completeCallback.callback(item);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
					if (errorCallback != null)
						errorCallback.callback();						
				}
				return(null);
			}
		};
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void [0]);
	}
	
	@Override
	public void cancelAll() 
	{
		// Running tasks see the flag at their next check, and nulling the callbacks drops results
		// from tasks past their checks; error callbacks and the download callbacks are not
		// cleared.
		cancelRequests = true;
		_albumCompleteCallback = null;
		_coverCompleteCallback = null;
		_fillCompleteCallback = null;
	}

}
