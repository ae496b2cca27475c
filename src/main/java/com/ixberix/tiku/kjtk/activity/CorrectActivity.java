package com.ixberix.tiku.kjtk.activity;

public class CorrectActivity extends BaseActivity {
}
