/*
 * Lists extenders in a table and converts the table selection to and from an extender id. It
 * supplies the ExtenderDataTableModel and ExtenderTransferHandler through the base panel's factory
 * methods. Both take their data from the panel's LookupModifiable.
 */
package de.welberen.draco.tera.common.view.control.editor.extender;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.tera.common.view.control.data.ExtenderUIData;
import de.welberen.draco.tera.common.view.control.editor.AbstractSettingsPanel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;

import java.util.ResourceBundle;

import javax.swing.TransferHandler;
import javax.swing.table.TableModel;

import org.openide.util.NbBundle;

public class ExtenderSettingsPanel extends AbstractSettingsPanel {

    public ExtenderSettingsPanel(LookupModifiable lm) {
        super(lm);
    }

    @Override
    protected TableModel createTableModel() {
        return new ExtenderDataTableModel(getLookupModifiable().getLookup().lookup(TeraConfigDataModel.class));
    }

    @Override
    protected TransferHandler createTransferHandler() {
        return new ExtenderTransferHandler(getLookupModifiable());
    }

    public final ResourceBundle getBundle() {
        // Reads the resource bundle of ExtenderUIData's package, not of this package.
        return NbBundle.getBundle(ExtenderUIData.class);
    }

    /**
     * Returns -1 when nothing is selected. A selection is expected to be an ExtenderData, as the
     * table rows are.
     */
    public int getExtenderId() {
        if (getSelectedItem() != null) {
            return ExtenderData.class.cast(getSelectedItem()).getId();
        } else {
            return -1;
        }
    }

    /**
     * An unknown id, or a missing config model, leaves the current selection unchanged.
     */
    public void setExtenderId(int extenderId) {
        TeraConfigDataModel model = getLookupModifiable().getLookup().lookup(TeraConfigDataModel.class);
        if (model != null) {
            ExtenderData extenderData = model.getConfigDataManager().getExtenderDataById(extenderId);

            if (extenderData != null) {
                setSelectedItem(extenderData);
            }
        }
    }
}
