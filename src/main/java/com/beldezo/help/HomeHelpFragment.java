package com.beldezo.help;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrotia.mydevicelock.R;

/**
 * Help text shown in the landing screen's help drawer.
 */
public class HomeHelpFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.help_fragment, container, false);
        ((TextView) view.findViewById(R.id.help_text)).setText(R.string.home_help_text);
        return view;
    }
}
