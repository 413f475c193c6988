/*
 * Wizard step where the user gathers offline grid configurations: an info header, a table of
 * configurations with a delete button per row, and an add button. Files can also be dropped onto
 * the panel. Both paths go through AddConfigAction, which appends rows to AddConfigTableModel and
 * reports success or failure through showMessage on the descriptor kept by readSettings. Each
 * table change is forwarded as a wizard change event. storeSettings hands every row on as the data
 * list and marks the step as offline, so createComponent must have built the table model first,
 * and readSettings must come before any message.
 */
package de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid.offline;

import de.welberen.draco.common.file.extension.ZipExtension;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.label.OrderedListLabel;
import de.welberen.draco.common.table.DefaultRowHeader;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.table.editor.ButtonTableCellEditor;
import de.welberen.draco.common.ui.table.renderer.ButtonTableCellRenderer;
import de.welberen.draco.common.ui.table.renderer.RowTableCellRenderer;
import de.welberen.draco.common.ui.table.util.CommonTableUtility;
import de.welberen.draco.common.ui.wizard.panel.AbstractWizardPanel;
import de.welberen.draco.components.listener.DragAndDropManager;
import de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid.GridRowHeaderRenderer;
import de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid.GridWizardData;
import de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid.Properties;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.TooManyListenersException;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.WizardDescriptor;
import org.openide.util.NbBundle;

public class AddConfigWizardPanel extends AbstractWizardPanel.Active<Component> implements Properties {

    private final static System.Logger LOG = System.getLogger(AddConfigWizardPanel.class.getName());

    /**
     * Source of the current configuration and of the shared property change support used by the
     * table model.
     */
    private final LookupModifiable lm;
    /**
     * Created in createComponent and null before it runs.
     */
    private AddConfigTableModel tableModel;
    /**
     * Descriptor kept from readSettings; showMessage writes to it.
     */
    private WizardDescriptor data;

    public AddConfigWizardPanel(final LookupModifiable lm) {
        this.lm = lm;
    }

    @Override
    public String getName() {
        return NbBundle.getMessage(AddConfigWizardPanel.class, "AddConfigWizardPanel.name");
    }

