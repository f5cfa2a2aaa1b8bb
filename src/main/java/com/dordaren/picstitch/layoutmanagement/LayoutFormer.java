/*
 * Builds and maintains the Android views for a collage described by a tree of
 * CollageLayoutContainer nodes. createCollage walks the tree recursively, giving each node a size
 * from its weights and a start position taken from its parent, then gives each leaf a
 * RoundedLayout added to the root ViewGroup and, in edit mode, an image view. updateLayout reruns
 * the same geometry on the existing layouts. Two lists record the build: containerList holds every
 * visited node and containerHolderList holds only the leaves, in creation order; the remaining
 * methods count, fill, copy and tear down images through these lists. All list access goes through
 * one static ReentrantLock that every instance shares.
 */
package com.dordaren.picstitch.layoutmanagement;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dordaren.picstitch.CollageBaseActivity;
import com.dordaren.picstitch.model.CollageDefinition;
import com.dordaren.picstitch.model.CollageLayoutContainer;
import com.dordaren.picstitch.model.CollageMediaAttributes;
import com.dordaren.picstitch.ui.RoundedLayout;
import com.dordaren.picstitch.ui.TableLayoutFragment;
import com.dordaren.picstitch.ui.TouchImageView;
import com.dordaren.picstitch.utils.PSAppUtils;
import com.dordaren.reusable.utils.AppUtils;
import com.dordaren.reusable.utils.Constants;

import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Serializable, but the transient fields (root, context, exportSize) come back null after
 * deserialization because field initializers do not run then; root and context must be set again
 * through setRoot and setContext before any build.
 */
public class LayoutFormer implements Serializable {
    /**
     * Number of leaf layouts created so far in the current build. Each leaf uses it as an index
     * into the holder list before incrementing it, and createCollage(start, handler) resets it to
     * zero.
     */
    private int counterContainer = 0;
    public static final float FULL_WEIGHT = 1.0f;
    /**
     * Each instance has its own border: the constructors set the scaled default, setLayoutBorder
     * changes it.
     */
    public int layoutBorder = 10;
    /**
     * Static, so every instance shares it. createCollage uses it in place of layoutBorder when
     * isForEdit is false, but updateCollageContainers always uses layoutBorder.
     */
    public static int BORDER_WIDTH_VIEW = 4;
    public static int collageSizeWidth ;
    private float layoutCorner = 0.0f;
    private int layoutTextureId = 0;
    /**
     * Null after deserialization, so read it through getExportSize, which restores the 1936 x 1936
     * default.
     */
    private transient Point exportSize = new Point(1936, 1936);
    private float xAspect = 1f, yAspect = 1f;
    /**
     * Edit mode uses layoutBorder and layoutCorner and attaches image views to the leaves; view
     * mode uses BORDER_WIDTH_VIEW, square corners and id-based highlighting.
     */
    private boolean isForEdit = true;
    /**
     * Read on the source former by updateContainers(LayoutFormer, ...), which resets it to false
     * once it has cleared the images.
     */
    private boolean shouldImageCleared = false;

    /**
     * createCollage and updateCollageContainers use this view's layout params width and height as
     * pixel sizes, so the params must be set before either runs.
     */
    private transient ViewGroup root = null;
    private transient Context context;
    /**
     * Static and reentrant: a thread already holding it can take it again, which getImageViews
     * needs when it calls updateHolderContainer.
     */
    public static ReentrantLock lock = new ReentrantLock();

    public Constants.AspectRatio aspectRatio = Constants.AspectRatio.AspectRatio1x1;
    private int color = Color.WHITE;

    /**
     * -1 means no collage id; tearDown restores it.
     */
    private int collageId = -1;

    /**
     * Set by createCollage(start, handler) and read by updateLayout.
     */
    private CollageLayoutContainer rootContainer;

    /**
     * Every node visited by createCollage, inner and leaf, in pre-order. createCollage only
     * appends to it, so repeated builds accumulate nodes until tearDown or setContainerList.
     */
    private List<CollageLayoutContainer> containerList = new ArrayList<>();
    /**
     * Leaf containers only, in the order their layouts were created; index i matches the value
     * counterContainer had when that leaf was built.
     */
    private List<CollageLayoutContainer> containerHolderList = new ArrayList<>();

