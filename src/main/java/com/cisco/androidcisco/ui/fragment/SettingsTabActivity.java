package com.cisco.androidcisco.ui.fragment;

import android.support.v7.app.AppCompatActivity;

/**
 * Name of the tablet settings menu item; MainFragment shows SettingPrefDialog for it, so it is
 * never started.
 */
public class SettingsTabActivity extends AppCompatActivity {
}