    @Override
    protected Component createComponent() {
        final JPanel panel = new JPanel(new BorderLayout());
        panel.setName(AddConfigWizardPanel.class.getCanonicalName());

        // info panel
        final JPanel infoPanel = new JPanel(new VerticalLayout(4));
        final JLabel lblInfo = new JLabel(NbBundle.getMessage(AddConfigWizardPanel.class, "AddConfigWizardPanel.info"));
        lblInfo.setName("AddConfigWizardPanel.info");
        infoPanel.add(lblInfo);
        infoPanel.add(new JLabel(" "));
        final JLabel lblTitle = new JLabel(NbBundle.getMessage(AddConfigWizardPanel.class, "AddConfigWizardPanel.info.title"));
        lblTitle.setName("AddConfigWizardPanel.info.title");
        infoPanel.add(lblTitle);
        final OrderedListLabel lblStep1 = new OrderedListLabel("1", NbBundle.getMessage(AddConfigWizardPanel.class, "AddConfigWizardPanel.info.step1"));
        lblStep1.setName("AddConfigWizardPanel.info.step1");
        infoPanel.add(lblStep1);
        panel.add(infoPanel, BorderLayout.NORTH);

        tableModel = new AddConfigTableModel(lm);
        // Every table change, including those caused by row property changes, makes the wizard
        // re-check this step.
        tableModel.addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                fireChangeEvent();
            }
        });

        final TableColumnModel columnModel = new DefaultTableColumnModel();
        TableColumn tableColumn;
        // Device and delete columns have fixed widths of 240 and 70; the hostname column gets the
        // remaining space.
        columnModel.addColumn(tableColumn = CommonTableUtility.createColumnText(tableModel, 0, 16));
        tableColumn.setCellRenderer(new RowTableCellRenderer(false));
        tableColumn.setMinWidth(240);
        tableColumn.setMaxWidth(240);
        columnModel.addColumn(tableColumn = CommonTableUtility.createColumnPwd(tableModel, 1, 16));
        tableColumn.setCellRenderer(new RowTableCellRenderer(false));
        columnModel.addColumn(tableColumn = CommonTableUtility.createColumn(tableModel, 2));
        tableColumn.setMinWidth(70);
        tableColumn.setMaxWidth(70);
        // The renderer and the editor each get their own DeleteAction; clicks go through the
        // editor's instance.
        final DeleteAction deleteAction = new DeleteAction();
        tableColumn.setCellRenderer(new ButtonTableCellRenderer(deleteAction));
        final ButtonTableCellEditor cellEditor = new ButtonTableCellEditor(new DeleteAction());
        tableColumn.setCellEditor(cellEditor);
        final ExtTable table = CommonTableUtility.createTable(tableModel, columnModel);
        // row header
        final DefaultRowHeader rowHeader = new DefaultRowHeader(table, new GridRowHeaderRenderer(false), false, 70) {
            @Override
            public void updateUI() {
                super.updateUI();
                setGridColor(Color.LIGHT_GRAY);
                setShowGrid(true);
                setFont(UIManager.getFont("TableFontSmall"));
            }
        };
        panel.add(CommonTableUtility.createTablePaneWithRowHeader(table, "", rowHeader), BorderLayout.CENTER);
        // fixed panel size
        panel.setMinimumSize(new Dimension(750, 400));
        panel.setPreferredSize(new Dimension(750, 400));

        // add matrix
        final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        // The action gets this panel and the same table model, so loaded files appear as rows here
        // and their messages show in this wizard.
        final AddConfigAction action = new AddConfigAction(this, tableModel);
        final JButton btnAddMatrix = new JButton(action);
        buttonPanel.add(btnAddMatrix);
        panel.add(buttonPanel, BorderLayout.SOUTH);

        // The whole panel is the drop area; dropped files reach the same action through
        // AddConfigDragAndDropManager.
        final DropTarget dt = new DropTarget();
        dt.setComponent(panel);

        try {
            dt.addDropTargetListener(new AddConfigDragAndDropManager(action));
        } catch (TooManyListenersException ex) {
            LOG.log(System.Logger.Level.ERROR, "", ex);
        }

        return panel;
    }

    /**
     * A valid load sets the info message and an invalid one sets the error message; data must
     * already be set by readSettings.
     */
    public void showMessage(final boolean valid) {
        if (valid) {
        data.putProperty(WizardDescriptor.PROP_INFO_MESSAGE,
                    NbBundle.getMessage(AddConfigAction.class, "AddConfigWizardPanel.config.valid"));
        } else {
            data.putProperty(WizardDescriptor.PROP_ERROR_MESSAGE,
                    NbBundle.getMessage(AddConfigAction.class, "AddConfigWizardPanel.config.invalid"));
        }
    }

    @Override
    public void readSettings(final WizardDescriptor data) {
        this.data = data;
    }

    @Override
    public void storeSettings(WizardDescriptor data) {
        // Every row, including row 0, is copied into the list stored under WizardPanel.data.valid.
        final List<GridWizardData> validDataList = new ArrayList<>();
        for (final GridWizardData accessData : tableModel.getDataCollection()) {
            validDataList.add(accessData);
        }
        data.putProperty("WizardPanel.data.valid", validDataList);
        // Marks the gathered configurations as offline data for later wizard steps.
        data.putProperty("WizardPanel.online", false);
    }

    private final class DeleteAction extends AbstractConvenienceAction {

        DeleteAction() {
            setSmallIcon(AddConfigTableModel.DELETE_ICON);
        }
        
        @Override
        public void actionPerformed(final ActionEvent e) {
            // Copies the rows so the entry can still be read after removeRow has changed the live
            // list.
            final List<GridWizardData> dataList = new ArrayList<>(tableModel.getDataCollection());
            // The action command is parsed as the row index; a non-numeric command throws
            // NumberFormatException.
            final int row = Integer.valueOf(e.getActionCommand()).intValue();
            final GridWizardData selectedData = dataList.get(row);
            // The row data is reset before its table row is removed.
            selectedData.reset();
            tableModel.removeRow(row);
        }
    }

    /**
     * Loads dropped files through OpenRunnable with the dropped name, so no chooser opens.
     */
    private final static class AddConfigDragAndDropManager extends DragAndDropManager {

        private final AddConfigAction action;

        AddConfigDragAndDropManager(final AddConfigAction action) {
            this.action = action;
        }


        @Override
        public boolean validate(final String filename) {
            final String lowerCaseFileName = filename.toLowerCase();
            // Compared in lowercase, this returns true only for names ending in neither extension;
            // for example, "a.txt" gives true and "a.DTC" gives false.
            return !lowerCaseFileName.endsWith(TeraExtension.DTC.getExtension()) &&
                    !lowerCaseFileName.endsWith(ZipExtension.ZIP.getExtension());
        }

        @Override
        public boolean loader(final String filename) {
            // Files with other endings are skipped without a message, and the method returns false
            // in every case.
            final String lowerCaseFileName = filename.toLowerCase();
            if (lowerCaseFileName.endsWith(TeraExtension.DTC.getExtension()) ||
                    lowerCaseFileName.endsWith(ZipExtension.ZIP.getExtension())) {
                new AddConfigAction.OpenRunnable(action, filename).run();
            }
            return false;
        }
    }   
}