    public LayoutFormer(Context context, ViewGroup root) {
        layoutBorder  = PSAppUtils.calculateScaledValue(Constants.DEFAULT_BORDER);
        this.context = context;
        this.root = root;
        // This constructor always starts in edit mode.
        isForEdit = true;
    }

    public LayoutFormer(Context context, ViewGroup root, boolean isForEdit) {
        layoutBorder  = PSAppUtils.calculateScaledValue(Constants.DEFAULT_BORDER);
        this.context = context;
        this.root = root;
        this.isForEdit = isForEdit;
    }

    /**
     * Drops the references in both lists without releasing any image views; clearImageViews is the
     * method that tears those down.
     */
    public void tearDown() {
        Log.v("TEARDOWN","LayoutFormer tearDown");
        containerList.clear();
        containerHolderList.clear();
        collageId = -1;
    }

    private int idGenerator = 0;

    /**
     * Every call must be paired with releaseLock on every return path, because the lock is shared
     * by all instances.
     */
    public static void getLock() {
        lock.lock();
    }

    public static void releaseLock() {
        lock.unlock();
    }

    public void setCollageId(int idFromBundle) {
        collageId = idFromBundle;
    }
    public int getCollageId() {
        return collageId;
    }

    /**
     * With no click handler, leaves get no click listener and no image view.
     */
    public void createCollage(CollageLayoutContainer start) {
        createCollage(start, null);
    }


    /**
     * Starts a fresh build: resets the leaf counter and remembers the tree's root so that
     * updateLayout can walk it again.
     */
    public void createCollage(CollageLayoutContainer start, View.OnClickListener handler) {
        counterContainer = 0;
        rootContainer = start;
        idGenerator = 0;
        createCollage(rootContainer, handler, null);
    }

