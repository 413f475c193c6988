/*
 * Shows the modules of a matrix switch as groups of card panels and reports which port the user
 * selects. updatePanel merges repeated requests through two atomic flags. One worker on the
 * TeraRequestProcessor consumes the needsUpdate flag and queues each refresh on the Swing event
 * thread, and finishUpdate clears isRunning when a refresh ends, starting again if another request
 * came in meanwhile. refreshMatrix checks that the modules report data, reads the switch type from
 * module 0, and lets createMatrix pick a builder that groups module slots, shifted by
 * moduleOffset, into CardGroupPanels. Selection changes arrive through objectChanged from the
 * shared object returned by getRefPIP; it marks the panels and fires PROPERTY_PORT with the node
 * of the new port.
 */
package de.welberen.draco.tera.common.matrix;

import de.welberen.draco.common.layout.GridBagConstraintsBuilder;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectListener;
import de.welberen.draco.common.progress.LoadingAnimator;
import de.welberen.draco.components.panel.CardGroupPanel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.matrix.ports.CpuPortDataNode;
import de.welberen.draco.tera.common.matrix.ports.CpuPortPanel;
import de.welberen.draco.tera.common.matrix.ports.IOPortDataNode;
import de.welberen.draco.tera.common.matrix.ports.IOPortPanel;
import de.welberen.draco.tera.common.matrix.ports.PortPanel;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.SwitchModuleData;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixDefinitionData;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.beans.IntrospectionException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.openide.nodes.Node;
import org.openide.util.ImageUtilities;

/**
 * The matrix view is built only through updatePanel. The constructor starts the first build, and
 * until refreshMatrix installs a matrix the center shows the loading animation.
 */
public final class MatrixPanel extends AbstractMatrixPanel {

    private static final Logger LOG = Logger.getLogger(MatrixPanel.class.getName());

    /**
     * Property name fired by objectChanged. The new value is a Node array holding the selected
     * port's node, or an empty array when no available port is selected; the old value is null.
     */
    public static final String PROPERTY_PORT = "MatrixPanel.Port";

    /**
     * Template images for the brand strip added by setBrand. If either is null, setBrand returns
     * the compact card panels without the strip.
     */
    private final ImageIcon dracoTemplateImage = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/matrix/resources/draco_compact_template.png", false);
    private final ImageIcon ihseTemplateImage = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/matrix/resources/ihse_compact_template.png", false);

    /**
     * Set while an update worker is posted or a refresh is still in progress. The compareAndSet in
     * updatePanel lets only one caller post a worker at a time, and finishUpdate clears the flag.
     */
    private final AtomicBoolean isRunning = new AtomicBoolean();
    /**
     * Raised by each updatePanel call and consumed by the worker loop, so requests that arrive
     * during a refresh are kept. finishUpdate checks it to start another round.
     */
    private final AtomicBoolean needsUpdate = new AtomicBoolean();

    /**
     * Added to each 1-based slot index by the createMatrix builders, and recomputed by
     * refreshMatrix before a builder runs. For example, with an offset of 2 the 48-port layout
     * reads modules 6 to 8 and then 3 to 5.
     */
    private int moduleOffset = 0;

    /**
     * Added to the center by refreshMatrix only while no matrix has been built. removeAll takes it
     * away once a matrix or the unknown-switch label is installed.
     */
    private final LoadingAnimator loadingAnimator = new LoadingAnimator();

    /**
     * Last matrix built by createMatrix, null until the first successful build. refreshMatrix uses
     * null to decide whether to show the loading animation.
     */
    private JPanel matrixPanel;

    /**
     * Delegates to the two-argument constructor with port numbers hidden, so listener registration
     * and the first updatePanel call happen there.
     */
    public MatrixPanel(final LookupModifiable lookupModifiable) {
        this(lookupModifiable, false);
        setLayout(new BorderLayout());
        setBackground(Color.WHITE);
    }

    /**
     * Port number visibility is handed to the superclass. The first matrix build is posted at the
     * end, after layout and listener are in place, and finishes later on the event thread.
     */
    public MatrixPanel(final LookupModifiable lookupModifiable, final boolean portNumberVisible) {
        super(lookupModifiable, portNumberVisible);
        setLayout(new BorderLayout());
        setBackground(Color.WHITE);
        // Registers for port selection changes. removeNotify undoes this, addNotify redoes it.
        getRefPIP().addObjectListener(this);
        updatePanel();
    }

