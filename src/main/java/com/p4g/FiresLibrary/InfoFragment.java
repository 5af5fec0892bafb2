/*
 * Inflates the Info layout and passes it, with the host activity, to Info.showInfo before
 * returning it as the fragment's view.
 */
package com.p4g.FiresLibrary;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * The Info screen as a fragment: the same layout, filled in and handled by Info.showInfo.
 */
public class InfoFragment extends Fragment {

    public static InfoFragment newInstance() {
        return new InfoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.info, container, false);
        Info.showInfo(getActivity(), view);
        return view;
    }
}
