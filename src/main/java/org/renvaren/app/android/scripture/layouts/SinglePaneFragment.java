/*
 * The layout page for single pane: one spinner that chooses a collection. onCreateView fills the
 * spinner with the project's collection names, with no blank entry, so spinner positions match
 * collection indexes. onResume selects the saved collection, or the first one when none is saved.
 * saveSelection, which runs when the dialog's OK is pressed, replaces this layout's references
 * with the id of the chosen collection.
 */
package org.renvaren.app.android.scripture.layouts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import org.renvaren.app.android.scripture.R;
import org.renvaren.app.lib.config.LayoutConfig;
import org.renvaren.app.lib.layout.LayoutType;
import org.renvaren.app.lib.model.BookCollection;
import org.renvaren.app.lib.model.Project;

public class SinglePaneFragment extends LayoutBaseFragment {
    private Spinner spinner;
    private List<String> names;

    public static SinglePaneFragment newInstance(Project project) {
        SinglePaneFragment f = new SinglePaneFragment();
        f.setProject(project);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_single_pane, container, false);

        TextView name = (TextView)view.findViewById(R.id.lblTitle);
        name.setText(getResourceString("Layout_Single_Pane"));
        styleLabel(name, "ui.layouts.title");

        names = getCollectionNames();

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, names);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner = (Spinner) view.findViewById(R.id.spnCollection1);
        spinner.setAdapter(dataAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The view shown for the choice is given the layout text colour each time the
                // selection changes.
                applyTextColor(view);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        return view;
    }

    @Override
    public LayoutType getLayoutType() {
        return LayoutType.SINGLE_PANE;
    }

    public void saveSelection() {
        int index = spinner.getSelectedItemPosition();
        // getSelectedItemPosition returns a negative value when nothing is selected, such as when
        // there are no collections; the name is then null.
        String name = index >= 0 ? names.get(index) : null;

        LayoutConfig settings = getLayoutSelection();
        // References are cleared first, so a name that matches no collection leaves the layout
        // with no reference at all.
        settings.getReferences().clear();
        BookCollection collection = getProject().getCollectionByName(name);
        if (collection != null) {
            settings.getReferences().addReference(collection.getId());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The saved choice, or the first collection when none is saved, is restored on each
        // resume. With no collections there is no selected view to colour.
        int index = getCollectionIndex(0);
        if (index < 0) {
            index = 0;
        }
        // Passing true animates the change of selection.
        spinner.setSelection(index, true);
        TextView tv = (TextView)spinner.getSelectedView();
        if (tv != null)
            tv.setTextColor(getTextColor());
    }
}
