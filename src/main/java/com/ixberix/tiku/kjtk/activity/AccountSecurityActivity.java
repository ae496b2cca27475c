package com.ixberix.tiku.kjtk.activity;

public class AccountSecurityActivity extends BaseActivity {
}
