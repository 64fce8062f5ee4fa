/*
 * Builds the remaining-settings screen. It sets up the support action bar with the title from the
 * arguments, opens AboutAppActivity from the about row, and offers a font-size picker in a popup
 * list. The chosen font name is saved under "app_font_size" in private shared preferences. The
 * fonts array is state shared by orderFonts, the popup adapter and the item click. Both of those
 * methods swap the current choice into index 0, so the subtitle shows fonts[0] and the popup lists
 * the active font first.
 */
package com.cisco.androidcisco.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cisco.androidcisco.R;
import com.cisco.androidcisco.ui.activity.AboutAppActivity;
import com.cisco.androidcisco.utils.GAManager;

/**
 * Class that handle all restant settings and options.
 */
public class SettingsAppFragment extends Fragment{
	
	public static final String KEY_LAND_VIDEO_ALLOWED = "pref_land_video_allowed";
	public static final String BUNDLE_OPTIONS_TYPE_CONTENT = "TYPE_CONTENT";
	public static final String BUNDLE_OPTIONS_ID = "ID";
    /**
     * Index 0 always holds the current font. For example, picking "Small" from the starting order
     * swaps slots 0 and 2, which gives Small, Large, Normal.
     */
    private String[] fonts = {"Normal","Large","Small"};
    private TextView font;
    private TextView subFont;
    private PopupWindow popupWindow;
    private LinearLayout fontSize;
    private ListView popupLitView;
    private CardView popupLayout;
    private SharedPreferences mSettings;
	
	@Override
	public void onStart() {
		super.onStart();
		// The view is only reported when arguments exist, and it is named by the TYPE_CONTENT
		// argument.
		if(getArguments() != null){						
			GAManager.SendCurrentView(getActivity(), getArguments().getString(BUNDLE_OPTIONS_TYPE_CONTENT));
		}
	}
	
	@Override
    public void onResume() {
        super.onResume();
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(getArguments().getString(BUNDLE_OPTIONS_TYPE_CONTENT));
        View v = inflater.inflate(R.layout.settings_app_rest, null);
        mSettings = getActivity().getSharedPreferences("cisco_settings", Context.MODE_PRIVATE);
        // This runs before the adapter and subtitle are built, so a saved font appears first. With
        // nothing saved, the starting order keeps "Normal" first.
        if (mSettings.contains("app_font_size"))
            orderFonts(mSettings.getString("app_font_size",fonts[0]));
        LinearLayout about = (LinearLayout) v.findViewById(R.id.about_app);
        about.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), AboutAppActivity.class);
				String typeContent = getArguments().getString(BUNDLE_OPTIONS_TYPE_CONTENT);
                // The TYPE_CONTENT and ID arguments this fragment received are passed on unchanged
                // to AboutAppActivity.
                i.putExtra(BUNDLE_OPTIONS_TYPE_CONTENT, typeContent);
                i.putExtra(BUNDLE_OPTIONS_ID, getArguments().getString(BUNDLE_OPTIONS_ID));
                startActivity(i);
			}
		});
        //Popup menu
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.list_fonts_item,R.id.item_font, fonts);
        popupLayout = (CardView) inflater.inflate(R.layout.popup_fonts, null, false);
        popupLitView = (ListView) popupLayout.findViewById(R.id.listViewFonts);
        popupLitView.setAdapter(arrayAdapter);
        popupLitView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        popupLitView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                              
                popupWindow.dismiss();
                if(subFont != null)
                    subFont.setText(fonts[position]);
                popupLitView.setItemChecked(position,false);
                // apply() writes the preference in the background. The next onCreateView reads it
                // back through orderFonts.
                SharedPreferences.Editor editor = mSettings.edit();
                editor.putString("app_font_size",fonts[position]);
                editor.apply();


                // The swap must come after fonts[position] has been used for the subtitle and the
                // preference; doing it first would save the old front entry. notifyDataSetChanged
                // then redraws the list, so the next opening shows the new choice at the top.
                String tmp = fonts[0];
                fonts[0] = fonts[position];
                fonts[position] = tmp;

                arrayAdapter.notifyDataSetChanged();
            }

        });

        // PopUp Window
        popupWindow = new PopupWindow(popupLayout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.white)));

        // PopupWindow.setElevation exists only from API 21, so older devices get no shadow.
        if(Build.VERSION.SDK_INT >= 21)
            popupWindow.setElevation(4);
        fontSize = (LinearLayout) v.findViewById(R.id.font_size);
        font = (TextView) fontSize.findViewById(R.id.font);
        subFont = (TextView) fontSize.findViewById(R.id.fontSubTitle);
        subFont.setText(fonts[0]);
        fontSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both rectangles are in screen coordinates. The popup's left edge lines up with
                // the font label, and its top sits 10 pixels below the top of the row. Nothing is
                // shown if either location is null.
                Rect r = SettingsAppFragment.this.locateView(fontSize);
                Rect f = SettingsAppFragment.this.locateView(font);
                if(r!= null && f!=null)
                    popupWindow.showAtLocation(v, Gravity.TOP|Gravity.LEFT, f.left, r.top + 10);
                // Row 0 is checked on every opening, and after the swaps that row is always the
                // current font.
                popupLitView.setItemChecked(0,true);
            }
        });
		return v;
	}
	/**
	 * Builds the view's screen bounds from getLocationOnScreen plus its width and height. For
	 * example, a view at (40, 300) that is 200 by 48 gives left 40, top 300, right 240, bottom
	 * 348. It returns null for a null view or when the lookup throws.
	 */
	private Rect locateView(View v)
	{
		Rect loc = null;
		int[] location = new int[2];
		if(v != null) {
			try {
				v.getLocationOnScreen(location);
			} catch (NullPointerException npe)
			{
				//This happens when the view doesn't exist on screen anymore.
				return loc;
			}
			loc = new Rect();
			loc.left = location[0];
			loc.top = location[1];
			loc.right = loc.left + v.getWidth();
			loc.bottom = loc.top + v.getHeight();
		}
		return loc;
	}

	/**
	 * Finds the last index whose name equals font and swaps it into index 0. An unknown name
	 * leaves pos at 0, so the array stays unchanged. A saved "Large" gives Large, Normal, Small.
	 */
	private void orderFonts(String font) {
    	int pos = 0;
        for(int i =0; i<fonts.length;i++)
            {
                if(fonts[i].equals(font))
                    pos = i;
            }
        String tmp = fonts[0];
        fonts[0] = fonts[pos];
        fonts[pos] = tmp;

         }
	
}
