/*
 * Shows a non-dimming dialog that lists collage textures in grouped sections of a RecyclerView.
 * onCreate builds the groups with setupTextures and then binds them with setupTextureView.
 * setParams must run before the dialog is first created: its width sizes the list and its height
 * offsets the window. Each group is a list of TextureDictionary maps headed by an entry whose id
 * is "GroupTitle". The groups come in this order: a shop header, one group per installed pack
 * stored in SharedPreferences, the custom group, then the built-in group.
 */
package com.dordaren.picstitch.layoutmanagement;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dordaren.picstitch.ICollageActivity;
import com.dordaren.picstitch.PicStitchApplication;
import com.dordaren.picstitch.R;
import com.dordaren.picstitch.model.Texture;
import com.dordaren.picstitch.ui.TextureLayoutAdapter;
import com.dordaren.reusable.utils.JSONParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollageTexture extends Dialog
{
	private ICollageActivity										activity;
	private int														height						= 0;
	private int														width						= 0;
	/**
	 * Cached group lists, each built on first use by its same-named method; resetTextures clears
	 * only customTextures.
	 */
	private ArrayList<TextureDictionary>							shopTextures;
	private ArrayList<TextureDictionary>							customTextures;
	private ArrayList<TextureDictionary>							freeTextures;
	/**
	 * The groups in display order, each a list of TextureDictionary entries that starts with a
	 * header.
	 */
	private ArrayList<ArrayList>									textures;
	private RecyclerView											texturesView;
	private int														idToDelete					= 0;
	/**
	 * Keys used both in installed pack JSON and in TextureDictionary maps.
	 */
	public static final String										TAG_TEXTURES				= "textures";
	public static final String										TAG_TEXTUREIMAGE			= "textureImage";
	public static final String										TAG_TEXTURETHUMBNAIL		= "textureThumbnail";
	public static final String										TAG_TEXTUREID				= "textureId";
	public static final String										TAG_TEXTURENAME				= "textureName";
	public static final String										TAG_TEXTUREGROUP			= "textureGroup";
	public static final String										TAG_ICONIMAGE				= "iconImage";
	public static final String										TAG_GROUPCOLORCODE			= "groupColorCode";
	public static final String										TAG_TEXTCOLORCODE			= "textColorCode";
	public static final String										TAG_GROUPEXPANDED			= "groupExpanded";
	public static final String										TAG_PACKIDENTIFIER			= "packIdentifier";

	public CollageTexture(ICollageActivity activity)
	{
		super(activity.getCollageActivityContext(), R.style.aspect_dialog);
		this.activity = activity;
	}
	
	public void setParams(int width, int height){
		this.width = width;
		this.height = height;
	}

	private void setupTextureView()
	{
		texturesView = (RecyclerView)findViewById(R.id.textureList);
		texturesView.setHasFixedSize(true);
		texturesView.setLongClickable(false);
		// The cast requires the list to sit inside a LinearLayout; its width is forced to the
		// width given to setParams.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) texturesView.getLayoutParams();
		params.width = width;
		texturesView.setLayoutParams(params);
		// The ICollageActivity is cast to Activity, so the object passed to the constructor must
		// be one. The adapter receives the list built by setupTextures.
		TextureLayoutAdapter adapter = new TextureLayoutAdapter((Activity) activity, this.getContext(), this, texturesView, this.textures);
		texturesView.setAdapter(adapter);
	}
	
	public void setupTextures()
	{
		this.textures = new ArrayList<ArrayList>();
		// loadInstalledTextures appends packs straight into this.textures. It must therefore run
		// after the list exists and the shop group is added, which places the packs between the
		// shop and custom groups.
		this.textures.add(shopTextures());
		loadInstalledTextures();
		this.textures.add(customTextures());
		this.textures.add(freeTextures());
		
		// Every group is read as starting with a header that carries a name and an expanded value.
		// A saved preference under "<name>-expanded" (for example "Original-expanded") wins over
		// the header's current value. The chosen value is written back as YES or NO.
		for (ArrayList array : this.textures){
			TextureDictionary textureDictionary = (TextureDictionary)array.get(0);
			String keyName = textureDictionary.get(TAG_TEXTURENAME) + "-expanded";
			boolean groupExpandedValue = textureDictionary.get(TAG_GROUPEXPANDED).equalsIgnoreCase("YES");
			SharedPreferences preferences = activity.getCollageActivityContext().getSharedPreferences("BBCAddonPacks", 0);
			boolean groupExpanded = preferences.getBoolean(keyName, groupExpandedValue);
			if (Boolean.valueOf(groupExpanded)){
				textureDictionary.put(TAG_GROUPEXPANDED, "YES");
			}else{
				textureDictionary.put(TAG_GROUPEXPANDED, "NO");
			}
		}
	}
	
	/*
	 * reloadTextures
	 * Collapses all groups and hands the current textures to the list adapter.
	 */
	public void reloadTextures(){
		// Does nothing until onCreate has set up the list view with its adapter.
		if (texturesView !=null){
			TextureLayoutAdapter adapter = (TextureLayoutAdapter)texturesView.getAdapter();
			if (adapter!=null){
				adapter.collapseAll();
				adapter.updateTextures(this.textures);
				adapter.notifyDataSetChanged();
			}
		}
	}


	private void loadInstalledTextures()
	{
		SharedPreferences preferences = activity.getCollageActivityContext().getSharedPreferences("BBCAddonPacks", 0);
		String tags = preferences.getString("installedPacks", "");
		ArrayList<String> identifiers;
		
		// Splitting an empty string would give one empty identifier, hence this check. Example:
		// "a,b" yields identifiers a and b, each a preference key holding that pack's JSON.
		if (tags.isEmpty()){
			identifiers = new ArrayList<String>();
		}else{
			identifiers = new ArrayList<String>(Arrays.asList(tags.split(",")));
		}
		JSONParser jsonParser = new JSONParser();
		for (String identifier: identifiers){
			String plist = preferences.getString(identifier, "");
			// Packs with no stored JSON, or with JSON that fails to parse, are skipped.
			if (plist == null || plist.isEmpty())
				continue;
			
			JSONObject jsonObject = jsonParser.getJSONFromString(plist);
			if (jsonObject == null)
				continue;
			
			// Entries collect in a local list that is added only after the whole array is read.
			// Any exception therefore drops the whole pack instead of leaving a partial group.
			try{
				ArrayList<TextureDictionary> packTextures = new ArrayList<CollageTexture.TextureDictionary>();
				JSONArray array = jsonObject.getJSONArray(TAG_TEXTURES);
				
				for (int i=0;i<array.length();i++){
					JSONObject textureObject = array.getJSONObject(i);
					String id = textureObject.getString(TAG_TEXTUREID);
					String packIdentifier = textureObject.getString(TAG_PACKIDENTIFIER);
					// Header entries keep their colors under "groupColor" and "textColor", the
					// keys the built-in headers use, not under the TAG_ names.
					if (id.equalsIgnoreCase("GroupTitle")){
						String name = textureObject.getString(TAG_TEXTURENAME);
						String groupColorCode = textureObject.getString(TAG_GROUPCOLORCODE);
						String textColorCode = textureObject.getString(TAG_TEXTCOLORCODE);
						String icon = textureObject.getString(TAG_ICONIMAGE);
						String groupExpanded = textureObject.getString(TAG_GROUPEXPANDED);
						
						TextureDictionary textureDic = new TextureDictionary();
						textureDic.put(TAG_TEXTURENAME, name);
						textureDic.put(TAG_TEXTUREID, id);
						textureDic.put(TAG_PACKIDENTIFIER, packIdentifier);
						textureDic.put(TAG_ICONIMAGE, icon);
						textureDic.put("groupColor", groupColorCode);
						textureDic.put("textColor", textColorCode);
						textureDic.put(TAG_GROUPEXPANDED, groupExpanded);
						packTextures.add(textureDic);
					}else{
						String thumbnail = textureObject.getString(TAG_TEXTURETHUMBNAIL);
						String image = textureObject.getString(TAG_TEXTUREIMAGE);
						String group = textureObject.getString(TAG_TEXTUREGROUP);
						TextureDictionary textureDic = new TextureDictionary();
						textureDic.put(TAG_TEXTUREID, id);
						textureDic.put(TAG_PACKIDENTIFIER, packIdentifier);
						textureDic.put(TAG_TEXTURETHUMBNAIL, thumbnail);
						textureDic.put(TAG_TEXTUREIMAGE, image);
						textureDic.put(TAG_TEXTUREGROUP, group);
						packTextures.add(textureDic);
					}
				}
				
				this.textures.add(packTextures);
			}catch(JSONException ex){
				ex.printStackTrace();
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Built once and cached; it holds only a header and no texture entries.
	 */
	private ArrayList<TextureDictionary> shopTextures()
	{
		if (shopTextures == null)
		{
			shopTextures = new ArrayList<TextureDictionary>();
			TextureDictionary dic = new TextureDictionary();
			dic.put(TAG_TEXTURENAME, "More");
			dic.put(TAG_TEXTUREID, "GroupTitle");
			dic.put(TAG_ICONIMAGE, "icons/more.png");
			dic.put("groupColor", "2B50F2");
			dic.put("textColor", "FFFFFF");
			dic.put(TAG_GROUPEXPANDED, "NO");
			shopTextures.add(dic);
		}
		return shopTextures;
	}
	
	private ArrayList<TextureDictionary> customTextures()
	{
		if (customTextures == null)
		{
			customTextures = new ArrayList<TextureDictionary>();
			TextureDictionary textureDictionary = new TextureDictionary();
			textureDictionary.put(TAG_TEXTURENAME, "Custom");
			textureDictionary.put(TAG_TEXTUREID, "GroupTitle");
			textureDictionary.put(TAG_ICONIMAGE, "icons/customTexture.png");
			textureDictionary.put("groupColor", "B2098F");
			textureDictionary.put("textColor", "FFFFFF");
			textureDictionary.put(TAG_GROUPEXPANDED, "NO");
			customTextures.add(textureDictionary);

			// A sentinel entry whose id, thumbnail and image are all "ADD_TEXTURE", placed after
			// the header and before the user's textures.
			TextureDictionary addTextureDic = new TextureDictionary();
			addTextureDic.put(TAG_PACKIDENTIFIER, "");
			addTextureDic.put(TAG_TEXTURETHUMBNAIL, "ADD_TEXTURE");
			addTextureDic.put(TAG_TEXTUREIMAGE, "ADD_TEXTURE");
			addTextureDic.put(TAG_TEXTUREGROUP, "Custom");
			addTextureDic.put(TAG_TEXTUREID, "ADD_TEXTURE");
			customTextures.add(addTextureDic);
		
			// User textures are read from the application-wide list when this group is built.
			// Later additions appear only after resetTextures and another setupTextures.
			for(Texture txTemp: PicStitchApplication.texturesObj.customTextureList)
			{
				String textureId = String.valueOf(txTemp.id);
				String thumbnailUrl = txTemp.thumbnailPathName;
				String imageUrl = txTemp.pathName;
				TextureDictionary dic = new TextureDictionary();
				dic.put(TAG_PACKIDENTIFIER, "");
				dic.put(TAG_TEXTURETHUMBNAIL, thumbnailUrl);
				dic.put(TAG_TEXTUREIMAGE, imageUrl);
				dic.put(TAG_TEXTUREGROUP, "Custom");
				dic.put(TAG_TEXTUREID, textureId);
				customTextures.add(dic);
			}
				
		}
		return customTextures;
	}
	
	private ArrayList<TextureDictionary> freeTextures()
	{
		if (freeTextures == null)
		{
			freeTextures = new ArrayList<TextureDictionary>();
			TextureDictionary textureDictionary = new TextureDictionary();
			textureDictionary.put(TAG_TEXTURENAME, "Original");
			textureDictionary.put(TAG_TEXTUREID, "GroupTitle");
			textureDictionary.put(TAG_ICONIMAGE, "icons/freeTexture.png");
			textureDictionary.put("groupColor", "E7A600");
			textureDictionary.put("textColor", "FFFFFF");
			textureDictionary.put(TAG_GROUPEXPANDED, "YES");
			freeTextures.add(textureDictionary);
			
			for(Texture txTemp: PicStitchApplication.texturesObj.defaultTextureList)
			{
				String textureId = String.valueOf(txTemp.id);
				String thumbnailUrl = txTemp.thumbnailPathName;
				String imageUrl = txTemp.pathName;
				TextureDictionary dic = new TextureDictionary();
				dic.put(TAG_PACKIDENTIFIER, "");
				dic.put(TAG_TEXTURETHUMBNAIL, thumbnailUrl);
				dic.put(TAG_TEXTUREIMAGE, imageUrl);
				// The group value matches the header name "Original".
				dic.put(TAG_TEXTUREGROUP, "Original");
				dic.put(TAG_TEXTUREID, textureId);
				freeTextures.add(dic);
			}
				
		}
		return freeTextures;
	}
	
	/**
	 * Clears the custom list and the grouped list so the next setupTextures rebuilds both. The
	 * shop and built-in lists stay cached, along with the expanded values written into their
	 * headers.
	 */
	public void resetTextures()
	{
		customTextures = null;
		textures = null;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collage_texture_layout);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// The window sits one pixel past the height given to setParams. The gravity set next
		// decides whether that offset counts from the bottom (tablets) or from the top.
		getWindow().getAttributes().y = height + 1;
		if (activity.getActivityType() == ICollageActivity.ACTIVITY_TYPE.TABLET)
			getWindow().setGravity(Gravity.BOTTOM);
		else getWindow().setGravity(Gravity.TOP);
		// Textures are built before the view so the adapter is given a filled list.
		setupTextures();
		setupTextureView();
	}

	/**
	 * A plain string-to-string map whose keys are the TAG_ constants plus "groupColor" and
	 * "textColor".
	 */
	public static class TextureDictionary extends HashMap<String, String>
	{

	}

}
