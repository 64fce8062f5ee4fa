/*
 * Hosts the app's navigation drawer and the content container that drawer choices swap fragments
 * into. onCreateView inflates the layout and installs its toolbar as the support action bar.
 * setView then wires the drawer toggle, the expandable menu, the header label, the back key and
 * the search box, and startFragments commits the first content fragment. Menu taps go through
 * DrawerItemClickListener or DrawerGroupClickListener into setSelectedMenuItem, which opens a
 * dialog, starts an activity or intent, or replaces the container's fragment. The selection
 * indices, adapter, drawer layout and header label are static, so every instance of this fragment
 * shares them; screens whose size bucket is large or xlarge get the tabbed fragment variants, the
 * others get the plain ones.
 */
package com.cisco.androidcisco.ui.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Intents.Insert;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cisco.androidcisco.R;
import com.cisco.androidcisco.database.CiscoContract;
import com.cisco.androidcisco.provider.NewsProvider;
import com.cisco.androidcisco.ui.activity.SearchResultsTabsActivity;
import com.cisco.androidcisco.ui.adapters.MenuExpandableAdapter;
import com.cisco.androidcisco.ui.adapters.MenuExpandableAdapter.MenuExpandableItem;
import com.cisco.androidcisco.ui.dialog.CiscoDialog;
import com.cisco.androidcisco.ui.dialog.LoginDialog;
import com.cisco.androidcisco.ui.dialog.SettingPrefDialog;
import com.cisco.androidcisco.ui.elements.EditTextBackEvent;
import com.cisco.androidcisco.ui.elements.EditTextImeBackListener;
import com.cisco.androidcisco.utils.ExternalData;
import com.cisco.androidcisco.utils.Login;
import com.cisco.androidcisco.utils.Logout;
import com.cisco.androidcisco.utils.NetHelper;
import com.qualcomm.vuforia.samples.VideoPlayback.app.VideoPlayback.VideoPlayback;
import com.dalrolio.android.webimageview.ImageLoader;
import com.dalrolio.android.webimageview.WebImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends Fragment {
	public static final int REQ_CODE_RES = 123;
	public static final String TAG_NAME = "com.cisco.androidcisco.ui.fragment.MainFragment";

	public static final String PREF_NAME = "ciscoprefs";
	/**
	 * Key in the private settings file that startFragments reads with a default of true and then
	 * sets to false, so the first-run branch is taken only while the stored flag is absent or
	 * true.
	 */
	public static final String FIRST_RUN = "firstrun";	
	
	private CharSequence fragmentTitle;
	private ExpandableListView listView;
	private ActionBarDrawerToggle mDrawerToggle;
	
	private LinearLayout layoutView;

	private View selectedItem = null;
	private int clickGroupPos = -1;
	
	/**
	 * Drawer header text. It is static, so it stays reachable after the instance that set it is
	 * gone. It shows the user's first name when logged in and a fixed label otherwise.
	 */
	public static TextView headerLabel;

	/**
	 * Group and child index of the last menu entry opened from the drawer, with -1 meaning none or
	 * the home screen. A group-only selection sets currentPos to -1 but keeps currentGroupPos. The
	 * back-key handler reads both to decide whether to return home.
	 */
	public static int currentPos = -1;
	public static int currentGroupPos = -1;
	
	/**
	 * Flags set by the constructor overloads. startFragments reads them to choose the first
	 * fragment and clears isLogin and settingsTutorial once they have been used.
	 */
	private Boolean isLogin = false;
	private Boolean isExternal = false;
	private Boolean settingsTutorial = false;

	private FrameLayout mMainLayout;
	private ActionBarHelper mActionBar;
	public static DrawerLayout mDrawerLayout;
	/**
	 * Drawer search field; the drawer toggle empties it each time the drawer closes.
	 */
	EditTextBackEvent searchView;

	/**
	 * Static, so each call to setView or refreshMenu replaces the adapter that all instances
	 * share, and onResume refreshes whichever adapter is current.
	 */
	public static MenuExpandableAdapter mMenuAdapter;

	
	public MainFragment() {
	}
	

	/**
	 * The int value is ignored; only the choice of this overload matters, and it marks the start
	 * as external so startFragments consults ExternalData.
	 */
	public MainFragment(int ext) {
		isExternal = true;
	}


	/**
	 * The string value is ignored; choosing this overload sets settingsTutorial, which makes
	 * startFragments open LoginFragment.
	 */
	public MainFragment(String st) {
		settingsTutorial = true;
	}


	/**
	 * On phones, or on a later run with any screen size, a true value makes startFragments open
	 * LoginFragment and set the title.
	 */
	public MainFragment(Boolean isLogin) {
		this.isLogin = isLogin;
	}


	/**
	 * Creates a new MainFragment.
	 * @return MainFragment instance
	 */
	public static Fragment newInstance() {
		Fragment f = new MainFragment();
		return f;
	}
	
	public static Fragment newInstance(Boolean isLogin) {
		Fragment f = new MainFragment(isLogin);

		return f;
	}

	/**
	 * The argument is ignored; this always builds the external variant through the int
	 * constructor.
	 */
	public static Fragment newInstance(int isDeepLink) {
		Fragment f = new MainFragment(1);

		return f;
	}

	/**
	 * The argument is ignored; a fixed string is passed so that the settings-tutorial constructor
	 * is chosen.
	 */
	public static Fragment newInstance(String st) {
		Fragment f = new MainFragment("settingsTutorial");

		return f;
	}

	
	/**
	 * Rebuilds the shared adapter's data and selection on every resume, so drawer contents changed
	 * while the fragment was paused show up. It does nothing until setView has created the
	 * adapter.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (mMenuAdapter != null) {
			mMenuAdapter.initialize();
			mMenuAdapter.updateSelection();
			mMenuAdapter.notifyDataSetChanged();
		}
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The instance is retained across configuration changes, so flags such as isExternal
		// survive rotation. onCreateView still runs again and rebuilds every view and listener.
		setRetainInstance(true);
		super.onCreate(savedInstanceState);
	}


	/**
	 * Root returned to the fragment manager; the inflated layout is added into it.
	 */
	FrameLayout frameLayout;
    @Override
    public View onCreateView(LayoutInflater _inflater, ViewGroup container, Bundle savedInstanceState) {
    	    	
    	frameLayout = new FrameLayout(getActivity());
    	
        // Inflates with a fresh inflater from the activity and a null root, so the layout is not
        // attached to container and its root layout attributes are not resolved against it.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.fragment_main2,
                null);
        
		// The toolbar must be the support action bar before setView runs, because ActionBarHelper
		// captures getSupportActionBar() when it is constructed.
		Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        

		view = setView(view);
		
        // Needs mDrawerLayout from setView. It commits a fragment only when savedInstanceState is
        // null, so a recreated activity keeps its restored back stack.
        startFragments(savedInstanceState);

    	frameLayout.addView(view);
    	
    	return frameLayout;
	}

    
    /**
     * Looks up the drawer views inside v, attaches their listeners, builds the menu adapter and
     * returns the same v. It must run before startFragments and before any listener fires, because
     * those read mDrawerLayout, layoutView, searchView and mMenuAdapter, which are set here.
     */
    private View setView(View v) {
    	
		v.requestFocus();

		mDrawerLayout = (DrawerLayout) v.findViewById(R.id.drawer_layout);
		mMainLayout = (FrameLayout) v.findViewById(R.id.fragment_container);
		// set up the drawer's list view
		listView = (ExpandableListView) v.findViewById(R.id.left_drawer);
		listView.setGroupIndicator(null);
		
		layoutView = (LinearLayout) v.findViewById(R.id.layout_left_drawer);
		
        // Setting even a null listener makes the header clickable, so taps on it are consumed
        // instead of reaching the views beneath it. Only headerLabel reacts to a tap.
        RelativeLayout header = (RelativeLayout) v.findViewById(R.id.header);
        header.setOnClickListener(null);
        
        headerLabel = (TextView) v.findViewById(R.id.username);
        if(!Login.IsLogin(getActivity())) {
        	headerLabel.setText("Cisco");
		} else {
			headerLabel.setText(Login.getUserFirstName(getActivity()));
		}
        
		// Tapping the name returns to the home screen. The adapter marks home as selected, the
		// container is replaced with the tablet or phone home fragment and the transaction is
		// pushed onto the back stack, and then the drawer closes.
		headerLabel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMenuAdapter.changeSelectionToHome();
				
				// The screen size bucket is the part of screenLayout under SCREENLAYOUT_SIZE_MASK;
				// a large or xlarge bucket selects the tablet fragments.
				if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE ||
						(getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				
					FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
					Fragment userFragment = Fragment.instantiate(getActivity(), HomeTabFragment.class.getName(), new Bundle());
					ft.replace(R.id.fragment_container, userFragment, HomeTabFragment.class.getName());
					ft.addToBackStack("");
					ft.commit();
					
					mDrawerLayout.closeDrawer(layoutView);
				} else {
					FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
					Fragment userFragment = Fragment.instantiate(getActivity(), HomeFragment.class.getName(), new Bundle());
					ft.replace(R.id.fragment_container, userFragment, HomeFragment.class.getName());
					ft.addToBackStack("");
					ft.commit();
					
					mDrawerLayout.closeDrawer(layoutView);
				}

			}
		});
		
		
		if (mDrawerLayout != null) {
			
			// Both callbacks hide the keyboard. Closing also empties the search field, so a
			// half-typed query is gone the next time the drawer opens.
			mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, R.string.drawer_open, R.string.drawer_close) { 
				/**
				 * Called when a drawer has settled in a completely closed state.
				 */
				
				@Override
				public void onDrawerClosed(View drawerView) {
					
					super.onDrawerClosed(drawerView);
					
					hideSoftKeyboard(getActivity());
					searchView.setText("");

				}

				/**
				 * Called when a drawer has settled in a completely open state.
				 */
				@Override
				public void onDrawerOpened(View drawerView) {
					super.onDrawerOpened(drawerView);
					hideSoftKeyboard(getActivity());
				}
			};
			
			// The toggle itself is the drawer listener, so the indicator follows the drawer as it
			// opens and closes.
			mDrawerLayout.setDrawerListener(mDrawerToggle);

			// Matches the indicator to the drawer's current state; onActivityCreated syncs it
			// again after the state has been restored.
			mDrawerToggle.syncState();

			// Required for onCreateOptionsMenu and onOptionsItemSelected to be called, and the
			// latter forwards home-button presses to the toggle.
			setHasOptionsMenu(true);
		}
		
	    ImageLoader.initialize(getActivity(), null);
		
		// A new adapter replaces the static one each time the view is built, so older instances
		// now point at this one.
		mMenuAdapter = new MenuExpandableAdapter(getActivity());
		mMenuAdapter.initialize();
		listView.setAdapter(mMenuAdapter);


		listView.setOnChildClickListener(new DrawerItemClickListener());
		listView.setOnGroupClickListener(new DrawerGroupClickListener());

		// A cache colour hint of 0 is transparent, so the list's background shows through while it
		// scrolls.
		listView.setCacheColorHint(0);
		listView.setScrollingCacheEnabled(false);
		listView.setScrollContainer(false);
		listView.setFastScrollEnabled(true);
		listView.setSmoothScrollbarEnabled(true);
		
		
		// Expands only the header groups that the adapter marks as expanded; every other group
		// starts collapsed.
		for (int i = 0; i < mMenuAdapter.getGroupCount(); i++) {
			MenuExpandableAdapter.MenuExpandableItem item = mMenuAdapter.getGroup(i);
			if(item.isHeader() && item.isExpand()) {
				listView.expandGroup(i);
			}
		}
				
		// ActionBarHelper enables the home button and, while the drawer is closed, restores
		// fragmentTitle as the title.
		mActionBar = createActionBarHelper();
		
		mActionBar.init();
		
		// By default no descendant of the drawer layout can take focus, which keeps the search
		// field from grabbing focus and raising the keyboard. The search field's click handler and
		// the login and HTML screens switch this to FOCUS_AFTER_DESCENDANTS.
		mDrawerLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);  		
		
        // Back-key handling on the root view. If the drawer is open, it closes the drawer and
        // consumes the key. Otherwise, if a recorded child is not the home fragment for this
        // screen size, it shows home, resets both positions to -1, updates the title and consumes
        // the key. In every other case it returns false and leaves back to the activity.
        v.setOnKeyListener(new OnKeyListener() {

            public boolean onKey(View v, int keyCode, KeyEvent event) {
 		
            	if (keyCode == KeyEvent.KEYCODE_BACK) {	            	
            		v.requestFocus();
		            
		    		if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
		    			try {
		    				mDrawerLayout.closeDrawer(layoutView);
		    			} catch (Exception e) {
		    				
		    			}
		    			
		    			return true;
		    		} else {
		    			// When mBackHome is set, back is passed on without returning home.
		    			if(mBackHome) {
		    				return false;
		    			}

		    			try {
	    					// Only a child selection is considered here; group-only selections
	    					// leave currentPos at -1 and fall through to return false.
	    					if(currentPos >= 0) {

								MenuExpandableItem selectedMenuItem = mMenuAdapter.getChild(currentGroupPos, currentPos);

								if(!selectedMenuItem.getMenuFragmentClassName().equals(HomeTabFragment.class.getName()) ||
										(!selectedMenuItem.getMenuFragmentClassName().equals(HomeFragment.class.getName()))) {

									Fragment menuFragment = null;
									String menuFragmentName = null;

									if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE ||
											(getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
											if(!selectedMenuItem.getMenuFragmentClassName().equals(HomeTabFragment.class.getName())) { // tablets

												currentPos = -1;
												currentGroupPos = -1;
												menuFragment = Fragment.instantiate(getActivity(), HomeTabFragment.class.getName(), new Bundle());
												menuFragmentName = HomeTabFragment.class.getName();
											}
									} else {
										if(!selectedMenuItem.getMenuFragmentClassName().equals(HomeFragment.class.getName())) { // phones
											
											currentPos = -1;
											currentGroupPos = -1;
											menuFragment = Fragment.instantiate(getActivity(), HomeFragment.class.getName(), new Bundle());
											menuFragmentName = HomeFragment.class.getName();
										}
									}
									
									// currentPos is -1 at this point only if one of the branches
									// above chose a home fragment, so menuFragment is not null
									// when it is passed to replace.
									if(currentPos == -1) {
										mMenuAdapter.changeSelectionToHome();
										FragmentManager fm = getActivity().getSupportFragmentManager();
										FragmentTransaction ft = fm.beginTransaction();
				
										ft.replace(R.id.fragment_container, menuFragment, menuFragmentName);
										ft.addToBackStack("");

										ft.commit();
				
										// The title comes from whichever child the adapter now
										// marks as clicked after changeSelectionToHome.
										ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
										for (int g = 0; g < mMenuAdapter.getGroupCount(); g++)
											for (int c = 0; c < mMenuAdapter.getChildrenCount(g); c++)
												if (mMenuAdapter.getChild(g, c).isClicked()) actionBar.setTitle(mMenuAdapter.getChild(g, c).getTitle());
				
										return true;
									}

								}
	    					}
		    			} catch (Exception e) {
		    			}
		    		}
            	}

            	return false;
            }
			
        });

        
		searchView = (EditTextBackEvent) v.findViewById(R.id.editMenuItemSearch);
		ImageButton searchButton = (ImageButton) v.findViewById(R.id.imgMenuItemSearch);

		// An empty query is ignored. With a network connection, SearchResultsTabsActivity is
		// opened with the text in the query extra; without one, an error toast is shown and the
		// keyboard hidden. Either way, drawer focus is blocked again and the field is cleared.
		searchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(!searchView.getText().toString().equals("")) {
					if(NetHelper.isNetworkConnected()) {
						Intent i = new Intent(getActivity(), SearchResultsTabsActivity.class);
						i.putExtra("query", searchView.getText().toString());
						startActivity(i);
					} else {
						Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.internet_error), Toast.LENGTH_LONG).show();
						hideSoftKeyboard(getActivity());
					}
					mDrawerLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);  		
					searchView.setText("");
					searchView.clearFocus();
				}
			}
		});

		// Tapping the field first allows focus inside the drawer again. The focus request and the
		// keyboard are posted for 100 ms later, so they run after this click has finished being
		// handled.
		searchView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mDrawerLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);  		
				
				searchView.postDelayed(new Runnable() {
				    public void run() {
						
						searchView.requestFocus();

						InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						keyboard.showSoftInput(searchView, 0);
				     }
				}, 100);
			}
		});

	
		// Back pressed while the keyboard is up blocks drawer focus again and takes focus from the
		// field.
		searchView.setOnEditTextImeBackListener(new EditTextImeBackListener() {
	        @Override
	        public void onImeBack(EditTextBackEvent ctrl, String text) {
	                               
				mDrawerLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
				searchView.clearFocus();
				
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				
				if (!imm.isAcceptingText())
				{
					searchView.clearFocus();
				}
	        }
	    });
			
		// The keyboard's search action follows the same path as the search button. It returns true
		// only for IME_ACTION_SEARCH, so other editor actions keep their default handling.
		searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        if(actionId == EditorInfo.IME_ACTION_SEARCH) {
		        	if(NetHelper.isNetworkConnected()) {
		        		Intent i = new Intent(getActivity(), SearchResultsTabsActivity.class);
						i.putExtra("query", searchView.getText().toString());
						startActivity(i);
		        	} else {
		        		Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.internet_error), Toast.LENGTH_LONG).show();
		        		hideSoftKeyboard(getActivity());
		        	}
					
					mDrawerLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);  		
					searchView.setText("");
					searchView.clearFocus();
					return true;
		        }
		        return false;
		    }
		});
		
	
		return v;
    }
    
	/**
	 * Read by the back-key handler; when true, back is passed on without switching to home.
	 */
	boolean mBackHome = false;
	/**
	 * Chooses and commits the first content fragment, but only when there is no saved state. The
	 * first-run flag is cleared before any choice is made. On the first run, an external start
	 * checks ExternalData for Home and opens home or else products. Otherwise settingsTutorial
	 * takes precedence, then screen size decides, then isLogin on phones. Later runs use the same
	 * order, and there isExternal checks for Products and opens products or else home.
	 */
	public void startFragments(Bundle savedInstanceState) {
		Fragment menuFragment = null;
		String menuFragmentName = null;
		
		setHasOptionsMenu(true);
		
        int currentConfig = getResources().getConfiguration().screenLayout;
        
		if (savedInstanceState == null) {

			// This external=true bundle goes only to the home fragments chosen for external
			// starts; every other choice gets an empty bundle.
			Bundle bundle = new Bundle();
			bundle.putBoolean("external", true);
			
			SharedPreferences sharedPreferences = getActivity().getSharedPreferences("cisco_settings", Context.MODE_PRIVATE);
			
			if(sharedPreferences.getBoolean(FIRST_RUN, true)) {
				// commit() writes synchronously, so the flag is stored as false before the
				// fragment is chosen.
				sharedPreferences.edit().putBoolean(FIRST_RUN, false).commit();

				if(!isExternal) { // Internal
					if(settingsTutorial) {
						settingsTutorial = false;
						
						menuFragment = Fragment.instantiate(getActivity(), LoginFragment.class.getName(), new Bundle());
						menuFragmentName = LoginFragment.class.getName();
						// LoginFragment needs focusable text fields, so the drawer's focus
						// blocking is lifted.
						mDrawerLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
						
					} else {

						if((currentConfig & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE ||
								(currentConfig & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {

							if(isExternal) {
								if(ExternalData.getExternal(getActivity()).contains("Products")) {
									menuFragment = Fragment.instantiate(getActivity(), ProductsTabFragment.class.getName(), new Bundle());
									menuFragmentName = ProductsTabFragment.class.getName();
								} else {
									menuFragment = Fragment.instantiate(getActivity(), HomeTabFragment.class.getName(), bundle);
									menuFragmentName = HomeTabFragment.class.getName();
								}
							} else {
								menuFragment = Fragment.instantiate(getActivity(), HomeTabFragment.class.getName(), new Bundle());
								menuFragmentName = HomeTabFragment.class.getName();
							}

						} else {
							// Phones only: isLogin opens the login screen once and is then
							// cleared, so a later call to startFragments does not repeat it.
							if(isLogin) {
								menuFragment = Fragment.instantiate(getActivity(), LoginFragment.class.getName(), new Bundle());
								menuFragmentName = LoginFragment.class.getName();
								
								if (mDrawerLayout != null) {
									
									mDrawerLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
								}
								
								isLogin = false;
								((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Log in");
							} else 
			
							if(isExternal) {
								if(ExternalData.getExternal(getActivity()).contains("Products")) {
									menuFragment = Fragment.instantiate(getActivity(), ProductsFragment.class.getName(), new Bundle());
									menuFragmentName = ProductsFragment.class.getName();
								} else {
									menuFragment = Fragment.instantiate(getActivity(), HomeFragment.class.getName(), bundle);
									menuFragmentName = HomeFragment.class.getName();
								}
							} else {
								menuFragment = Fragment.instantiate(getActivity(), HomeFragment.class.getName(), new Bundle());
								menuFragmentName = HomeFragment.class.getName();
							}
						}
					}
				} else { // External
					// External first run: if the external data contains Home, home is shown, and
					// anything else shows products, with the tablet or phone variant chosen by
					// screen size.
					if((currentConfig & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE ||
							(currentConfig & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				
							if(ExternalData.getExternal(getActivity()).contains("Home")) {
								menuFragment = Fragment.instantiate(getActivity(), HomeTabFragment.class.getName(), bundle);
								menuFragmentName = HomeTabFragment.class.getName();
							} else {
								menuFragment = Fragment.instantiate(getActivity(), ProductsTabFragment.class.getName(), new Bundle());
								menuFragmentName = ProductsTabFragment.class.getName();
							}
					} else {
				
						if(ExternalData.getExternal(getActivity()).contains("Home")) {
							menuFragment = Fragment.instantiate(getActivity(), HomeFragment.class.getName(), bundle);
							menuFragmentName = HomeFragment.class.getName();
						} else {
							menuFragment = Fragment.instantiate(getActivity(), ProductsFragment.class.getName(), new Bundle());
							menuFragmentName = ProductsFragment.class.getName();
						}
					}
				}
			} else {
				// Later runs: settingsTutorial again comes first, then screen size, then isLogin
				// on phones, and then, for external starts, the check for Products.
				if(settingsTutorial) {
					settingsTutorial = false;
					
					menuFragment = Fragment.instantiate(getActivity(), LoginFragment.class.getName(), new Bundle());
					menuFragmentName = LoginFragment.class.getName();
					mDrawerLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
					
				} else {
					if((currentConfig & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE ||
							(currentConfig & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
							if(isExternal) {
								if(ExternalData.getExternal(getActivity()).contains("Products")) {
									menuFragment = Fragment.instantiate(getActivity(), ProductsTabFragment.class.getName(), new Bundle());
									menuFragmentName = ProductsTabFragment.class.getName();
								} else {
									menuFragment = Fragment.instantiate(getActivity(), HomeTabFragment.class.getName(), bundle);
									menuFragmentName = HomeTabFragment.class.getName();
								}
							} else {
								menuFragment = Fragment.instantiate(getActivity(), HomeTabFragment.class.getName(), new Bundle());
								menuFragmentName = HomeTabFragment.class.getName();
							}
					} else {
						if(isLogin) {
							menuFragment = Fragment.instantiate(getActivity(), LoginFragment.class.getName(), new Bundle());
							menuFragmentName = LoginFragment.class.getName();
							
							if (mDrawerLayout != null) {
								
								mDrawerLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
							}
							
							isLogin = false;
							((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Log In");
						} else 
		
						if(isExternal) {
							if(ExternalData.getExternal(getActivity()).contains("Products")) {
								menuFragment = Fragment.instantiate(getActivity(), ProductsFragment.class.getName(), new Bundle());
								menuFragmentName = ProductsFragment.class.getName();
							} else {
								menuFragment = Fragment.instantiate(getActivity(), HomeFragment.class.getName(), bundle);
								menuFragmentName = HomeFragment.class.getName();
							}
						} else {
							menuFragment = Fragment.instantiate(getActivity(), HomeFragment.class.getName(), new Bundle());
							menuFragmentName = HomeFragment.class.getName();
						}
					}
				}
			}
			
	
			// Every branch above assigns menuFragment and its tag before this transaction is
			// built.
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();

			ft.replace(R.id.fragment_container, menuFragment, menuFragmentName);
			ft.addToBackStack("");

			ft.commit();
		}
		
	}
	
    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		
		// Drops any items already in the menu before inflating main, so a repeated call does not
		// duplicate them.
		menu.clear();
		inflater.inflate(R.menu.main, menu);
	}
    

	/**
	 * Runs whenever the options menu is prepared, including after supportInvalidateOptionsMenu,
	 * and hides the keyboard each time.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		boolean drawerOpen = false;

		if (mDrawerLayout != null) {
			drawerOpen = mDrawerLayout.isDrawerOpen(Gravity.LEFT);
		}

		if (drawerOpen) {
			ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

			if (actionBar != null) {
				View actionBarCustomView = actionBar.getCustomView();
				if (actionBarCustomView != null) {
					SearchView view = (SearchView) actionBarCustomView.findViewById(R.id.search_view);
				}
			}
		}

		hideSoftKeyboard(getActivity());

		super.onPrepareOptionsMenu(menu);
	}
	
    /**
     * From API 11, asks the input method manager to hide the keyboard for the focused view's
     * window; earlier versions set the window's soft input mode to always hidden. A null activity
     * is ignored, and any exception, such as the one raised when no view has focus, is swallowed.
     */
    public void hideSoftKeyboard(Activity activity) {
    	try { 
	    	if (activity != null) {
		        if (android.os.Build.VERSION.SDK_INT >= 11) { 
		        	InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			        inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
		        } else {
		        	getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		        }
	    	}
    	} catch (Exception e) {
    		
    	}		
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		if (mDrawerLayout != null && mDrawerToggle.onOptionsItemSelected(item)) {
			
			return true;
		}

		return super.onOptionsItemSelected(item);
	}	

	/**
	 * An open dialog is re-laid out through Rotate only while its Dialog exists, and then the
	 * change is passed to the toggle so the indicator matches the new configuration.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		if (ciscoDialog != null && ciscoDialog.getDialog() != null) {
			ciscoDialog.Rotate();
		}
		
		if (mDrawerLayout != null) {
		// Pass any configuration change to the drawer toggle
			mDrawerToggle.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Sync the toggle state after onRestoreInstanceState has occurred.
		if (mDrawerLayout != null) {
			mDrawerToggle.syncState();
		}
	}

	/**
	 * Acts on a tapped drawer entry by the fragment class name it carries. Links open intents, the
	 * settings and login tab class names open dialogs, the LayarFragment name starts the playback
	 * activity, a Log out title logs out, and any other name is instantiated into the container.
	 * Headers and the login header do nothing. Drawer focus is blocked first and reopened only for
	 * the login and HTML screens.
	 */
	private void setSelectedMenuItem(MenuExpandableItem selectedMenuItem) {

		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		mDrawerLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		
		if(!selectedMenuItem.isHeader() && !selectedMenuItem.isLoginHeader()) {

			if (selectedMenuItem.getMenuFragmentClassName().equals(LinkFragment.class.getName())) {
				
				JSONObject json;
				// The link payload is a JSON string stored under LinkFragment.SOURCE whose source
				// field holds a URI. A missing key skips the entry, and invalid JSON is only
				// printed.
				String data = selectedMenuItem.getMenuFragmentBundle().getString("LinkFragment.SOURCE");
				if (data != null) {
					try {
						json = new JSONObject(data);
						if(json.has("source")) {
							// Only a source with the tel scheme, such as "tel:5551234", takes the
							// dialer path.
							if("tel".equalsIgnoreCase(Uri.parse(json.getString("source")).getScheme())) {
								try {
									Intent callIntent = new Intent(Intent.ACTION_VIEW, Uri .parse(json.getString("source")));
									
									// The view intent is wrapped in a chooser, so the user picks
									// the app that handles the number.
									Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
									chooserIntent.putExtra(Intent.EXTRA_INTENT, callIntent);
									
									// Without telephony, offer adding the number to contacts when a non-system app handles it
									TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
									if(telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
										PackageManager managerPack = getActivity().getPackageManager();
										List<ResolveInfo> apps = managerPack.queryIntentActivities(callIntent, 0);
										                                     
										for (ResolveInfo pi : apps) {
											if(  ( pi.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM ) == 1) {
										    	continue;
										    	
										    } else {
										    	// The number is the text after the first colon, so
										    	// tel:5551234 gives 5551234. The break stops at the
										    	// first handler without FLAG_SYSTEM, so the contacts
										    	// option is added at most once.
										    	final Intent contactsIntent = new Intent(Intent.ACTION_INSERT);
										    	contactsIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);
										    	String number = json.getString("source");
										    	number = number.substring(number.indexOf(":") + 1);
										    	contactsIntent.putExtra(Insert.PHONE, number);
										    	
										    	final Intent intents[] = new Intent[] { contactsIntent };
				
										    	chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
										        break;
										    }
										}
									}
									startActivity(chooserIntent);
								} catch (Exception e) {
						        	
						        }
						    } else  {
								// Any other scheme opens with a plain view intent, and a missing
								// handler shows a toast instead of throwing.
								try {
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(json.getString("source")));
									startActivity(intent);
								} catch (ActivityNotFoundException e) {
									Toast.makeText(getActivity(), "Google Play is required and not installed.", Toast.LENGTH_LONG).show();
								} 
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else 
			if (selectedMenuItem.getMenuFragmentClassName().equals(SettingsTabActivity.class.getName())) {
				
				// Dialogs are kept in ciscoDialog so onConfigurationChanged can rotate them, and
				// the drawer is closed before the dialog is shown.
				SettingPrefDialog dialog = new SettingPrefDialog(getActivity(), null, selectedMenuItem.getMenuFragmentBundle());
				ciscoDialog = dialog;
				
				try {
					mDrawerLayout.closeDrawer(layoutView);
				} catch (Exception e) {
					
				}
				dialog.show();
				
				
			} else 
			if (selectedMenuItem.getMenuFragmentClassName().equals(LoginTabFragment.class.getName())) {
				
				hideSoftKeyboard(getActivity());
				
				try {
					mDrawerLayout.closeDrawer(layoutView);
				} catch (Exception e) {
					
				}
				
				LoginDialog dialog = new LoginDialog(getActivity());
				ciscoDialog = dialog;
				dialog.show();				
				
			} else 
			if (selectedMenuItem.getMenuFragmentClassName().equals(LayarFragment.class.getName())) {
				
				// Starts the playback activity with its key extra. Both positions are reset to -1,
				// so the back handler does not treat this entry as the screen in the container.
				Intent i = new Intent(getActivity(), VideoPlayback.class);
				i.putExtra("VideoPlaybackKey", "VIDEO_PLAYBACK_KEY_PLACEHOLDER");
				startActivity(i);
				
				currentPos = -1;
				currentGroupPos = -1;

			} else {


				// The logout entry is recognised by its title, compared without regard to case,
				// not by its class name.
				if (selectedMenuItem.getTitle().equalsIgnoreCase("Log out")) {
		        	Logout logout = new Logout(getActivity());
		        	logout.doLogout();
		        } else {
					if (selectedMenuItem.getMenuFragmentClassName().equals(LoginFragment.class.getName())) {
						mDrawerLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
					}
					
					if (selectedMenuItem.getMenuFragmentClassName().equals(HtmlFragment.class.getName())) {
						mDrawerLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
					}

					// The title is set from the entry only once ActionBarHelper exists, that is,
					// after setView.
					if (mActionBar != null) {
						((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
						((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(selectedMenuItem.getTitle());
					}
					
					
					try {
						// Any other class name is instantiated reflectively with the entry's
						// bundle. A failure such as an unknown class is printed, and no
						// transaction is committed.
						Fragment menuFragment = Fragment.instantiate(getActivity(), selectedMenuItem.getMenuFragmentClassName(), 
								selectedMenuItem.getMenuFragmentBundle());
		
						ft.replace(R.id.fragment_container, menuFragment, selectedMenuItem.getMenuFragmentClassName());
						ft.addToBackStack("");
			
						ft.commit();
					} catch (Exception e) {
						e.printStackTrace();
					}
		        }
		        
				try {
					mDrawerLayout.closeDrawer(layoutView);
				} catch (Exception e) {
					
				}
		        // Rows are matched on title through a bound ? argument, so every channel row with
		        // that title has its status set to NULL. Any failure is ignored.
		        try {
		        	// clear the channel's status once it has been opened
		        	if(selectedMenuItem.getStatus() != null) {
		        		   ContentValues values = new ContentValues();
		        		   values.putNull("status");

		        		   getActivity().getContentResolver().update(
		        		       CiscoContract.Channels.CONTENT_URI,
		        		       values,                      // the columns to update
		        		       NewsProvider.createFullColumnName("channels", "title") + " = ?",                    // the column to select on
		        		       new String[] {selectedMenuItem.getTitle()}                      // the value to compare to
		        		   );	        		
		        	}
		        } catch (Exception e) {
		        	
		        }
			}
		}
	}
	
	/**
	 * True from API 23, the level at which runtime permission requests apply.
	 */
	private boolean shouldAskPermission() {
		return (Build.VERSION.SDK_INT > 22);
	}

	/**
	 * Resets a menu row's title to the normal sub-section colour in a regular light sans-serif
	 * face.
	 */
	private void unhighlightCurrentRow(View selectedItem) {

		TextView textView = (TextView) selectedItem .findViewById(R.id.txtMenuItemTitle);
		textView.setTextColor(getResources().getColor(R.color.menu_subSection));
		textView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
	}

	/**
	 * Bold, selected-colour counterpart of unhighlightCurrentRow, applied to the same title view.
	 */
	private void highlightCurrentRow(View selectedItem) {

		TextView textView = (TextView) selectedItem .findViewById(R.id.txtMenuItemTitle);
		textView.setTextColor(getResources().getColor(R.color.menu_subSection_selected));
		textView.setTypeface(Typeface.create("sans-serif-light", Typeface.BOLD));
	}

	private ActionBarHelper createActionBarHelper() {
		return new ActionBarHelper();
	}

	
	/**
	 * The last dialog shown from the drawer, kept so onConfigurationChanged can rotate it while it
	 * is showing.
	 */
	CiscoDialog ciscoDialog;
	public WebImageView menuIconLogin;
	/**
	 * A locked child is not opened. The selection is cleared, the drawer closed, and a login
	 * prompt receives the target class, server id and positions: tablets get a LoginDialog and
	 * phones get LoginFragment in the container. For an unlocked child, the positions are recorded
	 * before setSelectedMenuItem, and changeSelection runs after it. Returning false leaves the
	 * list's default child-click handling in place.
	 */
	private class DrawerItemClickListener implements OnChildClickListener {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {

			MenuExpandableItem selectedMenuItem = mMenuAdapter.getChild(groupPosition, childPosition);
			if(selectedMenuItem.isLocked()) {
				
				mMenuAdapter.clearAllClicked();
				mMenuAdapter.updateSelection();

				try {
					mDrawerLayout.closeDrawer(layoutView);
				} catch (Exception e) {
					
				}

				if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE ||
						(getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
					
					hideSoftKeyboard(getActivity());

					Bundle bundle = new Bundle();
					bundle.putBoolean("locked_content", true);
					bundle.putString("locked_fragment", selectedMenuItem.getMenuFragmentClassName());
					bundle.putString("locked_server_id", selectedMenuItem.getServerId());
					bundle.putInt("locked_group_position", groupPosition);
					bundle.putInt("locked_ghild_position", childPosition);

					LoginDialog dialog = new LoginDialog(getActivity(), bundle);
					ciscoDialog = dialog;
					dialog.show();
				} else {
					Bundle bundle = new Bundle();
					bundle.putBoolean("locked_content", true);
					bundle.putString("locked_fragment", selectedMenuItem.getMenuFragmentClassName());
					bundle.putString("locked_server_id", selectedMenuItem.getServerId());
					bundle.putInt("locked_group_position", groupPosition);
					bundle.putInt("locked_ghild_position", childPosition);

					String menuFragmentName;
					Fragment menuFragment = Fragment.instantiate(getActivity(), LoginFragment.class.getName(), bundle);
					menuFragmentName = LoginFragment.class.getName();
					
					if (mDrawerLayout != null) {
						mDrawerLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
					}
					
					FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
					ft.replace(R.id.fragment_container, menuFragment, menuFragmentName);
					ft.addToBackStack("");
					ft.commit();
				}
			} else {
				currentPos = childPosition;
				currentGroupPos = groupPosition;
				setSelectedMenuItem(selectedMenuItem);
				mMenuAdapter.changeSelection(groupPosition, childPosition);
			}
			return false;
		}
	}

	/**
	 * Header groups return false, so the list expands or collapses them. A non-header group with a
	 * class name opens like a child, with currentPos set to -1. Every non-header group returns
	 * true, which consumes the click so it does not toggle.
	 */
	private class DrawerGroupClickListener implements OnGroupClickListener {

		@Override
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

			boolean processed = true;
			
			MenuExpandableItem selectedMenuGroup = mMenuAdapter.getGroup(groupPosition);
			if(selectedMenuGroup.isHeader()) {
				processed = false;
			} else if(selectedMenuGroup.getMenuFragmentClassName() != null) {
				currentGroupPos = groupPosition;
				currentPos = -1;
				
				setSelectedMenuItem(selectedMenuGroup);
				mMenuAdapter.changeSelection(groupPosition);
			}
			
			
			return processed;
		}
	}

	/**
	 * Wraps the support action bar captured at construction, so it must be created after
	 * setSupportActionBar. mTitle is the title restored on close, and onDrawerClosed also copies
	 * it into fragmentTitle, which init reapplies.
	 */
	private class ActionBarHelper {

		private final ActionBar mActionBar;
		private CharSequence mDrawerTitle;
		private CharSequence mTitle;

		private ActionBarHelper() {
			mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		}

		public void init() {
			// Both titles start from the activity's title.
			mTitle = mDrawerTitle = getActivity().getTitle();

			if (mDrawerLayout != null) {

				if (mActionBar != null) {
					
					mActionBar.setDisplayHomeAsUpEnabled(true);
					mActionBar.setHomeButtonEnabled(true);

				}

				// A stored fragmentTitle is applied only while the left drawer is closed.
				if (!mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
					if (fragmentTitle != null && mActionBar != null) {
						mActionBar.setTitle(fragmentTitle);
					}
				}
			}
		}
		
		public void setTitle(CharSequence title) {
			mTitle = title;
			
		}

		/** Called when a drawer has settled in a completely open state. */
		public void onDrawerOpened() {

		}

		/** Called when a drawer has settled in a completely closed state. */
		public void onDrawerClosed() {
			if(mActionBar != null) {
					mActionBar.setTitle(mTitle);
			}
			
			fragmentTitle = mTitle;
		}
	}
	
	/**
	 * Replaces the shared adapter with a freshly initialised one and attaches it. It must follow
	 * setView, which sets listView. Groups are not expanded here, unlike in setView.
	 */
	public void refreshMenu() {
		mMenuAdapter = new MenuExpandableAdapter(getActivity());
		mMenuAdapter.initialize();
		listView.setAdapter(mMenuAdapter);
	}

	/**
	 * Forwards each drawer event to mDrawerToggle. On open it also reinitialises the adapter; on
	 * open and close it notifies ActionBarHelper and invalidates the options menu, which reruns
	 * onPrepareOptionsMenu.
	 */
	private class DemoDrawerListener implements DrawerLayout.DrawerListener {

		@Override
		public void onDrawerOpened(View drawerView) {
			
			if (mMenuAdapter != null) {
				mMenuAdapter.initialize();
				mMenuAdapter.notifyDataSetChanged();
			}
			
			mDrawerToggle.onDrawerOpened(drawerView);
			
			if (mActionBar != null) {
				mActionBar.onDrawerOpened();
			}
			getActivity().supportInvalidateOptionsMenu();
		}

		@Override
		public void onDrawerClosed(View drawerView) {
			mDrawerToggle.onDrawerClosed(drawerView);
			
			if (mActionBar != null) {
				mActionBar.onDrawerClosed();
			}
			getActivity().supportInvalidateOptionsMenu();
		}

		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {
			mDrawerToggle.onDrawerSlide(drawerView, slideOffset);
		}

		@Override
		public void onDrawerStateChanged(int newState) {
			mDrawerToggle.onDrawerStateChanged(newState);
		}
	}


}
