// Stand-in for the Brightcove player SDK's VideoFields (not served): the fields the stand-in Catalog reads.
package com.brightcove.player.media;

public class VideoFields {
    public static final String[] DEFAULT_FIELDS = {"id", "name", "shortDescription", "length", "videoStillURL",
            "FLVURL", "renditions"};
}
