/*
 * A settings dialog built on DialogPreference that inflates its own layout. The layout holds a
 * main list, an About panel, and a WebView that shows terms or privacy pages whose URLs come from
 * the channel record's JSON. Navigation depth is tracked in count_back (0 main list, 1 About, 2
 * web page) and links followed inside the page in countWeb; two back-key listeners and the back
 * image unwind both counters. A popup list picks the font size, saved as "app_font_size" in the
 * "cisco_settings" preferences, with the chosen name swapped to index 0 of fonts. show() must run
 * first: showDialog binds the views, creates and stores dialog and sizes its window, and getDialog
 * and Rotate rely on that field, which onDialogClosed sets back to null.
 */
package com.cisco.androidcisco.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cisco.androidcisco.CiscoApplication;
import com.cisco.androidcisco.R;
import com.cisco.androidcisco.model.Channel;
import com.cisco.androidcisco.utils.GAManager;
import com.cisco.androidcisco.utils.GlobalSettings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingPrefDialog extends DialogPreference implements CiscoDialog {

    /**
     * Bundle key whose string value is parsed as an integer channel id when the terms or privacy
     * row is clicked.
     */
    public static final String BUNDLE_OPTIONS_ID = "ID";
    /**
     * Bundle key whose value is sent to GAManager.SendCurrentView when the dialog is shown.
     */
    public static final String BUNDLE_OPTIONS_TYPE_CONTENT = "TYPE_CONTENT";
    private static final String PRIMARYDETAIL = "PrimaryDetail";
    private static final String SECONDARYDETAIL = "SecondaryDetail";
    HashMap<String, Object> hm;
    ArrayList<HashMap<String, Object>> childDataItem;
    SimpleAdapter adapter;
    ListView listViewContact;
    Activity activity;
    Dialog dialog;
    SharedPreferences sharedPreferences;
    TextView tvDone;
    LinearLayout tvAbout;
    LinearLayout tvTerms;
    LinearLayout tvPolicy;
    LinearLayout rlContent;
    LinearLayout rlAbout;
    WebView web;
    ImageView imgBack;
    TextView year;
    TextView version;
    SharedPreferences mSettings;
    /**
     * Passed as the result to onDialogClosed when the dialog is dismissed.
     */
    Boolean isUpdate = false;
    Bundle bundle;
    /**
     * Navigation depth: 0 main list, 1 About panel, 2 web page opened from About; set by click
     * handlers and decremented by back handlers.
     */
    int count_back = 0;
    /**
     * Number of links followed inside the WebView, so back steps through web history only that
     * many times before leaving the page.
     */
    int countWeb = 0;
    View dialogView;
    private TextView font, subFont;
    private CardView popupLayout;
    private PopupWindow popupWindow;
    private LinearLayout fontSize;
    private ListView popupLitView;
    /**
     * Index 0 always holds the current choice, kept there by orderFonts and by the popup's swap;
     * e.g. a saved "Small" gives {"Small","Large","Normal"}.
     */
    private String[] fonts = {"Normal", "Large", "Small"};
    /**
     * Back handling while the WebView has focus; only BACK key-down is consumed, and web history
     * is tried before leaving by depth.
     */
    View.OnKeyListener keyListener = new View.OnKeyListener() {

        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                // Steps back only through pages the user reached by links here; otherwise it falls
                // through to leaving the web view.
                if (web.canGoBack() && countWeb > 0) {
                    web.goBack();
                    countWeb--;
                    return true;
                } else if (count_back == 1) {
                    rlContent.setVisibility(View.VISIBLE);
                    web.setVisibility(View.GONE);
                    // Loading about:blank and then clearing history and cache stops the old page
                    // from showing, or being reachable by back, the next time the web view opens.
                    web.loadUrl("about:blank");
                    web.clearHistory();
                    web.clearCache(true);
                    web.reload();
                    countWeb = 0;
                    rlAbout.setVisibility(View.GONE);
                    imgBack.setVisibility(View.GONE);
                    count_back--;
                    return true;
                } else if (count_back == 2) {
                    rlAbout.setVisibility(View.VISIBLE);
                    web.setVisibility(View.GONE);
                    web.loadUrl("about:blank");
                    web.clearHistory();
                    web.clearCache(true);
                    web.reload();
                    countWeb = 0;
                    count_back--;
                    imgBack.setVisibility(View.VISIBLE);
                    return true;
                }
            }
            // Other keys and key-up events fall through to default handling.
            return false;
        }
    };

    /**
     * bundle may be null; then the terms and privacy rows do nothing and no screen view is sent.
     */
    public SettingPrefDialog(Activity act, AttributeSet attrs, Bundle bundle) {
        super(act, attrs);
        this.activity = act;
        // Not persistent, so the preference stores no value of its own; the font choice is written
        // to preferences by hand.
        this.setPersistent(false);
        this.setDialogLayoutResource(R.layout.activity_settings_tab);
        this.bundle = bundle;
    }

    @Override
    public Dialog getDialog() {
        return this.dialog;
    }

    @Override
    protected void onBindDialogView(View view) {
        // Setup content of dialog here
        super.onBindDialogView(view);

        // The font choice lives in the private "cisco_settings" preferences file.
        mSettings = activity.getSharedPreferences("cisco_settings", activity.MODE_PRIVATE);
        // Moves the saved choice to index 0 before subFont shows fonts[0]; with no saved key,
        // "Normal" stays first.
        if (mSettings.contains("app_font_size")) {
            String s = mSettings.getString("app_font_size", fonts[0]);
            orderFonts(s);
        }
        //TEXTVIEW
        tvDone = (TextView) view.findViewById(R.id.tv_settings_done);
        //LinearLayout
        tvAbout = (LinearLayout) view.findViewById(R.id.about_app);
        tvTerms = (LinearLayout) view.findViewById(R.id.item1);
        tvPolicy = (LinearLayout) view.findViewById(R.id.item2);
        rlContent = (LinearLayout) view.findViewById(R.id.rl_settings);
        rlAbout = (LinearLayout) view.findViewById(R.id.incAbout);
        //WebView
        web = (WebView) view.findViewById(R.id.webViewSettings);
        //IMAGEVIEW
        imgBack = (ImageView) view.findViewById(R.id.img_back);
        //TEXTVIEW ABOUT
        year = (TextView) view.findViewById(R.id.tv_about_year);
        version = (TextView) view.findViewById(R.id.tv_version_1);
        //LinearLayout
        TextView title = (TextView) rlAbout.findViewById(R.id.tv_about_name);
        // The About title uses a font loaded from assets; the null checks skip styling if the
        // title view is absent.
        Typeface mTypefaceTitle = Typeface.createFromAsset(activity.getAssets(), "fonts/" + "CiscoSansExtraLight.otf");
        if (mTypefaceTitle != null && title != null) title.setTypeface(mTypefaceTitle);

        // The year shown in About is the current year from the device clock, as four digits.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
        String currentDateandTime = sdf.format(new Date());
        year.setText(currentDateandTime.toString());

        // If the package lookup fails, versionName stays null and the text reads "Version null".
        String versionName = null;
        try {
            versionName = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        version.setText("Version " + versionName);

        mSettings = activity.getSharedPreferences("cisco_settings", activity.MODE_PRIVATE);

        // JavaScript, wide viewport and zoom are enabled so external pages fit the dialog and can
        // be scaled.
        web.getSettings().setJavaScriptEnabled(true);
        web.setOnKeyListener(keyListener);
        web.getSettings().setLoadWithOverviewMode(true);
        web.getSettings().setUseWideViewPort(true);
        web.getSettings().setBuiltInZoomControls(true);
        web.getSettings().setSupportZoom(true);
        web.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            //show a web page from link
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each link followed adds to countWeb for the back handlers; returning true after
                // loading the URL by hand keeps navigation inside this WebView.
                countWeb++;
                view.loadUrl(url);
                return true;
            }
        });

        //preference manager
        sharedPreferences = activity.getSharedPreferences("cisco_settings", activity.MODE_PRIVATE);
        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing fires onDismiss, which calls onDialogClosed and clears the dialog
                // field.
                dialog.dismiss();
            }
        });
        tvAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlContent.setVisibility(View.GONE);
                rlAbout.setVisibility(View.VISIBLE);
                imgBack.setVisibility(View.VISIBLE);
                // Depth 1 lets the back handlers return to the main list.
                count_back = 1;
            }
        });

        tvTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bundle must hold a numeric id string, since Integer.valueOf throws
                // otherwise; the channel is loaded by id through the content resolver and its data
                // is parsed as JSON.
                if (bundle != null) {
                    Channel channel = new Channel();
                    channel.setId(Integer.valueOf(bundle.getString(BUNDLE_OPTIONS_ID)));
                    ContentResolver cr = activity.getContentResolver();
                    channel = channel.getChannelByID(cr);
                    try {
                        JSONObject json = new JSONObject(channel.getData());
                        // Falls back to GlobalSettings.ABOUT_APP_TERMS when the key is absent; a
                        // JSONException leaves the screen unchanged.
                        final String termsOfUse = json.optString("termsOfUse", GlobalSettings.ABOUT_APP_TERMS);
                        rlAbout.setVisibility(View.GONE);
                        web.setVisibility(View.VISIBLE);
                        web.loadUrl(termsOfUse);
                        imgBack.setVisibility(View.VISIBLE);
                        // Depth 2 makes back return to the About panel.
                        count_back = 2; //Will be 2
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        tvPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bundle != null) {
                    Channel channel = new Channel();
                    channel.setId(Integer.valueOf(bundle.getString(BUNDLE_OPTIONS_ID)));
                    ContentResolver cr = activity.getContentResolver();
                    channel = channel.getChannelByID(cr);
                    try {
                        JSONObject json = new JSONObject(channel.getData());
                        // Same flow as the terms row, but with the key "privatePolicies" and the
                        // fallback ABOUT_APP_PRIVACY.
                        final String privacy = json.optString("privatePolicies", GlobalSettings.ABOUT_APP_PRIVACY);
                        rlAbout.setVisibility(View.GONE);
                        web.setVisibility(View.VISIBLE);
                        web.loadUrl(privacy);
                        imgBack.setVisibility(View.VISIBLE);
                        count_back = 2; //Will be 2

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        //Setup popup fonts
        final ArrayAdapter arrayAdapter = new ArrayAdapter(activity, R.layout.list_fonts_item, R.id.item_font, fonts);
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupLayout = (CardView) layoutInflater.inflate(R.layout.popup_fonts, null, false);
        popupLitView = (ListView) popupLayout.findViewById(R.id.listViewFonts);
        popupLitView.setAdapter(arrayAdapter);
        // Single choice lets the row at index 0, the current font, be highlighted when the popup
        // opens.
        popupLitView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        popupLitView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {

                // On a pick: close the popup, show the name, save it, then swap it to index 0.
                popupWindow.dismiss();
                if (subFont != null)
                    subFont.setText(fonts[position]);

                // Clears the highlight on the clicked row; after the swap the new choice sits at 0
                // and is checked on the next open.
                popupLitView.setItemChecked(position, false);

                final SharedPreferences.Editor editor = mSettings.edit();
                editor.putString("app_font_size", fonts[position]);
                editor.apply();

                // E.g. {"Normal","Large","Small"} with position 2 saves "Small" and becomes
                // {"Small","Large","Normal"}; position 0 swaps with itself and changes nothing.
                String tmp = fonts[0];
                fonts[0] = fonts[position];
                fonts[position] = tmp;

                arrayAdapter.notifyDataSetChanged();
            }
        });

        // A focusable popup sized to its content, drawn on a white background with slight
        // elevation where supported.
        popupWindow = new PopupWindow(popupLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(android.R.color.white)));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            popupWindow.setElevation(4);
        }

        fontSize = (LinearLayout) view.findViewById(R.id.font_size);
        font = (TextView) fontSize.findViewById(R.id.font);
        subFont = (TextView) fontSize.findViewById(R.id.fontSubTitle);
        // Shows the current font, which orderFonts has placed at index 0.
        subFont.setText(fonts[0]);

        // Kept so the click listener can measure offsets from the dialog root and anchor the popup
        // to it.
        dialogView = view;
        fontSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offsets are screen positions relative to the dialog root plus 20 px; e.g. row
                // top 500, dialog top 300, label left 140, dialog left 100 give x=60, y=220.
                Rect fontSizeRect = locateView(fontSize);
                Rect fontRect = locateView(font);
                Rect dialogRect = locateView(dialogView);
                if (fontSizeRect != null && fontRect != null && dialogRect != null) {
                    int offsetVerticalLeft = fontSizeRect.top - dialogRect.top + 20;
                    int offsetHorizontalLeft = fontRect.left - dialogRect.left +20;
                    popupWindow.showAtLocation(dialogView, Gravity.LEFT | Gravity.TOP, offsetHorizontalLeft, offsetVerticalLeft);
                }

                // Runs even when a rect is null and the popup was not shown.
                popupLitView.setItemChecked(0, true);
            }
        });

        // The back image follows the same depth rules as the key listeners but skips web history
        // and leaves the page at once.
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (count_back == 1) {
                    rlContent.setVisibility(View.VISIBLE);
                    web.setVisibility(View.GONE);
                    web.loadUrl("about:blank");
                    web.clearHistory();
                    web.clearCache(true);
                    web.reload();
                    countWeb = 0;
                    count_back--;
                    rlAbout.setVisibility(View.GONE);
                    imgBack.setVisibility(View.GONE);
                } else if (count_back == 2) {
                    rlAbout.setVisibility(View.VISIBLE);
                    web.setVisibility(View.GONE);
                    web.loadUrl("about:blank");
                    web.clearHistory();
                    web.clearCache(true);
                    web.reload();
                    countWeb = 0;
                    imgBack.setVisibility(View.VISIBLE);
                    count_back--;
                }
            }
        });
    }

    @Override
    public void Rotate() {
        try {
            WindowManager windowManager = (WindowManager) CiscoApplication.getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            int sizeX = display.getWidth();
            int sizeY = display.getHeight();
            Log.i("sizeDialog", sizeX + " " + sizeY);
            if (sizeY > sizeX) {
                dialog.getWindow().setLayout((int) (sizeX * 0.8f), (int) (sizeY * 0.7f));
            } else {
                dialog.getWindow().setLayout(sizeY, sizeY);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        onDialogClosed(isUpdate);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // After this, getDialog returns null and Rotate's resize throws and is swallowed.
        dialog = null;
    }

    /**
     * Public entry point: shows the dialog with no saved state.
     */
    public void show() {
        showDialog(null);
    }

    @Override
    protected void showDialog(Bundle state) {
        Context context = getContext();

        // We have to use the Builder class so we can use setView.
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);

        // Set (inflate) content of dialog to builder
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.activity_settings_tab, null);
        // Binding before setView and create assigns every view field before any listener can fire.
        onBindDialogView(contentView);
        mBuilder.setView(contentView);

        // Hook for subclasses to adjust the builder before it is used.
        onPrepareDialogBuilder(mBuilder);
        // Dialog-level back handling acts only while the main list is hidden: first the About
        // panel closes, then web history is tried, then count_back decides; leaving About this way
        // leaves count_back at 1.
        mBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    // With the main list visible it returns false, so back dismisses the dialog as
                    // usual.
                    if (rlContent.getVisibility() == View.GONE) {
                        if (rlAbout.getVisibility() != View.GONE) {
                            rlContent.setVisibility(View.VISIBLE);
                            rlAbout.setVisibility(View.GONE);
                            imgBack.setVisibility(View.GONE);
                            return true;
                        } else if (web.canGoBack() && countWeb > 0) {
                            web.goBack();
                            countWeb--;
                            return true;
                        } else if (count_back == 1) {
                            rlContent.setVisibility(View.VISIBLE);
                            web.setVisibility(View.GONE);
                            web.loadUrl("about:blank");
                            web.clearHistory();
                            web.clearCache(true);
                            web.reload();
                            countWeb = 0;
                            count_back--;
                            rlAbout.setVisibility(View.GONE);
                            imgBack.setVisibility(View.GONE);
                            return true;
                        } else if (count_back == 2) {
                            rlAbout.setVisibility(View.VISIBLE);
                            web.setVisibility(View.GONE);
                            web.loadUrl("about:blank");
                            web.clearHistory();
                            web.clearCache(true);
                            web.reload();
                            countWeb = 0;
                            count_back--;
                            imgBack.setVisibility(View.VISIBLE);
                            return true;
                        }
                    }
                }
                return false;
            }
        });


        // Create Dialog using builder and store it to dialog variable
        final Dialog dialog = (this.dialog = mBuilder.create());

        // Use state only if we have it
        if (state != null)
            dialog.onRestoreInstanceState(state);

        // This preference is the dismiss listener, which routes closing to onDismiss.
        dialog.setOnDismissListener(this);

        // Everything is ready, so display our dialog
        dialog.show();

        // Same sizing as Rotate, applied after show() so the window layout set up during showing
        // does not override it.
        WindowManager windowManager = (WindowManager) CiscoApplication.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int sizeX = display.getWidth();
        int sizeY = display.getHeight();
        Log.i("sizeDialog", sizeX + " " + sizeY);
        if (sizeY > sizeX) {
            dialog.getWindow().setLayout((int) (sizeX * 0.8f), (int) (sizeY * 0.7f));
        } else {
            dialog.getWindow().setLayout(sizeY, sizeY);
        }

        // Reports a screen view with the bundle's content type.
        if (bundle != null)
            GAManager.SendCurrentView(activity, bundle.getString(BUNDLE_OPTIONS_TYPE_CONTENT));
    }

    /**
     * Returns the view's on-screen bounds, or null for a null view or when getLocationOnScreen
     * throws NullPointerException.
     */
    private Rect locateView(View v) {
        int[] loc_int = new int[2];
        Rect location = null;
        if (v == null)
            return null;

        try {
            v.getLocationOnScreen(loc_int);
        } catch (NullPointerException npe) {
            return null;
        }

        location = new Rect();
        location.left = loc_int[0];
        location.top = loc_int[1];
        location.right = location.left + v.getWidth();
        location.bottom = location.top + v.getHeight();
        return location;
    }

    /**
     * Finds the last index equal to s and swaps it to the front; an unknown s keeps pos 0, so
     * nothing changes. E.g. "Large" gives {"Large","Normal","Small"}.
     */
    private void orderFonts(String s) {
        int pos = 0;
        for (int i=0; i<fonts.length; i++) {
            if (fonts[i].equals(s)) {
                pos = i;
            }
        }

        String tmp = fonts[0];
        fonts[0] = fonts[pos];
        fonts[pos] = tmp;
    }
}