    /**
     * Recursive step that sizes and places one node, then either recurses into its children in
     * order or builds the leaf's view. Positions work like a cursor: each node copies its parent's
     * current position, then offsets the parent's position by its own extent plus one border, so
     * the next sibling starts just after it, along the axis given by parent.isVertical.
     */
    public void createCollage(CollageLayoutContainer container, View.OnClickListener handler, CollageLayoutContainer parent) {
        int currentHeight;
        int currentWidth;
        int weightCount;
        // The lock is held only for the list append, not for the view work that follows.
        getLock();
        containerList.add(container);
        releaseLock();
        int borderWeight = layoutBorder;
        if (!isForEdit) {
            borderWeight = BORDER_WIDTH_VIEW;
        }
        if (parent == null) {
            // The root node takes the full size of the root view and starts one border in from its
            // top-left corner.
            currentWidth = root.getLayoutParams().width;
            currentHeight = root.getLayoutParams().height;
            container.setPosition(new Point(borderWeight, borderWeight));
        } else {
            currentWidth = parent.getWidth();
            currentHeight = parent.getHeight()  ;
            // A new Point copied from the parent, so the child does not share the parent's Point
            // object, which the addPosition calls below move on to the next sibling.
            container.setPosition(new Point(parent.getPosition().x, parent.getPosition().y));
        }
        if (parent != null) {
            weightCount = parent.getChildren().size();
        } else {
            weightCount = 0;
        }
        // Only one axis is scaled: if the width weight is full, the height is scaled; otherwise
        // the width is, even when both weights differ from 1.0. Example with border 10, parent
        // height 1000 and two children of height weight 0.5: floor(500) = 500, plus 10 gives 510,
        // minus ceil(10 / 2) = 5 gives 505.
        if (container.getWidthWeight() != FULL_WEIGHT || container.getHeightWeight() != FULL_WEIGHT) {
            if (container.getWidthWeight() == FULL_WEIGHT) {
                currentHeight = (int) Math.floor((double) container.getHeightWeight() * currentHeight);
                currentHeight += borderWeight;
                if (weightCount > 1) {
                    // borderWeight / weightCount is integer division done before Math.ceil, so
                    // border 10 over 3 children subtracts 3, not 4.
                    currentHeight -= Math.ceil(borderWeight / weightCount);
                }
            } else {
                currentWidth = (int) Math.floor((double) container.getWidthWeight() * currentWidth);
                currentWidth += borderWeight;
                if (weightCount > 1) {
                    currentWidth -= Math.ceil(borderWeight / weightCount);
                }
            }
        }
        // The stored size still includes the borders; this node's children read it back through
        // parent.getWidth and parent.getHeight as their base.
        container.setWidth(currentWidth);
        container.setHeight(currentHeight);
        if (parent != null) {
            // Continuing the example, the leaf's visible height is 505 - 20 = 485, and in a
            // vertical parent the next sibling starts 485 + 10 = 495 lower. A root with no parent
            // keeps the full root size.
            currentWidth -= borderWeight * 2;
            currentHeight -= borderWeight * 2;
            if (parent.isVertical()) {
               parent.addPosition(0, currentHeight + borderWeight);
            } else {
               parent.addPosition(borderWeight + currentWidth, 0);
            }
        }

        if (container.hasChildren()) {
            for (CollageLayoutContainer child : container.getChildren()) {
                createCollage(child, handler, container);
            }
        } else {
            // Each leaf gets its own RoundedLayout, placed in the root through start and top
            // margins. It takes the container's id so that clicks and lookups can map the view
            // back to the container.
            RoundedLayout layout = new RoundedLayout(context);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(currentWidth, currentHeight);
            layoutParams.setMarginStart(container.getPosition().x);
            layoutParams.topMargin = container.getPosition().y;
            layout.setLayoutParams(layoutParams);
            layout.setBackgroundColor(Color.TRANSPARENT) ;
            layout.setId(container.getId());
            if (isForEdit) {
                layout.setRadius(layoutCorner);
                layout.invalidate();
            } else {
                layout.setRadius(0);
                layout.invalidate();
                int lastIdCreated = TableLayoutFragment.getLastCollageId();
                int thisId = container.getId();
                // -1 means there is no last collage id. Example: with a last id of 500, leaf ids
                // 501 to 599 are marked active and 600 is not.
                if (lastIdCreated != -1) {
                    // Highlight containers whose id lies just above the last created collage id
                    if (thisId > lastIdCreated && Math.abs(thisId - lastIdCreated) < 100) {
                        layout.setActive(true);
                    }
                }
            }
            container.setLayout(layout);
            if(isForEdit) {
                if (handler != null) {
                    TouchImageView imageView = container.getImageView();
                    // A view can have only one parent on Android, so an existing image view is
                    // detached before it is re-added. A new transparent view is created only when
                    // the handler is a CollageBaseActivity; otherwise the leaf stays without a
                    // view.
                    if (imageView == null) {
                        if (handler instanceof CollageBaseActivity) {
                            imageView = ((CollageBaseActivity) handler).createTransparentImageView(layout);
                        }
                    } else {
                        ViewParent viewParent = imageView.getParent();
                        if (viewParent != null) {
                            ((ViewGroup) viewParent).removeView(imageView);
                        }
                    }
                    if (imageView != null) {
                        // The image view's id comes from viewIdFromLastClickedId, so it differs
                        // from the layout's id, which is the raw container id.
                        imageView.setId(PSAppUtils.viewIdFromLastClickedId(container.getId()));
                        layout.addView(imageView);
                        // Also passes the view to the holder-list entry whose id equals
                        // container.getRootId(); this container itself is not in that list yet.
                        updateHolderContainer(container.getRootId(), imageView);
                        container.setImageView(imageView);
                    }
                }
            }
            if (handler != null) {
                layout.setOnClickListener(handler);
                // This container is appended to the holder list only below, so index
                // counterContainer finds an entry only when the list still holds leaves from an
                // earlier build. That earlier leaf's image then moves to the same position in the
                // new build.
                TouchImageView holderImageView = getImageView(counterContainer);
                if (holderImageView != null) {
                    ViewParent viewParent = holderImageView.getParent();
                    if (viewParent != null) {
                        ((ViewGroup) viewParent).removeView(holderImageView);
                        // The replacement is created only when the old view had a parent. It keeps
                        // the old drawable, path and id, and is then given this container's id;
                        // this path casts the handler to CollageBaseActivity.
                        CollageBaseActivity activity = (CollageBaseActivity) handler;
                        TouchImageView view = activity.createTouchImageView(holderImageView.getDrawable(), holderImageView.imagePath, holderImageView.getId());
                        container.setImageView(view);
                        layout.addView(view);
                        view.setId(container.getId());
                    }
                }
            }
            getLock();
            containerHolderList.add(container);
            releaseLock();
            // The leaf is recorded before the counter is incremented, so its holder index equals
            // the counter value it used above.
            root.addView(layout);
            counterContainer++;
        }

    }

