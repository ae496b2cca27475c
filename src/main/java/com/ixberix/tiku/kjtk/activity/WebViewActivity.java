package com.ixberix.tiku.kjtk.activity;

public class WebViewActivity extends BaseActivity {
}
