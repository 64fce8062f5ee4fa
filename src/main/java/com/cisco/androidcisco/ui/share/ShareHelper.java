/*
 * Builds and shows a "Share with..." dialog that lists every activity accepting plain-text
 * ACTION_SEND. Fallback Facebook and Twitter entries are added only when no known client of that
 * service appears among them. The find methods scan the queried list for package-name prefixes,
 * and the is methods test one chosen package against the same prefixes. concat merges the queried
 * ResolveInfo objects and the fallback LabeledIntent objects into one adapter array. The click
 * listener sends the subject and body to the chosen app, using TweetComposer for Twitter entries,
 * and then logs the share through GAManager.
 */
package com.cisco.androidcisco.ui.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.cisco.androidcisco.R;
import com.cisco.androidcisco.utils.GAManager;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ShareHelper {
    /**
     * Holds the Activity passed to the constructor, which keeps the casts to Activity in share
     * valid.
     */
    Context context;

    String subject;
    String body;

    public ShareHelper(Activity context, String subject, String body){
        this.context = context;
        this.subject = subject;
        this.body = body;
    }

    public void share() {

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        PackageManager pm = context.getPackageManager();
        // Flags of 0 return every activity that can take plain-text ACTION_SEND, and this same
        // list decides below whether the fallback entries are needed.
        List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
        List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();

        // Offer fallback entries when no native Facebook / Twitter client is installed
        if (!findFacebookClient(resInfo)) {
            Intent intent = new Intent();
            // This intent is never started directly; the click handler's catch block reads its
            // component's package name to decide what to do.
            intent.setComponent(new ComponentName("com.cisco.androidciscofacebook", "com.cisco.androidcisco.FacebookActivity"));
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, body);
            intentList.add(new LabeledIntent(intent, "com.cisco.androidciscofacebook", "Facebook", R.drawable.fb_icon));
        }

        if (!findTwitterClient(resInfo))
        {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.cisco.androidciscotwitter", "com.cisco.androidcisco.TwitterActivity"));
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, body);
            intentList.add(new LabeledIntent(intent, "com.cisco.androidciscotwitter", "Twitter", R.drawable.tw_icon));
        }

        // Empty when both a Facebook and a Twitter client were found, in which case the dialog
        // lists only the queried apps.
        final LabeledIntent[] extraIntents = intentList.toArray( new LabeledIntent[intentList.size()] );

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Share with...");

        // Queried apps come first and fallbacks after them, so with 3 queried apps and 2 fallbacks
        // the fallbacks sit at positions 3 and 4.
        final ShareIntentListAdapter adapter = new ShareIntentListAdapter((Activity)context, R.layout.basiclistview, concat(resInfo.toArray(), extraIntents));

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                Intent intent;

                try {
                    ResolveInfo info = (ResolveInfo)adapter.getItem(item);

                    // A chosen entry whose package name contains androidciscotwitter goes to
                    // TweetComposer with the subject and body joined, instead of receiving an
                    // ACTION_SEND intent.
                    if (info.activityInfo.packageName.contains("androidciscotwitter"))
                    {
                        TweetComposer.Builder builder = new TweetComposer.Builder(context)
                                .text(subject + " " + body);
                        builder.show();
                    }
                    else {

                        intent = new Intent(android.content.Intent.ACTION_SEND);
                        // setClassName targets the exact activity the user picked, so no second
                        // chooser appears.
                        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_SUBJECT, subject);

                        // Known Facebook and Twitter clients get the subject and body joined by
                        // one space as EXTRA_TEXT, so "News" and "Read this" become "News Read
                        // this". Other apps get the body alone, with the subject only in
                        // EXTRA_SUBJECT.
                        if (isFacebookClient(info.activityInfo.packageName) || isTwitterClient(info.activityInfo.packageName)) {
                            intent.putExtra(Intent.EXTRA_TEXT, subject + " " + body);
                        }
                        else {
                            intent.putExtra(Intent.EXTRA_TEXT, body);
                        }

                        ((Activity)context).startActivity(intent);
                    }
                }
                catch(Exception e)
                {
                    // Item is one of the fallback LabeledIntents rather than a ResolveInfo,
                    // unless starting a queried activity failed
                    if (!(adapter.getItem(item) instanceof Intent)) return;
                    intent = (Intent)adapter.getItem(item);

                    if (intent.getComponent().getPackageName().contains("androidciscotwitter")) {
                        TweetComposer.Builder builder = new TweetComposer.Builder(context)
                                .text(subject + " " + body);
                        builder.show();
                    }
                    else if (intent.getComponent().getPackageName().contains("androidciscofacebook")) {
                        // The body, encoded, becomes the u query parameter, and the sharer page
                        // opens in whatever handles ACTION_VIEW.
                        String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(body);
                        Intent shareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
                        context.startActivity(shareIntent);
                    }
                }

                // This runs after every selection except a queried activity that failed to start,
                // including a fallback entry that matched neither package check.
                GAManager.SendShareAction((Activity)context, subject);
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Returns a new array holding a's elements followed by b's, in order; with an empty b the
     * result holds only a's elements. Neither argument may be null.
     */
    Object[] concat(Object[] a, Object[] b) {
        int aLen = a.length;
        int bLen = b.length;
        Object[] c= new Object[aLen+bLen];
        System.arraycopy(a, 0, c, 0, aLen);
        System.arraycopy(b, 0, c, aLen, bLen);
        return c;
    }

    /**
     * Matches by prefix, so a name such as com.twitter.android.lite also counts. The name passed
     * in must not be null.
     */
    public boolean isTwitterClient(String packageName)
    {
        String twitterPackage[] = { "com.twitter.android",
                "com.twidroid",
                "com.handmark.tweetcaster",
                "com.thedeck.android" };

        for (int i = 0; i < twitterPackage.length; i++) {
            if (packageName.startsWith(twitterPackage[i])) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same prefix test as isTwitterClient, with a single Facebook package.
     */
    public boolean isFacebookClient(String packageName)
    {
        String packages[] = {"com.facebook.katana"};

        for (int i = 0; i < packages.length; i++) {
            if (packageName.startsWith(packages[i])) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true as soon as any queried activity's package starts with any listed prefix.
     * Entries with a null package name are skipped, and an empty list gives false.
     */
    public boolean findTwitterClient(List<ResolveInfo> appList) {
        String twitterPackage[] = { "com.twitter.android",
                "com.twidroid",
                "com.handmark.tweetcaster",
                "com.thedeck.android" };

        for (int i = 0; i < twitterPackage.length; i++) {
            for (ResolveInfo ri : appList) {
                String packageName = ri.activityInfo.packageName;
                if (packageName != null && packageName.startsWith(twitterPackage[i])) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Same scan as findTwitterClient, using the single Facebook prefix.
     */
    public boolean findFacebookClient(List<ResolveInfo> appList) {
        String packages[] = {"com.facebook.katana"};

        for (int i = 0; i < packages.length; i++) {
            for (ResolveInfo ri : appList) {
                String packageName = ri.activityInfo.packageName;
                if (packageName != null && packageName.startsWith(packages[i])) {
                    return true;
                }
            }
        }

        return false;
    }
}
