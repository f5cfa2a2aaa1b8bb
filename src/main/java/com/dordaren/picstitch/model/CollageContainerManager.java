/*
 * Keeps the app-wide catalogue of collage layouts as trees of CollageLayoutContainer, built from a
 * serialized CollageBuilder in a raw resource plus user-made custom layouts kept in a private
 * file, and cuts it into pages for a grid of layout previews. After setActivity, initCollages
 * loads both sources, numbers each layout from its catalogue index (ids start at index*100) and
 * marks which are unlocked; custom layouts are appended only for purchasers. setLayoutSize and
 * then detectLayout fix the grid, the per-page count and the page count, which getContainers uses
 * to slice a lazily re-sorted list. The createCollageContainer overloads copy a layout tree with
 * fresh ids from the shared idGenerator counter, and getPurchasebaleIndex caches in preferences
 * the catalogue index from which layouts may be locked.
 */
package com.dordaren.picstitch.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.dordaren.picstitch.R;
import com.dordaren.picstitch.layoutmanagement.CollageBuilder;
import com.dordaren.picstitch.layoutmanagement.LayoutFilter;
import com.dordaren.picstitch.layoutmanagement.LayoutFormer;
import com.dordaren.picstitch.utils.PSAppUtils;
import com.dordaren.reusable.utils.AppUtils;
import com.dordaren.reusable.utils.Constants;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Single shared instance obtained through getInstance; catalogue, filter and paging state live on
 * it, while preview size and spacing are static fields rewritten by detectLayout.
 */
public class CollageContainerManager implements Cloneable {
    private static CollageContainerManager instance;
    /**
     * Preference key under which getPurchasebaleIndex stores the first unlock boundary it
     * computes.
     */
    private static final String PURCHASABLE_INDEX_KEY = "purchaseabale_index";
    /**
     * Unlock boundary used when AppUtils.isFirstInstall is false; first installs get
     * PURCHASEBALE_INDEX_NEW_USERS instead.
     */
    private static final int PURCHASEABALE_INDEX = 74;
    private static final int PURCHASEBALE_INDEX_NEW_USERS = 34;
    /**
     * Layouts per page as set by detectLayout; getContainers and getPageForContainerId divide
     * positions by it.
     */
    private int maxCountForPage;
    private int countOfLayouts;
    /**
     * Page count, rounded up from countOfLayouts divided by maxCountForPage.
     */
    private int countOfFormersPages;
    /**
     * Grid from detectLayout: x is how many previews fit across the layout width, y how many fit
     * down its height.
     */
    private Point rowColumn;

    /**
     * Every layout in catalogue order; each entry's rootId equals its index here, with custom
     * layouts after the built-in ones.
     */
    private List<CollageLayoutContainer> containerList = new ArrayList<>();
    /**
     * Display order built by sortCollages and sliced into pages by getContainers.
     */
    private List<CollageLayoutContainer> sortedContainerList = new ArrayList<>();
    /**
     * Result of the last filterLayouts call; under the ALL filter it is containerList itself, not
     * a copy.
     */
    private List<CollageLayoutContainer> filteredContainerList = new ArrayList<>();
    private CollageBuilder collageBuilder = new CollageBuilder();

    private Activity activity;
    private CustomLayouts customLayoutObj = null;
    /**
     * The per-page count depends on the filter, so detectLayout must run again after
     * setCurrentFilter.
     */
    private LayoutFilter currentFilter = LayoutFilter.ALL;
    private boolean isPurchased = false;
    private boolean recreated = false;
    private LayoutFormer stateLayoutFormer = null;
    public CollageDefinition savedDefinition = null;
    /**
     * Running id counter shared by the createCollageContainer overloads and resetContainerIds;
     * each public overload sets a base before building a tree.
     */
    private int idGenerator = 0;
    private int currentPage = -1;
    private Point layoutSize;
    private boolean hasNewCustomCollage = false;
    /**
     * True when sortedContainerList must be rebuilt; set by every catalogue or filter change and
     * cleared by sortCollages.
     */
    private boolean listDirty = true;

