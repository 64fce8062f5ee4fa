package com.cisco.androidcisco.epub;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Xml;

import com.cisco.androidcisco.R;
import com.cisco.androidcisco.ui.activity.EpubActivity;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Opens EPUB books for EpubActivity and shows them in SplitPanels, one per book slot. A book is a
 * zip: it is extracted to the cache folder, META-INF/container.xml names the package (OPF) file,
 * whose manifest and spine give the chapter files in reading order. Panels load the chapters as
 * file:// URLs; the panel's buttons step through the spine.
 */
public class EpubNavigator {
    private static final String DONE_MARK = ".extracted";
    private final EpubActivity activity;
    private final int nBooks;
    private final SplitPanel[] panels;
    private final String[] paths;
    private final List<List<String>> spines = new ArrayList<List<String>>();
    private final int[] chapters;
    private final ViewStateEnum[] states;

    public EpubNavigator(int books, EpubActivity activity) {
        this.activity = activity;
        nBooks = books;
        panels = new SplitPanel[books];
        paths = new String[books];
        chapters = new int[books];
        states = new ViewStateEnum[books];
        for (int i = 0; i < books; i++) {
            spines.add(null);
            states[i] = ViewStateEnum.invisible;
        }
    }

    /** Opens the book file at path in slot index, at its first chapter. */
    public boolean openBook(String path, int index) {
        try {
            List<String> spine = readBook(path);
            if (spine.isEmpty())
                throw new IOException("The book has no chapters: " + path);
            paths[index] = path;
            spines.set(index, spine);
            chapters[index] = 0;
            showChapter(index);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            activity.errorMessage(activity.getString(R.string.epub_not_loaded));
            return false;
        }
    }

    private void showChapter(int index) {
        String url = spines.get(index).get(chapters[index]);
        if (panels[index] == null) {
            SplitPanel panel;
            // A recreated activity gets its old panel back from the fragment manager: reuse it and
            // keep the page it was showing when that page belongs to this book.
            Fragment restored = activity.getFragmentManager().findFragmentById(R.id.MainLayout);
            if (restored instanceof SplitPanel) {
                panel = (SplitPanel) restored;
                String page = panel.getPage();
                String root = url.substring(0, url.lastIndexOf('/') + 1);
                if (page != null && page.startsWith(root))
                    url = page;
            } else {
                panel = new SplitPanel();
            }
            panel.setNavigator(this, index);
            panel.loadPage(url);
            panels[index] = panel;
            if (restored != panel)
                activity.addPanel(panel);
            pageShown(index, url);
        } else {
            panels[index].loadPage(url);
        }
        states[index] = ViewStateEnum.books;
    }

    /** Moves the book in slot index by step chapters (-1 previous, 1 next) within its spine. */
    public void changeChapter(int index, int step) {
        List<String> spine = spines.get(index);
        if (spine == null)
            return;
        int next = chapters[index] + step;
        if (next >= 0 && next < spine.size()) {
            chapters[index] = next;
            showChapter(index);
        }
    }

    /** Called by a panel when a page is shown, so that a followed link moves the chapter too. */
    public void pageShown(int index, String url) {
        List<String> spine = spines.get(index);
        if (spine == null || url == null)
            return;
        int hash = url.indexOf('#');
        int pos = spine.indexOf(hash < 0 ? url : url.substring(0, hash));
        if (pos >= 0)
            chapters[index] = pos;
    }

    public void closeView(int index) {
        if (panels[index] != null)
            activity.removePanelWithoutClosing(panels[index]);
        panels[index] = null;
        states[index] = ViewStateEnum.invisible;
    }

    public void saveState(SharedPreferences.Editor editor) {
        for (int i = 0; i < nBooks; i++) {
            editor.putString("epub_state" + i, states[i].name());
            editor.putString("epub_path" + i, paths[i]);
            editor.putInt("epub_chapter" + i, chapters[i]);
        }
    }

    /** Reopens the books saved by saveState at their chapters; false when one cannot be opened. */
    public boolean loadState(SharedPreferences prefs) {
        boolean ok = true;
        for (int i = 0; i < nBooks; i++) {
            String path = prefs.getString("epub_path" + i, null);
            if (!ViewStateEnum.books.name().equals(prefs.getString("epub_state" + i, null)) || path == null)
                continue;
            if (openBook(path, i)) {
                chapters[i] = Math.max(0, Math.min(prefs.getInt("epub_chapter" + i, 0), spines.get(i).size() - 1));
                showChapter(i);
            } else {
                ok = false;
            }
        }
        return ok;
    }

    /** Extracts the book (once) and returns its spine as file:// URLs. */
    private List<String> readBook(String path) throws Exception {
        File book = new File(path);
        File dir = new File(activity.getCacheDir(), "epub/"
                + Integer.toHexString((book.getAbsolutePath() + book.length() + book.lastModified()).hashCode()));
        if (!new File(dir, DONE_MARK).isFile())
            unzip(book, dir);

        String opf = null;
        for (Map<String, String> tag : readTags(new File(dir, "META-INF/container.xml"))) {
            if ("rootfile".equals(tag.get("")) && opf == null)
                opf = tag.get("full-path");
        }
        if (opf == null)
            throw new IOException("No package file in " + path);
        File opfFile = new File(dir, Uri.decode(opf));

        Map<String, String> manifest = new HashMap<String, String>();
        List<String> spine = new ArrayList<String>();
        for (Map<String, String> tag : readTags(opfFile)) {
            if ("item".equals(tag.get("")))
                manifest.put(tag.get("id"), tag.get("href"));
            else if ("itemref".equals(tag.get("")))
                spine.add(tag.get("idref"));
        }
        List<String> urls = new ArrayList<String>();
        for (String idref : spine) {
            String href = manifest.get(idref);
            if (href != null)
                urls.add(Uri.fromFile(new File(opfFile.getParentFile(), Uri.decode(href))).toString());
        }
        return urls;
    }

    /** The start tags of an XML file, each as a map of attribute local names to values, "" being the tag's name. */
    private static List<Map<String, String>> readTags(File file) throws Exception {
        List<Map<String, String>> tags = new ArrayList<Map<String, String>>();
        InputStream in = new FileInputStream(file);
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(in, null);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG)
                    continue;
                Map<String, String> tag = new HashMap<String, String>();
                tag.put("", parser.getName());
                for (int i = 0; i < parser.getAttributeCount(); i++)
                    tag.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                tags.add(tag);
            }
        } finally {
            in.close();
        }
        return tags;
    }

    private static void unzip(File book, File dir) throws IOException {
        ZipFile zip = new ZipFile(book);
        try {
            String root = dir.getCanonicalPath() + File.separator;
            byte[] buffer = new byte[8192];
            for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = entries.nextElement();
                File out = new File(dir, entry.getName());
                if (!out.getCanonicalPath().startsWith(root))
                    throw new IOException("Entry outside the book folder: " + entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                InputStream in = zip.getInputStream(entry);
                OutputStream os = new FileOutputStream(out);
                try {
                    for (int n; (n = in.read(buffer)) > 0; )
                        os.write(buffer, 0, n);
                } finally {
                    in.close();
                    os.close();
                }
            }
            new File(dir, DONE_MARK).createNewFile();
        } finally {
            zip.close();
        }
    }
}
