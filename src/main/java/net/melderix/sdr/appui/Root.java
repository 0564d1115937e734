package net.melderix.sdr.appui;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import net.melderix.sdr.app.SdrActivity;
import net.melderix.sdr.app.SdrView;

/**
 * The activity's content view: the GL view fills it, and the native UI components are added
 * above it and placed in pixels through Layout.
 */
public class Root extends FrameLayout {
    private SdrView _view;

    public Root(SdrActivity activity) {
        super(activity);
        _view = new SdrView(activity);
        addView(_view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        activity.setContentView(this);
    }

    public void onResume() {
        _view.onResume();
    }

    public void onPause() {
        _view.onPause();
    }

    /**
     * Places a component of the Root in pixels through its FrameLayout params: left and top are
     * its margins, width and height its size.
     */
    public static class Layout {
        private static LayoutParams params(View component) {
            return (LayoutParams) component.getLayoutParams();
        }

        public static void setLeft(View component, int left) {
            LayoutParams params = params(component);
            params.leftMargin = left;
            component.setLayoutParams(params);
        }

        public static void setTop(View component, int top) {
            LayoutParams params = params(component);
            params.topMargin = top;
            component.setLayoutParams(params);
        }

        public static void setWidth(View component, int width) {
            LayoutParams params = params(component);
            params.width = width;
            component.setLayoutParams(params);
        }

        public static void setHeight(View component, int height) {
            LayoutParams params = params(component);
            params.height = height;
            component.setLayoutParams(params);
        }

        public static ViewParent getParent(View component) {
            return component.getParent();
        }

        public static void removeFromView(ViewGroup parent, View component) {
            parent.removeView(component);
        }
    }
}
