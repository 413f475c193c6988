/*
 * Shows a switch chassis as a grid of card images, one per module slot plus a CPU card, and
 * rebuilds that view whenever an update is requested. updatePanel runs refreshSnmp on a
 * RequestProcessor thread, which reloads firmware and config data and picks the chassis layout
 * from module 0's version name. The Swing part is then built on the event thread through
 * createSnmp, createCardGroupPanel, addExtenders and addSnmpCard. Releasing the mouse on an
 * extender card or on the CPU port panel fires PROPERTY_EXTENDER with a one-element Node array.
 * Module status tooltips appear only while Ctrl and Alt are held.
 */
package de.welberen.draco.tera.common.snmp;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.progress.LoadingAnimator;
import de.welberen.draco.components.panel.CardGroupPanel;
import de.welberen.draco.components.panel.CardPanel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.extender.ExtenderLookup;
import de.welberen.draco.tera.common.matrix.ports.CpuPortDataNode;
import de.welberen.draco.tera.common.matrix.ports.CpuPortPanel;
import de.welberen.draco.tera.datamodel.SwitchModuleData;
import de.welberen.draco.tera.datamodel.TeraConstants;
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
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.openide.nodes.Node;
import org.openide.util.Exceptions;
import org.openide.util.ImageUtilities;
import org.openide.util.RequestProcessor;

public class SnmpPanel extends JPanel {

    private static final Logger LOG = Logger.getLogger(SnmpPanel.class.getName());

    /**
     * Property name fired with an old value of null and a new value of a Node array holding one
     * ExtenderNode or CpuPortDataNode.
     */
    public static final String PROPERTY_EXTENDER = "SnmpPanel.Extender";

    private static final Image COVERPLATE_IMAGE =
            ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/snmp/resources/coverplate_template.png", false).getImage();
    private static final Image COVERPLATE_DRACO_IMAGE =
            ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/snmp/resources/coverplate_draco_template.png", false).getImage();

    /**
     * Caches labels by displayed slot number, so every rebuild reuses the same label instances. On
     * the 6BP chassis the key is 7 minus the module index. Entries are created on first request
     * and never removed.
     */
    private final Map<Integer, ModuleLabel> moduleLabels = new HashMap<>();
    /**
     * Background image of the CPU card, loaded per instance and reused for every rebuild.
     */
    private final Image cpuTemplateImage =
            ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/snmp/resources/snmp_template.png", false).getImage();

    private TeraSwitchDataModel model;
    private LookupModifiable lm;
    private CpuPortPanel cpuPortPanel;

    /**
     * isRunning is true while a worker is posted or looping. needsUpdate is set by each request
     * and cleared by the worker just before each refresh pass.
     */
    private final AtomicBoolean isRunning = new AtomicBoolean();
    private final AtomicBoolean needsUpdate = new AtomicBoolean();

    /**
     * Maps each clickable extender card, base or upgrade, to its descriptor. createSnmp empties it
     * before each rebuild, so only cards of the current view resolve.
     */
    private final Map<CardPanel, ExtenderLookup.Descriptor> descriptorMap = new HashMap<>();

    private final ExtenderLookup extenderLookup = new ExtenderLookup();
    private final ExtenderClickListener extenderClickListener = new ExtenderClickListener();

    private final LoadingAnimator loadingAnimator = new LoadingAnimator();
    private JPanel chassisPanel;

    /**
     * The lookup must already hold a TeraSwitchDataModel, because updatePanel starts the first
     * load at once and refreshSnmp dereferences model.
     */
    public SnmpPanel(LookupModifiable lm) {
        this.lm = lm;
        this.model = lm.getLookup().lookup(TeraSwitchDataModel.class);

        setLayout(new BorderLayout());
        setBackground(Color.WHITE);
        setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

        updatePanel();
    }

    /**
     * Clears the model, lookup and CPU panel references. Requests made afterwards would reach
     * refreshSnmp with a null model, so callers stop updating before calling this.
     */
    public void destroy() {
        model = null;
        lm = null;
        cpuPortPanel = null;
    }

