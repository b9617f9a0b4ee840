package org.branonix.iiztox;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.renvaren.app.android.scripture.R;
import org.renvaren.app.android.scripture.audio.ChapterPage;

/**
 * What the reading screen shows: the pages in the panes and the HTML their web views were given.
 */
public final class Screen {
    private Screen() {
    }

    public static ViewPager pager(AppMainActivity activity, int pane) {
        return (ViewPager) ((ViewGroup) activity.findViewById(R.id.panes)).getChildAt(pane);
    }

    /** The page that pane 0 shows now. */
    public static ChapterPage currentPage(AppMainActivity activity) {
        return page(activity, 0);
    }

    public static ChapterPage page(AppMainActivity activity, int pane) {
        ShadowLooper.idleMainLooper();
        int index = pager(activity, pane).getCurrentItem();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ChapterPage && fragment.isAdded() && ((ChapterPage) fragment).getPageIndex() == index
                    && fragment.getArguments().getInt("pane-index") == pane) {
                return (ChapterPage) fragment;
            }
        }
        return null;
    }

    public static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view under view that shows this text. */
    public static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static String html(WebView web) {
        return Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** The HTML of the page that pane 0 shows now. */
    public static String currentHtml(AppMainActivity activity) {
        return html(webView(currentPage(activity).getView()));
    }
}
