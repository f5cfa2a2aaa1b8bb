// Stand-in for the YouTube Android Player API (not served by any registry): the standalone
// player's intent, which nothing on this device resolves.
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class YouTubeStandalonePlayer {
    private YouTubeStandalonePlayer() {
    }

    public static Intent createVideoIntent(Activity activity, String developerKey, String videoId,
                                           int timeMillis, boolean autoplay, boolean lightboxMode) {
        return new Intent("com.google.android.youtube.api.StandalonePlayerActivity.START")
                .setData(Uri.parse("https://www.youtube.com/watch?v=" + videoId))
                .putExtra("start_time_millis", timeMillis);
    }

    public static YouTubeInitializationResult getReturnedInitializationResult(Intent intent) {
        return YouTubeInitializationResult.SERVICE_MISSING;
    }
}
