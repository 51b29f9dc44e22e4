package com.brivato.fumanfamilyelectronic.utils;

import android.content.Context;
import android.widget.ImageView;

import com.brivato.fumanfamilyelectronic.R;
import com.squareup.picasso.Picasso;

/**
 * Loads images from their address into image views with Picasso.
 */
public class ShowPicaso {
    private static Picasso picasso;

    // Built from the context: Picasso.get() needs the provider of Picasso's own manifest.
    private static synchronized Picasso picasso(Context context) {
        if (picasso == null) {
            // The application context, so the one instance holds on to no Activity.
            picasso = new Picasso.Builder(context.getApplicationContext()).build();
        }
        return picasso;
    }

    /** A banner or logo image; grey while it loads or when it can't be had. */
    public static void showImage(Context context, String url, ImageView imageView) {
        // Placeholder and error image are the same, so a failed load looks like one still loading.
        picasso(context).load(url).placeholder(R.drawable.img_placeholder).error(R.drawable.img_placeholder).into(imageView);
    }

    /** A region's flag; pale while it loads or when it can't be had. */
    public static void showImageFlag(Context context, String url, ImageView imageView) {
        picasso(context).load(url).placeholder(R.drawable.flag_placeholder).error(R.drawable.flag_placeholder).into(imageView);
    }
}
