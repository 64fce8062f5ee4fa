// Stand-in for the AR engine's TextureKey (engine not served): a texture cache key of manager, name and size.
package com.pelvalia.player.rendering;

class TextureKey {
   final RenderableManager manager;
   final String name;
   final int width;
   final int height;

   TextureKey(RenderableManager manager, String name, int width, int height) {
      this.manager = manager;
      this.name = name;
      this.width = width;
      this.height = height;
   }

   @Override
   public boolean equals(Object o) {
      if (!(o instanceof TextureKey)) {
         return false;
      }
      TextureKey k = (TextureKey) o;
      return manager == k.manager && name.equals(k.name) && width == k.width && height == k.height;
   }

   @Override
   public int hashCode() {
      return (name.hashCode() * 31 + width) * 31 + height;
   }
}
