/*
 * Lists a user's Picasa Web albums and photos through the GData Picasa client and turns them into
 * ImageFolder and ImageItem objects, while connect, disconnect, connection checks and activity
 * events are handed to a PicasaConnector. albumsOfCurrentUserAtPageIndex builds the
 * PicasawebService from the connector's token, then on a background thread lists albums through
 * getAlbums and getFeed, keeps them in remoteAlbums and delivers folders sorted by name on the UI
 * thread. fillAlbum depends on that earlier listing: it finds the folder's album in remoteAlbums
 * by id and refills the folder's images from the album's photo entries. Failures are shown as
 * toasts and reported through the error callback.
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
import com.google.gdata.client.photos.PicasawebService;
import com.google.gdata.data.media.mediarss.MediaContent;
import com.google.gdata.data.media.mediarss.MediaThumbnail;
import com.google.gdata.data.photos.AlbumEntry;
import com.google.gdata.data.photos.AlbumFeed;
import com.google.gdata.data.photos.GphotoEntry;
import com.google.gdata.data.photos.GphotoFeed;
import com.google.gdata.data.photos.PhotoEntry;
import com.google.gdata.data.photos.UserFeed;
import com.google.gdata.util.ServiceException;
import com.google.gdata.util.ServiceForbiddenException;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class PicasaGrabber extends ServiceGrabber {
	
	/**
	 * Per-user feed base; getAlbums appends the user id, so a user id "someone" gives this prefix
	 * followed by "someone".
	 */
	private static final String API_PREFIX = "https://picasaweb.google.com/data/feed/api/user/";
	
	/**
	 * Built in albumsOfCurrentUserAtPageIndex; getFeed, and so getAlbums, needs that call to have
	 * run first.
	 */
	PicasawebService picasaService;
	/**
	 * Albums from the latest listing, written on a background thread; fillAlbum searches it by id,
	 * and it stays null until a listing succeeds.
	 */
	List<AlbumEntry> remoteAlbums;
	
	/**
	 * Supplies the auth token and the selected account name used as the feed's user id.
	 */
	PicasaConnector _connector;
	
	public PicasaGrabber(Activity activity, String serviceName) {
		super(activity, serviceName);
		_requiresConnection = true;
		_connector = new PicasaConnector(activity, serviceName);
	}
	
	/**
	 * The connection lifecycle methods below pass their arguments straight to the connector.
	 */
	public void connectWithConnectionIsCompleteBlock(ConnectorCompleteCallback completeCallback,  ConnectorErrorCallback errorCallback) {
		_connector.connectWithConnectionIsCompleteBlock(completeCallback, errorCallback);
	}

	public void disconnectWithDisconnectionIsCompleteBlock( ConnectorCompleteCallback completeCallback,  ConnectorErrorCallback errorCallback) {
		_connector.disconnectWithDisconnectionIsCompleteBlock(completeCallback, errorCallback);
	}

	public void isConnected(ConnectorCompleteCallback completeCallback,  ConnectorErrorCallback errorCallback) {
		_connector.isConnected(completeCallback, errorCallback);
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		_connector.handleActivityResult(requestCode, resultCode, data);
	}

	public void handleResume() {
		_connector.handleResume();
	}
	
	/**
	 * List all of a users albums
	 */
	public List<AlbumEntry> getAlbums(String userId)  throws IOException, ServiceException {
		
		String feedUri = API_PREFIX + userId;

		UserFeed userFeed = getFeed(feedUri, UserFeed.class);

		// A null list means getFeed swallowed a failure and already showed a toast, which is
		// different from a user with no albums, who gets an empty list.
		List<AlbumEntry> albums = null;
		if (userFeed == null)
			return albums;

		List<GphotoEntry> galbums = userFeed.getEntries();

		albums = new ArrayList<AlbumEntry>();
		for (GphotoEntry galbum : galbums) {
			// Each generic entry is rewrapped as an AlbumEntry so album getters such as getName
			// work on it.
			AlbumEntry ae = new AlbumEntry(galbum);
			Log.i("FragmentLoadImage", "Album name " + ae.getName());
			albums.add(ae);
		}

		return albums;
	}
	
	/**
	 * IO and service errors are passed on to the caller; any other failure is logged, shown as a
	 * toast and turned into a null result.
	 */
	public <T extends GphotoFeed> T getFeed( String feedHref, Class<T> feedType) throws IOException, ServiceException {
		
		// The two rethrowing catches must come before the general one, or IO and service errors
		// would be swallowed too; ServiceForbiddenException, a ServiceException subclass,
		// therefore reaches the album task, which treats it as an expired token.
		T ret = null;
		Log.i("FragmentLoadImage", "Get Feed URL: " + feedHref);
		try {
		   // A malformed URL throws MalformedURLException, an IOException, so it is rethrown
		   // rather than toasted.
		   ret = picasaService.getFeed(new URL(feedHref), feedType);
		} catch (IOException e) {
			throw e;
		} catch (ServiceException e) {
			throw e;
		} catch (Exception e) {
	    	e.printStackTrace();
	    	ToastMessage(e.getMessage(), Toast.LENGTH_LONG);
	    }
		return ret;
	}
	
	public List<PhotoEntry> getPhotos(String userId, AlbumEntry album) throws IOException, ServiceException {

		// Photos come from the feed held by the album entry; a null feed gives a null result, not
		// an empty list.
		AlbumFeed feed = album.getFeed();
		
		List<PhotoEntry> photos = null;
		if (feed == null)
			return photos;

		photos = new ArrayList<PhotoEntry>();
		for (GphotoEntry gphoto: feed.getEntries()) {
			PhotoEntry pe = new PhotoEntry(gphoto);
			photos.add(pe);
		}

		Log.i("FragmentLoadImage", "Album " + album.getName() +
				" has " + photos.size() + " photos");
		return photos;
	}

	/**
	 * The paging arguments do not affect the request; all albums are fetched in one feed.
	 */
	public void albumsOfCurrentUserAtPageIndex(int pageIndex, int numberOfAlbumsPerPage, GrabberCompleteCallback completeCallback, GrabberErrorCallback errorCallback) {
	
		AnalyticsLogger.logEvent(AnalyticsEvent.Category.ALBUMS.toString(), AnalyticsEvent.Action.PICASA.toString());
		
		// When offline, the error callback runs at once on the calling thread and no task is
		// started.
		if (!AppUtils.isOnline(_activity)) {
			ToastMessage(R.string.no_internet_connection, Toast.LENGTH_LONG);
			if (errorCallback != null) {
				errorCallback.callback();
			}
			return;
		}
		
		//oauth 2.0
		picasaService = new PicasawebService("picstitch");
		// The service is rebuilt on each call so the connector's current token is used, for
		// example after reconnecting.
		picasaService.setUserToken(_connector._authToken);		

		// Final copies are needed so the anonymous task can capture them.
		final ArrayList<ImageFolder> folderList = new ArrayList<ImageFolder>();
		final String className = getClass().getSimpleName();
		final GrabberCompleteCallback finalCallback = completeCallback;
		final GrabberErrorCallback finalErrorCallback = errorCallback;

		new AsyncTask<Void, Void, Boolean> () {        
			@Override
			protected Boolean doInBackground(Void... voids) {

				try
				{
					remoteAlbums = getAlbums(_connector.selectedAccountName);		
					
					// getFeed already showed a toast for this case, so only the error callback
					// remains.
					if (remoteAlbums == null) {
						if (finalErrorCallback != null) {
							// Error callbacks in this task run on the background thread, whereas
							// the success callback runs on the UI thread in onPostExecute.
							finalErrorCallback.callback();
						}
						return false;
					}
					
					Log.i("FragmentLoadImage", "Got " + remoteAlbums.size() + " albums");

					int length = remoteAlbums.size();
					
					for (AlbumEntry myAlbum: remoteAlbums) { 
						
						Log.i("FragmentLoadImage", "Album " + myAlbum.getTitle().getPlainText());
						
						List<MediaThumbnail> thumbs = myAlbum.getMediaThumbnails();
						// Albums without a thumbnail are skipped, so the folder list can be
						// shorter than remoteAlbums.
						if (thumbs == null || thumbs.isEmpty())
							continue;
						
						MediaThumbnail thumb = thumbs.get(0);
						// fillAlbum later matches folder.path against this album id.
						ImageFolder folder = new ImageFolder(myAlbum.getId(), myAlbum.getName(), thumb.getUrl(), false, className);
						folderList.add(folder);
			        }
				}
				catch (OutOfMemoryError e) {
					ToastMessage(R.string.low_memory, Toast.LENGTH_LONG);
					if (finalErrorCallback != null) {
						finalErrorCallback.callback();
					}
					return false;
				}
				catch (ServiceForbiddenException e) {
					Log.e("FragmentLoadImage", "Token expired, invalidating");
					_connector.disconnectWithDisconnectionIsCompleteBlock(null, null);
					ToastMessage(e.getMessage(), Toast.LENGTH_LONG);
					if (finalErrorCallback != null) {
						finalErrorCallback.callback();
					}
					return false;
				}
				catch (IOException e) {
					e.printStackTrace();
					ToastMessage(e.getMessage(), Toast.LENGTH_LONG);
					if (finalErrorCallback != null) {
						finalErrorCallback.callback();
					}
					return false;
				}
				catch (ServiceException e) {
	            	e.printStackTrace();
	            	ToastMessage(e.getMessage(), Toast.LENGTH_LONG);
	            	if (finalErrorCallback != null) {
						finalErrorCallback.callback();
					}
	            	return false;
				}
	        	return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				Log.i("FragmentLoadImage", "Get albums completed " + result);
				// On failure nothing is done here because doInBackground already called the error
				// callback.
				if (result && finalCallback != null) {
					ArrayList<ImageFolder> sortedList = sortFolderList(folderList);
					finalCallback.callback(sortedList);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Covers were set from album thumbnails during listing, so after the online check each folder
	 * is simply handed back, one callback per folder.
	 */
	public void fillAlbumCovers(List<ImageFolder> currentPageFolders, GrabberCompleteCallback completeCallback, GrabberErrorCallback errorCallback) {
		if (!AppUtils.isOnline(_activity)) {
			ToastMessage(R.string.no_internet_connection, Toast.LENGTH_LONG);
			if (errorCallback != null) {
				errorCallback.callback();
			}
			return;
		}
		
		if (completeCallback != null) {
			for (ImageFolder folder: currentPageFolders) {
				completeCallback.callback(folder);
			}
		}
	}

	public void fillAlbum(final ImageFolder folder, int pageIndex, final GrabberCompleteCallback completeCallback, final GrabberErrorCallback errorCallback) {
		if (!AppUtils.isOnline(_activity)) {
			ToastMessage(R.string.no_internet_connection, Toast.LENGTH_LONG);
			if (errorCallback != null) {
				errorCallback.callback();
			}
			return;
		}
		
		final String className = getClass().getSimpleName();

		new AsyncTask<Void, Void, Boolean> () {        
			@Override
			protected Boolean doInBackground(Void... voids) {

				String albumId = folder.path;
				
				// With no prior listing the task ends reporting success without calling the
				// complete callback.
				if (remoteAlbums == null) {
					return true;
				}
				
				AlbumEntry myAlbum = null;
				// Linear search by id; if nothing matches, no photos are loaded but the complete
				// callback still receives the folder's current images.
				for (AlbumEntry album : remoteAlbums) {
					if (albumId.equals(album.getId())) {
						myAlbum = album;
						break;
					}
				}
				
				if (myAlbum != null) {
					try {
						List<PhotoEntry> photos = getPhotos(_connector.selectedAccountName, myAlbum);
						// Only load photos when the folder does not already hold the whole album
						if (photos != null && !photos.isEmpty() && photos.size() != folder.images.size()) {
							int length = photos.size();
							// For example, a 10-photo album whose folder holds 0 images is
							// reloaded, while one already holding 10 is left as is; photos without
							// thumbnails are skipped, so the count can stay below the album size
							// and the next call reloads again.
							folder.images.clear();
							
							for (PhotoEntry photo: photos) {
								List<MediaThumbnail> thumbs = photo.getMediaThumbnails();
								if (thumbs == null || thumbs.isEmpty()) {
									continue;
								}
								
								MediaThumbnail thumb = thumbs.get(0);
											
								// The first media content's URL is passed as the first and third
								// arguments, with the thumbnail URL between them.
								String photoUrl = ((MediaContent)photo.getMediaContents().get(0)).getUrl();
								
								ImageItem image = new ImageItem(photoUrl.toString(), thumb.getUrl(), photoUrl, false, className);
								folder.images.add(image);
					        }
						}
					}
					catch (OutOfMemoryError e) {
						ToastMessage(R.string.low_memory, Toast.LENGTH_LONG);
						if (errorCallback != null) {
							errorCallback.callback();
						}
						return false;
					} 
					catch (Exception e) {
		            	e.printStackTrace();
		            	ToastMessage(e.getMessage(), Toast.LENGTH_LONG);
		            	if (errorCallback != null) {
							errorCallback.callback();
						}
		            	return false;
					}
				}
				
				if (completeCallback != null) {
					// Called on the background thread with the folder's own image list, not a
					// copy.
					completeCallback.callback(folder.images);
				}
		   	    return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				Log.i("FragmentLoadImage", "Get albums completed " + result);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	
	}

	/**
	 * Picasa items need no separate download here; the item is handed back unchanged.
	 */
	public void downloadRemoteItem(final ImageItem item, GrabberCompleteCallback completeCallback, GrabberErrorCallback errorCallback) {
		if (completeCallback != null) {
			completeCallback.callback(item);
		}
	}

	/**
	 * No running tasks are tracked, so there is nothing to cancel.
	 */
	public void cancelAll() {
	}
}
