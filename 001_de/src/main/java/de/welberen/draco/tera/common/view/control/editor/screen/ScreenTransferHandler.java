/*
 * A drag source for the CON extender table. createTransferable reads the ExtenderData in column 0
 * of each selected row and turns its id into a Screen via Screen.Builder, using the
 * ScreenSettingsPanel passed in at construction. Each screen is registered as a drag image with
 * the base class and collected into one DrawObjectTransferable.
 */
package de.welberen.draco.tera.common.view.control.editor.screen;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.tera.common.view.control.editor.AbstractDrawObjectTransferHandler;
import de.welberen.draco.tera.common.view.control.editor.DrawObjectTransferable;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;

import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;

/**
 * Turns the selected CON extender rows of the settings panel's table into new Screen draw objects
 * for a drag. Each screen takes the ratio and orientation chosen in the panel at drag time.
 */
public class ScreenTransferHandler extends AbstractDrawObjectTransferHandler {

    private final LookupModifiable lm;
    private final ScreenSettingsPanel settingsPanel;

    public ScreenTransferHandler(final LookupModifiable lm, final ScreenSettingsPanel settingsPanel) {
        this.lm = lm;
        this.settingsPanel = settingsPanel;
    }

    @Override
    protected Transferable createTransferable(final JComponent c) {
        // Works only on the table this handler is installed on.
        final JTable table = (JTable) c;
        // getSelectedRows returns view indexes, and getValueAt takes view indexes too, so sorting
        // the table does not mix up rows.
        final int[] rows = table.getSelectedRows();
        final List<Screen> screens = new ArrayList<>();
        for (int i = 0; i < rows.length; i++) {
            // Column 0 holds the row's ExtenderData; other values are skipped.
            final Object obj = table.getValueAt(rows[i], 0);
            if (obj instanceof ExtenderData) {
                // The ratio and orientation are read again for every row. Since createTransferable
                // runs in one go, all screens of a single drag get the same values.
                final Screen screen = new Screen.Builder(lm, ((ExtenderData) obj).getId())
                        .ratio(settingsPanel.getRatioType())
                        .orientation(settingsPanel.getOrientation())
                        .build();
                setDragImage(screen);
                screens.add(screen);
            }
        }
        // With no extender selected the transferable holds an empty array.
        return new DrawObjectTransferable(screens.toArray(new Screen[0]));
    }

}
