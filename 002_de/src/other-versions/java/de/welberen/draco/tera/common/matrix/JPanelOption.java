/*
 * Builds the options block of a matrix view: a titled separator, an optional auto-reload checkbox,
 * a port-number checkbox with grid/local radio buttons, and a multi-screen-control checkbox that
 * exists only while licensed. Each control forwards its state to the owning View and fires a
 * property change (PROPERTY_RELOAD, PROPERTY_PORTNUMBERS or PROPERTY_MSC) with opposite old and
 * new booleans, so the change is never suppressed. License state is read once in the constructor
 * and then tracked by a lookup listener that adds or removes the MSC checkbox. Auto reload runs a
 * scheduled executor that posts a parent reload every 30 seconds; removeNotify stops it, detaches
 * the license listener and drops the parent reference.
 */
package de.welberen.draco.tera.common.matrix;

import de.welberen.draco.common.feature.LicenseFeatureProvider;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.window.WindowManager;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.UIManager;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

final class JPanelOption extends JPanel {
    /**
     * Feature key passed to hasLicense; when no LicenseFeatureProvider is registered at all, the
     * feature counts as licensed.
     */
    private static final String MSC_PROVIDER_CLASS_NAME = "de.welberen.draco.tera.configurationtool.panels.assignment.multicontrol.AssignmentMultScreeniControlProvider$MultiScreenControlPanelProvider";

    /**
     * Period between UpdateTask runs; the first run starts with zero delay as soon as auto reload
     * is ticked.
     */
    private static final int RELOAD_TIME_IN_SECONDS = 30; // Default Reload Time: 30s

    public static final String PROPERTY_RELOAD = "JPanelOption.reload";
    public static final String PROPERTY_PORTNUMBERS = "JPanelOption.portnumbers";
    public static final String PROPERTY_MSC = "JPanelOption.msc";

    /**
     * Live lookup result; the listener is attached in the constructor and detached in
     * removeNotify.
     */
    private Lookup.Result<LicenseFeatureProvider> lrLicense;
    /**
     * Read only by initComponents for the initial build; later license changes go through
     * lookupListener instead.
     */
    private boolean multiScreenControlEnabled = false;

    private JCheckBox chkMultiScreenControl;
    /**
     * Kept so removeMultiScreenComponent can detach exactly the listener that was added.
     */
    private ItemListener multiScreenControlListener;
    private JCheckBox chkPortNumbers;
    private JRadioButton rdnLocal;
    private JRadioButton rdnGrid;
    /**
     * Created anew each time auto reload is ticked; null before that and after removeNotify.
     */
    private ScheduledExecutorService updateService;
    /**
     * Receives the visibility callbacks; set to null in removeNotify.
     */
    private View parentPanel;
    private boolean showPortOptions;
    private LookupListener lookupListener;
    private LookupModifiable lm;

    /**
     * Shows the grid/local radio buttons by default.
     */
    JPanelOption(View parentPanel, LookupModifiable lm) {
        this(parentPanel, lm, true);
    }

    /**
     * Fields are assigned before initComponents because the component builders read lm,
     * showPortOptions and multiScreenControlEnabled.
     */
    JPanelOption(View parentPanel, LookupModifiable lm, boolean showPortOptions) {
        super(new VerticalLayout());
        this.parentPanel = parentPanel;
        this.lm = lm;
        this.showPortOptions = showPortOptions;
        this.lrLicense = WindowManager.getInstance().getLookup().lookupResult(LicenseFeatureProvider.class);
        this.lookupListener = new LookupListener() {
            @Override
            public void resultChanged(LookupEvent le) {
                // Same rule as the constructor: only the first provider decides, and none means
                // allowed. Create and remove both check chkMultiScreenControl for null, so
                // repeated events never add a second checkbox.
                LicenseFeatureProvider licenseProvider = null;
                if (!lrLicense.allInstances().isEmpty()) {
                    licenseProvider = lrLicense.allInstances().iterator().next();
                }

                if (licenseProvider == null || licenseProvider.hasLicense(MSC_PROVIDER_CLASS_NAME)) {
                    createMultiScreenControlComponent();
                } else {
                    removeMultiScreenComponent();
                }
            }
        };
        LicenseFeatureProvider licenseProvider = null;
        if (!lrLicense.allInstances().isEmpty()) {
            licenseProvider = lrLicense.allInstances().iterator().next();
        }
        lrLicense.addLookupListener(lookupListener);
        // Must be computed before initComponents, which reads it.
        multiScreenControlEnabled = licenseProvider == null || licenseProvider.hasLicense(MSC_PROVIDER_CLASS_NAME);
        initComponents();
    }

