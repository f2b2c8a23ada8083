/*
 * Displays a fixed layout and has no behavior of its own.
 */
package com.fenrorex.app51zxw.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.fenrorex.app51zxw.R;

public class NoDeviceIdFragment extends Fragment{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout_ attributes on the layout's root are not applied during
        // inflation.
        View rootView=inflater.inflate(R.layout.fragment_cache_nodeviceid,null);
        return rootView;
    }
}
