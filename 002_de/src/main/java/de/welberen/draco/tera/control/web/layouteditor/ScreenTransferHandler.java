/*
 * Starts drags from the console table of the screen settings panel. Each selected row whose first
 * column holds a ConsoleData becomes a new Screen. Its ScreenData is created by the referenced
 * layout and gets the console id plus the ratio and orientation currently chosen in the panel. All
 * screens are packed into one DrawObjectTransferable for the designer to drop.
 */
package de.welberen.draco.tera.control.web.layouteditor;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.components.designer.AbstractDrawObjectTransferHandler;
import de.welberen.draco.components.designer.DrawObjectTransferable;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.web.control.LayoutData;
import de.welberen.draco.tera.datamodel.datacontainer.web.control.ScreenData;

import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;

public class ScreenTransferHandler extends AbstractDrawObjectTransferHandler {

    private final LookupModifiable lm;
    private final ScreenSettingsPanel settingsPanel;
    private final ObjectReference<LayoutData> objectReference;
    
    public ScreenTransferHandler(LookupModifiable lm, ScreenSettingsPanel settingsPanel, ObjectReference<LayoutData> objectReference) {
        this.lm = lm;
        this.objectReference = objectReference;
        this.settingsPanel = settingsPanel;
    }

    @Override
    protected Transferable createTransferable(JComponent c) {
        // The handler expects to be installed on a JTable. Any other component makes this cast
        // throw ClassCastException.
        JTable table = (JTable) c;
        int[] rows = table.getSelectedRows();
        List<Screen> screens = new ArrayList<>();
        for (int i = 0; i < rows.length; i++) {
            // Column 0 holds the row's object, and rows without a console are skipped. For
            // example, three selected rows of which one is not a console give two screens.
            Object obj = table.getValueAt(rows[i], 0);
            if (obj instanceof ConsoleData) {
                ScreenData screenData = objectReference.getObject().createScreenData();
                screenData.setDeviceId(((ConsoleData) obj).getId());
                screenData.setRatio(settingsPanel.getRatioType());
                screenData.setOrientation(settingsPanel.getOrientation());
                final Screen screen = new Screen.Builder(lm, screenData).build();
                setDragImage(screen);
                screens.add(screen);
            }
        }
        // An empty selection still produces a transferable, holding an empty array.
        return new DrawObjectTransferable(screens.toArray(Screen[]::new));
    }
}
