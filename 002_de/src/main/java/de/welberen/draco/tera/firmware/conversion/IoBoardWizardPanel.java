/*
 * Wizard step that shows the boards eligible for the chosen conversion in a checkbox table and
 * lets the user pick which to update. readSettings takes the conversion mode from the wizard
 * descriptor, passes it to the table model and triggers a refresh. Every table change fires the
 * panel's change event. validate rejects a selection that includes a board whose firmware version
 * is not above a reference version, and also rejects an empty selection. storeSettings writes the
 * selected rows to the descriptor under the update-data key.
 */
package de.welberen.draco.tera.firmware.conversion;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.label.OrderedListLabel;
import de.welberen.draco.common.table.DefaultRowHeader;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.ui.table.util.CommonTableUtility;
import de.welberen.draco.common.ui.wizard.panel.AbstractWizardPanel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleFirmwareData;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumnModel;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.WizardDescriptor;
import org.openide.WizardValidationException;
import org.openide.util.NbBundle;

@NbBundle.Messages({
    "IoBoardWizardPanel.name=Studio Bridge-Karten",
    "IoBoardWizardPanel.info.title=Bitte wählen Sie die Studio Bridge-Karten aus, die auf den Gridequest-Stand aktualisiert werden sollen.",
    "IoBoardWizardPanel.info.step1={0}, Bridge-Karten auswählen",
    "IoBoardWizardPanel.validate.matlos=<html>Die Karte hat eine zu niedrig installierte Firmwareversion.<br> Bitte führen Sie ein Firmwareupdate der RFA-Karte (Firmwareversion größer als 01.10.220202) über den Wizard <br> 'Wartung -> Firmware' durch.",
    "IoBoardWizardPanel.validate.selection=Bitte wählen Sie mindestens eine Bridge-Karte aus."
})
public class IoBoardWizardPanel extends AbstractWizardPanel.Active<Component> implements WizardDescriptor.ValidatingPanel<WizardDescriptor> {

    // Compared as a plain string against the version read from the switch. Any version that sorts
    // at or below this one is refused.
    private static final String MATLOS_REFERENCE_VERSION = "01.10.220202";

    private final LookupModifiable lm;

    // Created in createComponent, so readSettings, validate and storeSettings need the component
    // to have been built first.
    private IoBoardDataTableModel tableModel;

    // Text is set in readSettings from the current mode's name.
    private OrderedListLabel lblStep1;

    public IoBoardWizardPanel(LookupModifiable lm) {
        this.lm = lm;
    }

    @Override
    public String getName() {
        return Bundle.IoBoardWizardPanel_name();
    }

    @Override
    protected Component createComponent() {
        final JPanel panel = new JPanel(new BorderLayout());
        panel.setName(IoBoardWizardPanel.class.getCanonicalName());

        final JPanel infoPanel = new JPanel(new VerticalLayout(4));
        infoPanel.add(new JLabel(Bundle.IoBoardWizardPanel_info_title()));
        infoPanel.setName("IoBoardWizardPanel.info.title");
        infoPanel.add(lblStep1 = new OrderedListLabel("1", ""));
        infoPanel.add(new JLabel(" "));

        panel.add(infoPanel, BorderLayout.NORTH);

        tableModel = new IoBoardDataTableModel(lm);

        final TableColumnModel columnModel = new DefaultTableColumnModel();
        columnModel.addColumn(CommonTableUtility.createColumnText(tableModel, 0));
        columnModel.addColumn(CommonTableUtility.createColumnBoolean(tableModel, 1, 50));

        final ExtTable table = CommonTableUtility.createTable(tableModel, columnModel);

        // Forwards every model change, including checkbox edits, as a panel change event.
        tableModel.addTableModelListener(new TableModelListener() {

            @Override
            public void tableChanged(TableModelEvent e) {
                IoBoardWizardPanel.this.fireChangeEvent();
            }
        });

        // The renderer makes each row header show that row's module id.
        DefaultRowHeader rowHeader = new DefaultRowHeader(table, new IoBoardRowHeaderRenderer(), false, 35) {

            @Override
            public void updateUI() {
                super.updateUI();
                setGridColor(UIManager.getColor("Table.gridColor"));
                setShowGrid(true);
                setFont(UIManager.getFont("TableFontSmall"));
            }
        };

        final JScrollPane pane = CommonTableUtility.createTablePaneWithRowHeader(table, NbBundle.getMessage(IoBoardWizardPanel.class, "IoBoardWizardPanel.corner"), null, rowHeader);
        panel.add(pane, BorderLayout.CENTER);

        panel.setPreferredSize(new Dimension(720, 400));
        return panel;
    }

    @Override
    public void validate() throws WizardValidationException {
        boolean selected = false;
        final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        // Reads the rows from the last refresh. For each selected row, firmware data is fetched
        // from the local switch model without the cache.
        for (UpdateData updateData : tableModel.getRows()) {
            if (updateData.isSelected()) {
                try {
                    ModuleFirmwareData mfd = model.getFirmwareData().getMFirmware(updateData.getId(), 10, 0, TeraConstants.CpuType.DEFAULT, FirmwareData.CacheRule.NO_CACHE);
                    // Example: an installed "01.10.220101" sorts below the reference, so compareTo
                    // is positive and the step is refused, while "01.10.230000" sorts above it and
                    // passes. A null version is not checked.
                    if(mfd.getVersion() != null && MATLOS_REFERENCE_VERSION.compareTo(mfd.getVersion()) >= 0) {
                        throw new WizardValidationException(null, Bundle.IoBoardWizardPanel_validate_matlos(), null);
                    }
                } catch (BusyException ex) {
                    // ignore
                }
                // When the switch is busy, the version check is skipped and the row still counts
                // as selected.
                selected = true;
            }
        }

        // Reached when no row is selected, including when the table is empty.
        if (!selected) {
            throw new WizardValidationException(null, Bundle.IoBoardWizardPanel_validate_selection(), null);
        }
    }

    @Override
    public boolean isValid() {
        // Always true, so the wizard never blocks on this check and every condition is enforced in
        // validate.
        return true;
    }

    @Override
    public void readSettings(WizardDescriptor data) {
        // The descriptor must hold a ConversionMode under this key. The mode is handed to the
        // table model before the refresh that filters on it.
        ConversionMode conversionMode = ConversionMode.class.cast(data.getProperty(Properties.PROPERTY_CONVERSION_MODE));
        tableModel.setConversionMode(conversionMode);
        lblStep1.setText(Bundle.IoBoardWizardPanel_info_step1(conversionMode.getName()));

        lblStep1.setName("IoBoardWizardPanel.info.step1");

        tableModel.fireTableDataChanged();
    }

    @Override
    public void storeSettings(WizardDescriptor data) {
        // Uses the rows from the last refresh, so only selections made on those rows are passed
        // on. The stored list is unmodifiable.
        final List<UpdateData> rows = tableModel.getRows();
        final List<UpdateData> selectedList = rows.stream()
                .filter(d -> d.isSelected())
                .collect(Collectors.toUnmodifiableList());

        data.putProperty(Properties.PROPERTY_UPDATE_DATA, selectedList);
    }
}
