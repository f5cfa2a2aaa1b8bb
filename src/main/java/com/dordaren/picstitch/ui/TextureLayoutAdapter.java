/*
 * Shows texture groups in a RecyclerView as one flat list of header rows and, for expanded groups,
 * their texture rows. flatten turns the nested mTextures into mFlattenedTextures, and every
 * position-based method reads that list. getItemId maps each row back to its index in mTextures. A
 * row click first goes through onItemClicked, which opens the shop for position 0 or toggles a
 * group and saves its state, and then picks a texture on the ICollageActivity. Delete buttons on
 * custom textures ask for confirmation, delete through the activity and rebuild the texture bar.
 * The group dictionaries are shared with mTextures, so a flag changed on a row is still there
 * after the next flatten.
 */
package com.dordaren.picstitch.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dordaren.picstitch.ICollageActivity;
import com.dordaren.picstitch.PicStitchApplication;
import com.dordaren.picstitch.R;
import com.dordaren.picstitch.layoutmanagement.CollageTexture;
import com.dordaren.picstitch.model.Texture;
import com.dordaren.picstitch.utils.PSAppUtils;
import com.dordaren.reusable.activity.SuppliesPromoActivity;
import com.dordaren.picstitch.analytics.AnalyticsEvent;
import com.dordaren.picstitch.analytics.AnalyticsLogger;
import com.dordaren.reusable.remoteconfig.RemoteConfig;
import com.dordaren.reusable.utils.AppUtils;

