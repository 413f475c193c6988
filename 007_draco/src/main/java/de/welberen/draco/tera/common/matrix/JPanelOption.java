/*
 * Builds the white options column of a port view: a titled separator, an auto-reload check box,
 * the port-number check box with its grid/local radio pair, an optional multi-screen-control check
 * box and a redundancy check box. Each control reports its state to the parent View through one
 * setter. The constructor reads the license provider from the WindowManager lookup before it
 * builds the components. A lookup listener later adds or removes the multi-screen box as licensing
 * changes. Auto reload runs a single-thread scheduler that posts a non-verbose reload every ten
 * seconds; it is paused and resumed as the panel leaves and rejoins the component hierarchy.
 */
package de.welberen.draco.tera.common.matrix;

import de.welberen.draco.common.feature.LicenseFeatureProvider;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;

import java.awt.Color;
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

/**
 * {@code JPanel} displaying the options of a port view.
 * <p>
 * The radio button in the port numbers check box defines if the absolut, grid
 * related port numbers or local port numbers are displayed.
 *
 */
final class JPanelOption extends JPanel {

    /**
     * Feature key handed to hasLicense. The multi-screen box exists only when no provider is
     * registered or the provider reports this key as licensed.
     */
    private static final String MSC_PROVIDER_CLASS_NAME = "de.welberen.draco.tera.configurationtool.panels.assignment.multicontrol.AssignmentMultScreenControlProvider$MultiScreenControlPanelProvider";
    /**
     * Period of the auto-reload schedule. The first run fires at once (initial delay 0), then
     * every 10 seconds.
     */
    private static final int RELOAD_TIME_IN_SECONDS = 10;

    /**
     * Kept as a field because the lookup listener reads allInstances from it on every change; the
     * first instance found is taken as the provider.
     */
    private Lookup.Result<LicenseFeatureProvider> lrLicense;

    /**
     * Read only once, by initComponents; later license changes go through the lookup listener
     * instead.
     */
    private boolean multiScreenControlEnabled = false;

    private JCheckBox chkMultiScreenControl;
    /**
     * Held so removeMultiScreenComponent can detach exactly the listener that was added.
     */
    private ItemListener multiScreenControlListener;
    private JCheckBox chkPortNumbers;
    private JCheckBox chkRedundancy;
    private JRadioButton rdnLocal;
    private JRadioButton rdnGrid;
    /**
     * Null while auto reload is off. Each time the box is checked it gets a fresh executor,
     * because a shut-down executor cannot be rescheduled.
     */
    private ScheduledExecutorService updateService;
    private View parentPanel;
    /**
     * When false, the grid/local radios are still created and grouped but never added to the
     * panel, so only the port-number check box shows.
     */
    private boolean showPortOptions;

    /**
     * Defaults to showing the grid/local radio buttons.
     */
    public JPanelOption(final View parentPanel, final LookupModifiable lm) {
        this(parentPanel, lm, true);
    }

    /**
     * Order matters: the license state must be known before initComponents decides whether to
     * create the multi-screen box.
     */
    public JPanelOption(final View parentPanel, final LookupModifiable lm, boolean showPortOptions) {
        super(new VerticalLayout());
        this.parentPanel = parentPanel;
        this.showPortOptions = showPortOptions;
        lrLicense = WindowManager.getInstance().getLookup().lookupResult(LicenseFeatureProvider.class);
        LookupListener lookupListener = new LookupListener() {

            @Override
            public void resultChanged(LookupEvent le) {
                LicenseFeatureProvider licenseProvider = null;
                if (!lrLicense.allInstances().isEmpty()) {
                    licenseProvider = lrLicense.allInstances().iterator().next();
                }
                // An absent provider counts as licensed. The box is removed only when a provider
                // exists and denies the key; otherwise it is created, which does nothing if it
                // already exists.
                if (licenseProvider != null && !licenseProvider.hasLicense(MSC_PROVIDER_CLASS_NAME)) {
                    removeMultiScreenComponent();
                } else {
                    createMultiScreenControlComponent();
                }
            }
        };

        LicenseFeatureProvider licenseProvider = null;
        if (!lrLicense.allInstances().isEmpty()) {
            licenseProvider = lrLicense.allInstances().iterator().next();
        }
        lrLicense.addLookupListener(lookupListener);
        // Same rule as the listener: no provider means enabled.
        multiScreenControlEnabled = licenseProvider == null || licenseProvider.hasLicense(MSC_PROVIDER_CLASS_NAME);
        initComponents();
    }
    
