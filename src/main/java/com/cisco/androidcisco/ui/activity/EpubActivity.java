/*
 * Shows an EPUB book for one channel record: it reads the channel id from the launching intent,
 * loads that channel through the content resolver, and then opens the book file named in the
 * channel's metadata or downloads it from the channel's data URL first. SaveFileTask does the
 * download off the UI thread. It writes the file to external storage, stores the path back into
 * the channel row, reloads the channel and opens the book through the shared EpubNavigator. On API
 * levels above 22, loading waits for the storage permission result if that permission is not yet
 * granted. SplitPanel fragments are added, attached, detached and removed through public methods
 * that keep panelCount in step. The options menu saves, deletes or shares the channel through
 * MyOfflineFile and ShareHelper.
 */
package com.cisco.androidcisco.ui.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cisco.androidcisco.R;
import com.cisco.androidcisco.database.CiscoContract;
import com.cisco.androidcisco.epub.EpubNavigator;
import com.cisco.androidcisco.epub.SplitPanel;
import com.cisco.androidcisco.model.Channel;
import com.cisco.androidcisco.myofflinefiles.MyOfflineFile;
import com.cisco.androidcisco.provider.NewsProvider;
import com.cisco.androidcisco.ui.share.ShareHelper;
import com.cisco.androidcisco.utils.GAManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class EpubActivity extends AppCompatActivity {
    /**
     * Intent extra keys. ID holds the channel id as a string. TYPE is an int where 1 marks a book
     * opened from saved storage. TYPE_CONTENT is passed through to the offline save. IS_SHARE,
     * when true, hides share, save and delete.
     */
    public static final String BUNDLE_OPTIONS_ID = "ID";
    public static final String BUNDLE_OPTIONS_TYPE = "TYPE";
    public static final String BUNDLE_OPTIONS_TYPE_CONTENT = "TYPE_CONTENT";
    public static final String BUNDLE_OPTIONS_HIDE_SHARE = "IS_SHARE";
    /**
     * Created in onCreate with 1 and this activity. Every book open and state save goes through
     * it, and onDestroy closes its view 0.
     */
    public EpubNavigator navigator;
    ShareActionProvider mShareActionProvider;
    /**
     * Panels added or attached, minus those detached or removed. removePanel finishes the activity
     * once this drops to zero or below.
     */
    protected int panelCount;
    /**
     * Eight slots are allocated in onCreate, and only slot 0 is written here, by setColor.
     */
    protected String[] settings;
    protected int bookSelector;
    Channel channel;
    MyOfflineFile offFile;
    /**
     * True when the TYPE extra is 1. It selects the second Delete argument in the delete menu
     * action.
     */
    Boolean isLoadStorage = false;
    /**
     * These menu items are captured in onPrepareOptionsMenu, so they stay null until the menu has
     * been prepared once. They are handed to the file helper before a save or delete.
     */
    MenuItem itemSave;
    MenuItem itemDelete;
    MenuItem itemShare;


    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    public void onDestroy() {
        // Closes the navigator's view 0 before the framework teardown. Clearing the menu items
        // afterwards drops the file helper's references to this activity's menu.
        navigator.closeView(0);
        super.onDestroy();
        if (offFile != null) {
            offFile.setMenuItem(null, null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epub);

        // The ID extra must be a decimal string. A null or non-numeric value makes Integer.valueOf
        // throw, and the activity fails to start.
        int id = Integer.valueOf(getIntent().getStringExtra(BUNDLE_OPTIONS_ID));
        offFile = new MyOfflineFile(this, getContentResolver());
        int status = getIntent().getIntExtra(BUNDLE_OPTIONS_TYPE, 0);
        if (status == 1) {
            isLoadStorage = true;
        }
        // A Channel with only its id set serves as the lookup key. The loaded row replaces it, so
        // all later reads use the stored title, data URL and metadata path.
        channel = new Channel();
        channel.setId(id);
        channel = channel.getChannelByID(getContentResolver());
        GAManager.SendCurrentView(this, channel.getTitle());


        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.container_toolbar);
        appBarLayout.setVisibility(View.VISIBLE);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setTitle(channel.getTitle());


        // The navigator exists before any load path runs, so both the download callback and the
        // permission result can open the book with it.
        navigator = new EpubNavigator(1, this);


        // Start with no panels and with book slot 0, which every openBook call in this class
        // passes.
        panelCount = 0;
        settings = new String[8];
        bookSelector = 0;

        // From API 23 on, storage permission is granted at run time. If it is missing, loading
        // waits for onRequestPermissionsResult with request code 200; otherwise it goes ahead at
        // once.
        if (shouldAskPermission()) {

            String[] perms = {"android.permission.WRITE_EXTERNAL_STORAGE"};

            int permsRequestCode = 200;

            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(perms, permsRequestCode);
            } else {
                // The load rule shared by every branch: a null metadata path, or one that is not
                // an existing file, starts a download from the channel's data URL. An existing
                // file is opened directly.
                if (channel.getMetadata() == null) {
                    SaveFileTask c = new SaveFileTask(channel.getData());
                    c.execute((Void) null);
                } else {
                    File mFile = new File(channel.getMetadata());
                    if (!mFile.isFile()) {
                        SaveFileTask c = new SaveFileTask(channel.getData());
                        c.execute((Void) null);
                    } else {
                        navigator.openBook(channel.getMetadata(), bookSelector);
                    }
                }
            }

        } else {
            // Below API 23 the permission comes with installation, so the same load rule runs
            // straight away.
            if (channel.getMetadata() == null) {
                SaveFileTask c = new SaveFileTask(channel.getData());
                c.execute((Void) null);
            } else {
                File mFile = new File(channel.getMetadata());
                if (!mFile.isFile()) {
                    SaveFileTask c = new SaveFileTask(channel.getData());
                    c.execute((Void) null);
                } else {
                    navigator.openBook(channel.getMetadata(), bookSelector);
                }
            }
        }
    }

    /**
     * Runtime permissions start at API 23, so only versions above 22 ask.
     */
    private boolean shouldAskPermission() {

        return (Build.VERSION.SDK_INT > 22);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Handles request code 200 from onCreate. The grant results are not read, and the same load
     * rule as in onCreate runs for any outcome.
     */
    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {

        switch (permsRequestCode) {
            case 200:
                if (channel.getMetadata() == null) {
                    SaveFileTask c = new SaveFileTask(channel.getData());
                    c.execute((Void) null);
                } else {
                    File mFile = new File(channel.getMetadata());
                    if (!mFile.isFile()) {
                        SaveFileTask c = new SaveFileTask(channel.getData());
                        c.execute((Void) null);
                    } else {
                        navigator.openBook(channel.getMetadata(), bookSelector);
                    }
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.product_share_and_save, menu);
        return super.onCreateOptionsMenu(menu);
    }


    private Intent getDefaultShareIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (channel != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, channel.getTitle());
            intent.putExtra(Intent.EXTRA_TEXT, channel.getData());
        }

        return intent;
    }

    /**
     * Shows exactly one of save and delete, depending on whether the file helper reports the
     * channel as saved under its id and title. The hide-share extra then hides share, save and
     * delete together. Returning true keeps the menu displayed.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The title falls back to an empty string when no channel is loaded.
        String title = "";
        if (channel != null) {
            title = channel.getTitle();
        }

        // is saved file show  delete option
        boolean isSaved = offFile.isSaved(String.valueOf(channel.getId()), title);
        itemSave = menu.findItem(R.id.it_save);
        itemDelete = menu.findItem(R.id.it_delete);
        itemShare = menu.findItem(R.id.it_share);

        itemSave.setVisible(false);
        itemDelete.setVisible(false);
        itemSave.setVisible(!isSaved);
        itemDelete.setVisible(isSaved);

        if (getIntent().getBooleanExtra(BUNDLE_OPTIONS_HIDE_SHARE, false)) {
            itemShare.setVisible(false);
            itemDelete.setVisible(false);
            itemSave.setVisible(false);

        }


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // Up navigation simply closes this activity.
            case android.R.id.home:
                this.finish();
                handled = true;
                break;
            case R.id.it_share:
                if (channel != null) {
                    ShareHelper shareHelper = new ShareHelper(this, channel.getTitle(), channel.getData());
                    shareHelper.share();
                }
                handled = super.onOptionsItemSelected(item);
                break;
            case R.id.it_save:

                
                offFile.setMenuItem(itemSave, itemDelete);
                // Saving needs the local file path in metadata. Until SaveFileTask has stored that
                // path, only a not-loaded message is shown.
                if (channel.getMetadata() == null) {
                    Toast.makeText(this, getResources().getString(R.string.epub_not_loaded), Toast.LENGTH_LONG).show();
                } else {
                    // The save is stored as type epub with the local file path, the TYPE_CONTENT
                    // extra and the channel permissions; the fifth argument is null.
                    offFile.Save(String.valueOf(channel.getId()), channel.getData(), channel.getTitle(), channel.getIconUri(), null, "epub", channel.getMetadata(), getIntent().getStringExtra(BUNDLE_OPTIONS_TYPE_CONTENT), channel.getPermissions());
                }
                handled = super.onOptionsItemSelected(item);
                break;
            case R.id.it_delete:
                offFile.setMenuItem(itemSave, itemDelete);
                // A book opened from storage (TYPE 1) passes true as the second Delete argument,
                // otherwise false. The third argument is true in both cases.
                if (!isLoadStorage) {
                    offFile.Delete(String.valueOf(channel.getId()), false, true);
                } else {
                    offFile.Delete(String.valueOf(channel.getId()), true, true);
                }

                handled = super.onOptionsItemSelected(item);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }


    /**
     * Nothing happens while the activity is finishing, so a panel requested during shutdown is
     * neither added nor counted. Each panel goes into the MainLayout container under its own tag.
     */
    public void addPanel(SplitPanel panel) {
        if (!isFinishing()) {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.MainLayout, panel, panel.getTag());
            ft.commit();
            panelCount++;
        }
    }

    /**
     * Attaching a previously detached panel counts it again. detachPanel undoes that count.
     */
    public void attachPanel(SplitPanel panel) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.attach(panel);
        ft.commit();
        panelCount++;
    }

    public void detachPanel(SplitPanel panel) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.detach(panel);
        ft.commit();
        panelCount--;
    }

    /**
     * Like removePanel, but it never finishes the activity. If the transaction throws, for example
     * when committing after state was saved, the exception is swallowed and panelCount stays
     * unchanged.
     */
    public void removePanelWithoutClosing(SplitPanel panel) {
        try {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(panel);
            ft.commit();
            panelCount--;
        } catch (Exception err) {// if app is in saveinstance start on removing end on detach
        }
    }

    /**
     * Removing the last panel ends the activity. Example: with two panels open, the first removal
     * leaves 1 and the second leaves 0, which calls finish.
     */
    public void removePanel(SplitPanel panel) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.remove(panel);
        ft.commit();
        panelCount--;
        if (panelCount <= 0) {
            finish();
        }
    }

    public void setColor(String my_color) {
        settings[0] = my_color;
    }


    /**
     * Returns the measured height of MainLayout, which is 0 before the first measure pass.
     * getWidth below uses the laid-out width, which is likewise 0 until layout.
     */
    public int getHeight() {
        LinearLayout panel = (LinearLayout) findViewById(R.id.MainLayout);
        int panelHeight = panel.getMeasuredHeight();
        return panelHeight;
    }

    public int getWidth() {
        LinearLayout panel = (LinearLayout) findViewById(R.id.MainLayout);
        int panelWidth = panel.getWidth();
        return panelWidth;
    }

    /**
     * Persists reading state by handing the preferences editor to the navigator.
     */
    protected void saveState(SharedPreferences.Editor outState) {
        navigator.saveState(outState);
    }

    // Load state of main activity
    protected void loadState(SharedPreferences inState) {
        // The navigator returns false when it cannot restore state, and that is reported as a
        // short toast.
        if (!navigator.loadState(inState))
            errorMessage(getString(R.string.error_cannotLoadState));
    }

    // In case of internal error display message
    public void errorMessage(String message) {
        // Uses the application context, so the toast does not keep a reference to this activity.
        Toast t = Toast.makeText(getApplicationContext(), message,
                Toast.LENGTH_SHORT);
        t.show();
    }

    /**
     * Downloads the channel's book URL on a background thread, then records the file path in the
     * channel row and reloads the channel. Back on the UI thread it opens the book or shows a
     * not-available toast.
     */
    private class SaveFileTask extends AsyncTask<Void, Integer, Boolean> {

        private final int TIMEOUT_CONNECTION = 5000;   // 5sec
        private final int TIMEOUT_SOCKET = 30000;      // 30sec
        private String url;

        public SaveFileTask(String url) {
            this.url = url;
        }


        /**
         * Creates the directory tree, then copies the URL's response body into fileName through a
         * 10 KB buffer. Any exception is printed and turned into false, while true means the
         * stream was read to the end. The finally blocks close the file, then the input stream,
         * then disconnect an HTTP connection, even when copying fails.
         */
        public Boolean saveFile(String urlString, File os, String fileName) {
            try {
                os.mkdirs();
                File file = new File(os, fileName);
                final URL url = new URL(urlString);
                final URLConnection ucon = url.openConnection();
                // Connecting waits at most 5000 ms, while a read may wait up to 30000 ms for data.
                ucon.setReadTimeout(TIMEOUT_SOCKET);
                ucon.setConnectTimeout(TIMEOUT_CONNECTION);
                InputStream is = null;
                FileOutputStream outStream = null;
                try {
                    is = ucon.getInputStream();
                    BufferedInputStream inStream = new BufferedInputStream(is, 1024 * 10);
                    outStream = new FileOutputStream(file);
                    byte[] buff = new byte[1024 * 10];

                    int len;
                    // read returns -1 at end of stream, which ends the copy.
                    while ((len = inStream.read(buff)) > 0) {
                        outStream.write(buff, 0, len);
                    }
                    outStream.flush();
                } finally {
                    try {
                        if (outStream != null) {
                            outStream.close();
                        }
                    } finally {
                        if (is != null) {
                            is.close();
                        }
                        if (ucon instanceof HttpURLConnection) {
                            ((HttpURLConnection) ucon).disconnect();
                        }
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }


        @Override
        protected Boolean doInBackground(Void... arg0) {


            boolean isSave = false;
            String dowloadFilePath = Environment.getExternalStorageDirectory().toString();

            // The file name is whatever follows the last slash, so a URL ending in
            // /books/guide.epub gives guide.epub. A URL with no slash gives the whole string,
            // because lastIndexOf returns -1 and the start index becomes 0.
            String fileName = url.substring(url.lastIndexOf('/') + 1, url.length());

            File os = new File(dowloadFilePath + "/cisco/books");
            isSave = saveFile(url, os, fileName);
            // The path is stored only after a successful copy, in the metadata column of this
            // channel's row, matched by its full _id column name. Reloading the channel makes
            // getMetadata return the new path for onPostExecute.
            if (isSave) {
                File f = new File(os, fileName);
                // insert link to file here
                ContentValues settingsValues = new ContentValues();
                settingsValues.put("metadata", f.toString());
                getContentResolver().update(
                        CiscoContract.Channels.CONTENT_URI,
                        settingsValues,
                        NewsProvider.createFullColumnName("channels", "_id")
                                + " = ?",
                        new String[]{String.valueOf(channel.getId())});
                channel = channel.getChannelByID(getContentResolver());
            }

            return isSave;

        }

        @Override
        protected void onPreExecute() {
            setSupportProgressBarIndeterminateVisibility(true);  // spinning wheel
        }

        @Override
        protected void onPostExecute(final Boolean _isSave) {
            setSupportProgressBarIndeterminateVisibility(false);  // spinning wheel

            // This runs on the UI thread, so the book is opened there with the reloaded path.
            if (_isSave) {
                navigator.openBook(channel.getMetadata(), bookSelector);
            } else {
                Toast.makeText(EpubActivity.this, getResources().getString(R.string.page_not_avalible), Toast.LENGTH_LONG).show();
            }
        }
    }

}
