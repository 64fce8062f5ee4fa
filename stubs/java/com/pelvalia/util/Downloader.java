// Stand-in for the AR engine's Downloader (engine not served): runs download tasks on the pool and fetches bytes over HTTP.
package com.pelvalia.util;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Downloader {

   public static void execute(AsyncTask<String, ?, ?> task, String[] urls) {
      task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urls);
   }

   // The body of a 2xx answer; any other status is an IOException.
   public static byte[] download(String url) throws IOException {
      HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
      conn.setConnectTimeout(15000);
      conn.setReadTimeout(15000);
      try {
         int status = conn.getResponseCode();
         if (status < 200 || status > 299) {
            throw new IOException("HTTP " + status + " for " + url);
         }
         InputStream in = conn.getInputStream();
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         byte[] buf = new byte[8192];
         for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
         }
         in.close();
         return out.toByteArray();
      } finally {
         conn.disconnect();
      }
   }
}
