/*
 * Shows a user record as a four-row label and value list. onCreateView inflates the layout,
 * configures the action bar and calls queryProfile. queryProfile reads the first row from the
 * Users content provider, builds one map per row keyed by PRIMARYDETAIL and SECONDARYDETAIL, and
 * binds them to the list with a SimpleAdapter. onDestroy hides the progress bar if the view was
 * created.
 */
package com.cisco.androidcisco.ui.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.cisco.androidcisco.R;
import com.cisco.androidcisco.actionbar.ActionBarSettings;
import com.cisco.androidcisco.database.CiscoContract;
import com.cisco.androidcisco.utils.GAManager;

import java.util.ArrayList;
import java.util.HashMap;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * User profile fragment.
 */
public class UserProfileFragment extends Fragment {
	
	View view;
	ListView listViewContact;
	/**
	 * These two keys are the map keys that the SimpleAdapter binds to the header and value text
	 * views of each row.
	 */
	private static final String PRIMARYDETAIL 	= "PrimaryDetail";
    private static final String SECONDARYDETAIL = "SecondaryDetail";
    ArrayList<HashMap<String , Object>> groupData;
    ArrayList<ArrayList<HashMap<String , Object>>> childData;
    ArrayList<HashMap<String , Object>> childDataItem;
    /**
     * Holds the row map currently being filled. queryProfile makes a new map before each row,
     * because the list keeps every map it is given.
     */
    HashMap<String, Object> hm;
    MaterialProgressBar materialProgressBar;
    SimpleAdapter adapter;
    
    @Override
	public void onStart() {
		super.onStart();
		// The activity title is reported as the screen name, and only while the fragment is
		// attached.
		if (getActivity() != null) {
            GAManager.SendCurrentView(getActivity(), getActivity().getTitle().toString());
        }
	}
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
		if (materialProgressBar != null) {
			materialProgressBar.setVisibility(View.GONE);
		}
    }

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	
		
		view  = inflater.inflate(R.layout.fragment_user_profile, container, false);

		ActionBarSettings.setSettingActionBar(((AppCompatActivity)getActivity()).getSupportActionBar(), null);
		materialProgressBar = (MaterialProgressBar) view.findViewById(R.id.material_progress_bar);
		listViewContact = (ListView) view.findViewById(R.id.lv_contact);
		
		// The query runs synchronously, before the view is returned, so the list is filled as soon
		// as it is shown.
		queryProfile();
		
		setHasOptionsMenu(true);
		return view;
	}
		
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		inflater.inflate(R.menu.main, menu);
	}

	/**
	 *  Information relating user
	 */
	private void queryProfile() {     		
		// The cursor.getString indexes below are positions in this array, so reordering it changes
		// what each row shows. The indexes used are 1 user_id, 2 user_firstname, 3 user_lastname,
		// 4 user_type and 7 email.
		String[] resultColumns = new String[] {"_id",
											   "user_id",
											   "user_firstname",
											   "user_lastname",
											   "user_type",
											   "company",
											   "job_title",
											   "email",
											   "phone",
											   "street",
											   "state",
											   "country",
											   "postal_code"};
		
		// No selection and no sort order are given, so every user row is returned in the
		// provider's default order, but only the first one is shown.
		Cursor cursor = this.getActivity().getContentResolver().query(CiscoContract.Users.CONTENT_URI, resultColumns, null, null, null);
		try {
			// A null cursor or an empty table leaves the list with no adapter, so nothing is
			// shown.
			if (cursor != null && cursor.moveToFirst()) {
			
				childDataItem = new ArrayList<HashMap<String, Object>>();
			    hm = new HashMap<String, Object>();
			    
				hm.put(PRIMARYDETAIL, "CCO ID");
				hm.put(SECONDARYDETAIL, cursor.getString(1));
				childDataItem.add(hm);
				hm = new HashMap<String, Object>();
				
				hm.put(PRIMARYDETAIL, "Full Name");
				String firstName = cursor.getString(2);
				// A null first name shows the last name alone. For example, "Ada" and "Lee" become
				// "Ada Lee", while a null first name and "Lee" become "Lee".
				hm.put(SECONDARYDETAIL, firstName != null ? firstName + " " + cursor.getString(3) : cursor.getString(3));
				childDataItem.add(hm);
				hm = new HashMap<String, Object>();
				
				hm.put(PRIMARYDETAIL, "Entitlement");
				hm.put(SECONDARYDETAIL, cursor.getString(4));
				childDataItem.add(hm);
				hm = new HashMap<String, Object>();
				
				hm.put(PRIMARYDETAIL, "Email");
				hm.put(SECONDARYDETAIL, cursor.getString(7));
				childDataItem.add(hm);
				
				// In list_item_profile, each row's PRIMARYDETAIL text goes to lv_hdr_item and its
				// SECONDARYDETAIL text goes to lv_item.
				adapter = new SimpleAdapter( getActivity(), childDataItem,
						 R.layout.list_item_profile,
						new String[] {PRIMARYDETAIL,SECONDARYDETAIL },
						new int[] { R.id.lv_hdr_item,R.id.lv_item });			
				listViewContact.setAdapter(adapter);
			
			}
		}catch (Exception e) {
			// The profile list is simply left empty on failure.
		}finally {
			// The cursor is closed on every path, including after a caught exception.
			if (cursor != null) { 
				cursor.close();
			}
		}				
	}
}
