/*
 * Pages search results into a list, with one row per SearchResult held in the base class's items
 * list. getView reuses rows through a ViewHolder, sets the title, reformats the date and styles
 * the row by result type. Results of type "html" or "pdf" get an accent-colored title and no
 * arrow. Any other type shows the arrow with the secondary text color.
 */
package com.cisco.androidcisco.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cisco.androidcisco.R;
import com.cisco.androidcisco.model.SearchResult;
import com.cisco.androidcisco.parseicons.ImageLoader;
import com.paging.listview.PagingBaseAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SearchResultListAdapter extends PagingBaseAdapter<SearchResult> {
    private LayoutInflater layoutInflater;
    public ImageLoader imageLoader;
    /**
     * Takes the headline's default text color each time a row is inflated, so it always holds the
     * layout's original value.
     */
    int defaultColor;
    private Context mContext;
    public SearchResultListAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
        this.mContext = context;
        imageLoader = new ImageLoader(mContext);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SearchResult getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so ids are not stable when the item list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A null convertView means there is no row to recycle. The row is inflated and its three
        // child views are cached in a holder stored as the tag. Otherwise the existing holder is
        // read back from the tag.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.list_item_search, parent, false);
            holder = new ViewHolder();
            holder.headlineView = (TextView) convertView.findViewById(R.id.channel_title);
            defaultColor = holder.headlineView.getTextColors().getDefaultColor();
            holder.dateView = (TextView) convertView.findViewById(R.id.post_date);
            holder.imageView = (ImageView) convertView.findViewById(R.id.img_arrow);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SearchResult listItem = getItem(position);

        holder.headlineView.setText(listItem.getTitle());

        SimpleDateFormat displayFormat = new SimpleDateFormat("MMMM dd yyyy", Locale.US);
        // Z is quoted as a literal, so the text is read in the device's default time zone rather
        // than as UTC. It is then shown with the full English month name, a two-digit day and a
        // four-digit year.
        SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        Date date = null;
        try {
            date = parseFormat.parse(listItem.getDate().toString());
            holder.dateView.setText(displayFormat.format(date));
        } catch (ParseException e) {
            // A malformed date is printed to the log and leaves the date blank. The title and colors are still set.
            holder.dateView.setText("");
            e.printStackTrace();
        }
        // Both the color and the arrow visibility are set in each branch, so a recycled row never
        // keeps the styling of its previous result.
        if(listItem.getType().equals("html") || listItem.getType().equals("pdf")){
            holder.headlineView.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
            holder.imageView.setVisibility(View.GONE);
        }else{
            holder.imageView.setVisibility(View.VISIBLE);
            holder.headlineView.setTextColor(mContext.getResources().getColor(R.color.secondaryTextColor));
        }
        return convertView;
    }

    static class ViewHolder {
        TextView headlineView;
        TextView dateView;
        ImageView imageView;
    }
}