import it.sephiroth.android.library.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class TextureLayoutAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context mContext;
    /**
     * Static, so all instances share it and the most recently built adapter sets it; the click and
     * delete handlers cast it to ICollageActivity.
     */
    private static Activity mActivity;
    private final RecyclerView mRecyclerView;

    private static final int COUNT = 100;

    /**
     * Each inner list is expected to start with the group dictionary that carries groupExpanded,
     * followed by that group's textures.
     */
    private ArrayList<ArrayList> mTextures;
    /**
     * The visible rows, rebuilt by flatten; positions given by the RecyclerView index this list.
     */
    private ArrayList<CollageTexture.TextureDictionary> mFlattenedTextures;
    /**
     * Static like mActivity; the handlers dismiss or rebuild it.
     */
    private static CollageTexture mTexturesBar;


    public TextureLayoutAdapter(Activity activity, Context context, CollageTexture texturesBar, RecyclerView recyclerView, ArrayList<ArrayList> textures) {

        mActivity = activity;
        mContext = context;
        mTextures = textures;
        mTexturesBar = texturesBar;
        mFlattenedTextures = flatten(mTextures);
        mRecyclerView = recyclerView;
        // The stable ids come from getItemId, which looks each row up in mTextures.
        setHasStableIds(true);

        return;
    }


    /**
     * Replaces the data and rebuilds the rows but does not notify the RecyclerView, so the caller
     * has to call a notify method afterwards.
     */
    public void updateTextures(ArrayList<ArrayList> textures) {
        mTextures = textures;
        mFlattenedTextures = flatten(mTextures);
    }


    /**
     * Keeps the group order. A group whose groupExpanded is "no", in any case, gives only its
     * header row; any other value gives the header and all its textures. For example, [header, a,
     * b] marked NO gives 1 row and marked YES gives 3. Groups whose first entry is null or has no
     * groupExpanded key are skipped, and an empty inner list throws from get(0).
     */
    private ArrayList<CollageTexture.TextureDictionary> flatten(ArrayList<ArrayList> textures) {
        ArrayList<CollageTexture.TextureDictionary> res = new ArrayList<>();

        for (ArrayList<CollageTexture.TextureDictionary> generalDictionary : textures) {

            CollageTexture.TextureDictionary firstDictionary = (CollageTexture.TextureDictionary) generalDictionary.get(0);

            if ((firstDictionary == null) || (!firstDictionary.containsKey("groupExpanded"))) {
                continue;
            }

            CollageTexture.TextureDictionary groupDict = firstDictionary;
            if (((String) groupDict.get("groupExpanded")).equalsIgnoreCase("no")) {
                res.add(groupDict);
            } else {
                res.addAll(generalDictionary);
            }
        }

        return res;
    }


    /**
     * Throws IndexOutOfBoundsException for a position outside the current flattened list.
     */
    public CollageTexture.TextureDictionary getTexture(int position) {
        return mFlattenedTextures.get(position);
    }


    /**
     * Type 0 is a group header, matched by a textureId of exactly "GroupTitle"; every other row is
     * type 1. onCreateViewHolder and onBindViewHolder switch on these two values.
     */
    @Override
    public int getItemViewType(int position) {
        CollageTexture.TextureDictionary texture = mFlattenedTextures.get(position);
        String textureId = (String) texture.get("textureId");

        if (textureId.equals("GroupTitle")) {
            return 0;
        }

        return 1;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;

        switch (viewType) {
            case 0:
                view = LayoutInflater.from(mContext).inflate(R.layout.texture_group, parent, false);
                return new GroupViewHolder(view);

            case 1:
                view = LayoutInflater.from(mContext).inflate(R.layout.texture_item, parent, false);
                return new ItemViewHolder(view);

            // getItemViewType returns only 0 or 1, so the adapter's own types never reach this
            // branch.
            default:
                return null;
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // A new listener is made on each bind and shared by the header's icon and title or by the
        // item's thumbnail; it finds its holder through the view tag set below.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) v.getTag();
                // getAdapterPosition gives the row's current position, which can differ from the
                // position it was bound at if the list changed since.
                int position = holder.getAdapterPosition();

                Log.v("TextureLayoutAdapter", "Item clicked: " + position);
                CollageTexture.TextureDictionary texture = getTexture(position);

                // Runs before the type check so that clicks on position 0 and on headers reach the
                // shop and expand/collapse logic; texture rows at other positions pass through it
                // without effect.
                onItemClicked(position);

                String textureId = (String) texture.get("textureId");
                if (textureId.equalsIgnoreCase("GroupTitle")) {
                    // Ignore the title
                    return;
                }

                ICollageActivity activity = (ICollageActivity) mActivity;

                if (textureId.equalsIgnoreCase("ADD_TEXTURE")) {
                    // Marks the next picked picture as a texture, then opens the picker.
                    activity.setImageForTexture(true);
                    activity.selectPicture();
                    try {
                        // Any exception while closing the bar is swallowed, so it cannot break the
                        // click after the picker has started.
                        mTexturesBar.dismiss();
                    } catch (Exception e) {
                        // ignore this
                    }
                } else {
                    String textureGroup = (String) texture.get("textureGroup");

                    // Custom textures pass their id unchanged, while Original ids are passed one
                    // lower, so textureId "3" becomes index 2. Integer.valueOf throws
                    // NumberFormatException on a non-numeric id.
                    if (textureGroup.equalsIgnoreCase("Custom")) {
                        activity.updateCustomTextureBackground(Integer.valueOf(textureId));
                    } else if (textureGroup.equalsIgnoreCase("Original")) {
                        activity.updateTextureBackground(Integer.valueOf(textureId) - 1);
                    } else {
                        // Any other group is treated as an add-on pack and the whole dictionary is
                        // passed.
                        activity.updateAddonTextureBackground(texture);
                    }
                }
            }
        };

        switch (getItemViewType(position)) {

            case 0: // Group Title
                GroupViewHolder groupViewHolder = (GroupViewHolder) holder;

                // The tag lets the shared listener recover this holder.
                groupViewHolder.icon.setOnClickListener(onClickListener);
                groupViewHolder.icon.setTag(groupViewHolder);
                groupViewHolder.title.setOnClickListener(onClickListener);
                groupViewHolder.title.setTag(groupViewHolder);


                CollageTexture.TextureDictionary dictionary = mFlattenedTextures.get(position);
                String title = (String) dictionary.get("textureName");
                String textureId = (String) dictionary.get("textureId");
                if (textureId.equals("GroupTitle")) {
                    groupViewHolder.title.setText(title);
                }

                // One scaled radius serves all eight values, since RoundRectShape takes an x and a
                // y radius for each of the four corners.
                int cornerRadius = PSAppUtils.calculateScaledValue(15);
                // groupColor is expected without the leading #; Color.parseColor throws
                // IllegalArgumentException if the result is not a valid colour string.
                String color = "#" + (String) dictionary.get("groupColor");

                float[] corners_group2 = {cornerRadius, cornerRadius, cornerRadius,
                        cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius};

                RoundRectShape rrectGroup2 = new RoundRectShape(corners_group2, null, null);
                ShapeDrawable mDrawable_group2 = new ShapeDrawable(rrectGroup2);
                mDrawable_group2.getPaint().setColor(Color.parseColor(color));

                groupViewHolder.backgroundView.setBackground(mDrawable_group2);

                String thumbPath = "";


                // The built-in groups take their icons from the app assets; add-on packs read
                // theirs from a folder named by packIdentifier in the app's files directory.
                if (title.equalsIgnoreCase("More") || title.equalsIgnoreCase("Custom") || title.equalsIgnoreCase("Original")) {
                    String iconImage = (String) dictionary.get("iconImage");
                    thumbPath = "file:///android_asset/" + iconImage;

                } else {
                    String addon_id = (String) dictionary.get("packIdentifier");
                    String iconImage = (String) dictionary.get("iconImage");

                    StringBuilder sbImageName3x = new StringBuilder(iconImage);
                    sbImageName3x.insert(sbImageName3x.length() - 4, "@3x");
                    iconImage = sbImageName3x.toString();
                    thumbPath = "file://" + mContext.getFilesDir() + "/" + addon_id + "/" + iconImage;
                }

                // Shows the no_thumbnail drawable when the file can't be loaded; fit() sizes the
                // image to the ImageView.
                Picasso.with(mContext).load(thumbPath).error(R.drawable.no_thumbnail).fit().into(groupViewHolder.icon);

                break;

            case 1: // Item
                ItemViewHolder viewHolder1 = (ItemViewHolder) holder;
                viewHolder1.texture.setOnClickListener(onClickListener);
                viewHolder1.texture.setTag(viewHolder1);

                // A long-press and a tap on the delete button open the same confirmation; the
                // long-press returns true so the event is consumed.
                viewHolder1.deleteTextureButton.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // The button's view id was set to the texture id during binding, so it
                        // names the texture to delete.
                        final int idToDelete = v.getId();

                        final ICollageActivity collageActivity = (ICollageActivity) mActivity;

                        // Built on the activity's context with the AppCompat alert theme; it is
                        // not cancelable, so the user must answer Yes or No.
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(collageActivity.getCollageActivityContext(), R.style.Theme_AppCompat_Dialog_Alert);
                        // set title
                        dialogBuilder.setTitle(R.string.do_you_want_delete_texture_title)
                                .setMessage(R.string.do_you_want_delete_texture)
                                .setCancelable(false)
                                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Texture texture = PicStitchApplication.texturesObj.textureById(idToDelete);
                                        collageActivity.deleteTexture(texture);
                                        try {
                                            // Rebuilds the bar in this order after the deletion;
                                            // failures are swallowed, so the deletion still
                                            // stands.
                                            mTexturesBar.resetTextures();
                                            mTexturesBar.setupTextures();
                                            mTexturesBar.reloadTextures();
                                        } catch (Exception e) {
                                            // ignore this
                                        }
                                    }
                                })
                                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // if this button is clicked, just close
                                        // the dialog box and do nothing
                                    }
                                });
                        AlertDialog dialog = dialogBuilder.create();
                        dialog.show();
                        return true;

                    }
                });


                // Same confirmation and deletion flow as the long-press handler above, for a
                // normal tap.
                viewHolder1.deleteTextureButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final int idToDelete = view.getId();

                        final ICollageActivity collageActivity = (ICollageActivity) mActivity;

                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(collageActivity.getCollageActivityContext(), R.style.Theme_AppCompat_Dialog_Alert);
                        // set title
                        dialogBuilder.setTitle(R.string.do_you_want_delete_texture_title)
                                .setMessage(R.string.do_you_want_delete_texture)
                                .setCancelable(false)
                                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Texture texture = PicStitchApplication.texturesObj.textureById(idToDelete);
                                        collageActivity.deleteTexture(texture);
                                        try {
                                            mTexturesBar.resetTextures();
                                            mTexturesBar.setupTextures();
                                            mTexturesBar.reloadTextures();
                                        } catch (Exception e) {
                                            // ignore this
                                        }
                                    }
                                })
                                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // if this button is clicked, just close
                                        // the dialog box and do nothing
                                    }
                                });
                        AlertDialog dialog = dialogBuilder.create();
                        dialog.show();
                    }
                });
                CollageTexture.TextureDictionary dictionary1 = mFlattenedTextures.get(position);
                String thumbName = (String) dictionary1.get("textureThumbnail");
                String thumbPath1 = "";

                // The ADD_TEXTURE row shows a bundled plus icon instead of a file thumbnail.
                if (thumbName.equalsIgnoreCase("ADD_TEXTURE")) {
                    Picasso.with(mContext).load(R.drawable.ic_plus).error(R.drawable.no_thumbnail).fit().into(viewHolder1.texture);
                } else {
                    String textureGroup = (String) dictionary1.get("textureGroup");

                    if (textureGroup.equalsIgnoreCase("custom")) {
                        // Visibility is set on each bind because recycled holders move between
                        // custom and other rows.
                        viewHolder1.deleteTextureButton.setVisibility(View.VISIBLE);
                        String id1 = (String) dictionary1.get("textureId");
                        int id = Integer.valueOf(id1);
                        // The button's id carries the texture id to the delete handlers;
                        // Integer.valueOf throws NumberFormatException on a non-numeric id.
                        viewHolder1.deleteTextureButton.setId(id);

                        // Custom thumbnails sit directly in the files dir and are loaded by
                        // file URI.
                        File customTexturePath = new File(mContext.getFilesDir(), thumbName);
                        thumbPath1 = "file://" + customTexturePath.getAbsolutePath();
                        Log.v("TextureLayoutAdapter", "LOADING CUSTOM: " + thumbPath1);
                        Picasso.with(mContext).load(thumbPath1).error(R.drawable.no_thumbnail).fit().into(viewHolder1.texture);
                    } else {
                        viewHolder1.deleteTextureButton.setVisibility(View.GONE);

                        // More and Original thumbnails are bundled assets; add-on thumbnails sit
                        // in an icons folder under the pack's directory, with @3x inserted as for
                        // group icons.
                        if (textureGroup.equalsIgnoreCase("More") || textureGroup.equalsIgnoreCase("Original")) {
                            thumbPath1 = "file:///android_asset/" + thumbName;

                        } else {
                            String addon_id = (String) dictionary1.get("packIdentifier");

                            StringBuilder sbImageName3x = new StringBuilder(thumbName);
                            sbImageName3x.insert(sbImageName3x.length() - 4, "@3x");
                            thumbName = sbImageName3x.toString();
                            thumbPath1 = "file://" + mContext.getFilesDir() + "/" + addon_id + "/icons/" + thumbName;
                        }

                        Log.v("TextureLayoutAdapter", "LOADING PACK: " + thumbPath1);
                        Picasso.with(mContext).load(thumbPath1).error(R.drawable.no_thumbnail).fit().into(viewHolder1.texture);
                    }
                }
                break;
        }
    }

    /**
     * Marks every header row as collapsed and stores <title>-expanded as false in the
     * BBCAddonPacks preferences. Because the dictionaries are shared with mTextures, the change
     * shows after the next flatten; this method neither rebuilds the rows nor notifies the
     * RecyclerView. commit writes synchronously.
     */
    public void collapseAll() {
        final SharedPreferences sharedPref = mContext.getSharedPreferences("BBCAddonPacks", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        for (CollageTexture.TextureDictionary dictionary : mFlattenedTextures) {
            String title = (String) dictionary.get("textureName");
            String key = title+"-expanded";

            if (dictionary.containsKey("groupExpanded")) {
                dictionary.put("groupExpanded", "NO");
                editor.putBoolean(key, false);
            }
        }
        editor.commit();
    }


    /**
     * Handles clicks that are not plain texture picks: position 0 opens the background shop, and a
     * header row toggles its group while it collapses all others.
     */
    public void onItemClicked(int position) {
        Intent intent;

        if (position == 0) {

            // Without a connection only a toast is shown, and the shop does not open.
            boolean connected = AppUtils.isOnline(mContext);
            if (!connected) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(mActivity.getApplicationContext(), R.string.no_internet_connection, Toast.LENGTH_LONG);
                        toast.show();
                    }
                });
                return;
            }

            // The shop page URL comes from remote config, and the event is logged after the
            // activity is started.
            intent = new Intent(mActivity, SuppliesPromoActivity.class);
            intent.putExtra("SUPPLIES_TITLE", mActivity.getResources().getString(R.string.backgrounds_shop));
            intent.putExtra("SUPPLIES_URL", RemoteConfig.getBackgroundPacksUrl());
            intent.putExtra("SUPPLIES_TYPE", SuppliesPromoActivity.SuppliesType.SUPPLIES_TYPE_BACKGROUND);
            mActivity.startActivity(intent);
            mActivity.overridePendingTransition(R.anim.slide_in_right_fast, R.anim.slide_out_left_fast);
            AnalyticsLogger.logEvent(AnalyticsEvent.Category.PACKS.toString(), AnalyticsEvent.Action.SHOP.toString());

        } else if (getItemViewType(position) == 0) { // Group Title clicked
            // Becomes true as soon as any header is found, and that gates the refresh below.
            boolean isExpandedAll = false;
            int newPosition = -1;
            // An array, so the posted runnables can read the value; newPosition is reassigned and
            // so can't be captured.
            final int[] scrollToPos = new int[1];

            final SharedPreferences sharedPref = mContext.getSharedPreferences("BBCAddonPacks", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();

            int index = 0;
            // Position of the group among the groups only; after collapsing the others this is its list position
            int groupIndex = 0;
            for (CollageTexture.TextureDictionary dictionary : mFlattenedTextures) {
                String title = (String) dictionary.get("textureName");
                String key = title+"-expanded";

                if (dictionary.containsKey("groupExpanded")) {
                    // Every other group is forced closed, so at most one group is expanded after
                    // the loop.
                    if (index != position) {
                        dictionary.put("groupExpanded", "NO");
                        editor.putBoolean(key, false);
                    } else {
                        if (((String) dictionary.get("groupExpanded")).equalsIgnoreCase("no")) {
                            dictionary.put("groupExpanded", "YES");
                            editor.putBoolean(key, true);
                            // Set only when the clicked group opens; when it closes, newPosition
                            // stays -1 and no scroll follows.
                            newPosition = groupIndex;
                        } else {
                            dictionary.put("groupExpanded", "NO");
                            editor.putBoolean(key, false);
                        }
                    }

                    groupIndex++;
                    isExpandedAll = true;
                }
                index++;
            }

            editor.commit();

            if (isExpandedAll) {
                scrollToPos[0] = newPosition;
                // Scrolls to the top first, then rebuilds the rows and notifies after 100 ms, and
                // only after that layout pass scrolls to the opened group. For example, opening
                // the third group (groupIndex 2) gives the rows header, header, header and then
                // its textures, so the scroll target is 2. A target of 0 is skipped because the
                // list is already at the top.
                mRecyclerView.smoothScrollToPosition(0);
                mRecyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mFlattenedTextures = flatten(mTextures);
                        notifyDataSetChanged();
                        mRecyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                if(scrollToPos[0] > 0)
                                    mRecyclerView.smoothScrollToPosition(scrollToPos[0]);
                            }
                        });
                    }
                }, 100);

            }
        }
    }


    @Override
    public int getItemCount() {
        // Counts the visible rows only, so collapsed groups add one row each.
        return mFlattenedTextures.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are the entry's index across all groups in mTextures, so they survive expand and
        // collapse.
        CollageTexture.TextureDictionary item = mFlattenedTextures.get(position);
        long id = 0;
        // Compares by reference, so an equal but different dictionary is not matched, and a row
        // not found gets NO_ID. Each call scans linearly through every entry of every group.
        for (ArrayList group : mTextures) {
            for (Object entry : group) {
                if (entry == item) {
                    return id;
                }
                id++;
            }
        }
        return RecyclerView.NO_ID;
    }


    /**
     * Holder for texture rows: the thumbnail and the delete button that only custom textures show.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public final ImageView texture;
        public final Button deleteTextureButton;

        public ItemViewHolder(View itemView) {
            super(itemView);
            texture = (ImageView) itemView.findViewById(R.id.texture);
            deleteTextureButton = (Button) itemView.findViewById(R.id.deleteTextureButton);
        }
    }

    public static class GroupViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final ImageView icon;
        public final View backgroundView;

        public GroupViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.groupTitle);
            icon = (ImageView) itemView.findViewById(R.id.groupIcon);

            // -1 as an ARGB int is opaque white, so SRC_ATOP paints the icon's visible pixels
            // white.
            icon.setColorFilter(-1, PorterDuff.Mode.SRC_ATOP);

            backgroundView = itemView.findViewById(R.id.texture_group);
            // The background is turned a quarter turn one way and the icon a quarter turn the
            // other way.
            backgroundView.setRotation(-90);
            icon.setRotation(90);

        }
    }
}
