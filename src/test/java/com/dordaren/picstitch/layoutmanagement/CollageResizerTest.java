/*
 * Builds a two-cell row collage on a 1000 by 500 frame and checks the resizer's handle mode and
 * its edge drag. Toggling resize adds a drag handle to the left cell and removes it again.
 * Dragging the left cell's edge moves width weight from the right cell to the left. A drag that
 * would shrink a cell too far changes nothing.
 */
package com.dordaren.picstitch.layoutmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.FrameLayout;

import com.dordaren.picstitch.model.CollageLayoutContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CollageResizerTest {

    /**
     * Makes a half-width, full-height child and links it both ways, from parent to child and from
     * child to parent.
     */
    private static CollageLayoutContainer cell(int id, CollageLayoutContainer parent) {
        CollageLayoutContainer container = new CollageLayoutContainer();
        container.setId(id);
        container.setWidthWeight(0.5f);
        container.setHeightWeight(1f);
        container.setParent(parent);
        parent.getChildren().add(container);
        return container;
    }

    /**
     * Counts only direct Button children, which is how the drag handles are detected.
     */
    private static int buttons(CollageLayoutContainer container) {
        int count = 0;
        for (int i = 0; i < container.getLayout().getChildCount(); i++) {
            if (container.getLayout().getChildAt(i) instanceof Button) count++;
        }
        return count;
    }

    @Test
    public void dragMovesTheSharedEdgeUntilACellWouldGetTooSmall() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout root = new FrameLayout(activity);
        root.setLayoutParams(new FrameLayout.LayoutParams(1000, 500));
        CollageLayoutContainer row = new CollageLayoutContainer();
        row.setId(100);
        row.setWidthWeight(1f);
        row.setHeightWeight(1f);
        row.setHasChild(true);
        CollageLayoutContainer left = cell(101, row);
        CollageLayoutContainer right = cell(102, row);
        // createCollage runs before the resizer is made, and the later checks read each cell's
        // layout from it.
        LayoutFormer former = new LayoutFormer(activity, root);
        former.createCollage(row);
        CollageResizer resizer = new CollageResizer(activity, former);

        // Resize mode puts a drag handle on every cell but the last, and takes them off again.
        assertTrue(resizer.resize());
        assertEquals(1, buttons(left));
        assertEquals(0, buttons(right));
        assertFalse(resizer.resize());
        assertEquals(0, buttons(left));

        int leftWidth = left.getLayout().getLayoutParams().width;
        resizer.resizeCollageContainers(left, 100, 0);
        // 100 px on a 1000 px wide frame is a tenth of the width. The left cell goes from 0.5 to
        // 0.6 and the right from 0.5 to 0.4.
        assertEquals(0.6f, left.getWidthWeight(), 1e-4f);
        assertEquals(0.4f, right.getWidthWeight(), 1e-4f);
        assertTrue(left.getLayout().getLayoutParams().width > leftWidth);

        // A further 400 px would take the right cell from 0.4 to 0.0, so the drag is refused and
        // both weights stay as they were.
        resizer.resizeCollageContainers(left, 400, 0);
        assertEquals(0.6f, left.getWidthWeight(), 1e-4f);
        assertEquals(0.4f, right.getWidthWeight(), 1e-4f);
    }
}
