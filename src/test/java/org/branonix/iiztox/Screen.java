package org.branonix.iiztox;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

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
                    && fragment.getArguments().getInt("pane-index") == pane
                    && fragment.getView() != null && fragment.getView().getParent() == pager(activity, pane)) {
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

    public static String html(WebView web) {
        return Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** The HTML of the page that pane 0 shows now. */
    public static String currentHtml(AppMainActivity activity) {
        return html(webView(currentPage(activity).getView()));
    }
}