    @Override
    public void addNotify() {
        // Only re-registers with the shared selection object. A matrix emptied by removeNotify is
        // not rebuilt here; only refreshMatrix adds content again.
        super.addNotify();
        getRefPIP().addObjectListener(this);
    }

    @Override
    public void removeNotify() {
        // Empties both the built matrix and this panel, dropping their port panels from the
        // component tree. The matrixPanel field still holds the now empty panel, so a later
        // refresh skips the loading animation.
        super.removeNotify();
        if (matrixPanel != null) {
            matrixPanel.removeAll();
        }
        getRefPIP().removeObjectListener(this);
        removeAll();
    }

    /**
     * Can be called from any thread. needsUpdate is raised first so that a worker already looping
     * picks up the request. Only the caller that flips isRunning from false to true posts a new
     * worker.
     */
    public void updatePanel() {
        needsUpdate.set(true);
        if (isRunning.compareAndSet(false, true)) {
            TeraRequestProcessor.getDefault(getLookupModifiable()).post(new Runnable() {
                @Override
                public void run() {
                    // Each time the flag is consumed, one refreshMatrix is queued on the event
                    // thread. The loop ends when no new request has arrived, and isRunning stays
                    // set until finishUpdate runs.
                    while (needsUpdate.compareAndSet(true, false)) {
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                refreshMatrix();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * True from the first updatePanel call until a matrix has been installed or the refresh could
     * not build one.
     */
    public boolean isUpdating() {
        return isRunning.get();
    }

    /**
     * Called on the event thread when a refresh ends, whether or not it succeeded. isRunning is
     * cleared before needsUpdate is read, so a request made during the refresh restarts the cycle
     * through updatePanel instead of waiting for the next call.
     */
    private void finishUpdate() {
        isRunning.set(false);
        if (needsUpdate.get()) {
            updatePanel();
        }
    }

    /**
     * Runs on the event thread. A switch counts as ready when at least one module has status
     * available and a version name. If none does, the module list is reloaded once and scanned
     * again; after that the layout is chosen from the version name of module 0.
     */
    private void refreshMatrix() {
        if (matrixPanel == null) {
            add(loadingAnimator, BorderLayout.CENTER);
        }
        SwitchModuleData smd = getSwitchDataModel().getSwitchModuleData();
        // Ends as the OId of the last qualifying module. Below, only whether it is still -1
        // matters.
        int lastIndex = -1;
        for (ModuleData moduleData : smd.getModuleDatas()) {
            if (moduleData.isStatusAvailable() && moduleData.getVersionName() != null) {
                lastIndex = moduleData.getOId();
            }
        }
        if (lastIndex == -1) {
            try {
                // A failed reload is only logged; the rescan that follows decides the outcome.
                getSwitchDataModel().getSwitchModuleData().reloadModules();
            } catch (ConfigException | BusyException ex) {
                LOG.log(Level.SEVERE, null, ex.getMessage());
            }
            //check again
            for (ModuleData moduleData : smd.getModuleDatas()) {
                if (moduleData.isStatusAvailable() && moduleData.getVersionName() != null) {
                    lastIndex = moduleData.getOId();
                }
            }
        }
        // Recomputed on every refresh, before any builder runs, because each builder adds it to
        // its slot indices.
        moduleOffset = Utilities.getModuleIdOffset(getSwitchDataModel());
        if (lastIndex > -1) {
            // Module 0 supplies the switch type even when only other modules qualified. A null
            // version name makes valueOf throw NullPointerException and an unmatched name throws
            // IllegalArgumentException; both end in the unknown-switch branch.
            ModuleData cpuData = smd.getModuleData(0);
            String name = cpuData.getVersionName();
            try {
                final TeraConstants.TeraVersion teraVersion = TeraConstants.TeraVersion.valueOf(name);
                // The build is queued as a separate event-thread task, so it runs after events
                // already waiting, and it reads the moduleOffset set above.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        matrixPanel = createMatrix(teraVersion);
                        // Removes the loading animation, an older matrix or an unknown-switch
                        // label before the new matrix is added; revalidate then lays it out.
                        removeAll();
                        add(matrixPanel, BorderLayout.CENTER);
                        revalidate();
                        // isRunning is cleared here, after a matrix has been built and installed,
                        // or when the refresh cannot build one. Until then isUpdating() reports
                        // true and updatePanel() posts no new worker.
                        finishUpdate();
                    }
                });
            } catch (IllegalArgumentException | NullPointerException ex) {
                // Replaces the current content, whether the loading animation or an older matrix,
                // with a plain label. matrixPanel keeps its previous value.
                removeAll();
                add(new JLabel("Unknown matrix switch"), BorderLayout.CENTER); // NOI18N
                LOG.log(Level.SEVERE, null, ex);
                finishUpdate();
            }
        } else {
            // Nothing replaces the current content here, so the loading animation or the old
            // matrix stays until a later updatePanel call.
            LOG.log(Level.WARNING, "No modules found"); // NOI18N
            finishUpdate();
        }
    }

    /**
     * Läßt ein Matrixpanel entsprechend der übergebenen TeraVersion anzeigen.
     *
     * @param teraVersion
     * @return
     */
    private JPanel createMatrix(final TeraConstants.TeraVersion teraVersion) {
        // Each listed variant of a family, for example TERA080, MATX080 and MATL080, maps to one
        // builder. Compact C variants have their own builders, and any version not listed falls
        // back to the 288 layout.
        JPanel panel;
        switch (teraVersion) {
            case MATX008C:
            case MATL008C:
                panel = createMatrix8c();
                break;

            case TERA048:
            case MATX048:
            case MATL048:
                panel = createMatrix48(teraVersion);
                break;

            case MATX048C:
            case MATL048C:
                panel = createMatrix48c();
                break;

            case TERA080:
            case MATX080:
            case MATL080:
                panel = createMatrix80(teraVersion);
                break;

            case MATX080C:
            case MATL080C:
                panel = createMatrix80c();
                break;

            case TERA160:
            case MATX160:
            case MATL160:
                panel = createMatrix160(teraVersion);
                break;

            case TERA288:
            case MATX288:
            case MATL288:
                panel = createMatrix288(teraVersion);
                break;

            case MATX576M:
            case MATX576S:
            case MATL576M:
            case MATL576S:
                panel = createMatrix576(teraVersion);
                break;

            default:
                panel = createMatrix288(teraVersion);
                break;
        }
        return panel;
    }

    /**
     * Erzeugt ein Basis-Panel für einen Matrixbereich.
     *
     * @return
     */
    private JPanel createMatrix48(final TeraConstants.TeraVersion version) {
        // Two horizontal card groups in one row. Slots 4 to 6 with SECONDARY are added first, then
        // slots 1 to 3 with MASTER. With moduleOffset 0 the modules read are 4, 5, 6 and then 1,
        // 2, 3.
        LOG.log(Level.INFO, "create matrix 48");
        final List<ModuleData> moduleDatas = new ArrayList<>();
        final SwitchModuleData smd = getSwitchDataModel().getSwitchModuleData();
        final JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(1, 0, 0, 3));
        final GridBagConstraints gbc = new GridBagConstraintsBuilder()
                .gridheight(0)
                .anchor(GridBagConstraints.BASELINE_LEADING)
                .fill(GridBagConstraints.VERTICAL)
                .build();
        for (int i = 4; i < 7; i++) {
            moduleDatas.add(smd.getModuleData(i + moduleOffset));
        }
        panel.add(createCardGroupPanel(de.welberen.draco.components.panel.CardPanel.Layout.HORIZONTAL,
                version, moduleDatas, moduleOffset, TeraConstants.CpuType.NONE, TeraConstants.CpuType.SECONDARY, false), gbc);
        moduleDatas.clear();
        for (int i = 1; i < 4; i++) {
            moduleDatas.add(smd.getModuleData(i + moduleOffset));
        }
        panel.add(createCardGroupPanel(de.welberen.draco.components.panel.CardPanel.Layout.HORIZONTAL,
                version, moduleDatas, moduleOffset, TeraConstants.CpuType.NONE, TeraConstants.CpuType.MASTER, true), gbc);
        return panel;
    }

    /**
     * The loop runs once, so the single BLOCK group holds only slot 1 plus moduleOffset. MATX008C
     * is passed for both the MATX and MATL variants, and setBrand frames the group.
     */
    private JPanel createMatrix8c() {
        LOG.log(Level.INFO, "create matrix 8c");
        final List<ModuleData> moduleDatas = new ArrayList<>();
        final SwitchModuleData smd = getSwitchDataModel().getSwitchModuleData();
        final JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(1, 0, 0, 3));
        for (int i = 1; i < 2; i++) {
            moduleDatas.add(smd.getModuleData(i + moduleOffset));
        }
        final CardGroupPanel cgp = createCardGroupPanel(de.welberen.draco.components.panel.CardPanel.Layout.BLOCK,
                TeraConstants.TeraVersion.MATX008C, moduleDatas, moduleOffset, TeraConstants.CpuType.NONE, TeraConstants.CpuType.MASTER, true);
        // Same light gray as the brand strip background set in setBrand.
        cgp.setBackground(new Color(235, 235, 235));
        panel.add(setBrand(cgp));
        return panel;
    }

    private JPanel createMatrix48c() {
        LOG.log(Level.INFO, "create matrix 48c");
        final List<ModuleData> moduleDatas = new ArrayList<>();
        final SwitchModuleData smd = getSwitchDataModel().getSwitchModuleData();
        final JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(1, 0, 0, 3));
        // Slots 1 to 6 form one BLOCK group. MATX048C is passed for both compact 48 variants.
        for (int i = 1; i < 7; i++) {
            moduleDatas.add(smd.getModuleData(i + moduleOffset));
        }
        final CardGroupPanel cgp = createCardGroupPanel(de.welberen.draco.components.panel.CardPanel.Layout.BLOCK,
                TeraConstants.TeraVersion.MATX048C, moduleDatas, moduleOffset, TeraConstants.CpuType.NONE, TeraConstants.CpuType.MASTER, true);
        cgp.setBackground(new Color(235, 235, 235));
        panel.add(setBrand(cgp));
        return panel;
    }

