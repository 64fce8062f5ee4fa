/*
 * Lists the user's saved items from the Saved content provider, filtered by the signed-in user
 * type and an optional title query, and opens or deletes them. A CursorLoader feeds rows to a
 * private SimpleCursorAdapter subclass that binds each row itself by column index and keeps the
 * set of checked cursor positions. Tapping a row opens a viewer activity chosen by the row's type
 * column. A long press starts a contextual action mode in which taps toggle selection and the
 * delete action removes every checked row. Creating the view also clears the active flag on saved
 * rows and refreshes the drawer menu through MainFragment's static adapter.
 */
package com.cisco.androidcisco.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cisco.androidcisco.R;
import com.cisco.androidcisco.actionbar.ActionBarSettings;
import com.cisco.androidcisco.database.CiscoContract;
import com.cisco.androidcisco.myofflinefiles.MyOfflineFile;
import com.cisco.androidcisco.parseicons.ImageLoader;
import com.cisco.androidcisco.provider.NewsProvider;
import com.cisco.androidcisco.ui.activity.EpubActivity;
import com.cisco.androidcisco.ui.activity.HomeVideoActivity;
import com.cisco.androidcisco.ui.activity.HtmlActivity;
import com.cisco.androidcisco.ui.activity.PdfActivity;
import com.cisco.androidcisco.utils.GAManager;
import com.cisco.androidcisco.utils.Login;

import java.util.HashSet;
import java.util.Set;

public class MyOfflineFilesFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>  {

    /**
     * Argument key for the optional title filter, read in onCreateLoader, where a null value means
     * no title filter is added.
     */
    public static final String BUNDLE_OPTIONS_GUERY = "query";
    /**
     * Empty-state label, shown by onLoadFinished only when the cursor has no rows and no dialog
     * builder exists.
     */
    private TextView empty;

    private ListView mList;
    private MyOfflineFilesListAdapter mListAdapter;

    /**
     * Non-null only while the contextual selection mode runs: it is set in
     * ActionModeCallback.onCreateActionMode and cleared in onDestroyActionMode. The click handlers
     * use it to choose between toggling selection and opening an item.
     */
    private ActionMode actionMode;
    /**
     * Stays null until showEmtyListDialog runs; once set, onLoadFinished keeps the empty label
     * hidden even for zero rows.
     */
    AlertDialog.Builder builder;


