/*
 * Turns a video page link into a playable video URL in one of two ways. getURL posts the link as
 * JSON to a conversion service through connect, then reads ErrorMessage and the first FileResults
 * entry. getURLTest instead takes the v query parameter with extractYoutubeId, fetches a YouTube
 * data feed as XML and picks a media:content url, preferring yt:format 1. Both methods return a
 * VideoUrlRequest that holds either a URL or an error message. The link given to the constructor
 * is the only state they share.
 */
package com.cisco.androidcisco.video;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VideoURL {

    /**
     * Set once by the constructor and then only read, by getURL and getURLTest.
     */
    String originalURL;
    public static final String VIDEO_API_LINK = "http://media-converter.example:8081/api/video";

    public VideoURL(String link) {
        this.originalURL = link;
    }

    /**
     * Posts param as a JSON body and parses the reply into a JSONObject. It returns null when the
     * reply has no entity, when the body is not valid JSON, or when the request throws a protocol
     * or IO error, so callers must handle null.
     */
    private JSONObject connect(String url, String param) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost post = new HttpPost(url);
        try {
            // If this encoding step throws, the post is still sent, but with no body.
            StringEntity se = new StringEntity(param);
            se.setContentType(new BasicHeader("Content-Type", "application/json"));
            post.setEntity(se);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        try {
            HttpResponse response = httpclient.execute(post);
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                try {
                    return new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        } finally {
            // Runs on every path, including the return inside the try, so the connections of this
            // per-call client are always released.
            httpclient.getConnectionManager().shutdown();
        }
        return null;
    }

    public VideoUrlRequest getURL() {
        VideoUrlRequest req = new VideoUrlRequest();
        try {
            // JSONObject.quote escapes the link, so the link a"b is sent as "a\"b" and cannot
            // break the body. Os is fixed at 1. If connect returns null, obj.getString throws. The
            // catch below swallows that, and req keeps both fields null.
            JSONObject obj = connect(VIDEO_API_LINK, "{\"VideoUrl\":" + JSONObject.quote(originalURL) + ",\"Os\":1}");
            String error = obj.getString("ErrorMessage");
            // Success is signalled by the text "null" in ErrorMessage. Any other text is passed on
            // as the error.
            if (error.equals("null")) {
                JSONArray res = obj.getJSONArray("FileResults");
                // Only the first FileResults entry is used. An empty array gives the fixed "Not
                // converted url!" message.
                if (res.length() > 0) {
                    String orgUrl = ((JSONObject) res.get(0)).getString("ConvertedUrl");
                    req.setConvertedUrl(orgUrl);
                    req.setErrorMessage(null);
                } else {
                    req.setErrorMessage("Not converted url!");
                    req.setConvertedUrl(null);
                }
            }else{
                req.setErrorMessage(error);
                req.setConvertedUrl(null);
            }
        } catch (Exception e) {
        }
        return req;
    }

    public VideoUrlRequest getURLTest() {
        VideoUrlRequest req = new VideoUrlRequest();
        try {
            final String VIDEO_FEED_BASE = "http://gdata.youtube.com/feeds/api/videos/";
            // When the link has no v parameter, videoID is null, and the concatenation below
            // produces a feed URL ending in the text null.
            String videoID = extractYoutubeId(originalURL);
            String feedURL = VIDEO_FEED_BASE + videoID;
            HttpURLConnection con = (HttpURLConnection) new URL(feedURL).openConnection();
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Refuse DTDs in the remote feed where the parser supports it
            try {
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
            }
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputStream in = null;
            Document doc;
            // The finally block closes the stream and disconnects even when parse throws, before
            // the exception reaches the outer catch.
            try {
                in = con.getInputStream();
                doc = db.parse(in);
            } finally {
                if (in != null)
                    in.close();
                con.disconnect();
            }
            Element root = doc.getDocumentElement();
            // The factory is not set to be namespace-aware, so this matches the qualified tag name
            // media:content literally.
            NodeList children = root.getElementsByTagName("media:content");
            String url = null;
            for (int i = 0; i < children.getLength(); i++) {
                Node one = children.item(i);
                if (one != null) {
                    NamedNodeMap map = one.getAttributes();
                    // The attributes are copied into a map keyed by qualified name, so yt:format
                    // and url can be looked up directly.
                    Map<String, String> values = new HashMap<String, String>();
                    for (int j = 0; j < map.getLength(); j++) {
                        Attr att = (Attr) map.item(j);
                        values.put(att.getName(), att.getValue());
                    }
                    // url is overwritten for every entry that has yt:format, and a format "1"
                    // entry returns at once. For formats 5, 6, 1 the third entry's url is
                    // returned. If none has format 1, the last entry's url is used. If a format 1
                    // entry has no url attribute, the previous entry's url is returned.
                    if (values.containsKey("yt:format")) {
                        String format = values.get("yt:format").toString();
                        if (values.containsKey("url"))
                            url = values.get("url").toString();
                        if (format.equals("1")) {
                            req.setConvertedUrl(url);
                            req.setErrorMessage(null);
                            return req;
                        }
                    }
                }
            }
            // When no entry matched, url is null here, yet the error message is still cleared.
            req.setConvertedUrl(url);
            req.setErrorMessage(null);
        } catch (Exception e) {
            req.setConvertedUrl(null);
            req.setErrorMessage("Video id is null!");
        }
        return req;
    }

    /**
     * Splits the query on & and then =, keeping the value of the last v parameter. For
     * watch?v=abc&t=10 the query v=abc&t=10 gives abc. A link with no query, or an unparsable one,
     * throws inside the try, and the method returns the id found so far, usually null.
     */
    protected String extractYoutubeId(String url) {
        String id = null;
        try {
            String query = new URL(url).getQuery();
            String[] param = query.split("&");
            for (String row : param) {
                String[] param1 = row.split("=");
                if (param1[0].equals("v")) {
                    id = param1[1];
                }
            }
        } catch (Exception e) {
        }
        return id;
    }


    /**
     * Being a non-static inner class, an instance needs an enclosing VideoURL. convertedUrl is set
     * on success and errorMessage on failure.
     */
    public class VideoUrlRequest {
        private String errorMessage;
        private String convertedUrl;

        public String getErrorMessage() {
            return errorMessage;
        }

        public void setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
        }

        public String getConvertedUrl() {
            return convertedUrl;
        }

        public void setConvertedUrl(String convertedUrl) {
            this.convertedUrl = convertedUrl;
        }
    }
}
