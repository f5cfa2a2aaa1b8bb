/*
 * Reads the layouts of its page from the CollageContainerManager singleton and lays them out row
 * by row in a table. Each cell is a fixed-size thumbnail built by LayoutFormer. A tap on a cell
 * goes to the hosting ListLayoutActivity. The last opened layout id is kept in a static field that
 * all pages share.
 */
package com.dordaren.picstitch.ui;

import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.dordaren.picstitch.ListLayoutActivity;
import com.dordaren.picstitch.databinding.ListCollageItemLayoutBinding;
import com.dordaren.picstitch.databinding.ListFragmentBinding;
import com.dordaren.picstitch.layoutmanagement.LayoutFormer;
import com.dordaren.picstitch.model.CollageContainerManager;
import com.dordaren.picstitch.model.CollageLayoutContainer;

import java.util.List;

/**
 * One page of the home screen's layout catalogue: a grid of layout thumbnails drawn by LayoutFormer,
 * CollageContainerManager's rows and columns in size. Locked layouts are shown dimmed.
 */
public class TableLayoutFragment extends Fragment {
    private static final String PAGE = "page";
    /**
     * Static, so every page and every fragment instance reads the same value; it stays -1 until
     * something sets it.
     */
    private static int lastCollageId = -1;

    /**
     * The page number travels in the arguments Bundle, which the framework restores when it
     * recreates the fragment.
     */
    public static TableLayoutFragment newInstance(int page) {
        TableLayoutFragment fragment = new TableLayoutFragment();
        Bundle args = new Bundle();
        args.putInt(PAGE, page);
        fragment.setArguments(args);
        return fragment;
    }

    /** The id of the layout last opened from the catalogue, or -1; LayoutFormer highlights it. */
    public static int getLastCollageId() {
        return lastCollageId;
    }

    public static void setLastCollageId(int id) {
        lastCollageId = id;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListFragmentBinding binding = ListFragmentBinding.inflate(inflater, container, false);
        CollageContainerManager manager = CollageContainerManager.getInstance();
        int page = requireArguments().getInt(PAGE);
        List<CollageLayoutContainer> containers = manager.getContainers(page);
        Point grid = manager.getRowColumn();
        Point size = CollageContainerManager.formerSize;
        TableRow row = null;
        for (int i = 0; i < containers.size(); i++) {
            // Starts a new TableRow every grid.x items; 7 layouts in 3 columns give rows of 3, 3
            // and 1. Math.max keeps a column count of 0 from dividing by zero.
            if (i % Math.max(1, grid.x) == 0) {
                row = new TableRow(getContext());
                binding.gridTable.addView(row);
            }
            final CollageLayoutContainer layout = containers.get(i);
            ListCollageItemLayoutBinding item = ListCollageItemLayoutBinding.inflate(inflater, row, false);
            // Every thumbnail gets the manager's fixed former size, whatever its layout.
            TableRow.LayoutParams params = new TableRow.LayoutParams(size.x, size.y);
            // Half the offset on each side adds up to a full OFFSETX or OFFSETY gap between
            // neighbours, with a half gap at the table's edges.
            params.setMargins(CollageContainerManager.OFFSETX / 2, CollageContainerManager.OFFSETY / 2,
                    CollageContainerManager.OFFSETX / 2, CollageContainerManager.OFFSETY / 2);
            // the item's root is picFormerContainer; LayoutFormer sizes the layout from these params
            item.getRoot().setLayoutParams(params);
            new LayoutFormer(getContext(), item.picFormerContainer, false).createCollage(layout);
            // Layouts that are not purchased stay visible and clickable, only dimmed to 40%
            // opacity.
            item.getRoot().setAlpha(layout.isPurchased() ? 1f : 0.4f);
            // The click handler casts the host to ListLayoutActivity, so this fragment works only
            // inside that activity.
            item.picFormerButton.setOnClickListener(v -> ((ListLayoutActivity) requireActivity()).onLayoutClicked(layout));
            row.addView(item.getRoot());
        }
        return binding.getRoot();
    }
}
