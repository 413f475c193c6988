/*
 * Base class for firmware panels that show a table with a "Slot" row header and a reload button.
 * init creates the button first, then builds the content, the bottom bar and the first reload.
 * Creating the button binds its enabled state to the switch's IO capability and stores a
 * ReloadFeature as a client property. reload publishes that feature into the lookup and clicks the
 * button, which runs a new FirmwareReloader. The table and column model are created lazily and
 * then reused.
 */
package de.welberen.draco.major.configurationtool.panels.firmware;

import de.welberen.draco.common.button.RunnableButton;
import de.welberen.draco.common.feature.ReloadFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.runnable.RunnableProvider;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.table.util.CommonTableUtility;
import de.welberen.draco.components.AbstractTableTaskPanePanel;
import de.welberen.draco.components.feature.impl.ButtonBasedReloadFeature;
import de.welberen.draco.major.datamodel.MajorSwitchDataModel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumnModel;

import org.openide.util.NbBundle;

abstract class AbstractFirmwarePanel extends AbstractTableTaskPanePanel<MajorSwitchDataModel> {

    private TableColumnModel tableColumnModel = null;
    private ExtTable table = null;
    private JButton refreshButton = null;

    protected AbstractFirmwarePanel(final String name, final String bundleName, final LookupModifiable lookup) {
        super(name, bundleName, lookup);
    }

    @Override
    protected final void init() {

        // The button must exist before reload runs, because reload does nothing while
        // refreshButton is null.
        refreshButton = createRefreshButton();

        final Container contentContainer = createContentContainer(refreshButton);
        setContentContainer(contentContainer);

        initBottomContent(refreshButton);

        // Triggers the initial firmware download through the button.
        reload();

    }

    protected Container createContentContainer(final JButton reloadButton) {

        final JPanel result = new JPanel(new BorderLayout());
        result.setOpaque(false);

        // The row header is labelled "Slot".
        result.add(CommonTableUtility.createTablePaneWithRowHeader(getTable(), "Slot", true, false));

        return result;
    }

    protected void initBottomContent(final JButton reloadButton) {

        final JPanel result = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));

        result.add(reloadButton);
        addBottomContent(result);
    }

    public final ExtTable getTable() {
        // On the first call the table is built from getTableModel and getColumnModel; later calls
        // return the same instance.
        if (null == table) {
            table = CommonTableUtility.createTable(getTableModel(), getColumnModel());
        }
        return table;
    }

    public final TableColumnModel getColumnModel() {
        if (null == tableColumnModel) {
            tableColumnModel = createColumnModel();
        }
        return tableColumnModel;
    }

    protected TableColumnModel createColumnModel() {
        final TableColumnModel columnModel = new DefaultTableColumnModel();

        // Adds one default column per model column, in model order.
        for (int idx = 0; idx < getTableModel().getColumnCount(); ++idx) {
            columnModel.addColumn(CommonTableUtility.createColumn(getTableModel(), idx));
        }

        return columnModel;
    }

    @Override
    public void reload() {
        // Calls made before init has created the button are ignored.
        if (refreshButton != null) {
            // Republishes the ReloadFeature stored by createRefreshButton before the click runs
            // the reloader.
            getLookupModifiable().replaceLookupItem(getClientProperty(ReloadFeature.class));
            refreshButton.doClick();
        }
    }

    /**
     * Showing the panel reloads it.
     */
    @Override
    public void reloadOnShow() {
        reload();
    }

    protected JButton createRefreshButton() {

        final RunnableButton reloadButton = new RunnableButton(NbBundle.getMessage(AbstractFirmwarePanel.class, "AbstractFirmwarePanel.buttonReload.text"));

        // Keeps the button's enabled state in step with the ioCapable property; a null or
        // non-Boolean new value disables it.
        getSwitchDataModel().addPropertyChangeListener("BasicController.ioCapable", new PropertyChangeListener() {

            @Override
            public void propertyChange(final PropertyChangeEvent event) {
                reloadButton.setEnabled(Boolean.TRUE.equals(event.getNewValue()));
            }

        });
        // Sets the starting state, since the listener only reacts to later changes.
        reloadButton.setEnabled(getSwitchDataModel().isIOCapable());

        reloadButton.setRunnableProvider(new RunnableProvider() {

            @Override
            public Runnable createRunnable() {
                // Each click gets a fresh FirmwareReloader bound to this panel.
                return new FirmwareReloader(AbstractFirmwarePanel.this);
            }
        });
        // Stored as a client property so that reload can fetch it and put it into the lookup.
        putClientProperty(ReloadFeature.class, new ButtonBasedReloadFeature(getLookupModifiable(), reloadButton).init(this));

        return reloadButton;
    }

}