    /**
     * Reruns createCollage's geometry on the same tree to resize and reposition the existing leaf
     * layouts, without creating views or touching either list. It relies on every leaf already
     * having a layout, always uses layoutBorder even in view mode, and sets the radius only when
     * layoutCorner is positive, so a corner lowered to 0 keeps the previous radius.
     */
    private void updateCollageContainers(CollageLayoutContainer container, CollageLayoutContainer parent) {
        int currentHeight;
        int currentWidth;
        int weightCount;

        if (parent == null) {
            currentWidth = root.getLayoutParams().width;
            currentHeight = root.getLayoutParams().height;
            container.setPosition(new Point(layoutBorder, layoutBorder));
        } else {
            currentWidth = parent.getWidth();
            currentHeight = parent.getHeight();
            container.setPosition(new Point(parent.getPosition().x, parent.getPosition().y));
            container.setPosition(new Point(parent.getPosition().x, parent.getPosition().y));
        }
        if (parent != null) {
            weightCount = parent.getChildren().size();
        } else {
            weightCount = 0;
        }
        if (container.getWidthWeight() != FULL_WEIGHT || container.getHeightWeight() != FULL_WEIGHT) {
            if (container.getWidthWeight() == FULL_WEIGHT) {
                currentHeight = (int) Math.floor((double) container.getHeightWeight() * currentHeight);
                currentHeight += layoutBorder;
                if (weightCount > 1) {
                    currentHeight -= Math.ceil(layoutBorder / weightCount);
                }
            } else {
                currentWidth = (int) Math.floor((double) container.getWidthWeight() * currentWidth);
                currentWidth += layoutBorder;
                if (weightCount > 1) {
                    currentWidth -= Math.ceil(layoutBorder / weightCount);
                }
            }
        }
        container.setWidth(currentWidth);
        container.setHeight(currentHeight);
        if (parent != null) {
            currentWidth -= layoutBorder * 2;
            currentHeight -= layoutBorder * 2;
            if (parent.isVertical()) {
                parent.addPosition(0, currentHeight + layoutBorder);
            } else {
                parent.addPosition(currentWidth + layoutBorder, 0);
            }
        }
        if (container.hasChildren()) {
            for (CollageLayoutContainer child : container.getChildren()) {
                updateCollageContainers(child,  container);
            }
        } else {
            RoundedLayout layout = container.getLayout();
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(currentWidth, currentHeight);
            layoutParams.setMarginStart(container.getPosition().x);
            layoutParams.topMargin = container.getPosition().y;
            layout.setLayoutParams(layoutParams);
            if (layoutCorner > 0) {
                layout.setRadius(layoutCorner);
                layout.invalidate();
            }
        }

    }

    /**
     * Applies the current layoutBorder and layoutCorner to the views built by createCollage, which
     * must have set rootContainer first.
     */
    public void updateLayout() {
        updateCollageContainers(rootContainer, null);
    }

    /**
     * Counts leaves whose image view is a placeholder. Leaves with no image view at all are not
     * counted, unlike in isIncomplete.
     */
    public int emptyContainerCount() {
        int result = 0;
        getLock();
        for(CollageLayoutContainer container : containerList) {
            if (!container.hasChildren()) {
                if ((container.getImageView() != null) && container.getImageView().isPlaceholder()) {
                    result++;
                }
            }
        }
        releaseLock();
        return result;
    }

    /**
     * Counts leaves only: a root split into two leaves gives 2, not 3.
     */
    public int containerCount() {
        int result = 0;
        getLock();
        for(CollageLayoutContainer container : containerList) {
            if (!container.hasChildren()) {
              result++;
            }
        }
        releaseLock();
        return result;
    }


