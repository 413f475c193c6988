/*
 * Builds and drives a Swing form for SNMP settings: agent settings (the SNMP and SNMPv3 switches,
 * community fields, a fixed agent port) plus two tabs of trap-receiver settings, each bound to its
 * own SnmpData. Property-name strings serve both as model event names and as component keys.
 * Indexed model events are replayed on the event dispatch thread into the matching form, while
 * user edits arrive as data-change events, move to the TeraRequestProcessor thread, are written to
 * NetworkData, SystemConfigData or SnmpData under a temporary threshold, and are committed unless
 * the model is in online config mode. Which components exist, which traps are shown and what is
 * editable depend on the metadata's SNMP variant (Linux, Pic, plain SNMP or matrix), its version,
 * and for a TeraSwitchDataModel on config mode and the SNMP license. removeNotify detaches all
 * four model listeners and nulls model, after which update() returns at once.
 */
package de.welberen.draco.tera.configurationtool.panels.configuration.network;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.resources.SaveResourceBundle;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.ui.text.document.LengthLimitationDocument;
import de.welberen.draco.common.ui.text.document.NumberRangeDocument;
import de.welberen.draco.components.CheckBox;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.DefaultFormPanel;
import de.welberen.draco.components.TextField;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.datacontainer.NetworkData;
import de.welberen.draco.tera.datamodel.datacontainer.SnmpData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.GridBagLayout;
import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.openide.util.NbBundle;

public class SnmpPanel extends DefaultFormPanel {

    /**
     * Key of the text field that shows the SNMPv3 user name; update() fills it and
     * setSnmpAgentComponentsEnabled disables it on every call.
     */
    private static final String PROPERTY_SNMP_V3_USER = "JPanelNetwork.Snmpv3";
    
    /**
     * Trap-receiver property names both tab listeners subscribe to. Each arrives as an indexed
     * event whose index (0 or 1) picks the tab, and the same names are the component keys in both
     * tab forms.
     */
    private static final Collection<String> FORM_UPDATE_LISTENER_PROPERTIES = Arrays.asList(
        "SystemConfigData.SnmpData.Address",
        "SystemConfigData.SnmpData.Port",
        "SystemConfigData.SnmpData.SnmpBits.Trap",
        "SystemConfigData.SnmpData.SnmpBits.SelectAll",
        "SystemConfigData.SnmpData.SnmpBits.Status",
        "SystemConfigData.SnmpData.SnmpBits.Temperature",
        "SystemConfigData.SnmpData.SnmpBits.InsertBoard",
        "SystemConfigData.SnmpData.SnmpBits.RemoveBoard",
        "SystemConfigData.SnmpData.SnmpBits.InvalidBoard",
        "SystemConfigData.SnmpData.SnmpBits.InsertExtender",
        "SystemConfigData.SnmpData.SnmpBits.RemoveExtender",
        "SystemConfigData.SnmpData.SnmpBits.ExtenderStatus",
        "SystemConfigData.SnmpData.SnmpBits.SwitchCommand",
        "SystemConfigData.SnmpData.SnmpBits.LinkStatus",
        "SystemConfigData.SnmpData.SnmpBits.FanTray1",
        "SystemConfigData.SnmpData.SnmpBits.FanTray2",
        "SystemConfigData.SnmpData.SnmpBits.PowerSupply1",
        "SystemConfigData.SnmpData.SnmpBits.PowerSupply2",
        "SystemConfigData.SnmpData.SnmpBits.PowerSupply3",
        "SystemConfigData.SnmpData.SnmpBits.PowerSupply4");

    /**
     * Agent-level property names watched by updateListener; each change is written into this
     * panel's own components and then re-runs the agent enable rules.
     */
    private static final Collection<String> UPDATE_LISTENER_PROPERTIES = Arrays.asList(
        "SystemConfigData.NetworkData.NetworkBits.Snmp",
        "SystemData.ReadOnlyCommunity",
        "SystemData.ReadWriteCommunity",
        "SystemConfigData.NetworkData.NetworkBits.Snmpv3");

    /**
     * Row at which incrementTrapsRowIdx wraps trap checkboxes into the second column. Rows start
     * at 3, so the first column holds rows 3 to 11, nine traps. The same value is the count limit
     * that sets the starting column weight.
     */
    private static final int MAX_TRAPS_PER_COL = 12;

    /**
     * Source of all displayed values and target of all edits; removeNotify sets it to null, which
     * is why update() checks it first. Inner listeners keep their own copy of this reference.
     */
    private TeraConfigDataModel model;
    /**
     * One form per trap receiver; both use the same component keys, and the tab index given to
     * createSnmpTab decides whether a form is fed from getSnmpData or getSnmpData2.
     */
    private DefaultFormPanel snmpTabForm1;
    private DefaultFormPanel snmpTabForm2;
    /**
     * Listeners are kept in fields so removeNotify can detach exactly the instances that were
     * registered with the model.
     */
    private PropertyChangeListener updateListener;
    private PropertyChangeListener enableListener;
    private PropertyChangeListener snmpForm1ChangeListener;
    private PropertyChangeListener snmpForm2ChangeListener;
    /**
     * One model listener per trap tab, stored by tab index in createSnmpTab; removeNotify detaches
     * and clears both slots.
     */
    private final PropertyChangeListener[] formUpdateListeners = new PropertyChangeListener[2];
    /**
     * Passed to TeraRequestProcessor.getDefault to reach the background thread on which user edits
     * are applied to the model.
     */
    private final LookupModifiable lm;

    /**
     * Layout cursor shared by createSnmpTab and incrementTrapsRowIdx: grid row, horizontal weight
     * and column for the next trap checkbox. createSnmpTab resets it at the start of each tab, so
     * the constructor values are overwritten there.
     */
    private int trapsRowIdx;
    private double trapsWeight;
    private int trapsColumnIdx;

    /**
     * Sets the layout cursor and keeps lm and model before initComponent runs, because
     * initComponent builds both tabs and registers listeners that use these fields.
     */
    public SnmpPanel(LookupModifiable lm, TeraConfigDataModel model) {
        this.trapsRowIdx = 3;
        this.trapsWeight = 0.0;
        this.trapsColumnIdx = 0;
        this.lm = lm;
        this.model = model;
        this.initComponent();
    }

