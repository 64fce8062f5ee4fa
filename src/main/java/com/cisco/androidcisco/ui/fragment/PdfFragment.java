/*
 * Shows a PDF whose file path comes from the fragment arguments and offers share, save and delete
 * in the options menu. When TYPE is 1 the URL argument is read as a local file and rendered with
 * PDFView from page 1, and the progress bar is hidden once setup ends. The menu shows either save
 * or delete depending on MyOfflineFile.isSaved for the id and name. On API levels above 22, saving
 * first asks for write storage permission and resumes through onRequestPermissionsResult.
 */
package com.cisco.androidcisco.ui.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.cisco.androidcisco.R;
import com.cisco.androidcisco.actionbar.ActionBarSettings;
import com.cisco.androidcisco.model.Channel;
import com.cisco.androidcisco.myofflinefiles.MyOfflineFile;
import com.cisco.androidcisco.ui.share.ShareHelper;
import com.cisco.androidcisco.utils.GAManager;
import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;

import java.io.File;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class PdfFragment extends Fragment {

    /**
     * Keys of the arguments bundle; the same strings appear as intent extras set by the offline
     * files list.
     */
    public static final String BUNDLE_OPTIONS_URL = "URL";
    public static final String BUNDLE_OPTIONS_NAME = "NAME";
    public static final String BUNDLE_OPTIONS_ID = "ID";
    public static final String BUNDLE_OPTIONS_TYPE = "TYPE";
    public static final String BUNDLE_OPTIONS_DATE = "DATE";
    public static final String BUNDLE_OPTIONS_THUMBNAIL = "THUMBNAIL";
    public static final String BUNDLE_OPTIONS_SEND_URL = "SEND_URL";
    public static final String BUNDLE_OPTIONS_TYPE_CONTENT ="TYPE_CONTENT";
    String url;
    String name;
    String id;
    View view;
    /**
     * True only when the TYPE argument is 1; it decides whether the PDF is loaded from a local
     * file and what is passed to Delete.
     */
    Boolean isLoadStorage = false;
    String date;
    String thumb;
    /**
     * Created in onCreateView, which must therefore run before onPrepareOptionsMenu and the menu
     * actions that use it.
     */
    MyOfflineFile offFile;
    /**
     * Captured in onPrepareOptionsMenu and handed to offFile before each save or delete.
     */
    MenuItem itemSave, itemDelete;

    MaterialProgressBar materialProgressBar;

    @Override
    public void onStart() {
        super.onStart();
        // Analytics gets a screen view only when a NAME argument is present.
        if(getArguments() != null)
            if(getArguments().getString(BUNDLE_OPTIONS_NAME) != null)
                GAManager.SendCurrentView(getActivity(), getArguments().getString(BUNDLE_OPTIONS_NAME));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_pdf, parent, false);

        materialProgressBar = (MaterialProgressBar)view.findViewById(R.id.material_progress_bar);


        ((AppCompatActivity) getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        ActionBarSettings.setSettingActionBar(((AppCompatActivity) getActivity()).getSupportActionBar(), null);

        PDFView pdfView = (PDFView) view.findViewById(R.id.pdfview);

        url = getArguments().getString(BUNDLE_OPTIONS_URL);
        offFile = new MyOfflineFile(getActivity(), getActivity().getContentResolver());

        // The URL is used directly as a file path, for example "/a/b.pdf" built by the offline
        // list from path + "/" + filename.
        File dir=new File(url);
        name = getArguments().getString(BUNDLE_OPTIONS_NAME);
        id = getArguments().getString(BUNDLE_OPTIONS_ID);
        thumb = getArguments().getString(BUNDLE_OPTIONS_THUMBNAIL);
        date = getArguments().getString(BUNDLE_OPTIONS_DATE);
        // Defaults to 0 when TYPE is missing, which leaves isLoadStorage false.
        int status = getArguments().getInt(BUNDLE_OPTIONS_TYPE, 0);
        if(status == 1) {
            isLoadStorage = true;
        }

        if(isLoadStorage) {
            // Opens at page 1 with swipe enabled and no minimap; the load and page-change
            // callbacks are empty.
            pdfView.fromFile(dir)
                    .defaultPage(1)
                    .showMinimap(false)
                    .enableSwipe(true)
                    .onLoad(new OnLoadCompleteListener() {
                        @Override
                        public void loadComplete(int nbPages) {

                        }
                    })
                    .onPageChange(new OnPageChangeListener() {
                        @Override
                        public void onPageChanged(int page, int pageCount) {

                        }
                    })
                    .load();
        }
        // Hidden whether or not a load was started.
        materialProgressBar.setVisibility(View.GONE);

        // Called after offFile is set, since onPrepareOptionsMenu depends on it.
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.product_share_and_save, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        //GET VALUES
        boolean isSaved = offFile.isSaved(id, name);

        // Exactly one of save and delete is visible; both items are stored for saveToBookmark and
        // the delete action.
        itemSave = menu.findItem(R.id.it_save);
        itemDelete = menu.findItem(R.id.it_delete);
        itemSave.setVisible(!isSaved);
        itemDelete.setVisible(isSaved);
    }

    /**
     * Permissions come from the channel with the same id. If the id is not a number or the lookup
     * throws, permissions stay null and the file is still saved with type "pdf" and the
     * TYPE_CONTENT argument.
     */
    private void saveToBookmark() {
        Channel auxChannel = new Channel();
        String permissions = null;

        //PERMISIONS
        try {
            auxChannel.setId(Integer.valueOf(id));
            Channel channelFound = auxChannel.getChannelByID(getActivity().getContentResolver());
            permissions = channelFound.getPermissions();
        } catch (Exception err) {

        }
        //PERMISIONS
        offFile.setMenuItem(itemSave,itemDelete);
        offFile.Save(id, url, name, thumb, date, "pdf", null, getArguments().getString(BUNDLE_OPTIONS_TYPE_CONTENT), permissions);
    }

    @Override
    public void onRequestPermissionsResult(int requestCodePermission, String[] permissions, int[] grantResults)
    {
        switch (requestCodePermission)
        {
            // Code 200 matches the request made in onOptionsItemSelected; the save runs only when
            // the first result is granted, and a denial or an empty result does nothing.
            case 200:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    //SAVE OFFILE FILE
                    saveToBookmark();
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.it_share:

                // The shared link prefers SEND_URL and falls back to the local file path.
                String urlAux = getArguments().getString(BUNDLE_OPTIONS_SEND_URL);
                if(urlAux == null) {
                    urlAux = url;
                }

                ShareHelper shareHelper = new ShareHelper(getActivity(),name,urlAux);
                shareHelper.share();

                break;
            case R.id.it_save:
                // Runtime checks apply from API 23 on; older versions save directly because their
                // permissions are granted at install.
                if(Build.VERSION.SDK_INT>22)
                {
                    String[] permsExternal = { Manifest.permission.WRITE_EXTERNAL_STORAGE };

                    if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    {
                        int permsRequestCode = 200;
                        requestPermissions(permsExternal, permsRequestCode);
                    }
                    else
                    {
                        //SAVE OFFILE FILE
                        saveToBookmark();
                    }
                }
                else
                {
                    //SAVE OFFILE FILE
                    saveToBookmark();
                }
                break;
            case R.id.it_delete:
                offFile.setMenuItem(itemSave,itemDelete);
                // The second argument mirrors isLoadStorage and the third is always true here,
                // unlike the offline list, which passes false for both.
                if(isLoadStorage) {
                    offFile.Delete(id, true, true);
                }else{
                    offFile.Delete(id,false, true);
                }
                break;
        }

        // After handling, the call falls through to the Fragment default result.
        return super.onOptionsItemSelected(item);
    }
}
