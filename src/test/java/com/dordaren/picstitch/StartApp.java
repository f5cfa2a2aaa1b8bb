package com.dordaren.picstitch;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The program's start under Robolectric (README): launches the launcher activity, prints the texts and
 * the number of layouts its first screen shows, and writes a picture of it to target/home.png.
 * Not part of the test run; run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        ListLayoutActivity activity = Robolectric.buildActivity(ListLayoutActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // A first start opens on the age gate; an adult's birth date passes it, as a user would.
        DialogFragment gate = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("age_gate");
        System.out.println("Age gate:");
        print(gate.requireDialog().getWindow().getDecorView());
        StartPopupsTest.enterAge(activity, 30);
        View root = activity.getWindow().getDecorView();
        // the pages are added after the first layout pass; lay the screen out again to show them
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        System.out.println("Texts on the home screen:");
        print(root);
        System.out.println("Layouts on the first page: " + count(root, R.id.picFormerButton));
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/home.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Picture of the screen: " + out.getAbsolutePath());
    }

    private static void print(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    static int count(View view, int id) {
        int n = view.getId() == id && view.getGlobalVisibleRect(new android.graphics.Rect()) ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                n += count(((ViewGroup) view).getChildAt(i), id);
            }
        }
        return n;
    }
}
