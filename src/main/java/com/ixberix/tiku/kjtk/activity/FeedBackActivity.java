package com.ixberix.tiku.kjtk.activity;

public class FeedBackActivity extends BaseActivity {
}
