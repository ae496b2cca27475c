/*
 * Supplies a fragment whose whole view is the fragment_second layout, inflated without attaching
 * it to the container because the fragment machinery attaches it itself.
 */
package com.ixberix.tiku.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixberix.tiku.kjtk.R;

public class FragmentSecond extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_second, container, false);
	}
}