    public void updatePanel() {
        // The flag is set before the compareAndSet, so a worker that is already looping sees this
        // request. Example: during a refresh a second call sets needsUpdate, its compareAndSet
        // fails, and the running loop performs one more pass.
        needsUpdate.set(true);
        if (isRunning.compareAndSet(false, true)) {
            RequestProcessor.getDefault().post(new Runnable() {
                @Override
                public void run() {
                    // The flag is cleared before refreshing. Any number of requests arriving
                    // during one pass collapse into a single extra pass.
                    while (needsUpdate.compareAndSet(true, false)) {
                        refreshSnmp();
                    }

                    isRunning.set(false);
                }

            });
        }
    }

    private void refreshSnmp() {
        // The loading animator is only shown before the first chassis exists. Later refreshes
        // leave the old chassis visible until the new one replaces it.
        if (chassisPanel == null) {
            add(loadingAnimator, BorderLayout.CENTER);
        }

        // Reload failures are only printed. The view is still built from whatever data the model
        // holds.
        try {
            model.getFirmwareData().reloadFirmware(FirmwareData.ReloadType.EXTENDER_LOCAL, FirmwareData.CacheRule.NO_CACHE);
            model.reloadConfigData();
        } catch (ConfigException ex) {
            Exceptions.printStackTrace(ex);
        } catch (BusyException ex) {
            Exceptions.printStackTrace(ex);
        }

        SwitchModuleData smd = model.getSwitchModuleData();

        // After the loop lastIndex holds the object id of the last qualifying module in iteration
        // order. It is only used to test whether any module has an available status and a version
        // name.
        int lastIndex = -1;
        for (ModuleData moduleData : smd.getModuleDatas()) {
            if (moduleData.isStatusAvailable() && moduleData.getVersionName() != null) {
                lastIndex = moduleData.getOId();
            }
        }

        if (lastIndex > -1) {
            // Module 0 supplies the chassis type. A null version name ends the refresh without
            // rebuilding. A name that matches no TeraVersion constant makes valueOf throw, and the
            // exception is logged below.
            ModuleData cpuData = smd.getModuleData(0);
            String name = cpuData.getVersionName();
            if (name == null) {
                return;
            }

            try {
                final TeraVersion teraVersion = TeraVersion.valueOf(name);
                try {
                    // A failed port request is logged and the view is still built.
                    smd.requestPorts();
                } catch (ConfigException ex) {
                    LOG.log(Level.SEVERE, null, ex);
                } catch (BusyException ex) {
                    LOG.log(Level.WARNING, null, ex);
                }

                // Components are built and swapped on the event thread. removeAll also removes the
                // loading animator on the first pass.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        chassisPanel = createSnmp(teraVersion);
                        removeAll();
                        add(chassisPanel, BorderLayout.CENTER);

                        revalidate();
                    }
                });
            } catch (IllegalArgumentException ex) {
                LOG.log(Level.SEVERE, null, ex);
            }

        }
    }

    private JPanel createSnmp(TeraVersion teraVersion) {
        JPanel chassisPanel = new JPanel();

        // Detaches the shared click listener from the previous build's cards before clearing the
        // map, so discarded cards stop reporting clicks.
        for (Entry<CardPanel, ExtenderLookup.Descriptor> entry : descriptorMap.entrySet()) {
            entry.getKey().removeMouseListener(extenderClickListener);
        }
        descriptorMap.clear();

        // Only MATX6BP gets the three horizontal groups. Every other version uses the single
        // vertical 21R layout.
        switch (teraVersion) {
            case MATX6BP:
                createSnmp6BP(chassisPanel);
                break;
            default:
                createSnmp21R(chassisPanel);
                break;
        }

        return chassisPanel;
    }

    private void createSnmp6BP(JPanel panel) {
        List<ModuleData> moduleDatas = new ArrayList<>();
        SwitchModuleData smd = model.getSwitchModuleData();

        // One row with as many columns as groups, and a vertical gap of 3.
        panel.setLayout(new GridLayout(1, 0, 0, 3));
        // Linke Seite
        moduleDatas.add(smd.getModuleData(2));
        // Within each group the cards are sorted by object id in addExtenders, but this add order
        // still decides upgrade pairing. If module 2 has an upgrade image, its upgrade card takes
        // module 1's slot. Only the last group, module 5, gets the CPU card and the closing
        // border.
        moduleDatas.add(smd.getModuleData(1));
        panel.add(createCardGroupPanel(TeraVersion.MATX6BP, moduleDatas, false, false));
        moduleDatas.clear();
        // Mitte
        moduleDatas.add(smd.getModuleData(4));
        moduleDatas.add(smd.getModuleData(3));
        panel.add(createCardGroupPanel(TeraVersion.MATX6BP, moduleDatas, false, false));
        moduleDatas.clear();
        // Rechte Seite
        moduleDatas.add(smd.getModuleData(5));
        panel.add(createCardGroupPanel(TeraVersion.MATX6BP, moduleDatas, true, true));
    }

    private void createSnmp21R(JPanel panel) {
        List<ModuleData> moduleDatas = new ArrayList<>();
        SwitchModuleData smd = model.getSwitchModuleData();
        panel.setLayout(new GridLayout(0, 1, 3, 0));

        // Slots 1 to 20 form one group, which also receives the CPU card.
        for (int i = 1; i < 21; i++) {
            moduleDatas.add(smd.getModuleData(i));
        }

        panel.add(createCardGroupPanel(TeraVersion.MATX21R, moduleDatas, true, true));
    }

    protected final CardGroupPanel createCardGroupPanel(TeraVersion version, Collection<ModuleData> moduleDatas, boolean addCPU, boolean borderOnTop) {
        CardGroupPanel cardGroupPanel;

        // The flag controls a different edge per layout. For the vertical 21R group it adds the
        // top edge, for example a border of 2,2,2,2 instead of 0,2,2,2. For the horizontal 6BP
        // group it adds the right edge.
        if (TeraConstants.TeraVersion.MATX21R == version) {
            cardGroupPanel = new CardGroupPanel(CardPanel.Layout.VERTICAL, 0);

            addExtenders(TeraConstants.TeraVersion.MATX21R, CardPanel.Layout.VERTICAL, cardGroupPanel, moduleDatas);
            addSnmpCard(TeraConstants.TeraVersion.MATX21R, CardPanel.Layout.VERTICAL, cardGroupPanel, addCPU);

            cardGroupPanel.setBorder(BorderFactory.createMatteBorder(borderOnTop ? 2 : 0, 2, 2, 2, Color.GRAY));
        } else {
            cardGroupPanel = new CardGroupPanel(CardPanel.Layout.HORIZONTAL, 0);
            addExtenders(TeraConstants.TeraVersion.MATX6BP, CardPanel.Layout.HORIZONTAL, cardGroupPanel, moduleDatas);
            addSnmpCard(TeraConstants.TeraVersion.MATX6BP, CardPanel.Layout.HORIZONTAL, cardGroupPanel, addCPU);

            cardGroupPanel.setBorder(BorderFactory.createMatteBorder(2, 2, 2, borderOnTop ? 2 : 0, Color.GRAY));
        }

        return cardGroupPanel;
    }

    private ModuleLabel getModuleLabel(TeraVersion chassis, int index) {
        ModuleLabel moduleLabel;

        if (chassis == TeraVersion.MATX6BP) {
            // the 6BP chassis labels its slots in reverse order
            int newIndex = 7 - index;
            // Example: index 1 maps to label 6 and index 5 to label 2. The CPU card, requested
            // with index 6, gets label 1.
            moduleLabel = moduleLabels.get(newIndex);
            if (null == moduleLabel) {
                moduleLabel = new ModuleLabel(newIndex);
                moduleLabels.put(newIndex, moduleLabel);
            }
        } else {
            // Index 0 gives the label showing the bundle's SNMP text, used for the vertical CPU
            // card.
            moduleLabel = moduleLabels.get(index);
            if (null == moduleLabel) {
                moduleLabel = new ModuleLabel(index);
                moduleLabels.put(index, moduleLabel);
            }
        }

        return moduleLabel;
    }

    private void addExtenders(TeraVersion chassis, CardPanel.Layout layout, CardGroupPanel cardGroupPanel, Collection<ModuleData> moduleDatas) {
        Iterator<ModuleData> iter = moduleDatas.iterator();

        Comparator<Integer> comparator = new Comparator<Integer>() {
            @Override
            public int compare(Integer o1, Integer o2) {
                return o1.compareTo(o2);
            }
        };
        // Keying cards by object id means they are added in ascending slot order, whatever the
        // iteration order. A later put for the same id replaces the earlier card.
        SortedMap<Integer, CardPanel> cardPanels = new TreeMap<>(comparator);

        while (iter.hasNext()) {
            ModuleData moduleData = iter.next();
            ExtenderData extenderData = null;
            ExtenderLookup.Descriptor desc = null;

            // Status 0 means an empty slot, and no port lookup is done for it. Otherwise the port
            // index is the object id minus one, so slot 1 reads port 0.
            if (moduleData.getStatus() != 0) {
                PortData portData = model.getConfigData().getPortData(moduleData.getOId() - 1);
                extenderData = portData.getExtenderData();
                if (extenderData != null) {
                    desc = extenderLookup.lookupExtender(model, (byte) moduleData.getOId(), (byte) 1, extenderData);
                }
            }

            CardPanel.Builder builder = new CardPanel.Builder(layout);
            builder = builder.inset(0).border(false);

            // Without a descriptor a cover plate is shown. A nonzero status gets the error image
            // instead, and an empty slot 1 on 6BP or slot 20 on 21R gets the second cover image.
            if (desc == null) {
                Image img = COVERPLATE_IMAGE;
                if (moduleData.getStatus() != 0) {
                    // Fehlerbild in Status unterschiedlich zu coverplate anzeigen
                    img = ImageUtilities.loadImageIcon(String.format("de/welberen/draco/tera/common/extender/resources/%s.png", "Error_basic"), false).getImage();
                } else {
                    if (chassis == TeraVersion.MATX6BP && moduleData.getOId() == 1
                            || chassis == TeraVersion.MATX21R && moduleData.getOId() == 20) {
                        img = COVERPLATE_DRACO_IMAGE;
                    }
                }
                CardPanel cardPanel = builder.image(img).build();
                ExtenderModuleToolTip.install(cardPanel, moduleData.getStatus());

                cardPanels.put(moduleData.getOId(), cardPanel);
            } else {
                CardPanel cardPanel = builder.image(moduleData.getStatus() != 0 ? desc.getBasicImage() : null).build();
                // Every card with a descriptor gets the click listener, but only entries added to
                // descriptorMap make a click fire an event.
                if (extenderData != null) {
                    descriptorMap.put(cardPanel, desc);
                }
                cardPanel.addMouseListener(extenderClickListener);
                ExtenderModuleToolTip.install(cardPanel, moduleData.getStatus());

                cardPanels.put(moduleData.getOId(), cardPanel);
                // The upgrade card occupies the next module from the iterator, and that module's
                // own status is never examined. No tooltip is installed on it. If this was the
                // last module, no upgrade card is shown.
                if (desc.getUpgradeImage() != null && iter.hasNext()) {
                    moduleData = iter.next();

                    builder = new CardPanel.Builder(layout);
                    builder = builder.inset(0).border(false);

                    CardPanel upgradeCardPanel = builder.image(desc.getUpgradeImage()).build();
                    if (extenderData != null) {
                        descriptorMap.put(upgradeCardPanel, desc);
                    }
                    upgradeCardPanel.addMouseListener(extenderClickListener);

                    cardPanels.put(moduleData.getOId(), upgradeCardPanel);
                }
            }
        }

        // Labels come from the shared cache. Adding one to a new group moves it out of its
        // previous Swing parent.
        for (Entry<Integer, CardPanel> entry : cardPanels.entrySet()) {
            Component label = getModuleLabel(chassis, entry.getKey());
            cardGroupPanel.addCard(label, entry.getValue());
        }
    }

    private void addSnmpCard(TeraVersion chassis, CardPanel.Layout layout, CardGroupPanel cardGroupPanel, boolean addCpu) {
        // The CPU port panel is created once, on the first call that asks for a CPU card, and the
        // same instance goes into every later rebuild.
        if (cpuPortPanel == null && addCpu) {
            cpuPortPanel = new CpuPortPanel(lm);
            cpuPortPanel.addMouseListener(new MouseAdapter() {

                @Override
                public void mouseReleased(MouseEvent e) {
                    // Reacts only to releases on the CPU port panel itself, not on its child
                    // components.
                    if (e.getComponent().equals(cpuPortPanel)) {
                        try {
                            CpuPortDataNode node = new CpuPortDataNode(cpuPortPanel);
                            firePropertyChange(PROPERTY_EXTENDER, null, new Node[] { node });
                        } catch (IntrospectionException ex) {
                            LOG.log(Level.WARNING, null, ex);
                        }
                    }
                }

            });
        }

        JLabel spacerLabel = new JLabel(" ");
        // The vertical layout gets a 10x100 spacer and the label for index 0. The horizontal
        // layout adds a card only when addCpu is set, with a 60x10 spacer and index 6, which shows
        // label 01 on 6BP.
        if (CardPanel.Layout.VERTICAL == layout) {
            spacerLabel.setPreferredSize(new Dimension(10, 100));
            CardPanel.Builder builder = new CardPanel.Builder(layout);
            CardPanel cardPanel = builder.inset(2).image(cpuTemplateImage).components(spacerLabel, cpuPortPanel).border(false).build();
            cardGroupPanel.addCard(getModuleLabel(chassis, 0), cardPanel);
        } else if (CardPanel.Layout.HORIZONTAL == layout && addCpu) {
            spacerLabel.setPreferredSize(new Dimension(60, 10));
            CardPanel.Builder builder = new CardPanel.Builder(layout);
            CardPanel cardPanel = builder.inset(2).image(cpuTemplateImage).components(spacerLabel, cpuPortPanel).border(false).build();
            cardGroupPanel.addCard(getModuleLabel(chassis, 6), cardPanel);
        }
    }

    // -- inner classes ---------------------------------------------------------------------------
    // --------------------------------------------------------------------------------------------
    private final class ExtenderClickListener extends MouseAdapter {

        @Override
        public void mouseReleased(MouseEvent e) {
            // Cards missing from descriptorMap, such as those from an earlier build, ignore the
            // click.
            if (e.getComponent() instanceof CardPanel) {
                CardPanel cardPanel = (CardPanel) e.getComponent();
                if (descriptorMap.containsKey(cardPanel)) {
                    try {
                        ExtenderNode node = new ExtenderNode(descriptorMap.get(cardPanel));
                        firePropertyChange(PROPERTY_EXTENDER, null, new Node[] { node });
                    } catch (IntrospectionException ex) {
                        LOG.log(Level.WARNING, null, ex);
                    }
                }
            }
        }

    }

    /**
     * Slot caption drawn next to a card. It shows the index as two digits, or the bundle's SNMP
     * text for index 0, and turns bold and blue while a markAsCurrent event marks it.
     */
    private static class ModuleLabel extends JLabel implements PropertyChangeListener {

        private final int index;

        private Font boldFont;
        private Font normalFont;
        private boolean markAsConnected = false;
        private boolean markAsCurrent = false;

        public ModuleLabel(int index) {
            super("");

            setHorizontalAlignment(SwingConstants.CENTER);

            this.index = index;

            // The fonts are captured after the text is set, from the label's default font.
            update();

            normalFont = getFont();
            boldFont = getFont().deriveFont(Font.BOLD);
        }

        private void update() {
            if (0 == index) {
                setText(Bundle.SnmpPanel_modulelabel_snmp());
            } else {
                // Example: index 7 shows "07", and index 12 shows "12".
                setText(String.format("%02d", index));
            }
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if ("PortPanel.markAsCurrent".equals(evt.getPropertyName())) {
                boolean oldValue = markAsCurrent;
                // The value is parsed from its string form, so a Boolean or the text "true" both
                // mark the label, and anything else clears it.
                boolean newValue = Boolean.valueOf(evt.getNewValue().toString());

                // Font and color change only on a real transition, and the stored state follows
                // them.
                if (newValue != oldValue) {
                    setFont(newValue ? boldFont : normalFont);
                    setForeground(newValue ? Color.BLUE : Color.BLACK);

                    markAsCurrent = newValue;
                }
            }
        }
    }

    // -- inner classes ---------------------------------------------------------------------------
    // --------------------------------------------------------------------------------------------
    private static final class ExtenderModuleToolTip extends java.awt.event.MouseAdapter {

        private CardPanel panel;
        private int status;

        /**
         * installs a module status tool tip on the card panel
         *
         * @param panel the panel to tool tip
         * @param status the module status to tool tip
         */
        public static void install(CardPanel panel, int status) {
            // Each call adds a new listener. Rebuilds create fresh cards, so each card gets one
            // tooltip listener.
            panel.addMouseListener(new ExtenderModuleToolTip(panel, status));
        }

        /**
         * module status tool tip for a card panel
         *
         * @param panel the panel to tool tip
         * @param status the module status to tool tip
         */
        private ExtenderModuleToolTip(CardPanel panel, int status) {
            this.panel = panel;
            this.status = status;
        }

        @Override
        public void mouseEntered(java.awt.event.MouseEvent e) {
            // The tooltip text is set only if Ctrl and Alt are both held when the pointer enters.
            // Otherwise it is cleared, so ordinary hovering shows no tooltip.
            if (e.isControlDown() && e.isAltDown()) {
                panel.setToolTipText(createToolTip());
            } else {
                panel.setToolTipText(null);
            }
        }

        @Override
        public void mouseExited(java.awt.event.MouseEvent e) {
            // On exit the text is kept only while both keys are still down. It then stays until
            // the next entry resets it.
            if (!e.isControlDown() || !e.isAltDown()) {
                panel.setToolTipText(null);
            }
        }

        private String createToolTip() {
            StringBuilder sb = new StringBuilder(
                    "<html><table><tr>"
                    + "<td valign='top'>");

            sb.append("<br><b>Module Status<br>");

            sb.append("<table><tr><td>AVAILABLE:</td><td>");
            // Each row shows an x when Utilities.areBitsSet reports the mask against the status.
            // READY uses mask 7, which is 1 + 2 + 4, the combined masks of the three rows above
            // it.
            sb.append(Utilities.areBitsSet(status, 1) ? "x" : "");
            sb.append("</td></tr><tr><td>ONLINE:</td><td>");
            sb.append(Utilities.areBitsSet(status, 2) ? "x" : "");
            sb.append("</td></tr><tr><td>CFGDATA:</td><td>");
            sb.append(Utilities.areBitsSet(status, 4) ? "x" : "");
            sb.append("</td></tr><tr><td>ACTIVE:</td><td>");
            sb.append(Utilities.areBitsSet(status, 8) ? "x" : "");
            sb.append("</td></tr><tr><td>READY:</td><td>");
            sb.append(Utilities.areBitsSet(status, 7) ? "x" : "");
            sb.append("</td></tr><tr><td>SERVICEMODE:</td><td>");
            sb.append(Utilities.areBitsSet(status, 16) ? "x" : "");
            sb.append("</td></tr><tr><td>ERROR:</td><td>");
            // 67108864 is 2 to the 26th power, 1073741824 is 2 to the 30th, and Integer.MIN_VALUE
            // is the sign bit 0x80000000.
            sb.append(Utilities.areBitsSet(status, 67108864) ? "x" : "");
            sb.append("</td></tr><tr><td>ONHOLD:</td><td>");
            sb.append(Utilities.areBitsSet(status, 1073741824) ? "x" : "");
            sb.append("</td></tr><tr><td>INVALID:</td><td>");
            sb.append(Utilities.areBitsSet(status, Integer.MIN_VALUE) ? "x" : "");
            // Closes the status table cell and opens an empty second cell before the outer table
            // is closed.
            sb.append("</td><td valign='top'>");

            sb.append("</td></tr></table>");

            return sb.toString();
        }
    }

}
