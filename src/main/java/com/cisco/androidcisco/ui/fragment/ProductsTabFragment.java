/*
 * Shows the child channels of one products channel in a staggered grid and opens a category screen
 * when one is tapped. onCreateView picks the channel from the arguments. When no title was passed,
 * queryID instead finds the first channel of type "products" and writes its id and title back into
 * the arguments. It then restarts loader 0 against that id as parent_id. The first load shows the
 * progress bar and broadcasts a refresh request, as does pull-to-refresh. ProductBroadcastReceiver
 * reacts to the result: it hides the bar, shows the empty view on failure with no rows, and for an
 * external launch jumps to a named products group or falls back through finishExternal.
 */
package com.cisco.androidcisco.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.cisco.androidcisco.R;
import com.cisco.androidcisco.actionbar.ActionBarSettings;
import com.cisco.androidcisco.database.CiscoContract;
import com.cisco.androidcisco.model.Channel;
import com.cisco.androidcisco.provider.NewsProvider;
import com.cisco.androidcisco.service.AlarmReceiver;
import com.cisco.androidcisco.ui.activity.ProductCategoryTabActivity;
import com.cisco.androidcisco.ui.adapters.ProductTabGroupsListAdapter;
import com.cisco.androidcisco.ui.elements.gridview.StaggeredGridView;
import com.cisco.androidcisco.utils.AppUtils;
import com.cisco.androidcisco.utils.ExternalData;
import com.cisco.androidcisco.utils.GAManager;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class ProductsTabFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
	
	public static final String BUNDLE_OPTIONS_CHANNEL_ID = "ProductsFragment.CHANNEL_ID";
	public static final String BUNDLE_OPTIONS_CHANNEL_TITLE = "ProductsFragment.CHANNEL_TITLE";
	public static final String BUNDLE_OPTIONS_TYPE_CONTENT = "TYPE_CONTENT";
	
	private StaggeredGridView mList;
	private SimpleCursorAdapter mListAdapter;	
	/**
	 * Channel id as text, sent as CHANNEL_PARENT_ID by startService; onCreateView sets it from the
	 * arguments before the loader can trigger the first refresh.
	 */
	private String id = "";
	/**
	 * Stays false until the first onLoadFinished, so the automatic refresh request is sent only
	 * once per fragment instance.
	 */
	Boolean isUpdate = false;
	private ProductBroadcastReceiver receiver;
	Channel channel;
	ActionBar actionBar;

	MaterialProgressBar materialProgressBar;
	private PtrClassicFrameLayout mPtrFrame;
	View view;
	/**
	 * Row count of the latest load; the receiver reads it to decide whether the empty view
	 * replaces the grid.
	 */
	int count;
	
	@Override
	public void onStart(){
		super.onStart();
		
		//Track the screen view.
		if (getArguments() != null) {
			GAManager.SendCurrentView(getActivity(), getArguments().getString(BUNDLE_OPTIONS_CHANNEL_TITLE));
		}
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		materialProgressBar.setVisibility(View.GONE);
		if (receiver != null){
			getActivity().unregisterReceiver(receiver);
		}
	}	

	/**
	 * True when the fragment was created without a channel title. The receiver clears it the first
	 * time it handles an external launch, so later broadcasts do not repeat the redirect.
	 */
	private Boolean isExternal = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// "-10" marks a normal launch where queryID was not called, while queryID itself returns
		// "-3" when no products channel exists.
		String idExternal = "-10";
		// A missing title marks an external launch, and queryID fills the arguments so the code
		// below reads them as if they had been passed normally.
		if (getArguments().getString(BUNDLE_OPTIONS_CHANNEL_TITLE) == null) {
			idExternal = queryID();
			isExternal = true;
		}		
		
		if (!isExternal) {
			//Initial settings actionbar.
			ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			ActionBarSettings.setSettingActionBar(actionBar, null);
		}
		
		setHasOptionsMenu(true);
		
		// Inflate the layout for this fragment
		view = inflater.inflate(R.layout.fragment_products_tab, container, false);

		materialProgressBar = (MaterialProgressBar) view.findViewById(R.id.material_progress_bar);
		
		mList = (StaggeredGridView) view.findViewById(R.id.gv_products);
		if (getArguments() != null){		
			// The adapter starts with no cursor, and onLoadFinished swaps one in.
			mListAdapter = new ProductTabGroupsListAdapter(getActivity(), R.layout.list_item_product_tab_group, null, new String[] {},	new int[] {});
			mList.setAdapter(mListAdapter);
			
			mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
					// The row cursor follows onCreateLoader's projection: column 0 is _id, passed
					// as the parent id, and column 1 is title.
					Cursor cursor = (Cursor) parent.getItemAtPosition(position);
					if(cursor != null){
	                    Bundle args = getArguments();
						// The category screen gets TYPE_CONTENT when given, otherwise the channel
						// title.
						String typeContent = args.getString(BUNDLE_OPTIONS_TYPE_CONTENT);
						if (typeContent == null){
							typeContent = args.getString(BUNDLE_OPTIONS_CHANNEL_TITLE);
						}						
						id = String.valueOf(args.getInt(BUNDLE_OPTIONS_CHANNEL_ID));
	                    
						Intent i = new Intent(getActivity(), ProductCategoryTabActivity.class );
						i.putExtra("ProductCategoryActivity.CHANNEL_TITLE", cursor.getString(1));
						i.putExtra("ProductCategoryActivity.PARENT_ID", cursor.getString(0));
						i.putExtra(BUNDLE_OPTIONS_TYPE_CONTENT, typeContent);
						
						startActivity(i);
	
					}				
				}
			});
	        
	        // "-3" means no products channel was found.
	        if (idExternal.equals("-10") || !idExternal.equals("-3")) {

		        String title = getArguments().getString(ProductsTabFragment.BUNDLE_OPTIONS_CHANNEL_TITLE);
				
				id = String.valueOf(getArguments().getInt(BUNDLE_OPTIONS_CHANNEL_ID));
				// Show the label in the action bar.
				try{
					((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
				}catch(Exception e){}
				
	            Bundle args = new Bundle();
	            args.putInt(BUNDLE_OPTIONS_CHANNEL_ID, getArguments().getInt(BUNDLE_OPTIONS_CHANNEL_ID));
	            
				channel = new Channel();
				channel.setId(getArguments().getInt(ProductsTabFragment.BUNDLE_OPTIONS_CHANNEL_ID));
				channel = channel.getChannelByID(getActivity().getContentResolver());
				
				// The null check keeps the receiver registered once even if onCreateView runs
				// again on the same instance.
				if (receiver == null){
					final IntentFilter filter = new IntentFilter("com.cisco.androidcisco.intent.action.MESSAGE_PROCESSED");
					receiver = new ProductBroadcastReceiver();						
					getActivity().registerReceiver(receiver, filter);	
				}
				// restartLoader drops any existing loader 0 and builds a new one, so the channel
				// in the current arguments is queried.
				getLoaderManager().restartLoader(0, args, this);
				
		        mPtrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.pull_to_refresh);
		        mPtrFrame.setLastUpdateTimeRelateObject(this);
		        mPtrFrame.setPtrHandler(new PtrHandler() {
	                @Override
	                public void onRefreshBegin(PtrFrameLayout frame) {
		        		startService();
	                }

	                @Override
	                public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
	                    // A pull starts a refresh only when the grid content cannot scroll further
	                    // up.
	                    return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
	                }
			});		        
	        } else {
	        	// An external launch with no products channel has nothing to show.
	        	finishExternal();
	        }
		}

		return view;
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first removes items added earlier by the activity or other fragments, so the
        // main menu is not shown twice.
        menu.clear();
        inflater.inflate(R.menu.main, menu);
    }
    
    @Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		
		// Selects channels whose parent_id equals the argument channel id. It reads getArguments
		// rather than the loader bundle, and the column order must stay as it is because the click
		// listener reads columns 0 and 1 by index.
		final Loader<Cursor> cursorLoader = new CursorLoader(getActivity(), 
				CiscoContract.Channels.CONTENT_URI,
				new String[] {
					"_id",
					"title",
					"type",
					"data",
					"icon_uri",
					"is_show_icon",
					"pubDate",
					"image_default"
				}, 
				
				NewsProvider.createFullColumnName("channels", "parent_id") + " = ? ",
				new String[] {
					String.valueOf(getArguments().getInt(BUNDLE_OPTIONS_CHANNEL_ID))
				},
				null);

		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (cursor != null){
			
			count = cursor.getCount();
			// On the first load an empty result is not swapped in, so the grid stays blank while
			// the refresh runs; every later load is swapped in regardless of its size.
			if (!isUpdate) {
				materialProgressBar.setVisibility(View.VISIBLE);
				startService();
				if (cursor.getCount() != 0){
					mListAdapter.swapCursor(cursor);	
				}
				isUpdate = true;
			} else {
				mListAdapter.swapCursor(cursor);
			}
		}	
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		mListAdapter.swapCursor(null);
	}
    
    public class ProductBroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
				materialProgressBar.setVisibility(View.GONE);

				// A code of 0 means the refresh failed; a missing extra gives -1 and is not
				// treated as failure.
				int resultCode = intent.getIntExtra("service_receiver_result_code", -1);
				if (resultCode == 0){
					AppUtils.setErrorShow(getActivity(), intent.getStringExtra("service.error"));
					
					// The empty view replaces the grid only when nothing has been loaded; rows
					// that are already shown stay visible after a failure.
					if (count == 0) {
						try {
							((LinearLayout) view.findViewById(R.id.empty)).setVisibility(View.VISIBLE);
							mList.setVisibility(View.GONE);
						} catch(Exception e) {}
					}				
				}

	    		if (isExternal && ExternalData.isExternalProducts(getActivity())) {
	    			
	    			// Cleared before the lookup, so this redirect runs at most once even if it
	    			// falls through to finishExternal.
	    			isExternal = false;
	    			if (!ExternalData.getProductsGroup(getActivity()).equals("")) {
	    				// The stored group name has "%20" turned into spaces, so "Data%20Center"
	    				// is looked up as "Data Center".
	    				Channel chanel = getProductsGroup(ExternalData.getProductsGroup(getActivity()).replace("%20", " "));
	    				if (chanel != null) {
	    	                Bundle args = getArguments();
	    					String typeContent = args.getString(BUNDLE_OPTIONS_TYPE_CONTENT);
	    					if (typeContent == null){
	    						typeContent = args.getString(BUNDLE_OPTIONS_CHANNEL_TITLE);
	    					}						
	    					id = String.valueOf(args.getInt(BUNDLE_OPTIONS_CHANNEL_ID));
	    	                
	    					Intent i = new Intent(getActivity(), ProductCategoryTabActivity.class );
	    					i.putExtra("ProductCategoryActivity.CHANNEL_TITLE", chanel.getTitle());
	    					i.putExtra("ProductCategoryActivity.PARENT_ID", String.valueOf(chanel.getId()));
	    					i.putExtra(BUNDLE_OPTIONS_TYPE_CONTENT, typeContent);
	    					i.putExtra("external", true);
							i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	    					startActivityForResult(i, 10);
	    					// The host activity is finished so that going back does not return to
	    					// this list.
	    					getActivity().finish();							
	    				} else {
	    					finishExternal();
	    				}
	    			} else {
	    				finishExternal();
	    			}
	    		}				

	    		// Ends the pull-to-refresh indicator after every result, including refreshes
	    		// started by onLoadFinished rather than by a pull.
	    		mPtrFrame.refreshComplete();
        }
    }		
    
	/**
	 * Nothing is started directly. It broadcasts to AlarmReceiver with request type 6, a download
	 * URL and the current id as the parent channel.
	 */
	private void startService() {
		//Ask the update receiver to refresh the products.
		Intent intent = new Intent(getActivity(), AlarmReceiver.class);
		intent.putExtra("com.cisco.androidcisco.requestType", 6);
		intent.putExtra("URL_DOWNLOAD", "http://search.example/search?appID=YOUR_APP_ID&start=0&rows=2147483647&fq=cid:176&fl=thumbnail&fl=iaCategory_meta&fl=iaSubCategory_meta&sort=iaCategory_meta%20asc&q=*&group=true&group.field=iaCategory_meta&group.sort=thumbnail%20desc");
		intent.putExtra("CHANNEL_PARENT_ID", id);
		getActivity().sendBroadcast(intent);	
	}
    
	/**
	 * Clears the stored external-products flag, relaunches the host activity with its own intent
	 * marked main_external true and external false, then finishes the current instance.
	 */
	private void finishExternal() {

		ExternalData.setExternalProducts(getActivity(), false);
		
		Bundle b = getActivity().getIntent().getExtras();
    	Intent intent = getActivity().getIntent();
        b.putBoolean("main_external", true);
        b.putBoolean("external", false);	        
        intent.putExtras(b);
    	startActivity(intent);	
    	getActivity().finish();		
	}    
	
	/**
	 * Returns the first "products" channel id as text, or "-3" when none matches. As a side effect
	 * it stores that channel's id and title in the arguments. The cursor is closed on every path.
	 */
	private String queryID(){
		String id = "-3";

		Cursor cursor = getActivity().getContentResolver().query(
				CiscoContract.Channels.CONTENT_URI, 
				new String[] {
					"_id",
					"title"
				}, 
				
				NewsProvider.createFullColumnName("channels", "type") + " = ?",
				new String[] { "products" },
				null);
		
		try {
			if (cursor != null && cursor.moveToFirst()) {
					id = String.valueOf(cursor.getInt(0));
	                getArguments().putInt(BUNDLE_OPTIONS_CHANNEL_ID, cursor.getInt(0));
	                getArguments().putString(BUNDLE_OPTIONS_CHANNEL_TITLE, cursor.getString(1));
			}
		} catch (Exception e){

		} finally {
			if (cursor != null)
				cursor.close();
		}	
		
		return id;
	}
	
	/**
	 * Finds a channel whose title matches exactly and whose type is "products_group", and returns
	 * a Channel holding only its id and title, or null when there is no match.
	 */
	private Channel getProductsGroup(String name) {
		Channel chanel = null;

		Cursor cursor = getActivity().getContentResolver().query(
				CiscoContract.Channels.CONTENT_URI, 
				new String[] {
					"_id",
					"title"
				}, 
				
				NewsProvider.createFullColumnName("channels", "title") + " = ? AND "
				+ NewsProvider.createFullColumnName("channels", "type") + " = ?",
				new String[] { name, "products_group" },
				null);
		
		try {
			if (cursor != null && cursor.moveToFirst()) {
				chanel = new Channel();
				chanel.setId(cursor.getInt(0));
				chanel.setTitle(cursor.getString(1));
			}
		} catch (Exception e){

		} finally {
			if (cursor != null)
				cursor.close();
		}	
		
		return chanel;
	}	
}
