package com.cisco.androidcisco.ui.adapters;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cisco.androidcisco.R;
import com.cisco.androidcisco.database.CiscoContract;
import com.cisco.androidcisco.model.Channel;
import com.cisco.androidcisco.provider.NewsProvider;
import com.cisco.androidcisco.ui.fragment.MainFragment;
import com.cisco.androidcisco.utils.DataBaseHelper;
import com.cisco.androidcisco.utils.Login;
import com.dalrolio.android.webimageview.WebImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * MenuExpandableAdapter implements the behavior of the menu list drawer.
 * The menu is built from a list of MenuExpandableItem entries (login/logout item and the
 * section channels returned by queryGammaMenuAll) grouped with their sub menu items.
 * 
 * @extends {@link BaseExpandableListAdapter}
 */
public class MenuExpandableAdapter extends BaseExpandableListAdapter
{
    private Context context;    
    TextView menuTitle;
    private Activity activity;
    private List<MenuExpandableItem> listGroup;
    
    /**
     * -1 means nothing is selected; currentItemPos stays -1 when a group row, not a child, is the
     * selection.
     */
    private int currentGroupPos = -1;
    private int currentItemPos = -1;
    
    /**
     * One Group per drawer row. Index 0 is always the login/logout item, added before any section
     * group in initialize().
     */
    ArrayList<Group>  mGroups=new ArrayList<Group>();
    /**
     * Shared by the login and logout groups. Nothing adds to it, so those groups report zero
     * children.
     */
    ArrayList<MenuExpandableAdapter.MenuExpandableItem>  emptyChild=new ArrayList<MenuExpandableAdapter.MenuExpandableItem>();
    
    private Context   mContext;    
    /**
     * Pairs a group row item with the items shown beneath it; the adapter reads only parent and
     * child.
     */
    public class Group
    {
        
        boolean isChild=false;
        String  name;
        ArrayList<MenuExpandableItem> child;
        MenuExpandableItem parent;
        
        public Group(MenuExpandableItem parent, ArrayList<MenuExpandableItem> child)
        {
            this.child=child;
            this.parent=parent;
        }
        
        public  ArrayList<MenuExpandableItem> getChild() {
            return  child;
        }
        
        public int getChildCount() {
            return  child.size();
        }
        
        public MenuExpandableItem getParent() {
            return  parent;
        }
            
    }
    
    /**
     * MenuExpandableItem is Class respresenting the item holds all the data we need in a single menu item
     * isLogin, isHeader, RequareLogin, RequarePartner,... etc
     */
    public static class MenuExpandableItem
    {
        private final String mTitle;
        private final String mFragmentClassName;
        private final Drawable mIcon;
        private final boolean mHeaderItem;
        private final String mIconUri;
        private final int mCounter;
        private final Bundle mFragmentBundle;
        private final boolean mLoginItem;
        private final boolean mLoginHeader;
        private final boolean mRequareLogin;
        private final boolean mRequarePartner;
        private final String mStatus;
        private final String mType;
        private final int mId;
        private final boolean mExpand;
        private final boolean mLocked;
        private final String mServerId;

        /**
         * The only mutable field; it records whether this item is the current selection and drives
         * the blue text and the row type.
         */
        private boolean mClicked;
        /**
         * Constructor
         * @param title represent the title of the menu item
         * @param fragmentClassName represent the className of menu item
         * @param fragmentBundle represent the Bundle of which contain all stored data of menu item
         * @param icon represent the icon of menu item
         * @param iconUri represent the uri of menu item image
         * @param counter represent number of sub items in menu item
         * @param headerItem represent if menu item is header item or not if item is a header item it is always refers to a data menu item, while not as header item
         * represent it is a also normal menu item
         * @param loginItem represent if it is a login menu item or not
         * @param loginHeader if menu item is login header item
         * @param requareLogin if menu item requares login to be shown
         * @param requarePartner if menu item requares a partner login to be shown
         * @param status menu item status
         * @param type menu item type
         * @param id the menu item id as a reference on the database
         * @param isExpand if menu item expanded
         * @param isLocked if menu item locked
         * @param server menu item server id as a reference on the server
         */
        public MenuExpandableItem(String title, String fragmentClassName, Bundle fragmentBundle, Drawable icon, String iconUri, int counter,
                boolean headerItem, boolean loginItem, boolean loginHeader, boolean requareLogin, boolean requarePartner, String status,
                String type, int id, boolean isExpand, boolean isLocked, String server)
        {
            mTitle = title;
            mFragmentClassName = fragmentClassName;
            mIcon = icon;
            mHeaderItem = headerItem;
            mIconUri = iconUri;
            mCounter = counter;
            mFragmentBundle = fragmentBundle;
            mLoginItem = loginItem;
            mLoginHeader = loginHeader;
            mRequareLogin = requareLogin;
            mRequarePartner = requarePartner;
            mStatus = status;
            mType = type;
            mId = id;
            mExpand = isExpand;
            mLocked = isLocked ;
            mServerId = server;

            mClicked = false;
        }