    private void initComponents() {
        JPanel p = ComponentFactory.createTitledSeparator(Bundle.JPanelOption_title(),
                                UIManager.getFont("controlFont"),
                                UIManager.getColor("TitledBorder.titleColor"), false);
        add(p);
        // The empty border adds 10 px below the last option.
        setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
        setBackground(Color.WHITE);
        createAutomaticReloadComponent();
        createPortNumbersComponent();
        // The order of the adds fixes the on-screen order: title, auto reload, port numbers,
        // multi-screen (when licensed), redundancy. A box the listener adds later lands after
        // redundancy, because add appends.
        if (multiScreenControlEnabled) {
            createMultiScreenControlComponent();
        }
        createRedundancyComponent();
    }

    /**
     * Selecting the box in code fires the same item listener as a click: the radios are enabled,
     * redundancy is cleared and the parent is told. Selecting a box that is already selected fires
     * nothing.
     */
    public void setShowPortNumbersEnabled(final boolean enabled) {
        chkPortNumbers.setSelected(enabled);
    }

    private void createAutomaticReloadComponent() {
        // CHECK BOX AUTO ////////////////////////////////////////////////////////
        JCheckBox chkAutoUpdate = new JCheckBox(Bundle.JPanelOption_auto()) {
            @Override
            public void updateUI() {
                super.updateUI();
                setFont(UIManager.getFont("controlFont"));
            }
        };
        chkAutoUpdate.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    // The first reload runs at once, then repeats every RELOAD_TIME_IN_SECONDS.
                    updateService = Executors.newSingleThreadScheduledExecutor();
                    updateService.scheduleAtFixedRate(new UpdateTask(), 0, RELOAD_TIME_IN_SECONDS, TimeUnit.SECONDS);
                } else {
                    // Deselecting shuts the executor down and clears the field, which also tells
                    // addNotify not to restart it.
                    updateService.shutdown();
                    updateService = null;
                }
            }
        });
        chkAutoUpdate.setBorder(BorderFactory.createEmptyBorder(4, 3, 0, 0));
        add(chkAutoUpdate);
    }

    private void createPortNumbersComponent() {
        JPanel portNumbersPanel = new JPanel(new VerticalLayout());
        portNumbersPanel.setOpaque(true);
        portNumbersPanel.setBackground(Color.WHITE);

        // CHECK BOX PORT NUMBERS ////////////////////////////////////////////////
        chkPortNumbers = new JCheckBox(Bundle.JPanelOption_portnumbers()) {
            @Override
            public void updateUI() {
                super.updateUI();
                setFont(UIManager.getFont("controlFont"));
            }
        };
        chkPortNumbers.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Port numbers and redundancy exclude each other. Unchecking redundancy here fires
                // its listener with DESELECTED, which only reports false to the parent.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    rdnLocal.setEnabled(true);
                    rdnGrid.setEnabled(true);
                    // if port numbers are enabled, redundancy must be inactive
                    chkRedundancy.setSelected(false);
                } else {
                    rdnLocal.setEnabled(false);
                    rdnGrid.setEnabled(false);
                }
                // Runs after the radio and redundancy updates, so the parent sees redundancy
                // turned off before port numbers turned on.
                parentPanel.setPortNumberVisible(e.getStateChange() == ItemEvent.SELECTED);
            }
        });
        chkPortNumbers.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
        portNumbersPanel.add(chkPortNumbers);

        // RADIO BUTTON LOCAL OR GRID ////////////////////////////////////////////
        rdnGrid = new JRadioButton(Bundle.JPanelOption_portnumbers_grid()) {
            @Override
            public void updateUI() {
                super.updateUI();
                setFont(UIManager.getFont("controlFont"));
            }
        };
        rdnGrid.setEnabled(false);
        // Grid is selected before any listener is attached, so the parent is not told about the
        // initial grid choice. Both radios stay disabled until the port-number box is checked.
        rdnGrid.setSelected(true);
        rdnGrid.setBorder(BorderFactory.createEmptyBorder(0, 25, 0, 0));
        rdnLocal = new JRadioButton(Bundle.JPanelOption_portnumbers_local()) {
            @Override
            public void updateUI() {
                super.updateUI();
                setFont(UIManager.getFont("controlFont"));
            }
        };
        rdnLocal.setEnabled(false);
        rdnLocal.setBorder(BorderFactory.createEmptyBorder(0, 25, 0, 0));

        // The group makes the two radios exclusive, so a switch fires DESELECTED on one and
        // SELECTED on the other.
        ButtonGroup buttonGroup = new ButtonGroup();

        buttonGroup.add(rdnGrid);
        buttonGroup.add(rdnLocal);
        if(showPortOptions) {
        portNumbersPanel.add(rdnGrid);
        portNumbersPanel.add(rdnLocal);
        }
        add(portNumbersPanel);
        // Both listeners drive setLocalPortVisible. Switching to local sends true twice (grid
        // deselected, then local selected); switching to grid sends false twice.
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

    private void createMultiScreenControlComponent() {
        // The null guard makes creation idempotent, since the license listener may call this
        // repeatedly.
        if (chkMultiScreenControl == null) {
            // The row count matters only for a GridLayout; with the VerticalLayout set in the
            // constructor this branch is skipped.
            if (getLayout() instanceof GridLayout) {
                GridLayout layout = ((GridLayout) getLayout());
                layout.setRows(layout.getRows() + 1);
            }
            chkMultiScreenControl = new JCheckBox(Bundle.JPanelOption_multiScreenControl()) {
                @Override
                public void updateUI() {
                    super.updateUI();
                    setFont(UIManager.getFont("controlFont"));
                }
            };
            // The assignment inside the call keeps a handle to the listener for removal.
            chkMultiScreenControl.addItemListener(multiScreenControlListener = new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    parentPanel.setMultiSwitchControlVisible(e.getStateChange() == ItemEvent.SELECTED);
                }
            });
            chkMultiScreenControl.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
            add(chkMultiScreenControl);
        }
    }

    /**
     * Reverses createMultiScreenControlComponent: detaches the listener, removes the box and nulls
     * both fields, so a later license grant builds a new box.
     */
    private void removeMultiScreenComponent() {
        if (chkMultiScreenControl != null) {
            chkMultiScreenControl.removeItemListener(multiScreenControlListener);
            remove(chkMultiScreenControl);
            multiScreenControlListener = null;
            chkMultiScreenControl = null;
            if (getLayout() instanceof GridLayout) {
                GridLayout layout = ((GridLayout) getLayout());
                layout.setRows(layout.getRows() - 1);
            }
        }
    }

    private void createRedundancyComponent() {
        // CHECK BOX REDUNDANCY ////////////////////////////////////////////////
        chkRedundancy = new JCheckBox(Bundle.JPanelOption_redundancy()) {
            @Override
            public void updateUI() {
                super.updateUI();
                setFont(UIManager.getFont("controlFont"));
            }
        };
        chkRedundancy.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Mirror of the port-number rule.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    // if redundancy is enabled, port numbers must be inactive
                    chkPortNumbers.setSelected(false);
                }
                parentPanel.setRedundancyVisible(e.getStateChange() == ItemEvent.SELECTED);
            }
        });
        chkRedundancy.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
        add(chkRedundancy);
    }

    /**
     * Restarting uses an initial delay of 0, so a reload fires as soon as the panel is shown
     * again.
     */
    @Override
    public void addNotify() {
        super.addNotify();
        // A service that is set but shut down was paused by removeNotify while the box was selected.
        if (updateService != null && updateService.isShutdown()) {
            updateService = Executors.newSingleThreadScheduledExecutor();
            updateService.scheduleAtFixedRate(new UpdateTask(), 0, RELOAD_TIME_IN_SECONDS, TimeUnit.SECONDS);
        }
    }

    @Override
    public void removeNotify() {
        // Shuts the executor down but keeps the reference; that reference is the marker addNotify
        // checks.
        if (updateService != null) {
            updateService.shutdown();
        }
        super.removeNotify();
    }

    /**
     * Scheduled on the ScheduledExecutorService as a plain Runnable, not on a java.util.Timer.
     */
    private final class UpdateTask extends TimerTask {

        @Override
        public void run() {
            // The scheduler thread only posts the work; the reload itself is handed to
            // TeraRequestProcessor.
            TeraRequestProcessor.getDefault().post(new Runnable() {

                @Override
                public void run() {
                    // Skips the reload while the parent is hidden, without cancelling the
                    // schedule. reload(false) asks for a non-verbose load.
                    if (parentPanel.isVisible()) {
                        parentPanel.reload(false);
                    }
                }
            });
        }
    }
}
