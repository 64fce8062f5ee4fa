/*
 * Writes a small PNG, puts three renderables waiting on one image name into a RenderableManager,
 * and hands the file's path to ImageTextureLoader for that name. A loader built for
 * TextureType.VIEW must hand out nothing. The IMAGE loader must give one shared texture object to
 * the two renderables asking for 4x4, a separate texture to the 8x8 one, and leave nothing
 * pending.
 */
package com.pelvalia.player.rendering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.cisco.androidcisco.AppHost;
import com.pelvalia.core.model.Texture;
import com.pelvalia.core.texture.TextureType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/** An image POI's texture on the AR engine's stand-ins: one texture per name and size for the renderables waiting. */
@RunWith(RobolectricTestRunner.class)
public class ImageTextureLoaderTest {

    @Test
    public void anImageIsLoadedOncePerSizeForTheRenderablesWaitingForIt() throws Exception {
        // The 16x16 source is larger than both requested sizes, so the width of 8 asserted at the
        // end shows the texture was made for the request rather than taken at the file's size.
        File png = new File(AppHost.app().getCacheDir(), "poi.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Map<String, Texture> got = new HashMap<>();
        RenderableManager manager = new RenderableManager();
        // Each callback stores the texture under its renderable's own key, so the asserts can
        // compare the very objects that were delivered.
        PendingRenderable small1 = new PendingRenderable(t -> got.put("small1", t), 4, 4);
        PendingRenderable small2 = new PendingRenderable(t -> got.put("small2", t), 4, 4);
        PendingRenderable large = new PendingRenderable(t -> got.put("large", t), 8, 8);
        // The set goes straight into the manager's pendingRenderables map under the same name that
        // onLoaded is later called with.
        manager.pendingRenderables.put("poi-image", new HashSet<>(Arrays.asList(small1, small2, large)));

        new ImageTextureLoader(manager, TextureType.VIEW).onLoaded("poi-image", png.getPath());
        assertTrue(got.isEmpty()); // only image loaders act
        new ImageTextureLoader(manager, TextureType.IMAGE).onLoaded("poi-image", png.getPath());
        // assertSame rather than assertEquals: the two 4x4 renderables must receive one texture
        // object, not two equal copies.
        assertSame(got.get("small1"), got.get("small2"));
        assertNotSame(got.get("small1"), got.get("large"));
        assertEquals(8, got.get("large").getBitmap().getWidth());
        // The name's entry must be removed from the pending map once its renderables are served,
        // not just left holding an empty set.
        assertTrue(manager.pendingRenderables.isEmpty());
    }
}
