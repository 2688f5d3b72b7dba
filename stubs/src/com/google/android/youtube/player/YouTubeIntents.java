// Stand-in for the YouTube Android Player API (not served): asks the package manager whether
// the YouTube app would play a video.
package com.google.android.youtube.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class YouTubeIntents {
    public static boolean canResolvePlayVideoIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:")).setPackage("com.google.android.youtube");
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
