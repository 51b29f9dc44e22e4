/*
 * Stand-in for the banner library's image loader, which no registry here serves: the app draws
 * each page's image.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
