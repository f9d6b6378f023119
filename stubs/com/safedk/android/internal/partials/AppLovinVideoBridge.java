/* Stand-in for SafeDK's video bridge (no served package): hands on to the VideoView. */
package com.safedk.android.internal.partials;

import android.widget.VideoView;

import com.safedk.android.utils.Logger;

public final class AppLovinVideoBridge {
    public static void VideoViewSetVideoPath(VideoView view, String path) {
        Logger.d("SafeDK: Call> VideoView.setVideoPath " + path);
        view.setVideoPath(path);
    }
    public static void VideoViewPlay(VideoView view) { view.start(); }
}
