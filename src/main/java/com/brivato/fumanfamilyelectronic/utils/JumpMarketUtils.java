package com.brivato.fumanfamilyelectronic.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class JumpMarketUtils {

    /** The app's version name, as the version check sends it. */
    public static String versionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed, so this path sends "".
            return "";
        }
    }

    /** Opens the download address in whatever app views it: the market or the browser. */
    public static void toMarket(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Needed when the context is not an Activity, e.g. the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Throws ActivityNotFoundException when no installed app views the address.
        context.startActivity(intent);
    }
}
