/*
 * Shows an empty layout under a standard action bar with custom views turned off, and reads a JSON
 * string from the DATA argument, checking it for "consumerKey" and "consumerSecret" fields.
 */
package com.cisco.androidcisco.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cisco.androidcisco.R;

import org.json.JSONException;
import org.json.JSONObject;

public class LayarFragment extends Fragment {
    public static final String BUNDLE_OPTIONS_DATA = "LayarFragment.DATA";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        android.support.v7.app.ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(false);
        View v = inflater.inflate(R.layout.fragment_blank, container, false);

        // The fragment must be created with arguments; a missing DATA string skips the parsing.
        Bundle arguments = getArguments();
        String data = arguments.getString(BUNDLE_OPTIONS_DATA);

        if (data != null) {
            try {
                // Malformed JSON only prints a stack trace, and the blank view is still returned.
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.has("consumerKey") && jsonObject.has("consumerSecret")) {
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return v;
    }
}
