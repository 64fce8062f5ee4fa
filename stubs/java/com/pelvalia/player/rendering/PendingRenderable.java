// Stand-in for the AR engine's PendingRenderable (engine not served): a renderable of a given size waiting for its texture.
package com.pelvalia.player.rendering;

import com.pelvalia.core.model.Texture;

public class PendingRenderable {
   public interface Target {
      void setTexture(Texture texture);
   }

   final Target target;
   final int width;
   final int height;

   public PendingRenderable(Target target, int width, int height) {
      this.target = target;
      this.width = width;
      this.height = height;
   }
}
