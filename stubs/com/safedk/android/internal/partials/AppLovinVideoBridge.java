/* Stand-in for SafeDK's video bridge (no served package): hands on to the VideoView. */
package com.safedk.android.internal.partials;

import android.widget.VideoView;

public final class AppLovinVideoBridge {
    public static void VideoViewSetVideoPath(VideoView view, String path) { view.setVideoPath(path); }
    public static void VideoViewPlay(VideoView view) { view.start(); }
}