    /**
     * Registers the model listeners, adds the agent section, builds the two trap tabs with one
     * SnmpDataChangeListener each, and finally adds a data-change listener on this panel that
     * writes agent edits back. Components are only created here; their values arrive later through
     * update().
     */
    private void initComponent() {
        // Only indexed events are handled; plain PropertyChangeEvents for the same names are
        // ignored. The enable rules run again after each value, so toggling the SNMP bit
        // immediately changes whether the read-only community field is editable.
        model.addPropertyChangeListener(UPDATE_LISTENER_PROPERTIES, updateListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                if (evt instanceof IndexedPropertyChangeEvent) {
                    // Swing components are touched only on the event dispatch thread: on it the
                    // work runs directly, otherwise it is queued with invokeLater using the
                    // captured event values.
                    if (SwingUtilities.isEventDispatchThread()) {
                        update(evt.getPropertyName(), evt.getNewValue());
                        setSnmpAgentComponentsEnabled();
                    } else {
                        SwingUtilities.invokeLater(() -> {
                            update(evt.getPropertyName(), evt.getNewValue());
                            setSnmpAgentComponentsEnabled();
                        });
                    }
                }
            }
        });

        // Reacts to the trap switch without checking event type or index. Unless the model is a
        // SwitchDataModel outside online config mode, it re-enables both tab forms, and
        // setSnmpTabFormEnabled(true) then recomputes address, port and trap bits from each tab's
        // current trap flag.
        model.addPropertyChangeListener("SystemConfigData.SnmpData.SnmpBits.Trap", enableListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent pce) {
                boolean isConfigModeEnabled = (model instanceof SwitchDataModel && ((SwitchDataModel) model).isOnlineConfigModeEnabled());
                if (!(model instanceof SwitchDataModel) || isConfigModeEnabled) {
                    setSnmpTabFormEnabled(true);
                }
            }
        });

        // label width, widened for the Japanese locale
        final int width = (getLocale() == Locale.JAPAN) ? 200 : -1;
        // The device word for both section headings is chosen by isSnmpVersion and inserted into
        // the Group4 and Group5 message patterns.
        final String device = NbBundle.getMessage(JPanelNetwork.class, model.getConfigMetaData().isSnmpVersion() ? "JPanelNetwork.Snmp" : "JPanelNetwork.Matrix");
        addComponent(ComponentFactory.createTitledSeparator(NbBundle.getMessage(JPanelNetwork.class, "JPanelNetwork.Group4", device)));

        // Keyed by NetworkBits.Snmp, the same name the panel's data-change listener and update()
        // use for this checkbox.
        addComponent(ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.NetworkData.NetworkBits.Snmp", width));

        // The SNMPv3 checkbox is added only for the Linux and Pic variants; update() still sends a
        // value under its key for every variant.
        if (model.getConfigMetaData().isSnmpLinuxVersion() || model.getConfigMetaData().isSnmpPicVersion()) {
            addComponent(ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.NetworkData.NetworkBits.Snmpv3"));
        }

        // The document accepts only numbers in 0..65535. update() still writes the fixed value
        // 161, and setSnmpAgentComponentsEnabled keeps the field disabled.
        final ComponentPanel<TextField> cptPort = ComponentFactory.createTfComponent(getBundle(), "SystemConfigData.NetworkData.SnmpAgentPort", width, 152);
        addComponent(cptPort);
        cptPort.getComponent().setDocument(new NumberRangeDocument(0, 65535));
        cptPort.setInfoVisible(false);

        // True only for the plain SNMP variant, with neither Linux nor Pic; then the SNMPv3 user
        // field is left out. Matrix configurations, where isSnmpVersion is false, still get it.
        boolean isSnmpNiosVersion = model.getConfigMetaData().isSnmpVersion()
                && !model.getConfigMetaData().isSnmpLinuxVersion()
                && !model.getConfigMetaData().isSnmpPicVersion();

        if (!isSnmpNiosVersion) {
            addComponent(ComponentFactory.createTfComponent(NbBundle.getBundle(JPanelNetwork.class), "JPanelNetwork.Snmpv3", width, 152));
        }

        // The read-only community field appears from V0400 on, or from V0308 on for Linux and Pic,
        // and takes at most 16 characters. On Linux and Pic, update() fills it with the SNMPv3
        // user name instead of a community.
        if (Version.greaterOrEquals(model.getConfigMetaData().getVersion(), Version.V0400) || (Version.greaterOrEquals(model.getConfigMetaData().getVersion(), Version.V0308) && (model.getConfigMetaData().isSnmpLinuxVersion() || model.getConfigMetaData().isSnmpPicVersion()))) {
            final ComponentPanel<TextField> cp = ComponentFactory.createTfComponent(NbBundle.getBundle(SystemConfigData.class), "SystemData.ReadOnlyCommunity", width, 152);
            addComponent(cp);
            cp.getComponent().setDocument(new LengthLimitationDocument(16));
        }

        // Captured once and shared by the listeners created below: their setters act on this
        // object, while their commit calls look it up again through the model.
        final SystemConfigData systemConfigData = model.getConfigData().getSystemConfigData();

        final String groupTitle = NbBundle.getMessage(JPanelNetwork.class, "JPanelNetwork.Group5", device);
        addComponent(ComponentFactory.createTitledSeparator(groupTitle));

        // The index passed to createSnmpTab ties tab 0 to getSnmpData and tab 1 to getSnmpData2,
        // for incoming indexed events as well as for the SnmpDataChangeListener that writes edits
        // back.
        final JTabbedPane pane = new JTabbedPane();

        snmpTabForm1 = new DefaultFormPanel();
        pane.addTab(NbBundle.getMessage(JPanelNetwork.class, "JPanelNetwork.Tab.SnmpServer1"), createSnmpTab(snmpTabForm1, 0));
        snmpTabForm1.addDataChangeListener(snmpForm1ChangeListener = new SnmpDataChangeListener(systemConfigData.getSnmpData()));

        snmpTabForm2 = new DefaultFormPanel();
        pane.addTab(NbBundle.getMessage(JPanelNetwork.class, "JPanelNetwork.Tab.SnmpServer2"), createSnmpTab(snmpTabForm2, 1));
        snmpTabForm2.addDataChangeListener(snmpForm2ChangeListener = new SnmpDataChangeListener(systemConfigData.getSnmpData2()));

        addComponent(pane);
        // Writes edits of the agent fields back into the model. Work runs on the
        // TeraRequestProcessor thread: it is posted there when the event arrives on another thread
        // and runs in place when already on it.
        this.addDataChangeListener(new PropertyChangeListener() {
            // Private copy of the model reference, so work still queued on the request processor
            // has a model after removeNotify has nulled the panel's field.
            private final TeraConfigDataModel model = SnmpPanel.this.model;

            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                if (!TeraRequestProcessor.getDefault(lm).isRequestProcessorThread()) {
                    TeraRequestProcessor.getDefault(lm).post(() -> {
                        update(evt);
                    });
                } else {
                    update(evt);
                }
            }

            // Applies one edited agent property. NetworkDataPreset1 and systemConfigData are both
            // switched to THRESHOLD_UI_LOCAL_CHANGES while the setter runs and set back to their
            // previous thresholds afterwards.
            private void update(final PropertyChangeEvent evt) {
                final NetworkData networkDataPreset = systemConfigData.getNetworkDataPreset1();
                final String name = evt.getPropertyName();

                // Read before any setter runs; it decides at the end whether the edit is committed
                // here.
                boolean isConfigModeEnabled = (model instanceof SwitchDataModel && ((SwitchDataModel) model).isOnlineConfigModeEnabled());
                final Threshold oldThreshold = networkDataPreset.getThreshold();
                networkDataPreset.setThreshold(NetworkData.THRESHOLD_UI_LOCAL_CHANGES);
                final Threshold oldSystemConfigDataThreshold = systemConfigData.getThreshold();
                systemConfigData.setThreshold(NetworkData.THRESHOLD_UI_LOCAL_CHANGES);
                boolean commit = false;

                // Only these four names set commit; any other name just has the thresholds set and
                // restored. A checkbox counts as on only for Boolean.TRUE, so a null new value
                // clears the bit.
                if ("SystemConfigData.NetworkData.NetworkBits.Snmp".equals(name)) {
                    networkDataPreset.setSNMP(Boolean.TRUE.equals(evt.getNewValue()));
                    commit = true;
                } else if ("SystemConfigData.NetworkData.NetworkBits.Snmpv3".equals(name)) {
                    networkDataPreset.setSnmpV3(Boolean.TRUE.equals(evt.getNewValue()));
                    commit = true;
                } else if ("SystemData.ReadOnlyCommunity".equals(name)) {
                    // String.valueOf stores a null new value as the text null instead of failing.
                    systemConfigData.setReadOnlyCommunity(String.valueOf(evt.getNewValue()));
                    commit = true;
                } else if ("SystemData.ReadWriteCommunity".equals(name)) {
                    systemConfigData.setReadWriteCommunity(String.valueOf(evt.getNewValue()));
                    commit = true;
                }

                // Restored before the commit, so the objects are back at their previous thresholds
                // while the commit names THRESHOLD_UI_LOCAL_CHANGES explicitly.
                networkDataPreset.setThreshold(oldThreshold);
                systemConfigData.setThreshold(oldSystemConfigDataThreshold);

                // A recognized edit is committed at once unless the model is a SwitchDataModel in
                // online config mode; in that case it stays uncommitted here.
                if (commit && !isConfigModeEnabled) {
                    model.getConfigData().getSystemConfigData().commit(NetworkData.THRESHOLD_UI_LOCAL_CHANGES);
                }
            }
        });
    }

    /**
     * Builds one trap-receiver tab and registers the model listener that keeps formPanel current.
     * index is both this listener's slot in formUpdateListeners and the event index this tab
     * answers to.
     */
    private JPanel createSnmpTab(final DefaultFormPanel formPanel, final int index) {
        model.addPropertyChangeListener(FORM_UPDATE_LISTENER_PROPERTIES, formUpdateListeners[index] = new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                if (evt instanceof IndexedPropertyChangeEvent) {
                    // Events for the other receiver carry the other index and are dropped, so each
                    // model change reaches one tab. Example: a Port event with index 1 updates
                    // snmpTabForm2 only.
                    if (index == IndexedPropertyChangeEvent.class.cast(evt).getIndex()) {
                        if (SwingUtilities.isEventDispatchThread()) {
                            formPanel.update(evt.getPropertyName(), evt.getNewValue());
                        } else {
                            SwingUtilities.invokeLater(() -> formPanel.update(evt.getPropertyName(), evt.getNewValue()));
                        }
                    }
                }
            }
        });

        final JPanel serverPanel = new JPanel(new GridBagLayout());
        serverPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
        // label width, widened for the Japanese locale
        final int width = (getLocale() == Locale.JAPAN) ? 220 : -1;

        // cpChk is reused for the trap switch and for each trap checkbox; each one is placed in
        // serverPanel's grid and also registered in formPanel, whose update and setEnabled calls
        // address it by property name.
        ComponentPanel<CheckBox> cpChk;

        // trap checkbox
        serverPanel.add(cpChk = ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.SnmpData.SnmpBits.Trap", width), ComponentFactory.createFormGridBagConstraint(0, 0, 0.0));
        cpChk.setToolTipEnabled(true);
        cpChk.setInfoVisible(false);
        formPanel.addComponent(cpChk, false);

        // ip and port tf
        serverPanel.add(ComponentFactory.createIpTextFieldPortPanel(formPanel, getBundle(), "SystemConfigData.SnmpData.Address", "SystemConfigData.SnmpData.Port", width, true), ComponentFactory.createFormGridBagConstraint(0, 1, 0.0));

        // Variant flags read once per tab; the variant decides which traps are shown and which
        // bundle supplies some labels.
        final boolean isSnmp = model.getConfigMetaData().isSnmpVersion();
        final boolean isSnmpLinux = model.getConfigMetaData().isSnmpLinuxVersion();
        final boolean isSnmpPic = model.getConfigMetaData().isSnmpPicVersion();

        // Trap list in display order: label bundle, property name, minimum version, then support
        // flags for matrix, plain SNMP, Linux and Pic. When isSnmpVersion is true, several labels
        // come from the JPanelNetwork bundle.
        final List<Trap> traps = new ArrayList<Trap>();
        traps.add(new Trap(getBundle(), "SystemConfigData.SnmpData.SnmpBits.SelectAll", Version.V0304, true, true, false, false));
        traps.add(new Trap(isSnmp ? NbBundle.getBundle(JPanelNetwork.class) : getBundle(), "SystemConfigData.SnmpData.SnmpBits.Status", Version.V0304, true, true, true, true));
        traps.add(new Trap(getBundle(), "SystemConfigData.SnmpData.SnmpBits.Temperature", Version.V0304, true, true, true, true));
        traps.add(new Trap(isSnmp ? NbBundle.getBundle(JPanelNetwork.class) : getBundle(), "SystemConfigData.SnmpData.SnmpBits.InsertBoard", Version.V0304, true, true, true, true));
        traps.add(new Trap(isSnmp ? NbBundle.getBundle(JPanelNetwork.class) : getBundle(), "SystemConfigData.SnmpData.SnmpBits.RemoveBoard", Version.V0304, true, true, true, true));
        traps.add(new Trap(isSnmp ? NbBundle.getBundle(JPanelNetwork.class) : getBundle(), "SystemConfigData.SnmpData.SnmpBits.InvalidBoard", Version.V0304, true, true, true, true));
        traps.add(new Trap(getBundle(), "SystemConfigData.SnmpData.SnmpBits.InsertExtender", Version.V0304, true, true, false, false));
        traps.add(new Trap(getBundle(), "SystemConfigData.SnmpData.SnmpBits.RemoveExtender", Version.V0304, true, true, false, false));
        traps.add(new Trap(getBundle(), "SystemConfigData.SnmpData.SnmpBits.ExtenderStatus", Version.V0308, true, true, true, true));
        traps.add(new Trap(getBundle(), "SystemConfigData.SnmpData.SnmpBits.LinkStatus", Version.V0307, false, true, true, true));
        traps.add(new Trap(getBundle(), "SystemConfigData.SnmpData.SnmpBits.SwitchCommand", Version.V0304, true, false, false, false));
        traps.add(new Trap(isSnmp ? NbBundle.getBundle(JPanelNetwork.class) : getBundle(), "SystemConfigData.SnmpData.SnmpBits.FanTray1", Version.V0304, true, false, true, true));
        traps.add(new Trap(getBundle(), "SystemConfigData.SnmpData.SnmpBits.FanTray2", Version.V0304, true, false, false, false));
        traps.add(new Trap(isSnmp ? NbBundle.getBundle(JPanelNetwork.class) : getBundle(), "SystemConfigData.SnmpData.SnmpBits.PowerSupply1", Version.V0304, true, true, true, true));
        traps.add(new Trap(getBundle(), "SystemConfigData.SnmpData.SnmpBits.PowerSupply2", Version.V0304, true, true, false, true));
        traps.add(new Trap(getBundle(), "SystemConfigData.SnmpData.SnmpBits.PowerSupply3", Version.V0304, true, false, false, false));
        traps.add(new Trap(getBundle(), "SystemConfigData.SnmpData.SnmpBits.PowerSupply4", Version.V0304, true, false, false, false));

        // The first pass only counts the traps this configuration shows, so the weight is known
        // before any checkbox is placed. A trap is shown when the version reaches its minimum and
        // the variant's flag is set, tested in the order Linux, Pic, plain SNMP, otherwise matrix;
        // LinkStatus, for example, has matrix flag false.
        int enabledTraps = 0;
        for (final Trap trap : traps) {
            if (Version.greaterOrEquals(model.getConfigMetaData().getVersion(), trap.getSupportedVersion())) {
                if ((isSnmpLinux ? trap.isSnmpLinuxSupport() : (isSnmpPic ? trap.isSnmpPicSupport() : (isSnmp ? trap.isSnmpSupport() : trap.isMatrixSupport())))) {
                    // supported trap
                    enabledTraps++;
                }
            }
        }

        // Reset per tab so the second tab starts again at row 3, column 0. The weight is 1.0 when
        // at most twelve traps are shown and 0.0 otherwise.
        trapsRowIdx = 3;
        trapsColumnIdx = 0;
        trapsWeight = enabledTraps <= MAX_TRAPS_PER_COL ? 1.0D : 0.0D;
        // Places each shown trap at the cursor and advances it. Example: a matrix at V0308 or
        // later shows 16 traps, so the weight starts at 0.0; nine fill column 0 rows 3 to 11, the
        // step to 12 moves the cursor to column 2 row 4 with weight 1.0, and the other seven fill
        // rows 4 to 10.
        for (final Trap trap : traps) {
            if (Version.greaterOrEquals(model.getConfigMetaData().getVersion(), trap.getSupportedVersion())) {
                if (isSnmpLinux ? trap.isSnmpLinuxSupport() : (isSnmpPic ? trap.isSnmpPicSupport() : (isSnmp ? trap.isSnmpSupport() : trap.isMatrixSupport()))) {
                    // supported trap
                    serverPanel.add(cpChk = ComponentFactory.createCkbComponent(trap.getBundle(), trap.getName(), width), ComponentFactory.createFormGridBagConstraint(trapsColumnIdx, trapsRowIdx, trapsWeight));
                    cpChk.setToolTipEnabled(true);
                    cpChk.setInfoVisible(false);
                    formPanel.addComponent(cpChk, false);
                    incrementTrapsRowIdx();
                }
            }
        }
        // Called after the loop because the spacer's weight depends on the column the cursor ended
        // in.
        finishTrapsCreation(serverPanel);

        return serverPanel;
    }

    /**
     * Moves the cursor down one row; on reaching MAX_TRAPS_PER_COL it jumps to column 2, row 4,
     * weight 1.0. The jump comes with the increment after the ninth trap even when no tenth
     * follows, so a variant showing exactly nine traps still ends with trapsColumnIdx at 2.
     */
    private void incrementTrapsRowIdx() {
        // distribute components to two columns if to many for column 1
        ++trapsRowIdx;
        if (trapsRowIdx == MAX_TRAPS_PER_COL) {
            trapsWeight = 1.0;
            // Row 4 rather than 3, so the second column starts one row lower than the first.
            trapsRowIdx = 4;
            trapsColumnIdx = 2;
        }
    }

    /**
     * Puts a spacer, created with 60, in column 1 of row 0 between the two trap columns. It gets
     * weight 1 only when the cursor stayed in column 0; otherwise it gets 0.0, and the
     * second-column checkboxes, placed with weight 1.0, take the spare width.
     */
    private void finishTrapsCreation(final JPanel serverPanel) {
        // spacer in column 1
        serverPanel.add(ComponentFactory.createSpacer(60), ComponentFactory.createFormGridBagConstraint(1, 0, trapsColumnIdx == 2 ? 0.0 : 1));
    }

    /**
     * Wraps the SnmpData bundle in a new SaveResourceBundle on every call; most tab labels are
     * resolved through it by their property names.
     */
    private ResourceBundle getBundle() {
        return new SaveResourceBundle(NbBundle.getBundle(SnmpData.class));
    }

    /**
     * Detaches both tab data listeners and all four model listeners, then nulls model so later
     * update() calls return early. Inner listeners hold their own model copy, so work already
     * posted to the request processor still finds it. The null checks make a repeated call skip
     * what was already removed.
     */
    @Override
    public void removeNotify() {
        if (snmpForm1ChangeListener != null) {
            snmpTabForm1.removeDataChangeListener(snmpForm1ChangeListener);
            snmpForm1ChangeListener = null;
        }

        if (snmpForm2ChangeListener != null) {
            snmpTabForm2.removeDataChangeListener(snmpForm2ChangeListener);
            snmpForm2ChangeListener = null;
        }

        if (model != null) {
            if (formUpdateListeners[0] != null) {
                model.removePropertyChangeListener(FORM_UPDATE_LISTENER_PROPERTIES, formUpdateListeners[0]);
                formUpdateListeners[0] = null;
            }
            if (formUpdateListeners[1] != null) {
                model.removePropertyChangeListener(FORM_UPDATE_LISTENER_PROPERTIES, formUpdateListeners[1]);
                formUpdateListeners[1] = null;
            }

            model.removePropertyChangeListener("SystemConfigData.SnmpData.SnmpBits.Trap", enableListener);
            model.removePropertyChangeListener(UPDATE_LISTENER_PROPERTIES, updateListener);
            enableListener = null;
            updateListener = null;
            model = null;
        }
        super.removeNotify();
    }

    /**
     * Sets enable states first, then every value from the model. For a TeraSwitchDataModel, agent
     * fields and trap tabs are editable only in online config mode with an SNMP license, and the
     * SNMP switch and read-only community are also locked on Linux and Pic; any other model gets
     * everything enabled.
     */
    @Override
    public void update() {
        if (model == null) {
            return;
        }
        final SystemConfigData systemConfigData = model.getConfigData().getSystemConfigData();
        boolean isSnmpLinux = model.getConfigMetaData().isSnmpLinuxVersion();
        boolean isSnmpPic = model.getConfigMetaData().isSnmpPicVersion();

        if (model instanceof TeraSwitchDataModel) {
            final boolean isConfigModeEnabled = ((TeraSwitchDataModel) model).isOnlineConfigModeEnabled();
            boolean hasLicenseSnmp = ((TeraSwitchDataModel) model).getLicenseData().hasLicenseSnmp();
            setEnabled("SystemConfigData.NetworkData.NetworkBits.Snmp", isConfigModeEnabled && hasLicenseSnmp && !isSnmpLinux && !isSnmpPic);
            setEnabled("SystemConfigData.NetworkData.NetworkBits.Snmpv3", isConfigModeEnabled && hasLicenseSnmp);
            setEnabled("SystemData.ReadOnlyCommunity", isConfigModeEnabled && hasLicenseSnmp && !isSnmpLinux && !isSnmpPic);
            setEnabled("SystemData.ReadWriteCommunity", isConfigModeEnabled && hasLicenseSnmp);
            setSnmpTabFormEnabled(isConfigModeEnabled && hasLicenseSnmp);
        } else {
            setEnabled("SystemConfigData.NetworkData.NetworkBits.Snmp", true);
            setEnabled("SystemConfigData.NetworkData.NetworkBits.Snmpv3", true);
            setEnabled("SystemData.ReadOnlyCommunity", true);
            setEnabled("SystemData.ReadWriteCommunity", true);
            setSnmpTabFormEnabled(true);
        }

        // Runs after the setEnabled calls above and overrides the read-only community's state with
        // its own rule, so the SNMP bit has the last word.
        setSnmpAgentComponentsEnabled();

        // The SNMPv3 user is the first user with the SNMP right in getUserDatas order; with no
        // such user, the localized not-configured text is shown.
        String snmpv3UserName;
        snmpv3UserName = NbBundle.getMessage(JPanelNetwork.class, "JPanelNetwork.notconfigured");
        if (model != null) {
            for (final UserData userData : model.getConfigData().getUserDatas()) {
                if (userData.hasRightSNMP()) {
                    snmpv3UserName = userData.getName();
                    break;
                }
            }
        }

        // Agent values come from NetworkDataPreset1 and systemConfigData under the same keys that
        // the data-change listener writes back.
        update("SystemConfigData.NetworkData.NetworkBits.Snmp", systemConfigData.getNetworkDataPreset1().isSNMP());
        update("SystemConfigData.NetworkData.NetworkBits.Snmpv3", systemConfigData.getNetworkDataPreset1().isSnmpV3());
        if (isSnmpLinux || isSnmpPic) {
            // Linux and Pic SNMP show the SNMPv3 user instead of the community
            update("SystemData.ReadOnlyCommunity", snmpv3UserName);
        } else {
            update("SystemData.ReadOnlyCommunity", systemConfigData.getReadOnlyCommunity());
        }
        update("SystemData.ReadWriteCommunity", systemConfigData.getReadWriteCommunity());
        // agent port is fixed
        update("SystemConfigData.NetworkData.SnmpAgentPort", 161);
        update(PROPERTY_SNMP_V3_USER, snmpv3UserName);

        // Tab 1 is filled from getSnmpData, each value under the key its component was created
        // with.
        snmpTabForm1.update("SystemConfigData.SnmpData.SnmpBits.Trap", systemConfigData.getSnmpData().isTrapEnabled());
        snmpTabForm1.update("SystemConfigData.SnmpData.Address", systemConfigData.getSnmpData().getAddress());
        if (Version.greaterOrEquals(model.getConfigMetaData().getVersion(), Version.V0305)) {
            snmpTabForm1.update("SystemConfigData.SnmpData.Port", systemConfigData.getSnmpData().getPort());
        } else {
            // trap port is fixed on older versions
            snmpTabForm1.update("SystemConfigData.SnmpData.Port", TeraConstants.SNMP_TRAP_PORT);
        }
        snmpTabForm1.update("SystemConfigData.SnmpData.SnmpBits.SelectAll", systemConfigData.getSnmpData().isSelectAllEnabled());
        snmpTabForm1.update("SystemConfigData.SnmpData.SnmpBits.Status", systemConfigData.getSnmpData().isStatusEnabled());
        snmpTabForm1.update("SystemConfigData.SnmpData.SnmpBits.Temperature", systemConfigData.getSnmpData().isTemperatureEnabled());
        snmpTabForm1.update("SystemConfigData.SnmpData.SnmpBits.InsertBoard", systemConfigData.getSnmpData().isInsertBoardEnabled());
        snmpTabForm1.update("SystemConfigData.SnmpData.SnmpBits.RemoveBoard", systemConfigData.getSnmpData().isRemoveBoardEnabled());
        snmpTabForm1.update("SystemConfigData.SnmpData.SnmpBits.InvalidBoard", systemConfigData.getSnmpData().isInvalidBoardEnabled());
        snmpTabForm1.update("SystemConfigData.SnmpData.SnmpBits.InsertExtender", systemConfigData.getSnmpData().isInsertExtenderEnabled());
        snmpTabForm1.update("SystemConfigData.SnmpData.SnmpBits.RemoveExtender", systemConfigData.getSnmpData().isRemoveExtenderEnabled());
        snmpTabForm1.update("SystemConfigData.SnmpData.SnmpBits.ExtenderStatus", systemConfigData.getSnmpData().isExtenderStatusEnabled());
        snmpTabForm1.update("SystemConfigData.SnmpData.SnmpBits.SwitchCommand", systemConfigData.getSnmpData().isSwitchCommandEnabled());
        snmpTabForm1.update("SystemConfigData.SnmpData.SnmpBits.LinkStatus", systemConfigData.getSnmpData().isLinkStatusEnabled());
        snmpTabForm1.update("SystemConfigData.SnmpData.SnmpBits.FanTray1", systemConfigData.getSnmpData().isFanTray1Enabled());
        snmpTabForm1.update("SystemConfigData.SnmpData.SnmpBits.FanTray2", systemConfigData.getSnmpData().isFanTray2Enabled());
        snmpTabForm1.update("SystemConfigData.SnmpData.SnmpBits.PowerSupply1", systemConfigData.getSnmpData().isPowerSupply1Enabled());
        snmpTabForm1.update("SystemConfigData.SnmpData.SnmpBits.PowerSupply2", systemConfigData.getSnmpData().isPowerSupply2Enabled());
        snmpTabForm1.update("SystemConfigData.SnmpData.SnmpBits.PowerSupply3", systemConfigData.getSnmpData().isPowerSupply3Enabled());
        snmpTabForm1.update("SystemConfigData.SnmpData.SnmpBits.PowerSupply4", systemConfigData.getSnmpData().isPowerSupply4Enabled());

        // Tab 2 is filled the same way from getSnmpData2.
        if (snmpTabForm2 != null) {
            snmpTabForm2.update("SystemConfigData.SnmpData.SnmpBits.Trap", systemConfigData.getSnmpData2().isTrapEnabled());
            snmpTabForm2.update("SystemConfigData.SnmpData.Address", systemConfigData.getSnmpData2().getAddress());
            if (Version.greaterOrEquals(model.getConfigMetaData().getVersion(), Version.V0305)) {
                snmpTabForm2.update("SystemConfigData.SnmpData.Port", systemConfigData.getSnmpData2().getPort());
            } else {
                snmpTabForm2.update("SystemConfigData.SnmpData.Port", TeraConstants.SNMP_TRAP_PORT);
            }
            snmpTabForm2.update("SystemConfigData.SnmpData.SnmpBits.Status", systemConfigData.getSnmpData2().isStatusEnabled());
            snmpTabForm2.update("SystemConfigData.SnmpData.SnmpBits.Temperature", systemConfigData.getSnmpData2().isTemperatureEnabled());
            snmpTabForm2.update("SystemConfigData.SnmpData.SnmpBits.InsertBoard", systemConfigData.getSnmpData2().isInsertBoardEnabled());
            snmpTabForm2.update("SystemConfigData.SnmpData.SnmpBits.RemoveBoard", systemConfigData.getSnmpData2().isRemoveBoardEnabled());
            snmpTabForm2.update("SystemConfigData.SnmpData.SnmpBits.InvalidBoard", systemConfigData.getSnmpData2().isInvalidBoardEnabled());
            snmpTabForm2.update("SystemConfigData.SnmpData.SnmpBits.InsertExtender", systemConfigData.getSnmpData2().isInsertExtenderEnabled());
            snmpTabForm2.update("SystemConfigData.SnmpData.SnmpBits.RemoveExtender", systemConfigData.getSnmpData2().isRemoveExtenderEnabled());
            snmpTabForm2.update("SystemConfigData.SnmpData.SnmpBits.ExtenderStatus", systemConfigData.getSnmpData2().isExtenderStatusEnabled());
            snmpTabForm2.update("SystemConfigData.SnmpData.SnmpBits.SwitchCommand", systemConfigData.getSnmpData2().isSwitchCommandEnabled());
            snmpTabForm2.update("SystemConfigData.SnmpData.SnmpBits.LinkStatus", systemConfigData.getSnmpData2().isLinkStatusEnabled());
            snmpTabForm2.update("SystemConfigData.SnmpData.SnmpBits.FanTray1", systemConfigData.getSnmpData2().isFanTray1Enabled());
            snmpTabForm2.update("SystemConfigData.SnmpData.SnmpBits.FanTray2", systemConfigData.getSnmpData2().isFanTray2Enabled());
            snmpTabForm2.update("SystemConfigData.SnmpData.SnmpBits.PowerSupply1", systemConfigData.getSnmpData2().isPowerSupply1Enabled());
            snmpTabForm2.update("SystemConfigData.SnmpData.SnmpBits.PowerSupply2", systemConfigData.getSnmpData2().isPowerSupply2Enabled());
            snmpTabForm2.update("SystemConfigData.SnmpData.SnmpBits.PowerSupply3", systemConfigData.getSnmpData2().isPowerSupply3Enabled());
            snmpTabForm2.update("SystemConfigData.SnmpData.SnmpBits.PowerSupply4", systemConfigData.getSnmpData2().isPowerSupply4Enabled());
        }
    }

    /**
     * Applies the rules tied to the SNMP bit of NetworkDataPreset1: the read-only community is
     * editable only while SNMP is on, and for a TeraSwitchDataModel also only in online config
     * mode and not on Linux or Pic. The port and SNMPv3 user fields show values update() computes
     * and are always disabled. model is used without a null check.
     */
    private void setSnmpAgentComponentsEnabled() {
        final boolean enabled = model.getConfigData().getSystemConfigData().getNetworkDataPreset1().isSNMP();
        boolean isSnmpLinux = model.getConfigMetaData().isSnmpLinuxVersion();
        boolean isSnmpPic = model.getConfigMetaData().isSnmpPicVersion();
        if (model instanceof TeraSwitchDataModel) {
            boolean isConfigModeEnabled = ((TeraSwitchDataModel) model).isOnlineConfigModeEnabled();
            setEnabled("SystemData.ReadOnlyCommunity", enabled && isConfigModeEnabled && !isSnmpLinux && !isSnmpPic);
        } else {
            setEnabled("SystemData.ReadOnlyCommunity", enabled);
        }
        setEnabled("SystemConfigData.NetworkData.SnmpAgentPort", false);
        setEnabled(PROPERTY_SNMP_V3_USER, false);
    }

    /**
     * The trap switch follows the given flag directly, while address, port and the single trap
     * bits also need that tab's own trap flag. Example: enabled true with
     * getSnmpData().isTrapEnabled() false leaves only tab 1's trap switch editable. Trap bits stay
     * locked on Linux, where the trap switch sets them all.
     */
    private void setSnmpTabFormEnabled(final boolean enabled) {
        final SystemConfigData systemConfigData = model.getConfigData().getSystemConfigData();
        final boolean snmp1trapsEnabled = systemConfigData.getSnmpData().isTrapEnabled();
        boolean isSnmpLinux = model.getConfigMetaData().isSnmpLinuxVersion();

        snmpTabForm1.setEnabled("SystemConfigData.SnmpData.SnmpBits.Trap", enabled);
        snmpTabForm1.setEnabled("SystemConfigData.SnmpData.Address", enabled && snmp1trapsEnabled);
        if (Version.greaterOrEquals(model.getConfigMetaData().getVersion(), Version.V0305)) {
            snmpTabForm1.setEnabled("SystemConfigData.SnmpData.Port", enabled && snmp1trapsEnabled);
        } else {
            // port not configurable on older versions
            snmpTabForm1.setEnabled("SystemConfigData.SnmpData.Port", false);
        }
        snmpTabForm1.setEnabled("SystemConfigData.SnmpData.SnmpBits.SelectAll", enabled && snmp1trapsEnabled && !isSnmpLinux);
        snmpTabForm1.setEnabled("SystemConfigData.SnmpData.SnmpBits.Status", enabled && snmp1trapsEnabled && !isSnmpLinux);
        snmpTabForm1.setEnabled("SystemConfigData.SnmpData.SnmpBits.Temperature", enabled && snmp1trapsEnabled && !isSnmpLinux);
        snmpTabForm1.setEnabled("SystemConfigData.SnmpData.SnmpBits.InsertBoard", enabled && snmp1trapsEnabled && !isSnmpLinux);
        snmpTabForm1.setEnabled("SystemConfigData.SnmpData.SnmpBits.RemoveBoard", enabled && snmp1trapsEnabled && !isSnmpLinux);
        snmpTabForm1.setEnabled("SystemConfigData.SnmpData.SnmpBits.InvalidBoard", enabled && snmp1trapsEnabled && !isSnmpLinux);
        snmpTabForm1.setEnabled("SystemConfigData.SnmpData.SnmpBits.InsertExtender", enabled && snmp1trapsEnabled && !isSnmpLinux);
        snmpTabForm1.setEnabled("SystemConfigData.SnmpData.SnmpBits.RemoveExtender", enabled && snmp1trapsEnabled && !isSnmpLinux);
        snmpTabForm1.setEnabled("SystemConfigData.SnmpData.SnmpBits.ExtenderStatus", enabled && snmp1trapsEnabled && !isSnmpLinux);
        snmpTabForm1.setEnabled("SystemConfigData.SnmpData.SnmpBits.SwitchCommand", enabled && snmp1trapsEnabled && !isSnmpLinux);
        snmpTabForm1.setEnabled("SystemConfigData.SnmpData.SnmpBits.LinkStatus", enabled && snmp1trapsEnabled && !isSnmpLinux);
        snmpTabForm1.setEnabled("SystemConfigData.SnmpData.SnmpBits.FanTray1", enabled && snmp1trapsEnabled && !isSnmpLinux);
        snmpTabForm1.setEnabled("SystemConfigData.SnmpData.SnmpBits.FanTray2", enabled && snmp1trapsEnabled && !isSnmpLinux);
        snmpTabForm1.setEnabled("SystemConfigData.SnmpData.SnmpBits.PowerSupply1", enabled && snmp1trapsEnabled && !isSnmpLinux);
        snmpTabForm1.setEnabled("SystemConfigData.SnmpData.SnmpBits.PowerSupply2", enabled && snmp1trapsEnabled && !isSnmpLinux);
        snmpTabForm1.setEnabled("SystemConfigData.SnmpData.SnmpBits.PowerSupply3", enabled && snmp1trapsEnabled && !isSnmpLinux);
        snmpTabForm1.setEnabled("SystemConfigData.SnmpData.SnmpBits.PowerSupply4", enabled && snmp1trapsEnabled && !isSnmpLinux);

        // Same rules for tab 2, driven by getSnmpData2().isTrapEnabled().
        if (snmpTabForm2 != null) {
            final boolean snmp2trapsEnabled = systemConfigData.getSnmpData2().isTrapEnabled();
            snmpTabForm2.setEnabled("SystemConfigData.SnmpData.SnmpBits.Trap", enabled);
            snmpTabForm2.setEnabled("SystemConfigData.SnmpData.Address", enabled && snmp2trapsEnabled);
            if (Version.greaterOrEquals(model.getConfigMetaData().getVersion(), Version.V0305)) {
                snmpTabForm2.setEnabled("SystemConfigData.SnmpData.Port", enabled && snmp2trapsEnabled);
            } else {
                snmpTabForm2.setEnabled("SystemConfigData.SnmpData.Port", false);
            }
            snmpTabForm2.setEnabled("SystemConfigData.SnmpData.SnmpBits.SelectAll", enabled && snmp2trapsEnabled && !isSnmpLinux);
            snmpTabForm2.setEnabled("SystemConfigData.SnmpData.SnmpBits.Status", enabled && snmp2trapsEnabled && !isSnmpLinux);
            snmpTabForm2.setEnabled("SystemConfigData.SnmpData.SnmpBits.Temperature", enabled && snmp2trapsEnabled && !isSnmpLinux);
            snmpTabForm2.setEnabled("SystemConfigData.SnmpData.SnmpBits.InsertBoard", enabled && snmp2trapsEnabled && !isSnmpLinux);
            snmpTabForm2.setEnabled("SystemConfigData.SnmpData.SnmpBits.RemoveBoard", enabled && snmp2trapsEnabled && !isSnmpLinux);
            snmpTabForm2.setEnabled("SystemConfigData.SnmpData.SnmpBits.InvalidBoard", enabled && snmp2trapsEnabled && !isSnmpLinux);
            snmpTabForm2.setEnabled("SystemConfigData.SnmpData.SnmpBits.InsertExtender", enabled && snmp2trapsEnabled && !isSnmpLinux);
            snmpTabForm2.setEnabled("SystemConfigData.SnmpData.SnmpBits.RemoveExtender", enabled && snmp2trapsEnabled && !isSnmpLinux);
            snmpTabForm2.setEnabled("SystemConfigData.SnmpData.SnmpBits.ExtenderStatus", enabled && snmp2trapsEnabled && !isSnmpLinux);
            snmpTabForm2.setEnabled("SystemConfigData.SnmpData.SnmpBits.SwitchCommand", enabled && snmp2trapsEnabled && !isSnmpLinux);
            snmpTabForm2.setEnabled("SystemConfigData.SnmpData.SnmpBits.LinkStatus", enabled && snmp2trapsEnabled && !isSnmpLinux);
            snmpTabForm2.setEnabled("SystemConfigData.SnmpData.SnmpBits.FanTray1", enabled && snmp2trapsEnabled && !isSnmpLinux);
            snmpTabForm2.setEnabled("SystemConfigData.SnmpData.SnmpBits.FanTray2", enabled && snmp2trapsEnabled && !isSnmpLinux);
            snmpTabForm2.setEnabled("SystemConfigData.SnmpData.SnmpBits.PowerSupply1", enabled && snmp2trapsEnabled && !isSnmpLinux);
            snmpTabForm2.setEnabled("SystemConfigData.SnmpData.SnmpBits.PowerSupply2", enabled && snmp2trapsEnabled && !isSnmpLinux);
            snmpTabForm2.setEnabled("SystemConfigData.SnmpData.SnmpBits.PowerSupply3", enabled && snmp2trapsEnabled && !isSnmpLinux);
            snmpTabForm2.setEnabled("SystemConfigData.SnmpData.SnmpBits.PowerSupply4", enabled && snmp2trapsEnabled && !isSnmpLinux);
        }
    }

    /**
     * Writes edits from one trap tab into the SnmpData it was built with, so the two tabs never
     * write each other's data. Like the agent listener, it runs on the TeraRequestProcessor
     * thread.
     */
    private final class SnmpDataChangeListener implements PropertyChangeListener {

        private final SnmpData snmpData;
        /**
         * Copied at construction, while SnmpPanel.model is still set, so it outlives removeNotify.
         */
        private final TeraConfigDataModel model = SnmpPanel.this.model;

        SnmpDataChangeListener(final SnmpData snmpData) {
            this.snmpData = snmpData;
        }

        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            // Posts to the request processor unless already on it, so the setters and the commit
            // below always run on that thread.
            if (!TeraRequestProcessor.getDefault(lm).isRequestProcessorThread()) {
                TeraRequestProcessor.getDefault(lm).post(() -> {
                    update(evt);
                });
            } else {
                update(evt);
            }
        }

        /**
         * Maps the property name to one SnmpData setter under THRESHOLD_UI_LOCAL_CHANGES, restores
         * the previous threshold, recomputes SelectAll, then commits when the name was recognized
         * and the model is not in online config mode.
         */
        private void update(final PropertyChangeEvent evt) {
            final String name = evt.getPropertyName();
            boolean commit = false;

            boolean isConfigModeEnabled = (model instanceof SwitchDataModel && ((SwitchDataModel) model).isOnlineConfigModeEnabled());
            final Threshold oldSnmpDataThreshold = snmpData.getThreshold();
            snmpData.setThreshold(NetworkData.THRESHOLD_UI_LOCAL_CHANGES);

            // A checkbox counts as on only for Boolean.TRUE; any other value, including null,
            // turns the bit off.
            if ("SystemConfigData.SnmpData.SnmpBits.Trap".equals(name)) {
                boolean isSnmpLinux = model.getConfigMetaData().isSnmpLinuxVersion();
                snmpData.setTrapEnabled(Boolean.TRUE.equals(evt.getNewValue()));

                // on Linux SNMP the trap switch toggles all single traps as well
                if (isSnmpLinux) {
                    setTrapsEnabled(Boolean.TRUE.equals(evt.getNewValue()));
                }
                commit = true;
            } else if ("SystemConfigData.SnmpData.Address".equals(name)) {
                // The cast requires the event value to be a byte array, as the address field
                // delivers it.
                snmpData.setAddress((byte[]) evt.getNewValue());
                commit = true;
            } else if ("SystemConfigData.SnmpData.Port".equals(name) && !"".equals(evt.getNewValue())) {
                snmpData.setPort(getInteger(evt.getNewValue()));
                commit = true;
            } else if ("SystemConfigData.SnmpData.SnmpBits.SelectAll".equals(name)) {
                setTrapsEnabled(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if ("SystemConfigData.SnmpData.SnmpBits.Status".equals(name)) {
                snmpData.setStatusEnabled(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if ("SystemConfigData.SnmpData.SnmpBits.Temperature".equals(name)) {
                snmpData.setTemperatureEnabled(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if ("SystemConfigData.SnmpData.SnmpBits.InsertBoard".equals(name)) {
                snmpData.setInsertBoardEnabled(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if ("SystemConfigData.SnmpData.SnmpBits.RemoveBoard".equals(name)) {
                snmpData.setRemoveBoardEnabled(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if ("SystemConfigData.SnmpData.SnmpBits.InvalidBoard".equals(name)) {
                snmpData.setInvalidBoardEnabled(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if ("SystemConfigData.SnmpData.SnmpBits.InsertExtender".equals(name)) {
                snmpData.setInsertExtenderEnabled(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if ("SystemConfigData.SnmpData.SnmpBits.RemoveExtender".equals(name)) {
                snmpData.setRemoveExtenderEnabled(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if ("SystemConfigData.SnmpData.SnmpBits.ExtenderStatus".equals(name)) {
                snmpData.setExtenderStatusEnabled(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if ("SystemConfigData.SnmpData.SnmpBits.SwitchCommand".equals(name)) {
                snmpData.setSwitchCommandEnabled(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if ("SystemConfigData.SnmpData.SnmpBits.LinkStatus".equals(name)) {
                snmpData.setLinkStatusEnabled(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if ("SystemConfigData.SnmpData.SnmpBits.FanTray1".equals(name)) {
                snmpData.setFanTray1Enabled(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if ("SystemConfigData.SnmpData.SnmpBits.FanTray2".equals(name)) {
                snmpData.setFanTray2Enabled(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if ("SystemConfigData.SnmpData.SnmpBits.PowerSupply1".equals(name)) {
                snmpData.setPowerSupply1Enabled(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if ("SystemConfigData.SnmpData.SnmpBits.PowerSupply2".equals(name)) {
                snmpData.setPowerSupply2Enabled(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if ("SystemConfigData.SnmpData.SnmpBits.PowerSupply3".equals(name)) {
                snmpData.setPowerSupply3Enabled(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if ("SystemConfigData.SnmpData.SnmpBits.PowerSupply4".equals(name)) {
                snmpData.setPowerSupply4Enabled(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            }
            // Restored before validateTraps, so the SelectAll recomputation runs under the
            // object's previous threshold, not the UI-local one.
            snmpData.setThreshold(oldSnmpDataThreshold);

            // Runs for every event, recognized or not, keeping SelectAll equal to the AND of the
            // traps the variant uses.
            validateTraps();

            if (commit && !isConfigModeEnabled) {
                model.getConfigData().getSystemConfigData().commit(NetworkData.THRESHOLD_UI_LOCAL_CHANGES);
            }
        }

        /**
         * Sets SelectAll and every trap the variant uses to one value. With isSnmpVersion true,
         * LinkStatus is set; otherwise SwitchCommand, both fan trays and power supplies 3 and 4
         * are. The rest are set in both cases, the same split validateTraps checks, so a call with
         * true makes SelectAll come out true.
         */
        private void setTrapsEnabled(final boolean enabled) {
            final boolean isSnmp = model.getConfigMetaData().isSnmpVersion();

            snmpData.setSelectAllEnabled(enabled);
            snmpData.setStatusEnabled(enabled);
            snmpData.setTemperatureEnabled(enabled);
            snmpData.setInsertBoardEnabled(enabled);
            snmpData.setRemoveBoardEnabled(enabled);
            snmpData.setInvalidBoardEnabled(enabled);
            snmpData.setInsertExtenderEnabled(enabled);
            snmpData.setRemoveExtenderEnabled(enabled);
            snmpData.setExtenderStatusEnabled(enabled);
            if (!isSnmp) {
                snmpData.setSwitchCommandEnabled(enabled);
                snmpData.setFanTray1Enabled(enabled);
                snmpData.setFanTray2Enabled(enabled);
                snmpData.setPowerSupply3Enabled(enabled);
                snmpData.setPowerSupply4Enabled(enabled);
            } else {
                snmpData.setLinkStatusEnabled(enabled);
            }
            snmpData.setPowerSupply1Enabled(enabled);
            snmpData.setPowerSupply2Enabled(enabled);
        }

        /**
         * Recomputes SelectAll from the single traps. With isSnmpVersion true it ignores
         * SwitchCommand, both fan trays and power supplies 3 and 4 but requires LinkStatus;
         * otherwise it is the reverse. Example: unchecking Temperature makes the AND false, so
         * SelectAll is cleared in the same update.
         */
        private void validateTraps() {
            // model is this listener's own reference, so work posted to the request processor
            // still has it after removeNotify.
            if (model != null) {
                final boolean isSnmp = model.getConfigMetaData().isSnmpVersion();
                final boolean enabled = snmpData.isStatusEnabled()
                        && snmpData.isTemperatureEnabled()
                        && snmpData.isInsertBoardEnabled()
                        && snmpData.isRemoveBoardEnabled()
                        && snmpData.isInvalidBoardEnabled()
                        && snmpData.isInsertExtenderEnabled()
                        && snmpData.isRemoveExtenderEnabled()
                        && snmpData.isExtenderStatusEnabled()
                        && (isSnmp || snmpData.isSwitchCommandEnabled())
                        && (!isSnmp || snmpData.isLinkStatusEnabled())
                        && (isSnmp || snmpData.isFanTray1Enabled())
                        && (isSnmp || snmpData.isFanTray2Enabled())
                        && snmpData.isPowerSupply1Enabled()
                        && snmpData.isPowerSupply2Enabled()
                        && (isSnmp || snmpData.isPowerSupply3Enabled())
                        && (isSnmp || snmpData.isPowerSupply4Enabled());
                snmpData.setSelectAllEnabled(enabled);
            }
        }
    }

    /**
     * Fixed description of one trap checkbox: label bundle, property key, minimum version and one
     * support flag per variant. createSnmpTab reads the list twice, once to count and once to
     * place.
     */
    private final class Trap {
        private final ResourceBundle bundle;
        private final String name;
        /**
         * Compared through Version.greaterOrEquals; the trap is shown only when the configuration
         * version is at least this value.
         */
        private final int supportedVersion;
        /**
         * Which flag applies is chosen in createSnmpTab: Linux first, then Pic, then plain SNMP,
         * otherwise matrix.
         */
        private final boolean matrixSupport;
        private final boolean snmpSupport;
        private final boolean snmpLinuxSupport;
        private final boolean snmpPicSupport;

        Trap(final ResourceBundle bundle, final String name, final int supportedVersion, final boolean matrixSupport, final boolean snmpSupport, final boolean snmpLinuxSupport, final boolean snmpPicSupport) {
            this.bundle = bundle;
            this.name = name;
            this.supportedVersion = supportedVersion;
            this.matrixSupport = matrixSupport;
            this.snmpSupport = snmpSupport;
            this.snmpLinuxSupport = snmpLinuxSupport;
            this.snmpPicSupport = snmpPicSupport;
        }

        public ResourceBundle getBundle() {
            return bundle;
        }

        public String getName() {
            return name;
        }

        public int getSupportedVersion() {
            return supportedVersion;
        }

        public boolean isMatrixSupport() {
            return matrixSupport;
        }

        public boolean isSnmpSupport() {
            return snmpSupport;
        }

        public boolean isSnmpLinuxSupport() {
            return snmpLinuxSupport;
        }

        public boolean isSnmpPicSupport() {
            return snmpPicSupport;
        }
    }
}
