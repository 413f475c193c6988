/*
 * Offers extender firmware updates in two modes. Under SNMP only the expert tree is shown.
 * Otherwise radio buttons switch a CardLayout between a standard mode, with IO-extender upload and
 * update tabs, and the expert tree. Each mode rebuilds the shared bottom content itself when it
 * becomes visible. Data comes from ExtFirmwareLoader, which pushes results into both modes. The
 * first load runs on TeraRequestProcessor, and the initialized flag blocks reload until that first
 * load has finished. A one-shot cacheRule makes shows after the first one read only from cache.
 */
package de.welberen.draco.tera.firmware.extender;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.layout.GridBagConstraintsBuilder;
import de.welberen.draco.common.ui.treetable.ExtOutlineView;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.components.feature.impl.DefaulReloadFeature;
import de.welberen.draco.firmware.action.DeselectAllAction;
import de.welberen.draco.firmware.action.SelectAllAction;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigMetaData;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;
import de.welberen.draco.tera.firmware.ButtonPanelUtils;
import de.welberen.draco.tera.firmware.FirmwareLoader;
import de.welberen.draco.tera.firmware.extender.io.UpdateIOExtenderFirmwareInnerPanel;
import de.welberen.draco.tera.firmware.extender.io.UploadIOExtenderFirmwareInnerPanel;
import de.welberen.draco.tera.firmware.renderer.utils.Utils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class JPanelExtenderUpdateFirmware extends AbstractTaskPanePanel {

    /**
     * Card names for the two modes in cards; cards exists only when not SNMP.
     */
    private final static String STANDARD_MODE = "JPanelExtenderUpdateFirmware.StandardMode";
    private final static String EXPERT_MODE = "JPanelExtenderUpdateFirmware.ExpertMode";
    public final static String NAME_UPDATE = "UPDATE_EXTENDER";
    
    private JPanel cards;
    private StandardMode standardMode;
    private JComponent standardModeComponent;
    /**
     * expertMode always exists, while standardMode, cards and standardModeComponent exist only
     * when not SNMP, so uses of standardMode check isSnmp first.
     */
    private final ExpertMode expertMode;
    private JComponent expertModeComponent;
    /**
     * Becomes true only after the first background update returns; reload ignores calls until
     * then.
     */
    private final AtomicBoolean initialized = new AtomicBoolean();
    /**
     * Marks the first reloadOnShow, which keeps the current cache rule; later calls switch to
     * ONLY_CACHE.
     */
    private boolean initalReload = true;
    private final boolean isSnmp;
    
    /**
     * Pending rule for the next update, which uses it once and resets it to NO_CACHE.
     */
    private FirmwareData.CacheRule cacheRule = FirmwareData.CacheRule.NO_CACHE;
    private JTabbedPane mainTabbedPane;

    public JPanelExtenderUpdateFirmware(LookupModifiable lookupModifiable) {
        super(NAME_UPDATE, "JPanelExtenderUpdateFirmware.title", lookupModifiable);
        
        final ConfigMetaData cmd = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class).getConfigMetaData();
        isSnmp = cmd.isSnmpVersion();
        
        if (!isSnmp) {
            standardMode = new StandardMode();
        }
        expertMode = new ExpertMode();
    }

    @Override
    protected void initComponent() {
        super.initComponent();
                
        mainTabbedPane = new JTabbedPane();
        final JPanel firmwarePanel = new JPanel(new BorderLayout());
        
        // Under SNMP the expert panel fills the area and builds its buttons at once; otherwise the
        // radio selection sits above the cards, with standard mode shown first and its bottom area
        // cleared.
        if (isSnmp) {
           firmwarePanel.add(expertMode.createPanel(this), BorderLayout.CENTER);
           expertMode.updateButtonPanel();
        } else {
  
            firmwarePanel.add(createSelectionPanel(), BorderLayout.NORTH);

            cards = new JPanel(new CardLayout());
            cards.add(standardModeComponent = standardMode.createPanel(this), STANDARD_MODE);
            cards.add(expertModeComponent = expertMode.createPanel(this), EXPERT_MODE);
            firmwarePanel.add(cards, BorderLayout.CENTER);

            standardMode.updateButtonPanel();
        }
        mainTabbedPane.addTab(Bundle.JPanelExtenderUpdateFirmware_tab_firmware(), firmwarePanel);

        setContentContainer(firmwarePanel);

        addComponentListener(new DefaulReloadFeature(getLookupModifiable(), this).init(this));
        // When the firmware tab is selected, the bottom content is rebuilt for whichever mode card
        // is visible.
        mainTabbedPane.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {

                final Component comp = mainTabbedPane.getSelectedComponent();               
                if (comp.equals(firmwarePanel)) {
                    if (standardModeComponent.isVisible()) {
                        standardMode.updateButtonPanel();
                    }
                    else if (expertModeComponent.isVisible()){
                        expertMode.updateButtonPanel();
                    }
                }

            }
        });
        // The first load runs on the TeraRequestProcessor, not on the calling thread; initialized
        // is set only after update returns, so earlier reload calls are dropped.
        TeraRequestProcessor.getDefault(getLookupModifiable()).post(() -> {
            update();
            initialized.getAndSet(true);
        });
    }

    private JPanel createSelectionPanel() {
        final JPanel selectionPanel = new JPanel(new GridBagLayout());
        // Radio buttons go in column 0 and their descriptions in column 1, with standard in row 0
        // and expert in row 1; the first row gets 12px above and the second 12px below.
        GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder().anchor(GridBagConstraints.WEST).insets(new Insets(12, 27, 5, 0));

        final JRadioButton rbStdMode = new JRadioButton(Bundle.JPanelExtenderUpdateFirmware_standardmode());
        rbStdMode.setSelected(true);
        rbStdMode.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                final CardLayout cl = (CardLayout) cards.getLayout();
                cl.show(cards, STANDARD_MODE);
                // Each mode owns different bottom content, so switching cards must rebuild it.
                standardMode.updateButtonPanel();
            }
        });
        selectionPanel.add(rbStdMode, gbcb.build());
        JLabel lblStdModeDescription = new JLabel(Bundle.JPanelExtenderUpdateFirmware_standardmode_desc());
        lblStdModeDescription.setName("JPanelExtenderUpdateFirmware.standardmode.desc");
        gbcb = new GridBagConstraintsBuilder(1, 0).anchor(GridBagConstraints.WEST).fill(GridBagConstraints.HORIZONTAL).insets(new Insets(12, 27, 5, 0));
        selectionPanel.add(lblStdModeDescription, gbcb.build());

        final JRadioButton rbExpertMode = new JRadioButton(Bundle.JPanelExtenderUpdateFirmware_expertmode());
        rbExpertMode.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                final CardLayout cl = (CardLayout) cards.getLayout();
                cl.show(cards, EXPERT_MODE);
                expertMode.updateButtonPanel();
                // After the first show this is a cache-only load, so switching to expert mode
                // refreshes the tree from cached data.
                reloadOnShow();
            }
        });

        final ButtonGroup group = new ButtonGroup();
        group.add(rbStdMode);
        group.add(rbExpertMode);

        gbcb = new GridBagConstraintsBuilder(0, 1).anchor(GridBagConstraints.WEST).insets(new Insets(0, 27, 12, 0));
        selectionPanel.add(rbExpertMode, gbcb.build());
          JLabel lblExpertModeDescription = new JLabel(Bundle.JPanelExtenderUpdateFirmware_expertmode_desc());
        lblExpertModeDescription.setName("JPanelExtenderUpdateFirmware.expertmode.desc");
        // weightx 1.0 on this cell gives the spare width to the description column, keeping the
        // radio buttons at their preferred width.
        gbcb = new GridBagConstraintsBuilder(1, 1).weightx(1.0).anchor(GridBagConstraints.WEST).fill(GridBagConstraints.HORIZONTAL).insets(new Insets(0, 27, 12, 0));
        selectionPanel.add(lblExpertModeDescription, gbcb.build());

        return selectionPanel;
    }

    @Override
    public void reload() {
        // Calls before the initial background update has finished do nothing.
        if (initialized.get()) {
            update();
        }
    }

    @Override
    public void reloadOnShow() {
        if (initalReload) {
            reload();
            initalReload = false;
        }
        else {
            // If the panel is not yet initialized, reload does nothing and ONLY_CACHE stays
            // pending until the next update, which may be the initial one.
            cacheRule = FirmwareData.CacheRule.ONLY_CACHE;
            reload();   
        }
    }

    private void update() {
        
        // Resetting after run limits the pending rule to this load: after a later show, one
        // ONLY_CACHE load runs and the next update uses NO_CACHE again.
        new ExtFirmwareLoader(this, cacheRule).run();     
        cacheRule = FirmwareData.CacheRule.NO_CACHE;

    }

    @Override
    public void addNotify() {
        super.addNotify();
        // standardMode is null under SNMP, so only the expert mode is notified then.
        if (!isSnmp) {
            standardMode.addNotify();
        }
        expertMode.addNotify();
    }

    @Override
    public void removeNotify() {
        if (!isSnmp) {
            standardMode.removeNotify();
        }
        expertMode.removeNotify();
        super.removeNotify();
    }

    /**
     * Loads EXTENDER_LOCAL firmware data; injectUpdates runs the base hook first, then refreshes
     * the expert tree nodes and, when not SNMP, reloads the upload panel.
     */
    private final class ExtFirmwareLoader extends FirmwareLoader {
        ExtFirmwareLoader (final AbstractTaskPanePanel panel, FirmwareData.CacheRule cacheRule) {
            super(panel, true, FirmwareData.ReloadType.EXTENDER_LOCAL,cacheRule);
        }
        @Override
        protected void injectUpdates() {
            super.injectUpdates();
            expertMode.update();
            if (!isSnmp) {
                standardMode.update();
            }
        }
    }

    private final class StandardMode {

        private JTabbedPane tabbedPane;

        private final UploadIOExtenderFirmwareInnerPanel uploadPanel;
        private final UpdateIOExtenderFirmwareInnerPanel updatePanel;

        StandardMode() {
            uploadPanel = new UploadIOExtenderFirmwareInnerPanel(JPanelExtenderUpdateFirmware.this.getLookupModifiable());
            updatePanel = new UpdateIOExtenderFirmwareInnerPanel(JPanelExtenderUpdateFirmware.this.getLookupModifiable());
        }

        public JTabbedPane createPanel(final AbstractTaskPanePanel taskPanel) {
            tabbedPane = new JTabbedPane();

            uploadPanel.initComponent();
            updatePanel.initComponent();
            tabbedPane.addTab(Bundle.JPanelExtenderUpdateFirmware_upload(), uploadPanel);
            tabbedPane.addTab(Bundle.JPanelExtenderUpdateFirmware_update(), updatePanel);

            tabbedPane.addChangeListener(new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent e) {
                    updateButtonPanel();
                }
            });
            // When the upload panel fires this property, the update tab is brought to the front.
            uploadPanel.addPropertyChangeListener("UploadIOExtenderFirmwareInnerPanel.viewupdate", new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    tabbedPane.setSelectedComponent(updatePanel);
                }
            });
            
            return tabbedPane;
        }
        
        /**
         * Both tab types clear the bottom area, so standard mode shows no bottom buttons; with no
         * selected tab the area is left as it is.
         */
        public void updateButtonPanel() {
            Component comp = tabbedPane.getSelectedComponent();
            if (comp != null) {
                if (comp instanceof UploadIOExtenderFirmwareInnerPanel) {
                    clearBottomContent();
                } else if (comp instanceof UpdateIOExtenderFirmwareInnerPanel) {
                    clearBottomContent();
                }            
            }
        }

        /**
         * Only the upload panel is reloaded on data updates, and only it gets attach and detach
         * notifications.
         */
        public void update() {
            uploadPanel.reload();
        }
        public void addNotify() {
            uploadPanel.addNotify();
        }

        public void removeNotify() {
            uploadPanel.removeNotify();
        }
    }

    private final class ExpertMode {

        private JPanel directoryPanel;
        private JPanel buttonPanel;
        private final UpdateExtenderFirmwareInnerPanel panel;

        ExpertMode() {
            panel = new UpdateExtenderFirmwareInnerPanel(JPanelExtenderUpdateFirmware.this.getLookupModifiable());
        }

        public JPanel createPanel(final AbstractTaskPanePanel taskPanel) {
            panel.initComponent();            
            panel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, UIManager.getColor("nimbusBorder")));
           
            // The directory chooser offers EFW files only; removeNotify drops it and addNotify
            // builds it again.
            directoryPanel = ButtonPanelUtils.createDirectoryBottomPanel(JPanelExtenderUpdateFirmware.this.getLookupModifiable(), Arrays.asList(TeraExtension.EFW));
            buttonPanel = panel.createButtonsBottomPanel(taskPanel);
            
            ExtOutlineView overview = panel.getOverview();
            // A separator is added only when the popup already has items, so the menu never starts
            // with one.
            if (overview.getPopupMenu().getComponentCount() > 0) {
                overview.getPopupMenu().add(new JPopupMenu.Separator());
            }
            overview.getPopupMenu().add(new SelectAllAction(overview));
            overview.getPopupMenu().add(new DeselectAllAction(overview));
            panel.setGenericContextMenuEnabled(true);
            

            return panel;
        }

        public void updateButtonPanel() {
            clearBottomContent();
            // The legend is shown on the left when the JVM system property developerAccess is
            // "true" or firmware status colours are enabled.
            if (Boolean.getBoolean("developerAccess") || Utils.isFirmwareStatusColorEnabled()) {
                  addBottomContentLeft(new JPanelLegend());
            }
            // A new transparent wrapper is built on each call, with the directory chooser above
            // the buttons and a 2px gap.
            JPanel panel = new JPanel(new BorderLayout(2, 2));
            panel.setOpaque(false);
            panel.add(directoryPanel, BorderLayout.NORTH);
            panel.add(buttonPanel, BorderLayout.SOUTH);
            addBottomContent(panel);

        }
        
        public void update() {
            panel.updateNodes();
        }
        
        /**
         * Always bypasses the cache, unlike loads through ExtFirmwareLoader.
         */
        public void reload() {
            panel.reload(JPanelExtenderUpdateFirmware.this, true, FirmwareData.CacheRule.NO_CACHE);
        }

        public void addNotify() {
            panel.addNotify();
            // Rebuilds the directory panel dropped by removeNotify, so the next updateButtonPanel
            // uses the new instance.
            if (directoryPanel == null) {
                directoryPanel = ButtonPanelUtils.createDirectoryBottomPanel(JPanelExtenderUpdateFirmware.this.getLookupModifiable(), Arrays.asList(TeraExtension.EFW));
            }
        }

        public void removeNotify() {
            panel.removeNotify();
            directoryPanel = null;
        }
    }
}
