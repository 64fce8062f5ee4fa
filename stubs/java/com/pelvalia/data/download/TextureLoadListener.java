// Stand-in for the AR engine's TextureLoadListener (engine not served): told when a texture's file is loaded or failed.
package com.pelvalia.data.download;

public interface TextureLoadListener {
   void onLoaded(String url, Object data);

   void onFailed(String url);
}
