package com.ixberix.tiku.kjtk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class BounceListView extends ListView {

	public BounceListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
