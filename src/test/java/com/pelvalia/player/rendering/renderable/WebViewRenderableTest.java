/*
 * Builds a WebViewRenderable for a POI with a page URL and a 320x160 viewport, and follows it
 * through Robolectric's ShadowWebView. The page must be fetched and loaded as HTML with its URL as
 * base, and the bitmap must take the viewport width. preRender must report false until the page
 * finishes, and true after one more preRender and a host step. A link the page opens must be kept
 * from the WebView and posted on the main bus as a PoiUrlRequest.
 */
package com.pelvalia.player.rendering.renderable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieSyncManager;

import com.cisco.androidcisco.AppHost;
import com.pelvalia.data.POI;
import com.pelvalia.player.MainHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** A POI's web page on the AR engine's stand-ins: fetched, loaded, drawn once loaded, links handed on. */
@RunWith(RobolectricTestRunner.class)
public class WebViewRenderableTest {

    @Test
    public void thePoiPageIsFetchedLoadedAndDrawn_andItsLinksGoToTheBus() {
        // Started before the renderable is built, because the test expects the page at
        // poi.object.url to be fetched with no further call.
        AppHost.startServer();
        AppHost host = new AppHost();
        POI poi = new POI("poi-1", null);
        poi.object.url = "http://content.example:8093/files/page.html";
        poi.object.viewport = new POI.Viewport(320, 160);
        List<Object> events = new ArrayList<>();
        // The subscriber collects every bus event; it is unregistered in finally so a failed
        // assert does not leave it on the shared bus.
        MainHandler.Bus.Subscriber subscriber = events::add;
        MainHandler.getBus().register(subscriber);
        CookieSyncManager.createInstance(AppHost.app()); // as the AR engine's host does at its start
        try {
            WebViewRenderable r = new WebViewRenderable(AppHost.app(), new Handler(Looper.getMainLooper()), poi, null, null);
            ShadowWebView web = shadowOf(r.webView);
            // Loading happens asynchronously, so the host is run until the WebView has been given
            // data, with a limit of 5000.
            host.runUntil(() -> web.getLastLoadDataWithBaseURL() != null, 5000);
            assertEquals(poi.object.url, web.getLastLoadDataWithBaseURL().baseUrl);
            // Passing the page URL as base URL makes relative links in the HTML resolve against
            // that address.
            assertTrue(web.getLastLoadDataWithBaseURL().data.contains("<html"));
            assertEquals(320, r.getBitmap().getWidth());

            assertFalse(r.preRender()); // not before the page has finished
            // ShadowWebView does not run WebViewClient callbacks by itself, so the test signals
            // the finished page directly.
            web.getWebViewClient().onPageFinished(r.webView, poi.object.url);
            // The result of this first preRender after the finish is not checked; preRender must
            // report true only after it and one host step.
            r.preRender();
            host.step();
            assertTrue(r.preRender());

            // true means the WebView does not follow the link itself; the renderable must instead
            // post a PoiUrlRequest with the POI and the URL as the first bus event.
            assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(r.webView, "http://www.company.example/"));
            PoiUrlRequest request = (PoiUrlRequest) events.get(0);
            assertEquals("poi-1 http://www.company.example/", request.poi.id + " " + request.url);
            r.destroy();
        } finally {
            MainHandler.getBus().unregister(subscriber);
        }
    }
}