        /**
         * @return getter for menu item id as a reference on the database
         */
        public int getId()
        {
            return mId;
        }

        /**
         * @return getter for menu item server id as a reference on the server
         */
        public String getServerId()
        {
            return mServerId;
        }
        /**
         * @return getter for menu item type
         */
        public String getType()
        {
            return mType;
        }
        /**
         * @return getter for menu item status
         */
        public String getStatus()
        {
            return mStatus;
        }
        /**
         * @return getter for menu item title
         */
        public String getTitle()
        {
            return mTitle;
        }
        /**
         * @return getter for menu item requareLogin
         */
        public Boolean isRequareLogin()
        {
            return mRequareLogin;
        }
        /**
         * @return getter for menu item requarePartner
         */
        public Boolean isRequarePartner()
        {
            return mRequarePartner;
        }

        /**
         * @return getter for menu sub item Fragment className
         */
        public String getMenuFragmentClassName()
        {
            return mFragmentClassName;
        }

        /**
         * @return getter for menu sub item Fragment Bundle to hold all its -menu item- data
         */
        public Bundle getMenuFragmentBundle()
        {
            return mFragmentBundle;
        }

        /**
         * @return getter for menu item icon to be shown in each menu sub item
         */
        public Drawable getIcon()
        {
            return mIcon;
        }
        /**
         * @return getter for menu item icon Uri to load it from the server in each menu sub item
         */
        public String getIconUri()
        {
            return mIconUri;
        }
        /**
         * @return getter for menu item header item --if true then it is a header item,
         * if false then it is a normal not header item
         */
        public boolean isHeader()
        {
            return mHeaderItem;
        }
        /**
         * @return getter for menu item locked --if true then it is a locked item,
         * if false then it is opened but not locked item
         */
        public boolean isLocked()
        {
            return mLocked;
        }
        /**
         * @return getter for menu item expand --if true then it is a expand or opened item,
         * if false then it is closed  item
         */
        public boolean isExpand()
        {
            return mExpand;
        }
        /**
         * @return getter for menu item login item --if true then it is a login item,
         * if false then it is a normal item
         */
        public boolean isLogin()
        {
            return mLoginItem;
        }
        /**
         * @return getter for menu item login header --if true then it is a login header item,
         * if false then it is a normal item
         */
        public boolean isLoginHeader()
        {
            return mLoginHeader;
        }
        /**
         * @return getter for number of items in sub menu
         */
        public int getCounter()
        {
            return mCounter;
        }

