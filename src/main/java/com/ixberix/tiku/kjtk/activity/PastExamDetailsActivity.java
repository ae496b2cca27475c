package com.ixberix.tiku.kjtk.activity;

public class PastExamDetailsActivity extends BaseActivity {
}
