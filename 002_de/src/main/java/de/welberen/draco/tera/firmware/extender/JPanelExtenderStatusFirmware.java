/*
 * Shows the firmware status of extenders in a tabbed view. The first tab holds a standard tree
 * table and an expert flat table, switched by two toggle buttons through a CardLayout. A second
 * IO-extender tab exists only when the switch configuration is not SNMP. reload picks what to load
 * from the selected tab: a FirmwareLoader refreshes both extender views, otherwise the IO panel
 * reloads. reloadOnShow and reload share a one-shot cacheRule, so a show after the first one loads
 * only from cache.
 */
package de.welberen.draco.tera.firmware.extender;

import de.welberen.draco.common.feature.PanelObjectSelectableFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.components.feature.impl.DefaulReloadFeature;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigMetaData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.firmware.FirmwareLoader;
import de.welberen.draco.tera.firmware.extender.io.StatusIOExtenderFirmwareInnerPanel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class JPanelExtenderStatusFirmware extends AbstractTaskPanePanel implements PanelObjectSelectableFeature {

    /**
     * STANDARD and EXPERT are both the toggle buttons' action commands and the card names in
     * cardPanel, so SelectionAction passes the command straight to CardLayout.show and the two
     * uses must keep the same strings.
     */
    private final static String STANDARD = "standard";
    private final static String EXPERT = "expert";
    public final static String NAME = "STATUS_EXTENDER";
    private StatusExtenderFirmwareInnerPanel firmwareTreeTablePanel;
    private StatusIOExtenderFirmwareInnerPanel ioPanel;
    private StatusExtenderFirmwareTableInnerPanel firmwareTablePanel;
    private JTabbedPane tabbedPane;
    /**
     * Set by reload or by the first-tab branch of the tab listener; reloadOnShow uses it to choose
     * between an uncached first load and a cache-only one.
     */
    private boolean panelInitialized = false;
    /**
     * Guards the tab listener so the IO panel reloads only on the first tab change that reaches
     * it.
     */
    private boolean ioPanelInitialized = false;
    private JPanel extenderFirmwarePanel;
    private JPanel cardPanel;
    private JToggleButton btnStandard;
    private boolean isSnmp;

    /**
     * One-shot rule: reloadOnShow sets ONLY_CACHE, and reload resets it to NO_CACHE after use, so
     * every other reload fetches fresh data.
     */
    private FirmwareData.CacheRule cacheRule = FirmwareData.CacheRule.NO_CACHE;

    public JPanelExtenderStatusFirmware(LookupModifiable lookupModifiable) {
        this(NAME, "JPanelExtenderStatusFirmware.title", lookupModifiable);
    }

    public JPanelExtenderStatusFirmware(final String name, final String title, final LookupModifiable lookupModifiable) {
        super(name, title, lookupModifiable);
        
        // The lookup must hold a TeraSwitchDataModel here, since the result is dereferenced
        // without a check; for SNMP configurations ioPanel stays null, and each later use checks
        // for that.
        final ConfigMetaData cmd = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class).getConfigMetaData();
        isSnmp = cmd.isSnmpVersion();
        
        firmwareTreeTablePanel = new StatusExtenderFirmwareInnerPanel(this.getLookupModifiable());
        firmwareTreeTablePanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, UIManager.getColor("Table.gridColor")));
        if (!isSnmp) {
            ioPanel = new StatusIOExtenderFirmwareInnerPanel(this.getLookupModifiable());
        }
        firmwareTablePanel = new StatusExtenderFirmwareTableInnerPanel(this.getLookupModifiable());
    }

    @Override
    protected void initComponent() {
        super.initComponent();
        tabbedPane = new JTabbedPane();

        // Keeps a reference to the wrapper panel so reload can tell when this tab is the selected
        // one.
        tabbedPane.addTab(Bundle.JPanelExtenderStatusFirmware_tab_extenderfirmware(), extenderFirmwarePanel = createExtenderFirmwarePanel());
        if (ioPanel != null) {
            ioPanel.initComponent();
            tabbedPane.addTab(Bundle.JPanelExtenderStatusFirmware_tab_ioextenderfirmware(), ioPanel);
        }

        setContentContainer(tabbedPane);

        addComponentListener(new DefaulReloadFeature(getLookupModifiable(), this).init(this));
        tabbedPane.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // Compares the selected tab with the tree-table panel; when they differ and an IO
                // panel exists, the IO panel is reloaded once, guarded by ioPanelInitialized.
                if (firmwareTreeTablePanel.equals(tabbedPane.getSelectedComponent())) {
                    if (!panelInitialized) {
                        firmwareTreeTablePanel.reload(JPanelExtenderStatusFirmware.this, true, FirmwareData.CacheRule.NO_CACHE);
                        panelInitialized = true;
                    }
                } else {
                    if (ioPanel != null) {
                        if (!ioPanelInitialized) {
                            ioPanel.reload(JPanelExtenderStatusFirmware.this, true);
                            ioPanelInitialized = true;
                        }
                    }
                }
            }
        });
        // Starts the first load while the UI is built unless an earlier reload already set
        // panelInitialized.
        if (!panelInitialized) {
            reload();
        }
    }

    private JPanel createExtenderFirmwarePanel() {
        JPanel mainPanel = new JPanel(new BorderLayout());

        mainPanel.add(createSelectionPanel(), BorderLayout.NORTH);
        mainPanel.add(cardPanel = createCardPanel(), BorderLayout.CENTER);
        return mainPanel;
    }

    private JPanel createSelectionPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));
        panel.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);

        SelectionAction action = new SelectionAction();
        btnStandard = new JToggleButton(Bundle.JPanelExtenderStatusFirmware_view1());
        btnStandard.setActionCommand(STANDARD);
        btnStandard.setSelected(true);
        btnStandard.addActionListener(action);
        panel.add(btnStandard);

        JToggleButton btnExpert = new JToggleButton(Bundle.JPanelExtenderStatusFirmware_view2());
        btnExpert.setActionCommand(EXPERT);
        btnExpert.addActionListener(action);
        panel.add(btnExpert);

        ButtonGroup group = new ButtonGroup();
        group.add(btnStandard);
        group.add(btnExpert);

        return panel;
    }

    private JPanel createCardPanel() {
        CardLayout layout = new CardLayout();
        JPanel panel = new JPanel(layout);

        // The inner panels are initialized before being added as cards; the tree-table card is
        // shown first, matching the preselected standard button.
        firmwareTreeTablePanel.initComponent();
        firmwareTablePanel.initComponent();

        panel.add(firmwareTreeTablePanel, STANDARD);
        panel.add(firmwareTablePanel, EXPERT);

        layout.show(panel, STANDARD);

        return panel;
    }

    @Override
    public void reload() {
        // Does nothing until initComponent has created the tabbed pane.
        if (tabbedPane != null) {
            if (extenderFirmwarePanel != null && extenderFirmwarePanel.equals(tabbedPane.getSelectedComponent())) {
                // Loads EXTENDER firmware data with the pending cache rule; injectUpdates then
                // refreshes the flat table and the tree nodes, so both cards show the same data.
                FirmwareLoader loader = new FirmwareLoader(this, true, FirmwareData.ReloadType.EXTENDER, cacheRule) {
                    @Override
                    protected void injectUpdates() {

                        firmwareTablePanel.update();

                        firmwareTreeTablePanel.updateNodes();

                    }
                };
                loader.run();
                panelInitialized = true;
            } else if (ioPanel != null) {
                ioPanel.reload(this, true);
                panelInitialized = true;
            }
            // Runs after either branch, so ONLY_CACHE applies to at most one reload.
            cacheRule = FirmwareData.CacheRule.NO_CACHE;
        }
    }

    @Override
    public void reloadOnShow() {
        // Later shows load only from cache, and only if a TeraSwitchDataModel is in the lookup;
        // otherwise nothing is reloaded.
        if (!panelInitialized) {
            reload();
        } else {
            final TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
            if (model != null) {
                cacheRule = FirmwareData.CacheRule.ONLY_CACHE;
                reload();
            }
        }
    }

    @Override
    public void addNotify() {
        // Inner panels are notified after this panel attaches and, in removeNotify, before it
        // detaches.
        super.addNotify();
        firmwareTreeTablePanel.addNotify();
        firmwareTablePanel.addNotify();
        if (ioPanel != null) {
            ioPanel.addNotify();
        }
    }

    @Override
    public void removeNotify() {
        firmwareTreeTablePanel.removeNotify();
        firmwareTablePanel.removeNotify();
        if (ioPanel != null) {
            ioPanel.removeNotify();
        }
        super.removeNotify();
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public void selectDataObject(Object obj) {
        if (obj instanceof ExtenderData) {
            // doClick fires SelectionAction, so the tree-table card is shown before the extender
            // is selected in it; objects that are not ExtenderData are ignored.
            btnStandard.doClick();
            firmwareTreeTablePanel.selectExtender((ExtenderData) obj);
        }
    }
    
    @Override
    public String getPanelName() {
        return NAME;
    }

    private final class SelectionAction implements
            ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            // cardPanel is null until initComponent builds it, so button events before that are
            // ignored.
            if (cardPanel != null) {
                LayoutManager layout = cardPanel.getLayout();
                if (layout instanceof CardLayout) {
                    ((CardLayout) layout).show(cardPanel,
                            e.getActionCommand());
                }
            }
        }
    }
}