    /**
     * Searches every node, inner ones included, and returns the first whose id matches, or null.
     */
    public CollageLayoutContainer findContainerById(int id) {
        CollageLayoutContainer result = null;
        getLock();
        for (CollageLayoutContainer container : containerList) {
            if (container.getId() == id) {
                result = container;
                break;
            }
        }
        releaseLock();
        return result;
    }

    /**
     * Only the first holder whose id matches receives the view; if none matches, nothing changes.
     */
    public void updateHolderContainer(int rootContainerId, TouchImageView imageView) {
        getLock();
        for (CollageLayoutContainer container : containerHolderList) {
            if (container.getId() == rootContainerId) {
                container.setImageView(imageView);
                break;
            }
        }
        releaseLock();
    }

    /**
     * Returns null when the list is empty or when i is at or past its end.
     */
    public TouchImageView getImageView(int i) {
        TouchImageView result = null;
        getLock();
        if (containerHolderList == null) {
            releaseLock();
            return null;
        }
        if (containerHolderList.size() > 0) {
            if (i >= containerHolderList.size()) {
                releaseLock();
                return null;
            }
            CollageLayoutContainer container = containerHolderList.get(i);
            if (container != null) {
                result = container.getImageView();
            }
        }
        releaseLock();
        return result;
    }

    /**
     * True when any leaf has no image or only a placeholder. An empty holder list counts as
     * complete.
     */
    public boolean isIncomplete() {
        getLock();
        if ((containerHolderList == null) || (containerHolderList.isEmpty())) {
            releaseLock();
            return  false;
        } else {
            for (CollageLayoutContainer container : containerHolderList) {
                if ((container.getImageView() == null) || container.getImageView().isPlaceholder()) {
                    releaseLock();
                    return true;
                }
            }
        }
        releaseLock();
        return false;
    }

    /**
     * True when at least one leaf shows a real, non-placeholder image.
     */
    public boolean isContainsImages() {
        getLock();
        if ((containerHolderList == null) || (containerHolderList.isEmpty())) {
            releaseLock();
            return  false;
        } else {
            for (CollageLayoutContainer container : containerHolderList) {
                if ((container.getImageView() != null) && !container.getImageView().isPlaceholder()) {
                    releaseLock();
                    return true;
                }
            }
        }
        releaseLock();
        return false;
    }

    /**
     * Returns the live list without taking the lock, so a caller's changes affect this former
     * directly.
     */
    public List<CollageLayoutContainer> getContainerHolderList() {
        return containerHolderList;
    }

