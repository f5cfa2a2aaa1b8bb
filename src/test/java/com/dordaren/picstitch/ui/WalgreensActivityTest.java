/*
 * Writes a 600x400 JPEG to the cache and starts WalgreensActivity with the file's URI and the
 * product group COL01. The test polls until the content view holds a WebView with a loaded URL and
 * the photo file has been deleted. It then reads the loaded local HTML and checks that the page
 * names the product group and links a file that decodes at 600x400. Finally it passes a cancel
 * page load to the WebView client and checks that the activity finishes.
 */
package com.dordaren.picstitch.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Prints: the collage is uploaded through the QuickPrint stand-in, the checkout page it gives back
 * opens, and its cancel page closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WalgreensActivityTest {

    @Test
    public void uploadsTheCollageAndOpensTheCheckoutPage() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "print.jpg");
        Bitmap bmp = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WalgreensActivity.class)
                .putExtra("pathBitmap", Uri.fromFile(photo).toString())
                .putExtra("productGroupID", "COL01");
        ActivityController<WalgreensActivity> controller = Robolectric.buildActivity(WalgreensActivity.class, intent).setup();
        WalgreensActivity activity = controller.get();

        WebView checkout = null;
        // Up to 500 rounds of 10 ms, about 5 s. All three conditions are checked together because
        // they become true at different moments.
        for (int i = 0; i < 500 && checkout == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            // The stand-in reports on the uploading thread, so the page loads a moment after the
            // WebView is shown, and the temporary photo is removed after that.
            android.view.ViewGroup content = activity.findViewById(android.R.id.content);
            // The WebView is expected as the first child of the content root.
            if (content != null && content.getChildAt(0) instanceof WebView
                    && shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl() != null && !photo.exists()) {
                checkout = (WebView) content.getChildAt(0);
            }
        }
        assertNotNull(checkout);
        String url = shadowOf(checkout).getLastLoadedUrl();
        // The loaded URL points at a local file, whose path is read as HTML.
        File page = new File(Uri.parse(url).getPath());
        String html = new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8);
        assertTrue(html.contains("COL01"));
        String uploaded = html.substring(html.indexOf("file://") + 7, html.indexOf('"', html.indexOf("file://")));
        Bitmap received = BitmapFactory.decodeFile(uploaded);
        // 600x400 matches the source, so the image was uploaded at full size.
        assertTrue(received.getWidth() == 600 && received.getHeight() == 400);
        // The temporary photo is removed once the cart is posted.
        assertFalse(photo.exists());

        // Calls the client's onLoadResource directly, with pageName=Cancel appended to the
        // checkout URL, as a cancel page load would.
        shadowOf(checkout).getWebViewClient().onLoadResource(checkout, url + "?pageName=Cancel");
        assertTrue(activity.isFinishing());
    }
}
