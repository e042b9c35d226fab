/*
 * Static helpers that start activities. Three of them build market: URIs, for a package page or a
 * publisher search, and open them with ACTION_VIEW; share sends plain text through a chooser.
 */
package com.norvefen.bit.admanager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Store and share intents used by the app and Admanager.
 */
public class Utils {

    public static void rateThisApp(Context context) {
        openStorePage(context, context.getPackageName());
    }

    public static void openStorePage(Context context, String packageName) {
        view(context, "market://details?id=" + packageName);
    }

    public static void moreapps(Context context, String publisher) {
        view(context, "market://search?q=pub:" + publisher);
    }

    public static void share(Context context, String appName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, appName
                + " https://play.google.com/store/apps/details?id=" + context.getPackageName());
        context.startActivity(Intent.createChooser(intent, "Share via"));
    }

    private static void view(Context context, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // NEW_TASK lets a context that is not an Activity, such as the application, start the
        // viewer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
