package org.branonix.iiztox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import android.webkit.WebView;
import android.view.View;
import android.view.ViewGroup;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    static WebView findWebView(View view) {
        if (view instanceof WebView && view.isShown())
            return (WebView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    static void dump(View v, String indent) {
        System.out.println(indent + v.getClass().getSimpleName() + " " + v.getWidth() + "x" + v.getHeight() + " vis=" + v.getVisibility());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
    }

    @Test
    public void startsAndShowsTheFirstBook() {
        ActivityController<AppMainActivity> controller = Robolectric.buildActivity(AppMainActivity.class).setup();
        AppMainActivity activity = controller.get();
        ShadowLooper.idleMainLooper();
        assertEquals("Scripture Reader", activity.getSupportActionBar().getTitle());
        dump(activity.getWindow().getDecorView(), "");
        WebView web = findWebView(activity.getWindow().getDecorView());
        String html = Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data;
        System.out.println(html);
        assertTrue(html.length() > 0);
    }
}
