/*
 * Base for the pages of the layout dialog. Each subclass names its LayoutType, and
 * getLayoutSelection uses that type to find its LayoutConfig in the project config. The spinners
 * get their items from getCollectionNames. getCollectionIndex turns a saved reference back into a
 * spinner index. Both follow the project's collection order, so index n in one is index n in the
 * other as long as no blank entry is added.
 */
package org.renvaren.app.android.scripture.layouts;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.renvaren.app.android.scripture.audio.ListeningFragmentBase;
import org.renvaren.app.lib.config.LayoutConfig;
import org.renvaren.app.lib.layout.LayoutType;
import org.renvaren.app.lib.model.BookCollection;
import org.renvaren.app.lib.model.Project;

public abstract class LayoutBaseFragment extends ListeningFragmentBase {
    protected static boolean defaultEnabled = true;

    public abstract LayoutType getLayoutType();

    /**
     * With blankFirst the placeholder goes at index 0 and every collection moves down by one.
     * Without a project the list holds only the placeholder, if any.
     */
    protected List<String> getCollectionNames(boolean blankFirst) {
        List<String> names = new ArrayList<String>();
        if (blankFirst) {
            names.add("---------");
        }

        Project project = getProject();
        if (project != null) {
            for (BookCollection collection : project.getCollections()) {
                names.add(collection.getName());
            }
        }

        return names;
    }

    protected List<String> getCollectionNames() {
        return getCollectionNames(false);
    }

    /**
     * Returns 0 when no project is set.
     */
    protected int getCollectionCount() {
        int numCollections = 0;

        Project project = getProject();
        if (project != null) {
            numCollections = project.getCollections().size();
        }

        return numCollections;
    }

    /**
     * Needs a project; the layout type comes from the subclass.
     */
    protected LayoutConfig getLayoutSelection() {
        return getProject().getConfig().getLayoutSettings().getLayoutConfig(getLayoutType());
    }

    protected int getTextColor() {
        return Color.parseColor(getProject().getConfig().getStyleProperty("ui.layouts.selector", "color"));
    }

    /**
     * Maps the reference saved at a given position to that collection's index in
     * project.getCollections(). Example: references [B, A], collections [A, B, C], position 1
     * gives reference A, so the result is 0. Returns -1 when there are no references, the position
     * is past the end, or the id matches no collection. The index fits getCollectionNames(false),
     * not the blank-first list.
     */
    protected int getCollectionIndex(int position) {
        int collectionIndex = -1;
        LayoutConfig settings = getLayoutSelection();
        if (settings.hasReferences()) {
            if (settings.getReferences().size() > position) {
                String collectionId = settings.getReferences().get(position).getCollectionId();
                BookCollection collection = getProject().getCollectionById(collectionId);
                if (collection != null) {
                    collectionIndex = getProject().getCollections().indexOf(collection);
                }
            }
        }

        return collectionIndex;
    }

    /**
     * The view is cast to TextView, as the item views the spinners pass in are.
     */
    protected void applyTextColor(View view) {
        if (view != null) {
            TextView tv = (TextView)view;
            tv.setTextColor(getTextColor());
        }
    }

    protected void styleLabel(TextView label, String section) {
        applyStyle(getProject(), label, section, getActivity());
    }
}
