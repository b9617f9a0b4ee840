/*
 * Checks that the layout picker adapter, fed the shared application project, lists only enabled
 * layouts and packs them into consecutive positions, so a disabled layout leaves no gap.
 */
package org.renvaren.app.android.scripture.layouts;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.renvaren.app.android.scripture.R;
import org.renvaren.app.android.scripture.ScriptureApplication;
import org.renvaren.app.lib.layout.LayoutType;
import org.renvaren.app.lib.model.Project;

@RunWith(RobolectricTestRunner.class)
public class LayoutDialogAdapterTest {

    @Test
    public void enabledLayoutsTakeConsecutivePositions() {
        Project project = ((ScriptureApplication) RuntimeEnvironment.getApplication()).getProject();
        // Two-pane is disabled before setProject is called, which leaves two layouts and moves
        // verse-by-verse up to position 1.
        project.getConfig().getLayoutSettings().getLayoutConfig(LayoutType.TWO_PANE).setEnabled(false);
        LayoutDialogAdapter adapter = new LayoutDialogAdapter(null);
        adapter.setProject(project);

        assertEquals(2, adapter.getCount());
        assertEquals(0, adapter.getPosition(LayoutType.SINGLE_PANE));
        // A disabled layout reports position -1; index 1 maps back to verse-by-verse and to that
        // layout's icon.
        assertEquals(-1, adapter.getPosition(LayoutType.TWO_PANE));
        assertEquals(1, adapter.getPosition(LayoutType.VERSE_BY_VERSE));
        assertEquals(LayoutType.VERSE_BY_VERSE, adapter.getLayoutAt(1));
        assertEquals(R.drawable.ic_layout_interlinear, adapter.getPageIconResId(1));
    }
}
