package com.ixberix.utils;

import android.view.View;

public class AnimationUtils {

	public static void TopVerticalShow(View view) {
	}

	public static void TopVerticalHiddent(View view) {
	}
}
