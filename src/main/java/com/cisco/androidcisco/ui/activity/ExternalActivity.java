/*
 * Handles an incoming link by parsing its data string into external-launch settings stored through
 * ExternalData, then starts FlashScreen and closes itself.
 */
package com.cisco.androidcisco.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cisco.androidcisco.R;
import com.cisco.androidcisco.utils.ExternalData;

public class ExternalActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_flashscreen);
        // Clears the stored external product values before the new link is parsed.
        ExternalData.clearProducts(this);

        Intent intentCurrent = getIntent();

        intentCurrent.getAction();
        // getDataString is null when the intent carries no data URI, and the contains call below
        // would then throw.
        String dataParse = intentCurrent.getDataString();


        // For Home links, the text after /http/ or /https/ becomes the external URL with its
        // scheme restored. The text between /title/ and that marker becomes the title, with %20
        // turned into spaces. With no URL marker, indexUrl stays 0 and no title is set.
        if (dataParse.contains("Home")) {
            int indexUrl = 0;
            if (dataParse.contains("/http/")) {
                indexUrl = dataParse.indexOf("/http/");
                String urlExt = dataParse.substring(indexUrl + "/http/".length());
                ExternalData.setExternalUrl(this, "http://" + urlExt);
            } else if (dataParse.contains("/https/")) {
                indexUrl = dataParse.indexOf("/https/");
                String urlExt = dataParse.substring(indexUrl + "/https/".length());
                ExternalData.setExternalUrl(this, "https://" + urlExt);
            }

            if (dataParse.contains("/title/")) {
                int indexTitle = dataParse.indexOf("/title/");
                int lengthTitle = indexTitle + "/title/".length();
                if (indexUrl > lengthTitle) {
                    String title = dataParse.substring(lengthTitle, indexUrl).replace("%20", " ");
                    ExternalData.setExternalTitle(this, title);
                }
            }
        }


        String[] arrayMessage = dataParse.replaceAll("//", "/").split("/");
        ExternalData.setExternalProducts(this, true);
        for (int i = 0; i < arrayMessage.length; i++) {
            if (i == 1) {
                ExternalData.setExternal(this, arrayMessage[i]);

            } else if (i == 2) {
                ExternalData.setExternalGroup(this, arrayMessage[i]);

            } else if (i == 3) {
                ExternalData.setProductsGroup(this, arrayMessage[i]);

            } else if (i == 4) {
                ExternalData.setProductsCategory(this, arrayMessage[i]);

            } else if (i == 5) {
                ExternalData.setProductsSubCategory(this, arrayMessage[i]);

            }


        }

        // FlashScreen is told the launch is external and opens without animation. Finishing keeps
        // this activity off the back stack.
        Intent intent = new Intent(this, FlashScreen.class);
        intent.putExtra("external", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);

        finish();


    }


}
