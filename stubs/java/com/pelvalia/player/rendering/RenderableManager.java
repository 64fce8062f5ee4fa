// Stand-in for the AR engine's RenderableManager (engine not served): renderables waiting for a texture by name, and the texture cache.
package com.pelvalia.player.rendering;

import com.pelvalia.core.model.Texture;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class RenderableManager {
   static final String TAG = RenderableManager.class.getSimpleName();
   final Map<String, Set<PendingRenderable>> pendingRenderables = new HashMap<String, Set<PendingRenderable>>();
   final Map<TextureKey, WeakReference<Texture>> textureCache = new HashMap<TextureKey, WeakReference<Texture>>();

   Texture getCachedTexture(TextureKey key) {
      WeakReference<Texture> ref = textureCache.get(key);
      return ref != null ? ref.get() : null;
   }
}
