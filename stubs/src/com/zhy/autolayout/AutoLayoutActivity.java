/*
 * Stand-in for AutoLayoutActivity of the autolayout library, which no registry here serves: the
 * base class of the app's activities. The library scales layouts to the design's screen size;
 * this stand-in is a plain Activity and leaves the layouts as written.
 */
package com.zhy.autolayout;

import android.app.Activity;

public class AutoLayoutActivity extends Activity {
}
