/*
 * Shows the child product categories of one channel in a pull-to-refresh list and asks a
 * background broadcast to refresh them from a remote search query. Extras in the launching intent
 * give the parent channel id, the title and the content type. A CursorLoader fills the list from
 * the channels provider, and its first result starts a download through startService. The
 * ProductBroadcastReceiver then hides the progress bar, shows errors and ends the pull-to-refresh.
 * When launched with the external flag, the activity runs with no display and either forwards to
 * the sub-category named in ExternalData or relaunches itself in normal mode.
 */
package com.cisco.androidcisco.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cisco.androidcisco.R;
import com.cisco.androidcisco.database.CiscoContract;
import com.cisco.androidcisco.model.Channel;
import com.cisco.androidcisco.provider.NewsProvider;
import com.cisco.androidcisco.service.AlarmReceiver;
import com.cisco.androidcisco.ui.adapters.ProductCategoryListAdapter;
import com.cisco.androidcisco.utils.AppUtils;
import com.cisco.androidcisco.utils.ExternalData;
import com.cisco.androidcisco.utils.GAManager;
import com.cisco.androidcisco.utils.Login;
import com.cisco.androidcisco.utils.Logout;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONObject;

public class ProductCategoryActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>{
	
	/**
	 * Starts with no cursor; it gets one only through swapCursor in onLoadFinished, and is emptied
	 * in onLoaderReset.
	 */
	private SimpleCursorAdapter mListAdapter;
	
	MaterialProgressBar materialProgressBar;
	Channel channel;
	/**
	 * False until the first loader result has started a refresh, so later results only swap the
	 * cursor and do not download again.
	 */
	Boolean isUpdate = false;
	/**
	 * Holds the escaped category name built by both refresh paths from the channel's JSON data.
	 */
	String category;
	
	/**
	 * Extra keys read from this activity's own intent; the sub-category activity is given its
	 * extras under literal keys instead.
	 */
	public final static String BUNDLE_OPTIONS_CHANNEL_TITLE		= "ProductCategoryActivity.CHANNEL_TITLE";
	public final static String BUNDLE_OPTIONS_PARENT_ID			= "ProductCategoryActivity.PARENT_ID";
	public final static String BUNDLE_OPTIONS_TYPE_CONTENT		= "TYPE_CONTENT";
	
	private ListView mList;
	private PtrClassicFrameLayout mPtrFrame;
	
	private ProductBroadcastReceiver receiver;
	/**
	 * Registered in onCreate for the message-processed action, so it runs on every such broadcast
	 * until onDestroy.
	 */
	public class ProductBroadcastReceiver extends BroadcastReceiver {

        public ProductBroadcastReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
        	
        	materialProgressBar.setVisibility(View.GONE);
        	
			// The default of -1 means a broadcast without this extra is not treated as an error;
			// only 0 is.
			int resultCode = intent.getIntExtra("service_receiver_result_code", -1);
			
			//se peciona un error
            if (resultCode == 0) {
                AppUtils.setErrorShow(ProductCategoryActivity.this, intent.getStringExtra("service.error"));
                // The empty view replaces the list only when nothing is loaded yet, so stale rows
                // stay visible after a failed refresh.
                if(mListAdapter.getCount() == 0){
	                try{
		                LinearLayout empty = (LinearLayout)ProductCategoryActivity.this.findViewById(R.id.empty);
		                empty.setVisibility(View.VISIBLE);
		                mList.setVisibility(View.GONE);
	                }catch (Exception e) {
	                }
	            };
	            
            }
            
            // The flag is cleared first so that any later broadcast skips the external forwarding.
            if(isExternal){
            	isExternal = false;
				if(!ExternalData.getProductsCategory(ProductCategoryActivity.this).equals("")){
			        // The stored name has encoded spaces, e.g. "Data%20Center" becomes "Data
			        // Center", to match the title column.
			        Channel chanel = getProductsCategory(ExternalData.getProductsCategory(ProductCategoryActivity.this).replace("%20", " "));	
			        if(chanel != null){
			        	Intent i = new Intent(ProductCategoryActivity.this, ProductSubCategoryActivity.class); 
			        	i.putExtra("ProductSubCategoryActivity.PARENT_ID", String.valueOf(chanel.getId()));
			        	i.putExtra("ProductSubCategoryActivity.CHANNEL_TITLE", chanel.getTitle());
						// The content type is passed through from this activity's own extras.
						i.putExtra("TYPE_CONTENT", getIntent().getExtras().getString(BUNDLE_OPTIONS_TYPE_CONTENT));
						
						i.putExtra("external", true);
						i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						startActivityForResult(i, 2);
			        	finish();
				    }else
				 		finishExternal();
				}else
					 finishExternal();
			}