    /**
     * Children appear in add order under the VerticalLayout: separator, reload checkbox (only for
     * older configurations), port-number panel, then the MSC checkbox.
     */
    private void initComponents() {
        JPanel p = ComponentFactory.createTitledSeparator(Bundle.JPanelOption_title(),
                UIManager.getFont("controlFont"),
                UIManager.getColor("titleForeground"), UIManager.getColor("titleBackground"), false);
        add(p);
        setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
        setBackground(UIManager.getColor("TaskPane.panelBackground"));

        // Auto reload is only offered for configuration versions below 327684
        final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        if (model.getConfigMetaData().getVersion() < 327684) {
            createAutomaticReloadComponent();
        }

        createPortNumbersComponent();
        if (multiScreenControlEnabled) {
            createMultiScreenControlComponent();
        }
    }

    /**
     * setSelected fires the item listener only when the state actually changes, so this also
     * updates radio enablement, the parent view and property listeners.
     */
    public void setShowPortNumbersEnabled(final boolean enabled) {
        chkPortNumbers.setSelected(enabled);
    }
    
    private void createAutomaticReloadComponent() {
        // Each updateUI override reapplies colour and font after the look and feel resets them.
        final JCheckBox chkAutoUpdate = new JCheckBox(Bundle.JPanelOption_auto()) {
            @Override
            public void updateUI() {
                super.updateUI();
                setForeground(UIManager.getColor("buttonPanelForeground"));
                setFont(UIManager.getFont("controlFont"));
            }
        };
        chkAutoUpdate.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Ticking starts a fresh single-thread scheduler; unticking shuts down the current
                // one so no further runs are scheduled.
                final boolean isSelected = e.getStateChange() == ItemEvent.SELECTED;
                if (isSelected) {
                    updateService = Executors.newSingleThreadScheduledExecutor();
                    updateService.scheduleAtFixedRate(new UpdateTask(), 0, RELOAD_TIME_IN_SECONDS, TimeUnit.SECONDS);
                } else {
                    updateService.shutdown();
                }
                firePropertyChange(PROPERTY_RELOAD, !isSelected, isSelected);
            }
        });
        chkAutoUpdate.setBorder(BorderFactory.createEmptyBorder(4, 3, 0, 0));
        add(chkAutoUpdate);
    }

    /**
     * The radio buttons are always created and grouped, but added to the panel only when
     * showPortOptions is true; either way their enabled state follows the checkbox.
     */
    private void createPortNumbersComponent() {        
        final JPanel portNumbersPanel = new JPanel(new VerticalLayout());
        
        portNumbersPanel.setOpaque(true);
        portNumbersPanel.setBackground(UIManager.getColor("TaskPane.panelBackground"));
        chkPortNumbers = new JCheckBox(Bundle.JPanelOption_portnumbers()) {
            @Override
            public void updateUI() {
                super.updateUI();
                setForeground(UIManager.getColor("buttonPanelForeground"));
                setFont(UIManager.getFont("controlFont"));
            }
        };
        chkPortNumbers.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                final boolean isSelected = e.getStateChange() == ItemEvent.SELECTED;
                if (isSelected) {
                    rdnLocal.setEnabled(true);
                    rdnGrid.setEnabled(true);
                } else {
                    rdnLocal.setEnabled(false);
                    rdnGrid.setEnabled(false);
                }
                // The checkbox alone decides port-number visibility in the parent; the radio
                // buttons only choose local versus grid numbering.
                parentPanel.setPortNumberVisible(e.getStateChange() == ItemEvent.SELECTED);
                firePropertyChange(PROPERTY_PORTNUMBERS, !isSelected, isSelected);
            }
        });
        chkPortNumbers.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
        portNumbersPanel.add(chkPortNumbers);
        rdnGrid = new JRadioButton(Bundle.JPanelOption_portnumbers_grid()) {
            @Override
            public void updateUI() {
                super.updateUI();
                setForeground(UIManager.getColor("buttonPanelForeground"));
                setFont(UIManager.getFont("controlFont"));
            }
        };
        rdnGrid.setEnabled(false);
        // Grid is preselected before any listener is attached, so no callback fires during
        // construction.
        rdnGrid.setSelected(true);
        rdnGrid.setBorder(BorderFactory.createEmptyBorder(0, 25, 0, 0));
        rdnLocal = new JRadioButton(Bundle.JPanelOption_portnumbers_local()) {
            @Override
            public void updateUI() {
                super.updateUI();
                setForeground(UIManager.getColor("buttonPanelForeground"));
                setFont(UIManager.getFont("controlFont"));
            }
        };
        rdnLocal.setEnabled(false);
        rdnLocal.setBorder(BorderFactory.createEmptyBorder(0, 25, 0, 0));
        // The group keeps one button selected; switching fires DESELECTED on one and SELECTED on
        // the other, so both listeners call the parent. Picking Local: grid DESELECTED gives
        // setLocalPortVisible(true), local SELECTED gives setLocalPortVisible(true), so the calls
        // agree.
        final ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(rdnGrid);
        buttonGroup.add(rdnLocal);
        
        if (showPortOptions) {
            portNumbersPanel.add(rdnGrid);
            portNumbersPanel.add(rdnLocal);
        }
        add(portNumbersPanel);
        
        // listener
        rdnGrid.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                parentPanel.setLocalPortVisible(e.getStateChange() != ItemEvent.SELECTED);
            }
        });
        rdnLocal.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                parentPanel.setLocalPortVisible(e.getStateChange() == ItemEvent.SELECTED);
            }
        });
    }

    /**
     * No-op while the checkbox exists. The GridLayout row adjustment applies only if the panel's
     * layout has been replaced, since the constructor installs a VerticalLayout.
     */
    private void createMultiScreenControlComponent() {
        if (chkMultiScreenControl == null) {
            if (getLayout() instanceof GridLayout) {
                GridLayout layout = (GridLayout) getLayout();
                layout.setRows(layout.getRows() + 1);
            }
            
            chkMultiScreenControl = new JCheckBox(Bundle.JPanelOption_msc()) {
                @Override
                public void updateUI() {
                    super.updateUI();
                    setForeground(UIManager.getColor("buttonPanelForeground"));
                    setFont(UIManager.getFont("controlFont"));
                }
            };
            // The assignment inside the call keeps the listener reference for later removal.
            chkMultiScreenControl.addItemListener(multiScreenControlListener = new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    final boolean isSelected = e.getStateChange() == ItemEvent.SELECTED;
                    parentPanel.setMultiSwitchControlVisible(isSelected);
                    firePropertyChange(PROPERTY_MSC, !isSelected, isSelected);
                }
            });
            chkMultiScreenControl.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
            add(chkMultiScreenControl);
        }
    }

    /**
     * Reverses createMultiScreenControlComponent and nulls both fields so a later create builds a
     * fresh checkbox.
     */
    private void removeMultiScreenComponent() {
        if (chkMultiScreenControl != null) {
            chkMultiScreenControl.removeItemListener(multiScreenControlListener);
            remove(chkMultiScreenControl);
            multiScreenControlListener = null;
            chkMultiScreenControl = null;
            if (getLayout() instanceof GridLayout) {
                GridLayout layout = (GridLayout) getLayout();
                layout.setRows(layout.getRows() - 1);
            }
        }
    }

    @Override
    public void removeNotify() {
        // After super, the executor is stopped and the license listener detached so neither keeps
        // calling into this panel.
        super.removeNotify();
        lrLicense.removeLookupListener(lookupListener);
        if (updateService != null) {
            updateService.shutdown();
            updateService = null;
        }

        parentPanel = null;
    }

    /**
     * Run as a plain Runnable by the scheduler; each tick posts to the request processor for lm,
     * skips hidden parents and calls the non-verbose reload(false).
     */
    private final class UpdateTask extends TimerTask {
        @Override
        public void run() {
            TeraRequestProcessor.getDefault(lm).post(() -> {
                if (parentPanel.isShowing()) {
                    parentPanel.reload(false);
                }
            });
        }
    }
}
