package com.cisco.androidcisco.ui.fragment;

import android.support.v4.app.Fragment;

/**
 * Name of the tablet log-in menu item; MainFragment shows LoginDialog for it, so it is never
 * instantiated.
 */
public class LoginTabFragment extends Fragment {
}
