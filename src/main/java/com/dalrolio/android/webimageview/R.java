package com.dalrolio.android.webimageview;

public final class R {
  public static final class styleable {
    public static final int WebImageView_autoload = 0;
    public static final int WebImageView_followCrossRedirects = 4;
    public static final int WebImageView_imageUrl = 2;
    public static final int WebImageView_image_priority = 5;
    public static final int WebImageView_loading = 1;
    public static final int WebImageView_savePermanently = 3;
    /**
     * Attributes that can be used with a WebImageView.
     */
    public static final int[] WebImageView = {
      0x7f0101bb, 0x7f0101bc, 0x7f0101bd, 0x7f0101be, 0x7f0101bf,
      0x7f0101c0
    };
  }
  
  public static final class drawable {
    public static final int ic_logo = 0x7f0200ce;
  }
  
  public static final class attr {
    public static final int autoload = 0x7f0101bb;
    public static final int followCrossRedirects = 0x7f0101bf;
    public static final int imageUrl = 0x7f0101bd;
    public static final int image_priority = 0x7f0101c0;
    public static final int loading = 0x7f0101bc;
    public static final int savePermanently = 0x7f0101be;
  }
}
