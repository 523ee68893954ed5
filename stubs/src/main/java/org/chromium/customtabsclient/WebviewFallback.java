/*
 * Stand-in for the WebviewFallback of the Chromium Custom Tabs samples
 * (org.chromium.customtabsclient), which no registry serves. This app has no WebView screen, so
 * the page opens with a plain ACTION_VIEW intent.
 */
package org.chromium.customtabsclient;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class WebviewFallback implements CustomTabActivityHelper.CustomTabFallback {

    @Override
    public void openUri(Activity activity, Uri uri) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
