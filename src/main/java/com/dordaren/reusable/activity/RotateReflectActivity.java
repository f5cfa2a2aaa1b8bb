/*
 * Tracks quarter turns and two mirror toggles, and each tap changes one of them. Photos get a
 * single matrix that mirrors before it turns. Videos get an FFmpeg chain in the same order: flips
 * first, then transposes.
 */
package com.dordaren.reusable.activity;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the photo or video by quarter turns and mirrors it across or upside down.
 */
public class RotateReflectActivity extends ToolActivity {
    /** Clockwise quarter turns, 0..3. */
    private int quarterTurns = 0;
    private boolean flipHorizontal = false;
    private boolean flipVertical = false;

    @Override
    protected String getToolTitle() {
        return "Rotate";
    }

    @Override
    protected void setUpTool() {
        addOption("Left", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adding 3 modulo 4 is one turn back, so 0 goes to 3.
                quarterTurns = (quarterTurns + 3) % 4;
            }
        });
        addOption("Right", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                quarterTurns = (quarterTurns + 1) % 4;
            }
        });
        addOption("Flip Horizontal", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flipHorizontal = !flipHorizontal;
            }
        });
        addOption("Flip Vertical", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flipVertical = !flipVertical;
            }
        });
    }

    @Override
    protected boolean hasEdit() {
        return quarterTurns != 0 || flipHorizontal || flipVertical;
    }

    @Override
    protected Bitmap editBitmap(Bitmap source) {
        if (!hasEdit()) {
            return source;
        }
        Matrix matrix = new Matrix();
        // post calls apply after what the matrix already holds, so the mirroring happens before
        // the rotation, matching the order of the video chain.
        matrix.postScale(flipHorizontal ? -1f : 1f, flipVertical ? -1f : 1f);
        matrix.postRotate(90f * quarterTurns);
        // With a matrix, createBitmap sizes the result to the transformed bounds, so width and
        // height swap after an odd number of quarter turns; true filters the pixels.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    @Override
    protected String videoFilter() {
        List<String> steps = new ArrayList<>();
        if (flipHorizontal) {
            steps.add("hflip");
        }
        if (flipVertical) {
            steps.add("vflip");
        }
        // transpose=1 turns 90 degrees clockwise and transpose=2 turns counter-clockwise, so three
        // clockwise turns become one counter-clockwise step.
        if (quarterTurns == 3) {
            steps.add("transpose=2");
        } else {
            for (int i = 0; i < quarterTurns; i++) {
                steps.add("transpose=1");
            }
        }
        // The steps are joined with commas into one filter chain; mirroring across plus one right
        // turn gives "hflip,transpose=1".
        return android.text.TextUtils.join(",", steps);
    }
}
