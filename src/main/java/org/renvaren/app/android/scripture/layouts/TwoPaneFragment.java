/*
 * The layout page for two pane: two spinners, each choosing a collection, stored as references 0
 * and 1 in that order. The selection listeners keep the two spinners apart. When one is set to the
 * name the other shows, the other moves to the first different name in the list. onResume restores
 * both saved references, falling back to the first collection. saveSelection writes the two chosen
 * ids back in spinner order.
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

public class TwoPaneFragment extends LayoutBaseFragment {
    private Spinner spinner1;
    private Spinner spinner2;
    private List<String> names;

    public static TwoPaneFragment newInstance(Project project) {
        TwoPaneFragment f = new TwoPaneFragment();
        f.setProject(project);

        return f;
    }

    /**
     * A negative index, meaning no selection, gives null.
     */
    private String nameAt(int index) {
        return (index >= 0 ? names.get(index) : null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_two_pane, container, false);

        TextView name = (TextView)view.findViewById(R.id.lblTitle);
        name.setText(getResourceString("Layout_Two_Pane"));
        styleLabel(name, "ui.layouts.title");

        names = getCollectionNames();

        TextView lbl1 = (TextView)view.findViewById(R.id.lblCollection1);
        lbl1.setText("1");
        styleLabel(lbl1, "ui.layouts.number");
        ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, names);
        dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner1 = (Spinner) view.findViewById(R.id.spnCollection1);
        spinner1.setAdapter(dataAdapter1);
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                applyTextColor(view);
                String name1 = nameAt(position);
                String name2 = nameAt(spinner2.getSelectedItemPosition());
                if (name1 != null && name2 != null) {
                    // Example: names [A, B, C] with spinner2 on A; picking A in spinner1 skips A
                    // and moves spinner2 to B. With a single collection the loop finds no other
                    // name and both spinners stay on it.
                    if (name1.equals(name2)) {
                        for (String name : names) {
                            if (name1.equals(name)) {
                                continue;
                            }
                            // indexOf returns the first match, so if two collections share a name
                            // the first one's index is used.
                            int newIndex = names.indexOf(name);
                            // This change fires spinner2's own listener, but the two names now
                            // differ, so it does nothing more.
                            spinner2.setSelection(newIndex, true);

                            break;
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        TextView lbl2 = (TextView)view.findViewById(R.id.lblCollection2);
        lbl2.setText("2");
        styleLabel(lbl2, "ui.layouts.number");
        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, names);
        dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner2 = (Spinner) view.findViewById(R.id.spnCollection2);
        spinner2.setAdapter(dataAdapter2);
        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                applyTextColor(view);
                String name2 = nameAt(position);
                String name1 = nameAt(spinner1.getSelectedItemPosition());
                if (name1 != null && name2 != null) {
                    // The same rule as spinner1's listener, here moving spinner1 away from
                    // spinner2's name.
                    if (name1.equals(name2)) {
                        for (String name : names) {
                            if (name1.equals(name)) {
                                continue;
                            }
                            int newIndex = names.indexOf(name);
                            spinner1.setSelection(newIndex, true);

                            break;
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        return view;
    }

    @Override
    public LayoutType getLayoutType() {
        return LayoutType.TWO_PANE;
    }

    public void saveSelection() {
        int index1 = spinner1.getSelectedItemPosition();
        String name1 = index1 >= 0 ? names.get(index1) : null;
        int index2 = spinner2.getSelectedItemPosition();
        String name2 = index2 >= 0 ? names.get(index2) : null;

        LayoutConfig settings = getLayoutSelection();
        settings.getReferences().clear();
        // Spinner 1 is added first, so it becomes reference 0 and spinner 2 becomes reference 1,
        // matching the indexes onResume reads.
        BookCollection collection = getProject().getCollectionByName(name1);
        if (collection != null) {
            settings.getReferences().addReference(collection.getId());
        }
        collection = getProject().getCollectionByName(name2);
        if (collection != null) {
            settings.getReferences().addReference(collection.getId());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // With no references saved, both spinners fall back to index 0; the selection listeners
        // are what then move one of them off the shared name.
        int index1 = getCollectionIndex(0);
        if (index1 < 0) {
            index1 = 0;
        }
        spinner1.setSelection(index1);

        int index2 = getCollectionIndex(1);
        if (index2 < 0) {
            index2 = 0;
        }
        spinner2.setSelection(index2);
    }
}
