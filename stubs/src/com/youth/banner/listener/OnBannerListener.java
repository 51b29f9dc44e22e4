/*
 * Stand-in for the banner library's click listener, which no registry here serves.
 */
package com.youth.banner.listener;

public interface OnBannerListener {
    /** A tap on the image at this index of the list given to setImages. */
    void OnBannerClick(int position);
}
