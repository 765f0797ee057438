/*
 * Shows the page named by the intent's url extra in a WebView under a toolbar titled by the title
 * extra, and back leaves the screen.
 */
package com.zalrilix.android.activities;

import android.os.Bundle;
import android.webkit.WebViewClient;

import com.zalrilix.android.app.BaseActivity;
import com.zalrilix.android.databinding.ActivityBrowserBinding;

/**
 * Shows a web page (the extras "url" and "title") inside the app.
 */
public class BrowserActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityBrowserBinding binding = ActivityBrowserBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.toolbar.tvTitle.setText(getIntent().getStringExtra("title"));
        binding.toolbar.btnBack.setOnClickListener(view -> onBackPressed());
        // A WebViewClient keeps followed links inside this WebView instead of handing them to
        // another app.
        binding.webView.setWebViewClient(new WebViewClient());
        binding.webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
