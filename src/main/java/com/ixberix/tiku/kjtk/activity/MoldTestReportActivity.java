package com.ixberix.tiku.kjtk.activity;

public class MoldTestReportActivity extends BaseActivity {
}
