/*
 * A wizard step that lists grid entries with device name, port count, a verify button and a status
 * text, and lets the user check each device name before going on. createComponent builds the
 * explanation labels, a MatrixGridWizardTableModel and five columns. Every table model event fires
 * the panel's change event, so the wizard asks isValid again. readSettings loads the online flag
 * and the GridWizardData collection from wizard properties, storeSettings puts the collection
 * back, and isValid blocks while any entry is neither valid nor empty. tableModel is only created
 * in createComponent, and the other methods dereference it.
 */
package de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid;

import de.welberen.draco.common.feature.IDable;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.label.OrderedListLabel;
import de.welberen.draco.common.table.DefaultRowHeader;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.table.editor.ButtonTableCellEditor;
import de.welberen.draco.common.ui.table.renderer.ButtonTableCellRenderer;
import de.welberen.draco.common.ui.table.renderer.RowTableCellRenderer;
import de.welberen.draco.common.ui.table.util.CommonTableUtility;
import de.welberen.draco.common.ui.wizard.panel.AbstractWizardPanel;
import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.WizardDescriptor;
import org.openide.util.NbBundle;

public class MatrixGridWizardPanel extends AbstractWizardPanel.Active<Component> {

    private final LookupModifiable lm;
    private MatrixGridWizardTableModel tableModel;
    /**
     * Taken from the wizard property in readSettings and passed on to the table model.
     */
    private boolean isOnline;


    public MatrixGridWizardPanel(final LookupModifiable lm) {
        this.lm = lm;
    }
    
    @Override
    public String getName() {
        return NbBundle.getMessage(MatrixGridWizardPanel.class, "MatrixGridWizardPanel.name");
    }
    
