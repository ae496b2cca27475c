package com.ixberix.tiku.kjtk.activity;

public class ExamReportActivity extends BaseActivity {
}
