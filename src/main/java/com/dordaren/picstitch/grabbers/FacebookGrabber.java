/*
 * Loads a user's Facebook albums, their cover thumbnails and their photos through Graph API
 * requests, and reports results and failures through callbacks that the public entry points store
 * in fields. Connection work goes straight to a FacebookConnector, whose access token every
 * request uses. albumsOfCurrentUserAtPageIndex fills the shared folders list. fillAlbumCovers and
 * fillAlbum later look folders up in that list by cover photo id or album id, so their responses
 * only find a folder after the album list has loaded. cancelAll raises a flag and drops the
 * complete callbacks, and each entry point lowers the flag again.
 */
package com.dordaren.picstitch.grabbers;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.dordaren.picstitch.R;
import com.dordaren.picstitch.analytics.AnalyticsEvent;
import com.dordaren.picstitch.analytics.AnalyticsLogger;
import com.dordaren.picstitch.model.ImageFolder;
import com.dordaren.picstitch.model.ImageItem;
import com.dordaren.picstitch.utils.AppUtils;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookGrabber extends ServiceGrabber {
	FacebookConnector _connector;
	/**
	 * Cleared and refilled only by a successful album response; searched by both lookup helpers.
	 * The same list object is handed to the album callback.
	 */
	List<ImageFolder> folders = new ArrayList<ImageFolder>();
	ServiceGrabberProtocol.GrabberCompleteCallback _albumCompleteCallback;
	ServiceGrabberProtocol.GrabberCompleteCallback _coverCompleteCallback;
	ServiceGrabberProtocol.GrabberCompleteCallback _fillCompleteCallback;
	/**
	 * Shared by all three flows and replaced by each entry point, so errors from any outstanding
	 * request reach the most recently supplied error callback.
	 */
	ServiceGrabberProtocol.GrabberErrorCallback _errorCallback;
	/**
	 * Read inside parse loops and before each complete callback; set by cancelAll and reset to
	 * false at the start of each entry point.
	 */
	boolean cancelRequests = false;
	/**
	 * Volatile because fillAlbum increments it while Graph callbacks read it. requestAlbumPhotos
	 * captures it: fill album A at 1, then fill B raises it to 2, and A's pending page sees 1 != 2
	 * and is dropped without requesting more pages.
	 */
	private volatile int fillGeneration = 0;

	public FacebookGrabber(Activity activity, String grabberType) {
		super(activity, grabberType);
		_requiresConnection = true;
		_connector = new FacebookConnector(activity, grabberType);
	}

	/**
	 * Holds the last single request built (album list or photo page); each new one overwrites it.
	 */
	public GraphRequest request;
	public GraphRequestBatch requestBatch;

	// Connector
	@Override
	public void connectWithConnectionIsCompleteBlock(
			ServiceConnectorProtocol.ConnectorCompleteCallback completeCallback,
			ServiceConnectorProtocol.ConnectorErrorCallback errorCallback) {
		// The connection calls below pass through unchanged, so login state and the token live
		// only in the connector.
		_connector.connectWithConnectionIsCompleteBlock(completeCallback,
				errorCallback);
	}

	@Override
	public void disconnectWithDisconnectionIsCompleteBlock(
			ServiceConnectorProtocol.ConnectorCompleteCallback completeCallback,
			ServiceConnectorProtocol.ConnectorErrorCallback errorCallback) {
		_connector.disconnectWithDisconnectionIsCompleteBlock(completeCallback,
				errorCallback);
	}

	@Override
	public void isConnected(ServiceConnectorProtocol.ConnectorCompleteCallback completeCallback,
			ServiceConnectorProtocol.ConnectorErrorCallback errorCallback) {
		_connector.isConnected(completeCallback, errorCallback);
	}

	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
	  _connector.handleActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void handleResume() {
		_connector.handleResume();
	}

	// Grabber
	@Override
	public void albumsOfCurrentUserAtPageIndex(final int pageIndex,
			final int numberOfAlbumsPerPage,
			ServiceGrabberProtocol.GrabberCompleteCallback completeCallback,
			ServiceGrabberProtocol.GrabberErrorCallback errorCallback) {

		// Analytics
		AnalyticsLogger.logEvent(AnalyticsEvent.Category.ALBUMS.toString(), AnalyticsEvent.Action.FACEBOOK.toString());

		// Check Network connectivity
		if(!AppUtils.isOnline(_activity)) {
			// Offline: the error callback fires, but stored callbacks and the cancel flag are left
			// as they were and no request is sent.
			ToastMessage(R.string.no_internet_connection, Toast.LENGTH_LONG);

			if (errorCallback != null)
				errorCallback.callback();
		}
		else {
			// Stored in fields because the Graph callback reads the fields, not these parameters.
			_albumCompleteCallback = completeCallback;
			_errorCallback = errorCallback;

            cancelRequests = false;

            // The task only builds the request and calls executeAsync, which returns at once, so
            // the task finishes before any response arrives and its Boolean result is unused.
            AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    getFacebookAlbumsId("me/albums/");
                    return true;
                }
            };
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	public void getFacebookAlbumsId(String inRequestId) {
		// Captured here so each ImageFolder is tagged with this grabber's simple class name.
		final String className = getClass().getSimpleName();
		request = GraphRequest.newGraphPathRequest(_connector.fbAccessToken,
				inRequestId, new GraphRequest.Callback() {
					
					@Override
					public void onCompleted(GraphResponse response) {
						FacebookRequestError error = response.getError();
						ArrayList<ImageFolder> albumList = new ArrayList<ImageFolder>();
						
						// It is null if error occurs
						JSONObject graphObject = response.getJSONObject();
						try {
							// When there is neither an object nor an error, control falls through
							// and the folders are replaced by an empty list.
							if (graphObject != null) {
								JSONArray arr = graphObject.getJSONArray("data");
								int arraySize = arr.length();

								for (int i = 0; i < arraySize; i++) {
									// A cancel mid-loop stops parsing, and the later cancel check
									// suppresses the callback; folders is still replaced with the
									// albums parsed so far.
									if (cancelRequests) break;

									JSONObject json_obj = arr.getJSONObject(i);
									String idAlbum = null;
									String coverPhotoId = null;
									int AlbumCount = 0;
									String name = null;

									// getString throws JSONException when "id" is missing, which
									// aborts the whole response through the catch below.
									idAlbum = json_obj.getString("id");
									if(!json_obj.isNull("cover_photo")){
										coverPhotoId = json_obj.getJSONObject("cover_photo").getString("id");

                                    }
									if(!json_obj.isNull("count")){
										AlbumCount = json_obj.getInt("count");
									}
									if(!json_obj.isNull("name")){
										name = json_obj.getString("name");
									}

									// Albums without a cover photo or a name are left out; a
									// missing count stays 0.
									if (coverPhotoId != null && name != null) {
										ImageFolder folder = new ImageFolder(idAlbum, name, coverPhotoId, className);
										folder.setCount(AlbumCount);
										albumList.add(folder);
									}
								}

							} else if (error != null) {
								Log.e("Unique", "FB Request error: "
										+ error.toString());
								ToastMessage(error.getErrorMessage(), Toast.LENGTH_LONG); //show toast to indicate the error

								if (_errorCallback != null)
									_errorCallback.callback();
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastMessage(e.getMessage(), Toast.LENGTH_LONG); //show toast to indicate the error

							if (_errorCallback != null)
								_errorCallback.callback();
							return;
						}
						
						folders.clear();
						// Replaces the contents in place, so references to folders held elsewhere
						// see the new albums.
						folders.addAll(sortFolderList(albumList));
						if (_albumCompleteCallback != null && !cancelRequests)
							_albumCompleteCallback.callback(folders);
					}
				});
		Bundle parameters = new Bundle();
		// Only these fields are requested, and only the "data" array of this one response is read.
		parameters.putString("fields", "name,count,cover_photo");
		request.setParameters(parameters);
		request.executeAsync();
	}

	@Override
	public void fillAlbumCovers(final List<ImageFolder> folders,
			ServiceGrabberProtocol.GrabberCompleteCallback completeCallback,
			ServiceGrabberProtocol.GrabberErrorCallback errorCallback) {

		// Check Network connectivity
		if(!AppUtils.isOnline(_activity)) {
			ToastMessage(R.string.no_internet_connection, Toast.LENGTH_LONG);

			if (errorCallback != null)
				errorCallback.callback();
		}
		else {
			_coverCompleteCallback = completeCallback;
			_errorCallback = errorCallback;

            cancelRequests = false;

            AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    getAlbumCovers(folders);
                    return true;
                }
            };
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	private void getAlbumCovers(List<ImageFolder> albumList) {
		// A fresh batch per call, holding one request per folder that has both an album id and a
		// cover id.
		requestBatch = new GraphRequestBatch();
		String path = null;
		String coverId = null;
		for (ImageFolder each : albumList) {
			path = each.path;
			coverId = each.thumbnailId;
			
			if (path != null && coverId != null) {
				// The request path is the cover photo id itself, so each response's Graph path
				// equals the folder's thumbnailId, which is what handleCoverPhotoResponse matches
				// on.
				String albumPhotoURL = each.thumbnailId;
				requestAlbumCovers(requestBatch, albumPhotoURL, null);
			}
		}
		
		// If no folder qualifies, nothing runs and no callback of either kind fires.
		if (!requestBatch.isEmpty())
			requestBatch.executeAsync();
	}

	private void requestAlbumCovers(GraphRequestBatch requestBatch,
			String albumPhotoURL, String next) {
		Log.v("Unique", "requestAlbumCovers: " + albumPhotoURL + " next: "
				+ next);

		Bundle params = new Bundle();
		params.putString("fields", "picture,source");
		// Always null for covers, because getAlbumCovers passes null.
		if (next != null) {
			params.putString("after", next);
		}

		GraphRequest req = new GraphRequest();
		req = GraphRequest.newGraphPathRequest(_connector.fbAccessToken,
				albumPhotoURL, new GraphRequest.Callback() {

					@Override
					public void onCompleted(GraphResponse response) {
						handleCoverPhotoResponse(response);
					}

				});
		req.setParameters(params);
		// In batch mode the request only joins the batch and runs when the caller executes it;
		// otherwise it is stored and sent at once.
		if (requestBatch != null) {
			requestBatch.add(req);
		} else {
			request = req;
			request.executeAsync();
		}
	}

	private void handleCoverPhotoResponse(GraphResponse response) {
		Log.v("", "2response=" + response);
		JSONObject jso = response.getJSONObject();
		FacebookRequestError error = response.getError();
		if (jso != null) {
			String coverPhotoId = response.getRequest().getGraphPath();
			
			try {
                // Not used further, but a reply without "id" throws and is reported as an error.
                String imageId = jso.getString("id");

					String picture = jso.getString("picture");
					// Returns null once folders has been replaced by a newer album list that lacks
					// this cover; the response is then dropped silently.
					ImageFolder entity = getAlbumByCoverPhotoId(coverPhotoId);

					if (entity != null) {
						try {
							entity.thumbnailUrl = picture;

                            // Fires once per cover response, carrying that one folder, rather than
                            // once after the whole batch.
                            if (_coverCompleteCallback != null && !cancelRequests)
                                _coverCompleteCallback.callback(entity);

						} catch (Exception ex) {
                            Log.e("handleCoverPhotoResp", ex.toString());
                            ToastMessage(ex.getMessage(), Toast.LENGTH_LONG); //show toast to indicate the error

							if (_errorCallback != null)
								_errorCallback.callback();
						}
					}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastMessage(e.getMessage(), Toast.LENGTH_LONG); //show toast to indicate the error

				if (_errorCallback != null)
					_errorCallback.callback();
			}
		} else if (error != null) {
			Log.e("Unique", "FB Request error: " + error.toString());
			ToastMessage(error.getErrorMessage(), Toast.LENGTH_LONG); //show toast to indicate the error

			if (_errorCallback != null)
				_errorCallback.callback();
		}
	}

	private String handlePhotoResponse(GraphResponse response) {
		String nextURL = null;
		Log.v("", "2response=" + response);
		JSONObject jso = response.getJSONObject();
		FacebookRequestError error = response.getError();
		if (jso != null) {
			String coverPhotoId = response.getRequest().getGraphPath();
			// The path was built as "<albumId>/photos", so "123/photos" becomes "123", the id
			// getAlbumById matches against.
			coverPhotoId = coverPhotoId.replace("/photos", "");
			
			try {
				JSONArray arr = jso.getJSONArray("data");
				jsonArrayToPhoto(arr, coverPhotoId);

				// Photos are stored and reported before paging is read. A reply without a paging
				// object keeps this page and ends the paging.
				JSONObject pagingObj = jso.optJSONObject("paging");
				// A cursor is returned only when the reply has both "next" and cursors.after; it
				// is the "after" cursor value, not a URL.
				if (pagingObj != null && pagingObj.has("next")) {
					String nextUrl = pagingObj.getString("next");
					if (pagingObj.has("cursors")) {
						JSONObject cursorObject = pagingObj.getJSONObject("cursors");
						if (cursorObject.has("after")) {
							String after = cursorObject.getString("after");
                            nextURL = after;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastMessage(e.getMessage(), Toast.LENGTH_LONG); //show toast to indicate the error

				if (_errorCallback != null)
					_errorCallback.callback();
			}
		} else if (error != null) {
			Log.e("Unique", "FB Request error: " + error.toString());
			ToastMessage(error.getErrorMessage(), Toast.LENGTH_LONG); //show toast to indicate the error

			if (_errorCallback != null)
				_errorCallback.callback();
		}
		
		// Null stops paging; this is also what is returned after an error.
		return nextURL;
	}

	private void requestAlbumPhotos(final ImageFolder album, final String albumPhotoURL,
			String next) {

		Log.v("Unique", "requestAlbumPhotos: " + albumPhotoURL + " next: "
				+ next);
		// Captured when the request is built, so a later fillAlbum makes this page's reply stale.
		final int generation = fillGeneration;

		Bundle params = new Bundle();
		params.putString("fields", "picture,source");
		if (next != null) {
			params.putString("after", next);
		}

		GraphRequest req = new GraphRequest();
		req = GraphRequest.newGraphPathRequest(_connector.fbAccessToken,
				albumPhotoURL, new GraphRequest.Callback() {

					@Override
					public void onCompleted(GraphResponse response) {
                        // Checked before parsing, so a stale page neither adds images nor calls
                        // the fill callback.
                        if (generation != fillGeneration)
                            return;
                        String nextUrl = handlePhotoResponse(response);

                        // Checked again after parsing because cancel or a new fill may have
                        // happened meanwhile; the next page reuses the same path with the returned
                        // cursor.
                        if (nextUrl != null && !cancelRequests && generation == fillGeneration)
                            requestAlbumPhotos(album, albumPhotoURL, nextUrl);
					}

				});
		// Each page overwrites the shared request field.
		request = req;
		request.setParameters(params);
		request.executeAsync();
	}

	private void jsonArrayToPhoto(JSONArray arr, String coverPhotoId) {
		try {
			int arrLength = arr.length();
			
			// An empty page returns before the fill callback, so it reports nothing.
			if (arrLength == 0)
				return;

			String id = null;
			String source = null;
			String picture = null;

			// get Folder by id
			ImageFolder folder = getAlbumById(coverPhotoId);

			if (folder != null) {

				// A folder that is not in the list (for example after a new album load) causes the
				// page to be ignored.
				for (int i = 0; i < arrLength; i++) {

					if (cancelRequests) break;

					if (arrLength == 0) {
						// This is a invalid FolderThumbnail.No Thumbnail images
						// under this folder
						return;
					}

					JSONObject json_obj = arr.getJSONObject(i);
					id = json_obj.getString("id");
					// A photo missing source or picture throws, ending this page; images already
					// added stay, and the error callback fires.
					source = json_obj.getString("source");
					picture = json_obj.getString("picture");

					// get Photo by id
					if (folder.getPhotoById(id) == null) {
						// Images whose id is already in the folder are skipped, so a repeated page
						// adds nothing twice.
						try {
							folder.addImage(new ImageItem(id, picture,
									source, false, getClass().getSimpleName()));
						} catch (Exception ex) {
                            Log.e("jsonArrToPhoto", "Exception: " + ex.getMessage());
						}
					}
				}

				// Sends the folder's whole image list, so with paging each call carries everything
				// loaded so far.
				if (_fillCompleteCallback != null && !cancelRequests)
					_fillCompleteCallback.callback(folder.images);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			ToastMessage(e1.getMessage(), Toast.LENGTH_LONG); //show toast to indicate the error

			if (_errorCallback != null)
				_errorCallback.callback();
		}
	}

	private ImageFolder getAlbumByCoverPhotoId(String coverPhotoId) {
		ImageFolder folder = null;
		for (ImageFolder each : folders) {
			// The first folder whose thumbnailId matches wins.
			if (each.thumbnailId.equals(coverPhotoId)) {
				folder = each;
				break;
			}
		}

		return folder;
	}

	private ImageFolder getAlbumById(String id) {
		ImageFolder folder = null;
		for (ImageFolder each : folders) {
			// Matches on path, which holds the album id taken from the album response.
			if (each.path.equals(id)) {
				folder = each;
				break;
			}
		}

		return folder;
	}

	private void getAlbumPhotos(final ImageFolder folder) {
		// For example, path "123" gives "123/photos", the album's photo edge.
		String albumPhotoURL = folder.path + "/photos";
		requestAlbumPhotos(folder, albumPhotoURL, null);
	}

	@Override
	public void fillAlbum(final ImageFolder folder, final int pageIndex,
			ServiceGrabberProtocol.GrabberCompleteCallback completeCallback,
			ServiceGrabberProtocol.GrabberErrorCallback errorCallback) {

		// Check Network connectivity
		if(!AppUtils.isOnline(_activity)) {
			ToastMessage(R.string.no_internet_connection, Toast.LENGTH_LONG);

			if (errorCallback != null)
				errorCallback.callback();
		}
		else {
			_fillCompleteCallback = completeCallback;
			_errorCallback = errorCallback;

            cancelRequests = false;
            // Raised before the task starts, so every page request from earlier fills becomes
            // stale.
            fillGeneration++;

            AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    getAlbumPhotos(folder);
                    return true;
                }
            };
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	@Override
	public void downloadRemoteItem(ImageItem item,
			ServiceGrabberProtocol.GrabberCompleteCallback completeCallback,
			ServiceGrabberProtocol.GrabberErrorCallback errorCallback) {

		// Nothing to download; just call callback
		if (completeCallback != null)
			completeCallback.callback(item);
	}

	@Override
	public void cancelAll() {
		// Requests already sent still complete; the flag and the dropped callbacks keep them from
		// reporting results, but _errorCallback is kept, so their errors still reach it.
		cancelRequests = true;
		
		_albumCompleteCallback = null;
		_coverCompleteCallback = null;
		_fillCompleteCallback = null;
	}
}