        /**
         * @return getter for menu item clicked state -if true then it clicked on current item
         * if false then another item was clicked
         */
        public boolean isClicked()
        {
            return  mClicked;
        }
        /**
         * sets the menu item click state by true or false
         */
        public void setisClicked(boolean click)
        {
            mClicked = click;
        }
        /**
         * Just to change the click status of menu item to be true or false depend on its current state
         */
        public void changeClicked()
        {
            mClicked = !mClicked;
        }
        /**
         * Static Function to create a normal menu item
         * Take all needed params to create menu item and return this item
         * @param title Represent title for menu item
         * @param fragmentClassName Represent fragmentClassName for menu item
         * @param fragmentBundle Represent fragmentBundle for menu item
         * @param counter Represent counter for menu item
         * @param icon Represent icon for menu item
         * @param iconUri Represent iconUri for menu item
         * @param requareLogin Represent requareLogin for menu item (true or false)
         * @param requarePartner Represent requarePartner for menu item (true or false)
         * @param status Represent status for menu item
         * @param type Represent type for menu item
         * @param id Represent id for menu item
         * @param isLocked Represent isLocked for menu item (true or false)
         * @param serverId Represent serverId for menu item
         * @return the new menu item after being created from the above params
         */
        public static MenuExpandableItem createMenuItem(String title, String fragmentClassName, Bundle fragmentBundle,
                int counter, Drawable icon, String iconUri, boolean requareLogin, boolean requarePartner, String status, String type, int id, boolean isLocked, String serverId)
        {
            // Plain items are never header, login or login-header items, and never start expanded.
            return new MenuExpandableItem(title, fragmentClassName, fragmentBundle, icon, iconUri, counter, false,false, false,
                    requareLogin, requarePartner, status, type, id, false, isLocked,serverId);
        }
        /**
         * Static Function to create a header menu item
         * Take all needed params to create header menu item and return this menu item,
         * this item is normal item but it is refering to the data header item we are
         * trying to get from the server
         * @param title Represent title for menu item
         * @param requareLogin Represent requareLogin for menu item (true or false)
         * @param requarePartner Represent requarePartner for menu item (true or false)
         * @param id Represent id for menu item
         * @param isExpand Represent isExpand for menu item (true or false)
         * @param isLocked Represent isLocked for menu item (true or false)
         * @return the new header menu item after being created from the above params
         */
        public static MenuExpandableItem createHeaderMenuItem(String title, boolean requareLogin, boolean requarePartner, int id, boolean isExpand, boolean isLocked)
        {
            // Header items carry no fragment, bundle, icon, status or type and have a counter of
            // 0. Their id is whatever the caller passes; queryGammaMenuAll passes the channel's
            // server id.
            return new MenuExpandableItem(title, null, null, null, null, 0, true,false, false, requareLogin, requarePartner, null, null, id, isExpand, isLocked,null);
        }

    }

    /**
     * Constructor
     * @param activity the activity hosting the menu
     */
    public MenuExpandableAdapter(Activity activity) {
        this.activity = activity;
        listGroup = new ArrayList<MenuExpandableItem>();
        mContext = activity;
    }
    /**
     * To clear all clicked items in the menu
     */
    public void clearAllClicked ()
    {
        // Walks every group and child and unflags them. It also resets both positions to -1, so
        // callers that need the old selection must read it first.
        int groupCount = getGroupCount();
        for (int git=0; git<groupCount; git++)
        {
            MenuExpandableItem group  = getGroup(git);
            if (group.isClicked()) group.changeClicked();
            int itemCount = getChildrenCount(git);
            for (int cit=0; cit<itemCount; cit++)
            {
                MenuExpandableItem item  = getChild(git, cit);
                if (item.isClicked()) item.changeClicked();
            }
        }
        currentGroupPos = -1;
        currentItemPos = -1;
    }
    /**
     * To update or change current selected item by groupPos
     */
    public void changeSelection(int groupPos)
    {
        // Clearing first keeps at most one item flagged as clicked across the whole menu.
        clearAllClicked();
        MenuExpandableItem newGroup = getGroup(groupPos);
        // set item clicked
        if (!newGroup.isClicked()) newGroup.changeClicked();

        currentGroupPos = groupPos;
        // update ui
        notifyDataSetChanged();
    }
    /**
     * To update or change current selected item by groupPos and itemPos
     */
    public void changeSelection(int groupPos, int itemPos)
    {
        // Positions index straight into the lists, so an out-of-range groupPos or itemPos throws
        // rather than being ignored.
        clearAllClicked();
        MenuExpandableItem item  = getChild(groupPos, itemPos);
        // set item clicked
        if (!item.isClicked()) item.changeClicked();

        currentGroupPos = groupPos;
        currentItemPos = itemPos;
        // update ui
        notifyDataSetChanged();
    }