    /**
     * For each leaf whose id has an entry in the definition's media map and whose current view
     * already has a drawable, decodes the stored image and swaps in a new TouchImageView. Decoding
     * runs on the calling thread while the lock is held; the view swap is posted to the UI thread.
     */
    public void updateContainers(final CollageDefinition def, final CollageBaseActivity activity) {
        getLock();
        if ((containerHolderList != null)) {
            HashMap<Integer, CollageMediaAttributes> mediaMap = def.getMediaMap();
            for (final CollageLayoutContainer container : containerHolderList) {
                final int containerId = container.getId();
                if (mediaMap.containsKey(containerId)) {
                    final CollageMediaAttributes mediaAttributes = mediaMap.get(containerId);
                    final ImageView im = container.getImageView();
                    if (im != null) {
                        if ((im.getDrawable() != null)) {
                            try {
                                // The maximum bitmap size bounds both dimensions of the decoded
                                // image.
                                final int max = activity.getMaxBitmapSize();
                                final Bitmap finalBitmap;
                                if (mediaAttributes.Path.startsWith("http://") || mediaAttributes.Path.startsWith("https://")) {
                                    URL url = new URL(mediaAttributes.Path);
                                    finalBitmap = AppUtils.getBitmapFromURL(activity, url, max);
                                } else if (mediaAttributes.Path.contains("content://")) {
                                    finalBitmap = AppUtils.getBitmapFromURI(activity, Uri.parse(mediaAttributes.Path), max);
                                } else {
                                    finalBitmap = AppUtils.decodeSampledBitmapFromResource(mediaAttributes.Path, max, max);
                                }
                                // runOnUiThread runs the task at once when called on the UI
                                // thread, in which case the swap happens while the lock is still
                                // held.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        TouchImageView view = activity.createTouchImageView(new BitmapDrawable(activity.getResources(), finalBitmap), mediaAttributes.Path, containerId);
                                        view.setScaleTranslate(mediaAttributes.Scale, mediaAttributes.Offset.X, mediaAttributes.Offset.Y);
                                        // The new view is added to the layout before the old one
                                        // is torn down, and the stored scale and offset are
                                        // applied before it is attached.
                                        container.getLayout().addView(view);
                                        if (container.getImageView() != null) {
                                            container.getImageView().tearDown();
                                            container.setImageView(null);
                                        }
                                        container.setImageView(view);
                                        container.makeEditButton();
                                    }
                                });
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }
                    }
                }
            }
        }
        releaseLock();
    }

    /**
     * Copies the real images from another former's leaves into this former's leaves, in order. If
     * the source is flagged to clear images, this former's image views are torn down instead, and
     * the flag is reset.
     */
    public void updateContainers(LayoutFormer testFormer,  CollageBaseActivity activity) {
        if (testFormer.isShouldImageCleared()) {
            testFormer.setShouldImageCleared(false);
            getLock();
            for (CollageLayoutContainer container : containerHolderList) {
                TouchImageView imageView = (TouchImageView) container.getImageView();
                if (imageView != null) {
                    imageView.tearDown();
                    container.setImageView(null);
                }
            }
            releaseLock();
        } else {
            // i is the target slot in this former's holder list; it advances only as the source
            // entries below allow.
            int i = 0;
            getLock();
            if ((containerHolderList != null) || (testFormer.getContainerHolderList()  != null )) {
                for (CollageLayoutContainer testContainer : testFormer.getContainerHolderList()) {
                    TouchImageView testImageView = (TouchImageView) testContainer.getImageView();
                    if (testImageView != null) {
                        // Placeholders do not advance i, so the next real image fills this slot.
                        // Example: source [A, placeholder, B] into three slots puts A in slot 0
                        // and B in slot 1, and leaves slot 2 unchanged.
                        if (testImageView.isPlaceholder()) {
                            continue;
                        }
                        // A torn-down source view, or a missing one, uses up a slot without
                        // copying anything.
                        if (testImageView.isTornDown()) {
                            testContainer.setImageView(null);
                            i++;
                            continue;
                        }
                        // Stops when the source has more images than this former has leaves.
                        if (i >= containerHolderList.size()) {
                            break;
                        }
                        CollageLayoutContainer container = containerHolderList.get(i++);

                        Drawable drawable = testImageView.getDrawable();
                        if (drawable != null) {
                            // newDrawable gives the new view its own drawable, built from the same
                            // constant state, instead of sharing the source's drawable object.
                            Drawable newDrawable = drawable.getConstantState().newDrawable();
                            TouchImageView view = activity.createTouchImageView(newDrawable, testImageView.imagePath, container.getId());
                            container.getLayout().addView(view);
                            if (container.getImageView() != null) {
                                container.getImageView().tearDown();
                                container.setImageView(null);
                            }
                            container.setImageView(view);
                        }
                        // When source and target are the same container object, as when a former
                        // is copied into itself, its new view must not be torn down.
                        if (container != testContainer) {
                            testContainer.getImageView().tearDown();
                            testContainer.setImageView(null);
                        }
                    } else {
                        i++;
                    }
                }
            }
            releaseLock();
        }
    }

    /**
     * Returns one image view per leaf, in holder order. Leaves without a view first get a
     * transparent one, so the result's size always equals the holder list's size.
     */
    public List<TouchImageView> getImageViews(CollageBaseActivity context) {
        List<TouchImageView> result = new ArrayList<>();
        getLock();
        if ((containerHolderList == null) || containerHolderList.isEmpty()) {
            releaseLock();
            return result;
        }
        for (CollageLayoutContainer container: containerHolderList) {
            if (container.getImageView() == null) {
                TouchImageView im = context.createTransparentImageView(container.getLayout());
                im.setId(PSAppUtils.viewIdFromLastClickedId(container.getId()));
                container.getLayout().addView(im);
                // updateHolderContainer takes the same lock again; this works only because the
                // lock is reentrant.
                updateHolderContainer(container.getRootId(), im);
                container.setImageView(im);
                container.setImageView(im);
            }
                result.add(container.getImageView());
        }
        releaseLock();
        return result;
    }

    /**
     * Counts leaves whose image view currently holds a drawable.
     */
    public int getDrawables() {
        int result = 0;
        getLock();
        if ((containerHolderList == null) || containerHolderList.isEmpty()) {
            releaseLock();
            return result;
        }
        for (CollageLayoutContainer container: containerHolderList) {
            if ((container.getImageView() != null) && (container.getImageView().getDrawable() != null)) {
                result++;
            }
        }
        releaseLock();
        return result;
    }

    /**
     * Tears down each leaf's image view and the container itself, then empties the holder list;
     * containerList is left unchanged.
     */
    public void clearImageViews() {
        getLock();
        if ((containerHolderList == null) || containerHolderList.isEmpty()) {
            releaseLock();
            return;
        }
        Log.v("TEARDOWN","LayoutFormer clearImageViews of containerHolderList size " + containerHolderList.size());
        for (CollageLayoutContainer container : containerHolderList) {
            if (container.getImageView() != null) {
                container.getImageView().tearDown();
                container.setImageView(null);
            }
            container.tearDown();
        }
        releaseLock();
        containerHolderList.clear();
    }

    /**
     * Applies to every node in containerList, inner ones included.
     */
    public void refreshEditButtons() {
        getLock();
        for (CollageLayoutContainer container : containerList) {
            container.makeEditButton();
        }
        releaseLock();
    }

    /**
     * Like refreshEditButtons, this covers every node in containerList.
     */
    public void removeEditButtons() {
        getLock();
        for (CollageLayoutContainer container : containerList) {
            container.removeEditButton();
        }
        releaseLock();
    }

    public int getLayoutTextureId() {
        return layoutTextureId;
    }

    public void setLayoutTextureId(int layoutTextureId) {
        this.layoutTextureId = layoutTextureId;
    }

    public int getLayoutBorder() {
        return layoutBorder;
    }

    /**
     * Takes effect on the next createCollage or updateLayout.
     */
    public void setLayoutBorder(int layoutBorder) {
        this.layoutBorder = layoutBorder;
    }

    public float getLayoutCorner() {
        return layoutCorner;
    }

    /**
     * Takes effect on the next createCollage or updateLayout; updateLayout applies it only when it
     * is positive.
     */
    public void setLayoutCorner(float layoutCorner) {
        this.layoutCorner = layoutCorner;
    }

    public int getCounterContainer() {
        return counterContainer;
    }

    /**
     * Changes the holder index that the next leaf built by createCollage will read.
     */
    public void setCounterContainer(int counterContainer) {
        this.counterContainer = counterContainer;
    }

    public ViewGroup getRoot() {
        return root;
    }

    public void setRoot(ViewGroup root) {
        this.root = root;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public List<CollageLayoutContainer> getContainerList() {
        return containerList;
    }

    /**
     * Replaces the list reference under the lock; the list passed in is used as it is, not copied.
     */
    public void setContainerList(List<CollageLayoutContainer> containerList) {
        getLock();
        this.containerList = containerList;
        releaseLock();
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public Point getExportSize() {
        // Restores the 1936 x 1936 default when the field is null, as after deserialization, or
        // when either dimension is zero.
        if ((exportSize == null) || ((exportSize.y == 0) || (exportSize.x == 0))) {
            exportSize = new Point(1936, 1936);
        }
        return exportSize;
    }

    public void setExportSize(Point exportSize) {
        // A null or zero-sized value is accepted here; getExportSize replaces it when read.
        this.exportSize = exportSize;
    }

    public float getxAspect() {
        return xAspect;
    }

    public void setxAspect(float xAspect) {
        this.xAspect = xAspect;
    }

    public float getyAspect() {
        return yAspect;
    }

    public void setyAspect(float yAspect) {
        this.yAspect = yAspect;
    }

    public boolean isShouldImageCleared() {
        return shouldImageCleared;
    }

    public void setShouldImageCleared(boolean shouldImageCleared) {
        this.shouldImageCleared = shouldImageCleared;
    }

    /**
     * The root node of the latest createCollage(start, handler) call, or null before the first
     * build.
     */
    public CollageLayoutContainer getRootContainer() {
        return rootContainer;
    }
}
