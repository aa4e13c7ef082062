package com.lorreto.wear.chargingwidget.prefs;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lorreto.wear.chargingwidget.util.Logger;

/**
 * Opens store pages and web addresses. Store links fall back to the web address when no store
 * app handles them.
 */
public class IntentHelper {
    public static final String DEVELOPER_NAME = "Lorreto";

    /**
     * The store's list of this developer's apps.
     */
    public static void openRecommendedApps(Context context) {
        if (!view(context, "market://search?q=pub:" + DEVELOPER_NAME)) {
            view(context, "https://play.google.com/store/apps/developer?id=" + DEVELOPER_NAME);
        }
    }

    /**
     * The store page of this app.
     */
    public static void openStorePage(Context context) {
        String packageName = context.getPackageName();
        if (!view(context, "market://details?id=" + packageName)) {
            view(context, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    public static void openUrl(Context context, String url) {
        view(context, url);
    }

    /**
     * False when no app handles the address.
     */
    private static boolean view(Context context, String url) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } catch (ActivityNotFoundException e) {
            Logger.debug("no activity for " + url);
            return false;
        }
    }
}
