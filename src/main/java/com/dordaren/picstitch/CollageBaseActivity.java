package com.dordaren.picstitch;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.dordaren.picstitch.layoutmanagement.LayoutFormer;
import com.dordaren.picstitch.ui.RoundedLayout;
import com.dordaren.picstitch.ui.TouchImageView;
import com.dordaren.reusable.utils.AppUtils;

import java.net.URL;

/**
 * Base of the collage editor: makes the cell views that LayoutFormer places, loads photos, and shows
 * the loading indicator that the export dialog drives. The cells' click listener is the activity.
 */
public class CollageBaseActivity extends FragmentActivity implements View.OnClickListener {

    private ProgressDialog loadingIndicator;
    protected LayoutFormer layoutFormer;

    public LayoutFormer getLayoutFormer() {
        return layoutFormer;
    }

    /** A cell or one of the bar's buttons was tapped; the editor (CollageActivity) handles it. */
    @Override
    public void onClick(View v) {
    }

    /** A photo was moved or zoomed inside its cell; the editor keeps it in the project. */
    public void imagePlacementChanged(TouchImageView view) {
    }

    /** Something was dragged onto a cell: the photo of another cell, or a preview from the footer. */
    public void dropOnCell(TouchImageView target, Object dragged) {
    }

    public TouchImageView createTouchImageView(Drawable drawable, String path, int id) {
        TouchImageView view = new TouchImageView(this);
        view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.imagePath = path;
        view.setImageDrawable(drawable);
        view.setId(id);
        return view;
    }

    /**
     * The view of an empty cell. It shows nothing and lets taps through to the cell.
     */
    public TouchImageView createTransparentImageView(RoundedLayout layout) {
        TouchImageView view = new TouchImageView(this);
        view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setPlaceholder(true);
        view.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    /**
     * Photos are decoded no larger than the longer side of the screen, at most 2048.
     */
    public int getMaxBitmapSize() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return Math.min(2048, Math.max(metrics.widthPixels, metrics.heightPixels));
    }

    /**
     * Decodes a photo the way LayoutFormer reloads saved ones: from the web, a content URI or a file.
     * Runs off the UI thread.
     */
    public Bitmap loadBitmap(String path) throws Exception {
        int max = getMaxBitmapSize();
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return AppUtils.getBitmapFromURL(this, new URL(path), max);
        } else if (path.contains("content://")) {
            return AppUtils.getBitmapFromURI(this, Uri.parse(path), max);
        }
        return AppUtils.decodeSampledBitmapFromResource(path.replace("file://", ""), max, max);
    }

    public void showLoadingIndicator() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) return;
                if (loadingIndicator == null) {
                    loadingIndicator = new ProgressDialog(CollageBaseActivity.this);
                    loadingIndicator.setMessage(getString(R.string.collage_loading));
                    loadingIndicator.setCancelable(false);
                }
                loadingIndicator.show();
            }
        });
    }

    public void closeLoadingIndicator() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingIndicator != null && loadingIndicator.isShowing()) {
                    loadingIndicator.dismiss();
                }
            }
        });
    }
}
