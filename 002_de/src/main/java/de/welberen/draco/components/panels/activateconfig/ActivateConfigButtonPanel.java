/*
 * Provides a horizontal row of Activate, Cancel and Refresh buttons tied to a table's model and
 * selection. Activate is a SelectiveButton bound to the row and column selection models; it is
 * enabled only when the allowActivate flag and the model's per-cell enabling both permit. Cancel
 * and Refresh follow only their own allow flags. reevaluate recomputes all three states and runs
 * at construction, after every table model change and after each activation. Clicks pass through
 * private methods to protected perform hooks that subclasses override.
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

class ActivateConfigButtonPanel extends DistributedPanel {
    
    private final TableModel tableModel;
    private final SelectiveButton btnActivate;
    private final JButton btnCancel;
    private final JButton btnRefresh;
    private boolean allowCancel = true;
    private boolean allowRefresh = true;
    private boolean allowActivate = true;

    ActivateConfigButtonPanel(JTable table) {
        // A null table yields null for all three models, so the panel can be built without a
        // table.
        this(null == table ? null : table.getModel(),
                null == table ? null : table.getSelectionModel(),
                null == table ? null : table.getColumnModel().getSelectionModel());
    }

    ActivateConfigButtonPanel(TableModel tableModel, ListSelectionModel rowModel, ListSelectionModel columnModel) {
        super(Orientation.HORIZONTAL);
        this.tableModel = tableModel;
        this.setOpaque(false);
        this.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);

        // The row and column indices passed here come from the SelectiveButton, which receives
        // both selection models.
        btnActivate = new SelectiveButton(getActivateLabel(), tableModel, rowModel, columnModel) {
            @Override
            protected void actionPerformedImpl(int rowIDX, int columnIDX, ActionEvent ae) {
                activate(rowIDX, columnIDX, ae);
                // An activation may change which cells can be activated next, so the states are
                // recomputed right afterwards.
                reevaluate();
            }

            @Override
            protected boolean shouldBeEnabled() {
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

        // Without a model no listener is registered, and button states change only through
        // explicit reevaluate calls.
        if (null != tableModel) {
            tableModel.addTableModelListener(new TableModelListener() {
                @Override
                public void tableChanged(TableModelEvent e) {
                    reevaluate();
                }
            });
        }

        reevaluate();

    }

    public JButton getRefreshButton() {
        return btnRefresh;
    }

    /**
     * Final, so subclasses cannot alter how states are recomputed. It is called from the
     * constructor before any subclass fields are set.
     */
    public final void reevaluate() {
        btnActivate.evaluateEnabled();
        btnCancel.setEnabled(allowCancel);
        btnRefresh.setEnabled(allowRefresh);
    }

    protected final TableModel getTableModel() {
        return tableModel;
    }

    /**
     * Like the other allow setters, this only stores the flag; it takes effect at the next
     * reevaluate call.
     */
    public void setAllowActivate(boolean allowActivate) {
        this.allowActivate = allowActivate;
    }

    /**
     * Only a CellEnabledTableModel can refuse a cell. Any other model allows activation, and so
     * does a null one, since instanceof is false for null.
     */
    private boolean canActivate(int rowIDX, int columnIDX) {
        if (getTableModel() instanceof CellEnabledTableModel) {
            return CellEnabledTableModel.class.cast(getTableModel()).isCellEnabled(rowIDX, columnIDX);
        } else {
            return true;
        }
    }

    private void activate(int rowIDX, int columnIDX, ActionEvent ae) {
        performActivate(rowIDX, columnIDX, ae);
    }

    /**
     * The base version throws UnsupportedOperationException, so a subclass that leaves Activate
     * enabled overrides it.
     */
    protected void performActivate(int rowIDX, int columnIDX, ActionEvent ae) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void setAllowCancel(boolean allowCancel) {
        this.allowCancel = allowCancel;
    }

    private void cancel() {
        performCancel();
    }

    /**
     * Same pattern as performActivate, reached from the Cancel button.
     */
    protected void performCancel() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void setAllowRefresh(boolean allowRefresh) {
        this.allowRefresh = allowRefresh;
    }

    private void refresh() {
        performRefresh();
    }

    /**
     * Same pattern, reached from the Refresh button.
     */
    protected void performRefresh() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Each label comes from this package's Bundle properties through NbBundle; Bundle.java offers
     * accessors for the same keys.
     */
    private String getActivateLabel() {
        return NbBundle.getMessage(ActivateConfigButtonPanel.class, "ActivateConfigButtonPanel.activateButton.text");
    }

    private String getCancelLabel() {
        return NbBundle.getMessage(ActivateConfigButtonPanel.class, "ActivateConfigButtonPanel.cancelButton.text");
    }

    private String getRefreshLabel() {
        return NbBundle.getMessage(ActivateConfigButtonPanel.class, "ActivateConfigButtonPanel.refreshButton.text");
    }
}
