package net.melderix.sdr.appui;

import net.melderix.sdr.app.SdrActivity;

/**
 * A web view over the GL view, placed like the other components.
 */
public class WebView extends android.webkit.WebView {
    public WebView(SdrActivity activity) {
        super(activity);
        activity.getUIRoot().addView(this);
    }
}
