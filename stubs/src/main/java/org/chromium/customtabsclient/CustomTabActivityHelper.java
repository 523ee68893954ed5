/*
 * Stand-in for the Custom Tabs client helper of the Chromium samples
 * (org.chromium.customtabsclient), which no registry serves. Holds only what this app calls:
 * openCustomTab with its fallback interface, on top of the served android.support.customtabs.
 */
package org.chromium.customtabsclient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsService;

public class CustomTabActivityHelper {

    /**
     * Opens the URL when no browser on the device offers Custom Tabs.
     */
    public interface CustomTabFallback {
        void openUri(Activity activity, Uri uri);
    }

    /**
     * Opens the URL in a Custom Tab of the first browser that handles it and also offers the Custom
     * Tabs service; with no such browser, hands the URL to the fallback.
     */
    public static void openCustomTab(Activity activity, CustomTabsIntent customTabsIntent, String url,
            CustomTabFallback fallback) {
        Uri uri = Uri.parse(url);
        String packageName = getCustomTabsPackage(activity, uri);

        if (packageName == null) {
            fallback.openUri(activity, uri);
        } else {
            customTabsIntent.intent.setPackage(packageName);
            customTabsIntent.launchUrl(activity, uri);
        }
    }

    /**
     * The package of the first activity that views the URL and whose package also has a service
     * for the Custom Tabs action, or null.
     */
    private static String getCustomTabsPackage(Context context, Uri uri) {
        PackageManager pm = context.getPackageManager();
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);

        for (ResolveInfo info : pm.queryIntentActivities(viewIntent, 0)) {
            Intent serviceIntent = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
            serviceIntent.setPackage(info.activityInfo.packageName);
            if (pm.resolveService(serviceIntent, 0) != null) {
                return info.activityInfo.packageName;
            }
        }
        return null;
    }
}
