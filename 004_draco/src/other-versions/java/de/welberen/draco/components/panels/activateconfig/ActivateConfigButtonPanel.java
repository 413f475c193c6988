/*
 * Lays out activate, cancel and refresh buttons side by side and keeps their enabled states in
 * line with three flags and with a table's model and selection. The activate button is a
 * SelectiveButton that works on the selected row and column. It is enabled only when allowActivate
 * is set and, for a CellEnabledTableModel, the selected cell is enabled. Each button goes through
 * a private method to a protected perform hook. The base hooks throw
 * UnsupportedOperationException, so a subclass must override each hook whose button can be
 * clicked. reevaluate runs at construction, on each table-model change and after each activation.
 */
package de.welberen.draco.components.panels.activateconfig;

import de.welberen.draco.common.ui.button.SelectiveButton;
import de.welberen.draco.common.ui.panel.DistributedPanel;
import de.welberen.draco.common.ui.table.model.CellEnabledTableModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import org.openide.util.NbBundle;

/**
 * Basic configuration button panel.
 */
class ActivateConfigButtonPanel extends DistributedPanel {

    private final TableModel tableModel;
    private final SelectiveButton btnActivate;
    private final JButton btnCancel;
    private final JButton btnRefresh;
    
    /**
     * All three flags start true. The setters only store the value, so reevaluate must be called
     * afterwards for a change to appear.
     */
    private boolean allowCancel = true;
    private boolean allowRefresh = true;
    private boolean allowActivate = true;
    
    public ActivateConfigButtonPanel(JTable table) {
        // Passes the table's data model, row selection model and column selection model. A null
        // table gives null for all three.
        this(null == table ? null : table.getModel(), null == table ? null : table.getSelectionModel(), null == table ? null : table.getColumnModel().getSelectionModel());
    }

    /**
     * The anonymous button and the listeners capture this before the constructor ends. The last
     * line of the constructor evaluates the buttons only once all three exist.
     */
    @SuppressWarnings("LeakingThisInConstructor")    
    public ActivateConfigButtonPanel(final TableModel tableModel, ListSelectionModel rowModel, ListSelectionModel columnModel) {
        super(Orientation.HORIZONTAL);
        this.tableModel = tableModel;
        setOpaque(false);
        putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        btnActivate = new SelectiveButton(getActivateLabel(), tableModel, rowModel, columnModel) {
            @Override
            protected void actionPerformedImpl(int rowIDX, int columnIDX, ActionEvent ae) {
                // Enablement is refreshed after the hook runs, because activating may change the
                // model or the selection.
                activate(rowIDX, columnIDX, ae);
                reevaluate();
            }

            @Override
            protected boolean shouldBeEnabled() {
                // getSelectedRow and getSelectedColumn come from SelectiveButton and are checked
                // against the model here.
                return allowActivate && canActivate(getSelectedRow(), getSelectedColumn());
            }
        };
        
        btnCancel = new JButton(getCancelLabel());
        btnCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        });
        
        btnRefresh = new JButton(getRefreshLabel());
        btnRefresh.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                refresh();
            }
        });
        
        add(btnActivate);
        add(btnCancel);
        add(btnRefresh);
        
        // A listener is added only when there is a model. The shown code never removes it.
        if (null != tableModel) {
            tableModel.addTableModelListener(new TableModelListener() {
                @Override
                public void tableChanged(TableModelEvent e) {
                    reevaluate();
                }
            });
        }
        
        // Sets the starting enabled states. reevaluate is final, so a subclass cannot override
        // what runs here during construction.
        reevaluate();
    }

    public JButton getRefreshButton() {
        return btnRefresh;
    }
    
    /**
     * The activate button works out its own state through shouldBeEnabled. The other two buttons
     * simply follow their flags.
     */
    public final void reevaluate() {
        btnActivate.evaluateEnabled();
        btnCancel.setEnabled(allowCancel);
        btnRefresh.setEnabled(allowRefresh);
    }
    
    protected final TableModel getTableModel() {
        return tableModel;
    }
    
    public void setAllowActivate(final boolean allowActivate) {
        this.allowActivate = allowActivate;
    }
    
    /**
     * A model that is not a CellEnabledTableModel, including null because instanceof is then
     * false, treats every cell as activatable.
     */
    private boolean canActivate(int rowIDX, int columnIDX){
        if (getTableModel() instanceof CellEnabledTableModel){
            return ((CellEnabledTableModel)CellEnabledTableModel.class.cast(getTableModel())).isCellEnabled(rowIDX, columnIDX);
        }
        return true;
    }
    
    private void activate(int rowIDX, int columnIDX, ActionEvent ae){
        performActivate(rowIDX,columnIDX, ae);
    }
    
    /**
     * The hook for the activate click. It gets the row and column that SelectiveButton reports as
     * selected.
     */
    protected void performActivate(int rowIDX, int columnIDX, ActionEvent ae){
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    public void setAllowCancel(final boolean allowCancel) {
        this.allowCancel = allowCancel;
    }
    
    private void cancel(){
        performCancel();
    }
    
    protected void performCancel(){
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    public void setAllowRefresh(final boolean allowRefresh) {
        this.allowRefresh = allowRefresh;
    }
    
    private void refresh(){
        performRefresh();
    }
    
    protected void performRefresh(){
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    private String getActivateLabel() {
        // The texts are looked up in the bundle that belongs to this class's package, under the
        // keys Bundle also uses.
        return NbBundle.getMessage(ActivateConfigButtonPanel.class, "ActivateConfigButtonPanel.activateButton.text");      
    }
    
    private String getCancelLabel() {
        return NbBundle.getMessage(ActivateConfigButtonPanel.class, "ActivateConfigButtonPanel.cancelButton.text");      
    }
    
    private String getRefreshLabel() {
        return NbBundle.getMessage(ActivateConfigButtonPanel.class, "ActivateConfigButtonPanel.refreshButton.text");      
    }
}
