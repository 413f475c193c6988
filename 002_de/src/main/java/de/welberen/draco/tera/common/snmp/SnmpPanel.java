/*
 * Draws a Swing picture of a matrix chassis: which slots hold extenders, cover plates or error
 * modules, plus optional rows for remote chassis on two links. updatePanel starts a rebuild on the
 * request processor, which reloads firmware and config data. It then hands a new layout to the
 * event thread, chosen by the TeraVersion named in module 0's firmware. The build paths share
 * descriptorMap, moduleLabels and a single CpuPortPanel, and descriptorMap is cleared before each
 * build. Releasing the mouse on an extender card or the CPU port panel fires PROPERTY_EXTENDER
 * with a one-element Node array.
 */
package de.welberen.draco.tera.common.snmp;

import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.component.ContextMenuAdapter;
import de.welberen.draco.common.ui.progress.LoadingAnimator;
import de.welberen.draco.components.panel.CardGroupPanel;
import de.welberen.draco.components.panel.CardPanel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.extender.ExtenderLookup;
import de.welberen.draco.tera.common.extender.ExtenderLookup.Descriptor;
import de.welberen.draco.tera.common.matrix.ports.CpuPortDataNode;
import de.welberen.draco.tera.common.matrix.ports.CpuPortPanel;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.common.snmp.action.RestartExtenderAction;
import de.welberen.draco.tera.datamodel.SwitchModuleData;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.TeraConstants.CpuType;
import de.welberen.draco.tera.datamodel.TeraConstants.TeraVersion;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.PortData;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.IntrospectionException;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.openide.nodes.Node;
import org.openide.util.ImageUtilities;

/**
 * This class represents a view, that shows the outlook of a TERA Matrix
 * instance with its available matrix and extender modules.
 */
public class SnmpPanel extends JPanel {

    private static final System.Logger LOG = System.getLogger(SnmpPanel.class.getName());
    /**
     * Property name fired by the click listeners, always with old value null and a Node array
     * holding either an ExtenderNode or a CpuPortDataNode; observers register through
     * addPropertyChangeListener.
     */
    public static final String PROPERTY_EXTENDER = "SnmpPanel.Extender";
    /**
     * Image for an empty local slot with status 0; remote empty slots get no image at all.
     */
    private static final Image COVERPLATE_IMAGE = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/snmp/resources/coverplate_template.png", false).getImage();
    /**
     * Used instead of COVERPLATE_IMAGE for an empty slot with OId 1 on MATX6BP, MATL6BP or
     * MATP6BPM, or with OId 20 on the listed 21-slot types.
     */
    private static final Image COVERPLATE_DRACO_IMAGE = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/snmp/resources/coverplate_draco_template.png", false).getImage();
    /**
     * Background of the separate CPU block that createChassisCpu places east of backplane layouts.
     */
    private static final Color FRONTPLATE_COLOR = new Color(218, 218, 218);

    /**
     * Labels cached by the number they show, so a rebuild reuses the same JLabel instances;
     * entries are never removed.
     */
    private final Map<Integer, ModuleLabel> moduleLabels = new HashMap<>();

    /**
     * SNMP card image for chassis that are neither V2 nor V3; snmp2TemplateImage below serves
     * those two.
     */
    private final Image snmpTemplateImage = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/snmp/resources/snmp_template.png", false).getImage();
    private final Image snmp2TemplateImage = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/snmp/resources/snmp2_template.png", false).getImage();
    private TeraSwitchDataModel model;
    private LookupModifiable lm;
    private CpuPortPanel cpuPortPanel;
    /**
     * Together with needsUpdate this merges refresh requests: isRunning is true while a worker
     * task is posted or looping.
     */
    private final AtomicBoolean isRunning = new AtomicBoolean();
    private final AtomicBoolean needsUpdate = new AtomicBoolean();
    /**
     * Maps each card that shows a known extender, including its upgrade half, to its descriptor.
     * createSnmp clears it and addExtenders refills it. ExtenderClickListener reads it, and the
     * constructor hands the same map to RestartExtenderAction.
     */
    private final Map<CardPanel, Descriptor> descriptorMap = new HashMap<>();
    private final ExtenderLookup extenderLookup = new ExtenderLookup();
    private final ExtenderClickListener extenderClickListener = new ExtenderClickListener();
    private final LoadingAnimator loadingAnimator = new LoadingAnimator();
    /**
     * Stays null until the first build finishes on the event thread; while null, refreshSnmp puts
     * the loading animator in the center.
     */
    private JPanel chassisPanel;
    private final List<Action> defaultActions;
    /**
     * Context menu listener added to every extender card next to extenderClickListener; built from
     * defaultActions, so non-admins get an empty action list.
     */
    private final ContextMenuAdapter rcma;

    public SnmpPanel(LookupModifiable lm) {
        super();
        this.lm = lm;
        this.model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        setLayout(new BorderLayout());
        setBackground(UIManager.getColor("viewBackground"));
        setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        // Schedules the first background load; the chassis itself is built later on the event
        // thread.
        updatePanel();
        
        final UserRightsFeature userRightsFeature = lm.getLookup().lookup(UserRightsFeature.class);
        defaultActions = new ArrayList<>();
        // The restart action is offered only when a user rights feature is present and reports an
        // admin.
        if (userRightsFeature != null && userRightsFeature.isAdmin()) {
            defaultActions.add(new RestartExtenderAction(lm, model, userRightsFeature, descriptorMap));
        }
        rcma = new ContextMenuAdapter(defaultActions);
    }

    /**
     * Drops the model, lookup and shared CPU port panel references and empties the action list
     * that the context menu adapter was built from.
     */
    public void destroy() {
        model = null;
        lm = null;
        cpuPortPanel = null;
        defaultActions.clear();
    }

