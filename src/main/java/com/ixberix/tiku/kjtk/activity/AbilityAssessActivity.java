package com.ixberix.tiku.kjtk.activity;

public class AbilityAssessActivity extends BaseActivity {
}
