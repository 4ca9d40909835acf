package com.torvetor.fxynapp.server.ui;

import com.torvetor.fxynapp.common.webview.WebViewActivity;

/**
 * Runs a third-party app of the service tab: its page, with the title and logo extras.
 */
public class ServiceRunActivity extends WebViewActivity {
}
