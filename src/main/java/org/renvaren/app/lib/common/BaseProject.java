package org.renvaren.app.lib.common;

import org.renvaren.app.lib.common.sections.Section;

/**
 * The least a project offers: the section being read.
 */
public abstract class BaseProject {
    /**
     * Each kind of project supplies its own current section and refresh.
     */
    public abstract Section getCurrentSection();

    public abstract void refresh();
}