    /**
     * Raises needsUpdate, then posts a worker only if none is running. A worker loops while it can
     * flip needsUpdate from true to false. Example: three calls during one refresh post nothing
     * new; they raise the flag, and the running worker does exactly one more refreshSnmp after the
     * current one.
     */
    public void updatePanel() {
        needsUpdate.set(true);

        if (isRunning.compareAndSet(false, true)) {
            TeraRequestProcessor.getDefault(lm).post(() -> {
                while (needsUpdate.compareAndSet(true, false)) {
                    refreshSnmp();
                }
                isRunning.set(false);
            });
        }
    }

    /**
     * Runs on the request processor thread. A failed reload is only logged, and the rebuild
     * carries on with whatever data the model already holds.
     */
    private void refreshSnmp() {
        if (chassisPanel == null) {
            add(loadingAnimator, BorderLayout.CENTER);
        }
        try {
            model.getFirmwareData().reloadFirmware(FirmwareData.ReloadType.EXTENDER_LOCAL, FirmwareData.CacheRule.NO_CACHE);
            model.reloadConfigData();
        } catch (ConfigException | BusyException ex) {
            SnmpPanel.LOG.log(System.Logger.Level.ERROR, "", ex);
        }
        final SwitchModuleData smd = model.getSwitchModuleData();
        int lastIndex = -1;
        // lastIndex ends up as the OId of the last module visited that has an available status and
        // a firmware name. Only whether it is above -1 matters, meaning at least one such module
        // was found.
        for (ModuleData moduleData : smd.getModuleDatas()) {
            if (moduleData.isStatusAvailable()) {
                if (moduleData.getFirmwareName() != null) {
                    lastIndex = moduleData.getOId();
                }
            }
        }
        if (lastIndex > -1) {
            // Module 0 is read as the CPU. Its firmware name must equal a TeraVersion constant
            // name exactly, or valueOf throws and the catch below logs it without rebuilding.
            ModuleData cpuModuleData = smd.getModuleData(0);
            final String name = cpuModuleData.getFirmwareName();
            if (name == null) {
                return;
            }
            try {
                TeraVersion teraVersion = TeraVersion.valueOf(name);

                try {
                    // A failed port request is logged here and does not stop the rebuild; an
                    // IllegalArgumentException from it is caught here, not by the outer version
                    // catch.
                    smd.requestPorts();
                } catch (ConfigException | BusyException | IllegalArgumentException ex) {
                    LOG.log(System.Logger.Level.ERROR, "", ex);
                }

                // Component work is deferred to the event thread; the old content, possibly the
                // loading animator, is swapped for the new chassis in one step.
                SwingUtilities.invokeLater(() -> {
                    chassisPanel = createSnmp(teraVersion);
                    removeAll();
                    add(chassisPanel, BorderLayout.CENTER);
                    revalidate();
                });

            } catch (IllegalArgumentException ex) {
                LOG.log(System.Logger.Level.ERROR, "", ex);
            }
        }
    }

    /**
     * Removes both listeners from the previous cards and clears descriptorMap first, so clicks on
     * stale cards map to nothing. The six 2BP/6BP types go to createSnmpBP; MATX6BP, MATL6BP and
     * MATP6BPM go to create6BP; every other version falls to create21R.
     */
    private JPanel createSnmp(TeraVersion teraVersion) {
        JPanel panel;
        for (Entry<CardPanel, Descriptor> entry : descriptorMap.entrySet()) {
            entry.getKey().removeMouseListener(extenderClickListener);
            entry.getKey().removeMouseListener(rcma);
        }
        descriptorMap.clear();
        switch (teraVersion) {
            case MATP2BP:
            case MATP6BP:
            case MATC2BP:
            case MATC6BP:
            case MATH2BP:
            case MATH6BP:
                panel = createSnmpBP(teraVersion);
                break;
            case MATX6BP:
            case MATL6BP:
            case MATP6BPM:
                panel = create6BP(teraVersion);
                break;
            default:
                // 21R, 21RM, 21E and 21EM
                panel = create21R(teraVersion);
                break;
        }
        return panel;
    }

