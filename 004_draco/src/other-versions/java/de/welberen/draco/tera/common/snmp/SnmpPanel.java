/*
 * Draws a switch chassis as rows or columns of extender cards plus a CPU card, and reports clicks
 * on them as node selections. updatePanel queues a background refresh that reloads firmware and
 * config data from the TeraSwitchDataModel and reads the chassis type from module 0's version
 * name. It then rebuilds the chassis panel on the Swing thread through createSnmp, which picks the
 * 6BP or the 21R layout. Both layouts go through createCardGroupPanel, which calls addExtenders
 * and then addSnmpCard. Clicks on extender cards found in descriptorMap, and clicks on the shared
 * CPU port panel, fire PROPERTY_EXTENDER with a one-element Node array.
 */
package de.welberen.draco.tera.common.snmp;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.progress.LoadingAnimator;
import de.welberen.draco.components.panel.CardGroupPanel;
import de.welberen.draco.components.panel.CardPanel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.tera.common.extender.ExtenderLookup;
import de.welberen.draco.tera.common.matrix.ports.CpuPortDataNode;
import de.welberen.draco.tera.common.matrix.ports.CpuPortPanel;
import de.welberen.draco.tera.datamodel.SwitchModuleData;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.PortData;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;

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
import org.openide.util.ImageUtilities;
import org.openide.util.RequestProcessor;

/**
 * Panel that shows a given snmp chassis.
 *
 */
public class SnmpPanel extends JPanel {

    private final static Logger LOG = Logger.getLogger(SnmpPanel.class.getName());
    public final static String PROPERTY_EXTENDER = "SnmpPanel.Extender";
    /**
     * Loaded once per class and used for empty slots; the draco variant is kept for one specific
     * slot per chassis type (see addExtenders).
     */
    private final static Image COVERPLATE_IMAGE = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/snmp/resources/coverplate_template.png", false).getImage(); // NOI18N
    private final static Image COVERPLATE_DRACO_IMAGE = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/snmp/resources/coverplate_draco_template.png", false).getImage(); // NOI18N
    /**
     * Cache of slot labels keyed by the displayed number, so rebuilds reuse the same ModuleLabel
     * instances instead of creating new ones.
     */
    private final Map<Integer, ModuleLabel> moduleLabels = new HashMap<>();
    private final Image snmpTemplateImage = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/snmp/resources/snmp_template.png", false).getImage(); // NOI18N
    private final Image snmp2TemplateImage = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/snmp/resources/snmp2_template.png", false).getImage(); // NOI18N
    private TeraSwitchDataModel model;
    private LookupModifiable lm;
    /**
     * Created by addSnmpCard the first time a CPU card is requested, then reused by every later
     * rebuild.
     */
    private CpuPortPanel cpuPortPanel;
    /**
     * isRunning keeps at most one refresh task posted at a time; needsUpdate records that another
     * refresh was requested while one was running.
     */
    private final AtomicBoolean isRunning = new AtomicBoolean();
    private final AtomicBoolean needsUpdate = new AtomicBoolean();
    /**
     * Maps each clickable extender card of the current chassis panel to its descriptor; cleared at
     * the start of every rebuild so cards of the discarded panel no longer resolve.
     */
    private final Map<CardPanel, ExtenderLookup.Descriptor> descriptorMap = new HashMap<>();
    private final ExtenderLookup extenderLookup = new ExtenderLookup();
    private final ExtenderClickListener extenderClickListener = new ExtenderClickListener();
    private final LoadingAnimator loadingAnimator = new LoadingAnimator();
    /**
     * Null until the first successful build, which is how refreshSnmp knows to show the loading
     * animator.
     */
    private JPanel chassisPanel;


    public SnmpPanel(final LookupModifiable lm) {
        this.lm = lm;
        // refreshSnmp dereferences this without a check, so the lookup is expected to hold a
        // TeraSwitchDataModel.
        this.model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        setLayout(new BorderLayout());
        setBackground(Color.WHITE);
        setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        // Starts the first asynchronous refresh; the constructor returns before any data is
        // loaded.
        updatePanel();
    }

