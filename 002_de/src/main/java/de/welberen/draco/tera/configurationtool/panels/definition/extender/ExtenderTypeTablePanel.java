/*
 * Builds the extender type view: an ExtenderTypeFormPanel plus Standard/Expert toggle buttons at
 * the top, and a CardLayout below that switches between two tables over the same ObjectReference.
 * Each toggle's action command matches a card name, so SelectionAction can show the card directly.
 * updateComponent() enables the whole view only when conditions allow, refreshes both table models
 * and then refreshes the form panel. Force-disable state is held by the form panel alone; this
 * panel just forwards to it.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.ui.component.ComponentUtility;
import de.welberen.draco.common.ui.object.view.ObjectView;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.ui.table.TableHeaderAdapterLayout;
import de.welberen.draco.common.ui.table.TableHeaderContainerLayout;
import de.welberen.draco.common.ui.table.util.CommonTableUtility;
import de.welberen.draco.components.listener.ItemCountDisplayer;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.openide.util.NbBundle;

final class ExtenderTypeTablePanel extends JPanel implements ObjectView<ExtenderData> {

    /**
     * Each of these strings serves as both a card name in cardPanel and a toggle button's action
     * command; the two uses must stay equal.
     */
    private final static String STANDARD = "standard";

    private final static String EXPERT = "expert";

    private final ObjectReference<ExtenderData> objectReference;

    private final StdExtenderTypeTableModel stdTableModel;

    private final ExpExtenderTypeTableModel expTableModel;

    private final LookupModifiable lm;

    /**
     * Assigned once in the constructor. SelectionAction checks it for null, so clicks that come
     * before assignment are ignored.
     */
    private JPanel cardPanel = null;

    private final ExtenderTypeFormPanel typePanel;

    /**
     * Starts true, so by default removal from the hierarchy destroys both table models.
     */
    private boolean removable = true;


    public ExtenderTypeTablePanel(LookupModifiable lm, ObjectReference<ExtenderData> objectReference) {
        super(new BorderLayout());

        this.objectReference = objectReference;
        this.lm = lm;

        // Both table models share the looked-up model and the same ObjectReference as the form
        // panel, so all three views show the same extender.
        TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        stdTableModel = new StdExtenderTypeTableModel(model, objectReference);
        expTableModel = new ExpExtenderTypeTableModel(model, objectReference);
        JPanel topPanel = new JPanel(new BorderLayout());
        topPanel.add(typePanel = createTypePanel(), BorderLayout.WEST);
        topPanel.add(createSelectionPanel(), BorderLayout.EAST);
        add(topPanel, BorderLayout.NORTH);
        add(cardPanel = createCardPanel(), BorderLayout.CENTER);
    }

    /**
     * When not removable, removeNotify() is skipped so the panel can be reused later.
     */
    public void setRemovable(boolean removable) {
        this.removable = removable;
    }

    /**
     * Both table models are destroyed when a removable panel leaves the hierarchy. Nothing here
     * recreates them on a later addNotify.
     */
    @Override
    public void removeNotify() {
        if (removable) {
            super.removeNotify();
            stdTableModel.destroy();
            expTableModel.destroy();
        }
    }

    private JPanel createSelectionPanel() {
        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));
        // Marked with the same "ComponentUtility.Ignore" client property as the form fields.
        panel.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);

        // A single listener serves both toggle buttons; the action command alone tells them apart.
        final SelectionAction action = new SelectionAction();

        JToggleButton btnStandard = new JToggleButton(NbBundle.getMessage(ExtenderTypeTablePanel.class, "ExtenderTypeTablePanel.btn.standard"));
        btnStandard.setActionCommand(STANDARD);
        btnStandard.setSelected(true);
        btnStandard.addActionListener(action);
        panel.add(btnStandard);

        JToggleButton btnExpert = new JToggleButton(NbBundle.getMessage(ExtenderTypeTablePanel.class, "ExtenderTypeTablePanel.btn.expert"));
        btnExpert.setActionCommand(EXPERT);
        btnExpert.addActionListener(action);
        panel.add(btnExpert);

        // The ButtonGroup makes the toggles mutually exclusive. Standard starts selected, matching
        // the card shown first in createCardPanel.
        ButtonGroup group = new ButtonGroup();
        group.add(btnStandard);
        group.add(btnExpert);

        return panel;
    }

    private ExtenderTypeFormPanel createTypePanel() {
        return new ExtenderTypeFormPanel(lm, objectReference);
    }

    private JPanel createCardPanel() {
        CardLayout layout = new CardLayout();
        JPanel panel = new JPanel(layout);
        panel.add(createStandardView(), STANDARD);
        panel.add(createExpertView(), EXPERT);
        layout.show(panel, STANDARD);
        return panel;
    }

    private JPanel createStandardView() {
        JPanel panel = new JPanel(new BorderLayout());

        // Column 0 is a text column 150 wide; model columns 1 to 3 are boolean columns 30 wide,
        // four columns in all.
        TableColumnModel columnModel = new DefaultTableColumnModel();
        TableColumn tc = CommonTableUtility.createColumnText(stdTableModel, 0);
        tc.setPreferredWidth(150);
        columnModel.addColumn(tc);
        for (int idx = 1; idx < 4; idx++) {
            columnModel.addColumn(CommonTableUtility.createColumnBoolean(stdTableModel, idx, 30));
        }

        ExtTable table = CommonTableUtility.createTable(stdTableModel, columnModel);
        // With auto-creation off, the table keeps this hand-built column model instead of
        // rebuilding columns from the table model.
        table.setAutoCreateColumnsFromModel(false);
        stdTableModel.setTable(table);

        ItemCountDisplayer.register(table);

        JScrollPane scrollPane = CommonTableUtility.createTablePaneWithRowHeader(table, false);
        scrollPane.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, UIManager.getColor("Table.gridColor")));

        panel.add(scrollPane, BorderLayout.CENTER);

        return panel;
    }

    private JPanel createExpertView() {
        JPanel panel = new JPanel(new BorderLayout());

        TableColumnModel columnModel = new DefaultTableColumnModel();

        // Layout: text column 0, boolean columns 1–2, text column 3, boolean columns 4–5; six
        // model columns in all.
        TableColumn tc = CommonTableUtility.createColumnText(expTableModel, 0);
        tc.setPreferredWidth(150);
        columnModel.addColumn(tc);

        for (int idx = 1; idx < 3; idx++) {
            columnModel.addColumn(CommonTableUtility.createColumnBoolean(expTableModel, idx, 30));
        }

        tc = CommonTableUtility.createColumnText(expTableModel, 3);
        tc.setPreferredWidth(150);
        columnModel.addColumn(tc);

        for (int idx = 4; idx < 6; idx++) {
            columnModel.addColumn(CommonTableUtility.createColumnBoolean(expTableModel, idx, 30));
        }

        ExtTable table = CommonTableUtility.createTable(expTableModel, columnModel, false);
        expTableModel.setTable(table);

        ItemCountDisplayer.register(table);

        JTableHeader th = table.getTableHeader();

        final JPanel labelPanel = new JPanel(new TableHeaderAdapterLayout(th));

        JLabel label1 = new JLabel(NbBundle.getMessage(ExtenderTypeTablePanel.class, "ExtenderTypeTablePanel.table.inputsignals"), SwingConstants.CENTER);
        label1.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, UIManager.getColor("Table.gridColor")),
                BorderFactory.createEmptyBorder(2, 0, 3, 0)));
        // The two group labels sit above the real header and are placed with constraints (1, 2)
        // and (4, 2). These numbers line up with the boolean column pairs 1–2 and 4–5.
        labelPanel.add(label1, new TableHeaderAdapterLayout.Constraints(1, 2));
        JLabel label2 = new JLabel(NbBundle.getMessage(ExtenderTypeTablePanel.class, "ExtenderTypeTablePanel.table.outputsignals"), SwingConstants.CENTER);
        labelPanel.add(label2, new TableHeaderAdapterLayout.Constraints(4, 2));
        label2.setBorder(BorderFactory.createEmptyBorder(2, 0, 3, 0));
        labelPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, UIManager.getColor("Table.gridColor")));

        // The header stack has the label row first ("Center") and the table's own header below it
        // ("Last"); it replaces the scroll pane's column header.
        JPanel headerPanel = new JPanel(new TableHeaderContainerLayout(BoxLayout.X_AXIS));
        headerPanel.add(labelPanel, "Center");
        headerPanel.add(th, "Last");

        JScrollPane scrollPane = CommonTableUtility.createTablePaneWithRowHeader(table, false);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        scrollPane.setColumnHeaderView(headerPanel);

        // Column adds, removals, moves and margin changes revalidate the label row so it follows
        // the header. Selection changes do not alter the layout and are ignored.
        table.getColumnModel().addColumnModelListener(new TableColumnModelListener() {

            @Override
            public void columnAdded(TableColumnModelEvent e) {
                labelPanel.revalidate();
            }

            @Override
            public void columnRemoved(TableColumnModelEvent e) {
                labelPanel.revalidate();
            }

            @Override
            public void columnMoved(TableColumnModelEvent e) {
                labelPanel.revalidate();
            }

            @Override
            public void columnMarginChanged(ChangeEvent e) {
                labelPanel.revalidate();
            }

            @Override
            public void columnSelectionChanged(ListSelectionEvent e) {
            }

        });

        panel.add(scrollPane, BorderLayout.CENTER);

        return panel;
    }

    @Override
    public Component getComponent() {
        return this;
    }

    /**
     * Everything is enabled only when the model is not a SwitchDataModel, an extender is
     * referenced, and isStatusFixPort() is true. The form panel's update() runs last, so its own
     * enabling of the universal field is applied after the recursive pass.
     */
    @Override
    public void updateComponent() {
        boolean isOnline = false;
        TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        if (model instanceof SwitchDataModel) {
            isOnline = true;
        }
        ComponentUtility.enableComponentsRecursive(this, !isOnline && null != objectReference.getObject() && objectReference.getObject().isStatusFixPort());
        stdTableModel.fireTableDataChanged();
        expTableModel.fireTableDataChanged();
        typePanel.update();
    }

    @Override
    public ObjectReference<ExtenderData> getObjectReference() {
        return objectReference;
    }

    @Override
    public void setForceDisabled(boolean forceDisabled) {
        typePanel.setForceDisabled(forceDisabled);
    }

    @Override
    public boolean isForceDisabled() {
        return typePanel.isForceDisabled();
    }

    /**
     * Shows the card whose name equals the clicked button's action command, as long as the card
     * panel exists and still uses a CardLayout.
     */
    private final class SelectionAction implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            if (ExtenderTypeTablePanel.this.cardPanel != null) {
                LayoutManager layout = ExtenderTypeTablePanel.this.cardPanel.getLayout();
                if (layout instanceof CardLayout) {
                    ((CardLayout) layout).show(ExtenderTypeTablePanel.this.cardPanel, e.getActionCommand());
                }
            }
        }

    }

}
