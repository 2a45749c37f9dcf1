/*
 * Reads a "title" string from the arguments in onCreate and shows it in tv_title of the inflated
 * frag_base layout. Subclasses override onCreateView but still call it.
 */
package com.syvatia.xueliang.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvatia.xueliang.R;

public class BaseMenuFragment extends Fragment {
    private String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires an arguments Bundle set before the fragment is created; getArguments()
        // returning null would throw here.
        title = getArguments().getString("title");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_base, container, false);
        TextView titleView = view.findViewById(R.id.tv_title);
        titleView.setText(title);
        return view;
    }
}
