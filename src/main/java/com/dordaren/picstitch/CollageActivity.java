/*
 * Runs the collage editor. Once the edit area has been measured, it builds the cells for a
 * catalogue layout or a reopened project, then lets the user fill them with photos and style the
 * collage from the bar. Photos and textures are decoded on one background thread and put into
 * cells back on the UI thread. Each change is written into collageDefinition through one of its
 * update calls, and the saveCallback passed along writes the project files when that update
 * finishes. layoutFormer holds the live layout and style. CollageContainerManager carries the
 * saved definition and, after the Layout button, the layoutFormer whose style and photos the next
 * layout takes over.
 */
package com.dordaren.picstitch;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.devsmart.android.ui.HorizontalListView;
import com.dordaren.picstitch.ads.AdsManager;
import com.dordaren.picstitch.analytics.AnalyticsEvent;
import com.dordaren.picstitch.analytics.AnalyticsLogger;
import com.dordaren.picstitch.databinding.CollageBorderLayoutBinding;
import com.dordaren.picstitch.databinding.CollageCornerLayoutBinding;
import com.dordaren.picstitch.databinding.CollageLayoutBinding;
import com.dordaren.picstitch.databinding.CollageLayoutTabBinding;
import com.dordaren.picstitch.iab.UpgradeDialogFragment;
import com.dordaren.picstitch.layoutmanagement.CollageAspect;
import com.dordaren.picstitch.layoutmanagement.CollageResizer;
import com.dordaren.picstitch.layoutmanagement.CollageTexture;
import com.dordaren.picstitch.layoutmanagement.LayoutFormer;
import com.dordaren.picstitch.model.CollageContainerManager;
import com.dordaren.picstitch.model.CollageDefinition;
import com.dordaren.picstitch.model.CollageLayoutContainer;
import com.dordaren.picstitch.model.ImageItem;
import com.dordaren.picstitch.model.Texture;
import com.dordaren.picstitch.ui.ExportDialog;
import com.dordaren.picstitch.ui.IPickerActivity;
import com.dordaren.picstitch.ui.PopupColorPicker;
import com.dordaren.picstitch.ui.PreviewAdapter;
import com.dordaren.picstitch.ui.RoundedLayout;
import com.dordaren.picstitch.ui.SquareImageView;
import com.dordaren.picstitch.ui.TouchImageView;
import com.dordaren.picstitch.utils.AppUtils;
import com.dordaren.picstitch.utils.PSAppUtils;
import com.dordaren.reusable.activity.PreviewActivity;
import com.dordaren.reusable.utils.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The collage editor. It builds the layout given by the extra "layoutId" (or, without it, the project
 * in CollageContainerManager's saved definition), takes photos into the cells, styles the collage
 * with the bar's buttons, keeps the project saved as it changes and exports it.
 */
public class CollageActivity extends CollageBaseActivity implements ICollageActivity, IPickerActivity {
    /**
     * Request codes that onActivityResult uses to tell apart the picker's photo result, the
     * picker's texture result and the photo editor's result.
     */
    public static final int REQUEST_PICK_IMAGES = 100;
    public static final int REQUEST_PICK_TEXTURE = 101;
    public static final int REQUEST_EDITOR = 102;
    /**
     * Seek bar maxima: the border maximum goes through PSAppUtils.calculateScaledValue before use,
     * while the corner maximum is used as it is.
     */
    private static final int MAX_BORDER = 30;
    private static final int MAX_CORNER = 50;
    /**
     * Width in pixels of the preview image that saveProject writes. Its height follows the root's
     * shape, so a 1080 x 1620 root gives a 300 x 450 preview.
     */
    private static final int PREVIEW_SIZE = 300;

    /**
     * Shared singleton that outlives this screen. It hands in the saved definition and the
     * layoutFormer left by the Layout button.
     */
    private CollageContainerManager manager;
    private CollageResizer collageResizer;
    /**
     * Stays null for a new project until buildCollage creates it, which then records it with the
     * manager as the saved definition.
     */
    private CollageDefinition collageDefinition;
    private FrameLayout collageRoot;
    /**
     * Taken from the extra for a new project; for a reopened one, buildCollage derives it from the
     * definition's frameId.
     */
    private int layoutId;
    /**
     * Chooses what selectPicture asks the picker for. It is cleared before photo picking and when
     * a texture result arrives, so later picks are photos again.
     */
    private boolean imageForTexture = false;
    /**
     * Cell that the next single photo or editor result goes into. It is null after the footer's
     * add button, so picked photos then go only to empty cells.
     */
    private CollageLayoutContainer selectedContainer;
    private PreviewAdapter previewAdapter;
    /**
     * Backing list of previewAdapter; each change here is followed by notifyDataSetChanged.
     */
    private final ArrayList<ImageItem> previewImages = new ArrayList<>();
    /**
     * A single thread, so decodes and the restore of a reopened project run one at a time in the
     * order queued. A photo placed while a project is still loading is decoded after that load.
     */
    private final ExecutorService loader = Executors.newSingleThreadExecutor();

    private LinearLayout editArea;
    private View topBar;
    private View previewFooter;
    private HorizontalListView footerPreview;
    private Button pickerClose;
    private CheckedTextView buttonResize;
    /**
     * Stays empty on tablets, whose layout sets no lock badges, so showLocks then does nothing.
     */
    private View[] locks = {};

    /**
     * Passed to collageDefinition.update calls so the project is written once the definition
     * reflects the change.
     */
    private final CollageDefinition.UpdateCompleteCallback saveCallback = new CollageDefinition.UpdateCompleteCallback() {
        @Override
        public void callback() {
            saveProject();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views come first, because editArea, footerPreview and the others are used below.
        setupViews();

        manager = CollageContainerManager.getInstance();
        // The manager keeps the first activity it was given; a later editor does not replace it.
        if (manager.getActivity() == null) {
            manager.setActivity(this);
        }
        // Custom textures are loaded before the build so applyBackground can find a restored
        // texture id among them.
        PicStitchApplication.texturesObj.loadCustomTextures(this);

        // A layout from the catalogue starts a new project; without one (projects screen) or when
        // the screen is recreated, the saved definition is reopened.
        if (getIntent().hasExtra("layoutId") && savedInstanceState == null) {
            // A missing value falls back to 0.
            layoutId = getIntent().getIntExtra("layoutId", 0);
        } else {
            // If the manager holds no saved definition this stays null, and buildCollage then
            // starts a new project with layoutId 0.
            collageDefinition = manager.savedDefinition;
        }
        CollageContainerManager.collageStartTime = System.currentTimeMillis();

        previewAdapter = new PreviewAdapter(this, previewImages);
        footerPreview.setAdapter(previewAdapter);

        // The collage is sized from the edit area, so it is built once that is measured.
        editArea.post(new Runnable() {
            @Override
            public void run() {
                buildCollage();
            }
        });
        AnalyticsLogger.logEvent(AnalyticsEvent.Category.COLLAGE.toString(), AnalyticsEvent.Action.OPEN.toString());
    }

    /**
     * Inflates the tablet or phone layout, keeps the views the editor needs from it, and gives the
     * bar's buttons their tags and this activity as click listener.
     */
    private void setupViews() {
        View[] buttons;
        if (getActivityType() == ACTIVITY_TYPE.TABLET) {
            CollageLayoutTabBinding binding = CollageLayoutTabBinding.inflate(getLayoutInflater());
            setContentView(binding.getRoot());
            // Order matters: each position is matched with the tag at the same index of jobs, so
            // the tablet's ninth button, the picker's close button, gets "pickerClose".
            buttons = new View[]{binding.buttonLayoutTab, binding.buttonAspectTab, binding.buttonBorderTab,
                    binding.buttonCornerTab, binding.buttonColorTab, binding.buttonTextureTab,
                    binding.buttonResizeTab, binding.buttonExportTab, binding.closePickerButton};
            editArea = binding.editAreaTab;
            topBar = binding.labelContainer;
            previewFooter = binding.pickerFooter;
            footerPreview = binding.footerPreview;
            pickerClose = binding.closePickerButton;
            buttonResize = binding.buttonResizeTab;
        } else {
            CollageLayoutBinding binding = CollageLayoutBinding.inflate(getLayoutInflater());
            setContentView(binding.getRoot());
            // The phone's list has ten entries, one more than the tablet's; the last is the
            // footer's add button, tagged "pickerAdd".
            buttons = new View[]{binding.buttonLayout, binding.buttonAspect, binding.buttonBorder,
                    binding.buttonCorner, binding.buttonColor, binding.buttonTexture,
                    binding.buttonResize, binding.buttonExport, binding.pickerClose, binding.pickerAdd};
            editArea = binding.editArea;
            topBar = binding.editTopLayout;
            previewFooter = binding.previewFooter;
            footerPreview = binding.footerPreview;
            pickerClose = binding.pickerClose;
            buttonResize = binding.buttonResize;
            locks = new View[]{binding.buttonBorderLock, binding.buttonCornerLock, binding.buttonColorLock, binding.buttonTextureLock};
        }
        // The bar's buttons are told apart by their tag.
        String[] jobs = {"layout", "aspect", "border", "corner", "color", "texture", "resize", "export", "pickerClose", "pickerAdd"};
        // Runs over the inflated buttons only, so on tablets the last tag, "pickerAdd", is left
        // unused.
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].setTag(jobs[i]);
            buttons[i].setOnClickListener(this);
        }
        // The footer of picked photos stays hidden until addPickedImages shows it.
        previewFooter.setVisibility(View.GONE);
        showLocks();
    }

    /** Border, Corner, Colour and Texture are premium tools: their lock badges show without premium. */
    private void showLocks() {
        for (View lock : locks) {
            // The badges track AdsManager.canShowAds. showLocks runs again when the upgrade dialog
            // closes, so the badges follow any change made there.
            lock.setVisibility(AdsManager.canShowAds(this) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Builds the cells in a root sized to the aspect ratio. A reopened project brings back its
     * layout weights, style and photos; a new one takes over the photos of the layout it was
     * switched from (the Layout button).
     */
    private void buildCollage() {
        // Each build puts a fresh root into the edit area; the cells and the background live on
        // this root.
        collageRoot = new FrameLayout(this);
        editArea.addView(collageRoot);

        CollageLayoutContainer container;
        // Non-null only when the user left an earlier layout with the Layout button; its style and
        // photos then carry over into this one.
        LayoutFormer previous = manager.getStateLayoutFormer();
        if (collageDefinition != null) {
            // Integer division: a frameId of 1203 gives layout 12.
            layoutId = collageDefinition.frameId / 100;
            container = manager.createCollageContainer(this, layoutId, collageDefinition);
            // The stored aspect type is looked up among the known ratios, falling back to 1:1 when
            // none matches.
            CollageAspect.setAspectRatio(aspectRatioOfType(collageDefinition.Aspect));
        } else {
            container = manager.createCollageContainer(this, layoutId);
            collageDefinition = new CollageDefinition(true);
            // Switching layouts keeps the aspect ratio already set in CollageAspect; only a fresh
            // start resets it to 1:1.
            if (previous == null) {
                CollageAspect.setAspectRatio(Constants.AspectRatio.AspectRatio1x1);
            }
        }
        // Recorded so that a recreated screen reopens this definition.
        manager.setSavedDefinition(collageDefinition);

        // Created before sizeCollageRoot, which hands the root's size and the export size to it.
        layoutFormer = new LayoutFormer(this, collageRoot);
        layoutFormer.setCollageId(layoutId);
        sizeCollageRoot();
        // A definition whose frameId is not -1 has a style to restore. Otherwise the style of a
        // previous layout, if there is one, is copied over.
        if (collageDefinition.frameId != -1) {
            restoreStyle();
        } else if (previous != null) {
            layoutFormer.setLayoutBorder(previous.getLayoutBorder());
            layoutFormer.setColor(previous.getColor());
            layoutFormer.setLayoutCorner(previous.getLayoutCorner());
            layoutFormer.setLayoutTextureId(previous.getLayoutTextureId());
        }
        // The cells are created only after the style is set, so they come out with it.
        layoutFormer.createCollage(container, this);
        collageResizer = new CollageResizer(this, layoutFormer);
        // Paints the texture or colour that was just restored or copied.
        applyBackground();

        if (collageDefinition.frameId != -1) {
            // Copied into a final local for the background task.
            final CollageDefinition definition = collageDefinition;
            loader.execute(new Runnable() {
                @Override
                public void run() {
                    // Runs on the loader thread and fills the cells from the saved definition.
                    layoutFormer.updateContainers(definition, CollageActivity.this);
                }
            });
        } else {
            if (previous != null) {
                // Moves the previous layout's photos into the new cells and brings the edit
                // buttons back.
                layoutFormer.updateContainers(previous, this);
                layoutFormer.refreshEditButtons();
            }
            // Cleared so that no later build takes over the same photos again.
            manager.setStateLayoutFormer(null);
            // Update chain: the definition first takes the new cell structure, then the layout and
            // style without saving, then each cell holding a real photo, each of which saves
            // through saveCallback. A layout with no photos yet is therefore not saved here.
            collageDefinition.update(container, new CollageDefinition.UpdateCompleteCallback() {
                @Override
                public void callback() {
                    collageDefinition.update(layoutFormer, false, null);
                    for (CollageLayoutContainer leaf : layoutFormer.getContainerHolderList()) {
                        TouchImageView view = leaf.getImageView();
                        if (view != null && !view.isPlaceholder()) {
                            collageDefinition.update(view.imagePath, leaf.getId(), saveCallback);
                        }
                    }
                }
            });
        }
    }

    /**
     * Copies border width, corner radius, colour and texture id from the stored border attributes,
     * each through its conversion method.
     */
    private void restoreStyle() {
        layoutFormer.setLayoutBorder(collageDefinition.BorderAttributes.getConvertedScale());
        layoutFormer.setLayoutCorner(collageDefinition.BorderAttributes.getConvertedCornerRadius());
        layoutFormer.setColor(collageDefinition.BorderAttributes.Color.toColor());
        layoutFormer.setLayoutTextureId(collageDefinition.BorderAttributes.getTextureId());
    }

    /**
     * Linear search over the known ratios by their type number, falling back to 1:1.
     */
    private static Constants.AspectRatio aspectRatioOfType(int type) {
        for (Constants.AspectRatio ratio : Constants.AspectRatio.values()) {
            if (ratio.type == type) return ratio;
        }
        return Constants.AspectRatio.AspectRatio1x1;
    }

    /**
     * The largest root of the current aspect ratio that fits the edit area.
     */
    private void sizeCollageRoot() {
        // Fits the largest box of the current ratio into the edit area, centres it and passes its
        // size to layoutFormer. For 1:1 in a 1080 x 1500 area, the area ratio 0.72 is not above 1,
        // so the height becomes 1080 and the root is 1080 x 1080.
        Constants.AspectRatio ratio = CollageAspect.getAspectRatio();
        int width = editArea.getWidth();
        int height = editArea.getHeight();
        // A shape of 0 x 0 follows the screen: the whole edit area.
        float aspect = ratio.height == 0 ? width / (float) height : ratio.width / ratio.height;
        // With a 0 x 0 shape the aspect equals the area's own ratio, so the else branch recomputes
        // the height to about what it already was.
        if (width / (float) height > aspect) {
            width = Math.round(height * aspect);
        } else {
            height = Math.round(width / aspect);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        params.gravity = Gravity.CENTER;
        collageRoot.setLayoutParams(params);
        // Skipped if layoutFormer has not been built yet.
        if (layoutFormer != null) {
            layoutFormer.aspectRatio = ratio;
            layoutFormer.setxAspect(width);
            layoutFormer.setyAspect(height);
            Point export = layoutFormer.getExportSize();
            // Keeps the longer export side and derives the other from the root's shape. With a
            // 2000-pixel long side and a 1080 x 1500 root, the height is longer, so the export
            // becomes round(2000 * 1080 / 1500) = 1440 by 2000.
            int longSide = Math.max(export.x, export.y);
            layoutFormer.setExportSize(width >= height ? new Point(longSide, Math.round(longSide * height / (float) width))
                    : new Point(Math.round(longSide * width / (float) height), longSide));
        }
    }

    // ---------------------------------------------------------------- taps

    @Override
    public void onClick(View v) {
        // Taps before the collage is built are ignored.
        if (layoutFormer == null) return;
        if (v instanceof RoundedLayout) {
            // While resize mode is on, cell taps do not open the picker.
            if (collageResizer.isResizeMode()) return;
            CollageLayoutContainer container = layoutFormer.findContainerById(v.getId());
            if (container != null) {
                selectedContainer = container;
                TouchImageView view = container.getImageView();
                // An empty cell opens the picker in multi-select, so one pick can fill several
                // cells; a cell that has a photo gets a single replacement.
                pickPhotos(view == null || view.isPlaceholder());
            }
        } else if (v.getId() == R.id.collage_edit_button) {
            // The edit button carries its cell as its tag.
            openEditor((CollageLayoutContainer) v.getTag());
        } else if ("layout".equals(v.getTag())) {
            // Back to the catalogue; the next layout chosen there takes over these photos.
            manager.setStateLayoutFormer(layoutFormer);
            // The current layoutFormer has just been left with the manager. The next editor's
            // buildCollage takes its style and photos and then clears it.
            finish();
        } else if (Arrays.asList("border", "corner", "color", "texture").contains(v.getTag()) && AdsManager.canShowAds(this)) {
            // This branch is checked before the branches for these four tools, so while
            // AdsManager.canShowAds holds, their taps open the upgrade dialog instead of the tool.
            UpgradeDialogFragment.showBordersAndBackgrounds(this).setOnCloseListener(this::showLocks);
        } else if ("aspect".equals(v.getTag())) {
            showAspect();
        } else if ("border".equals(v.getTag())) {
            showBorder();
        } else if ("corner".equals(v.getTag())) {
            showCorner();
        } else if ("color".equals(v.getTag())) {
            showColor();
        } else if ("texture".equals(v.getTag())) {
            CollageTexture textures = new CollageTexture(this);
            // The texture panel is sized from the edit area's width and placed below the top bar.
            textures.setParams(editArea.getWidth(), topBar.getHeight());
            textures.show();
        } else if ("resize".equals(v.getTag())) {
            // resize toggles the mode and returns whether it is now on. The button shows that
            // state, and the new cell weights are saved when the mode ends.
            boolean resizing = collageResizer.resize();
            buttonResize.setChecked(resizing);
            if (!resizing) {
                collageDefinition.update(layoutFormer, saveCallback);
            }
        } else if ("export".equals(v.getTag())) {
            export();
        } else if ("pickerClose".equals(v.getTag())) {
            cancelSelection();
        } else if ("pickerAdd".equals(v.getTag())) {
            // The footer's add button targets no cell, so addPickedImages fills empty cells in
            // order.
            selectedContainer = null;
            pickPhotos(true);
        }
    }

    private void pickPhotos(boolean multiSelect) {
        imageForTexture = false;
        Intent intent = new Intent(this, PickerActivity.class);
        intent.putExtra("MULTISELECT", multiSelect);
        // The limit is layoutFormer's count of empty cells, but at least 1, so a full collage
        // still allows a single pick.
        intent.putExtra("LIMIT", Math.max(1, layoutFormer.emptyContainerCount()));
        startActivityForResult(intent, REQUEST_PICK_IMAGES);
    }

    private void openEditor(CollageLayoutContainer container) {
        // Nothing to edit without a cell view.
        if (container == null || container.getImageView() == null) return;
        selectedContainer = container;
        Intent intent = new Intent(this, PreviewActivity.class);
        String path = container.getImageView().imagePath;
        intent.putExtra("EXTRA_PHOTOVIDEO_PATH", path.contains("://") ? path : "file://" + path);
        startActivityForResult(intent, REQUEST_EDITOR);
        AnalyticsLogger.logEvent(AnalyticsEvent.Category.COLLAGE.toString(), AnalyticsEvent.Action.LAUNCHEDITOR.toString());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result, one without data, or one arriving before the build is ignored.
        if (resultCode != RESULT_OK || data == null || layoutFormer == null) return;
        if (requestCode == REQUEST_PICK_TEXTURE) {
            imageForTexture = false;
            addCustomTexture(data.getStringExtra("SOURCEURL"));
        } else if (requestCode == REQUEST_EDITOR) {
            // The edited photo replaces the one in the cell that was opened for editing.
            placeImage(selectedContainer, data.getStringExtra("DESTURL"));
        } else if (requestCode == REQUEST_PICK_IMAGES) {
            // The picker answers either with a list of items or with one SOURCEURL; the list is
            // tried first.
            ArrayList<ImageItem> images = data.getParcelableArrayListExtra("IMAGES");
            if (images != null) {
                addPickedImages(images);
            } else if (data.getStringExtra("SOURCEURL") != null) {
                placeImage(selectedContainer, data.getStringExtra("SOURCEURL"));
            }
        }
    }

    /**
     * The photos go into the tapped cell and then the other empty cells in order; all of them are
     * shown in the footer, from where they can be dragged onto any cell.
     */
    private void addPickedImages(List<ImageItem> images) {
        // Targets in order: the tapped cell first, then each other cell whose view is missing or a
        // placeholder, in holder list order.
        List<CollageLayoutContainer> targets = new ArrayList<>();
        if (selectedContainer != null) targets.add(selectedContainer);
        for (CollageLayoutContainer leaf : layoutFormer.getContainerHolderList()) {
            TouchImageView view = leaf.getImageView();
            if (leaf != selectedContainer && (view == null || view.isPlaceholder())) targets.add(leaf);
        }
        // Every photo joins the footer, but only the first targets.size() are placed and checked.
        // With three photos and two targets, two are placed and checked, and the third waits
        // unchecked in the footer for a drag onto a cell.
        for (int i = 0; i < images.size(); i++) {
            ImageItem item = images.get(i);
            previewImages.add(item);
            if (i < targets.size()) {
                placeImage(targets.get(i), pathOf(item));
                previewAdapter.checkedItems.add(item.path);
            }
        }
        previewAdapter.notifyDataSetChanged();
        previewFooter.setVisibility(View.VISIBLE);
    }

    private static String pathOf(ImageItem item) {
        // The source URL wins over the local path when both are set.
        return item.sourceUrl != null ? item.sourceUrl : item.path;
    }

    /**
     * Decodes the photo off the UI thread, then puts it in the cell in place of what it held.
     */
    private void placeImage(final CollageLayoutContainer container, final String path) {
        if (container == null || path == null) return;
        // The indicator is closed on the UI thread whether or not the decode succeeds.
        showLoadingIndicator();
        loader.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    // A failed decode is logged and leaves result null, so the cell keeps its
                    // content and the definition is not touched.
                    bitmap = loadBitmap(path);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Bitmap result = bitmap;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeLoadingIndicator();
                        // Nothing is placed once the activity is finishing.
                        if (result == null || isFinishing()) return;
                        setCellImage(container, new BitmapDrawable(getResources(), result), path);
                        // The definition is updated only after the view is in place, and
                        // saveCallback then saves the project.
                        collageDefinition.update(path, container.getId(), saveCallback);
                    }
                });
            }
        });
    }

    /**
     * A null path leaves the cell empty.
     */
    private TouchImageView setCellImage(CollageLayoutContainer container, Drawable drawable, String path) {
        // The old view is torn down before the new one is made.
        if (container.getImageView() != null) {
            container.getImageView().tearDown();
        }
        // An empty cell gets a transparent view, with an id derived from the cell's id by
        // PSAppUtils.viewIdFromLastClickedId. A photo view is created with the cell's id passed
        // in.
        TouchImageView view = path == null ? createTransparentImageView(container.getLayout())
                : createTouchImageView(drawable, path, container.getId());
        if (path == null) {
            view.setId(PSAppUtils.viewIdFromLastClickedId(container.getId()));
        }
        // Index 0 puts the photo first among the cell's children, so children added later, such as
        // the edit button, draw above it.
        container.getLayout().addView(view, 0);
        container.setImageView(view);
        // The edit button is remade after the view changes.
        container.makeEditButton();
        return view;
    }

    @Override
    public void imagePlacementChanged(TouchImageView view) {
        // Pan or zoom changes inside a cell are recorded and saved.
        collageDefinition.update(this, view, saveCallback);
    }

    @Override
    public void dropOnCell(TouchImageView target, Object dragged) {
        // A cell's photo dropped on another cell swaps the two; a footer preview dropped on a cell
        // places the path held in its tag.
        if (dragged instanceof TouchImageView) {
            swapImages((TouchImageView) dragged, target);
        } else if (dragged instanceof SquareImageView) {
            SquareImageView preview = (SquareImageView) dragged;
            placeImage(target.getParentHolder(), (String) preview.getTag());
            // Read when the drag ends: the preview then moves to the end of the footer, checked.
            preview.dragCompleted = true;
        }
    }

    /**
     * Swaps the photos of two cells by rebuilding both cell views. A placeholder target yields a
     * null path, so the source cell becomes empty and the photo simply moves.
     */
    private void swapImages(TouchImageView source, TouchImageView target) {
        CollageLayoutContainer sourceHolder = source.getParentHolder();
        CollageLayoutContainer targetHolder = target.getParentHolder();
        if (sourceHolder == null || targetHolder == null) return;
        // Drawables and paths are read before setCellImage, which tears down the old views.
        Drawable sourceDrawable = source.getDrawable();
        String sourcePath = source.imagePath;
        Drawable targetDrawable = target.isPlaceholder() ? null : target.getDrawable();
        String targetPath = target.isPlaceholder() ? null : target.imagePath;
        TouchImageView newSource = setCellImage(sourceHolder, targetDrawable, targetPath);
        TouchImageView newTarget = setCellImage(targetHolder, sourceDrawable, sourcePath);
        // One update records both cells, then saves.
        collageDefinition.update(this, newSource, newTarget, saveCallback);
    }

    public void movePreviewImageToEnd(String path) {
        previewAdapter.movePreviewImageToEnd(path);
    }

    // ---------------------------------------------------------------- the bar

    private void showAspect() {
        CollageAspect aspect = new CollageAspect(this, topBar.getHeight(), new CollageAspect.OnAspectChangedListener() {
            @Override
            public void onAspectChanged(Constants.AspectRatio ratio) {
                // The root is resized right away. updateLayout waits for a post so it runs after
                // the new size is laid out, and the definition is then saved.
                sizeCollageRoot();
                collageRoot.post(new Runnable() {
                    @Override
                    public void run() {
                        layoutFormer.updateLayout();
                        collageDefinition.update(layoutFormer, saveCallback);
                    }
                });
            }
        });
        aspect.show();
    }

    /**
     * Sets max and progress before attaching the listener, so the initial value does not reach the
     * listener and change the collage. The dialog is pinned to the top, just under the top bar.
     */
    private Dialog showSeekBarDialog(View content, SeekBar seekBar, int max, int progress, SeekBar.OnSeekBarChangeListener listener) {
        seekBar.setMax(max);
        seekBar.setProgress(progress);
        seekBar.setOnSeekBarChangeListener(listener);
        Dialog dialog = new Dialog(this, R.style.aspect_dialog);
        dialog.setContentView(content);
        dialog.getWindow().setGravity(Gravity.TOP);
        dialog.getWindow().getAttributes().y = topBar.getHeight() + 1;
        dialog.show();
        return dialog;
    }

    /**
     * Style changes apply live in onProgressChanged; the definition is saved only when the finger
     * lifts.
     */
    private abstract class StyleSeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            collageDefinition.update(layoutFormer, saveCallback);
        }
    }

    private void showBorder() {
        CollageBorderLayoutBinding binding = CollageBorderLayoutBinding.inflate(getLayoutInflater());
        // The border seek bar starts at the current border, against the scaled maximum.
        showSeekBarDialog(binding.getRoot(), binding.seekBar, PSAppUtils.calculateScaledValue(MAX_BORDER), layoutFormer.getLayoutBorder(), new StyleSeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                layoutFormer.setLayoutBorder(progress);
                layoutFormer.updateLayout();
            }
        });
    }

    private void showCorner() {
        CollageCornerLayoutBinding binding = CollageCornerLayoutBinding.inflate(getLayoutInflater());
        showSeekBarDialog(binding.getRoot(), binding.seekBar, MAX_CORNER, (int) layoutFormer.getLayoutCorner(), new StyleSeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                layoutFormer.setLayoutCorner(progress);
                // The radius is shared by all cells; updateLayout leaves it alone at 0.
                for (CollageLayoutContainer leaf : layoutFormer.getContainerHolderList()) {
                    leaf.getLayout().setRadius(progress);
                    leaf.getLayout().invalidate();
                }
                layoutFormer.updateLayout();
            }
        });
    }

    /**
     * Each colour picked clears the texture id so the background falls back to that colour; the
     * definition is saved once, when the popup is dismissed.
     */
    private void showColor() {
        PopupColorPicker picker = new PopupColorPicker(this, new PopupColorPicker.OnColorChangedListener() {
            @Override
            public void colorChanged(int color) {
                layoutFormer.setColor(color);
                layoutFormer.setLayoutTextureId(0);
                applyBackground();
            }
        }, layoutFormer.getColor());
        picker.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                collageDefinition.update(layoutFormer, saveCallback);
            }
        });
        picker.showAtLocation(editArea, Gravity.CENTER, 0, 0);
    }

    /**
     * The collage's background shows between the cells: the texture if one is set, else the colour.
     */
    private void applyBackground() {
        // Custom textures are read from the files dir and built-in ones from the assets. A missing
        // id or a failed read leaves the bitmap null, and the colour is used.
        Texture texture = PicStitchApplication.texturesObj.textureById(layoutFormer.getLayoutTextureId());
        Bitmap bitmap = null;
        if (texture != null) {
            try {
                InputStream in = texture.isCustom ? new java.io.FileInputStream(new File(getFilesDir(), texture.pathName))
                        : getAssets().open(texture.pathName);
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setTextureBitmap(bitmap);
    }

    /**
     * A texture is tiled in both directions; null falls back to the colour.
     */
    private void setTextureBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            collageRoot.setBackgroundColor(layoutFormer.getColor());
        } else {
            BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
            drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            collageRoot.setBackground(drawable);
        }
    }

    /**
     * Used for built-in and custom textures, which are therefore saved; pack textures bypass it.
     */
    private void setTexture(int textureId) {
        layoutFormer.setLayoutTextureId(textureId);
        applyBackground();
        collageDefinition.update(layoutFormer, saveCallback);
    }

    @Override
    public Context getCollageActivityContext() {
        return this;
    }

    @Override
    public ACTIVITY_TYPE getActivityType() {
        // Also picks the layout in setupViews, so the tablet or phone views inflated there agree
        // with the type reported here.
        return AppUtils.isTablet(this) ? ACTIVITY_TYPE.TABLET : ACTIVITY_TYPE.PHONE;
    }

    @Override
    public void setImageForTexture(boolean imageForTexture) {
        this.imageForTexture = imageForTexture;
    }

    /**
     * Single pick. The request code and CHOOSETEXTURE follow imageForTexture, so
     * setImageForTexture must come first for a texture pick.
     */
    @Override
    public void selectPicture() {
        Intent intent = new Intent(this, PickerActivity.class);
        intent.putExtra("MULTISELECT", false);
        intent.putExtra("CHOOSETEXTURE", imageForTexture);
        startActivityForResult(intent, imageForTexture ? REQUEST_PICK_TEXTURE : REQUEST_PICK_IMAGES);
    }

    @Override
    public void updateCustomTextureBackground(int textureId) {
        setTexture(textureId);
    }

    @Override
    public void updateTextureBackground(int index) {
        // Converts an index into the default texture list to a texture id.
        setTexture(PicStitchApplication.texturesObj.defaultTextureList.get(index).id);
    }

    /**
     * A pack's texture lives in the files dir under the pack's folder. It is shown but not kept in
     * the project, which stores texture ids only.
     */
    @Override
    public void updateAddonTextureBackground(CollageTexture.TextureDictionary texture) {
        File file = new File(getFilesDir(), texture.get(CollageTexture.TAG_PACKIDENTIFIER) + "/" + texture.get(CollageTexture.TAG_TEXTUREIMAGE));
        // Texture id 0 makes the kept definition fall back to the colour.
        layoutFormer.setLayoutTextureId(0);
        setTextureBitmap(BitmapFactory.decodeFile(file.getPath()));
    }

    @Override
    public void deleteTexture(Texture texture) {
        PicStitchApplication.texturesObj.deleteCustomTexture(this, texture);
        // If the deleted texture is in use, the background falls back to the colour and that is
        // saved.
        if (texture != null && layoutFormer.getLayoutTextureId() == texture.id) {
            setTexture(0);
        }
    }

    /**
     * A picked photo becomes a custom texture: it and a thumbnail are written to the files dir.
     */
    private void addCustomTexture(final String path) {
        // A null path is ignored.
        if (path == null) return;
        loader.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bitmap = loadBitmap(path);
                    // The name carries the current time, so each import gets its own pair of
                    // files.
                    String name = "customTexture_" + System.currentTimeMillis();
                    // The texture is 256 pixels wide with the photo's shape: 1000 x 750 gives 256
                    // x 192. Math.max keeps a very wide photo from reaching height 0: for 3000 x
                    // 10, 256 * 10 / 3000 = 0, which is raised to 1.
                    writePng(Bitmap.createScaledBitmap(bitmap, 256, Math.max(1, 256 * bitmap.getHeight() / bitmap.getWidth()), true), name + ".png");
                    // The thumbnail is squeezed to 64 x 64 whatever the photo's shape.
                    writePng(Bitmap.createScaledBitmap(bitmap, 64, 64, true), name + "_thumb.png");
                    final Texture texture = PicStitchApplication.texturesObj.addCustomTexture(CollageActivity.this, name + ".png", name + "_thumb.png");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Applied on the UI thread through setTexture, which also saves it.
                            updateCustomTextureBackground(texture.id);
                        }
                    });
                } catch (Exception e) {
                    // Any failure, including a photo that does not decode, is logged and no
                    // texture is added.
                    e.printStackTrace();
                }
            }
        });
    }

    private void writePng(Bitmap bitmap, String fileName) throws java.io.IOException {
        // openFileOutput writes into the app's files dir, where applyBackground looks for custom
        // textures.
        OutputStream out = openFileOutput(fileName, MODE_PRIVATE);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    // ---------------------------------------------------------------- save and export

    /**
     * Draws the collage as it is exported: without the editing marks, scaled to the given width.
     */
    public Bitmap renderCollage(int width) {
        // The scale maps the on-screen root to the wanted width: a 1080 x 1080 root drawn at 300
        // gives a scale of about 0.278 and a 300 x 300 bitmap. The height is kept at least 1.
        float scale = width / (float) collageRoot.getWidth();
        Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, Math.round(collageRoot.getHeight() * scale)), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scale, scale);
        // The edit buttons are removed and isExporting is set only for the draw, then both are
        // restored, so the screen looks the same afterwards.
        layoutFormer.removeEditButtons();
        CollageContainerManager.isExporting = true;
        collageRoot.draw(canvas);
        CollageContainerManager.isExporting = false;
        layoutFormer.refreshEditButtons();
        return bitmap;
    }

    /**
     * A project is kept once a cell has a photo: the definition as <saveName>.json and a preview
     * as <saveName>.png.
     */
    private void saveProject() {
        // Skips when there is no definition, nothing changed, no cell has a photo, or the root is
        // not laid out yet, since renderCollage divides by the root's width.
        if (collageDefinition == null || !collageDefinition.dirty || layoutFormer == null
                || !layoutFormer.isContainsImages() || collageRoot.getWidth() == 0) {
            return;
        }
        try {
            // A failed preview is logged, and the definition is still saved.
            writePng(renderCollage(PREVIEW_SIZE), collageDefinition.saveName + ".png");
        } catch (Exception e) {
            e.printStackTrace();
        }
        collageDefinition.save(this);
    }

    private void export() {
        // An incomplete collage is not exported; the user gets an alert instead.
        if (layoutFormer.isIncomplete()) {
            AppUtils.showAlert(this, getString(R.string.collage_incomplete));
            return;
        }
        Point size = layoutFormer.getExportSize();
        ExportDialog exportDialog = new ExportDialog(this);
        // Rendered at the export width; the height follows the root's shape.
        exportDialog.setBitmap(renderCollage(size.x));
        exportDialog.show();
        AnalyticsLogger.logEvent(AnalyticsEvent.Category.COLLAGE.toString(), AnalyticsEvent.Action.EXPORT_IMAGE.toString());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen saves any pending change.
        saveProject();
    }

    @Override
    public void onBackPressed() {
        // Only the Layout button carries the layout over; going back clears it, so the next layout
        // starts fresh.
        manager.setStateLayoutFormer(null);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Stops taking new tasks, while tasks already queued still run; the UI step of a photo
        // decode checks isFinishing.
        loader.shutdown();
        if (collageResizer != null) {
            // Resize mode is switched off as the screen goes away.
            collageResizer.resetResizeMode();
        }
        super.onDestroy();
    }

    // ---------------------------------------------------------------- the footer of picked photos

    @Override
    public void onSelectPhoto(ImageItem item) {
        // A single photo is handled like a picked list of one.
        addPickedImages(java.util.Collections.singletonList(item));
    }

    @Override
    public void onDeselectPhoto(ImageItem item) {
        deselectPhoto(item.path);
    }

    @Override
    public void performSelectPhoto(ImageItem item) {
        // Goes into the selected cell; with none selected, placeImage does nothing.
        placeImage(selectedContainer, pathOf(item));
    }

    @Override
    public void performSelectPhotos(ArrayList<ImageItem> items) {
        addPickedImages(items);
    }

    @Override
    public boolean deselectPhoto(String uri) {
        // Removes the first item with this path. Returning right after the removal keeps the loop
        // from iterating over a changed list.
        for (ImageItem item : previewImages) {
            if (item.path.equals(uri)) {
                previewImages.remove(item);
                previewAdapter.checkedItems.remove(item.path);
                previewAdapter.notifyDataSetChanged();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean allowMultiSelect() {
        return true;
    }

    @Override
    public int maxSelections() {
        // Total cell count, or 0 before the build.
        return layoutFormer == null ? 0 : layoutFormer.containerCount();
    }

    @Override
    public boolean chooseTexture() {
        return imageForTexture;
    }

    @Override
    public void cancelSelection() {
        // Empties the footer, hides it and unhighlights the close button.
        previewImages.clear();
        previewAdapter.checkedItems.clear();
        previewAdapter.notifyDataSetChanged();
        previewFooter.setVisibility(View.GONE);
        resetCloseButton();
    }

    @Override
    public void setGrabberSelection(int selection) {
    }

    @Override
    public void resetCloseButton() {
        pickerClose.setSelected(false);
    }

    /** Every picked photo is in a cell: the close button invites to close the footer. */
    @Override
    public void highlightCloseButton() {
        pickerClose.setSelected(true);
    }

    @Override
    public void refreshCurrentGrabber() {
    }
}
