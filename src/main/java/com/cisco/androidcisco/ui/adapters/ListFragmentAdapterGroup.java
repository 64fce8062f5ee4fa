/*
 * Turns an in-memory list of group items into three kinds of rows: child rows with a title, an
 * optional icon and a divider, and two header kinds that share the section layout with a title and
 * an optional subtitle. getItemViewType classifies each item from isHeader and isLastInGroup, and
 * getView inflates the layout for that type only when the list hands in no reusable view. A
 * child's divider depends on the type of the item after it, so reordering items changes the
 * dividers.
 */
package com.cisco.androidcisco.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cisco.androidcisco.R;
import com.cisco.androidcisco.ui.fragment.ListFragment;
import com.squareup.picasso.Picasso;
import com.dalrolio.android.webimageview.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ListFragmentAdapterGroup extends BaseAdapter {
    private Context context;
    private final LayoutInflater mInflater;
    private Boolean isShowIcon;
    int count = 0;
    ArrayList<ListFragment.GroupListItem> items;
    View divider;

    public ListFragmentAdapterGroup(Context context, Boolean isShowIcon, ArrayList<ListFragment.GroupListItem> items) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        ImageLoader.initialize(context, null);
        this.isShowIcon = isShowIcon;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null or empty list reports zero rows, so no row is requested from it.
        if(items != null && items.size() != 0) {
            return items.size();
        } else {
            return 0;
        }}

    @Override
    public ListFragment.GroupListItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    private static final int TYPE_CHILD = 0;
    private static final int TYPE_SEPARATOR = 1;
    private static final int TYPE_LAST_CHILD = 2;

    @Override
    public int getViewTypeCount() {
        // Matches the three type constants, 0 to 2. The list uses this count to keep reused views
        // apart by type.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Worked cases: a header that is not last in its group gives TYPE_SEPARATOR (1), a header
        // that is last gives TYPE_LAST_CHILD (2), and any non-header gives TYPE_CHILD (0).
        return getItem(position).isHeader() && !getItem(position).isLastInGroup() ? TYPE_SEPARATOR : getItem(position).isHeader() && getItem(position).isLastInGroup() ? TYPE_LAST_CHILD : TYPE_CHILD;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View result = view;



        if(getItemViewType(position) == TYPE_CHILD) {
            // A non-null view is reused as it is. The list passes back only views made for the
            // same type, so it already has this layout.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) viewGroup.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                result = (LinearLayout) inflater.inflate(
                        R.layout.row_item_list, viewGroup, false);
            }
            // This field holds the divider of the child row bound most recently. A child row sets
            // its own divider from the row below it: hidden above a header that starts a group.
            divider = result.findViewById(R.id.item_divider);
            if (divider != null) {
                // Example: with five items where item 3 is a last-in-group header, the child at
                // position 2 hides its divider. A child at position 4, the last row, has no next
                // item and shows its divider.
                divider.setVisibility(position + 1 < items.size() && getItemViewType(position + 1) == TYPE_LAST_CHILD ? View.GONE : View.VISIBLE);
            }

            TextView textview = (TextView) result.findViewById(R.id.textView1);
            CircleImageView img = (CircleImageView) result.findViewById(R.id.img_section_item);

            textview.setText(items.get(position).getTitle());

            // The icon is requested only when the flag is 1. An empty or null URL clears the image
            // the recycled view already had.
            if (items.get(position).getIsShowIcon().intValue() == 1) {

                if (items.get(position).getIconUri() != null && !items.get(position).getIconUri().equals("")) {
                    String url = items.get(position).getIconUri();

                    Picasso.with(context)
                            .load(url)
                            .into(img);
                    if (img.getDrawable() == null) {
                    }
                } else {
                    Picasso.with(context).cancelRequest(img);
                    img.setImageDrawable(null);
                }

                img.setVisibility(View.VISIBLE);
            } else {
                // Hiding the icon when the flag is not 1 keeps a reused child row from showing an
                // earlier row's icon.
                img.setVisibility(View.GONE);
            }


        } else  if(getItemViewType(position) == TYPE_LAST_CHILD) {
            // Last-in-group headers use the section layout, like the separator branch below.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) viewGroup.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                result = (LinearLayout) inflater.inflate(
                        R.layout.row_section_list, viewGroup, false);
            }

            TextView textview = (TextView) result.findViewById(R.id.textView1);
            textview.setText(items.get(position).getTitle());

            TextView tvSubGroup = (TextView) result.findViewById(R.id.employee_row_section_sub_title);
            // The description must be non-null here. An empty one removes the subtitle from the
            // layout.
            if (items.get(position).getGroupDescription().equals("")) {
                tvSubGroup.setVisibility(View.GONE);
            } else{
                tvSubGroup.setVisibility(View.VISIBLE);
                tvSubGroup.setText(items.get(position).getGroupDescription());
            }

        } else  {
            // Separator headers bind exactly like last-in-group headers. The separate type only
            // affects the divider of the child row above.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) viewGroup.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                result = (LinearLayout) inflater.inflate(
                        R.layout.row_section_list, viewGroup, false);
            }

            TextView textview = (TextView) result.findViewById(R.id.textView1);
            textview.setText(items.get(position).getTitle());

            TextView tvSubGroup = (TextView) result.findViewById(R.id.employee_row_section_sub_title);
            if (items.get(position).getGroupDescription().equals("")) {
                tvSubGroup.setVisibility(View.GONE);
            } else {
                tvSubGroup.setVisibility(View.VISIBLE);
                tvSubGroup.setText(items.get(position).getGroupDescription());
            }

        }
        return result;
    }

}