    /**
     * The query goes into the arguments bundle so it survives fragment re-creation; a null query
     * lists every saved row visible to the user type.
     */
    public static MyOfflineFilesFragment newInstance(String query) {
        Bundle fragmentBundle = new Bundle();
        fragmentBundle.putString(BUNDLE_OPTIONS_GUERY, query);

        MyOfflineFilesFragment fragment = new MyOfflineFilesFragment();
        fragment.setArguments(fragmentBundle);

        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        GAManager.SendCurrentView(getActivity(), "Bookmarks");
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends any running selection mode when the fragment leaves the foreground, which runs
        // onDestroyActionMode and clears all checked positions.
        if (actionMode != null) {
            actionMode.finish();
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    };

    //Mark active bookmarks as seen and refresh the bookmark count
    private void updateBookmarksCount(){
        // Only rows with active = 1 are read, and of the selected columns only _id at index 0 is
        // used below.
        Cursor bookmarks = getActivity().getContentResolver().query(
                CiscoContract.Saved.CONTENT_URI,
                new String[] {
                        "_id",
                        "news_id",
                        "title",
                        "thumbnail_url",
                        "url",
                        "Date",
                        "type",
                        "content",
                        "path",
                        "filename",
                        "thumb_filename",
                        "active",
                        "type_content",
                },
                "active = ?",
                new String[] {"1"},
                null
        );

        assert bookmarks != null;
        // Each active row is updated by its _id, setting active to 0, so no row read by this query
        // is still marked active after the loop.
        while(bookmarks.moveToNext()) {
            int id = bookmarks.getInt(0);
            ContentValues contentValues = new ContentValues();
            contentValues.put("active", 0);

            ContentResolver cr = getActivity().getContentResolver();
            cr.update(
                    CiscoContract.Saved.CONTENT_URI,
                    contentValues,
                    NewsProvider.createFullColumnName("saved", "_id") + " = ?",
                    new String[]{String.valueOf(id)});
        }
        bookmarks.close();

        //UPDATE count in drawable menu
        if(MainFragment.mMenuAdapter != null) {
            // The static adapter may not exist yet, hence the guard; it is re-initialized and then
            // redrawn so the menu count reflects the rows just updated.
            MainFragment.mMenuAdapter.initialize();
            MainFragment.mMenuAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_offline_files, parent, false);

        String query = getArguments().getString(BUNDLE_OPTIONS_GUERY);

        ((AppCompatActivity)getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        ActionBarSettings.setSettingActionBar(((AppCompatActivity)getActivity()).getSupportActionBar(), "Bookmarks");


        mList = (ListView) view.findViewById(R.id.lv_my_offline_files);
        empty = (TextView) view.findViewById(R.id.tv_title_message);

        // Lets onCreateOptionsMenu replace the host's menu while this fragment is shown.
        setHasOptionsMenu(true);

        // Runs on every view creation, so each opening of the screen clears the active flag on all
        // saved rows.
        updateBookmarksCount();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The from and to arrays are empty because bindView fills every row view itself by column
        // index; the cursor starts null and is supplied by onLoadFinished.
        mListAdapter = new MyOfflineFilesListAdapter(
                getActivity(),
                R.layout.list_item_bookmark,
                null,
                new String[]{},
                new int[]{}
        );


        mList.setAdapter(mListAdapter);
        // Loader id 0 calls back into this fragment: onCreateLoader builds the query and
        // onLoadFinished swaps in the result.
        getLoaderManager().initLoader(0, null, this);

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                // In selection mode a tap toggles the row's checked state; invalidate re-runs
                // onPrepareActionMode so the title count and menu follow, and the mode ends when
                // the count drops to zero.
                if(actionMode != null) {
                    mListAdapter.toggleChecked(position);
                    actionMode.invalidate();
                } else {
                    // The item is the adapter cursor moved to this position, and indices follow
                    // the onCreateLoader projection: 1 news_id, 2 title, 4 url, 5 Date, 6 type, 7
                    // content, 8 path, 9 filename, 10 thumb_filename.
                    Cursor cur = (Cursor) parent.getItemAtPosition(position);
                    if(cur != null) {
                        String type = cur.getString(6);
                        Intent i;
                        String path;
                        // File locations are joined as path + "/" + filename, so path "/a" and
                        // filename "b.mp4" give URL "/a/b.mp4". TYPE 1 marks the item as a stored
                        // file, which PdfFragment reads as "load from local storage". A type
                        // matching none of the four branches opens nothing.
                        if(type.equals("video_content")) {
                            i = new Intent(getActivity(), HomeVideoActivity.class);
                            path = cur.getString(8);

                            i.putExtra("TYPE", 1);
                            i.putExtra("ID", cur.getString(1));
                            i.putExtra("URL", path + "/" + cur.getString(9));
                            i.putExtra("THUMBNAIL_URL", path + "/" + cur.getString(10));
                            i.putExtra("NAME", cur.getString(2));
                            i.putExtra("CONTENT", cur.getString(7));
                            i.putExtra("DATE", cur.getString(5));
                            i.putExtra("SEND_URL", cur.getString(4));

                            startActivity(i);

                        }else if(type.equals("html")) {
                            i = new Intent(getActivity(), HtmlActivity.class);
                            path = cur.getString(8);

                            i.putExtra("TYPE", 1);
                            i.putExtra("ID", cur.getString(1));
                            i.putExtra("URL", "file:///" + path + "/" + cur.getString(9));
                            i.putExtra("NAME", cur.getString(2));
                            i.putExtra("SEND_URL", cur.getString(4));

                            startActivity(i);

                        }else if(type.equals("pdf")) {
                            i = new Intent(getActivity(), PdfActivity.class);
                            path = cur.getString(8);

                            i.putExtra("TYPE", 1);
                            i.putExtra("ID", cur.getString(1));
                            i.putExtra("URL", path + "/" + cur.getString(9));
                            i.putExtra("NAME", cur.getString(2));
                            i.putExtra("SEND_URL", cur.getString(4));

                            startActivity(i);
                        }else if(type.equals("epub")) {
                            // The epub viewer receives only TYPE and the news id, without any file
                            // path.
                            i = new Intent(getActivity(), EpubActivity.class);

                            i.putExtra("TYPE", 1);
                            i.putExtra("ID", cur.getString(1));

                            startActivity(i);
                        }
                    }
                }
            }
        });

        mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long l) {
                // While a selection mode is already running the long press is not consumed.
                if(actionMode != null) {
                    return false;
                } else {
                    // The row is checked before the mode starts; multiMode is still false, so
                    // nothing is redrawn here, and enterMultiMode in onCreateActionMode redraws
                    // with this row already checked.
                    mListAdapter.setChecked(position, true);
                    ((AppCompatActivity)getActivity()).startActionMode(new ActionModeCallback());
                    // startActionMode calls onCreateActionMode before returning, which assigns
                    // actionMode, so it is non-null here; invalidate then sets the title "1
                    // selected" and inflates the delete menu.
                    actionMode.invalidate();
                    return true;
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Items added to the menu by others are removed first, so only the main menu shows.
        menu.clear();
        inflater.inflate(R.menu.main, menu);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        String query = getArguments().getString(BUNDLE_OPTIONS_GUERY);


        // The filter is "(saved user_type IS NULL OR saved user_type LIKE ?)", optionally followed
        // by "AND saved title LIKE ?". Rows with no user type are visible to every user; other
        // rows match when their user_type contains the current user type.
        StringBuilder selection = new StringBuilder("(");
        selection.append(NewsProvider.createFullColumnName("saved", "user_type") + " IS NULL OR ");
        selection.append(NewsProvider.createFullColumnName("saved", "user_type") + " LIKE ? ) ");
        String[] selectionArguments = null;

        if(query != null) {
            selection.append(" AND ");
            selection.append(NewsProvider.createFullColumnName("saved", "title") + " LIKE ?");
            // Arguments follow placeholder order, user type first and then query: for user type
            // "u" and query "net" they are "%u%" and "%net%".
            selectionArguments = new String[]{"%" + Login.getUserType(getActivity()) + "%", "%" + query + "%",};
        } else {
            selectionArguments = new String[]{"%" + Login.getUserType(getActivity()) + "%",};
        }

        // The projection order defines the column indices used in the click handler and bindView,
        // so inserting or reordering a column shifts them. Unlike the updateBookmarksCount query,
        // active is not selected, which puts type_content at index 11.
        CursorLoader cursorLoader = new CursorLoader(
                getActivity(),
                CiscoContract.Saved.CONTENT_URI,
                new String[]{
                        "_id",
                        "news_id",
                        "title",
                        "thumbnail_url",
                        "url",
                        "Date",
                        "type",
                        "content",
                        "path",
                        "filename",
                        "thumb_filename",
                        "type_content",
                },
                selection.toString(),
                selectionArguments,
                null
        );

        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        if(cursor != null) {
            // The adapter takes the new cursor while the loader keeps ownership of it and closes
            // it, so it is not closed here.
            mListAdapter.swapCursor(cursor);
            if(cursor.getCount() == 0 && builder == null) {
                empty.setVisibility(View.VISIBLE);
            } else {
                empty.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows an alert whose OK handler does nothing, so the button only dismisses it. Assigning
     * builder also keeps the empty label hidden on every later load.
     */
    public void showEmtyListDialog() {

        builder = new AlertDialog.Builder(getActivity());

        if (builder != null) {
            builder.setTitle(getString(R.string.alert_message_title_empty_bookmarks_list));
            builder.setMessage(getString(R.string.alert_message_empty_bookmarks_list))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Drops the adapter's reference before the loader closes the old cursor.
        mListAdapter.swapCursor(null);
    }

    /**
     * Rows are bound by fixed column index and selection is tracked as cursor positions rather
     * than row ids, so checkedItems only means something against the cursor it was built on;
     * exitMultiMode empties it when selection mode ends.
     */
    private class MyOfflineFilesListAdapter extends SimpleCursorAdapter {

        public ImageLoader imageLoader;

        private final int mListItemLayoutId;
        private final LayoutInflater mInflater;

        /**
         * True while selection mode runs; it switches the row background selector and makes
         * setChecked redraw.
         */
        private boolean multiMode;
        /**
         * Zero-based cursor positions of checked rows, each present at most once.
         */
        private HashSet<Integer> checkedItems;

        /**
         * Handles taps on a child view inside a row: the clicked view's parent is the row, whose
         * list position is looked up, then it toggles the row or starts selection like the row
         * long-press handler.
         */
        private View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = mList.getPositionForView((View) v.getParent());
                if(actionMode != null) {
                    mListAdapter.toggleChecked(position);
                    actionMode.invalidate();
                } else {
                    mListAdapter.setChecked(position, true);
                    getActivity().startActionMode(new ActionModeCallback());
                    actionMode.invalidate();
                }
            }
        };


        public MyOfflineFilesListAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
            // Flags 0 register no content observer on the cursor; fresh data arrives only through
            // the loader.
            super(context, layout, c, from, to, 0);
            mInflater = LayoutInflater.from(context);
            mListItemLayoutId = layout;
            // mContext is the context stored by the superclass constructor.
            imageLoader = new ImageLoader(mContext);

            checkedItems = new HashSet<>();
        }

        public void enterMultiMode() {
            multiMode = true;
            this.notifyDataSetChanged();
        }

        public void exitMultiMode() {
            checkedItems.clear();
            multiMode = false;
            this.notifyDataSetChanged();
        }

        /**
         * Adding a position already present or removing an absent one leaves the set unchanged.
         * The redraw happens only in multi mode; otherwise the state shows at the next bind.
         */
        public void setChecked(int pos, boolean checked) {
            if(checked)
                checkedItems.add(pos);
            else
                checkedItems.remove(pos);

            if(multiMode)
                this.notifyDataSetChanged();
        }

        public boolean isChecked(int pos) {
            return checkedItems.contains(pos);
        }

        /**
         * Unlike setChecked, this always redraws.
         */
        public void toggleChecked(int pos) {
            if(checkedItems.contains(pos))
                checkedItems.remove(pos);
            else
                checkedItems.add(pos);

            this.notifyDataSetChanged();
        }

        public int getCheckedItemCount() {
            return checkedItems.size();
        }

        /**
         * Returns the live set, so any change a caller makes alters the adapter's selection
         * directly.
         */
        public Set<Integer> getCheckedItems() {
            return checkedItems;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // The new row is filled at once by bindView.
            final View view = mInflater.inflate(mListItemLayoutId, parent, false);
            bindView(view, context, cursor);
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            if(cursor != null) {
                TextView tvNewsItemTitle = (TextView) view.findViewById(R.id.tv_home_item_title);
                tvNewsItemTitle.getTextColors().getDefaultColor();
                TextView tvNewsItemDate = (TextView) view.findViewById(R.id.tv_home_item_date);
                ImageView imgItem = (ImageView) view.findViewById(R.id.img_thumb);
                imgItem.setVisibility(View.GONE);
                ImageView imgArrow = (ImageView) view.findViewById(R.id.img_arrow);
                TextView tvType = (TextView) view.findViewById(R.id.tv_home_item_category);

                // Column 11 is type_content; when it is null the category text is cleared.
                if(cursor.getString(11) != null){
                    tvType.setText(cursor.getString(11));
                } else {
                    tvType.setText("");
                }

                // HTML rows get the accent title colour and no arrow, all other types black with
                // the arrow; the type column must be non-null here because equals is called on it.
                if(cursor.getString(6).equals("html")) {
                    tvNewsItemTitle.setTextColor(context.getResources().getColor(R.color.colorAccent));
                    imgArrow.setVisibility(View.GONE);
                }else{
                    tvNewsItemTitle.setTextColor(context.getResources().getColor(R.color.black));
                    imgArrow.setVisibility(View.VISIBLE);
                }

                tvNewsItemTitle.setText(cursor.getString(2));
                tvNewsItemDate.setText(cursor.getString(5));

                // Row views are recycled, so the background and its checked state are set again on
                // every bind.
                view.setBackgroundResource(multiMode ? R.drawable.selector_list_multimode : R.drawable.selector_list);

                // At bind time the cursor position equals the list position and is matched against
                // checkedItems: with {2} checked, the third row gets state_checked, and the
                // negated attribute clears the state on every other row.
                int position = cursor.getPosition();
                if(checkedItems.contains(position))
                    view.getBackground().setState(new int[] { android.R.attr.state_checked});
                else
                    view.getBackground().setState(new int[] { -android.R.attr.state_checked});
            }
        }

        /**
         * Deletes each checked row through MyOfflineFile by its news_id (column 1) and reports the
         * title to analytics. Each position is resolved with getItem, which moves the shared
         * cursor. A failure on one row is logged and the loop continues with the rest.
         */
        public void Delete() {
            ContentResolver cr = getActivity().getContentResolver();
            MyOfflineFile offFile = new MyOfflineFile(cr);

            for(Integer i : checkedItems) {
                Cursor cursor = (Cursor)((SimpleCursorAdapter)mList.getAdapter()).getItem(i);

                if(cursor != null) {
                    try {
                        String idn = String.valueOf(cursor.getString(1));
                        offFile.Delete(idn, false, false);
                        GAManager.SendBookmarkDelete(getActivity(), cursor.getString(2));
                    } catch (Exception err) {
                        Log.d("SYNC", "error in news html delete => " + err.getMessage());
                        err.printStackTrace();
                    }
                }
            }
        }
    }

    public final class ActionModeCallback implements ActionMode.Callback {

        /**
         * Appended to the count to form the mode title, so three checked rows give "3 selected".
         */
        private String selected = " selected";

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Multi mode starts before actionMode is stored so row backgrounds switch to the
            // multi-mode selector.
            mListAdapter.enterMultiMode();
            actionMode = mode;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Rebuilt on every invalidate: a count of 0 finishes the mode, which runs
            // onDestroyActionMode, and any other count inflates the delete menu.
            menu.clear();
            int checkedItems = mListAdapter.getCheckedItemCount();
            mode.setTitle(checkedItems + selected);
            switch (checkedItems) {
                case 0:
                    mode.finish();
                    break;
                default:
                    ((AppCompatActivity)getActivity()).getMenuInflater().inflate(R.menu.my_offline_files_mode, menu);
                    break;
            }
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean result;
            switch (item.getItemId()) {
                case R.id.it_del:
                    // Delete must run while checkedItems still holds the positions; finishing the
                    // mode first would empty the set through onDestroyActionMode and delete
                    // nothing.
                    mListAdapter.Delete();
                    actionMode.finish();
                    result = true;
                    break;
                default:
                    result = false;
            }
            return result;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clears selection and multi mode and nulls actionMode so taps open items again.
            mListAdapter.exitMultiMode();
            actionMode = null;
        }
    }

}
