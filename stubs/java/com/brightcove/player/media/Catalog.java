// Stand-in for the Brightcove player SDK's Catalog (not served): asks the Media API for a video's MP4 sources.
package com.brightcove.player.media;

import android.os.AsyncTask;

import com.brightcove.player.model.Source;
import com.brightcove.player.model.SourceCollection;
import com.brightcove.player.model.Video;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class Catalog {
    static final String LIBRARY_URL = "https://api.brightcove.com/services/library";
    private final String token;

    public Catalog(String token) {
        this.token = token;
    }

    // Runs the lookup on a pool thread; the listener is told on the main thread.
    public void findVideoByID(final String id, final VideoListener listener) {
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    return fetch(id);
                } catch (Exception e) {
                    return "Video " + id + " not loaded: " + e;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                if (result instanceof Video) {
                    listener.onVideo((Video) result);
                } else {
                    listener.onError((String) result);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    Object fetch(String id) throws Exception {
        URL url = new URL(LIBRARY_URL + "?command=find_video_by_id&video_id=" + URLEncoder.encode(id, "UTF-8")
                + "&token=" + URLEncoder.encode(token == null ? "" : token, "UTF-8") + "&media_delivery=http");
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Video " + id + " not loaded: HTTP " + conn.getResponseCode();
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            in.close();
            JSONObject json = new JSONObject(body.toString("UTF-8"));
            // MP4 renditions in the answer's order, then FLVURL when it is an MP4 address.
            Set<String> urls = new LinkedHashSet<String>();
            JSONArray renditions = json.optJSONArray("renditions");
            for (int i = 0; renditions != null && i < renditions.length(); i++) {
                JSONObject r = renditions.optJSONObject(i);
                if (r != null && "MP4".equalsIgnoreCase(str(r, "videoContainer")) && str(r, "url").length() > 0) {
                    urls.add(str(r, "url"));
                }
            }
            String flv = str(json, "FLVURL");
            boolean mp4 = flv.toLowerCase().split("\\?")[0].endsWith(".mp4") || "MP4".equalsIgnoreCase(str(json, "videoContainer"));
            if (flv.length() > 0 && mp4) {
                urls.add(flv);
            }
            if (urls.isEmpty()) {
                return "Video " + id + " has no MP4 source";
            }
            Set<Source> sources = new LinkedHashSet<Source>();
            for (String u : urls) {
                Map<String, Object> properties = new HashMap<String, Object>();
                properties.put("url", u);
                sources.add(new Source(properties));
            }
            Map<DeliveryType, SourceCollection> collections = new HashMap<DeliveryType, SourceCollection>();
            // Only an MP4 collection is built in this stub, so a Video from it never holds other
            // delivery types such as HLS, which the SDK's Catalog can supply.
            collections.put(DeliveryType.MP4, new SourceCollection(sources));
            return new Video(collections);
        } finally {
            conn.disconnect();
        }
    }

    private static String str(JSONObject o, String key) {
        return o.isNull(key) ? "" : o.optString(key);
    }
}
