/*
 * Binds SearchResult items to product rows. Each row view is inflated once from the product layout
 * and then reused. The title goes into the title view, and the result's url is treated as an image
 * address and loaded by Picasso with a placeholder.
 */
package com.cisco.androidcisco.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cisco.androidcisco.R;
import com.cisco.androidcisco.model.SearchResult;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Product search rows of SearchResultsProductsActivity: the title, and the thumbnail that the
 * activity keeps in the result's url.
 */
public class ProductSearchListAdapter extends ArrayAdapter<SearchResult> {
    private final LayoutInflater mInflater;

    public ProductSearchListAdapter(Context context, ArrayList<SearchResult> items) {
        super(context, R.layout.list_item_list_product_category_subcategory, items);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled convertView is reused; inflating only when it is null keeps scrolling from
        // creating new views.
        if (view == null)
            view = mInflater.inflate(R.layout.list_item_list_product_category_subcategory, parent, false);
        SearchResult item = getItem(position);
        ((TextView) view.findViewById(R.id.tv_section_item_title)).setText(item.getTitle());
        ImageView imgItem = (ImageView) view.findViewById(R.id.img_section_item);
        // A null or empty url cancels any pending load for this reused ImageView, so an image
        // requested for the row's previous item cannot arrive later, and the placeholder is shown
        // instead. The view is only made visible in the other branch and never hidden here.
        if (item.getUrl() != null && !item.getUrl().equals("")) {
            imgItem.setVisibility(View.VISIBLE);
            Picasso.with(getContext()).load(item.getUrl()).placeholder(R.drawable.ic_list_placeholder).into(imgItem);
        } else {
            Picasso.with(getContext()).cancelRequest(imgItem);
            imgItem.setImageResource(R.drawable.ic_list_placeholder);
        }
        return view;
    }
}