    /**
     * Root ids that mark button entries rather than layouts; removeCustomButtons drops them from
     * the sorted list before paging.
     */
    public final static int PS_CLASSIC_BUTTON = 9999;
    public final static int CUSTOM_LAYOUT_BUTTON = 9998;

    /**
     * Pixel size of one preview, replaced by detectLayout for each device class; being static,
     * every user of the class sees the last computed value.
     */
    public static Point formerSize = new Point(80, 80);
    /**
     * Gaps between previews; detectLayout resets them to 5 before measuring, and on phones then
     * replaces them with the spread-out spacing.
     */
    public static int OFFSETX = 5, OFFSETY = 5;

    public static boolean isExporting = false;
    public static long collageStartTime = 0;




    private CollageContainerManager() {
    }

    public boolean isRecreated() {
        return recreated;
    }

    public void setRecreated(boolean recreated) {
        this.recreated = recreated;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public boolean getHasNewCustomCollage() { return hasNewCustomCollage;}

    public void setHasNewCustomCollage(boolean arg) { hasNewCustomCollage = arg;}



    /**
     * Order matters: retrieveLayouts must replace collageBuilder before the default list is built
     * from it, and retrieveCustomLayouts makes customLayoutObj non-null before custom layouts are
     * appended. setActivity must come first, as the reads and the free-layout lookup go through
     * activity.
     */
    public void initCollages(Context context, boolean isPurchased) {
        this.isPurchased = isPurchased;
        // Cleared first so a repeated call rebuilds the catalogue instead of appending duplicates.
        containerList.clear();
        retrieveLayouts();
        retrieveCustomLayouts();
        createDefaultCollageContainerList(context);
        if (isPurchased) {
            createCustomCollageContainerList();
        }
        listDirty = true;
    }

    /**
     * getContainers returns a subList view of sortedContainerList, so entries a caller adds to a
     * page land in this list; those with button root ids are stripped before the list is re-sorted
     * or paged.
     */
    private void removeCustomButtons() {
        for (Iterator<CollageLayoutContainer> it = sortedContainerList.iterator(); it.hasNext();) {
            CollageLayoutContainer container = it.next();
            switch (container.getRootId()) {
                case CUSTOM_LAYOUT_BUTTON:
                case PS_CLASSIC_BUTTON:
                    it.remove();
                    break;
            }
        }
    }

    /**
     * Rebuilds only when listDirty. Under the ALL filter it takes the leading run of unlocked
     * layouts, then the free layouts by index, then every other layout in catalogue order; any
     * other filter keeps the filtered order. Example: with 0 to 33 unlocked, 34 locked and free
     * indexes 50 and 60, the order is 0..33, 50, 60, 34..49, 51..59, 61 onward.
     */
    private void sortCollages() {
        if (!listDirty) return;
        listDirty = false;
        // Clearing invalidates subList views handed out by earlier getContainers calls; using one
        // afterwards throws ConcurrentModificationException.
        sortedContainerList.clear();
        Log.v("CollageContainerManager", "SORTCOLLAGES Entered");
        filteredContainerList = filterLayouts();
        if (currentFilter == LayoutFilter.ALL) {
            for (CollageLayoutContainer collageLayoutContainer : containerList) {
                if (collageLayoutContainer.isPurchased()) {
                    sortedContainerList.add(collageLayoutContainer);
                } else {
                    List<Integer> indexesOfFreeLayouts = PSAppUtils.getIndexesOfFreeLayouts(activity);
                    for (int i = 0; i < indexesOfFreeLayouts.size(); i++) {
                        // Free indexes at or past the end of containerList are skipped rather than
                        // throwing.
                        if (indexesOfFreeLayouts.get(i) < containerList.size()) {
                            CollageLayoutContainer containerForLayout = containerList.get(indexesOfFreeLayouts.get(i));
                            sortedContainerList.add(containerForLayout);
                        }
                    }
                    // Stops the scan at the first locked layout; the rest of the catalogue is
                    // appended by the loop below.
                    break;
                }
            }
        }
        for (CollageLayoutContainer collageLayoutContainer : filteredContainerList) {
            // contains keeps a layout already placed from being added twice; under ALL this
            // appends every layout not yet placed, in catalogue order.
            if (!sortedContainerList.contains(collageLayoutContainer)) {
                sortedContainerList.add(collageLayoutContainer);
            }
        }
    }

    /**
     * Buckets layouts by frame count: up to 4 (0 included), 5 to 6, 7 to 8, and 9 or more, so each
     * count falls in exactly one bucket. Under ALL the result is containerList itself, so changing
     * it changes the catalogue.
     */
    private List<CollageLayoutContainer> filterLayouts() {
        if (currentFilter == LayoutFilter.ALL) {
            return containerList;
        } else {
            List<CollageLayoutContainer> filteredList = new ArrayList<>();
            for (CollageLayoutContainer container : containerList) {
                int count = container.getFramesCount();
                if (currentFilter == LayoutFilter.FRAMES_1_4) {
                    if (count <= 4) {
                        filteredList.add(container);
                    }
                } else if (currentFilter == LayoutFilter.FRAMES_5_6) {
                    if (count >= 5 && count <= 6) {
                        filteredList.add(container);
                    }
                } else if (currentFilter == LayoutFilter.FRAMES_7_8) {
                    if (count >= 7 && count <= 8) {
                        filteredList.add(container);
                    }
                } else if (currentFilter == LayoutFilter.FRAMES_9) {
                    if (count >= 9) {
                        filteredList.add(container);
                    }
                }
            }
            return filteredList;
        }
    }

    /**
     * Computes the grid of layout formers and the page count for the current layout size.
     */
    public void detectLayout() {
        // Requires setLayoutSize and setActivity beforehand; the count matches the list
        // sortCollages pages for the same filter.
        if (currentFilter == LayoutFilter.ALL) {
            countOfLayouts = containerList.size();
        } else {
            filteredContainerList = filterLayouts();
            countOfLayouts = filteredContainerList.size();
        }


        rowColumn = new Point();

        Log.d("Unique", Constants.coefSize + " ");

        OFFSETX = 5;
        OFFSETY = 5;
        // A non-positive width or height falls through to a 1 by 1 grid holding one layout per
        // page.
        if (layoutSize.x > 0 && layoutSize.y > 0) {

            int countColumn = 5;
            int countRow = 6;

            if (AppUtils.tabletSize(activity) < 7) {
                // its a phone
                formerSize = new Point(70, 70);

                // detect play grid
                int countInRow = layoutSize.x / (formerSize.x + OFFSETX * 2);
                int countInColumns = layoutSize.y / (formerSize.y + OFFSETY * 2);

                // Phones start with 70 px previews and switch to 80 px when more than 5 columns or
                // 6 rows would fit. Example: a 400 by 560 area fits 400/80 = 5 by 560/80 = 7 at 70
                // px, so 80 px is used, giving 400/90 = 4 by 560/90 = 6.
                if (countInRow > countColumn || countInColumns > countRow) {
                    // need to resize layouts
                    formerSize = new Point(80, 80);

                    // detect grid again
                    countInRow = layoutSize.x / (formerSize.x + OFFSETX * 2);
                    countInColumns = layoutSize.y / (formerSize.y + OFFSETY * 2);
                }
                // Capped at 5 across and 6 down, so the 4 by 6 example stays 4 by 6.
                rowColumn.x = Math.min(countColumn, countInRow);
                rowColumn.y = Math.min(countRow, countInColumns);

                DisplayMetrics metrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                // compute the spaces
                OFFSETX = (layoutSize.x - formerSize.x * rowColumn.x) / (rowColumn.x + 1);
                // Leftover width and height are split evenly into gaps around and between
                // previews: for the example (400 - 4*80)/5 = 16 and (560 - 6*80)/7 = 11, before
                // scaling by Constants.coefSize.
                OFFSETY = (layoutSize.y - formerSize.y * rowColumn.y) / (rowColumn.y + 1);

                OFFSETX *= Constants.coefSize;
                OFFSETY *= Constants.coefSize;

            } else {
                // its a tablet
                CollageContainerManager.formerSize = new Point(80, 80);

                // Tablets count rows at 80 px plus gaps, cap them at 4, then stretch the preview
                // side to fill the height. Example: height 800 gives 800/90 = 8, capped to 4, side
                // 800/4 - 10 = 190; width 1200 then fits 1200/200 = 6 across.
                int countInColumns = layoutSize.y / (formerSize.y + OFFSETY * 2);
                countInColumns = Math.min(countInColumns, 4);
                // A height below 90 makes countInColumns 0, and this division throws
                // ArithmeticException.
                int size = layoutSize.y / countInColumns - OFFSETY * 2;
                formerSize.x = formerSize.y = size;

                int countInRow = layoutSize.x / (formerSize.x + OFFSETX * 2);
                // Recounting with the stretched side gives the same rows as the cap for the
                // example: 800/200 = 4.
                int countColumns = layoutSize.y / (formerSize.y + OFFSETY * 2);

                rowColumn.x = countInRow;
                rowColumn.y = Math.min(countColumns, 4);
            }

            // Unfiltered pages leave one grid cell free of layouts, e.g. a 4 by 6 grid shows 23
            // layouts per page, while filtered pages use all 24.
            if (currentFilter == LayoutFilter.ALL) {
                maxCountForPage = rowColumn.x * rowColumn.y - 1;
            } else {
                maxCountForPage = rowColumn.x * rowColumn.y;
            }
        } else {
            formerSize = new Point(70, 70);
            rowColumn.x = 1;
            rowColumn.y = 1;
            maxCountForPage = 1;
        }

        // Ceiling division: 100 layouts at 23 per page gives 100/23 = 4 full pages plus a
        // remainder of 8, so 5 pages. The divisor must be positive, so the grid needs at least one
        // cell, or two when unfiltered.
        countOfFormersPages = countOfLayouts / maxCountForPage;
        if (countOfLayouts % maxCountForPage > 0) {
            countOfFormersPages += 1;
        }
    }


    /**
     * Returns a view onto sortedContainerList, not a copy, so a later re-sort invalidates it.
     * maxCountForPage and countOfFormersPages come from the last detectLayout call, which must
     * have run after the latest setCurrentFilter.
     */
    public List<CollageLayoutContainer> getContainers(int page) {
        int start = 0, stop = 0;
        removeCustomButtons();
        sortCollages();
        // Filtered or not, pages follow each other. Example with 30 per page: page 1 spans 30 to
        // 59.
        start = maxCountForPage * page;
        // Only the last page runs to the end; its stop uses containerList.size() and is clamped
        // below to the sorted size, which is smaller under a filter.
        if (page + 1 < countOfFormersPages) {
            stop = maxCountForPage * (page + 1);
        } else {
            stop = containerList.size();
        }
        stop = Math.min(sortedContainerList.size(), stop);
        // A page past the end returns just the final entry. Example: 100 entries at 23 per page,
        // page 6 gives start 138 and stop 100, so start becomes 99; an empty list makes start -1
        // and subList throws.
        if (start > stop) {
            start = stop - 1;
        }
        return sortedContainerList.subList(start, stop);
    }

    /**
     * Searches the last sorted order and returns 0 when the id is absent. Example with 29 per
     * page: positions 0, 29 and 30 map to pages 0, 1 and 1.
     */
    public int getPageForContainerId(int id) {
        int c = 0;
        int result = 0;
        for (CollageLayoutContainer container : sortedContainerList) {
            if (id == container.getId()) {
                // get current page for current image and show it
                result = c / getInstance().getMaxCountForPage();
                break;
            }
            c++;
        }
        return result;
    }

    /**
     * java.util.Random is deterministic for a seed, so the same seed picks the same layout while
     * containerList and its locked flags are unchanged. With every layout unlocked it returns
     * null, unless AppUtils.DEBUG_ENABLE_OFFERS lets it pick from all layouts.
     */
    public CollageLayoutContainer getRandomLockContainerForDay(int seed) {
        List<CollageLayoutContainer> lockedLayouts = new ArrayList<>();
        for (CollageLayoutContainer container : containerList) {
            if (!container.isPurchased()) {
                lockedLayouts.add(container);
            }
        }
        if (lockedLayouts.size() == 0) {
            if(AppUtils.DEBUG_ENABLE_OFFERS) {
                lockedLayouts.addAll(containerList);
            } else {
                return null;
            }
        }
        Random random = new Random(seed);
        // The remainder lies between -(size-1) and size-1, so Math.abs gives a valid index:
        // nextInt -7 with 5 layouts gives -2, so index 2. Taking the remainder first avoids
        // Math.abs(Integer.MIN_VALUE), which stays negative.
        int randomIndex = Math.abs(random.nextInt() % lockedLayouts.size());
        return lockedLayouts.get(randomIndex);
    }

    /**
     * Each built-in layout gets rootId equal to its catalogue index and ids starting at index*100.
     * Layouts below getPurchasebaleIndex are always unlocked; later ones are unlocked when listed
     * as free or when the user has purchased.
     */
    private void createDefaultCollageContainerList(Context context) {
        List<Collage> collageList = collageBuilder.getCollageList();
        List<Integer> indexesOfFreeLayouts = PSAppUtils.getIndexesOfFreeLayouts(activity);
        for (Collage collage : collageList) {
            // indexOf returns the first equal element, so this matches the loop position unless an
            // earlier collage equals this one.
            int index = collageList.indexOf(collage);
            CollageLayoutContainer container = createCollageContainer(context, collage, index);
            // Read on each pass; after the first call the value comes back from preferences.
            if (index < getPurchasebaleIndex(context)) {
                container.setPurchased(true);
                container.setRootId(index);
                containerList.add(container);
            } else {
                if (indexesOfFreeLayouts.contains(index)) {
                    container.setPurchased(true);
                } else {
                    container.setPurchased(isPurchased);
                }
                container.setRootId(index);
                containerList.add(container);
            }
        }

        listDirty = true;
    }

    /**
     * Runs after the built-in list so custom layouts continue its numbering: each gets rootId
     * equal to its position in containerList, and customLayoutObj's id generator is set to that
     * position times 100 before the base is read back. Example: after 80 built-in layouts the
     * first custom one gets rootId 80 and a generator of 8000, the next 81 and 8100. Needs the
     * customLayoutObj that retrieveCustomLayouts creates.
     */
    private void createCustomCollageContainerList() {
        Log.v("CollageContainerManager", "CREATECUSTOMCOLLAGECONTAINERLIST Entered");
        customLayoutObj.setIdGenerator(containerList.size()*100);
        List<CollageLayoutContainer> customCollageList = customLayoutObj.getCustomLayouts();
        int idGen = customLayoutObj.getIdGenerator();
        for (Iterator<CollageLayoutContainer> iter = customCollageList.iterator(); iter.hasNext(); ) {
            CollageLayoutContainer container = iter.next();
            container.setRootId(containerList.size());
            container.setId(idGen);
            // Renumbers the whole tree from idGen, giving the root the same id as the line above
            // and each descendant the next value.
            resetContainerIds(container, idGen);
            container.setIsCustom(true);
            containerList.add(container);
            // The next base comes from the grown list, so bases step by 100 per layout and each
            // tree has 100 ids before reaching the next base.
            customLayoutObj.setIdGenerator(containerList.size()*100);
            idGen = customLayoutObj.getIdGenerator();

        }

        listDirty = true;
    }

    /**
     * Ids are assigned depth-first from containerId, parent before children, so every node gets
     * its own id. Example: 3400, 3401, 3402.
     */
    private void resetContainerIds(CollageLayoutContainer container, int containerId) {
        container.setId(containerId);
        // Advances the shared counter past this node; each child call reads it afterwards, so a
        // sibling continues after the previous sibling's whole subtree.
        idGenerator = containerId + 1;
        if (container.hasChildren()) {
            for (CollageLayoutContainer child : container.getChildren()) {
                resetContainerIds(child, idGenerator);
            }
        }
    }

    public CollageLayoutContainer createCollageContainer(Context context, Collage collage) {
        // Ids restart at 0, the same range catalogue layout 0 uses.
        idGenerator = 0;
        CollageLayoutContainer container;
        container = createCollageContainer(context, collage, null);
        return container;
    }

    public CollageLayoutContainer createCollageContainer(Context context, Collage collage, int index) {
        // Example: index 3 numbers the tree 300, 301, 302 in pre-order.
        idGenerator = index*100;
        CollageLayoutContainer container;
        container = createCollageContainer(context, collage, null);
        return container;
    }

    /**
     * Copies the catalogue layout at collageId into a new tree, loading the catalogue first when
     * empty. The base is set before the clamp, so collageId 200 with 120 layouts copies layout 119
     * but numbers it from 20000.
     */
    public CollageLayoutContainer createCollageContainer(Context context, int collageId) {
        if(containerList.size() == 0) {
            initCollages(context, isPurchased);
        }
        // Set after initCollages, which numbers the catalogue with the same counter.
        idGenerator = collageId*100;
        if(collageId >= containerList.size()) {
            Log.e("CollageContainerManager", "collageId " + collageId + " greater than containerList size " + containerList.size());
            // If the list is still empty after initCollages this becomes -1, and get throws.
            collageId = containerList.size()-1;
        }
        CollageLayoutContainer collage = containerList.get(collageId);
        CollageLayoutContainer container;
        container = createCollageContainer(context, collage, null);
        return container;
    }

    /**
     * Builds the tree from a saved CollageDefinition rather than the catalogue; the catalogue is
     * still loaded first when empty, and ids start at collageId*100.
     */
    public CollageLayoutContainer createCollageContainer(Context context, int collageId, CollageDefinition cd) {
        if(containerList.size() == 0) {
            initCollages(context, isPurchased);
        }
        idGenerator = collageId*100;
        CollageLayoutContainer collage = cd.toCollageLayoutContainer(cd);
        CollageLayoutContainer container;
        container = createCollageContainer(context, collage, null);
        return container;
    }

    /**
     * Builds one node per Collage recursively: a node takes the next counter value before its
     * children, so ids run in pre-order, and each child adds itself to its parent's children after
     * its own subtree is built, keeping child order. The root gets a null parent and is attached
     * nowhere.
     */
    public CollageLayoutContainer createCollageContainer(Context context, Collage collage, CollageLayoutContainer parent) {
        CollageLayoutContainer collageLayoutContainer = new CollageLayoutContainer();
        collageLayoutContainer.setId(idGenerator);
        idGenerator++;
        collageLayoutContainer.setParent(parent);
        collageLayoutContainer.setHeightWeight(collage.getHeightWeight());
        collageLayoutContainer.setWidthWeight(collage.getWidthWeight());
    /* analyze container is vertical or horizontal */
        boolean analyzeCollage = collage.hasChildren();
        if (analyzeCollage) {
            // Orientation comes from the first child only: a width weight of 1 marks the node
            // vertical.
            if (collage.getChildCollages().get(0).getWidthWeight() == 1) {
                collageLayoutContainer.setVertical(true);
            } else {
                collageLayoutContainer.setVertical(false);
            }
        }
        boolean hasChild = collage.hasChildren();
        if (hasChild) {
            collageLayoutContainer.setHasChild(true);
            for (int i = 0; i < collage.getChildCollages().size(); i++) {
                Collage childCollage = collage.getChildCollages().get(i);
                if (collage.getChildCollages().indexOf(childCollage) == collage.getChildCollages().size() - 1) {
                    collageLayoutContainer.setLast(true);
                } else {
                    collageLayoutContainer.setLast(false);
                }
                createCollageContainer(context, childCollage, collageLayoutContainer);
            }
        } else {
            collageLayoutContainer.setHasChild(false);
        }

        if (parent != null) {
            parent.getChildren().add(collageLayoutContainer);
        }
        return collageLayoutContainer;
    }



    /**
     * Copies an existing container tree: weights, orientation, child flags and structure are taken
     * over with fresh ids from idGenerator, while the source's rootId, ids and custom and
     * purchased flags are not set on the copy.
     */
    public CollageLayoutContainer createCollageContainer(Context context, CollageLayoutContainer collage, CollageLayoutContainer parent) {
        CollageLayoutContainer collageLayoutContainer = new CollageLayoutContainer();
        collageLayoutContainer.setId(idGenerator);
        idGenerator++;
        collageLayoutContainer.setParent(parent);
        collageLayoutContainer.setHeightWeight(collage.getHeightWeight());
        collageLayoutContainer.setWidthWeight(collage.getWidthWeight());
    /* analyze container is vertical or horizontal */
        boolean analyzeCollage = collage.hasChildren();
        if (analyzeCollage) {
            if (collage.getChildren().get(0).getWidthWeight() == 1) {
                collageLayoutContainer.setVertical(true);
            } else {
                collageLayoutContainer.setVertical(false);
            }
        }
        boolean hasChild = collage.hasChildren();
        if (hasChild) {
            collageLayoutContainer.setHasChild(true);
            for (int i = 0; i < collage.getChildren().size(); i++) {
                CollageLayoutContainer childCollage = collage.getChildren().get(i);
                if (collage.getChildren().indexOf(childCollage) == collage.getChildren().size() - 1) {
                    collageLayoutContainer.setLast(true);
                } else {
                    collageLayoutContainer.setLast(false);
                }
                createCollageContainer(context, childCollage, collageLayoutContainer);
            }
        } else {
            collageLayoutContainer.setHasChild(false);
        }

        if (parent != null) {
            parent.getChildren().add(collageLayoutContainer);
        }
        return collageLayoutContainer;
    }

    /**
     * Shallow copy of the catalogue root at index: the root and its child list are new, but the
     * children are the same objects as in containerList, so changes to them show there too. The
     * copy has no parent, keeps the source's rootId and id, and gets no weights.
     */
    public CollageLayoutContainer getContainerForEdit(int index) {
        CollageLayoutContainer source = containerList.get(index);
        CollageLayoutContainer clc = new CollageLayoutContainer();
        clc.setRootId(source.getRootId());
        clc.setId(source.getId());
        clc.setParent(null);
        clc.setVertical(source.isVertical());
        clc.setLast(source.isLast());
        clc.setHasChild(source.isHasChild());
        ArrayList<CollageLayoutContainer> list = new ArrayList<>(source.getChildren());  // make a new list and copy the elements
        clc.setChildren(list);
        return clc;
    }

    /**
     * Falls back to an empty CustomLayouts so createCustomCollageContainerList has an object to
     * use. Without an activity nothing is read, and a read failure only prints a stack trace,
     * leaving customLayoutObj as it was.
     */
    public void retrieveCustomLayouts() {
        if (customLayoutObj == null) {
            customLayoutObj = new CustomLayouts();
        }

        if (activity == null) {
            return;
        }

        // Both streams are closed by try-with-resources whether or not reading succeeds.
        try (FileInputStream fis = activity.getApplicationContext().openFileInput("customLayoutsKey");
             ObjectInputStream is = new ObjectInputStream(fis)) {
            customLayoutObj = (CustomLayouts) is.readObject();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (OptionalDataException e) {
            e.printStackTrace();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Replaces collageBuilder with the serialized catalogue from the raw layouts resource. Every
     * exception, including one from a null activity, is caught and printed, so on failure the
     * previous collageBuilder, initially a new CollageBuilder, stays in use.
     */
    public void retrieveLayouts() {

        try {
            InputStream fis = activity.getResources().openRawResource(R.raw.layouts);
            ObjectInputStream is = new ObjectInputStream(fis);
            collageBuilder = (CollageBuilder) is.readObject();
            is.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (OptionalDataException e) {
            e.printStackTrace();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }  catch (Exception e){
            e.printStackTrace();
        }
    }

    public void saveCustomLayouts(Context context) {
        // Save layouts object to file
        // Same file name that retrieveCustomLayouts reads. Writing replaces the previous
        // contents.
        try (FileOutputStream fos = context.openFileOutput("customLayoutsKey", Context.MODE_PRIVATE);
             ObjectOutputStream os = new ObjectOutputStream(fos)) {
            // Serializes whatever customLayoutObj holds now; changes to custom layouts survive a
            // restart only after this runs.
            os.writeObject(getCustomLayoutObj());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public CustomLayouts getCustomLayoutObj() {
        return customLayoutObj;
    }

    public void setCustomLayoutObj(CustomLayouts customLayoutObj) {
        this.customLayoutObj = customLayoutObj;
    }

    public CollageBuilder getCollageBuilder() {
        return collageBuilder;
    }

    public void setCollageBuilder(CollageBuilder collageBuilder) {
        this.collageBuilder = collageBuilder;
    }

    /**
     * Created lazily on the first call; every later call returns the same object.
     */
    public static CollageContainerManager getInstance() {
        if (instance == null) {
            instance = new CollageContainerManager();
        }
        return instance;
    }

    public int getMaxCountForPage() {
        return maxCountForPage;
    }

    public void setMaxCountForPage(int maxCountForPage) {
        this.maxCountForPage = maxCountForPage;
    }

    public int getCountOfLayouts() {
        return countOfLayouts;
    }

    public void setCountOfLayouts(int countOfLayouts) {
        this.countOfLayouts = countOfLayouts;
    }

    public int getCountOfFormersPages() {
        return countOfFormersPages;
    }

    public void setCountOfFormersPages(int countOfFormersPages) {
        this.countOfFormersPages = countOfFormersPages;
    }

    public Point getRowColumn() {
        return rowColumn;
    }

    public void setRowColumn(Point rowColumn) {
        this.rowColumn = rowColumn;
    }

    public List<CollageLayoutContainer> getContainerList() {
        return containerList;
    }

    public void setContainerList(List<CollageLayoutContainer> containerList) {
        this.containerList = containerList;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public LayoutFormer getStateLayoutFormer() {
        return stateLayoutFormer;
    }

    public void setStateLayoutFormer(LayoutFormer stateLayoutFormer) {
        this.stateLayoutFormer = stateLayoutFormer;
    }

    public void setSavedDefinition(CollageDefinition cd) {
        savedDefinition = cd;
    }


    /**
     * Computes the unlock boundary once and stores it in the default shared preferences; -1 marks
     * a missing value, so later calls return the stored number even after the first-install state
     * changes.
     */
    public static int getPurchasebaleIndex(Context context) {
        int purchasebaleIndex;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        purchasebaleIndex = prefs.getInt(PURCHASABLE_INDEX_KEY, -1);
        if (purchasebaleIndex > -1) {
            return purchasebaleIndex;
        }

        purchasebaleIndex = getPurchaseableIndexInternal(context);
        // apply writes in the background but updates the in-memory preferences at once, so the
        // next call in this process already reads the stored value.
        prefs.edit().putInt(PURCHASABLE_INDEX_KEY, purchasebaleIndex).apply();
        return purchasebaleIndex;
    }

    private static int getPurchaseableIndexInternal(Context context) {
        int result;
        // 34 for a first install, otherwise 74.
        result = AppUtils.isFirstInstall(context) ? PURCHASEBALE_INDEX_NEW_USERS : PURCHASEABALE_INDEX;
        return result;
    }


    public LayoutFilter getCurrentFilter() {
        return currentFilter;
    }

    public void setCurrentFilter(LayoutFilter currentFilter) {
        // Marks the sorted list dirty only; detectLayout must run again, since the per-page count
        // and page count depend on the filter.
        this.currentFilter = currentFilter;
        listDirty = true;
    }

    public void setLayoutSize(Point layoutSize) {
        // Must be set before detectLayout, which reads its x and y.
        this.layoutSize = layoutSize;
    }
}
