/*
 * Opens an external link passed in as a JSON string and shows an empty layout. onCreateView first
 * resets the action bar to standard navigation and hides any custom view. It then reads the
 * argument string, parses it, and, if it holds a "source" field, starts an ACTION_VIEW intent for
 * that URI.
 */
package com.cisco.androidcisco.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cisco.androidcisco.R;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkFragment extends Fragment{

    public static final String BUNDLE_OPTIONS_SOURCE = "LinkFragment.SOURCE";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ((AppCompatActivity) getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        android.support.v7.app.ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(false);

        View view = inflater.inflate(R.layout.fragment_blank, container, false);
        // The fragment must be created with an arguments bundle, otherwise getArguments() is null
        // and this call fails; the string is a JSON object such as {"source": "<uri>"}.
        String linkToCall = getArguments().getString(BUNDLE_OPTIONS_SOURCE);
        if (linkToCall != null) {
            JSONObject origin = null;

            try {
                origin = new JSONObject(linkToCall);
                if(origin.has("source")){
                    try{
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(origin.getString("source"))));
                    }catch(android.content.ActivityNotFoundException anfe){
                        Toast.makeText(getActivity(), "Google Play is required and not installed." , Toast.LENGTH_LONG).show();
                    }

                }

            } catch (JSONException e) {
                // Malformed JSON is only logged; no activity starts and the blank view is still
                // returned.
                e.printStackTrace();
            }

        }

        return view;
    }
}
