package com.cisco.androidcisco;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadow.api.Shadow;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The host's parts that Robolectric lacks or does otherwise than the platform, for @Config(shadows). */
public class HostShadows {

    /**
     * A broadcast queued for a receiver that unregisters before it runs is dropped, as the platform
     * drops it; Robolectric would still deliver it. robolectric.properties applies it to every test.
     */
    @Implements(BroadcastReceiver.class)
    public static class UnregisteredReceiver extends ShadowBroadcastReceiver {
        @RealObject BroadcastReceiver receiver;

        @Override
        public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
            ShadowApplication app = Shadow.extract(RuntimeEnvironment.getApplication());
            for (ShadowApplication.Wrapper w : app.getRegisteredReceivers()) {
                if (w.broadcastReceiver == receiver) {
                    super.onReceive(context, intent, abort);
                    return;
                }
            }
        }
    }

    /**
     * An app targeting API 25 keeps the legacy external storage view, where
     * setDestinationInExternalPublicDir makes any folder under the storage root (Robolectric's
     * shadow takes only the standard folders from API 29 on). ShadowDownloadManager still records
     * the requests.
     */
    @Implements(DownloadManager.Request.class)
    public static class LegacyDownloadRequest extends ShadowDownloadManager.ShadowRequest {
        @RealObject DownloadManager.Request request;

        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            File dir = new File(Environment.getExternalStorageDirectory(), dirType);
            if (!dir.isDirectory() && !dir.mkdirs()) throw new IllegalStateException("Unable to create directory: " + dir);
            setDestinationFromBase(dir, subPath);
            return request;
        }
    }

    /**
     * The platform PdfRenderer has no native part under Robolectric: this one reads the page count
     * and the first MediaBox of a plain PDF and records each page rendered (index, bitmap size).
     */
    @Implements(PdfRenderer.class)
    public static class Pdf {
        public static final List<String> rendered = new ArrayList<>();
        @RealObject PdfRenderer renderer;
        int pages, width, height;

        @Implementation
        protected void __constructor__(ParcelFileDescriptor input) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            FileInputStream in = new FileInputStream(input.getFileDescriptor()); // the descriptor stays the caller's
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
            String text = new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
            if (!text.startsWith("%PDF")) throw new IOException("not a PDF document");
            for (Matcher m = Pattern.compile("/Type\\s*/Page[^s]").matcher(text); m.find(); ) pages++;
            Matcher box = Pattern.compile("/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)").matcher(text);
            if (box.find()) {
                width = (int) Float.parseFloat(box.group(3));
                height = (int) Float.parseFloat(box.group(4));
            }
        }

        @Implementation
        protected int getPageCount() {
            return pages;
        }

        @Implementation
        protected PdfRenderer.Page openPage(int index) {
            return Shadow.newInstance(PdfRenderer.Page.class, new Class<?>[] {PdfRenderer.class, int.class},
                    new Object[] {renderer, index});
        }

        @Implementation
        protected void close() {
        }

        @Resetter
        public static void reset() {
            rendered.clear();
        }
    }

    @Implements(PdfRenderer.Page.class)
    public static class PdfPage {
        Pdf doc;
        int index;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            this.doc = Shadow.extract(renderer);
            this.index = index;
        }

        @Implementation
        protected int getIndex() {
            return index;
        }

        @Implementation
        protected int getWidth() {
            return doc.width;
        }

        @Implementation
        protected int getHeight() {
            return doc.height;
        }

        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
            Pdf.rendered.add(index + ":" + destination.getWidth() + "x" + destination.getHeight());
        }

        @Implementation
        protected void close() {
        }
    }
}
