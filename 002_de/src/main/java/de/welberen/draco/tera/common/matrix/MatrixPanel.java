/*
 * Shows the switch's module layout as a grid of card groups and reports which port the user has
 * selected. The constructor and updatePanel start work on the TeraRequestProcessor. That work
 * reads the module data off the Swing thread and then builds and installs the matrix on the Swing
 * thread. isRunning and needsUpdate let only one refresh run at a time and fold repeated requests
 * into one more pass. The firmware name of module 0 is read as a TeraVersion constant, which picks
 * one of the createMatrix builders. Selection changes from the shared PIP object reach
 * objectChanged, which fires PROPERTY_PORT with a Node array describing the selected port.
 */
package de.welberen.draco.tera.common.matrix;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectListener;
import de.welberen.draco.common.ui.layout.GridBagConstraintsBuilder;
import de.welberen.draco.common.ui.progress.LoadingAnimator;
import de.welberen.draco.components.panel.CardGroupPanel;
import de.welberen.draco.components.panel.CardPanel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.matrix.ports.CpuPortDataNode;
import de.welberen.draco.tera.common.matrix.ports.CpuPortPanel;
import de.welberen.draco.tera.common.matrix.ports.IOPortDataNode;
import de.welberen.draco.tera.common.matrix.ports.IOPortPanel;
import de.welberen.draco.tera.common.matrix.ports.PortPanel;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.SwitchModuleData;
import de.welberen.draco.tera.datamodel.TeraConstants.CpuType;
import de.welberen.draco.tera.datamodel.TeraConstants.TeraVersion;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixDefinitionData;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData.CacheRule;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleFirmwareData;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.beans.IntrospectionException;
import java.lang.System.Logger;
import java.lang.System.Logger.Level;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.openide.nodes.Node;
import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle.Messages;

public final class MatrixPanel extends AbstractMatrixPanel {

    private static final Logger LOG = System.getLogger(MatrixPanel.class.getName());
    /**
     * Name of the property fired by objectChanged. Its new value is always a Node array: one node
     * for a usable IO or CPU port, or an empty array when nothing usable is selected. The old
     * value is always null.
     */
    public static final String PROPERTY_PORT = "MatrixPanel.Port";

    /**
     * Both icons are loaded once per panel instance. setBrand adds the branding row only when both
     * of them are non-null.
     */
    private final ImageIcon dracoTemplateImage = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/matrix/resources/draco_compact_template.png", false);
    private final ImageIcon ihseTemplateImage = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/matrix/resources/ihse_compact_template.png", false);
    /**
     * Light gray shared by the compact card groups and the branding row behind the icons.
     */
    private static final Color MATRIX_BG_COLOR = new Color(235, 235, 235);
    /**
     * True while a refresh is in progress. It is set in updatePanel and cleared once a refresh
     * has ended.
     */
    private final AtomicBoolean isRunning = new AtomicBoolean();

    // property flag for switch model
    private final AtomicBoolean needsUpdate = new AtomicBoolean();
    // module offset for switch models
    private int moduleOffset = 0;
    /**
     * A single animator instance that refreshMatrix adds to the centre of the panel until the
     * first matrix has been built.
     */
    private final LoadingAnimator loadingAnimator = new LoadingAnimator();
    /**
     * Stays null until the first successful build in refreshMatrix. Later refreshes replace it but
     * never reset it to null.
     */
    private JPanel matrixPanel;

    /**
     * Same as the two-argument constructor with port numbers hidden.
     */
    public MatrixPanel(LookupModifiable lookup) {
        this(lookup, false);
    }

    public MatrixPanel(LookupModifiable lookup, boolean portNumberVisible) {
        super(lookup, portNumberVisible);
        setOpaque(true);
        setLayout(new BorderLayout());
        // Registers this panel for selection changes on the shared PIP object, so objectChanged
        // runs when a port is picked. removeNotify removes this registration.
        getRefPIP().addObjectListener(this);
        // Starts the first asynchronous load. Until it finishes, the panel shows the loading
        // animation, or nothing if no modules are found.
        updatePanel();
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        // matrixPanel can still be null here if the panel is removed before any matrix was built.
        if (matrixPanel != null) {
            matrixPanel.removeAll();
        }
        // Drops the listener registered in the constructor; addNotify registers it again. The
        // panel's children are also removed, so the next refresh starts from the loading
        // animation again.
        getRefPIP().removeObjectListener(this);
        removeAll();
    }

    public void updatePanel() {
        // Raised before the CAS below, so a request that arrives while a refresh is running is not
        // lost. finishUpdate sees the flag and starts one more pass.
        needsUpdate.set(true);
        // Only one background task is started at a time. Later calls only raise needsUpdate, and
        // isRunning is cleared from inside refreshMatrix once a matrix has been put in place or
        // none can be built.
        if (isRunning.compareAndSet(false, true)) {
            // The loop consumes needsUpdate atomically. If several updatePanel calls arrive before
            // the flag is read, they collapse into a single refreshMatrix call. If a call arrives
            // while the loop is running, it is picked up by the next iteration.
            TeraRequestProcessor.getDefault(getLookupModifiable()).post(() -> { //NOPMD
                while (needsUpdate.compareAndSet(true, false)) {
                    // refreshMatrix touches Swing components first (the loading animation), so it
                    // is handed to the event dispatch thread rather than run on this worker.
                    SwingUtilities.invokeLater(() -> {
                        refreshMatrix();
                    });
                }
            });
        }
    }

