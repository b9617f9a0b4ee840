/*
 * Builds the dialog page where the user picks the two collections for the verse by verse layout,
 * and writes the picks into the layout's references. onCreateView fills the shared names list
 * before either spinner is made, because each spinner's adapter and saveSelection both index into
 * that list. onResume sets the spinners from the saved layout, and saveSelection turns the spinner
 * positions back into collection ids.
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

/**
 * Dialog page choosing the two collections whose verses the verse by verse layout shows in turn.
 */
public class VerseByVerseFragment extends LayoutBaseFragment {
    private Spinner spinner1;
    private Spinner spinner2;
    private List<String> names;

    public static VerseByVerseFragment newInstance(Project project) {
        VerseByVerseFragment f = new VerseByVerseFragment();
        f.setProject(project);

        return f;
    }

    private Spinner setupSpinner(View view, int labelId, int spinnerId, String number) {
        TextView lbl = (TextView)view.findViewById(labelId);
        lbl.setText(number);
        styleLabel(lbl, "ui.layouts.number");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, names);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner spinner = (Spinner) view.findViewById(spinnerId);
        spinner.setAdapter(dataAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Here view is the row that shows the chosen name, not the page view of the outer
                // method, which this parameter hides.
                applyTextColor(view);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        return spinner;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_verse_by_verse, container, false);

        TextView name = (TextView)view.findViewById(R.id.lblTitle);
        name.setText(getResourceString("Layout_Verse_By_Verse"));
        styleLabel(name, "ui.layouts.title");

        // Must come before setupSpinner, whose adapter is built on this list; positions in the
        // spinners are positions in names.
        names = getCollectionNames();
        spinner1 = setupSpinner(view, R.id.lblCollection1, R.id.spnCollection1, "1");
        spinner2 = setupSpinner(view, R.id.lblCollection2, R.id.spnCollection2, "2");

        return view;
    }

    @Override
    public LayoutType getLayoutType() {
        return LayoutType.VERSE_BY_VERSE;
    }

    /**
     * References are rebuilt in the order of the spinners, as in the two pane page.
     */
    public void saveSelection() {
        LayoutConfig settings = getLayoutSelection();
        // Cleared first so saving again replaces the two references instead of adding to them.
        settings.getReferences().clear();
        for (Spinner spinner : new Spinner[] { spinner1, spinner2 }) {
            int index = spinner.getSelectedItemPosition();
            // A position of -1 (nothing selected) looks up a null name; whatever the lookup
            // returns, a null collection adds no reference, so the list can end with fewer than
            // two entries.
            BookCollection collection = getProject().getCollectionByName(index >= 0 ? names.get(index) : null);
            if (collection != null) {
                settings.getReferences().addReference(collection.getId());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The saved choices, or the first collection where none is saved.
        spinner1.setSelection(Math.max(getCollectionIndex(0), 0));
        // Math.max turns a negative index into 0, e.g. -1 selects the first name, while 1 stays 1.
        spinner2.setSelection(Math.max(getCollectionIndex(1), 0));
    }
}
