// Stand-in for the Brightcove player SDK's BrightcoveVideoView (not served): a VideoView that plays a Video's first MP4 source and emits its events.
package com.brightcove.player.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventType;
import com.brightcove.player.media.DeliveryType;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.SourceCollection;
import com.brightcove.player.model.Video;

/**
 * This stub is itself a VideoView, unlike the SDK's BrightcoveVideoView, which is a FrameLayout
 * that holds its own video view.
 */
public class BrightcoveVideoView extends VideoView {
    private final EventEmitter eventEmitter = new EventEmitter();
    private Video video;

    public BrightcoveVideoView(Context context) {
        super(context);
    }

    public BrightcoveVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EventEmitter getEventEmitter() {
        return eventEmitter;
    }

    public void add(Video video) {
        SourceCollection mp4 = video.getSourceCollections().get(DeliveryType.MP4);
        if (mp4 == null) {
            return;
        }
        for (Source source : mp4.getSources()) {
            Object url = source.getProperties().get("url");
            if (url != null) {
                this.video = video;
                setVideoURI(Uri.parse(url.toString()));
                eventEmitter.emit(EventType.DID_SET_SOURCE);
                return;
            }
        }
    }

    @Override
    public void start() {
        super.start();
        eventEmitter.emit(EventType.DID_PLAY);
    }

    @Override
    public void pause() {
        super.pause();
        eventEmitter.emit(EventType.DID_PAUSE);
    }

    public void clear() {
        stopPlayback();
        video = null;
    }
}