    /**
     *
     * @return Gibt zurück ob Matrixan Portstati gerade asynchron aktualisiert
     * wird
     */
    public boolean isUpdating() {
        // True from the moment updatePanel starts background work until a matrix panel has been
        // installed or the refresh could not build one.
        return isRunning.get();
    }

    /**
     * Clears isRunning first and only then checks needsUpdate. A request that raised the flag
     * while isRunning was still true therefore gets its own updatePanel call here instead of being
     * dropped.
     */
    private void finishUpdate() {
        isRunning.set(false);
        // Example: the matrix is being built and the switch model changes, so updatePanel sets
        // needsUpdate but fails its CAS. Here the flag is still true, so a new refresh starts
        // right away.
        if (needsUpdate.get()) {
            updatePanel();
        }
    }

    /**
     * Runs on the Swing thread and then moves the module scanning to a background task. Only the
     * final swap of the matrix panel goes back to the Swing thread, through invokeAndWait. Every
     * branch ends in finishUpdate, which is what releases isRunning.
     */
    private void refreshMatrix() {
        // The loading animation appears only before the first matrix exists. On later refreshes
        // the previous matrix stays visible until the new one replaces it.
        if (matrixPanel == null) {
            add(loadingAnimator, BorderLayout.CENTER);
        }
        TeraRequestProcessor.getDefault(getLookupModifiable()).post(() -> {
            final SwitchModuleData smd = getSwitchDataModel().getSwitchModuleData();
            int lastIndex = -1;

            // lastIndex ends as the OId of the last module in iteration order that reports status
            // and a firmware name. After the loops it only serves as the test of whether any such
            // module exists (greater than -1).
            for (final ModuleData data : smd.getModuleDatas()) {
                if (data.isStatusAvailable() && (data.getFirmwareName() != null)) {
                    lastIndex = data.getOId();
                }
            }

            // No module reports usable data yet, so the module tree is reloaded once and scanned
            // again. If the reload throws, the error is logged and the second scan works on
            // whatever data is already held.
            if (lastIndex == -1) {  //NOPMD
                //keine Daten da, deshalb Modulbaum akutalisieren
                try {
                    // ConfigException and BusyException are caught and only logged, so a busy or
                    // unreachable switch leads to the "No modules found" branch below instead of
                    // an exception.
                    getSwitchDataModel().getSwitchModuleData().reloadModules();
                } catch (final ConfigException | BusyException ex) {
                    LOG.log(Level.ERROR, "", ex.getMessage());
                }
                for (ModuleData data : smd.getModuleDatas()) {
                    if (data.isStatusAvailable() && (data.getFirmwareName() != null)) {
                        lastIndex = data.getOId();
                    }
                }
            }
            // Recomputed on every refresh, before any builder runs. Every builder adds this offset
            // to its fixed module indices; for example, with an offset of 100, index 1 reads
            // module 101.
            moduleOffset = Utilities.getModuleIdOffset(getSwitchDataModel());
            if (lastIndex > -1) {
                // The matrix type is always taken from module 0, whichever module set lastIndex.
                final ModuleData data = smd.getModuleData(0);
                final String name = data.getFirmwareName();

                if (name != null) {
                    try {
                        // valueOf requires an exact enum constant name. For example, "MATX080"
                        // selects createMatrix80, while an unknown or differently cased name
                        // throws IllegalArgumentException and leads to the "Unknown Matrix" label.
                        final TeraVersion teraVersion = TeraVersion.valueOf(name);
                        try {
                            // invokeAndWait blocks this worker until the new panel is built and
                            // installed. finishUpdate therefore runs only after the panel is in
                            // place, and any follow-up refresh sees the new matrixPanel.
                            SwingUtilities.invokeAndWait(() -> {
                                matrixPanel = createMatrix(teraVersion);
                                // Removes the loading animation or the previous matrix before the
                                // new panel is added to the centre.
                                removeAll();
                                add(matrixPanel, BorderLayout.CENTER);
                                revalidate();

                                // Called inside the Swing task, so isRunning is released only
                                // after the component tree has been revalidated.
                                finishUpdate();
                            });

                        } catch (InterruptedException | InvocationTargetException ex) {
                            // If the builder throws, the exception arrives wrapped in
                            // InvocationTargetException. The update is still ended, so later
                            // updatePanel calls can start again.
                            LOG.log(Level.ERROR, "", ex);
                            finishUpdate();
                        }
                    } catch (IllegalArgumentException ex) {
                        // The firmware name does not match any TeraVersion constant. The label is
                        // shown in place of a matrix, and matrixPanel keeps its previous value.
                        removeAll();
                        add(createUnknownMatrixLabel(), BorderLayout.CENTER);
                        LOG.log(Level.ERROR, "", ex);
                        finishUpdate();
                    }
                } else {
                    // Module 0 has no firmware name, although some module reported data. The same
                    // label as for an unknown version is shown.
                    removeAll();
                    add(createUnknownMatrixLabel(), BorderLayout.CENTER);
                    finishUpdate();
                }
            } else {
                // Even after a reload no module reports status with a firmware name. Nothing is
                // replaced, so whatever was shown before, or the loading animation, stays on
                // screen.
                LOG.log(Level.WARNING, "No modules found");
                finishUpdate();
            }
        });
    }

