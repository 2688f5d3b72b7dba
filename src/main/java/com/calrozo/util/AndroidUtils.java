package com.calrozo.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AndroidUtils {

    // context may be null (a detached fragment's): then nothing is opened
    public static void launchViewIntent(Context context, Uri uri) {
        if (context == null) return;
        // startActivity throws ActivityNotFoundException if no app handles the uri.
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
