/*
 * A section fragment shows the current section's reference, formatted for the app, in its
 * reference view. updateContent reads the reference from the project's current section, refreshing
 * the common state once if it is empty. It then formats the reference with a TextFormatter for
 * TargetType.APP and sets it on the view. The project is looked up from the application on first
 * use and cached.
 */
package org.renvaren.app.android.scripture.audio;

import org.renvaren.app.android.common.CommonState;
import org.renvaren.app.android.common.fragments.BaseSectionFragment;
import org.renvaren.app.android.scripture.ScriptureApp;
import org.renvaren.app.android.scripture.ScriptureApplication;
import org.renvaren.app.lib.common.BaseProject;
import org.renvaren.app.lib.common.sections.Section;
import org.renvaren.app.lib.common.types.TargetType;
import org.renvaren.app.lib.common.util.StringUtils;
import org.renvaren.app.lib.scripture.format.TextFormatter;
import org.renvaren.app.lib.model.Project;

public class ScriptureHost extends BaseSectionFragment {
    private Project project;

    private String getCurrentReference()
    {
        Section section = getBaseProject().getCurrentSection();
        String ref = section.getReference();
        // An empty reference triggers one refresh of the common state and a second read; the
        // result may still be empty.
        if (StringUtils.isEmpty(ref))
        {
            getSettings().refresh();
            ref = section.getReference();
        }
        return ref;
    }

    private Project getProject()
    {
        if (project == null)
        {
            project = (getScriptureApp() != null ? getScriptureApp().getProject() : null);
        }
        return project;
    }

    public static ScriptureHost newInstance(int sectionNumber) {
        ScriptureHost fragment = new ScriptureHost();
        // The section number is stored in the arguments through the base class's initArguments.
        initArguments(fragment, sectionNumber);
        return fragment;
    }

    @Override
    protected void updateContent() {
        String ref = getCurrentReference();
        TextFormatter formatter = new TextFormatter(getProject(), TargetType.APP);
        ref = formatter.format(ref);
        getReferenceView().setReference(ref);
    }

    @Override
    protected BaseProject getBaseProject() {
        // Gives the base class the same cached project used for formatting.
        return getProject();
    }

    protected ScriptureApplication getScriptureApp()
    {
        // Needs an attached activity, since getActivity() is dereferenced directly.
        return (ScriptureApplication)getActivity().getApplicationContext();
    }

    protected CommonState getSettings() {
        return ScriptureApp.INSTANCE.getCommonState();
    }
}
