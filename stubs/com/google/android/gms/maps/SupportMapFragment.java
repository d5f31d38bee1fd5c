/*
 * Stand-in for the Google Play services map fragment (no registry serves it): a support Fragment
 * with a plain view in place of the rendered map, whose getMap() returns its GoogleMap.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new View(getActivity());
		view.setBackgroundColor(0xFFE8F0E0);
		return view;
	}

	public GoogleMap getMap() {
		return map;
	}
}
