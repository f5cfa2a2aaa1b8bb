/*
 * Fetches the user's friends over HTTP with the access token passed in the "path_data" extra,
 * shows them with checkboxes, and returns the list with checked flags as the activity result.
 * onCreate calls loadFriends, which starts an HttpReq task. Its background step downloads the JSON
 * and parseJson fills listFriends. onPostExecute then creates the shared checkBoxState array sized
 * to that list and attaches a CustomPathFriendsAdapter. Pressing Done copies the array into each
 * friend's checked flag, puts the list under "friends" and finishes with RESULT_OK. Back sets
 * RESULT_CANCELED. Ad SDK pause/resume are forwarded from the matching lifecycle calls.
 */
package com.dordaren.picstitch.path;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.dordaren.picstitch.R;
import com.dordaren.picstitch.utils.AppUtils;
import com.vungle.publisher.VunglePub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PathActivityFriends extends Activity implements View.OnClickListener {
                private Context context;
                private ArrayList<EntityPathFriend> listFriends;
                private ListView lvFriends;
                /**
                 * Static, so it outlives this instance; it is null until a load finishes, replaced
                 * on each load, and the same array object the adapter writes and onClick reads.
                 */
                private static boolean[] checkBoxState;
                /**
                 * Token data from the launching intent; only "access_token" is read here, and null
                 * means no request is made.
                 */
                private HashMap<String, String> pathData;
                /**
                 * Lifecycle calls are forwarded to the ad SDK in onPause and onResume.
                 */
                final VunglePub vunglePub = VunglePub.getInstance();
                
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                                super.onCreate(savedInstanceState);
                                setContentView(R.layout.path_layout_friends);
                                // On tablets the root view gets scaled padding and a rounded
                                // background so it looks like a popup.
                                if (AppUtils.isTablet(this)) {
                            		View v = findViewById(R.id.path_friends_layout);
                            		int pad = AppUtils.calculateScaledValue(10);
                            		v.setPadding(pad, pad, pad, pad);
                            		v.setBackgroundResource(R.drawable.roundedpopup);
                            	}
                              
                                context = this;

                                // Fields start null on a new instance, so this always takes the
                                // else branch and creates an empty list for parseJson to fill.
                                if (listFriends != null) {
                                                listFriends = null;
                                } else {
                                                listFriends = new ArrayList<EntityPathFriend>();      
                                }
                               
                                Bundle bundle = getIntent().getExtras();
                                if (bundle != null) {
                                                // Unchecked cast of the serialized extra; a missing
                                                // key leaves pathData null, and loadFriends then
                                                // shows a failure toast.
                                                pathData = (HashMap) bundle.getSerializable("path_data");
                                }
                               
                                lvFriends = (ListView) findViewById(R.id.list_path_friends);
                                Button buttonDone = (Button) findViewById(R.id.path_layout_friends_button_done);
                                buttonDone.setOnClickListener(this);              
                               
                                // Runs after lvFriends is found, because the task's onPostExecute
                                // sets the adapter on it.
                                loadFriends();
                }
                               
                @Override
                public void onBackPressed() {
                	
                	super.onBackPressed(); 
                	// Picks the tablet or phone send-data class to match the one used for the Done
                	// result.
                	Class<?> cls = AppUtils.isTablet(this) ? PathActivitySendDataTab.class
            				: PathActivitySendData.class;
                	Intent data = new Intent(this, cls);
                    // The result intent carries no friends, so the caller receives only the cancel
                    // code.
                    setResult(Activity.RESULT_CANCELED, data);	 
                }
               
                @Override
                protected void onPause() {
                    super.onPause();
                    vunglePub.onPause();
                }
                

                @Override
                protected void onResume() {
                    super.onResume();
                    vunglePub.onResume();
                }

                @Override
                public void onClick(View v) {
                                switch (v.getId()) {
                                                case R.id.path_layout_friends_button_done:
                                                                Bundle bd = new Bundle();
                                                               
                                                                // Flags are copied only when list and array lengths
                                                                // match; if loading has not finished (array null) or
                                                                // the sizes differ, every friend keeps checked
                                                                // false.
                                                                if (listFriends != null && checkBoxState != null) {
                                                                                for (int i = 0; i < checkBoxState.length; i++) {
                                                                                               
                                                                                                if (listFriends.size() == checkBoxState.length) {                                                                                                            
                                                                                                                listFriends.get(i).setChecked(checkBoxState[i]);
                                                                                                }
                                                                                               
                                                                                }
                                                                }
                                                                // The whole list goes back, checked or not;
                                                                // ArrayList and EntityPathFriend are both
                                                                // Serializable, so it fits in the Bundle.
                                                                bd.putSerializable("friends", listFriends);
                                                                
                                                                Class<?> cls = AppUtils.isTablet(this) ? PathActivitySendDataTab.class
                                            							: PathActivitySendData.class;
                                                                Intent result = new Intent(this, cls);
                                                                result.putExtras(bd);
                                                                // The caller reads "friends" from this intent and
                                                                // filters by getChecked.
                                                                setResult(RESULT_OK, result);
                                                                finish();                                                                             
                                                                break;
                                }
                }               

                private void loadFriends() {
                                // Without token data no request is sent, so the list stays empty
                                // and no adapter is ever set.
                                if (pathData == null) {
                                                Toast.makeText(context, context.getString(R.string.getfriends_failed), Toast.LENGTH_LONG).show();
                                } else {                                          
                                                HttpReq getFriends = new HttpReq();
                                                // The request URL is the API base from
                                                // PathActivitySendData plus the friends path, with
                                                // the access token as a query parameter.
                                                getFriends.execute(PathActivitySendData.apiUrl() + "/1/user/self/friends?access_token=" + pathData.get("access_token"));              
                                }
                }             

                /**
                 * doInBackground runs on a worker thread; onPostExecute then runs on the UI thread
                 * once it returns, so list changes made in the background are complete by then.
                 */
                private class HttpReq extends AsyncTask<String, Void, Void> {

                                @Override
                                protected Void doInBackground(String... urls) {
                                                StringBuilder builder = new StringBuilder();
                                                HttpClient client = new DefaultHttpClient();
                                                BufferedReader reader = null;
                                                // Only the first URL passed to execute is fetched.
                                                HttpGet httpGet = new HttpGet(urls[0]);             
                                                try {
                                                                HttpResponse response = client.execute(httpGet);
                                                                StatusLine statusLine = response.getStatusLine();
                                                                int statusCode = statusLine.getStatusCode();
                                                                Log.v("", "statusCode=" + statusCode);
                                                                // Only a 200 response is read and parsed; any other
                                                                // status is logged, and onPostExecute still shows an
                                                                // empty list.
                                                                if (statusCode == 200) {                                                             
                                                                                HttpEntity entity = response.getEntity();
                                                                                InputStream content = entity.getContent();
                                                                                reader = new BufferedReader(new InputStreamReader(content));
                                                                                String line;
                                                                                // readLine strips line breaks, so the lines are
                                                                                // joined without newlines, which does not change the
                                                                                // JSON's meaning.
                                                                                while ((line = reader.readLine()) != null) {
                                                                                                builder.append(line);
                                                                                }
                                                                                String data = builder.toString();
                                                                Log.v("Getter", "--->Your data: " + data);
                                                                
                                                                                // Parsing happens on the worker thread and adds to
                                                                                // listFriends before onPostExecute builds the
                                                                                // adapter from it.
                                                                                parseJson(data);
                                                                } else {
                                                                                Log.e("Getter", "Failed to download file");
                                                                }
                                                } catch (ClientProtocolException e) {
                                                                e.printStackTrace();
                                                } catch (IOException e) {
                                                                e.printStackTrace();
                                                } finally {
                                                                // The reader is closed and the client's connections
                                                                // are shut down whether the request succeeded,
                                                                // failed or threw.
                                                                if (reader != null) {
                                                                                try {
                                                                                                reader.close();
                                                                                } catch (IOException e) {
                                                                                                e.printStackTrace();
                                                                                }
                                                                }
                                                                client.getConnectionManager().shutdown();
                                                }
                                                return null;
                                }  

                                @Override
                                protected void onPostExecute(Void result) {
                                                super.onPostExecute(result);
                                               
                                                // A fresh all-false array of the list's size; the
                                                // static field and the adapter hold the same object,
                                                // so checkbox clicks are visible to onClick.
                                                checkBoxState = new boolean[listFriends.size()];
                                                CustomPathFriendsAdapter customPathFriendsAdapter = new CustomPathFriendsAdapter(context, listFriends, checkBoxState);
                                                // Multiple-choice mode is set on the list, but the
                                                // Done button reads selections only from
                                                // checkBoxState.
                                                lvFriends.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);                                                                                                         
                                                lvFriends.setAdapter(customPathFriendsAdapter);     
                                                                               
                                }
                }

                private void parseJson(String data) {
                                String name;
                                String id;
                                JSONArray friends;
                                JSONObject jsonObject;
                                JSONObject jsonObject1;
                                JSONObject jsonObject2;             
                                int arrLenght; 
                                JSONObject json_obj;
                                // Expects an object with a "friends" array whose items have
                                // "name", "id" and optional "photo.small.url"; for example,
                                // {"friends":[{"id":"7","name":"Ann","photo":null}]} adds
                                // EntityPathFriend("7","Ann",null).
                                if (data != null) {
                                                try {
                                                                jsonObject = new JSONObject(data);                                                                                
                                                                friends = jsonObject.getJSONArray("friends");
                                                                arrLenght = friends.length();
                                                          
                                                                // An empty array returns early and leaves the list
                                                                // empty.
                                                                if (arrLenght == 0) 
                                                                	return;
                                                                                   
                                                                for (int i = 0; i < arrLenght; i++) {                                                                
                                                                                 json_obj = friends.getJSONObject(i);
                                                                                 name = json_obj.getString("name");
                                                                                 Log.v("", "name=" + name);
                                                                                 id = json_obj.getString("id");
                                                                                 Log.v("", "id=" + id);
                                                                                 // isNull is true both for a missing "photo" key and
                                                                                 // an explicit JSON null, and either case gives a
                                                                                 // friend with no avatar URL.
                                                                                 if (!json_obj.isNull("photo")) {
                                                                                                 jsonObject1 = json_obj.getJSONObject("photo");
                                                                                                 jsonObject2 = jsonObject1.getJSONObject("small");
                  
                                                                                                 String urlImage = jsonObject2.getString("url");
                                                                                                 Log.v("", "urlImage=" + urlImage);
                                                                                                 listFriends.add(new EntityPathFriend(id, name, urlImage));
                                                                                 } else {
                                                                                                 listFriends.add(new EntityPathFriend(id, name, null));
                                                                                 }
                                                                }

                                                } catch (JSONException e) {
                                                                // A malformed item or missing key stops the loop;
                                                                // friends added before it stay in the list.
                                                                e.printStackTrace();
                                                }              
                                }
                }
}
