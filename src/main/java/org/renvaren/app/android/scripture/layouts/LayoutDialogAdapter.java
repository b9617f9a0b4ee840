/*
 * Supplies the pages of the layout dialog, one for each enabled layout, in the fixed order single
 * pane, two pane, verse by verse. getCount works out the count and each layout's position once
 * from the project's layout settings and caches them. getItem, getPageIconResId, getLayoutAt and
 * getPosition all read those cached positions, so setProject must be called before getCount first
 * runs. Each page fragment is created once and then reused, and saveAllSelections asks each page
 * created so far to write its choices into the config.
 */
package org.renvaren.app.android.scripture.layouts;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;

import org.renvaren.app.android.scripture.R;
import org.renvaren.app.android.scripture.audio.ListeningFragmentBase;
import org.renvaren.app.lib.config.LayoutSettings;
import org.renvaren.app.lib.layout.LayoutType;
import org.renvaren.app.lib.model.Project;

public class LayoutDialogAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.IconTabProvider {
    private Project project;

    /**
     * Kept after creation so saveAllSelections can reach every page that has been built.
     */
    private SinglePaneFragment singlePane;
    private TwoPaneFragment twoPane;
    private VerseByVerseFragment verseByVerse;

    /**
     * A position stays -1 until getCount() has run, or for good when that layout is disabled.
     */
    private int singlePanePosition = -1;
    private int twoPanePosition = -1;
    private int verseByVersePosition = -1;

    /**
     * A value of -1 means getCount has not yet computed the count.
     */
    private int count = -1;

    public LayoutDialogAdapter(FragmentManager fm) {
        super(fm);
    }

    private Project getProject() {
        return project;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells ViewPager that no page keeps its position, so every page is rebuilt
        // on notifyDataSetChanged.
        return POSITION_NONE;
    }

    public int getPosition(LayoutType id) {
        // These positions are valid only after getCount() has run.
        int result = singlePanePosition;
        // Types not listed fall back to the single pane position. A disabled layout gives -1.
        switch(id) {
            case TWO_PANE:
                result = twoPanePosition;
                break;
            case VERSE_BY_VERSE:
                result = verseByVersePosition;
                break;
            default:
                result = singlePanePosition;
        }

        return result;
    }

    @Override
    public Fragment getItem(int pos) {
        // Each page is created on first request and reused after that. Its project is set again on
        // every call. A position that matches no enabled layout returns null.
        ListeningFragmentBase frag = null;

        if (pos == singlePanePosition) {
            if (singlePane == null) {
                singlePane = SinglePaneFragment.newInstance(project);
            }
            frag = singlePane;
        } else if (pos == twoPanePosition) {
            if (twoPane == null) {
                twoPane = TwoPaneFragment.newInstance(project);
            }
            frag = twoPane;
        } else if (pos == verseByVersePosition) {
            if (verseByVerse == null) {
                verseByVerse = VerseByVerseFragment.newInstance(project);
            }
            frag = verseByVerse;
        }
        if (frag != null) {
            frag.setProject(project);
        }

        return frag;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    public void setProject(Project project) {
        this.project = project;
    }

    @Override
    public int getCount() {
        // Computed only on the first call, so later changes to the enabled layouts are not picked
        // up. Example: single pane disabled, the other two enabled gives single -1, two pane 0,
        // verse by verse 1, count 2. With no project the count is 0.
        if (count < 0) {
            count = 0;

            Project p = getProject();
            if (p != null) {
                LayoutSettings layouts = p.getConfig().getLayoutSettings();

                if (layouts.getLayoutConfig(LayoutType.SINGLE_PANE).isEnabled()) {
                    singlePanePosition = count++;
                } else {
                    singlePanePosition = -1;
                }
                if (layouts.getLayoutConfig(LayoutType.TWO_PANE).isEnabled()) {
                    twoPanePosition = count++;
                } else {
                    twoPanePosition = -1;
                }
                if (layouts.getLayoutConfig(LayoutType.VERSE_BY_VERSE).isEnabled()) {
                    verseByVersePosition = count++;
                } else {
                    verseByVersePosition = -1;
                }
            }
        }

        return count;
    }

    @Override
    public int getPageIconResId(int position) {
        int resId = 0;

        // Only the theme name "Dark" gets the white icons. A position that matches no layout gives
        // 0.
        boolean isDarkTheme = project.getConfig().getThemeName().equals("Dark");

        if (position == singlePanePosition) {
            resId = isDarkTheme ? R.drawable.ic_layout_single_pane_white : R.drawable.ic_layout_single_pane;
        } else if (position == twoPanePosition) {
            resId = isDarkTheme ? R.drawable.ic_layout_two_pane_white : R.drawable.ic_layout_two_pane;
        } else if (position == verseByVersePosition) {
            resId = isDarkTheme ? R.drawable.ic_layout_interlinear_white : R.drawable.ic_layout_interlinear;
        }
        return resId;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Empty titles, because the tabs use the icons from getPageIconResId instead.
        return "";
    }

    /**
     * Pages never created have nothing to save, so their stored settings stay as they were.
     */
    public void saveAllSelections() {
        if (singlePane != null) {
            singlePane.saveSelection();
        }
        if (twoPane != null) {
            twoPane.saveSelection();
        }
        if (verseByVerse != null) {
            verseByVerse.saveSelection();
        }
    }

    public LayoutType getLayoutAt(int position) {
        // A position that matches no enabled layout gives SINGLE_PANE.
        LayoutType result = LayoutType.SINGLE_PANE;
        if (position == singlePanePosition) {
            result = LayoutType.SINGLE_PANE;
        } else if (position == twoPanePosition) {
            result = LayoutType.TWO_PANE;
        } else if (position == verseByVersePosition) {
            result = LayoutType.VERSE_BY_VERSE;
        }

        return result;
    }
}