    /**
     * Only clears the three references; listeners already attached to card panels and the cached
     * labels stay in place.
     */
    public void destroy() {
        model = null;
        lm = null;
        cpuPortPanel = null;

    }

    /**
     * Coalesces refresh requests: the flag is set first, and a task is posted only if none is
     * running. The task keeps calling refreshSnmp as long as the flag was set again, so three
     * calls made during one refresh cause one extra pass, not three.
     */
    public void updatePanel() {
        needsUpdate.set(true);
        if (isRunning.compareAndSet(false, true)) {
            RequestProcessor.getDefault().post(() -> {
                while (needsUpdate.compareAndSet(true, false)) {
                    refreshSnmp();
                }
                isRunning.set(false);
            });
        }
    }

    /**
     * Runs on the RequestProcessor thread. Reload failures are only logged, and the rest of the
     * method works with whatever data the model already holds.
     */
    private void refreshSnmp() {
        if (chassisPanel == null) {
            add(loadingAnimator,BorderLayout.CENTER);
        }
        try {
            model.getFirmwareData().reloadFirmware(FirmwareData.ReloadType.EXTENDER_LOCAL, FirmwareData.CacheRule.NO_CACHE);
            model.reloadConfigData();
        } catch (ConfigException | BusyException ex) {
            LOG.log(Level.SEVERE, null, ex);
        }
        SwitchModuleData smd = model.getSwitchModuleData();
        // Records the OId of the last module that is available and has a version name. If no
        // module qualifies, the method returns and the loading animator or the previous chassis
        // panel stays visible.
        int lastIndex = -1;
        for (ModuleData moduleData : smd.getModuleDatas()) {
            if (moduleData.isStatusAvailable() && (moduleData.getVersionName() != null)) {
                lastIndex = moduleData.getOId();
            }
        }
        if (lastIndex <= -1) {
          return;
        }
        // Module 0 is read as the CPU. Its version name must match a TeraVersion constant exactly,
        // otherwise valueOf throws IllegalArgumentException, which is logged below and no panel is
        // built.
        final ModuleData cpuData = smd.getModuleData(0);
        String name = cpuData.getVersionName();
        if (name == null) {
            return;
        }
        try {
            final TeraConstants.TeraVersion teraVersion = TeraConstants.TeraVersion.valueOf(name);

            try {
                // Port data is requested before the build. A BusyException is logged only as a
                // warning and a ConfigException as severe; in both cases the build still goes
                // ahead.
                smd.requestPorts();
            } catch (ConfigException ex) {
                LOG.log(Level.SEVERE, null, ex);
            } catch (BusyException ex) {
                LOG.log(Level.WARNING, null, ex);
            }
            // Component creation and replacement happen on the event dispatch thread; removeAll
            // drops the loading animator or the previous chassis panel before the new one is
            // added.
            SwingUtilities.invokeLater(() -> {
                chassisPanel = createSnmp(teraVersion);
                removeAll();
                add(chassisPanel, BorderLayout.CENTER);
                revalidate();
            });
        } catch (IllegalArgumentException ex) {
            LOG.log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Detaches the shared click listener from the previous panel's extender cards and empties
     * descriptorMap before building anew, so cards from the discarded panel can neither fire nor
     * be resolved.
     */
    private JPanel createSnmp(final TeraConstants.TeraVersion teraVersion) {
        for (Iterator<Map.Entry<CardPanel, ExtenderLookup.Descriptor>> iter = descriptorMap.entrySet().iterator(); iter.hasNext();) {
            Map.Entry<CardPanel, ExtenderLookup.Descriptor> entry = iter.next();
            entry.getKey().removeMouseListener(extenderClickListener);
        }
        descriptorMap.clear();
        final JPanel panel;
        // 6BP chassis get the horizontal three-group layout; 21R and any other version fall
        // through to the vertical single-group layout.
        switch (teraVersion) {
            case MATX6BP:
            case MATL6BP:
                panel = createSnmp6BP(teraVersion);
                break;
            case MATX21R:
            case MATL21R:
            default:
                panel = createSnmp21R(teraVersion);
        }
        return panel;
    }

    /**
     * Builds three horizontal groups side by side: modules 2 and 1, then modules 4 and 3, then
     * module 5 with the CPU card and a right edge. The order in each list decides which module an
     * upgrade card takes over in addExtenders, while the displayed card order is sorted by OId.
     */
    private JPanel createSnmp6BP(final TeraConstants.TeraVersion version) {
        final JPanel panel = new JPanel();
        final List<ModuleData> moduleDatas = new ArrayList<>();
        final SwitchModuleData smd = model.getSwitchModuleData();
        panel.setLayout(new GridLayout(1, 0, 0, 3));
        moduleDatas.add(smd.getModuleData(2));
        moduleDatas.add(smd.getModuleData(1));
        panel.add(createCardGroupPanel(version, moduleDatas, false, false));
        moduleDatas.clear();
        moduleDatas.add(smd.getModuleData(4));
        moduleDatas.add(smd.getModuleData(3));
        panel.add(createCardGroupPanel(version, moduleDatas, false, false));
        moduleDatas.clear();
        moduleDatas.add(smd.getModuleData(5));
        panel.add(createCardGroupPanel(version, moduleDatas, true, true));
        return panel;
    }

    /**
     * Builds one vertical group holding modules 1 to 20 in ascending order, followed by the CPU
     * card and a top border.
     */
    private JPanel createSnmp21R(final TeraConstants.TeraVersion version) {
        final JPanel panel = new JPanel();
        final List<ModuleData> moduleDatas = new ArrayList<>();
        final SwitchModuleData smd = model.getSwitchModuleData();
        panel.setLayout(new GridLayout(0, 1, 3, 0));
        for (int i = 1; i < 21; i++) {
            moduleDatas.add(smd.getModuleData(i));
        }
        panel.add(createCardGroupPanel(version, moduleDatas, true, true));
        return panel;
    }

    /**
     * Creates the whole extender card group.
     *
     * @param moduleDatas the modules to show
     * @param addCPU if to show the CPU card
     * @param borderOnTop if to show a border on top or on the left, depending
     * on if it is shown horizontally or vertically
     */
    protected final CardGroupPanel createCardGroupPanel(final TeraConstants.TeraVersion version, final Collection<ModuleData> moduleDatas, final boolean addCPU, final boolean borderOnTop) {
        // 21R versions use a vertical group and every other version a horizontal one. borderOnTop
        // sets the top edge in the vertical case but the right edge in the horizontal case; the
        // other three edges are always 2 pixels of gray.
        final CardGroupPanel cardGroupPanel;
        if ((TeraConstants.TeraVersion.MATX21R == version) || (TeraConstants.TeraVersion.MATL21R == version)) {
            cardGroupPanel = new CardGroupPanel(CardPanel.Layout.VERTICAL, 0);
            // create(and add) module labels and extenders
            addExtenders(version, CardPanel.Layout.VERTICAL, cardGroupPanel, moduleDatas);
            // now add snmp card
            addSnmpCard(version, CardPanel.Layout.VERTICAL, cardGroupPanel, addCPU);
            cardGroupPanel.setBorder(BorderFactory.createMatteBorder(borderOnTop ? 2 : 0, 2, 2, 2, Color.GRAY));
        } else {
            cardGroupPanel = new CardGroupPanel(CardPanel.Layout.HORIZONTAL, 0);
            // create(and add) module labels and extenders
            addExtenders(version, CardPanel.Layout.HORIZONTAL, cardGroupPanel, moduleDatas);
            // now add snmp card
            addSnmpCard(version, CardPanel.Layout.HORIZONTAL, cardGroupPanel, addCPU);
            cardGroupPanel.setBorder(BorderFactory.createMatteBorder(2, 2, 2, borderOnTop ? 2 : 0, Color.GRAY));
        }
        return cardGroupPanel;
    }

    /**
     * Calculates the necessary index and returns the corresponding label.
     *
     * @param chassis the TeraVersion to use as base for getting the right
     * index.
     * @param index the index to use
     * @return the module label to use
     */
    private ModuleLabel getModuleLabel(final TeraConstants.TeraVersion chassis, final int index) {
        ModuleLabel moduleLabel;
        if (chassis == TeraConstants.TeraVersion.MATX6BP || chassis == TeraConstants.TeraVersion.MATL6BP) {
            // On 6BP chassis numbers are swapped in pairs: odd OIds get the next number and even
            // ones the previous. So OId 1 shows 2, OId 2 shows 1, and the CPU card requested with
            // 6 shows 5. Other chassis show the index unchanged, and index 0 reads as the SNMP
            // label.
            int newIndex = index % 2 != 0 ? index + 1 : index - 1;
            moduleLabel = moduleLabels.get(newIndex);
            if (null == moduleLabel) {
                moduleLabel = new ModuleLabel(newIndex);
                moduleLabels.put(newIndex, moduleLabel);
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
     * Adds the extenders to the cardGroupPanel.
     *
     * @param chassis the chassis to use
     * @param layout the layout to use
     * @param cardGroupPanel the panel to work on
     * @param moduleDatas the extender datas
     */
    private void addExtenders(final TeraConstants.TeraVersion chassis, final CardPanel.Layout layout, final CardGroupPanel cardGroupPanel, final Collection<ModuleData> moduleDatas) {
        CardPanel.Builder builder;
        CardPanel cardPanel;
        ExtenderData extenderData;
        Iterator<ModuleData> iter = moduleDatas.iterator();
        final Comparator<Integer> comparator = new Comparator<Integer>() {
            @Override
            public int compare(final Integer o1, final Integer o2) {
                return o1.compareTo(o2);
            }

        };
        // Sorted by OId, so cards are added in ascending module order whatever the input order;
        // the comparator is plain natural ordering.
        final SortedMap<Integer, CardPanel> cardPanels = new TreeMap<>(comparator);
        while (iter.hasNext()) {
            ModuleData moduleData = iter.next();
            extenderData = null;
            ExtenderLookup.Descriptor desc = null;
            // Only modules with a nonzero status are looked up. PortData is indexed from zero, so
            // OId 3 reads port 2, and the lookup runs only when that port has extender data.
            if (moduleData.getStatus() != 0) { // filter out unknown modules
                final PortData portData = model.getConfigData().getPortData(moduleData.getOId() - 1);
                extenderData = portData.getExtenderData();
                if (extenderData != null) {
                    desc = extenderLookup.lookupExtender(model, moduleData.getOId(), 1, extenderData);
                }
            }
            builder = new CardPanel.Builder(layout);
            builder = builder
                    .inset(0)
                    .border(false);
            // Without a descriptor the slot gets a plain image card with a tooltip but no click
            // listener. A nonzero status gives the error image. A zero status gives the draco
            // cover plate for OId 1 on 6BP or OId 20 on 21R, and the normal cover plate otherwise.
            if (desc == null) {
                Image img = COVERPLATE_IMAGE;
                if (moduleData.getStatus() != 0) {  // unknown module
                    img = ImageUtilities.loadImageIcon(String.format("de/welberen/draco/tera/common/extender/resources/%s.png", "Error_basic"), false).getImage(); // NOI18N
                } else if (((chassis == TeraConstants.TeraVersion.MATX6BP || (chassis == TeraConstants.TeraVersion.MATL6BP)) && (moduleData.getOId() == 1))
                        || (((chassis == TeraConstants.TeraVersion.MATX21R) || (chassis == TeraConstants.TeraVersion.MATL21R)) && (moduleData.getOId() == 20))) {
                    img = COVERPLATE_DRACO_IMAGE;
                }
                cardPanel = builder
                        .image(img)
                        .build();
                ExtenderModuleToolTip.install(cardPanel, moduleData.getStatus());
                cardPanels.put(moduleData.getOId(), cardPanel);
                continue;
            }
            // Here desc is non-null, which only happens when the status is nonzero and extender
            // data exists, so the card always gets the basic image and is always entered into
            // descriptorMap.
            cardPanel = builder
                    .image(moduleData.getStatus() != 0 ? desc.getBasicImage() : null) // unknown modules seem empty
                    .build();
            if (extenderData != null) {
                descriptorMap.put(cardPanel, desc);
            }
            cardPanel.addMouseListener(extenderClickListener);
            ExtenderModuleToolTip.install(cardPanel, moduleData.getStatus());
            cardPanels.put(moduleData.getOId(), cardPanel);
            // An extender with an upgrade image takes over the next module in iteration order.
            // That module's slot shows the upgrade image, shares the same descriptor for clicks
            // and gets no tooltip. With the 6BP list (2, 1), a module 2 upgrade fills slot 1; on
            // 21R, module 5 would fill slot 6.
            if ((desc.getUpgradeImage() != null) && iter.hasNext()) {
                moduleData = iter.next();
                builder = new CardPanel.Builder(layout);
                builder = builder
                        .inset(0)
                        .border(false);
                CardPanel upgradeCardPanel = builder
                        .image(desc.getUpgradeImage())
                        .build();
                if (extenderData != null) {
                    descriptorMap.put(upgradeCardPanel, desc);
                }
                upgradeCardPanel.addMouseListener(extenderClickListener);
                cardPanels.put(moduleData.getOId(), upgradeCardPanel);
            }
        }
        // In horizontal layout, a card whose preferred height is 80 suppresses the card before it.
        // The previous entry's value is set to null, so that slot gets neither card nor label in
        // the loop below.
        Map.Entry<Integer, CardPanel> lastEntry = null;
        for (final Map.Entry<Integer, CardPanel> entry : cardPanels.entrySet()) {
            if (lastEntry != null) {
                if (layout == CardPanel.Layout.HORIZONTAL) {
                    if (entry.getValue().getPreferredSize().height == 80) {
                        lastEntry.setValue(null);
                    }
                } else {
                    if (layout == CardPanel.Layout.HORIZONTAL) {
                        if (lastEntry.getValue().getPreferredSize().height == 80) {
                            entry.setValue(null);
                        }
                    }
                }
            }
            lastEntry = entry;
        }
        // A label is fetched and cached for every key, but only slots whose card survived are
        // added.
        for (final Map.Entry<Integer, CardPanel> entry : cardPanels.entrySet()) {
            final Component label = getModuleLabel(chassis, entry.getKey());
            if (entry.getValue() != null) {
                cardGroupPanel.addCard(label, entry.getValue());
            }
        }
    }

    /**
     * Adds the snmp card to the given cardGroupPanel
     *
     * @param chassis the tera version to work on
     * @param layout the layout to use
     * @param cardGroupPanel the panel to work on
     * @param addCpu whether to create the CPU port panel and, in horizontal
     * layout, whether to add the snmp card at all
     */
    private void addSnmpCard(final TeraConstants.TeraVersion chassis, final CardPanel.Layout layout, final CardGroupPanel cardGroupPanel, final boolean addCpu) {
        // The CPU port panel and its click handler are created only once; later calls reuse the
        // same panel and place it into the newly built card.
        if (cpuPortPanel == null && addCpu) {
            cpuPortPanel = new CpuPortPanel(lm, TeraConstants.CpuType.DEFAULT, true);
            cpuPortPanel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseReleased(final MouseEvent e) {
                    // Fires a selection of a fresh CpuPortDataNode; with a null old value,
                    // firePropertyChange always delivers the event.
                    if (e.getComponent().equals(cpuPortPanel)) {
                        final CpuPortDataNode node;
                        try {
                            node = new CpuPortDataNode(cpuPortPanel);
                            firePropertyChange(PROPERTY_EXTENDER, null, new Node[]{node});
                        } catch (IntrospectionException ex) {
                            LOG.log(Level.WARNING, null, ex);
                        }
                    }
                }
            });
        }
        JLabel spacerLabel = new JLabel(" ");
        final CardPanel cardPanel;
        final CardPanel.Builder builder;
        // The vertical card is added whether or not addCpu is set and is labelled with index 0.
        // The horizontal one is added only when addCpu is set and is labelled via index 6, shown
        // as 5 on 6BP. Both use the v2 template when chassis.isV2() and place a spacer of 10x100
        // or 60x10 before the CPU port panel.
        if (CardPanel.Layout.VERTICAL == layout) {
            spacerLabel.setPreferredSize(new Dimension(10, 100));
            builder = new CardPanel.Builder(layout);
            cardPanel = builder
                    .inset(2)
                    .image(chassis.isV2() ? snmp2TemplateImage : snmpTemplateImage)
                    .components(spacerLabel, cpuPortPanel)
                    .border(false)
                    .build();
            cardGroupPanel.addCard(getModuleLabel(chassis, 0), cardPanel);
        } else if (CardPanel.Layout.HORIZONTAL == layout && addCpu) {
            spacerLabel.setPreferredSize(new Dimension(60, 10));
            builder = new CardPanel.Builder(layout);
            cardPanel = builder
                    .inset(2)
                    .image(chassis.isV2() ? snmp2TemplateImage : snmpTemplateImage)
                    .components(spacerLabel, cpuPortPanel)
                    .border(false)
                    .build();
            cardGroupPanel.addCard(getModuleLabel(chassis, 6), cardPanel);
        }
    }

    /**
     * Slot number label placed with a card; index 0 reads its text from the resource bundle and
     * any other index shows its decimal number. It turns bold blue while a
     * "PortPanel.markAsCurrent" change carries true, and plain black otherwise.
     */
    private static class ModuleLabel extends JLabel implements PropertyChangeListener {

        private final int index;
        private final Font boldFont;
        private final Font normalFont;
        private boolean markAsCurrent = false;

        public ModuleLabel(final int index) {
            super("");
            setHorizontalAlignment(SwingConstants.CENTER);
            setHorizontalTextPosition(SwingConstants.CENTER);

            this.index = index;

            update();

            // Fonts are captured after the text is set, from the label's default font, so the
            // normal font is that default and the bold one is derived from it.
            normalFont = getFont();
            boldFont = getFont().deriveFont(Font.BOLD);
        }

        private void update() {
            if (0 == index) {
                setText(Bundle.SnmpPanel_modulelabel_snmp());
            } else {
                setText(String.format("%d", index));  // NOI18N
            }
        }

        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            if ("PortPanel.markAsCurrent".equals(evt.getPropertyName())) {
                final boolean oldValue = markAsCurrent;
                // The new value is parsed from its string form, so only "true" in any letter case
                // marks the label; font and colour change only when the state actually flips.
                final boolean newValue = Boolean.valueOf(evt.getNewValue().toString());
                if (newValue != oldValue) {
                    setFont(newValue ? boldFont : normalFont);
                    setForeground(newValue ? Color.BLUE : Color.BLACK);
                    markAsCurrent = newValue;
                }
            }
        }
    }

    /**
     * Per-card listener that shows a module status table as the tooltip, but only when the pointer
     * enters the card with Ctrl and Alt both held. The status is the value captured when the card
     * was built and is not refreshed.
     */
    private static final class ExtenderModuleToolTip extends MouseAdapter {

        private final CardPanel panel;

        private final int status;

        public static void install(final CardPanel panel, final int status) {
            panel.addMouseListener(new ExtenderModuleToolTip(panel, status));
        }

        private ExtenderModuleToolTip(final CardPanel panel, final int status) {
            this.panel = panel;
            this.status = status;
        }

        @Override
        public void mouseEntered(final MouseEvent e) {
            if (e.isControlDown() && e.isAltDown()) {
                panel.setToolTipText(createToolTip());
            } else {
                panel.setToolTipText(null);
            }
        }

        @Override
        public void mouseExited(final MouseEvent e) {
            // Leaving with both keys still held keeps the tooltip text; in every other case it is
            // cleared.
            if (!e.isControlDown() || !e.isAltDown()) {
                panel.setToolTipText(null);
            }
        }

        private String createToolTip() {
            // Each row gets an x when Utilities.areBitsSet reports the given mask as set in
            // status; the rows are fixed and always appear in this order.
            final StringBuilder sb = new StringBuilder("<html>");

            sb.append("<table><tr><td valign='top'>");
            sb.append("<br><b>Module Status<br>");
            sb.append("<table>");
            sb.append("<tr><td>");
            sb.append("AVAILABLE");
            sb.append(":</td><td>");
            sb.append(Utilities.areBitsSet(status, 1) ? "x" : "");
            sb.append("</td></tr><tr><td>");
            sb.append("ONLINE");
            sb.append(":</td><td>");
            sb.append(Utilities.areBitsSet(status, 2) ? "x" : "");
            sb.append("</td></tr><tr><td>");
            sb.append("CFGDATA");
            sb.append(":</td><td>");
            sb.append(Utilities.areBitsSet(status, 4) ? "x" : "");
            sb.append("</td></tr><tr><td>");
            sb.append("ACTIVE");
            sb.append(":</td><td>");
            sb.append(Utilities.areBitsSet(status, 8) ? "x" : "");
            sb.append("</td></tr><tr><td>");
            sb.append("READY");
            sb.append(":</td><td>");
            sb.append(Utilities.areBitsSet(status, 7) ? "x" : "");
            sb.append("</td></tr><tr><td>");
            sb.append("SERVICEMODE");
            sb.append(":</td><td>");
            sb.append(Utilities.areBitsSet(status, 16) ? "x" : "");
            sb.append("</td></tr><tr><td>");
            sb.append("ERROR");
            sb.append(":</td><td>");
            sb.append(Utilities.areBitsSet(status, 67108864) ? "x" : "");
            sb.append("</td></tr><tr><td>");
            sb.append("ONHOLD");
            sb.append(":</td><td>");
            sb.append(Utilities.areBitsSet(status, 1073741824) ? "x" : "");
            sb.append("</td></tr><tr><td>");
            sb.append("INVALID");
            sb.append(":</td><td>");
            sb.append(Utilities.areBitsSet(status, Integer.MIN_VALUE) ? "x" : "");
            sb.append("</td><td valign='top'>");
            sb.append("</td></tr></table>");

            return sb.toString();
        }

    }

    /**
     * Handles clicks on extender cards, including upgrade cards, which share the descriptor of
     * their base card; cards without a descriptorMap entry are ignored.
     */
    private final class ExtenderClickListener extends MouseAdapter {

        @Override
        public void mouseReleased(final MouseEvent e) {
            if (e.getComponent() instanceof CardPanel) {
                CardPanel cardPanel = (CardPanel) e.getComponent();
                if (descriptorMap.containsKey(cardPanel)) {
                    final ExtenderNode node;
                    try {
                        // A new ExtenderNode is built on every click; an IntrospectionException is
                        // only logged and no event is fired.
                        node = new ExtenderNode(descriptorMap.get(cardPanel));
                        firePropertyChange(PROPERTY_EXTENDER, null, new Node[]{node});
                    } catch (IntrospectionException ex) {
                        LOG.log(Level.WARNING, null, ex);
                    }
                }
            }
        }

    }
}