    private JPanel createMatrix80(final TeraConstants.TeraVersion version) {
        LOG.log(Level.INFO, "create matrix 80");
        final List<ModuleData> moduleDatas = new ArrayList<>();
        final SwitchModuleData smd = getSwitchDataModel().getSwitchModuleData();
        final JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(1, 0, 0, 3));
        final GridBagConstraints gbc = new GridBagConstraintsBuilder()
                .gridheight(0)
                .anchor(GridBagConstraints.BASELINE_LEADING)
                .fill(GridBagConstraints.VERTICAL)
                .build();
        // Same arrangement as the 48-port layout with five slots per group. Slots 6 to 10 with
        // SECONDARY come first, then slots 1 to 5 with MASTER.
        for (int i = 6; i < 11; i++) {
            moduleDatas.add(smd.getModuleData(i + moduleOffset));
        }
        panel.add(createCardGroupPanel(de.welberen.draco.components.panel.CardPanel.Layout.HORIZONTAL,
                version, moduleDatas, moduleOffset, TeraConstants.CpuType.NONE, TeraConstants.CpuType.SECONDARY, false), gbc);
        moduleDatas.clear();
        for (int i = 1; i < 6; i++) {
            moduleDatas.add(smd.getModuleData(i + moduleOffset));
        }
        panel.add(createCardGroupPanel(de.welberen.draco.components.panel.CardPanel.Layout.HORIZONTAL,
                version, moduleDatas, moduleOffset, TeraConstants.CpuType.NONE, TeraConstants.CpuType.MASTER, true), gbc);
        return panel;
    }

    private JPanel createMatrix80c() {
        LOG.log(Level.INFO, "create matrix 80c");
        final List<ModuleData> moduleDatas = new ArrayList<>();
        final SwitchModuleData smd = getSwitchDataModel().getSwitchModuleData();
        final JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(1, 0, 0, 0));
        // Two rows: slots 7 to 10 above with CpuType NONE on both sides, and slots 1 to 6 below
        // with MASTER.
        final JPanel innerPanel = new JPanel(new GridLayout(2, 0, 0, 0));
        final GridBagConstraints gbc = new GridBagConstraintsBuilder()
                .gridheight(0)
                .anchor(GridBagConstraints.BASELINE_LEADING)
                .fill(GridBagConstraints.VERTICAL)
                .build();
        for (int i = 7; i < 11; i++) {
            moduleDatas.add(smd.getModuleData(i + moduleOffset));
        }
        JPanel cgp;
        innerPanel.add(cgp = createCardGroupPanel(de.welberen.draco.components.panel.CardPanel.Layout.BLOCK,
                TeraConstants.TeraVersion.MATX080C, moduleDatas, moduleOffset, TeraConstants.CpuType.NONE, TeraConstants.CpuType.NONE, true), gbc);
        cgp.setBackground(new Color(235, 235, 235));
        // This gray frame stays only when setBrand returns innerPanel unchanged. When both
        // template images are present, setBrand empties innerPanel's border and frames its own
        // wrapper instead. The groups get empty borders so that only the outer frame is drawn.
        innerPanel.setBorder(BorderFactory.createMatteBorder(2, 2, 2, 2, Color.GRAY));
        cgp.setBorder(BorderFactory.createEmptyBorder());
        moduleDatas.clear();
        for (int i = 1; i < 7; i++) {
            moduleDatas.add(smd.getModuleData(i + moduleOffset));
        }
        innerPanel.add(cgp = createCardGroupPanel(de.welberen.draco.components.panel.CardPanel.Layout.BLOCK,
                TeraConstants.TeraVersion.MATX080C, moduleDatas, moduleOffset, TeraConstants.CpuType.NONE, TeraConstants.CpuType.MASTER, true), gbc);
        cgp.setBackground(new Color(235, 235, 235));
        cgp.setBorder(BorderFactory.createEmptyBorder());
        panel.add(setBrand(innerPanel));
        return panel;
    }

    private JPanel createMatrix160(final TeraConstants.TeraVersion version) {
        LOG.log(Level.INFO, "create matrix 152/160");
        final List<ModuleData> moduleDatas = new ArrayList<>();
        final SwitchModuleData smd = getSwitchDataModel().getSwitchModuleData();
        final JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(0, 1, 3, 0));
        final TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        // The slot count depends on the secondary CPU flag. With it, slots 1 to 19 are shown and
        // SECONDARY is passed; without it, slots 1 to 20 are shown and NONE is passed.
        final boolean isSecondary = model.getConfigData().getSystemConfigData().isSecondaryCpu();
        final int moduleCount = isSecondary ? 20 : 21;
        for (int i = 1; i < moduleCount; i++) {
            moduleDatas.add(smd.getModuleData(i + moduleOffset));
        }
        panel.add(createCardGroupPanel(de.welberen.draco.components.panel.CardPanel.Layout.VERTICAL,
                version, moduleDatas, moduleOffset, isSecondary ? TeraConstants.CpuType.SECONDARY : TeraConstants.CpuType.NONE, TeraConstants.CpuType.MASTER, true));
        return panel;
    }

    private JPanel createMatrix288(final TeraConstants.TeraVersion version) {
        LOG.log(Level.INFO, "create matrix 288");
        final List<ModuleData> moduleDatas = new ArrayList<>();
        final SwitchModuleData smd = getSwitchDataModel().getSwitchModuleData();
        final JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(0, 1, 3, 0));
        final GridBagConstraints gbc = new GridBagConstraintsBuilder()
                .gridwidth(0)
                .anchor(GridBagConstraints.BASELINE_LEADING)
                .fill(GridBagConstraints.HORIZONTAL)
                .build();
        // Null entries pad the slot list. The first group is null, slots 1 to 18, null; the second
        // is null followed by slots 19 to 36, passed with SECONDARY and MASTER.
        moduleDatas.add(null);
        for (int i = 1; i < 19; i++) {
            moduleDatas.add(smd.getModuleData(i + moduleOffset));
        }
        moduleDatas.add(null);
        panel.add(createCardGroupPanel(de.welberen.draco.components.panel.CardPanel.Layout.VERTICAL,
                version, moduleDatas, moduleOffset, TeraConstants.CpuType.NONE, TeraConstants.CpuType.NONE, true), gbc);
        moduleDatas.clear();
        moduleDatas.add(null);
        for (int i = 19; i < 37; i++) {
            moduleDatas.add(smd.getModuleData(i + moduleOffset));
        }
        panel.add(createCardGroupPanel(de.welberen.draco.components.panel.CardPanel.Layout.VERTICAL,
                version, moduleDatas, moduleOffset, TeraConstants.CpuType.SECONDARY, TeraConstants.CpuType.MASTER, false), gbc);
        return panel;
    }

    private JPanel createMatrix576(final TeraConstants.TeraVersion version) {
        LOG.log(Level.INFO, "create matrix 576");
        final List<ModuleData> moduleDatas = new ArrayList<>();
        SwitchModuleData smd = getSwitchDataModel().getSwitchModuleData();
        final JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(4, 1, 3, 0));
        final GridBagConstraints gbc = new GridBagConstraintsBuilder()
                .gridwidth(0)
                .anchor(GridBagConstraints.BASELINE_LEADING)
                .fill(GridBagConstraints.HORIZONTAL)
                .build();
        TeraConstants.TeraVersion masterVersion = version;
        TeraConstants.TeraVersion slaveVersion = version;
        // For an M variant the given version covers the first two groups, and the SLAVE CPU is
        // queried for the other two; for an S variant it is the other way round. The firmware
        // query bypasses the cache. If it fails, returns null or gives an unknown name, all four
        // groups use the given version.
        if (TeraConstants.TeraVersion.MATL576M == version || TeraConstants.TeraVersion.MATX576M == version) {
            masterVersion = version;
            try {
                final MatrixDefinitionData mdd = Utilities.getMatrixDefinition(getLookupModifiable());
                final String versionString = getSwitchDataModel().getFirmwareData().getMVersion(0, (byte) 0, (byte) mdd.getId(), TeraConstants.CpuType.SLAVE, FirmwareData.CacheRule.NO_CACHE);
                if (versionString != null) {
                    final String versionName = ModuleData.getVersionName(versionString);
                    if (versionName != null) {
                        slaveVersion = TeraConstants.TeraVersion.valueOf(versionName);
                    }
                }
            } catch (ConfigException | BusyException | IllegalArgumentException ex) {
                LOG.log(Level.SEVERE, null, ex);
            }
        } else {
            slaveVersion = version;
            try {
                final MatrixDefinitionData mdd = Utilities.getMatrixDefinition(getLookupModifiable());
                final String versionString = getSwitchDataModel().getFirmwareData().getMVersion(0, (byte) 0, (byte) mdd.getId(), TeraConstants.CpuType.MASTER, FirmwareData.CacheRule.NO_CACHE);
                if (versionString != null) {
                    final String versionName = ModuleData.getVersionName(versionString);
                    if (versionName != null) {
                        masterVersion = TeraConstants.TeraVersion.valueOf(versionName);
                    }
                }
            } catch (ConfigException | BusyException | IllegalArgumentException ex) {
                LOG.log(Level.SEVERE, null, ex);
            }
        }
        // Four rows of 20 entries each, laid out as null, 18 slots, null. Slots 1 to 18 and 19 to
        // 36 use masterVersion, and slots 37 to 54 and 55 to 72 use slaveVersion. MASTER goes to
        // the second group and SLAVE to the fourth.
        moduleDatas.add(null);
        for (int i = 1; i < 19; i++) {
            moduleDatas.add(smd.getModuleData(i + moduleOffset));
        }
        moduleDatas.add(null);
        panel.add(createCardGroupPanel(de.welberen.draco.components.panel.CardPanel.Layout.VERTICAL,
                masterVersion, moduleDatas, moduleOffset, TeraConstants.CpuType.NONE, TeraConstants.CpuType.NONE, true), gbc);
        moduleDatas.clear();
        moduleDatas.add(null);
        for (int i = 19; i < 37; i++) {
            moduleDatas.add(smd.getModuleData(i + moduleOffset));
        }
        moduleDatas.add(null);
        panel.add(createCardGroupPanel(de.welberen.draco.components.panel.CardPanel.Layout.VERTICAL,
                masterVersion, moduleDatas, moduleOffset, TeraConstants.CpuType.NONE, TeraConstants.CpuType.MASTER, false), gbc);
        moduleDatas.clear();
        moduleDatas.add(null);
        for (int i = 37; i < 55; i++) {
            moduleDatas.add(smd.getModuleData(i + moduleOffset));
        }
        moduleDatas.add(null);
        panel.add(createCardGroupPanel(de.welberen.draco.components.panel.CardPanel.Layout.VERTICAL,
                slaveVersion, moduleDatas, moduleOffset, TeraConstants.CpuType.NONE, TeraConstants.CpuType.NONE, true), gbc);
        moduleDatas.clear();
        moduleDatas.add(null);
        for (int i = 55; i < 73; i++) {
            moduleDatas.add(smd.getModuleData(i + moduleOffset));
        }
        moduleDatas.add(null);
        panel.add(createCardGroupPanel(de.welberen.draco.components.panel.CardPanel.Layout.VERTICAL,
                slaveVersion, moduleDatas, moduleOffset, TeraConstants.CpuType.NONE, TeraConstants.CpuType.SLAVE, false), gbc);
        return panel;
    }

    /**
     * Both images must be present to add the brand strip; otherwise the given panel is returned
     * unchanged and keeps any border it has. When it is wrapped, its own border is emptied and the
     * 2-pixel gray frame moves to the wrapper, with one image at each end of the strip above it.
     */
    private JPanel setBrand(final JPanel cardGroupPanel) {
        if (dracoTemplateImage != null && ihseTemplateImage != null) {
            final JPanel mainPanel = new JPanel(new BorderLayout());
            cardGroupPanel.setBorder(BorderFactory.createEmptyBorder());
            mainPanel.setBorder(BorderFactory.createMatteBorder(2, 2, 2, 2, Color.GRAY));
            final JLabel dracoLabel = new JLabel();
            dracoLabel.setIcon(dracoTemplateImage);
            final JLabel ihseLabel = new JLabel();
            ihseLabel.setIcon(ihseTemplateImage);
            final JPanel brandPanel = new JPanel(new BorderLayout());
            brandPanel.setBackground(new Color(235, 235, 235));
            brandPanel.add(dracoLabel, BorderLayout.WEST);
            brandPanel.add(ihseLabel, BorderLayout.EAST);
            mainPanel.add(brandPanel, BorderLayout.NORTH);
            mainPanel.add(cardGroupPanel, BorderLayout.CENTER);
            return mainPanel;
        } else {
            return cardGroupPanel;
        }
    }

    @Override
    public void objectChanged(final PortPanel oldPanel, final PortPanel newPanel) {
        // The previous panel is unmarked before the new one is marked.
        if (null != oldPanel) {
            oldPanel.markAsCurrent(false);
        }
        if (null != newPanel) {
            newPanel.markAsCurrent(true);
        }
        // PropertyChange feuern
        Node[] changedNodes;
        // it's an IOPortPanel
        if (newPanel instanceof IOPortPanel) {
            // An IO port is published only when its data reports status available. Otherwise the
            // panel is unmarked again, and an empty node array tells listeners that nothing is
            // selected.
            final IOPortPanel ioPortPanel = (IOPortPanel) newPanel;
            if (ioPortPanel.getPortData().isStatusAvailable()) {
                try {
                    IOPortDataNode node = new IOPortDataNode(ioPortPanel.getPortData());
                    changedNodes = new Node[]{node};
                    firePropertyChange(PROPERTY_PORT, null, changedNodes);
                } catch (IntrospectionException ex) {
                    LOG.log(Level.WARNING, null, ex);
                }
            } else {
                newPanel.markAsCurrent(false);
                changedNodes = new Node[]{};
                firePropertyChange(PROPERTY_PORT, null, changedNodes);
            }
        } // it's a CpuPortPanel
        else if (newPanel instanceof CpuPortPanel) {
            // CPU ports get no availability check, and their node is built from the panel itself
            // rather than from port data.
            final CpuPortPanel cpuPortPanel = (CpuPortPanel) newPanel;
            try {
                CpuPortDataNode node = new CpuPortDataNode(cpuPortPanel);
                changedNodes = new Node[]{node};
                firePropertyChange(PROPERTY_PORT, null, changedNodes);
            } catch (IntrospectionException ex) {
                LOG.log(Level.WARNING, null, ex);
            }
        } else if (newPanel == null) {
            // A cleared selection fires an empty array. A null old value makes java.beans deliver
            // the event even when the same nodes are fired again. A PortPanel of any other type
            // fires nothing.
            changedNodes = new Node[]{};
            firePropertyChange(PROPERTY_PORT, null, changedNodes);
        }

    }

    /**
     * Lets other components receive the same PortPanel selection changes that objectChanged
     * handles, through the shared object from getRefPIP.
     */
    public void addObjectListener(ObjectListener<PortPanel> listener) {
        getRefPIP().addObjectListener(listener);
    }

    /**
     * Counterpart of addObjectListener. removeNotify unregisters only this panel, so listeners
     * added there stay registered until removed here.
     */
    public void removeObjectListener(ObjectListener<PortPanel> listener) {
        getRefPIP().removeObjectListener(listener);
    }
}
