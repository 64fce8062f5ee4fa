/*
 * Gives every renderable still waiting on a downloaded image a texture, once the download succeeds
 * and the loader's type is IMAGE. Textures are looked up or stored in the manager's weakly held
 * cache, keyed by name and renderable size. All of this happens under the lock on the manager's
 * pending-renderables map.
 */
package com.pelvalia.player.rendering;

import android.util.Log;

import com.pelvalia.core.model.Texture;
import com.pelvalia.core.texture.TextureType;
import com.pelvalia.data.download.TextureLoadListener;

import java.lang.ref.WeakReference;
import java.util.Set;

class ImageTextureLoader implements TextureLoadListener {

  final RenderableManager manager;
  private TextureType type;

  public ImageTextureLoader(RenderableManager manager, TextureType type) {
    this.manager = manager;
    this.type = type;
  }

  @Override
  public void onLoaded(String url, Object data) {
    // The download's payload is taken to be the local path of the image file.
    loadImage(url, (String)data);
  }

  @Override
  public void onFailed(String url) {
    // Nothing to do when loading fails.
  }
  
  public void loadImage(String name, String imagePath) {
    if (type != TextureType.IMAGE) {
      return;
    }
    synchronized (manager.pendingRenderables) {
      Set<PendingRenderable> rlist = (Set<PendingRenderable>) (Set) manager.pendingRenderables.get(name);
      for (PendingRenderable renderable : rlist) {
        // Size is part of the key, so one image drawn at two sizes gets two cache entries.
        TextureKey key = new TextureKey(manager, name, renderable.width,
            renderable.height);
        Texture texture = manager.getCachedTexture(key);
        if (texture != null) {
          renderable.target.setTexture(texture);
        } else {
          ImageTexture imageTexture = new ImageTexture(imagePath, renderable.width, renderable.height);
          if (imageTexture.load()) {
            // The cache holds only a weak reference, so caching does not keep the texture alive.
            manager.textureCache.put(key, new WeakReference<Texture>(imageTexture));
            renderable.target.setTexture(imageTexture);
          } else {
            Log.d(RenderableManager.TAG, "Failed to load texture: " + name);
            // Returning here skips the remaining renderables and leaves the name in the pending
            // map.
            return;
          }
        }
      }
      // The name leaves the pending map only after every renderable in its set has a texture.
      manager.pendingRenderables.remove(name);
    }
  }
}
