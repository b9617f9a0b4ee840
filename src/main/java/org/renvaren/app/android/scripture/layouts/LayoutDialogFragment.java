/*
 * A dialog that lets the user choose the reading layout and its collections. onCreateView builds a
 * ViewPager with LayoutDialogAdapter and a tab strip, wires Cancel to dismiss and OK to
 * applySelection, and opens on the current layout's page. onStart sets the window's size.
 * applySelection stores the layout of the page on screen and has every created page save its
 * choices. The host's OnLayoutListener is called only if the layout or its settings changed.
 * onAttach checks that the host implements ChapterPage.OnLayoutListener.
 */
package org.renvaren.app.android.scripture.layouts;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.astuetz.PagerSlidingTabStrip;

import org.renvaren.app.android.common.dialog.BaseDialogFragment;
import org.renvaren.app.android.common.util.ColorParser;
import org.renvaren.app.android.scripture.R;
import org.renvaren.app.android.scripture.audio.ChapterPage;
import org.renvaren.app.lib.config.LayoutSettings;
import org.renvaren.app.lib.layout.LayoutType;
import org.renvaren.app.lib.model.Project;

public class LayoutDialogFragment extends BaseDialogFragment {
    /**
     * Pixels taken off the display height when the dialog height is worked out.
     */
    private int bottomOffset = 80;
    private org.renvaren.app.lib.model.Project project;
    private ViewPager pager;
    private LayoutDialogAdapter adapter;
    private ChapterPage.OnLayoutListener listener;

    /**
     * When no project was set through newInstance, the project settings from the base class are
     * cast to Project and cached.
     */
    private Project getProject() {
        if (project == null) {
            project = (Project)getProjectSettings();
        }

        return project;
    }

    private void applyWindowLayout() {
        // set height and width
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        int realWidth = ColorParser.getDisplayWidth(getActivity());
        int realHeight = ColorParser.getDisplayHeight(getActivity());
        // Width is 90% of the display width, but no more than the display height. Height is the
        // display height minus bottomOffset, but no more than 350 dp. Example: a 1080x1920 display
        // at 3 px per dp gives width min(972, 1920) = 972 and height min(1840, 1050) = 1050.
        int width = (int)(realWidth * 0.9);
        width = Math.min(width, realHeight);
        int height = realHeight - bottomOffset;
        height = Math.min(height, ColorParser.dpToPx(getActivity(), 350));
        params.width = width;
        params.height = height;
        window.setAttributes(params);

        // Window sizing runs from onStart(), after the dialog window exists.
        if (!isModal()) {
            getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    /**
     * Passed to setCanceledOnTouchOutside in onCreateView, so a touch outside closes the dialog
     * without applying anything.
     */
    protected boolean isCanceledOnTouchOutside() {
        return true;
    }

    public static LayoutDialogFragment newInstance(org.renvaren.app.lib.model.Project project) {
        LayoutDialogFragment frag = new LayoutDialogFragment();
        frag.setProject(project);

        return frag;
    }

    private void applyDialogBackground(View view) {
        int dialogColor = Color.parseColor(getProjectSettings().getConfig().getStyleProperty("ui.dialog", "background-color"));
        view.setBackgroundColor(dialogColor);
    }

    private void styleTabs(PagerSlidingTabStrip tabs) {
        applyTabColors(tabs);
        tabs.setAllCaps(true);
        tabs.setShouldExpand(true);
    }

    private PagerSlidingTabStrip findTabStrip(View view) {
        return (view != null ? (PagerSlidingTabStrip)view.findViewById(R.id.tabs) : null);
    }

    private void applyTabColors(PagerSlidingTabStrip tabs) {
        if (tabs != null) {
            int color = getColor("ui.layouts.tabs", "background-color");
            tabs.setBackgroundColor(color);

            String theme = getProject().getConfig().getThemeName();
            // The Dark theme uses a fixed light grey indicator; any other theme uses the style's
            // "color" value.
            if (theme.equals("Dark")  ) {
                tabs.setIndicatorColor(Color.LTGRAY);
            } else {
                color = getColor("ui.layouts.tabs", "color");
                tabs.setIndicatorColor(color);
            }
        }
    }

    private void setProject(Project project) {
        this.project = project;
    }

    protected void applySelection() {
        LayoutType origLayout = getProject().getConfig().getCurrentLayout();
        // The settings are copied before the pages save, so comparing with equals afterwards
        // catches a change of collections even when the layout type stays the same.
        LayoutSettings origLayoutSettings = new LayoutSettings(getProject().getConfig().getLayoutSettings());

        int position = pager.getCurrentItem();
        LayoutType newLayout = adapter.getLayoutAt(position);

        getProject().getConfig().setCurrentLayout(newLayout);
        // Must run before the comparison below, since this is what writes each page's spinner
        // choices into the config.
        adapter.saveAllSelections();

        boolean settingsChanged = !origLayoutSettings.equals(getProject().getConfig().getLayoutSettings());

        // The dialog is dismissed before the listener is told, so the host reacts with the dialog
        // already closed.
        dismiss();

        if (newLayout != origLayout || settingsChanged) {
            listener.onLayoutChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_layout, container, false);

        pager = (ViewPager)view.findViewById(R.id.pager);

        PagerSlidingTabStrip tabs = findTabStrip(view);
        styleTabs(tabs);

        adapter = new LayoutDialogAdapter(getChildFragmentManager());
        adapter.setProject(getProject());
        pager.setAdapter(adapter);

        tabs.setViewPager(pager);

        Button btn = (Button) view.findViewById(R.id.btnCancel);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Both buttons take their text from translate and a fixed accent colour, not from the
        // project style.
        btn.setTextColor(getResources().getColor(R.color.accent_material_light));
        btn.setText(translate("Button_Cancel"));
        btn = (Button) view.findViewById(R.id.btnOK);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applySelection();
            }
        });
        btn.setTextColor(getResources().getColor(R.color.accent_material_light));
        btn.setText(translate("Button_OK"));
        getDialog().setCanceledOnTouchOutside(isCanceledOnTouchOutside());

        LayoutType layoutType = getProject().getConfig().getCurrentLayout();
        // getPosition needs getCount to have run, so this comes after the adapter is bound to the
        // pager and tab strip. A disabled current layout gives -1, which ViewPager clamps to the
        // first page.
        int position = adapter.getPosition(layoutType);
        pager.setCurrentItem(position);

        applyDialogBackground(view);
        
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the Listener interface. If not, it throws an exception
        try {
            listener = (ChapterPage.OnLayoutListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnLayoutListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must be called before the dialog is created, which is why it is here in
        // onCreate; STYLE_NO_TITLE removes the title bar.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        applyWindowLayout();
    }
}