    /**
     * Lays out pairs of slots side by side, with the CPU block to the east. A 2BP type gets one
     * group of slots 2 and 1; a 6BP type gets groups (2,1), (4,3) and (6,5). Slot numbers become
     * module indexes through SnmpPanelUtils.getModuleDataIndex.
     */
    private JPanel createSnmpBP(TeraVersion version) {
        final JPanel panel = new JPanel(new BorderLayout(0, 0));
        final JPanel northPanel = new JPanel(new BorderLayout(0, 0));
        final JPanel southPanel = new JPanel(new BorderLayout(0, 0));
        final JPanel cardPanel = new JPanel();
        final List<ModuleData> moduleDatas = new ArrayList<>();
        final SwitchModuleData smd = model.getSwitchModuleData();

        cardPanel.setLayout(new GridLayout(1, 0, 0, 3));
        moduleDatas.add(smd.getModuleData(SnmpPanelUtils.getModuleDataIndex(smd, version, 2)));
        moduleDatas.add(smd.getModuleData(SnmpPanelUtils.getModuleDataIndex(smd, version, 1)));
        // Reusing one list is possible because addExtenders reads it fully before returning; the
        // list is cleared before the next group.
        cardPanel.add(createCardGroupPanel(version, moduleDatas, false, false));

        if (version == TeraVersion.MATP6BP || version == TeraVersion.MATC6BP || version == TeraVersion.MATH6BP) {
            moduleDatas.clear();
            moduleDatas.add(smd.getModuleData(SnmpPanelUtils.getModuleDataIndex(smd, version, 4)));
            moduleDatas.add(smd.getModuleData(SnmpPanelUtils.getModuleDataIndex(smd, version, 3)));
            cardPanel.add(createCardGroupPanel(version, moduleDatas, false, false));

            moduleDatas.clear();
            moduleDatas.add(smd.getModuleData(SnmpPanelUtils.getModuleDataIndex(smd, version, 6)));
            moduleDatas.add(smd.getModuleData(SnmpPanelUtils.getModuleDataIndex(smd, version, 5)));
            cardPanel.add(createCardGroupPanel(version, moduleDatas, false, false));
        }

        // Remote rows appear only when the metadata supports SNMP remote and remote monitoring is
        // enabled in the system data.
        if (model.getConfigMetaData().isSnmpRemoteSupported() && model.getConfigData().getSystemConfigData().getSystemData().isRemMonitor()) {
            if (version == TeraVersion.MATP6BP || version == TeraVersion.MATC6BP || version == TeraVersion.MATH6BP) {
                // In each half, link 1 sits nearer the local cards: south of the upper panel and
                // north of the lower one. Odd module indexes go below and even ones above, for
                // example 7, 9, 11 below and 8, 10, 12 above on link 1 of a 6BP.
                northPanel.add(createSnmpBPRemote(version, true, true, 8, 10, 12), BorderLayout.SOUTH);
                northPanel.add(createSnmpBPRemote(version, true, false, 14, 16, 18), BorderLayout.NORTH);
                panel.add(northPanel, BorderLayout.NORTH);

                southPanel.add(createSnmpBPRemote(version, false, true, 7, 9, 11), BorderLayout.NORTH);
                southPanel.add(createSnmpBPRemote(version, false, false, 13, 15, 17), BorderLayout.SOUTH);
                panel.add(southPanel, BorderLayout.SOUTH);
            } else {
                // A 2BP remote row has one group, so only the first index is used: 4 and 6 above,
                // 3 and 5 below.
                northPanel.add(createSnmpBPRemote(version, true, true, 4), BorderLayout.SOUTH);
                northPanel.add(createSnmpBPRemote(version, true, false, 6), BorderLayout.NORTH);
                panel.add(northPanel, BorderLayout.NORTH);

                southPanel.add(createSnmpBPRemote(version, false, true, 3), BorderLayout.NORTH);
                southPanel.add(createSnmpBPRemote(version, false, false, 5), BorderLayout.SOUTH);
                panel.add(southPanel, BorderLayout.SOUTH);
            }
        }

        panel.add(cardPanel, BorderLayout.CENTER);

        panel.add(createChassisCpu(), BorderLayout.EAST);

        return panel;
    }

