/*
 * Keeps the URL to show in page whether or not the WebView exists yet. loadPage records the URL
 * and loads it only when a view is present, onCreateView loads whatever was recorded, and
 * onDestroyView drops the view so later loadPage calls only record. The WebView client copies each
 * finished URL back into page and reports it to the navigator, so a followed link updates both the
 * saved state and the chapter position. page also goes through the instance state bundle, so a
 * recreated panel reopens at the same page.
 */
package com.cisco.androidcisco.epub;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/**
 * One reading panel of EpubActivity (a framework Fragment, added to R.id.MainLayout through
 * EpubActivity.addPanel): a WebView showing a chapter file of the extracted book, with previous and
 * next chapter buttons that ask the EpubNavigator. Links inside the book open in the same WebView.
 */
public class SplitPanel extends Fragment {
    private static final String KEY_PAGE = "SplitPanel.PAGE";
    /**
     * navigator and index are set by setNavigator after construction; until then they are null and
     * 0, and the button and page callbacks skip the navigator.
     */
    protected EpubNavigator navigator;
    protected int index;
    protected WebView view;
    protected String page;

    public SplitPanel() {
    }

    public void setNavigator(EpubNavigator navigator, int index) {
        this.navigator = navigator;
        this.index = index;
    }

    public void loadPage(String url) {
        page = url;
        if (view != null)
            view.loadUrl(url);
    }

    public String getPage() {
        return page;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A page set through loadPage before onCreate wins over the saved one; the bundle is only
        // a fallback when nothing was loaded yet.
        if (page == null && savedInstanceState != null)
            page = savedInstanceState.getString(KEY_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 1f));

        view = new WebView(context);
        view.getSettings().setAllowFileAccess(true);
        view.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                page = url;
                if (navigator != null)
                    navigator.pageShown(index, url);
            }
        });
        // Height 0 with weight 1 makes the WebView take all the height the button bar leaves.
        layout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout bar = new LinearLayout(context);
        // Both buttons get width 0 and weight 1, so they split the bar in halves; the step passed
        // in is -1 for this button and 1 for the next one.
        bar.addView(button(context, android.R.drawable.ic_media_previous, -1),
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(button(context, android.R.drawable.ic_media_next, 1),
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        layout.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        if (page != null)
            view.loadUrl(page);
        return layout;
    }

    private View button(Context context, int icon, final int step) {
        ImageButton button = new ImageButton(context);
        button.setImageResource(icon);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (navigator != null)
                    navigator.changeChapter(index, step);
            }
        });
        return button;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_PAGE, page);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        view = null;
    }
}
