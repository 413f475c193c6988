/*
 * Task pane panel for firmware updates with two tabs, the update inner panel and a
 * FirmwareUpdateProtocolPanel. The bottom area switches with the selected tab between the
 * image-type checkbox, directory and update buttons on one side and the protocol save and clear
 * buttons on the other. TFW files dropped on the panel go to a DefaultDragAndDropManager. When the
 * inner panel fires the property "UpdateFirmwareInnerPanel.View.Protocol", the protocol tab is
 * selected. Only the first show triggers a reload.
 */
package de.welberen.draco.tera.firmware;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.treetable.ExtOutlineView;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.components.feature.impl.DefaulReloadFeature;
import de.welberen.draco.components.listener.DragAndDropSupport;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;
import de.welberen.draco.tera.firmware.action.DeselectAllAction;
import de.welberen.draco.tera.firmware.action.SelectAllAction;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.explorer.ExplorerManager;

public final class JPanelUpdateFirmware extends AbstractTaskPanePanel implements ExplorerManager.Provider {

    public static final String NAME_UPDATE = "UPDATE_FIRMWARE";
    private UpdateFirmwareInnerPanel panel;
    private JPanel checkBoxPanel;
    private JPanel directoryPanel;
    private JPanel buttonPanel;
    private FirmwareUpdateProtocolPanel protocolPanel;
    private JPanel protocolButtonPanel;
    /**
     * True until the first reloadOnShow; later shows do not reload.
     */
    private boolean initialReload = true;

    public JPanelUpdateFirmware(final LookupModifiable lookupModifiable) {
        // Requires a TeraSwitchDataModel in the lookup, which decides between the SNMP and matrix
        // title keys.
        super(NAME_UPDATE, lookupModifiable.getLookup().lookup(TeraSwitchDataModel.class).getConfigMetaData().isSnmpVersion() ? "JPanelUpdateFirmware.labelPanelTitle.snmp.text" : "JPanelUpdateFirmware.labelPanelTitle.matrix.text", lookupModifiable);
        this.panel = new UpdateFirmwareInnerPanel(getLookupModifiable());

        final DragAndDropSupport drapAndDropPane = new DragAndDropSupport(this);
        drapAndDropPane.addDropTargetListener(new DefaultDragAndDropManager(getLookupModifiable(), TeraExtension.TFW));
        // Drag and drop support is registered as an ancestor listener, so it follows the panel's
        // attachment to a visible window.
        addAncestorListener(drapAndDropPane);
    }

    @Override
    protected void initComponent() {
        super.initComponent();

        final JTabbedPane tabbedPane = new JTabbedPane();
        panel.initComponent();
        tabbedPane.addTab(Bundle.JPanelUpdateFirmware_tab_update_text(), panel);
        // protocolPanel is assigned inline here because the property listener below and the
        // protocol buttons built later both use it.
        tabbedPane.addTab(Bundle.JPanelUpdateFirmware_tab_protocol_text(), protocolPanel = new FirmwareUpdateProtocolPanel(getLookupModifiable()));
        panel.addPropertyChangeListener("UpdateFirmwareInnerPanel.View.Protocol", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                tabbedPane.setSelectedComponent(protocolPanel);
            }
        });

        // swap the bottom controls to match the selected tab
        tabbedPane.addChangeListener(new ChangeListener() {
            // This listener is added after both tabs, so the automatic selection of the first tab
            // during addTab does not reach it while the bottom panels are still null.
            @Override
            public void stateChanged(ChangeEvent e) {
                final Component comp = tabbedPane.getSelectedComponent();
                if (comp != null) {
                    if (comp instanceof FirmwareUpdateProtocolPanel) {
                        clearBottomContent();
                        addBottomContent(protocolButtonPanel);
                    } else {
                        clearBottomContent();
                        addBottomContentLeft(checkBoxPanel);
                        addBottomContent(directoryPanel);
                        addBottomContent(buttonPanel);
                    }
                }
            }
        });

        setContentContainer(tabbedPane);
        // The first bottom layout matches the update tab, which is selected because it was added
        // first.
        addBottomContentLeft(checkBoxPanel = createActiveFirmwareUpdatePanel());

        directoryPanel = ButtonPanelUtils.createDirectoryBottomPanel(getLookupModifiable(), TeraExtension.TFW);
        addBottomContent(directoryPanel);

        buttonPanel = panel.createButtonsBottomPanel(this);
        addBottomContent(buttonPanel);

        // Right-aligned with no gaps; it stays off screen until the protocol tab is selected.
        protocolButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        protocolButtonPanel.add(protocolPanel.createSaveButton(this));
        protocolButtonPanel.add(protocolPanel.createClearButton(this));

        final ExtOutlineView overview = panel.getOverview();
        // A separator is added only when the menu already has entries, so the menu never starts
        // with one.
        if (overview.getPopupMenu().getComponentCount() > 0) {
            overview.getPopupMenu().add(new JPopupMenu.Separator());
        }
        overview.getPopupMenu().add(new SelectAllAction(overview));
        overview.getPopupMenu().add(new DeselectAllAction(overview));

        panel.setGenericContextMenuEnabled(true);
        addComponentListener(new DefaulReloadFeature(getLookupModifiable(), this).init(this));
    }

    private JPanel createActiveFirmwareUpdatePanel() {
        JPanel updateFirmwareTypePanel = new JPanel();
        JCheckBox ckbDefault = new JCheckBox(Bundle.JPanelUpdateFirmware_tab_overwriteactivefirmware_text());
        ckbDefault.setToolTipText("If checked, the active firmware will be overwritten, otherwise the backup firmware");
        // The checkbox starts unchecked without firing an event, so the inner panel keeps its own
        // image type until the user first toggles it.
        ckbDefault.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // 1 selects the active image, 0 the backup image
                panel.setUpdateImageType(e.getStateChange() == ItemEvent.SELECTED ? (byte) 1 : (byte) 0);
            }
        });
        updateFirmwareTypePanel.add(ckbDefault);
        return updateFirmwareTypePanel;
    }

    @Override
    public void reload() {
        panel.reload(this, true);
    }

    /**
     * Unlike reload, which always reloads, this reloads only on the first show and leaves data
     * unchanged on later shows.
     */
    @Override
    public void reloadOnShow() {
        if (initialReload) {
            panel.reload(this, true);
            initialReload = false;
        }
    }

    @Override
    public ExplorerManager getExplorerManager() {
        return panel.getExplorerManager();
    }

    @Override
    public void addNotify() {
        super.addNotify();
        panel.addNotify();
    }

    /**
     * The inner panel is notified after this panel's own removeNotify, the same order as in
     * addNotify.
     */
    @Override
    public void removeNotify() {
        super.removeNotify();
        panel.removeNotify();
    }
}
