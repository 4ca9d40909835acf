package com.torvetor.fxynapp.question.ui;

import com.torvetor.fxynapp.common.webview.WebViewActivity;

/**
 * The questions page of the server, with the title extra.
 */
public class QuestionListActivity extends WebViewActivity {
}
