/*
 * Keeps a collage as a tree of CollageDefinition nodes, each with aspect, border, media, frame and
 * percentage attributes plus child nodes matched to layout containers by frameId. Background
 * AsyncTasks copy state into the tree from a LayoutFormer, a CollageLayoutContainer tree, image
 * paths or a TouchImageView's placement. Each task changes the tree while holding the
 * CollageDefinitionLock write lock, then calls an optional UpdateCompleteCallback on the main
 * thread. Most image tasks set the dirty flag, and save writes JSON only while that flag is set.
 * load reads the JSON back through fromJSON and numbers the frames when the root has none, and
 * toCollageLayoutContainer turns a definition back into a container tree.
 */
package com.dordaren.picstitch.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.AsyncTask;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dordaren.picstitch.layoutmanagement.LayoutFormer;
import com.dordaren.picstitch.ui.TouchImageView;
import com.dordaren.reusable.utils.Constants;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class CollageDefinition {

    /**
     * Gson writes these public fields under their capitalized names, so renaming a field changes
     * the JSON keys and older saved files lose that value on load. This holds the type code of a
     * Constants.AspectRatio.
     */
    public int Aspect;

    public CollageBorderAttributes getBorderAttributes() {
        return BorderAttributes;
    }

    public void setBorderAttributes(CollageBorderAttributes borderAttributes) {
        BorderAttributes = borderAttributes;
    }

    /**
     * createAttributes gives this a Color child, and updateLayoutFormer writes into both without
     * null checks.
     */
    public CollageBorderAttributes BorderAttributes;

    /**
     * Holds the image path, offset and scale for this frame; getMediaMap includes the node only
     * when Path is non-null.
     */
    public CollageMediaAttributes MediaAttributes;

    public CollageFrameAttributes getFrame() {
        return Frame;
    }

    public void setFrame(CollageFrameAttributes frame) {
        Frame = frame;
    }

    /**
     * At the root, updateLayoutFormer stores the export size here; updateCollageLayoutContainer
     * copies each container's size and position into it.
     */
    public CollageFrameAttributes Frame;

    public boolean IsLocked() {
        return IsLocked;
    }

    public void setIsLocked(boolean isLocked) {
        IsLocked = isLocked;
    }

    public boolean IsLocked;

    public CollagePercentageAttributes getPercentage() {
        return Percentage;
    }

    public void setPercentage(CollagePercentageAttributes percentage) {
        Percentage = percentage;
    }

    /**
     * Width and height weights copied from layout containers; toCollageLayoutContainer reads a
     * width weight of exactly 1 as a vertical container.
     */
    public CollagePercentageAttributes Percentage;

    public List<CollageDefinition> getChildren() {
        return Children;
    }

    public void setChildren(List<CollageDefinition> children) {
        Children = children;
    }


    /**
     * Null on nodes built by the no-arg constructor, or by Gson when the JSON has no key for it,
     * so the recursive walks that iterate it check for null first.
     */
    public List<CollageDefinition> Children;
    /**
     * Set by the image, placement and swap tasks, and by the layout-former task when markDirty is
     * true; save does nothing while this is false, and SaveTask clears it after a write that does
     * not fail.
     */
    public boolean dirty = false;
    /**
     * Base file name used by save(Context); newDefinitionFile sets it to Constants.PROJECT_PREFIX
     * followed by a random UUID.
     */
    public String saveName;

    public int getAspect() {
        return Aspect;
    }

    public void setAspect(int aspect) {
        Aspect = aspect;
    }

    public CollageMediaAttributes getMediaAttributes() {
        return MediaAttributes;
    }

    public void setMediaAttributes(CollageMediaAttributes mediaAttributes) {
        MediaAttributes = mediaAttributes;
    }

    /**
     * -1 means unassigned. Otherwise it is compared with CollageLayoutContainer ids to find the
     * node for a frame, and load assigns ids when the root still holds -1.
     */
    public int frameId = -1;

    /**
     * Gson uses this constructor when deserializing, so fields missing from the JSON stay null or
     * at their declared defaults.
     */
    public CollageDefinition() {

    }

    /**
     * With true, every attribute object exists and a new saveName is made; with false the node is
     * as bare as one made by the no-arg constructor.
     */
    public CollageDefinition(boolean empty) {
        if (empty) {
            createAttributes();
            newDefinitionFile();
        }
    }

    /**
     * Flattens the tree into a new map from frameId to media attributes, visiting each node before
     * its children. If two nodes share a frameId, the one visited later replaces the earlier
     * entry.
     */
    public HashMap<Integer, CollageMediaAttributes> getMediaMap() {
        HashMap<Integer, CollageMediaAttributes> mediaMap = new HashMap<>();
        populateMediaMap(this, mediaMap);
        return mediaMap;
    }

    private void populateMediaMap(CollageDefinition current, HashMap<Integer, CollageMediaAttributes> map) {
        if (current.MediaAttributes != null && current.MediaAttributes.Path != null) {
            map.put(current.frameId, current.MediaAttributes);
        }
        if (current.getChildren() != null) {
            for (CollageDefinition child : current.getChildren()) {
                populateMediaMap(child, map);
            }
        }
    }

    /**
     * Only null fields are filled, so existing attributes survive. Media gets an Offset and Border
     * gets a Color because updateImagePlacement and updateLayoutFormer write straight into those
     * nested objects.
     */
    private void createAttributes() {
        if (MediaAttributes == null) {
            MediaAttributes = new CollageMediaAttributes();
            MediaAttributes.Offset = new CollageOffsetAttributes();
        }

        if (BorderAttributes == null) {
            BorderAttributes = new CollageBorderAttributes();
            BorderAttributes.Color = new CollageColorAttributes();
        }

        if (Frame == null) {
            Frame = new CollageFrameAttributes();
        }

        if (Percentage == null) {
            Percentage = new CollagePercentageAttributes();
        }

        if (Children == null) {
            Children = new ArrayList<>();
        }
    }

    /**
     * Replacing saveName makes the next save write a new file instead of overwriting the previous
     * one.
     */
    public void newDefinitionFile() {
        saveName = Constants.PROJECT_PREFIX + newUID();
    }

    public CollageLayoutContainer toCollageLayoutContainer(CollageDefinition def) {
        return toCollageLayoutContainer(def, false);
    }

    /**
     * Builds a new container tree from def, not from this. Frame gives size and position, and
     * Percentage gives the weights. For example, a width weight of 1 with height 0.5 gives a
     * vertical container, while a width weight of 0.5 gives a horizontal one. Each child is
     * converted recursively and linked back through setParent.
     */
    public CollageLayoutContainer toCollageLayoutContainer(CollageDefinition def, boolean isChild) {
        CollageLayoutContainer container = new CollageLayoutContainer();

        if (def.Frame != null) {
            container.setWidth(def.Frame.Width);
            container.setHeight(def.Frame.Height);
            container.setPosition(new Point(def.Frame.X, def.Frame.Y));
        }

        if (def.Percentage != null) {
            container.setWidthWeight(def.Percentage.Width);
            container.setHeightWeight(def.Percentage.Height);
            if (container.getWidthWeight() == 1) {
                container.setVertical(true);
            } else {
                container.setVertical(false);
            }
        }

        if (def.Children != null) {
            for (CollageDefinition c : def.Children) {
                CollageLayoutContainer child = toCollageLayoutContainer(c, true);
                child.setParent(container);
                container.getChildren().add(child);
            }
        }

        return container;
    }

    /**
     * Inner class, so each task belongs to a CollageDefinition instance. It runs
     * updateLayoutFormer on a pool thread under the shared write lock and reports back on the main
     * thread.
     */
    public class UpdateLayoutFormerTask extends AsyncTask<String, Void, Void> {

        public LayoutFormer layoutFormer;
        public CollageDefinition definition;
        public UpdateCompleteCallback completeCallback;
        public boolean markDirty;

        public UpdateLayoutFormerTask(CollageDefinition definition, LayoutFormer layoutFormer, boolean markDirty, UpdateCompleteCallback completeCallback) {
            this.definition = definition;
            this.layoutFormer = layoutFormer;
            this.markDirty = markDirty;
            this.completeCallback = completeCallback;
        }

        @Override
        public Void doInBackground(String... params) {
            try {
                // The singleton write lock orders this change against the other update tasks and
                // SaveTask, which take the same lock.
                CollageDefinitionLock.getInstance().getWriteLock();
                definition.updateLayoutFormer(definition, layoutFormer);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                CollageDefinitionLock.getInstance().releaseWriteLock();
            }

            return null;
        }

        @Override
        public void onPostExecute(Void v) {
            Log.v("COLLAGEDEF", "Updated layoutformer");
            if (markDirty)
                definition.dirty = true;

            if (completeCallback != null) {
                completeCallback.callback();
            }
        }
    }

    /**
     * Overload that marks the definition dirty when the update finishes.
     */
    public void update(LayoutFormer layoutFormer, UpdateCompleteCallback callback) {
        update(layoutFormer, true, callback);
    }

    public void update(LayoutFormer layoutFormer, boolean markDirty, UpdateCompleteCallback completeCallback) {

        // THREAD_POOL_EXECUTOR lets tasks run side by side instead of on AsyncTask's serial
        // default, so only the write lock orders concurrent updates.
        new UpdateLayoutFormerTask(this, layoutFormer, markDirty, completeCallback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Copies the former's global settings onto the given root and returns at once if the former is
     * null. The node needs BorderAttributes, its Color, Frame and Percentage to be non-null, as
     * createAttributes leaves them.
     */
    public void updateLayoutFormer(CollageDefinition definition, LayoutFormer layoutFormer) {
        if (layoutFormer == null)
            return;

        if (layoutFormer.aspectRatio != null)
            definition.Aspect = layoutFormer.aspectRatio.type;
        else
            definition.Aspect = Constants.AspectRatio.AspectRatio1x1.type;

        definition.BorderAttributes.setConvertedScale(layoutFormer.getLayoutBorder());
        definition.BorderAttributes.setConvertedCornerRadius(layoutFormer.getLayoutCorner());
        definition.BorderAttributes.setTextureId(layoutFormer.getLayoutTextureId());

        // Each 0 to 255 channel is scaled to 0 to 1. For example, 0x80FF0000 gives alpha 128/255 ≈
        // 0.502, red 1.0, and green and blue 0.
        definition.BorderAttributes.Color.alpha = Color.alpha(layoutFormer.getColor()) / 255.0f;
        definition.BorderAttributes.Color.red = Color.red(layoutFormer.getColor()) / 255.0f;
        definition.BorderAttributes.Color.green = Color.green(layoutFormer.getColor()) / 255.0f;
        definition.BorderAttributes.Color.blue = Color.blue(layoutFormer.getColor()) / 255.0f;

        definition.Frame.Width = layoutFormer.getExportSize().x;
        definition.Frame.Height = layoutFormer.getExportSize().y;

        // Weight sync starts at the former's root container and follows the definition's own child
        // list.
        updateCollageWeights(definition, layoutFormer.getRootContainer());

        Log.v("COLLAGEDEF", "Updated layout former");
    }

    /**
     * Synchronized on this instance. Each definition child is matched to the container child with
     * the same id by a linear scan, and it recurses on the first match. Definition children with
     * no matching container keep their old weights, and container children with no definition are
     * ignored, so no nodes are added here.
     */
    public synchronized void updateCollageWeights(CollageDefinition definition, CollageLayoutContainer container) {
        definition.Percentage.Width = container.getWidthWeight();
        definition.Percentage.Height = container.getHeightWeight();

        if (definition.getChildren() != null) {
            for (CollageDefinition child : definition.getChildren()) {
                int containerId = child.frameId;
                for (CollageLayoutContainer cc : container.getChildren()) {
                    if (cc.getId() == containerId) {
                        updateCollageWeights(child, cc);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Mirrors a whole container tree into the definition. Unlike the image tasks, it does not
     * touch the dirty flag.
     */
    public class UpdateCollageLayoutContainerTask extends AsyncTask<String, Void, Void> {

        public CollageLayoutContainer fromContainer;
        public CollageDefinition definition;
        public UpdateCompleteCallback completeCallback;

        public UpdateCollageLayoutContainerTask(CollageDefinition definition, CollageLayoutContainer fromContainer, UpdateCompleteCallback completeCallback) {
            this.definition = definition;
            this.fromContainer = fromContainer;
            this.completeCallback = completeCallback;
        }

        @Override
        public Void doInBackground(String... params) {
            try {
                CollageDefinitionLock.getInstance().getWriteLock();
                definition.updateCollageLayoutContainer(definition, fromContainer);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                CollageDefinitionLock.getInstance().releaseWriteLock();
            }

            return null;
        }

        @Override
        public void onPostExecute(Void v) {
            Log.v("COLLAGEDEF", "Updated collage layout container");
            if (completeCallback != null) {
                completeCallback.callback();
            }
        }
    }

    /**
     * Starts a container-tree copy into this definition on the thread pool.
     */
    public void update(CollageLayoutContainer fromContainer, UpdateCompleteCallback completeCallback) {
        new UpdateCollageLayoutContainerTask(this, fromContainer, completeCallback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Copies geometry, weights and id from the container, then builds one new node per container
     * child and appends it. Children already on damien are kept, and new ones go after them.
     * damien's Frame, Percentage and Children must be non-null. Each new child gets its own
     * attributes and saveName through CollageDefinition(true).
     */
    public void updateCollageLayoutContainer(CollageDefinition damien, CollageLayoutContainer fromContainer) {
        damien.Frame.Width = fromContainer.getWidth();
        damien.Frame.Height = fromContainer.getHeight();
        damien.Frame.X = fromContainer.getPosition().x;
        damien.Frame.Y = fromContainer.getPosition().y;
        damien.Percentage.Width = fromContainer.getWidthWeight();
        damien.Percentage.Height = fromContainer.getHeightWeight();
        damien.frameId = fromContainer.getId();

        Log.v("COLLAGEDEF", "Updated layout container for frame: " + fromContainer.getId());

        for (CollageLayoutContainer child : fromContainer.getChildren()) {
            CollageDefinition def = new CollageDefinition(true);
            updateCollageLayoutContainer(def, child);
            damien.getChildren().add(def);
        }
    }

    /**
     * Stores an image path for one frame, found by frameId anywhere in the tree.
     */
    public class UpdateImageURITask extends AsyncTask<String, Void, Void> {

        public CollageDefinition definition;
        public String imagePath;
        public int frameId;
        public UpdateCompleteCallback completeCallback;

        public UpdateImageURITask(CollageDefinition definition, String path, int frameId, UpdateCompleteCallback completeCallback) {
            this.definition = definition;
            this.imagePath = path;
            this.frameId = frameId;
            this.completeCallback = completeCallback;
        }

        @Override
        public Void doInBackground(String... params) {
            try {
                CollageDefinitionLock.getInstance().getWriteLock();
                definition.updateImageURI(imagePath, frameId);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                CollageDefinitionLock.getInstance().releaseWriteLock();
            }

            return null;
        }

        @Override
        public void onPostExecute(Void v) {
            Log.v("COLLAGEDEF", "Updated image URI");
            // Sets the dirty flag of the CollageDefinition that created this task. Through
            // update(String, int, …) that is the same node as definition.
            dirty = true;
            if (completeCallback != null) {
                completeCallback.callback();
            }
        }
    }

    /**
     * Starts a path update for the frame with the given id on the thread pool.
     */
    public void update(String imagePath, int frameId, UpdateCompleteCallback completeCallback) {
        new UpdateImageURITask(this, imagePath, frameId, completeCallback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public boolean updateImageURI(String path, int frameId) {

        boolean updated = false;
        if (this.frameId == frameId) {
            if (path != null)
                path = path.replace("file://", "");
            getMediaAttributes().setPath(path);

            updated = true;
            Log.v("COLLAGEDEF", "Updated image path: " + path);
        } else if (getChildren() != null) {
            for (CollageDefinition child : getChildren()) {
                updated = child.updateImageURI(path, frameId);
                if (updated)
                    break;
            }
        }

        return updated;
    }

    /**
     * Called from a task's onPostExecute, so it runs on the main thread after the background step
     * has returned.
     */
    public interface UpdateCompleteCallback {
        public void callback();
    }

    /**
     * Records the zoom and pan of a touched image view into the frame that holds it.
     */
    public class UpdateImagePlacementTask extends AsyncTask<String, Void, Void> {

        public TouchImageView touchedView;
        public CollageDefinition definition;
        public UpdateCompleteCallback completeCallback;
        public Activity activity;

        public UpdateImagePlacementTask(Activity activity, CollageDefinition definition, TouchImageView touchedView, UpdateCompleteCallback completeCallback) {
            this.definition = definition;
            this.touchedView = touchedView;
            this.activity = activity;
            this.completeCallback = completeCallback;
        }

        @Override
        public Void doInBackground(String... params) {
            // The view's matrix and zoom are read on the UI thread. The background thread only
            // posts this runnable, and the write lock is taken inside it.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        CollageDefinitionLock.getInstance().getWriteLock();
                        CollageLayoutContainer parentHolder = touchedView.getParentHolder();
                        // A view with no parent holder is in no frame, so nothing is recorded.
                        if (parentHolder != null) {
                            int id = parentHolder.getId();
                            definition.updateImagePlacement(definition, touchedView, id);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        CollageDefinitionLock.getInstance().releaseWriteLock();
                    }
                }
            });

            return null;
        }

        @Override
        public void onPostExecute(Void v) {
            Log.v("COLLAGEDEF", "Updated image placement");
            dirty = true;
            if (completeCallback != null) {
                completeCallback.callback();
            }
        }
    }

    /**
     * Writes whatever imagePath each view holds into the frame whose holder contains that view.
     * The definition shows a swap only after the views have exchanged their paths.
     */
    public class UpdateSwapImageTask extends AsyncTask<String, Void, Void> {

        public TouchImageView sourceImage;
        public TouchImageView targetImage;
        public CollageDefinition definition;
        public UpdateCompleteCallback completeCallback;
        public Activity activity;

        public UpdateSwapImageTask(Activity activity, CollageDefinition definition, TouchImageView sourceImage, TouchImageView targetImage, UpdateCompleteCallback completeCallback) {
            this.definition = definition;
            this.sourceImage = sourceImage;
            this.targetImage = targetImage;
            this.activity = activity;
            this.completeCallback = completeCallback;
        }

        @Override
        public Void doInBackground(String... params) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        CollageDefinitionLock.getInstance().getWriteLock();

                        int id1 = sourceImage.getParentHolder().getId();
                        String path1 = sourceImage.imagePath;
                        int id2 = targetImage.getParentHolder().getId();
                        String path2 = targetImage.imagePath;

                        // Two separate tree searches, one per frame, made under a single lock hold
                        // so no other locked task runs between them.
                        definition.updateImageURI(path1, id1);
                        definition.updateImageURI(path2, id2);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        CollageDefinitionLock.getInstance().releaseWriteLock();
                    }
                }
            });

            return null;
        }

        @Override
        public void onPostExecute(Void v) {
            Log.v("COLLAGEDEF", "Updated swap image");
            dirty = true;
            if (completeCallback != null) {
                completeCallback.callback();
            }
        }
    }

    /**
     * Starts a swap-record task for the two views on the thread pool.
     */
    public void update(Activity activity, TouchImageView sourceImage, TouchImageView targetImage, UpdateCompleteCallback completeCallback) {
        new UpdateSwapImageTask(activity, this, sourceImage, targetImage, completeCallback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Depth-first search for frameId, like updateImageURI. Android's 3×3 matrix keeps the x
     * translation at index 2 and the y translation at index 5. The int cast cuts toward zero, so
     * -12.7 becomes -12. Scale comes from getCurrentZoom, not from the matrix. The matched node
     * needs MediaAttributes and its Offset.
     */
    public boolean updateImagePlacement(CollageDefinition definition, TouchImageView touchedView, int frameId) {
        boolean updated = false;
        if (definition.frameId == frameId) {
            Matrix currentMatrix = touchedView.getMyMatrix();
            float[] values = new float[9];
            currentMatrix.getValues(values);

            float scale = touchedView.getCurrentZoom();
            float x = values[2];
            float y = values[5];

            definition.MediaAttributes.Offset.X = (int) x;
            definition.MediaAttributes.Offset.Y = (int) y;
            definition.MediaAttributes.Scale = scale;

            updated = true;

            Log.v("COLLAGEDEF", "Updated placement - x: " + x + ", y: " + y + ", scale: " + scale);
        } else if (definition.getChildren() != null) {
            for (CollageDefinition child : definition.Children) {
                updated = updateImagePlacement(child, touchedView, frameId);
                if (updated)
                    break;
            }
        }

        return updated;
    }

    /**
     * Starts a placement-record task for the touched view on the thread pool.
     */
    public void update(Activity activity, TouchImageView touchedView, UpdateCompleteCallback completeCallback) {

        new UpdateImagePlacementTask(activity, this, touchedView, completeCallback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Default Gson writes every non-transient field recursively, including dirty, saveName and
     * frameId, so these travel with the saved file.
     */
    public String toJSON() {
        Gson gson = new Gson();

        return gson.toJson(this);
    }

    /**
     * Passes a null name, which load(Context, String) answers with null without opening any file.
     */
    public static CollageDefinition load(Context context) {
        return load(context, null);
    }

    /**
     * Reads the private file saveName line by line and joins the lines without separators, which
     * is harmless for JSON. A missing or unreadable file is logged and gives null. A parse failure
     * also gives null, because fromJSON returns null and maybeFixFrameIds accepts null.
     */
    public static CollageDefinition load(Context context, String saveName) {
        String ret = "";

        if (saveName == null) return null;

        try (InputStream cdIs = context.openFileInput(saveName)) {

            if (cdIs != null) {

                InputStreamReader cdReader = new InputStreamReader(cdIs);
                BufferedReader cdBufferedReader = new BufferedReader(cdReader);
                StringBuilder cdBuilder = new StringBuilder();

                String cdString;
                while ((cdString = cdBufferedReader.readLine()) != null) {
                    cdBuilder.append(cdString);
                }

                cdIs.close();
                ret = cdBuilder.toString();
            }
        } catch (FileNotFoundException e) {
            Log.e("login activity", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("login activity", "Can not read file: " + e.toString());
        }

        if (ret != null && !ret.isEmpty()) {
            CollageDefinition definition = fromJSON(ret);
            maybeFixFrameIds(definition);
            return definition;
        }

        return null;
    }

    /**
     * Runs only when the root has no id. The seed is the media count times 100. For example, a
     * root and two children, each with MediaAttributes, give a count of 3 and a seed of 300, so
     * the root gets 300 and the children get 301 and 302.
     */
    private static void maybeFixFrameIds(CollageDefinition definition) {
        if (definition != null && definition.frameId == -1) {
            int mediaCount = countMediaAttributes(definition);
            assignFrameIds(definition, mediaCount * 100);
        }
    }

    /**
     * Counts nodes whose MediaAttributes is non-null, whether or not a path is set.
     */
    private static int countMediaAttributes(CollageDefinition current) {
        int count = (current.MediaAttributes != null) ? 1 : 0;
        if (current.getChildren() != null) {
            for (CollageDefinition child : current.getChildren()) {
                count += countMediaAttributes(child);
            }
        }
        return count;
    }

    /**
     * Numbers nodes before their children. A node with neither media nor a child list keeps its id
     * and uses up no number. The return value is the next unused seed, and the caller passes it on
     * to the next sibling.
     */
    private static int assignFrameIds(CollageDefinition current, int seed) {
        if (current.MediaAttributes != null || current.getChildren() != null) {
            current.frameId = seed++;
        }
        if (current.getChildren() != null) {
            for (CollageDefinition child : current.getChildren()) {
                seed = assignFrameIds(child, seed);
            }
        }
        return seed;
    }

    /**
     * Registers InstanceCreators so Gson builds attribute objects through their own constructors.
     * Any exception, including malformed JSON or a null result reaching the log call, is printed
     * and null is returned.
     */
    public static CollageDefinition fromJSON(String json) {
        GsonBuilder gsonBuilder = new GsonBuilder();

        CollageDefinition collageDefinition = null;
        try {
            class CollageBorderAttributesInstanceCreator implements InstanceCreator<CollageBorderAttributes> {
                @Override
                public CollageBorderAttributes createInstance(Type type) {
                    return new CollageBorderAttributes();
                }
            }
            gsonBuilder.registerTypeAdapter(CollageBorderAttributes.class, new CollageBorderAttributesInstanceCreator());

            class CollageColorAttributesInstanceCreator implements InstanceCreator<CollageColorAttributes> {
                @Override
                public CollageColorAttributes createInstance(Type type) {
                    return new CollageColorAttributes();
                }
            }
            gsonBuilder.registerTypeAdapter(CollageColorAttributes.class, new CollageColorAttributesInstanceCreator());

            class CollageFrameAttributesInstanceCreator implements InstanceCreator<CollageFrameAttributes> {
                @Override
                public CollageFrameAttributes createInstance(Type type) {
                    return new CollageFrameAttributes();
                }
            }
            gsonBuilder.registerTypeAdapter(CollageFrameAttributes.class, new CollageFrameAttributesInstanceCreator());

            class CollagePercentAttributesInstanceCreator implements InstanceCreator<CollagePercentageAttributes> {
                @Override
                public CollagePercentageAttributes createInstance(Type type) {
                    return new CollagePercentageAttributes();
                }
            }
            gsonBuilder.registerTypeAdapter(CollagePercentageAttributes.class, new CollagePercentAttributesInstanceCreator());

            class CollageMediaAttributesInstanceCreator implements InstanceCreator<CollageMediaAttributes> {
                @Override
                public CollageMediaAttributes createInstance(Type type) {
                    return new CollageMediaAttributes();
                }
            }
            gsonBuilder.registerTypeAdapter(CollageMediaAttributesInstanceCreator.class, new CollageMediaAttributesInstanceCreator());

            class CollageOffsetAttributesInstanceCreator implements InstanceCreator<CollageOffsetAttributes> {
                @Override
                public CollageOffsetAttributes createInstance(Type type) {
                    return new CollageOffsetAttributes();
                }
            }
            gsonBuilder.registerTypeAdapter(CollageOffsetAttributesInstanceCreator.class, new CollageOffsetAttributesInstanceCreator());

            Gson gson = gsonBuilder.create();
            collageDefinition = gson.fromJson(json, CollageDefinition.class);
            Log.v("GSON", collageDefinition.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return collageDefinition;
    }


    /**
     * Saves under the saveName field, subject to the same dirty check.
     */
    public void save(Context context) {
        save(context, saveName);
    }

    /**
     * Writes JSON on a pool thread. Its saveName field hides the outer one, and failed is set only
     * when the write throws IOException.
     */
    public class SaveTask extends AsyncTask<String, Void, Void> {

        public Context context;
        public String saveName;
        private boolean failed;

        public SaveTask(Context context, String saveName) {
            this.context = context;
            this.saveName = saveName;
        }

        @Override
        public Void doInBackground(String... urls) {
            if (saveName == null) return null;

            try {
                CollageDefinitionLock.getInstance().getWriteLock();

                // MODE_PRIVATE replaces any earlier file, and the name is saveName with ".json"
                // added. toJSON runs while the write lock is held, so locked updates cannot change
                // the tree in the middle of serialization.
                try (OutputStreamWriter out = new OutputStreamWriter(context.openFileOutput(saveName + ".json", Context.MODE_PRIVATE))) {
                    out.write(toJSON());
                }

            } catch (IOException e) {
                failed = true;
                Log.e("Exception", "File write failed: " + e.toString());
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                CollageDefinitionLock.getInstance().releaseWriteLock();
            }

            return null;
        }

        @Override
        public void onPostExecute(Void v) {
            if (failed) return;
            Log.v("COLLAGEDEF", "Saved to disk");

            dirty = false;

            Intent projectUpdatedMessage = new Intent("projectNotify");
            LocalBroadcastManager.getInstance(context).sendBroadcast(projectUpdatedMessage);
        }
    }

    /**
     * When dirty is false, nothing is written, so a new definition reaches storage only after some
     * update marks it dirty.
     */
    public void save(Context context, String saveName) {
        if (dirty == false) return;

        new SaveTask(context, saveName).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Returns a random UUID in its standard 36-character text form.
     */
    public static String newUID() {
        UUID uuid = UUID.randomUUID();
        return uuid.toString();
    }

}
