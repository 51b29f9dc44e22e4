package com.brivato.fumanfamilyelectronic.utils;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ShowWebView {

    /** Loads the page in the given WebView, links included, with JavaScript on. */
    public static void ShowWeb(String url, WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        // With a client set, links open in this view rather than in another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }
}
