package com.dordaren.picstitch.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dordaren.picstitch.databinding.ActivityWebBinding;

/**
 * Shows the page of the extra "URL" (a news feed item's link) in a WebView, with a close button.
 */
public class WebActivity extends Activity {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityWebBinding binding = ActivityWebBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.closeButton.setOnClickListener(v -> finish());

        WebView webView = binding.activityMainWebview;
        webView.getSettings().setJavaScriptEnabled(true);
        // Links keep loading in this view instead of leaving for a browser.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("URL");
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