            // Reached on every broadcast, error or not, to close any open pull-to-refresh header.
            mPtrFrame.refreshComplete(); 
        }
	}
	
	public ProductCategoryActivity() {
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		 // Null only if onCreate failed before registering.
		 if (receiver != null) {
    	 	unregisterReceiver(receiver);
	    }
	}

	@Override
	public void onResume(){
		super.onResume();
		
		if(Login.IsLogin(this)){
			// A logged-in user whose token fails validation has the session logged out on each
			// resume.
			if(!Login.validateToken(this)){
				Logout logout = new Logout(getApplicationContext());
				logout.doSessionLogout();
			}
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Bundle b = getIntent().getExtras();
		if (b != null) {
			// Reports the screen view under the channel title, which may be null if the extra is
			// absent.
			GAManager.SendCurrentView(this, b.getString(BUNDLE_OPTIONS_CHANNEL_TITLE));
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_section);
		
		AppBarLayout appBarLayout = (AppBarLayout)findViewById(R.id.container_toolbar);
		appBarLayout.setVisibility(View.VISIBLE);
		
		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        
        Bundle b = getIntent().getExtras();
        
        // Extras must be present; a null bundle would throw here.
        if(b.getBoolean("external", false)){
        	isExternal = true;
        	setTheme(android.R.style.Theme_NoDisplay);
        }else{
        	if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        	setTheme(R.style.AppMy);
        }
		
		if (getSupportActionBar() != null)
			getSupportActionBar().setTitle(b.getString(BUNDLE_OPTIONS_CHANNEL_TITLE));
				
    	materialProgressBar = (MaterialProgressBar)findViewById(R.id.material_progress_bar);
    	materialProgressBar.setVisibility(View.VISIBLE);
    	
    	mList = (ListView) findViewById(R.id.lv_items);
		
		// Empty column and view arrays leave the binding of each row to
		// ProductCategoryListAdapter.
		mListAdapter = new ProductCategoryListAdapter(this, R.layout.list_item_list_product_category_subcategory, null,
				new String[] {}, new int[] {});
		
		getSupportLoaderManager().initLoader(0, null, this);
		mList.setAdapter(mListAdapter);
		
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Cursor cursor = (Cursor) parent.getItemAtPosition(position);
				if (cursor != null) {
					Intent i = new Intent(ProductCategoryActivity.this, ProductSubCategoryActivity.class); 
					// Indexes 0 and 1 match the "_id" and "title" columns of the loader projection
					// in onCreateLoader.
					i.putExtra("ProductSubCategoryActivity.PARENT_ID", cursor.getString(0));
					i.putExtra("ProductSubCategoryActivity.CHANNEL_TITLE", cursor.getString(1));
					i.putExtra("TYPE_CONTENT", getIntent().getExtras().getString(BUNDLE_OPTIONS_TYPE_CONTENT));
					startActivity(i);
				}
			}
		});
		
        channel = new Channel();
		// The parent id extra must be an integer string, or Integer.valueOf throws
		// NumberFormatException; the channel is then replaced by the row read for that id.
		channel.setId(Integer.valueOf(b.getString(BUNDLE_OPTIONS_PARENT_ID)));
		channel = channel.getChannelByID(getContentResolver());
		
        if (receiver == null) {
        	IntentFilter filter = new IntentFilter(
                            "com.cisco.androidcisco.intent.action.MESSAGE_PROCESSED");
        	
        	receiver = new ProductBroadcastReceiver();
        	registerReceiver(receiver, filter);
        }
        
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.pull_to_refresh);
        
	    // Ties the stored last-update time shown in the refresh header to this activity.
	    mPtrFrame.setLastUpdateTimeRelateObject(this);
	    mPtrFrame.setPtrHandler(new PtrHandler() {
			
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				try{
					// Any failure, such as data that is not JSON or lacks "iaCategory_meta", ends
					// the refresh at once instead of leaving the header spinning.
					JSONObject json = new JSONObject(channel.getData());
					category		= json.getString("iaCategory_meta");
					// Spaces become an escaped, URL-encoded sequence before the name is spliced
					// into the query string.
					category		= category.replaceAll(" ", "%5C%20");
				
					String category_det = "http://searchservice.example/search?appID=YOUR_APP_ID&start=0&rows=2147483647&fq=cid:176&fq=iaCategory_meta:"+category+"&fl=thumbnail&fl=iaCategory_meta&fl=iaSubCategory_meta&sort=iaSubCategory_meta%20asc&q=*&group=true&group.field=iaSubCategory_meta&group.sort=thumbnail%20desc";

					startService(category_det, String.valueOf(channel.getId()));
				} catch(Exception e){
					frame.refreshComplete();
					
				}
			}
			
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Allows a pull only when the list is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
	}
	
	/**
	 * Exceptions are swallowed, so a missing focused view, where getCurrentFocus returns null,
	 * just leaves the keyboard as it is.
	 */
	public void hideSoftKeyboard(Activity activity){
		 try 
		    {
			 if (activity != null) 
		        {
			        // From API 11 the keyboard is hidden through the input method service; older
			        // versions only set the window's soft input mode.
			        if (Build.VERSION.SDK_INT >= 11) {
			            InputMethodManager inputMethodManager = 
			                (InputMethodManager) activity
			                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
			            inputMethodManager.hideSoftInputFromWindow(
			                    activity.getCurrentFocus().getWindowToken(), 0);
			        } else {
			            activity.getWindow().setSoftInputMode(
			                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);}
		        }
		    } catch (Exception e) {}
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 2 closes this activity; any other result goes through finishExternal,
		// which does nothing unless the external flag is set.
		if (resultCode == 2){
			finish();
		}else{
			finishExternal();
		}
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle data) {
		Bundle b = getIntent().getExtras();
		
		// Selects every channel whose parent_id equals the parent id extra, with no sort order.
		CursorLoader cursorLoader = new CursorLoader(this, CiscoContract.Channels.CONTENT_URI, new String[] {
				"_id", "title", "type", "data", "icon_uri", "is_show_icon", "image_default" }, NewsProvider
				.createFullColumnName("channels", "parent_id") + " = ? ", new String[] { b.getString(BUNDLE_OPTIONS_PARENT_ID) }, null);
		return cursorLoader;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
		}
		// Returns true for every item, so no menu selection is passed on.
		return true;
	}
	

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if(cursor != null){
			// On the first result a download is started, and an empty cursor is not swapped in,
			// e.g. 0 rows keep the adapter empty until the refreshed data reloads; later results
			// are always swapped.
			if(!isUpdate){
				materialProgressBar.setVisibility(View.VISIBLE);
				/**
				 * Actualizar
				 */
				try{
					JSONObject json = new JSONObject(channel.getData());
					category		= json.getString("iaCategory_meta");
					category		= category.replaceAll(" ", "%5C%20");
					
					String category_det = "http://searchservice.example/search?appID=YOUR_APP_ID&start=0&rows=2147483647&fq=cid:176&fq=iaCategory_meta:"+category+"&fl=thumbnail&fl=iaCategory_meta&fl=iaSubCategory_meta&sort=iaSubCategory_meta%20asc&q=*&group=true&group.field=iaSubCategory_meta&group.sort=thumbnail%20desc";

					startService(category_det, String.valueOf(channel.getId()));
					
				} catch(Exception e){
					// Hides the progress bar because no broadcast will arrive to hide it.
					materialProgressBar.setVisibility(View.GONE);
				}
				
				if (cursor.getCount() != 0)
					mListAdapter.swapCursor(cursor);
				
				isUpdate = true;
			}else{
				mListAdapter.swapCursor(cursor);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		mListAdapter.swapCursor(null);
	}
	
	/**
	 * The request goes to AlarmReceiver as a broadcast with request type 7, the URL and the parent
	 * id; results come back through ProductBroadcastReceiver.
	 */
	private void startService(String url, String id) {
		Intent intent = new Intent(this, AlarmReceiver.class);
		intent.putExtra("com.cisco.androidcisco.requestType", 7);
		intent.putExtra("URL_DOWNLOAD", url);
		intent.putExtra("CHANNEL_PARENT_ID", id);
		sendBroadcast(intent);
	}
	
	/**
	 * Set in onCreate when the external extra is true, cleared in the receiver after its first
	 * broadcast.
	 */
	private boolean isExternal = false;
	
	private void finishExternal(){
		Bundle b = getIntent().getExtras();
    	
    	// Only an external launch is relaunched; otherwise the method has no effect.
    	if(b.getBoolean("external", false)){
    		Intent intent= getIntent();
            b.putBoolean("external", false);
            // The bundle is written back so the relaunched intent carries external=false and opens
            // with the normal theme.
            intent.putExtras(b);
            
            startActivity(intent);
            finish();
    	}
    	
	}
	
	//Consulta la categoría de producto por nombre.
	private Channel getProductsCategory(String name){
		 Channel chanel = null;
		 
		 // Matches a single child of the current channel by exact title and by type
		 // "products_category".
		 Cursor cursor = getContentResolver().query(CiscoContract.Channels.CONTENT_URI, new String[] {
	                "_id", "title" }, NewsProvider
	                .createFullColumnName("channels", "parent_id")
	                + " = ? AND " + NewsProvider.createFullColumnName(
	                "channels", "title") +
	                " = ? AND "+ NewsProvider.createFullColumnName(
			                "channels", "type") +
			                " = ?",
	                new String[] { String.valueOf(channel.getId()), name, "products_category" }, null);
		 
		 try{
			// Only the first matching row is used; no match leaves the result null.
			if (cursor != null && cursor.moveToFirst()){
				 int i = 0;
				 chanel = new Channel();
				 chanel.setId(cursor.getInt(i++));
				 chanel.setTitle(cursor.getString(i++));
			}
		 }catch (Exception e) {
		 } finally {
			 if (cursor != null) {
				 cursor.close();
			 }
		 }
		 
		 // Null when nothing matched or the query threw; the cursor is closed in every case.
		 return chanel;
	}
	
}