    @Override
    protected Component createComponent() {
        final JPanel panel = new JPanel(new BorderLayout());
        panel.setName(MatrixGridWizardPanel.class.getCanonicalName());
        
        final JPanel infoPanel = new JPanel(new VerticalLayout(4));
        final JLabel lblInfo = new JLabel(NbBundle.getMessage(MatrixGridWizardPanel.class, "MatrixGridWizardPanel.info"));
        lblInfo.setName("MatrixGridWizardPanel.info");
        infoPanel.add(lblInfo);
        
        final OrderedListLabel lblStep1 = new OrderedListLabel("1", NbBundle.getMessage(MatrixGridWizardPanel.class, "MatrixGridWizardPanel.info.step1"));
        lblStep1.setName("MatrixGridWizardPanel.info.step1");
        infoPanel.add(lblStep1);
        
        final OrderedListLabel lblStep2 = new OrderedListLabel("2", NbBundle.getMessage(MatrixGridWizardPanel.class, "MatrixGridWizardPanel.info.step2"));
        lblStep2.setName("MatrixGridWizardPanel.info.step2");
        infoPanel.add(lblStep2);
        
        final OrderedListLabel lblStep3 = new OrderedListLabel("3", NbBundle.getMessage(MatrixGridWizardPanel.class, "MatrixGridWizardPanel.info.step3"));
        lblStep3.setName("MatrixGridWizardPanel.info.step3");
        infoPanel.add(lblStep3);
        
        panel.add(infoPanel, BorderLayout.NORTH);
        
        final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        
        tableModel = new MatrixGridWizardTableModel(lm, model);
        // Every change in the table, including the status flags set when a row is verified, is
        // passed on as a change event of the panel.
        tableModel.addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(final TableModelEvent e) {
                MatrixGridWizardPanel.this.fireChangeEvent();
            }
        });
        final TableColumnModel columnModel = new DefaultTableColumnModel();
        TableColumn tableColumn;
        
        columnModel.addColumn(tableColumn = CommonTableUtility.createColumnText(tableModel, 0, 16));
        tableColumn.setCellRenderer(new RowTableCellRenderer(false));

        columnModel.addColumn(tableColumn = CommonTableUtility.createColumnText(tableModel, 1, 16));
        tableColumn.setCellRenderer(new RowTableCellRenderer(false));
        
        final PortTransformer portTransformer = new PortTransformer();
        // The combo box offers every Ports constant; the editor and the renderer share one
        // PortTransformer, so the list and the cell show the same label.
        columnModel.addColumn(tableColumn = CommonTableUtility.createColumnComboBox(tableModel, 2, TeraConstants.Matrix.Ports.values(), portTransformer));
        final RowTableCellRenderer portCellRenderer = new RowTableCellRenderer(false);
        portCellRenderer.setObjectTransformer(portTransformer);
        tableColumn.setCellRenderer(portCellRenderer);
        
        tableColumn.setMinWidth(95);
        tableColumn.setMaxWidth(95);
 
        // One VerifyAction is shared by the button renderer and editor; the action parses its
        // command as the row to check.
        columnModel.addColumn(tableColumn = CommonTableUtility.createColumn(tableModel, 3));
        tableColumn.setMinWidth(95);
        tableColumn.setMaxWidth(95);
        final VerifyAction verfiyAction = new VerifyAction();
        tableColumn.setCellRenderer(new ButtonTableCellRenderer(verfiyAction));
        final ButtonTableCellEditor cellEditor = new ButtonTableCellEditor(verfiyAction);
        tableColumn.setCellEditor(cellEditor);
        
        // Column 4 holds an integer status, which StatusObjectTransformer turns into a message
        // text.
        columnModel.addColumn(tableColumn = CommonTableUtility.createColumnText(tableModel, 4, 50));
        final StatusTableCellRenderer statusRenderer = new StatusTableCellRenderer();
        statusRenderer.setObjectTransformer(new StatusObjectTransformer());
                
        tableColumn.setCellRenderer(statusRenderer);
        
        final ExtTable table = CommonTableUtility.createTable(tableModel, columnModel);
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        
        // updateUI sets the grid colour, grid lines and small font again after super.updateUI, so
        // they survive a look-and-feel update.
        final DefaultRowHeader rowHeader = new DefaultRowHeader(table, new GridRowHeaderRenderer(false), false, 70) {
            @Override
            public void updateUI() {
                super.updateUI();
                setGridColor(Color.LIGHT_GRAY);
                setShowGrid(true);
                setFont(UIManager.getFont("TableFontSmall"));
            }
        };

        panel.add(CommonTableUtility.createTablePaneWithRowHeader(table, "", null, rowHeader), BorderLayout.CENTER);
        
        panel.setMinimumSize(new Dimension(750, 450));
        panel.setPreferredSize(new Dimension(750, 450));
        
        return panel;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readSettings(final WizardDescriptor data) {
        // When the user returns from a later step, the data is not reloaded, so the entries
        // already edited here are kept.
        if (WizardDescriptor.PREVIOUS_OPTION.equals(data.getValue())) {
            return;
        }
        // The property is unboxed, so it must be present as a Boolean.
        isOnline = (Boolean)data.getProperty("WizardPanel.online");
        tableModel.setOnlineEnabled(isOnline);
        final Collection<GridWizardData> collection = (Collection<GridWizardData>) data.getProperty("WizardPanel.data.valid");
        tableModel.setDataCollection(collection);
    }
    
    @Override
    public void storeSettings(final WizardDescriptor data) {
        // Stored under this class's fully qualified name as the property key.
        data.putProperty(MatrixGridWizardPanel.class.getName(), tableModel.getDataCollection());
    }

    @Override
    public boolean isValid() {
        boolean result = true;
        // An empty collection is valid; the first entry whose status is neither valid nor empty
        // makes the step invalid.
        for(GridWizardData accessData : tableModel.getDataCollection()) {
            if (!accessData.isGridDataStatusValid() && !accessData.isGridDataStatusEmpty()) {
                return false;
            }
        }
        return result;
    }
    
    private final class VerifyAction extends AbstractConvenienceAction {

        private final Pattern devicePatternFinal;
        
        VerifyAction() {
            setName(NbBundle.getMessage(MatrixGridWizardPanel.class, "MatrixGridWizardPanel.button.verify.text"));
            // The name consists of labels separated by dots. The first label must start with a
            // letter, later labels with a letter or digit, every label must end with a letter or
            // digit, and hyphen and underscore are allowed only inside a label. "Matrix-1.lab" and
            // "a" match, while "1abc" and "abc-" do not.
            devicePatternFinal = Pattern.compile("^([a-zA-Z]([a-zA-Z0-9\\-\\_]*[a-zA-Z0-9])*)(\\.[a-zA-Z0-9]([a-zA-Z0-9\\-\\_]*[a-zA-Z0-9])*)*$");
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            final Collection<GridWizardData> collection = tableModel.getDataCollection();
            // Copied to a list so that the row index can select an entry; this relies on the
            // collection's iteration order matching the table rows.
            final List<GridWizardData> accessDataList = new ArrayList<>(tableModel.getDataCollection());
            final int row = Integer.valueOf(e.getActionCommand());
            final GridWizardData selectedData = accessDataList.get(row);
            String device = selectedData.getDevicename();
            Integer.valueOf(selectedData.getPortCount());
            // Old error flags are cleared first, so that each check below leaves exactly one
            // status flag set.
            selectedData.resetGridDataErrors();
            
            // Checks run in this order: empty name, the literal "SWITCH_01" as default name, the
            // pattern, and then duplicates.
            if (device.isEmpty()) {
                selectedData.setGridDataStatusEmptyDeviceName(true);
            } else if ("SWITCH_01".equals(device)) {
                selectedData.setGridDataStatusDefaultDeviceName(true);
            } else {
                Matcher matcher = devicePatternFinal.matcher(device);
                boolean isValid = matcher.matches();
                if (isValid) {
                    int matchCounter = 0;
                    // The count includes the selected entry itself, so a count above 1 means
                    // another entry has the same name; the comparison is case-sensitive, so "M1"
                    // and "m1" are not duplicates.
                    for (GridWizardData accessData : collection) {
                        if (device.equals(accessData.getDevicename())) {
                            matchCounter++;
                        }
                    }
                    if (matchCounter > 1) {
                        selectedData.setGridDataStatusDuplicateName(true);
                    } else {
                        selectedData.setGridDataStatusValid(true);
                    }
                } else {
                    selectedData.setGridDataStatusInvalidDeviceName(true);
                }
            }
        }
    }
    
    private static final class StatusObjectTransformer implements ObjectTransformer {
        @Override
        public Object transform(final Object value) {
            // Flags are tested in a fixed order (duplicate, empty, default, invalid, not verified,
            // valid) and the first match wins; a status with both 512 and 8 set shows the
            // duplicate text. A value that is not an Integer, or that matches none of the tests,
            // shows as an empty string.
            if (value instanceof Integer) {
                final Integer status = Integer.class.cast(value);
                if (Utilities.areBitsSet(status, false, 512)) {
                    return NbBundle.getMessage(StatusObjectTransformer.class, "MatrixGridWizardPanel.duplicatename.text");
                } else if (Utilities.areBitsSet(status, false, 128)) {
                    return NbBundle.getMessage(StatusObjectTransformer.class, "MatrixGridWizardPanel.emptyname.text");
                } else if (Utilities.areBitsSet(status, false, 8192)) {
                    return NbBundle.getMessage(StatusObjectTransformer.class, "MatrixGridWizardPanel.defaultname.text");
                } else if (Utilities.areBitsSet(status, false, 16384)) {
                    return NbBundle.getMessage(StatusObjectTransformer.class, "MatrixGridWizardPanel.invalidname.text");
                } else if (Utilities.areBitsSet(status, false, 32)) {
                    return NbBundle.getMessage(StatusObjectTransformer.class, "MatrixGridWizardPanel.notverified.text");
                } else if (Utilities.areBitsSet(status, false, 8)) {
                    return NbBundle.getMessage(StatusObjectTransformer.class, "MatrixGridWizardPanel.valid.text");
                } else {
                    return "";
                }
            } else {
                return "";
            }
        } 
    }
    
    private static final class PortTransformer implements ObjectTransformer {
        @Override
        public Object transform(Object value) {
            // Constants from the combo box get their id with the alternatives in parentheses, so
            // id 48 becomes "48 (16, 32, 48)". Id 0 gives the Integer 0, while a plain Integer 0
            // gives the string "0". Other ids and integers are returned unchanged.
            if (value instanceof IDable) {
                final Integer ports = IDable.class.cast(value).getId();
                switch (ports) {
                    case 0:
                        return 0;
                    case 40: 
                        return String.format("%d (24, 40)", ports);
                    case 48:
                        return String.format("%d (16, 32, 48)", ports);
                    case 80: 
                        return String.format("%d (64, 80)", ports);
                    case 120: 
                        return String.format("%d (104, 120)", ports);
                    case 160: 
                        return String.format("%d (144, 160)", ports);
                    default: 
                        return ports;
                }
            } else if (value instanceof Integer) {
                final Integer ports = Integer.class.cast(value);
                switch (ports) {
                    case 0:
                        return "0";
                    default:
                        return ports;
                }
            }
            return value;
        }
    }
}
