package com.dordaren.picstitch.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PSAppUtilsTest {

    @Test
    public void autoRemoveDeletesOnlyProjectsOlderThanThePeriod() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        File old = project(context, "project_old", now - TimeUnit.DAYS.toMillis(4));
        File recent = project(context, "project_recent", now - TimeUnit.DAYS.toMillis(2));
        File other = new File(context.getFilesDir(), "customLayoutsKey");
        other.createNewFile();
        other.setLastModified(now - TimeUnit.DAYS.toMillis(400));

        // "Never" (the default) keeps everything.
        PSAppUtils.autoRemoveOldProjects(context);
        assertTrue(old.exists());

        PSAppUtils.setAutoRemoveProjectPeriod(context, 1); // 3 days
        PSAppUtils.autoRemoveOldProjects(context);

        assertFalse(old.exists());
        assertFalse(new File(context.getFilesDir(), "project_old.png").exists());
        assertTrue(recent.exists());
        assertTrue(new File(context.getFilesDir(), "project_recent.png").exists());
        assertTrue(other.exists());
    }

    private static File project(Context context, String name, long modified) throws Exception {
        File json = new File(context.getFilesDir(), name + ".json");
        File png = new File(context.getFilesDir(), name + ".png");
        json.createNewFile();
        png.createNewFile();
        json.setLastModified(modified);
        return json;
    }
}
