import com.dordaren.picstitch.layoutmanagement.CollageBuilder;
import com.dordaren.picstitch.model.Collage;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the layout catalogue src/main/res/raw/layouts: a serialized CollageBuilder of grid layouts,
 * rows of frames stacked vertically and their transposes (columns side by side), ordered by the
 * number of frames in each row. Run after a build:
 *   java -cp target/classes src/build/MakeLayouts.java src/main/res/raw/layouts
 */
public class MakeLayouts {
    public static void main(String[] args) throws Exception {
        List<int[]> shapes = new ArrayList<>();
        int[][] rows = {{1}, {2}, {3}, {1, 1}, {1, 2}, {2, 1}, {1, 1, 1}, {2, 2}, {1, 3}, {3, 1}, {1, 2, 1},
                {4}, {2, 3}, {3, 2}, {1, 4}, {2, 1, 2}, {3, 3}, {2, 2, 2}, {4, 2}, {3, 4}, {4, 3}, {2, 3, 2},
                {4, 4}, {3, 2, 3}, {3, 3, 3}, {4, 1, 4}, {2, 3, 4}, {4, 4, 2}};
        CollageBuilder builder = new CollageBuilder();
        for (int[] r : rows) {
            builder.getCollageList().add(grid(r, true));
            if (r.length > 1 || r[0] > 1) {
                builder.getCollageList().add(grid(r, false));
            }
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(args[0]))) {
            out.writeObject(builder);
        }
        System.out.println(builder.getCollageList().size() + " layouts");
    }

    /** Rows stacked vertically (or, transposed, columns side by side), each split evenly. */
    private static Collage grid(int[] counts, boolean rowsFirst) {
        Collage root = new Collage(1, 1);
        if (counts.length == 1) {
            split(root, counts[0], rowsFirst);
            return root;
        }
        for (int count : counts) {
            float share = 1f / counts.length;
            Collage line = rowsFirst ? new Collage(1, share) : new Collage(share, 1);
            split(line, count, rowsFirst);
            root.getChildCollages().add(line);
        }
        return root;
    }

    private static void split(Collage parent, int count, boolean sideBySide) {
        if (count == 1) {
            return;
        }
        for (int i = 0; i < count; i++) {
            parent.getChildCollages().add(sideBySide ? new Collage(1f / count, 1) : new Collage(1, 1f / count));
        }
    }
}