    /**
     * The indexes here go straight to getModuleData, not through SnmpPanelUtils. Both positions
     * pad 100 px on the right; the upper one keeps a 40 px gap below it and the lower one a 40 px
     * gap above.
     */
    private JPanel createSnmpBPRemote(TeraVersion version, boolean isUpper, boolean isLink1, int... indizes) {
        final List<ModuleData> moduleDatas = new ArrayList<>();
        final SwitchModuleData smd = model.getSwitchModuleData();
        ModuleData moduleData;

        final JPanel remoteChassisPanel = new JPanel(new BorderLayout());
        remoteChassisPanel.setBackground(UIManager.getColor("viewBackground"));
        remoteChassisPanel.setOpaque(true);
        if (isUpper) {
            remoteChassisPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 40, 100));
        } else {
            remoteChassisPanel.setBorder(BorderFactory.createEmptyBorder(40, 0, 0, 100));
        }

        final JPanel remoteCardPanel = new JPanel();
        remoteCardPanel.setBackground(UIManager.getColor("viewBackground"));
        remoteCardPanel.setOpaque(true);
        remoteCardPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
        remoteCardPanel.setLayout(new GridLayout(1, 0, 0, 3));

        moduleData = smd.getModuleData(indizes[0]);
        moduleDatas.add(moduleData);
        // Additional module data for the slot following the remote module
        moduleDatas.add(new ModuleData(null, model.getConfigDataManager(), moduleData.getOId() + 1));
        remoteCardPanel.add(createRemoteCardPanel(version, moduleDatas, false, false));

        if (version == TeraVersion.MATP6BP || version == TeraVersion.MATC6BP || version == TeraVersion.MATH6BP) {
            moduleDatas.clear();
            moduleData = smd.getModuleData(indizes[1]);
            moduleDatas.add(moduleData);
            // Additional module data for the slot following the remote module
            moduleDatas.add(new ModuleData(null, model.getConfigDataManager(), moduleData.getOId() + 1));
            remoteCardPanel.add(createRemoteCardPanel(version, moduleDatas, false, false));

            moduleDatas.clear();
            moduleData = smd.getModuleData(indizes[2]);
            moduleDatas.add(moduleData);
            // Additional module data for the slot following the remote module
            moduleDatas.add(new ModuleData(null, model.getConfigDataManager(), moduleData.getOId() + 1));
            remoteCardPanel.add(createRemoteCardPanel(version, moduleDatas, false, false));
        }

        // The title text is chosen by link, independently of whether the row sits above or below.
        String text = isLink1 ? Bundle.SnmpPanel_remoteLabelLink1() : Bundle.SnmpPanel_remoteLabelLink2();
        JLabel lblTitle = new JLabel(text, SwingConstants.CENTER);
        lblTitle.setName("SnmpPanel.remoteLabelLink");
        lblTitle.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, UIManager.getColor("metroBorderEnabled")));
        remoteChassisPanel.add(lblTitle, BorderLayout.NORTH);
        remoteChassisPanel.add(remoteCardPanel, BorderLayout.CENTER);

        return remoteChassisPanel;
    }

    /**
     * Layout for MATX6BP, MATL6BP and MATP6BPM. The groups are (2,1), (4,3) and slot 5 alone; that
     * last group passes addCPU and borderOnTop, so it carries the SNMP card. For that reason no
     * separate CPU block is added to the east.
     */
    private JPanel create6BP(TeraVersion version) {
        final JPanel panel = new JPanel(new BorderLayout(0, 0));
        final JPanel northPanel = new JPanel(new BorderLayout(0, 0));
        final JPanel southPanel = new JPanel(new BorderLayout(0, 0));
        final JPanel cardPanel = new JPanel();
        final List<ModuleData> moduleDatas = new ArrayList<>();
        final SwitchModuleData smd = model.getSwitchModuleData();

        cardPanel.setLayout(new GridLayout(1, 0, 0, 3));
        moduleDatas.add(smd.getModuleData(SnmpPanelUtils.getModuleDataIndex(smd, version, 2)));
        moduleDatas.add(smd.getModuleData(SnmpPanelUtils.getModuleDataIndex(smd, version, 1)));
        cardPanel.add(createCardGroupPanel(version, moduleDatas, false, false));

        moduleDatas.clear();
        moduleDatas.add(smd.getModuleData(SnmpPanelUtils.getModuleDataIndex(smd, version, 4)));
        moduleDatas.add(smd.getModuleData(SnmpPanelUtils.getModuleDataIndex(smd, version, 3)));
        cardPanel.add(createCardGroupPanel(version, moduleDatas, false, false));

        moduleDatas.clear();
        moduleDatas.add(smd.getModuleData(SnmpPanelUtils.getModuleDataIndex(smd, version, 5)));
        cardPanel.add(createCardGroupPanel(version, moduleDatas, true, true));

        if (model.getConfigMetaData().isSnmpRemoteSupported() && model.getConfigData().getSystemConfigData().getSystemData().isRemMonitor()) {
            northPanel.add(create6BPRemote(version, true, true, 8, 10, 12), BorderLayout.SOUTH);
            northPanel.add(create6BPRemote(version, true, false, 14, 16, 18), BorderLayout.NORTH);
            panel.add(northPanel, BorderLayout.NORTH);

            // The lower rows get two groups each, 7 and 9, or 13 and 15, while the upper rows get
            // three; create6BPRemote pads the missing third column.
            southPanel.add(create6BPRemote(version, false, true, 7, 9), BorderLayout.NORTH);
            southPanel.add(create6BPRemote(version, false, false, 13, 15), BorderLayout.SOUTH);
            panel.add(southPanel, BorderLayout.SOUTH);
        }

        panel.add(cardPanel, BorderLayout.CENTER);

        return panel;
    }

    /**
     * Unlike createSnmpBPRemote, always builds at least two groups and no right padding. It takes
     * a third group only when three indexes are passed.
     */
    private JPanel create6BPRemote(TeraVersion version, boolean isUpper, boolean isLink1, int... indizes) {
        final List<ModuleData> moduleDatas = new ArrayList<>();
        final SwitchModuleData smd = model.getSwitchModuleData();
        ModuleData moduleData;

        final JPanel remoteChassisPanel = new JPanel(new BorderLayout());
        remoteChassisPanel.setBackground(UIManager.getColor("viewBackground"));
        remoteChassisPanel.setOpaque(true);
        if (isUpper) {
            remoteChassisPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 40, 0));
        } else {
            remoteChassisPanel.setBorder(BorderFactory.createEmptyBorder(40, 0, 0, 0));
        }

        final JPanel remoteCardPanel = new JPanel();
        remoteCardPanel.setBackground(UIManager.getColor("viewBackground"));
        remoteCardPanel.setOpaque(true);
        remoteCardPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
        remoteCardPanel.setLayout(new GridLayout(1, 0, 0, 3));

        moduleData = smd.getModuleData(indizes[0]);
        moduleDatas.add(moduleData);
        // Additional module data for the slot following the remote module
        moduleDatas.add(new ModuleData(null, model.getConfigDataManager(), moduleData.getOId() + 1));
        remoteCardPanel.add(createRemoteCardPanel(version, moduleDatas, false, false));

        moduleDatas.clear();
        moduleData = smd.getModuleData(indizes[1]);
        moduleDatas.add(moduleData);
        // Additional module data for the slot following the remote module
        moduleDatas.add(new ModuleData(null, model.getConfigDataManager(), moduleData.getOId() + 1));
        remoteCardPanel.add(createRemoteCardPanel(version, moduleDatas, false, false));

        if (indizes.length == 3) {
            moduleDatas.clear();
            moduleData = smd.getModuleData(indizes[2]);
            moduleDatas.add(moduleData);
            // Additional module data for the slot following the remote module
            moduleDatas.add(new ModuleData(null, model.getConfigDataManager(), moduleData.getOId() + 1));
            remoteCardPanel.add(createRemoteCardPanel(version, moduleDatas, false, false));
        } else {
            // Add empty label for correct alignment
            remoteCardPanel.add(new JLabel(" "));
        }

        String text = isLink1 ? Bundle.SnmpPanel_remoteLabelLink1() : Bundle.SnmpPanel_remoteLabelLink2();
        JLabel lblTitle = new JLabel(text, SwingConstants.CENTER);
        lblTitle.setName("SnmpPanel.remoteLabelLink");
        lblTitle.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, UIManager.getColor("metroBorderEnabled")));
        remoteChassisPanel.add(lblTitle, BorderLayout.NORTH);
        remoteChassisPanel.add(remoteCardPanel, BorderLayout.CENTER);

        return remoteChassisPanel;
    }

    /**
     * Creates the shared CpuPortPanel on first use. Adding it here moves it out of any previous
     * parent, because a Swing component has only one parent. The 90x36 spacer takes the first cell
     * of the panel's default flow layout.
     */
    private JPanel createChassisCpu() {
        final JPanel panel = new JPanel();
        panel.setBackground(FRONTPLATE_COLOR);
        panel.setBorder(BorderFactory.createMatteBorder(2, 2, 2, 2, Color.GRAY));
        panel.setPreferredSize(new Dimension(100, 80));

        if (cpuPortPanel == null) {
            createCpuPortPanel();
        }

        JLabel spacerLabel = new JLabel(" ");
        spacerLabel.setPreferredSize(new Dimension(90, 36));

        panel.add(spacerLabel);
        panel.add(cpuPortPanel);

        return panel;
    }

    /**
     * Puts modules 1 to 20 in one vertical group; addCPU is true, so the SNMP card is appended
     * below them. GridLayout(0, 1) gives a single column.
     */
    private JPanel create21R(TeraVersion version) {
        final JPanel panel = new JPanel(new BorderLayout(0, 0));
        final JPanel cardPanel = new JPanel();
        final List<ModuleData> moduleDatas = new ArrayList<>();
        final SwitchModuleData smd = model.getSwitchModuleData();

        cardPanel.setLayout(new GridLayout(0, 1, 3, 0));
        for (int i = 1; i < 21; i++) {
            moduleDatas.add(smd.getModuleData(i));
        }
        cardPanel.add(createCardGroupPanel(version, moduleDatas, true, true));

        if (model.getConfigMetaData().isSnmpRemoteSupported() && model.getConfigData().getSystemConfigData().getSystemData().isRemMonitor()) {
            // Link 1 is placed above the local chassis and link 2 below it.
            panel.add(create21Remote(version, true), BorderLayout.NORTH);
            panel.add(create21Remote(version, false), BorderLayout.SOUTH);
        }

        panel.add(cardPanel, BorderLayout.CENTER);

        return panel;
    }

    private JPanel create21Remote(TeraVersion version, boolean isLink1) {
        final List<ModuleData> moduleDatas = new ArrayList<>();
        final SwitchModuleData smd = model.getSwitchModuleData();

        final JPanel remoteChassisPanel = new JPanel(new BorderLayout());
        remoteChassisPanel.setBackground(UIManager.getColor("viewBackground"));
        remoteChassisPanel.setOpaque(true);
        // 30 px is left between each remote block and the local chassis: below link 1 and above
        // link 2.
        remoteChassisPanel.setBorder(BorderFactory.createEmptyBorder((isLink1) ? 0 : 30, 0, (isLink1) ? 30 : 0, 0));

        final JPanel remoteCardPanel = new JPanel();
        remoteCardPanel.setBackground(UIManager.getColor("viewBackground"));
        remoteCardPanel.setOpaque(true);
        remoteCardPanel.setLayout(new GridLayout(0, 1, 3, 0));

        // Link 1 covers modules 21 to 40 and link 2 covers 41 to 60, 20 each, matching the 20
        // local slots; the upper bound is exclusive.
        final int from = (isLink1) ? 21 : 41;
        final int to = (isLink1) ? 41 : 61;

        for (int i = from; i < to; i++) {
            moduleDatas.add(smd.getModuleData(i));
        }
        // For 21-slot versions createRemoteCardPanel appends a dummy card after these 20, in the
        // place the SNMP card takes locally.
        remoteCardPanel.add(createRemoteCardPanel(version, moduleDatas, false, false));

        String text = isLink1 ? Bundle.SnmpPanel_remoteLabelLink1() : Bundle.SnmpPanel_remoteLabelLink2();
        JLabel lblTitle = new JLabel(text, SwingConstants.CENTER);
        lblTitle.setName("SnmpPanel.remoteLabelLink");
        remoteChassisPanel.add(lblTitle, BorderLayout.NORTH);
        remoteChassisPanel.add(remoteCardPanel, BorderLayout.CENTER);

        return remoteChassisPanel;
    }

    /** 
     * Creates the card group of local modules and adds the SNMP card where
     * applicable. 21 slot chassis use a vertical layout, all others a
     * horizontal one.
     * 
     * @return created and filled CardGroupPanel
     */
    protected final CardGroupPanel createCardGroupPanel(TeraVersion version, Collection<ModuleData> moduleDatas, boolean addCPU, boolean borderOnTop) {
        CardGroupPanel cardGroupPanel;
        // These five versions get a vertical group. In it the top border is drawn only when
        // borderOnTop is set, while a horizontal group omits its right border unless borderOnTop
        // is set. Example: in create6BP the first two groups have no right edge and the last group
        // with the CPU has all four.
        if (TeraVersion.MATX21R == version
                || TeraVersion.MATL21R == version
                || TeraVersion.MATL21E == version
                || TeraVersion.MATP21RM == version
                || TeraVersion.MATP21EM == version) {
            cardGroupPanel = new CardGroupPanel(CardPanel.Layout.VERTICAL, 0);
            addExtenders(version, CardPanel.Layout.VERTICAL, cardGroupPanel, moduleDatas, false);
            addSnmpCard(version, CardPanel.Layout.VERTICAL, cardGroupPanel, addCPU);
            cardGroupPanel.setBorder(BorderFactory.createMatteBorder((borderOnTop) ? 2 : 0, 2, 2, 2, Color.GRAY));
        } else {
            cardGroupPanel = new CardGroupPanel(CardPanel.Layout.HORIZONTAL, 0);
            addExtenders(version, CardPanel.Layout.HORIZONTAL, cardGroupPanel, moduleDatas, false);
            addSnmpCard(version, CardPanel.Layout.HORIZONTAL, cardGroupPanel, addCPU);
            cardGroupPanel.setBorder(BorderFactory.createMatteBorder(2, 2, 2, (borderOnTop) ? 2 : 0, Color.GRAY));
        }
        return cardGroupPanel;
    }

    /**
     * Creates the card group of remote modules.
     *
     * No CPU card needed
     *
     * For all 21 Slots add a dummy card at end
     * 
     * @return created and filled CardGroupPanel
     */
    protected final CardGroupPanel createRemoteCardPanel(TeraVersion version, Collection<ModuleData> moduleDatas, boolean addCPU, boolean borderOnTop) {
        CardGroupPanel cardGroupPanel;
        // Remote groups pass remoteExtender true, so empty slots get no cover image and every
        // label is blank; no SNMP card is added.
        if (TeraVersion.MATX21R == version
                || TeraVersion.MATL21R == version
                || TeraVersion.MATL21E == version
                || TeraVersion.MATP21RM == version
                || TeraVersion.MATP21EM == version) {
            cardGroupPanel = new CardGroupPanel(CardPanel.Layout.VERTICAL, 0);
            addExtenders(version, CardPanel.Layout.VERTICAL, cardGroupPanel, moduleDatas, true);
            addDummy(CardPanel.Layout.VERTICAL, cardGroupPanel);
        } else {
            cardGroupPanel = new CardGroupPanel(CardPanel.Layout.HORIZONTAL, 0);
            addExtenders(version, CardPanel.Layout.HORIZONTAL, cardGroupPanel, moduleDatas, true);
        }
        // Remote groups are painted opaque in the view background, unlike local groups.
        cardGroupPanel.setBackground(UIManager.getColor("viewBackground"));
        cardGroupPanel.setOpaque(true);
        return cardGroupPanel;
    }

    /**
     * Returns the cached label for the shown slot number, creating it on first use. Example on a
     * backplane chassis: key 2 shows 1, key 1 shows 2, and the SNMP card's key 6 shows 5. Other
     * chassis show the key unchanged, and key 0 shows the SNMP text.
     */
    private ModuleLabel getModuleLabel(TeraVersion chassis, int index) {
        ModuleLabel moduleLabel;
        if (chassis == TeraVersion.MATX6BP || chassis == TeraVersion.MATL6BP || chassis == TeraVersion.MATP6BPM
                || chassis == TeraVersion.MATP2BP || chassis == TeraVersion.MATP6BP
                || chassis == TeraVersion.MATC2BP || chassis == TeraVersion.MATC6BP
                || chassis == TeraVersion.MATH2BP || chassis == TeraVersion.MATH6BP) {
            // backplane chassis label the two slots of a pair in swapped order
            if (index % 2 == 0) {
                index = index - 1;
            } else {
                index = index + 1;
            }
            moduleLabel = moduleLabels.get(index);
            if (null == moduleLabel) {
                moduleLabel = new ModuleLabel(index);
                moduleLabels.put(index, moduleLabel);
            }
        } else {
            moduleLabel = moduleLabels.get(index);
            if (null == moduleLabel) {
                moduleLabel = new ModuleLabel(index);
                moduleLabels.put(index, moduleLabel);
            }
        }
        return moduleLabel;
    }

    /**
     * Builds one card per module and orders the cards by module index in a sorted map, so input
     * order does not decide display order: slots passed as 2, 1 come out 1, 2. Two modules with
     * the same index leave only the later card.
     */
    private void addExtenders(TeraVersion chassis, CardPanel.Layout layout, CardGroupPanel cardGroupPanel, Collection<ModuleData> moduleDatas, boolean remoteExtender) {
        final Iterator<ModuleData> iter = moduleDatas.iterator();

        final Comparator<Integer> comparator = new Comparator<Integer>() {
            @Override
            public int compare(Integer o1, Integer o2) {
                return (o1.compareTo(o2));
            }
        };
        final SortedMap<Integer, CardPanel> cardPanels = new TreeMap<>(comparator);
        CardPanel.Builder builder;
        CardPanel cardPanel;

        while (iter.hasNext()) {
            ModuleData moduleData = iter.next();
            ExtenderData extenderData = null;
            Descriptor desc = null;
            // level1 is the module's slot number as worked out by SnmpPanelUtils from the chassis
            // port count; it serves both for sorting and for placing an upgrade half.
            int level1 = SnmpPanelUtils.getLevel1(moduleData, chassis.getPorts());
            // Any nonzero status counts as occupied. Port data is read at OId minus one, so module
            // OId 1 reads port index 0.
            if (moduleData.getStatus() != 0) {
                PortData portData = model.getConfigData().getPortData(moduleData.getOId() - 1);
                extenderData = portData.getExtenderData();
                if (extenderData != null) {
                    int level2 = Utilities.getLevel2(model, extenderData);
                    desc = extenderLookup.lookupExtender(model, level1, level2, extenderData);
                }
            }

            builder = new CardPanel.Builder(layout);
            builder = builder.inset(0).border(false);
            // No descriptor means an empty slot or an unrecognised extender. A nonzero status
            // always shows the error image, replacing any cover plate.
            if (desc == null) {
                Image img = remoteExtender ? null : COVERPLATE_IMAGE;
                if (moduleData.getStatus() != 0) {
                    String name = "Error_basic";
                    img = ImageUtilities.loadImageIcon(String.format("de/welberen/draco/tera/common/extender/resources/%s.png", name), false).getImage();
                } else if (!remoteExtender
                        && (chassis == TeraVersion.MATX6BP || chassis == TeraVersion.MATL6BP || chassis == TeraVersion.MATP6BPM)
                        && moduleData.getOId() == 1 || (chassis == TeraVersion.MATX21R
                        || chassis == TeraVersion.MATL21R || chassis == TeraVersion.MATL21E
                        || chassis == TeraVersion.MATP21RM || chassis == TeraVersion.MATP21EM)
                        && moduleData.getOId() == 20) {
                    img = COVERPLATE_DRACO_IMAGE;
                }
                // Only local empty slots paint their empty area; remote ones stay blank.
                cardPanel = builder.image(img).paintEmpty(!remoteExtender).build();
                ExtenderModuleToolTip.install(cardPanel, moduleData.getStatus());

                int index = SnmpPanelUtils.getModuleDataIndex(model.getSwitchModuleData(), chassis, level1);
                cardPanels.put(index, cardPanel);
            } else {
                // The basic image is shown only while the status is nonzero.
                cardPanel = builder.image((moduleData.getStatus() != 0) ? desc.getBasicImage() : null).build();

                if (extenderData != null) {
                    descriptorMap.put(cardPanel, desc);
                }
                cardPanel.addMouseListener(extenderClickListener);
                cardPanel.addMouseListener(rcma);
                ExtenderModuleToolTip.install(cardPanel, moduleData.getStatus());

                int index = SnmpPanelUtils.getModuleDataIndex(model.getSwitchModuleData(), chassis, level1);
                cardPanels.put(index, cardPanel);

                // An upgrade image marks an extender that spans two slots. The next module is
                // consumed unread and shown as the upgrade half, with click and context menu
                // listeners but no tooltip. When the extender is the last module, no upgrade card
                // is made.
                if (desc.getUpgradeImage() != null) {
                    if (iter.hasNext()) {
                        iter.next();
                        builder = new CardPanel.Builder(layout);
                        builder = builder.inset(0).border(false);
                        CardPanel upgradeCardPanel = builder.image(desc.getUpgradeImage()).build();
                        if (extenderData != null) {
                            descriptorMap.put(upgradeCardPanel, desc);
                        }
                        upgradeCardPanel.addMouseListener(extenderClickListener);
                        upgradeCardPanel.addMouseListener(rcma);

                        if (remoteExtender) {
                            // For remote cards the neighbouring key is computed directly, for
                            // example key 5 becomes 4 on a chassis with at most 6 ports and 6
                            // otherwise. Local cards get the index of slot level1 plus one when
                            // SNMP remote is supported, or level1 minus one otherwise.
                            index = (chassis.getPorts() <= 6) ? index - 1 : index + 1;
                        } else {
                            index = SnmpPanelUtils.getModuleDataIndex(model.getSwitchModuleData(), chassis, level1 + (model.getConfigMetaData().isSnmpRemoteSupported() ? 1 : -1));
                        }
                        cardPanels.put(index, upgradeCardPanel);
                    }
                }
            }
        }

        Entry<Integer, CardPanel> lastEntry = null;
        for (Entry<Integer, CardPanel> entry : cardPanels.entrySet()) {
            if (lastEntry != null) {
                // In a horizontal group, a card whose preferred height is exactly 80 removes the
                // card just before it in key order; the removed entry stays in the map as null.
                if (layout == CardPanel.Layout.HORIZONTAL) {
                    if (entry.getValue().getPreferredSize().height == 80) {
                        lastEntry.setValue(null);
                    }
                } else if (layout == CardPanel.Layout.HORIZONTAL) {
                    if (lastEntry.getValue().getPreferredSize().height == 80) {
                        entry.setValue(null);
                    }
                }
            }
            lastEntry = entry;
        }

        Component label;
        for (Entry<Integer, CardPanel> entry : cardPanels.entrySet()) {
            // Remote cards get a blank label; local ones share the cached module labels keyed by
            // index. Null entries from the pass above are skipped.
            label = remoteExtender ? new JLabel(" ") : getModuleLabel(chassis, entry.getKey());
            if (entry.getValue() != null) {
                cardGroupPanel.addCard(label, entry.getValue());
            }
        }
    }

    /**
     * A vertical group, only used for 21-slot versions, always gets the SNMP card with label key
     * 0, which shows the SNMP text. A horizontal group gets it only when addCpu is set, under
     * label key 6. Both embed the shared CPU port panel behind a spacer and use the V2/V3 image
     * where it applies.
     */
    private void addSnmpCard(TeraVersion chassis, CardPanel.Layout layout, CardGroupPanel cardGroupPanel, boolean addCpu) {
        if (cpuPortPanel == null && addCpu) {
            createCpuPortPanel();
        }

        CardPanel.Builder builder;
        CardPanel cardPanel;
        JLabel spacerLabel = new JLabel(" ");
        if (CardPanel.Layout.VERTICAL == layout) {
            spacerLabel.setPreferredSize(new Dimension(10, 100));
            builder = new CardPanel.Builder(layout);
            cardPanel = builder.inset(2).image((chassis.isV2() || chassis.isV3()) ? snmp2TemplateImage : snmpTemplateImage).components(spacerLabel, cpuPortPanel).border(false).build();
            cardGroupPanel.addCard(getModuleLabel(chassis, 0), cardPanel);
        } else if (CardPanel.Layout.HORIZONTAL == layout && addCpu) {
            spacerLabel.setPreferredSize(new Dimension(60, 10));
            builder = new CardPanel.Builder(layout);
            cardPanel = builder.inset(2).image((chassis.isV2() || chassis.isV3()) ? snmp2TemplateImage : snmpTemplateImage).components(spacerLabel, cpuPortPanel).border(false).build();
            cardGroupPanel.addCard(getModuleLabel(chassis, 6), cardPanel);
        }
    }

    /**
     * A blank card with a blank label that never paints its empty area, used after remote 21-slot
     * modules.
     */
    private void addDummy(CardPanel.Layout layout, CardGroupPanel cardGroupPanel) {
        CardPanel.Builder builder;
        CardPanel cardPanel;
        builder = new CardPanel.Builder(layout);
        builder = builder.inset(2).border(false).paintEmpty(false);
        cardPanel = builder.build();
        cardGroupPanel.addCard(new JLabel(" "), cardPanel);
    }

    /**
     * The one CpuPortPanel is reused across rebuilds. A mouse release on it fires
     * PROPERTY_EXTENDER with a CpuPortDataNode, and a failure building the node is logged as a
     * warning without firing.
     */
    private void createCpuPortPanel() {
        cpuPortPanel = new CpuPortPanel(lm, CpuType.DEFAULT, true);
        cpuPortPanel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                if (e.getComponent().equals(cpuPortPanel)) {
                    try {
                        CpuPortDataNode node = new CpuPortDataNode(cpuPortPanel);
                        SnmpPanel.this.firePropertyChange(PROPERTY_EXTENDER, null, new Node[]{node});
                    } catch (IntrospectionException ex) {
                        LOG.log(System.Logger.Level.WARNING, "", ex);
                    }
                }
            }
        });
    }

    /**
     * One shared instance serves every extender card. A release on a card found in descriptorMap
     * fires an ExtenderNode for its descriptor, and cards not found there are ignored; both halves
     * of a double extender resolve to the same descriptor.
     */
    private final class ExtenderClickListener extends MouseAdapter {

        public ExtenderClickListener() {
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            if (e.getComponent() instanceof CardPanel) {
                CardPanel cardPanel = (CardPanel) e.getComponent();
                if (descriptorMap.containsKey(cardPanel)) {
                    try {
                        ExtenderNode node = new ExtenderNode(descriptorMap.get(cardPanel));
                        SnmpPanel.this.firePropertyChange(PROPERTY_EXTENDER, null, new Node[]{node});
                    } catch (IntrospectionException ex) {
                        LOG.log(System.Logger.Level.WARNING, "", ex);
                    }
                }
            }
        }
    }

    /**
     * Slot caption. Index 0 shows the SNMP text and gets a fixed component name; any other index
     * shows its number.
     */
    private static class ModuleLabel extends JLabel implements PropertyChangeListener {

        private final int index;
        private final Font boldFont;
        private final Font normalFont;
        private boolean markAsCurrent = false;

        ModuleLabel(int index) {
            super("");
            setHorizontalAlignment(JLabel.CENTER);
            setHorizontalTextPosition(JLabel.CENTER);
            this.index = index;
            // The text is set before the fonts are captured, so both fonts derive from the label's
            // initial font.
            update();
            normalFont = getFont();
            boldFont = getFont().deriveFont(java.awt.Font.BOLD);
        }

        private void update() {
            if (0 == index) {
                setText(Bundle.SnmpPanel_modulelabel_snmp());
                setName("SnmpPanel.modulelabel.snmp");
            } else {
                setText(String.format("%d", index));
            }
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if ("PortPanel.selected".equals(evt.getPropertyName())) {
                boolean oldValue = markAsCurrent;
                boolean newValue = Boolean.parseBoolean(evt.getNewValue().toString());
                if (newValue != oldValue) {
                    this.setFont(newValue ? boldFont : normalFont);
                    this.setForeground(newValue ? java.awt.Color.BLUE : java.awt.Color.BLACK);
                    markAsCurrent = newValue;
                }
            }
        }
    }

    /**
     * Debug tooltip listener added to every slot card built by addExtenders, holding the module
     * status captured when the card was built.
     */
    private static final class ExtenderModuleToolTip extends MouseAdapter {

        public static void install(CardPanel panel, int status) {
            panel.addMouseListener(new ExtenderModuleToolTip(panel, status));
        }

        private final CardPanel panel;
        private final int status;

        private ExtenderModuleToolTip(CardPanel panel, int status) {
            this.panel = panel;
            this.status = status;
        }

        @Override
        public void mouseEntered(MouseEvent e) {
            if (e.isControlDown() && e.isAltDown()) {
                panel.setToolTipText(createToolTip());
            } else {
                panel.setToolTipText(null);
            }
        }

        @Override
        public void mouseExited(MouseEvent e) {
            // Leaving while both keys are still held keeps the tooltip; releasing either key
            // before leaving clears it.
            if (!e.isControlDown() || !e.isAltDown()) {
                panel.setToolTipText(null);
            }
        }

        /**
         * Builds an HTML table with one row per status flag, marked "x" where Utilities.areBitsSet
         * reports that flag in the stored status.
         */
        private String createToolTip() {
            StringBuilder sb = new StringBuilder("<html><table><tr><td valign='top'>");
            sb.append("<br><b>Module Status<br>");
            sb.append("<table><tr><td>AVAILABLE:</td><td>").append(de.welberen.draco.datamodel.utils.Utilities.areBitsSet(status, TeraConstants.Module.Status.AVAILABLE) ? "x" : "").append("</td></tr>"); // 0x01
            sb.append("<tr><td>ONLINE:</td><td>").append(de.welberen.draco.datamodel.utils.Utilities.areBitsSet(status, TeraConstants.Module.Status.ONLINE) ? "x" : "").append("</td></tr>"); // 0x02
            sb.append("<tr><td>CFGDATA:</td><td>").append(de.welberen.draco.datamodel.utils.Utilities.areBitsSet(status, TeraConstants.Module.Status.CFGDATA) ? "x" : "").append("</td></tr>"); // 0x04
            sb.append("<tr><td>ACTIVE:</td><td>").append(de.welberen.draco.datamodel.utils.Utilities.areBitsSet(status, TeraConstants.Module.Status.ACTIVE) ? "x" : "").append("</td></tr>"); // 0x08
            sb.append("<tr><td>READY:</td><td>").append(de.welberen.draco.datamodel.utils.Utilities.areBitsSet(status, TeraConstants.Module.Status.READY) ? "x" : "").append("</td></tr>"); // 0x07
            sb.append("<tr><td>SERVICEMODE:</td><td>").append(de.welberen.draco.datamodel.utils.Utilities.areBitsSet(status, TeraConstants.Module.Status.SERVICEMODE) ? "x" : "").append("</td></tr>"); // 0x10
            sb.append("<tr><td>ERROR:</td><td>").append(de.welberen.draco.datamodel.utils.Utilities.areBitsSet(status, TeraConstants.Module.Status.ERROR) ? "x" : "").append("</td></tr>"); // 0x04000000
            sb.append("<tr><td>ONHOLD:</td><td>").append(de.welberen.draco.datamodel.utils.Utilities.areBitsSet(status, TeraConstants.Module.Status.ONHOLD) ? "x" : "").append("</td></tr>"); // 0x40000000
            sb.append("<tr><td>INVALID:</td><td>").append(de.welberen.draco.datamodel.utils.Utilities.areBitsSet(status, TeraConstants.Module.Status.INVALID) ? "x" : "").append("</td><td valign='top'>"); // 0x80000000
            sb.append("</td></tr></table>");

            return sb.toString();
        }
    }
}