    /**
     * The text comes from the generated Bundle class, and the component name gives the label a
     * fixed name that can be looked up.
     */
    @Messages("MatrixPanel.unknown.matrix=Unknown Matrix")
    private JLabel createUnknownMatrixLabel() {
        final JLabel label = new JLabel(Bundle.MatrixPanel_unknown_matrix());
        label.setName("MatrixPanel.unknown.matrix");
        return label;
    }

    /**
     * Maps each TeraVersion to its builder. Versions that share a chassis layout share one builder
     * and pass their own version on. Any constant not listed falls through to the 288 layout.
     */
    @SuppressWarnings("null")
    private JPanel createMatrix(final TeraVersion teraVersion) {
        final JPanel panel;
        switch (teraVersion) {
            case MATLX64:
                panel = createMatrix0();
                break;
            case MATX008C:
            case MATL008C:
                panel = createMatrix8c();
                break;
            case TERA048:
            case MATX048:
            case MATL048:
                panel = createMatrix48(teraVersion);
                break;
            case MATL040C:
                panel = createMatrix40cLinux();
                break;
            case MATX048C:
                panel = createMatrix48c();
                break;
            case TERA080:
            case MATX080:
            case MATL080:
                panel = createMatrix80(teraVersion);
                break;
            case MATX080C:
                panel = createMatrix80c();
                break;
            case MATL080C:
                panel = createMatrix80cLinux();
                break;
            case MATL160C:
                panel = createMatrix160cLinux();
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
            case MATL576:
                panel = createMatrix576(teraVersion);
                break;
            case MATX576M:
            case MATX576S:
            case MATL576M:
            case MATL576S:
                panel = createMatrixMasterSlave576(teraVersion);
                break;
            default:
                panel = createMatrix288(teraVersion);
        }
        return panel;
    }


    /**
     * Builds two horizontal groups side by side: modules 4 to 6 in the SECONDARY group first, then
     * modules 1 to 3 in the MASTER group. Only the second group is created with the final flag set
     * to true.
     */
    private JPanel createMatrix48(final TeraVersion version) {
        LOG.log(Level.INFO, "create matrix 48");
        final List<ModuleData> moduleDatas = new ArrayList<>();
        SwitchModuleData smd = getSwitchDataModel().getSwitchModuleData();
        final JPanel panel = new JPanel();
        // One row with as many columns as there are children. GridLayout places children in the
        // order they are added, so the group of modules 4 to 6 ends up on the left.
        panel.setLayout(new GridLayout(1, 0, 0, 3));
        GridBagConstraints gbc = new GridBagConstraintsBuilder().gridheight(GridBagConstraints.REMAINDER).anchor(GridBagConstraints.BASELINE_LEADING).fill(GridBagConstraints.VERTICAL).build();

        for (int i = 4; i < 7; i++) {
            moduleDatas.add(smd.getModuleData(i + moduleOffset));
        }
        panel.add(createCardGroupPanel(CardPanel.Layout.HORIZONTAL, version, moduleDatas, moduleOffset, CpuType.NONE, CpuType.SECONDARY, false), gbc);
        moduleDatas.clear();
        for (int i = 1; i < 4; i++) {
            moduleDatas.add(smd.getModuleData(i + moduleOffset));
        }
        panel.add(createCardGroupPanel(CardPanel.Layout.HORIZONTAL, version, moduleDatas, moduleOffset, CpuType.NONE, CpuType.MASTER, true), gbc);
        return panel;
    }

    /**
     * Passes an empty module list, so the single MASTER group gets no module data from this panel.
     */
    private JPanel createMatrix0() {
        LOG.log(Level.INFO, "create matrix 0");
        final List<ModuleData> moduleDatas = new ArrayList<>();
        final JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(1, 0, 0, 3));
        GridBagConstraints gbc = new GridBagConstraintsBuilder().gridheight(GridBagConstraints.REMAINDER).anchor(GridBagConstraints.BASELINE_LEADING).fill(GridBagConstraints.VERTICAL).build();

        panel.add(createCardGroupPanel(CardPanel.Layout.HORIZONTAL, TeraVersion.MATLX64, moduleDatas, moduleOffset, CpuType.NONE, CpuType.MASTER, true), gbc);