    /**
     * Selects the home page item and resets the current position in MainFragment
     */
    public void changeSelectionToHome()
    {
        int groupCount = getGroupCount();
        for (int git=0; git<groupCount; git++)
        {
            int itemCount = getChildrenCount(git);
            for (int cit=0; cit<itemCount; cit++)
            {
                MenuExpandableItem item  = getChild(git, cit);
                // getType() is called on every child, so each child needs a non-null type here. If
                // several children are "home_page", each changeSelection clears the one before, so
                // the last match stays selected.
                if (item.getType().equalsIgnoreCase("home_page")) {
                    changeSelection(git, cit);
                }
            }
        }

        if (activity != null) {
            // Resets the static selection kept by MainFragment so it agrees with the home
            // selection made above.
            MainFragment.currentGroupPos = -1;
            MainFragment.currentPos =-1;
        }

        // update ui
        notifyDataSetChanged();
    }

    /**
     * Restores the previous selection after clearing, or selects the home page item if nothing was selected
     */
    public void updateSelection()
    {
        // Saved before clearAllClicked(), which sets both positions back to -1.
        int prevGroupPos = currentGroupPos;
        int prevChildPos = currentItemPos;
        clearAllClicked();
        if (prevGroupPos != -1 && prevGroupPos < getGroupCount()
                && prevChildPos < getChildrenCount(prevGroupPos)) {
            MenuExpandableItem group = null;
            
            // A child position of -1 means the group row itself was selected.
            if (prevChildPos == -1)
                group = getGroup(prevGroupPos);
            else
                group = getChild(prevGroupPos, prevChildPos);
            
            if (group != null){
                if (!group.isClicked()) group.changeClicked();
            }
            
            // The restore is by position only. After initialize() rebuilds mGroups, whichever item
            // now sits at those positions is flagged.
            currentGroupPos = prevGroupPos;
            currentItemPos = prevChildPos;
        }
        else
        {
            // With no previous selection, or one that no longer fits the rebuilt lists, the menu
            // falls back to the home page item, if one exists.
            changeSelectionToHome();
        }

        notifyDataSetChanged();
    }
    /**
     * To initialize the menu list in drawer, it is called many times after update to reset the list after changing it
     */
    public void initialize()
    {
        // Rebuilds the whole group list on every call, so the group positions used for selection
        // refer to the new list.
        mGroups.clear();

        if (!Login.IsLogin(activity))
        {
            // Large and xlarge screens open the tabbed login fragment; smaller screens open the
            // single login fragment.
            if (((activity.getResources().getConfiguration().screenLayout &
                    Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
                    | ((activity.getResources().getConfiguration().screenLayout &
                    Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
                    )
            {
                mGroups.add(new Group(MenuExpandableItem.createMenuItem(
                        activity.getResources().getString(R.string.title_drawer__menu_item_login),
                        "com.cisco.androidcisco.ui.fragment.LoginTabFragment",
                        new Bundle(), 0,
                        activity.getResources().getDrawable(R.drawable.ic_user_dark), null, false, false, null, null, -1, false, null),
                        emptyChild));
            }
            else {
                mGroups.add(new Group(MenuExpandableItem.createMenuItem(
                        activity.getResources().getString(R.string.title_drawer__menu_item_login),
                        "com.cisco.androidcisco.ui.fragment.LoginFragment",
                        new Bundle(), 0,
                        activity.getResources().getDrawable(R.drawable.ic_user_dark), null, false, false, null, null, -1, false, null),
                        emptyChild));
            }
        } else if (Login.IsLogin(activity)){
            // The logout item has an empty fragment class name and requareLogin set. Like the
            // login item, it has id -1 and no children.
            mGroups.add(new Group(MenuExpandableItem.createMenuItem(
                    activity.getResources().getString(R.string.title_drawer__menu_item_logout),
                    "",
                    new Bundle(), 0,
                    activity.getResources().getDrawable(R.drawable.ic_logout_dark), null, true, false, null, null, -1, false, null),
                    emptyChild));
        }

        // Returns only section channels that are active, in indexC order, so the section groups
        // follow that order after the login/logout group.
        List<MenuExpandableItem> ciscoItems = queryGammaMenuAll(activity);
        ArrayList<MenuExpandableItem> Temp;
        for (int k = 0; k < ciscoItems.size(); k++)
        {
            MenuExpandableItem current = ciscoItems.get(k);
            if (current.isHeader()) {
                listGroup.add(current);
                // For these items getId() holds the channel's server_id (see queryGammaMenuAll),
                // not its local _id.
                int parentId = current.getId();
                Channel nodeChannel = getChannelByServerId(activity, String.valueOf(parentId));
                // Children are looked up by the local _id found through server_id. For example,
                // server id 42 maps to local _id 7, and getChild is then asked for "7".
                Temp = DataBaseHelper.getChild(activity,String.valueOf(nodeChannel.getId()));
                mGroups.add(new Group(current, Temp));
            }
        }

        // Re-applies the selection held before the rebuild, or selects home if there was none.
        updateSelection();
    }
    /**
     * To retrieve the channel whose server id matches the given one
     * @param context
     * @param serverId which the channel to be loaded depend on it
     * @return Channel type contains the item data, or null if none was found
     */
    private Channel getChannelByServerId(Context context, String serverId) {
        Channel channel = null;
        Cursor cursor = null;
        try {
            // Only the _id column is read; the match is on server_id.
            ContentResolver resolver = context.getContentResolver();
            // cursor to read record to edit
            cursor = resolver.query(CiscoContract.Channels.CONTENT_URI,
                    new String[] {"_id"},
                    NewsProvider.createFullColumnName("channels", "server_id") + " = ?",
                    new String[] { serverId }, null);

            // reading data from cursor
            if (cursor.getCount() > 0) {
                // If several channels share the server id, only the first row is used.
                cursor.moveToFirst();

                channel = new Channel();
                channel.setId( cursor.getInt(0));
            }

        } catch (Exception e) {
            // Any query failure is logged and the method returns null, just as when no row
            // matches.
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return channel;
    }
    /**
     * Get the active section channels from the database as header menu items, ordered by their index
     * @param activity represent the current activity
     * @return a list of type MenuExpandableItem of same menu list data from query to DataBase
     */
    public List<MenuExpandableItem> queryGammaMenuAll(Activity activity)
    {
        this.activity = activity;

        List<MenuExpandableItem> mCategoryList = new ArrayList<MenuExpandableItem>();

        // indexC decides the order of the section groups in the drawer.
        String orderBy = "indexC ASC";

        // The projection order fixes the column indexes read below: 1 title, 3 server_id, 4
        // is_expand, 6 is_locked.
        Cursor cursor = activity.getContentResolver().query(
                CiscoContract.Channels.CONTENT_URI,
                new String[]{"_id", "title", "icon_uri", "server_id", "is_expand", "type", "is_locked"},
                "is_section = ? AND is_active = ?",
                new String[]{"1", "1"},
                orderBy);
        try {
            // A null or empty cursor yields an empty list.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String itemName = cursor.getString(1);
                    boolean exp;
                    if (cursor.getInt(4) == 1)
                        exp = true;
                    else
                        exp = false;
                    boolean Lock;
                    if (cursor.getInt(6) == 1)
                        Lock = true;
                    else
                        Lock = false;
                    // server_id is read as an int and stored as the item id; requareLogin and
                    // requarePartner are always false for sections.
                    mCategoryList.add(MenuExpandableItem.createHeaderMenuItem(itemName, false, false,
                            cursor.getInt(3), exp , Lock));
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            // return the items read so far
        } finally {
            // The cursor is closed on every path, including the exception path that keeps the
            // items read so far.
            if (cursor != null) {
                cursor.close();
            }
        }

        return mCategoryList;
    }
    /**
     * @return the number of groups in the menu
     */
    @Override
    public int getGroupCount() {
        return mGroups.size();
    }
    /**
     * @return the number of sub menu items of given item
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        // Throws for a position outside mGroups.
        return mGroups.get(groupPosition).getChildCount();
    }

    @Override
    public MenuExpandableItem getGroup(int groupPosition) {
        return (MenuExpandableItem)mGroups.get(groupPosition).parent;
    }

    @Override
    public MenuExpandableItem getChild(int groupPosition, int childPosition) {
        return (MenuExpandableItem) mGroups.get(groupPosition).getChild().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so the same id refers to different items after initialize()
        // rebuilds the list.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at 0 in each group, so they are unique only within one group.
        return childPosition ;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
    /**
     * Builds the group row according to its group type
     * @return the Modified view
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // 0 is an unselected non-header item, 1 is a section header, 2 is a selected non-header
        // item (see getGroupType).
        int type = getGroupType(groupPosition);
        switch (type) {
            case 0:
            {
                ImageView ivGroupIndicator;
                if (convertView == null) {
                    LayoutInflater inf = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inf.inflate(R.layout.exp_list_group_item, null);
                }
                ivGroupIndicator = (ImageView) convertView.findViewById(R.id.groupimage);
                // Login/logout rows have no children, so the expand indicator is hidden.
                ivGroupIndicator.setVisibility(View.GONE);
                TextView textGroup = (TextView) convertView.findViewById(R.id.group);
                textGroup.setText(mGroups.get(groupPosition).getParent().getTitle());
            }
            break;
            case 1:
            {
                ImageView ivGroupIndicator;
                if (convertView == null) {
                    LayoutInflater inf = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inf.inflate(R.layout.exp_list_group_item, null);
                }
                ivGroupIndicator = (ImageView) convertView.findViewById(R.id.groupimage);
                // Section headers show an open or closed indicator that follows the current expand
                // state.
                if (isExpanded) {
                    ivGroupIndicator.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_group_open));
                } else {
                    ivGroupIndicator.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_nav_next_item_gray));
                }
                TextView text = (TextView) convertView.findViewById(R.id.group);
                text.setText(mGroups.get(groupPosition).getParent().getTitle());
            }
            break;
            case 2:
            {
                ImageView ivGroupIndicator;

                if (convertView == null) {
                    LayoutInflater inf = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inf.inflate(R.layout.exp_list_group_item, null);
                }

                ivGroupIndicator = (ImageView) convertView.findViewById(R.id.groupimage);
                ivGroupIndicator.setVisibility(View.GONE);
                TextView textGroup = (TextView) convertView.findViewById(R.id.group);
                textGroup.setText(mGroups.get(groupPosition).getParent().getTitle());

                MenuExpandableItem currentGroup = getGroup(groupPosition);
                // A type 2 row is always clicked, so this sets blue on every such row. Because the
                // row type is separate, recycled blue rows are reused only for type 2.
                if(currentGroup.isClicked())
                    textGroup.setTextColor(activity.getResources().getColor(R.color.blue));
            }
            break;
        }

        return convertView;
    }
    /**
     * To display interface view of the sub menu items by set text fields as title and icons if there are
     * @param groupPosition Represent the position of current group item
     * @param childPosition Represent the position of the child item under the group item
     * @param isLastChild is true when the current element being added is last child
     * @param convertView the recycled row view to reuse, or null
     * @param parent the view that the row will be attached to
     * @return the Modified view
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // Reads the same child as getChild(); a position outside the group's list throws.
        MenuExpandableItem currentMenuItem = (MenuExpandableItem) mGroups.get(groupPosition).getChild().get(childPosition);

        if(convertView == null)
        {
            LayoutInflater infalInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.exp_list_child_item, null);
        }

        menuTitle = (TextView) convertView.findViewById(R.id.txtMenuItemTitle);
        TextView menuCounter = (TextView) convertView.findViewById(R.id.txtMenuCounterTitle);

        WebImageView menuIcon = (WebImageView) convertView.findViewById(R.id.imgMenuItemIcon);
        ImageView menuProfileIcon = (ImageView) convertView.findViewById(R.id.imgMenuProfile);

        // 0 is locked, 1 is selected, 2 is normal. Locked wins over selected.
        int type = getChildType(groupPosition, childPosition);
        if (type == 0) {
            // Locked children show a lock icon and the row is disabled and not clickable.
            menuProfileIcon.setImageResource(R.drawable.menu_lock);
            menuTitle.setText(((MenuExpandableItem) mGroups.get(groupPosition).getChild().get(childPosition)).getTitle());
            menuIcon.setVisibility(View.GONE);
            menuProfileIcon.setVisibility(View.VISIBLE);
            menuIcon.setImageUrl("");
            convertView.setClickable(false);
            convertView.setEnabled(false);
            convertView.setSelected(false);
            menuCounter.setVisibility(View.GONE);

            // Grey text marks a locked item; this colour is set only for type 0 rows.
            menuTitle.setTextColor(Color.parseColor("#cccccc"));
        } else {
            if (type == 1) {
                menuTitle.setText(((MenuExpandableItem) mGroups.get(groupPosition).getChild().get(childPosition)).getTitle());
                menuIcon.setVisibility(View.GONE);
                menuProfileIcon.setVisibility(View.GONE);
                menuIcon.setImageUrl("");
                // A stored counter above 0 is shown as is.
                if (currentMenuItem.getCounter() > 0) {
                    menuCounter.setVisibility(View.VISIBLE);
                    menuCounter.setText("" + currentMenuItem.getCounter());
                } else {
                    // With no stored counter, only "list" items with a positive id get a count.
                    // That count is the sum of count over channels whose parent_id equals this
                    // item's id.
                    if (currentMenuItem.getType() != null && currentMenuItem.getType().equals("list") && currentMenuItem.getId() > 0) {
                        int count = getListCount(currentMenuItem.getId());
                        if (count > 0) {
                            menuCounter.setVisibility(View.VISIBLE);
                            menuCounter.setText("" + count);
                        } else menuCounter.setVisibility(View.GONE);
                    } else menuCounter.setVisibility(View.GONE);
                }
                // Blue is set only when clicked. Row types keep clicked and normal rows in
                // separate recycle pools.
                if (currentMenuItem.isClicked()) {
                    menuTitle.setTextColor(activity.getResources().getColor(R.color.blue));
                }
            } else {
                menuTitle.setText(((MenuExpandableItem) mGroups.get(groupPosition).getChild().get(childPosition)).getTitle());
                menuIcon.setVisibility(View.GONE);
                menuProfileIcon.setVisibility(View.GONE);
                menuIcon.setImageUrl("");
                if (currentMenuItem.getCounter() > 0) {
                    menuCounter.setVisibility(View.VISIBLE);
                    menuCounter.setText("" + currentMenuItem.getCounter());
                } else {
                    if (currentMenuItem.getType() != null && currentMenuItem.getType().equals("list") && currentMenuItem.getId() > 0) {
                        int count = getListCount(currentMenuItem.getId());
                        if (count > 0) {
                            menuCounter.setVisibility(View.VISIBLE);
                            menuCounter.setText("" + count);
                        } else menuCounter.setVisibility(View.GONE);
                    } else menuCounter.setVisibility(View.GONE);
                }
                if (currentMenuItem.isClicked()) {
                    menuTitle.setTextColor(activity.getResources().getColor(R.color.blue));
                }
            }
        }

        return convertView;
    }

    @Override
    public int getGroupTypeCount() {
        // Must cover every value getGroupType returns (0 to 2), or recycled rows could be handed
        // to the wrong type.
        return 3;
    }

    @Override
    public int getGroupType(int groupPosition) {
        MenuExpandableItem currentMenuItem = (MenuExpandableItem) getGroup(groupPosition);
        // A header is always 1 whatever its clicked state; a non-header is 2 when clicked and 0
        // otherwise.
        return !currentMenuItem.isHeader() ? currentMenuItem.isClicked() ? 2 : 0  : 1;

    }


    public int getChildTypeCount() {
        // Must cover every value getChildType returns (0 to 2).
        return 3;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // 2 : normal item
        // 1 : selected item
        // 0 : locked item
        MenuExpandableItem currentItem = getChild(groupPosition, childPosition);
        return currentItem.isLocked()
                ? 0 : currentItem.isClicked() ? 1 : 2;
    }
    /**
     * To count the number of custom list items in menu
     * @param id parent id of the channels whose counts are summed
     * @return number of list items, the number of list items
     */
    private int getListCount (int id)
    {
        int count = 0;
        Cursor cursor = null;

        try {
            // Adds up the count column across channels whose parent_id equals id, returning a
            // single row.
            cursor = activity.getContentResolver().query(
                    CiscoContract.Channels.CONTENT_URI,
                    new String[]{"sum(count)"},
                    "parent_id = ? ",
                    new String[]{String.valueOf(id)},
                    null);
            if (cursor != null) {
                // The aggregate query returns one row even when no channel matches.
                cursor.moveToFirst();
                count = cursor.getInt(0);
            }
        } catch (Exception err) {
            // A failed query is logged and the count stays 0, so no counter is shown.
            err.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
