package com.ixberix.tiku.kjtk.activity;

public class RegisterActivity extends BaseActivity {
}