        return panel;
    }

    private JPanel createMatrix8c() {
        LOG.log(Level.INFO, "create matrix 8c");
        final List<ModuleData> moduleDatas = new ArrayList<>();
        SwitchModuleData smd = getSwitchDataModel().getSwitchModuleData();
        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(1, 0, 0, 3));

        // The loop runs once, so the group holds only module 1 plus the offset.
        for (int i = 1; i < 2; i++) {
            moduleDatas.add(smd.getModuleData(i + moduleOffset));
        }
        final CardGroupPanel cgp = createCardGroupPanel(CardPanel.Layout.BLOCK16, TeraVersion.MATX008C, moduleDatas, moduleOffset, CpuType.NONE, CpuType.MASTER, true);
        cgp.setBackground(MATRIX_BG_COLOR);
        // Wrapped by setBrand, which adds the icon row and gray border when both icons were
        // loaded.
        panel.add(setBrand(cgp));
        return panel;
    }

    /**
     * Modules 1 to 5 in one BLOCK8 group with the MASTER CPU. Unlike the 48c and 80c builders, the
     * result is not passed through setBrand.
     */
    private JPanel createMatrix40cLinux() {
        LOG.log(Level.INFO, "create matrix 24/40c");
        List<ModuleData> moduleDatas = new ArrayList<>();
        SwitchModuleData smd = getSwitchDataModel().getSwitchModuleData();
        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(1, 0, 0, 3));

        for (int i = 1; i < 6; i++) {
            moduleDatas.add(smd.getModuleData(i + moduleOffset));
        }
        final CardGroupPanel cgp = createCardGroupPanel(CardPanel.Layout.BLOCK8, TeraVersion.MATL040C, moduleDatas, moduleOffset, CpuType.NONE, CpuType.MASTER, true);
        cgp.setBackground(MATRIX_BG_COLOR);
        panel.add(cgp);
        return panel;
    }

    /**
     * Modules 1 to 6 in one BLOCK16 group with the MASTER CPU, wrapped with the branding row.
     */
    private JPanel createMatrix48c() {
        LOG.log(Level.INFO, "create matrix 48c");
        List<ModuleData> moduleDatas = new ArrayList<>();
        SwitchModuleData smd = getSwitchDataModel().getSwitchModuleData();
        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(1, 0, 0, 3));

        for (int i = 1; i < 7; i++) {
            moduleDatas.add(smd.getModuleData(i + moduleOffset));
        }
        final CardGroupPanel cgp = createCardGroupPanel(CardPanel.Layout.BLOCK16, TeraVersion.MATX048C, moduleDatas, moduleOffset, CpuType.NONE, CpuType.MASTER, true);
        cgp.setBackground(MATRIX_BG_COLOR);
        panel.add(setBrand(cgp));
        return panel;
    }

    /**
     * Same pattern as createMatrix48 with five modules per group: modules 6 to 10 as the SECONDARY
     * group on the left, then modules 1 to 5 as the MASTER group.
     */
    private JPanel createMatrix80(final TeraVersion version) {
        LOG.log(Level.INFO, "create matrix 80");
        final List<ModuleData> moduleDatas = new ArrayList<>();
        SwitchModuleData smd = getSwitchDataModel().getSwitchModuleData();

        final JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(1, 0, 0, 3));
        GridBagConstraints gbc = new GridBagConstraintsBuilder().gridheight(GridBagConstraints.REMAINDER).anchor(GridBagConstraints.BASELINE_LEADING).fill(GridBagConstraints.VERTICAL).build();

        for (int i = 6; i < 11; i++) {
            moduleDatas.add(smd.getModuleData(i + moduleOffset));
        }
        panel.add(createCardGroupPanel(CardPanel.Layout.HORIZONTAL, version, moduleDatas, moduleOffset, CpuType.NONE, CpuType.SECONDARY, false), gbc);
        moduleDatas.clear();
        for (int i = 1; i < 6; i++) {
            moduleDatas.add(smd.getModuleData(i + moduleOffset));
        }
        panel.add(createCardGroupPanel(CardPanel.Layout.HORIZONTAL, version, moduleDatas, moduleOffset, CpuType.NONE, CpuType.MASTER, true), gbc);
        return panel;
    }

    /**
     * Stacks two BLOCK16 groups in a two-row grid, modules 7 to 10 on top and modules 1 to 6
     * below. Only the lower group carries the MASTER CPU.
     */
    private JPanel createMatrix80c() {
        LOG.log(Level.INFO, "create matrix 80c");
        List<ModuleData> moduleDatas = new ArrayList<>();
        SwitchModuleData smd = getSwitchDataModel().getSwitchModuleData();
        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(1, 0,0,0));

        // Two rows: the first group added goes on top. The gray matte border is set on this inner
        // panel, while each group's own border is cleared, so the pair appears as one framed unit.
        JPanel innerPanel = new JPanel(new GridLayout(2, 0,0,0));


        GridBagConstraints gbc = new GridBagConstraintsBuilder().gridheight(GridBagConstraints.REMAINDER).anchor(GridBagConstraints.BASELINE_LEADING).fill(GridBagConstraints.VERTICAL).build();

        for (int i = 7; i < 11; i++) {
            moduleDatas.add(smd.getModuleData(i + moduleOffset));
        }
        JPanel cgp = createCardGroupPanel(CardPanel.Layout.BLOCK16, TeraVersion.MATX080C, moduleDatas, moduleOffset, CpuType.NONE, CpuType.NONE, true);
        innerPanel.add(cgp, gbc);
        cgp.setBackground(MATRIX_BG_COLOR);
        innerPanel.setBorder(BorderFactory.createMatteBorder(2, 2, 2, 2, Color.GRAY));
        cgp.setBorder(BorderFactory.createEmptyBorder());

        moduleDatas.clear();
        // Six modules here against four in the upper group, so the two rows hold different numbers
        // of cards.
        for (int i = 1; i < 7; i++) {
            moduleDatas.add(smd.getModuleData(i + moduleOffset));
        }
        cgp = createCardGroupPanel(CardPanel.Layout.BLOCK16, TeraVersion.MATX080C, moduleDatas, moduleOffset, CpuType.NONE, CpuType.MASTER, true);
        innerPanel.add(cgp, gbc);
        cgp.setBackground(MATRIX_BG_COLOR);
        cgp.setBorder(BorderFactory.createEmptyBorder());
        // The branding wraps the whole two-row panel, not each group.
        panel.add(setBrand(innerPanel));
        return panel;

    }

    /**
     * Same two-row frame as createMatrix80c but with BLOCK8 groups, modules 6 to 10 on top and 1
     * to 5 below, and without the branding row.
     */
    private JPanel createMatrix80cLinux() {
        LOG.log(Level.INFO, "create matrix 80c Linux");
        List<ModuleData> moduleDatas = new ArrayList<>();
        SwitchModuleData smd = getSwitchDataModel().getSwitchModuleData();
        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(1, 0,0,0));
        JPanel innerPanel = new JPanel(new GridLayout(2, 0,0,0));
        GridBagConstraints gbc = new GridBagConstraintsBuilder().gridheight(GridBagConstraints.REMAINDER).anchor(GridBagConstraints.BASELINE_LEADING).fill(GridBagConstraints.VERTICAL).build();

        for (int i = 6; i < 11; i++) {
            moduleDatas.add(smd.getModuleData(i + moduleOffset));
        }
        JPanel cgp = createCardGroupPanel(CardPanel.Layout.BLOCK8, TeraVersion.MATL080C, moduleDatas, moduleOffset, CpuType.NONE, CpuType.NONE, true);
        innerPanel.add(cgp, gbc);
        cgp.setBackground(MATRIX_BG_COLOR);
        innerPanel.setBorder(BorderFactory.createMatteBorder(2, 2, 2, 2, Color.GRAY));
        cgp.setBorder(BorderFactory.createEmptyBorder());

        moduleDatas.clear();
        for (int i = 1; i < 6; i++) {
            moduleDatas.add(smd.getModuleData(i + moduleOffset));
        }
        cgp = createCardGroupPanel(CardPanel.Layout.BLOCK8, TeraVersion.MATL080C, moduleDatas, moduleOffset, CpuType.NONE, CpuType.MASTER, true);
        innerPanel.add(cgp, gbc);
        cgp.setBackground(MATRIX_BG_COLOR);
        cgp.setBorder(BorderFactory.createEmptyBorder());
        panel.add(innerPanel);

        return panel;
    }

    /**
     * Erzeugt die MATL160C in Linux
     * @return Panel mit Matriximplementation
     */
    private JPanel createMatrix160cLinux() {
        // Four BLOCK8 groups of five modules, stacked from the highest indices down: 16 to 20, 11
        // to 15, 6 to 10, then 1 to 5. Only the bottom group carries the MASTER CPU, and the panel
        // is not branded.
        LOG.log(Level.INFO, "create matrix 160c Linux");
        List<ModuleData> moduleDatas = new ArrayList<>();
        SwitchModuleData smd = getSwitchDataModel().getSwitchModuleData();
        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(1, 0,0,0));
        // Four rows, filled top to bottom in add order, which is why the groups are created from
        // the highest module range first.
        JPanel innerPanel = new JPanel(new GridLayout(4, 0,0,0));
        GridBagConstraints gbc = new GridBagConstraintsBuilder().gridheight(GridBagConstraints.REMAINDER).anchor(GridBagConstraints.BASELINE_LEADING).fill(GridBagConstraints.VERTICAL).build();

        for (int i = 16; i < 21; i++) {
            moduleDatas.add(smd.getModuleData(i + moduleOffset));
        }
        JPanel cgp = createCardGroupPanel(CardPanel.Layout.BLOCK8, TeraVersion.MATL160C, moduleDatas, moduleOffset, CpuType.NONE, CpuType.NONE, true);
        innerPanel.add(cgp, gbc);
        cgp.setBackground(MATRIX_BG_COLOR);
        innerPanel.setBorder(BorderFactory.createMatteBorder(2, 2, 2, 2, Color.GRAY));
        cgp.setBorder(BorderFactory.createEmptyBorder());

        moduleDatas.clear();
        for (int i = 11; i < 16; i++) {
            moduleDatas.add(smd.getModuleData(i + moduleOffset));
        }
        cgp = createCardGroupPanel(CardPanel.Layout.BLOCK8, TeraVersion.MATL160C, moduleDatas, moduleOffset, CpuType.NONE, CpuType.NONE, true);
        innerPanel.add(cgp, gbc);
        cgp.setBackground(MATRIX_BG_COLOR);
        cgp.setBorder(BorderFactory.createEmptyBorder());

        moduleDatas.clear();
        for (int i = 6; i < 11; i++) {
            moduleDatas.add(smd.getModuleData(i + moduleOffset));
        }
        cgp = createCardGroupPanel(CardPanel.Layout.BLOCK8, TeraVersion.MATL160C, moduleDatas, moduleOffset, CpuType.NONE, CpuType.NONE, true);
        innerPanel.add(cgp, gbc);
        cgp.setBackground(MATRIX_BG_COLOR);
        cgp.setBorder(BorderFactory.createEmptyBorder());

        moduleDatas.clear();
        for (int i = 1; i < 6; i++) {
            moduleDatas.add(smd.getModuleData(i + moduleOffset));
        }
        cgp = createCardGroupPanel(CardPanel.Layout.BLOCK8, TeraVersion.MATL160C, moduleDatas, moduleOffset, CpuType.NONE, CpuType.MASTER, true);
        innerPanel.add(cgp, gbc);
        cgp.setBackground(MATRIX_BG_COLOR);
        cgp.setBorder(BorderFactory.createEmptyBorder());

        panel.add(innerPanel);
        return panel;
    }

    /**
     * Erzeugt die MATLX160
     *
     * @return Panel mit Matriximplementation
     */
    private JPanel createMatrix160(final TeraVersion version) {
        // This builder sets the layout of this component itself, not of the returned panel, which
        // keeps JPanel's default layout.
        LOG.log(Level.INFO, "create matrix 152/160");
        List<ModuleData> moduleDatas = new ArrayList<>();
        SwitchModuleData smd = getSwitchDataModel().getSwitchModuleData();
        JPanel panel = new JPanel();
        this.setLayout(new GridLayout(0, 1, 3, 0));

        // es gibt 3 Varianten für die MATX160, je nachdem ob ein 1- oder 2-CPU System oder
        // aber eine Redundanz-MX160 vorliegt
        TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        // Both flags come from the system configuration held by the TeraSwitchDataModel found in
        // the lookup.
        boolean isRedundancyActive = model.getConfigData().getSystemConfigData().isRedactive();
        boolean isSecondary = model.getConfigData().getSystemConfigData().isSecondaryCpu();
        // With redundancy active or on a secondary CPU the loop stops one module earlier. Example:
        // for 20 the loop reads modules 1 to 19, and for 21 it reads modules 1 to 20.
        int moduleCount = (isRedundancyActive || isSecondary) ? 20 : 21;

        for (int i = 1; i < moduleCount; i++) {
            moduleDatas.add(smd.getModuleData(i + moduleOffset));
        }
        // The first CPU argument mirrors the module count: SECONDARY when the list is one module
        // shorter, NONE otherwise.
        panel.add(createCardGroupPanel(CardPanel.Layout.VERTICAL, version, moduleDatas, moduleOffset, (isRedundancyActive || isSecondary) ? CpuType.SECONDARY : CpuType.NONE, CpuType.MASTER, true));
        return panel;
    }

    /**
     * Two vertical groups in one column: modules 1 to 18 with no CPU, then modules 19 to 36 with
     * SECONDARY and MASTER.
     */
    private JPanel createMatrix288(final TeraVersion version) {
        LOG.log(Level.INFO, "create matrix 288");
        final List<ModuleData> moduleDatas = new ArrayList<>();
        SwitchModuleData smd = getSwitchDataModel().getSwitchModuleData();
        final JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(0, 1, 3, 0));

        GridBagConstraints gbc = new GridBagConstraintsBuilder().gridwidth(GridBagConstraints.REMAINDER).anchor(GridBagConstraints.BASELINE_LEADING).fill(GridBagConstraints.HORIZONTAL).build();

        moduleDatas.add(null);
        for (int i = 1; i < 19; i++) {
            moduleDatas.add(smd.getModuleData(i + moduleOffset));
        }
        moduleDatas.add(null);
        panel.add(createCardGroupPanel(CardPanel.Layout.VERTICAL, version, moduleDatas, moduleOffset, CpuType.NONE, CpuType.NONE, true), gbc);

        moduleDatas.clear();
        moduleDatas.add(null);
        for (int i = 19; i < 37; i++) {
            moduleDatas.add(smd.getModuleData(i + moduleOffset));
        }
        panel.add(createCardGroupPanel(CardPanel.Layout.VERTICAL, version, moduleDatas, moduleOffset, CpuType.SECONDARY, CpuType.MASTER, false), gbc);
        return panel;
    }

    /**
     * Extends the 288 layout to four stacked groups of 18 modules: 1 to 18, 19 to 36 with
     * SECONDARY and MASTER, 37 to 54, and 55 to 72 with SATELLITE. Every list except the second
     * ends with a null entry as well as starting with one.
     */
    private JPanel createMatrix576(final TeraVersion version) {
        LOG.log(Level.INFO, "create matrix 576");
        final List<ModuleData> moduleDatas = new ArrayList<>();
        SwitchModuleData smd = getSwitchDataModel().getSwitchModuleData();
        final JPanel panel = new JPanel();
        // Zero rows and one column, so each added group takes a new row and there are as many rows
        // as groups.
        panel.setLayout(new GridLayout(0, 1, 3, 0));

        GridBagConstraints gbc = new GridBagConstraintsBuilder().gridwidth(GridBagConstraints.REMAINDER).anchor(GridBagConstraints.BASELINE_LEADING).fill(GridBagConstraints.HORIZONTAL).build();

        moduleDatas.add(null);
        for (int i = 1; i < 19; i++) {
            moduleDatas.add(smd.getModuleData(i + moduleOffset));
        }
        moduleDatas.add(null);
        panel.add(createCardGroupPanel(CardPanel.Layout.VERTICAL, version, moduleDatas, moduleOffset, CpuType.NONE, CpuType.NONE, true), gbc);

        moduleDatas.clear();
        moduleDatas.add(null);
        for (int i = 19; i < 37; i++) {
            moduleDatas.add(smd.getModuleData(i + moduleOffset));
        }
        panel.add(createCardGroupPanel(CardPanel.Layout.VERTICAL, version, moduleDatas, moduleOffset, CpuType.SECONDARY, CpuType.MASTER, false), gbc);

        moduleDatas.clear();
        moduleDatas.add(null);
        for (int i = 37; i < 55; i++) {
            moduleDatas.add(smd.getModuleData(i + moduleOffset));
        }
        moduleDatas.add(null);
        panel.add(createCardGroupPanel(CardPanel.Layout.VERTICAL, version, moduleDatas, moduleOffset, CpuType.NONE, CpuType.NONE, true), gbc);

        moduleDatas.clear();
        moduleDatas.add(null);
        for (int i = 55; i < 73; i++) {
            moduleDatas.add(smd.getModuleData(i + moduleOffset));
        }
        moduleDatas.add(null);
        // The bottom group's second CPU type is SATELLITE, unlike the MASTER in the second group.
        panel.add(createCardGroupPanel(CardPanel.Layout.VERTICAL, version, moduleDatas, moduleOffset, CpuType.NONE, CpuType.SATELLITE, false), gbc);
        return panel;
    }

    /**
     * Same four ranges as createMatrix576, but the top two groups are built with the master CPU's
     * version and the bottom two with the slave's. Every list here has a null entry at both ends.
     * The given version counts for the side it names, and the other side's version is read from
     * the switch's firmware data.
     */
    private JPanel createMatrixMasterSlave576(final TeraVersion version) {
        LOG.log(Level.INFO, "create matrix 576");
        final List<ModuleData> moduleDatas = new ArrayList<>();
        SwitchModuleData smd = getSwitchDataModel().getSwitchModuleData();
        final JPanel panel = new JPanel();
        // Fixed four rows by one column, matching the four groups added below.
        panel.setLayout(new GridLayout(4, 1, 3, 0));

        GridBagConstraints gbc = new GridBagConstraintsBuilder().gridwidth(GridBagConstraints.REMAINDER).anchor(GridBagConstraints.BASELINE_LEADING).fill(GridBagConstraints.HORIZONTAL).build();

        // get CPU versions
        TeraVersion masterVersion = version;
        TeraVersion slaveVersion = version;
        // For an M variant the passed version is the master's, so only the slave's firmware is
        // asked for. Any other version that reaches this builder (S variants) is treated as the
        // slave, and the master's firmware is asked for.
        if (TeraVersion.MATL576M == version || TeraVersion.MATX576M == version) {
            try {
                MatrixDefinitionData mdd = Utilities.getMatrixDefinition(getLookupModifiable());
                ModuleFirmwareData mfd = getSwitchDataModel().getFirmwareData()
                    .getMFirmware(0, 0, mdd.getId(), CpuType.SLAVE, CacheRule.NO_CACHE);
                // With no firmware name, or one that is not a TeraVersion constant, the queried
                // side keeps the passed version. Both halves are then drawn with the same version.
                if (mfd.getName() != null) {
                    try {
                        slaveVersion = TeraVersion.valueOf(mfd.getName());
                    } catch (IllegalArgumentException ex) {
                        LOG.log(Level.ERROR, "", ex);
                    }
                }
            } catch (ConfigException | BusyException ex) {
                LOG.log(Level.ERROR, "", ex);
            }
        } else {
            // Also read with NO_CACHE. A ConfigException or BusyException is only logged, and
            // masterVersion stays equal to the passed version.
            try {
                MatrixDefinitionData mdd = Utilities.getMatrixDefinition(getLookupModifiable());
                ModuleFirmwareData mfd = getSwitchDataModel().getFirmwareData()
                    .getMFirmware(0, 0, mdd.getId(), CpuType.MASTER, CacheRule.NO_CACHE);
                if (mfd.getName() != null) {
                    try {
                        masterVersion = TeraVersion.valueOf(mfd.getName());
                    } catch (IllegalArgumentException ex) {
                        LOG.log(Level.ERROR, "", ex);
                    }
                }
            } catch (ConfigException | BusyException ex) {
                LOG.log(Level.ERROR, "", ex);
            }
        }

        moduleDatas.add(null);
        for (int i = 1; i < 19; i++) {
            moduleDatas.add(smd.getModuleData(i + moduleOffset));
        }
        moduleDatas.add(null);
        // Groups built with masterVersion: modules 1 to 18 here, and modules 19 to 36 with the
        // MASTER CPU below.
        panel.add(createCardGroupPanel(CardPanel.Layout.VERTICAL, masterVersion, moduleDatas, moduleOffset, CpuType.NONE, CpuType.NONE, true), gbc);

        moduleDatas.clear();
        moduleDatas.add(null);
        for (int i = 19; i < 37; i++) {
            moduleDatas.add(smd.getModuleData(i + moduleOffset));
        }
        moduleDatas.add(null);
        panel.add(createCardGroupPanel(CardPanel.Layout.VERTICAL, masterVersion, moduleDatas, moduleOffset, CpuType.NONE, CpuType.MASTER, false), gbc);

        moduleDatas.clear();
        moduleDatas.add(null);
        for (int i = 37; i < 55; i++) {
            moduleDatas.add(smd.getModuleData(i + moduleOffset));
        }
        moduleDatas.add(null);
        // Groups built with slaveVersion: modules 37 to 54 here, and modules 55 to 72 with the
        // SLAVE CPU below.
        panel.add(createCardGroupPanel(CardPanel.Layout.VERTICAL, slaveVersion, moduleDatas, moduleOffset, CpuType.NONE, CpuType.NONE, true), gbc);

        moduleDatas.clear();
        moduleDatas.add(null);
        for (int i = 55; i < 73; i++) {
            moduleDatas.add(smd.getModuleData(i + moduleOffset));
        }
        moduleDatas.add(null);
        panel.add(createCardGroupPanel(CardPanel.Layout.VERTICAL, slaveVersion, moduleDatas, moduleOffset, CpuType.NONE, CpuType.SLAVE, false), gbc);
        return panel;
    }

    /**
     * Wenn ein Template für ein Branding vorhanden ist, dann wird es hier
     * eingefügt.
     *
     * @param cardGroupPanel die Komponente um die Branding Elemente herum
     * @return Panel mit eingefügtem Branding
     */
    private JPanel setBrand(JPanel cardGroupPanel) {
        // branding des panels
        if (dracoTemplateImage != null && ihseTemplateImage != null) {
            // create the main panel
            final JPanel mainPanel = new JPanel(new BorderLayout());
            // The wrapped component's own border is cleared, and the outer gray matte border
            // frames the icon row and the content together.
            cardGroupPanel.setBorder(BorderFactory.createEmptyBorder());
            mainPanel.setBorder(BorderFactory.createMatteBorder(2, 2, 2, 2, Color.GRAY));
            // create icon labels
            final JLabel dracoLabel = new JLabel();
            dracoLabel.setIcon(dracoTemplateImage);
            final JLabel ihseLabel = new JLabel();
            ihseLabel.setIcon(ihseTemplateImage);
            final JPanel brandPanel = new JPanel(new BorderLayout());
            // layout icons
            brandPanel.setBackground(MATRIX_BG_COLOR);
            brandPanel.add(dracoLabel, BorderLayout.WEST);
            brandPanel.add(ihseLabel, BorderLayout.EAST);
            mainPanel.add(brandPanel, BorderLayout.NORTH);
            mainPanel.add(cardGroupPanel, BorderLayout.CENTER);
            return mainPanel;
        } else {
            // Falls back to the unwrapped component when either icon resource was not found.
            return cardGroupPanel;
        }
    }

    /**
     * Called by the shared PIP object when the selected port changes. It moves the selection
     * highlight and tells PROPERTY_PORT listeners which port is selected. Because the old value is
     * always null, firePropertyChange fires for every call that builds a non-null Node array.
     */
    @Override
    public void objectChanged(final PortPanel oldPanel, final PortPanel newPanel) {
        // The old panel is deselected first, so at most one port stays highlighted after each
        // change.
        if (null != oldPanel) {
            oldPanel.setSelected(false);
        }
        if (null != newPanel) {
            newPanel.setSelected(true);
        }

        // IO ports produce a node only when their data reports status. Otherwise the highlight set
        // just above is removed again and an empty array is fired, so listeners clear what they
        // show.
        if (newPanel instanceof IOPortPanel) {
            IOPortPanel ioPortPanel = (IOPortPanel) newPanel;
            if (ioPortPanel.getPortData().isStatusAvailable()) {
                try {
                    IOPortDataNode node = new IOPortDataNode(ioPortPanel.getPortData());
                    firePropertyChange(PROPERTY_PORT, null, new Node[]{node});
                } catch (IntrospectionException ex) {
                    LOG.log(Level.WARNING, "", ex);
                }
            } else {
                // Example: clicking an IO port without status leaves nothing highlighted, and
                // listeners receive an empty Node array.
                newPanel.setSelected(false);
                firePropertyChange(PROPERTY_PORT, null, new Node[]{});
            }

        } else if (newPanel instanceof CpuPortPanel) {
            // CPU ports always get a node; no status check is made. If the node cannot be built
            // (IntrospectionException), only a warning is logged and no event is fired.
            CpuPortPanel cpuPortPanel = (CpuPortPanel) newPanel;
            try {
                CpuPortDataNode node = new CpuPortDataNode(cpuPortPanel);
                firePropertyChange(PROPERTY_PORT, null, new Node[]{node});
            } catch (IntrospectionException ex) {
                LOG.log(Level.WARNING, "", ex);
            }
        } else if (newPanel == null) {
            // A cleared selection fires an empty array. A selected PortPanel that is neither an IO
            // nor a CPU panel stays highlighted but fires no event.
            firePropertyChange(PROPERTY_PORT, null, new Node[]{});
        }
    }

    /**
     * Forwards to the shared PIP object, so outside listeners receive the same selection changes
     * as objectChanged here.
     */
    public void addObjectListener(ObjectListener<PortPanel> listener) {
        getRefPIP().addObjectListener(listener);
    }

    /**
     * Removes a listener added through addObjectListener, on the same shared PIP object.
     */
    public void removeObjectListener(ObjectListener<PortPanel> listener) {
        getRefPIP().removeObjectListener(listener);
    }

}
