package com.ixberix.tiku.kjtk.activity;

public class MyExerciseActivity extends BaseActivity {

	public static int selected = -1;
}
