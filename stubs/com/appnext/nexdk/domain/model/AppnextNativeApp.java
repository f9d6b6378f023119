/* Stand-in for the AppNext SDK (no served package): a plain local replacement. */
package com.appnext.nexdk.domain.model;

public class AppnextNativeApp {
    private final String urlImg, urlImgWide, urlVideo;
    public AppnextNativeApp(String urlImg, String urlImgWide, String urlVideo) {
        this.urlImg = urlImg; this.urlImgWide = urlImgWide; this.urlVideo = urlVideo;
    }
    public String getUrlImg() { return urlImg; }
    public String getUrlImgWide() { return urlImgWide; }
    public String getUrlVideo() { return urlVideo; }
}
