/*
 * Lists stored push notifications in a swipeable list. Loader 0 starts in onActivityCreated once
 * the adapter exists, and onLoadFinished swaps in the cursor and toggles the empty message.
 * Tapping a row that is not swiped open passes its fields to the message dialog activity. The
 * delete button removes every push row with that notification id. Rows use two view types based on
 * the read flag, and a date matching today's or yesterday's formatted date is shown as "Today" or
 * "Yesterday".
 */
package com.cisco.androidcisco.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cisco.androidcisco.R;
import com.cisco.androidcisco.actionbar.ActionBarSettings;
import com.cisco.androidcisco.database.CiscoContract;
import com.cisco.androidcisco.parseicons.ImageLoader;
import com.cisco.androidcisco.provider.NewsProvider;
import com.cisco.androidcisco.ui.activity.DialodActivityInternal;
import com.cisco.androidcisco.ui.adapters.SimpleCursorSwipeAdapter;
import com.cisco.androidcisco.utils.GAManager;
import com.daimajia.swipe.SwipeLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class PushFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

	public static final String BUNDLE_OPTIONS_TITLE = "TITLE";
	private ListView mList;
	private PushListAdapter mListAdapter;
	private TextView empty;
	

	@Override
	public void onStart(){
		super.onStart();
		
		//Track the screen view.
		if (getArguments().getString(BUNDLE_OPTIONS_TITLE) != null){
			GAManager.SendCurrentView(getActivity(), getArguments().getString(BUNDLE_OPTIONS_TITLE));
		}		
	}

	@Override
	public void onResume(){
		super.onResume();	
		
	    if (mListAdapter != null) {
	    	// Rebinds the visible rows from the current cursor when the fragment returns to the
	    	// foreground.
	    	mListAdapter.notifyDataSetChanged();
	    }
	}			
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_push_list, container, false);
		
		//Initial settings actionbar.
		((AppCompatActivity) getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		ActionBarSettings.setSettingActionBar(((AppCompatActivity) getActivity()).getSupportActionBar(), null);
		
		mList = (ListView) view.findViewById(R.id.lv_my_offline_files);
		empty = (TextView) view.findViewById(R.id.tv_title_message);

		setHasOptionsMenu(true);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		
		// The adapter is created before the loader starts, so onLoadFinished always has an adapter
		// to swap into; mList was set in onCreateView.
		mListAdapter = new PushListAdapter(getActivity(), R.layout.push_list_item, null, new String[] {}, new int[] {});
		mList.setAdapter(mListAdapter);
		getLoaderManager().initLoader(0, null, this);
		
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
		
		// The adapter reads this projection by position: 1 notification_id, 2 message, 3
		// message_id, 4 app_message_id, 5 push_url, 6 is_read, 7 resend_id, 8 is_read, 9 date.
		// Reordering it changes what every row shows and sends.
		final Loader<Cursor> cursorLoader = new CursorLoader(getActivity(), 
				CiscoContract.Pushes.CONTENT_URI,
				new String[] {
					"_id", 					
					"notification_id",
					"message",
					"message_id",
					"app_message_id",
					"push_url",
					"is_read",
					"resend_id",
					"is_read",
					"date"
				}, 
				null,
				null,
				null);

		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> arg0, Cursor cursor) {
		if (cursor != null){
			mListAdapter.swapCursor(cursor);
			// An empty result shows the message; any rows hide it.
			if (cursor.getCount() == 0){
				empty.setVisibility(View.VISIBLE);
			} else {
				empty.setVisibility(View.GONE);
			}
		}	
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {
		mListAdapter.swapCursor(null);		
	}
	
	/**
	 * Deletes every push row with this notification_id, and does so only while the fragment is
	 * attached to an activity.
	 */
	private void deleteNotification(int notificationId){
		if (getActivity() != null){
			getActivity().getContentResolver().delete(
					CiscoContract.Pushes.CONTENT_URI, 
					NewsProvider.createFullColumnName("push", "notification_id") + " = ?", 
					new String[] { String.valueOf(notificationId) });	
		}
		if (mListAdapter != null){
			mListAdapter.notifyDataSetChanged();
		}
	}	
	/**
	 * Builds the same "MMMM dd, yyyy" text in US locale as getTodayDateString; a stored date must
	 * match it exactly to be labelled "Yesterday".
	 */
	private String getYesterdayDateString() {
	    SimpleDateFormat dateFormat = new SimpleDateFormat(
	            "MMMM dd, yyyy", Locale.US);
	    Calendar cal = Calendar.getInstance();
	    // Calendar.add rolls over month and year, so on the first day of a month this gives the
	    // last day of the previous one.
	    cal.add(Calendar.DATE, -1);
	    return dateFormat.format(cal.getTime());
	}	
	private String getTodayDateString() {
	    SimpleDateFormat dateFormat = new SimpleDateFormat(
	            "MMMM dd, yyyy", Locale.US);
	    Calendar cal = Calendar.getInstance();
	    return dateFormat.format(cal.getTime());
	}	
	private class PushListAdapter extends SimpleCursorSwipeAdapter {
		private final LayoutInflater mInflater;		
		private final int mListItemLayoutId;		
		public ImageLoader imageLoader; 

	    
	    public PushListAdapter(Context context, int layout, Cursor c, String[] from, int[] to){
			super(context, layout,c, from, to, 0);
			mInflater = LayoutInflater.from(context);
			mListItemLayoutId =  layout;
	        imageLoader=new ImageLoader(mContext);
	    }
	    
		@Override
		public void fillValues(final int pos, View convertView) {
			final SwipeLayout swipeLayout = (SwipeLayout)convertView.findViewById(getSwipeLayoutResourceId(pos));

	        swipeLayout.getSurfaceView().setOnClickListener(new View.OnClickListener()
	        {
	            @Override
	            public void onClick(View v)
	            {
	            	// A tap on a row that is swiped open does nothing, so the tap does not open
	            	// the dialog while the delete button is showing.
	            	if (!swipeLayout.getOpenStatus().equals(SwipeLayout.Status.Open)) {
		        		Cursor cursor = (Cursor) getItem(pos);
		                Intent mIntent = new Intent(getActivity(),
		                		DialodActivityInternal.class);
		                mIntent.putExtra("NOTIFICATION_ID",
		                        cursor.getInt(1));
		                mIntent.putExtra(
		                		"APP_MESSAGE_ID",
		                        cursor.getString(4));
		                mIntent.putExtra("MESSAGE_ID",
		                        cursor.getString(3));
		                mIntent.putExtra("RESEND_ID",
		                        cursor.getString(7));		
		                mIntent.putExtra("MESSAGE",
		                        cursor.getString(2));
		                mIntent.putExtra("URL",
		                        cursor.getString(5));
		                mIntent.putExtra("IS_READ",
		                        cursor.getInt(8));	
		                mIntent.putExtra("DATE",
		                        cursor.getString(9));		
		                startActivity(mIntent);	
					    mListAdapter.notifyDataSetChanged();
	            	}
	            }
	        });			
	    	
	        convertView.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {

	            @Override
	            public void onClick(View view) {
	        		Cursor cursor = (Cursor) getItem(pos);
	        		// The row closes without animation before its data is deleted.
	        		swipeLayout.close(false);
	            	deleteNotification(cursor.getInt(1));
	            }
	        });		    	
	    }

	    @Override
	    public View newView(Context context, Cursor cursor, ViewGroup parent) {
	        final View view = mInflater.inflate(mListItemLayoutId, parent, false);
	        bindView(view, context, cursor);
	        return view;
	    }	       
	    
	    @Override  
	    public int getViewTypeCount() {  
	        // Matches the two values returned by getItemViewType: 0 for read rows and 1 for unread
	        // rows.
	        return 2;  
	    }  
	    private int getItemViewType(Cursor cursor) {  
            // Column 6 is is_read; "1" gives 0 (read), and any other value gives 1 (unread).
            return cursor.getString(6).equals("1") ? 0 : 1; //0 - read, 1 - not read 
	    }  
	      
	    @Override  
	    public int getItemViewType(int position) {  
            Cursor cursor = (Cursor) this.getItem(position);  
	        return getItemViewType(cursor);  
	    }          
	    
	    @Override
		public long getItemId(int position) {
			// The item id is the list position, not the row's _id.
			return position;
		}
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			if (cursor != null) {
		        final TextView tvNewsItemTitle = (TextView) view.findViewById(R.id.tv_home_item_title);
		        final TextView tvNewsItemDate = (TextView) view.findViewById(R.id.tv_home_item_date);
		        ImageView img_thumb = (ImageView) view.findViewById(R.id.img_thumb);
		        img_thumb.setVisibility(View.GONE);
		        tvNewsItemTitle.setText(cursor.getString(2));
                if (cursor.getString(9)!=null && !cursor.getString(9).equals(""))
                {
                    // Compared as text, so "Today" and "Yesterday" appear only when the stored
                    // date uses the same format and locale as the helpers.
                    if (cursor.getString(9).equals(getTodayDateString())){
                    	tvNewsItemDate.setText("Today");
                    } else if (cursor.getString(9).equals(getYesterdayDateString())){
                    	tvNewsItemDate.setText("Yesterday");
                    } else {
                    	tvNewsItemDate.setText(cursor.getString(9));
                    }
                }
				
		        // Read rows get a normal light title and unread rows a bold one.
		        if (getItemViewType(cursor.getPosition()) == 0) {
		        	tvNewsItemTitle.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
			    } else {
			        tvNewsItemTitle.setTypeface(Typeface.create("sans-serif-light", Typeface.BOLD));
			    }
			}
		}

		@Override
		public void closeAllItems() {
		}

		@Override
		public int getSwipeLayoutResourceId(int position) {
			return R.id.swipe;
		}

		@Override
		public View generateView(int position, ViewGroup parent) {
			return null;
		}	
	}
}
