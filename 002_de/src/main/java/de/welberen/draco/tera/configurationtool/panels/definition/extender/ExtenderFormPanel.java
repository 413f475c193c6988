/*
 * Edits a single extender record in a form: its ID, name, port, redundant port, fix-port and HDCP
 * flags, the console or CPU it is linked to, and on switch models the matrix location of its
 * ports. initForm builds the components and registers validators for ID, name and port. It also
 * registers an Updater that writes field changes back into the ExtenderData held by the shared
 * ObjectReference on the TeraRequestProcessor thread. updateForm reads the current object and sets
 * each field's value, enabled state and visibility, branching on whether the model is a
 * SwitchDataModel and whether config mode is on. The validators compare the typed values against
 * the active extenders other than the one being edited.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender;

import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.feature.ConfigModeFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.common.ui.component.ContextMenuAdapter;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.text.document.DelegateDocument;
import de.welberen.draco.common.ui.text.document.LengthLimitationDocument;
import de.welberen.draco.common.ui.text.document.NumberRangeDocument;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.CheckBox;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.TextArea;
import de.welberen.draco.components.TextField;
import de.welberen.draco.components.interfaces.FormPanel;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.tera.common.panels.AbstractDefinitionFormPanel;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixDefinitionData;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import org.openide.util.NbBundle;

/**
 * The base class is constructed with the list of component keys this form uses. Those same strings
 * are passed to update, setEnabled and setVisible to address individual fields.
 */
public class ExtenderFormPanel extends AbstractDefinitionFormPanel<ExtenderData> {

    /**
     * Keys into this panel's own resource bundle. LINK1 and LINK2 also act as component keys for
     * the two location text areas.
     */
    private static final String LOCATION_TITLE = "ExtenderFormPanel.Title";
    private static final String LINK1 = "ExtenderFormPanel.Link1";
    private static final String LINK2 = "ExtenderFormPanel.Link2";
    private static final String LINK_MESSAGE = "ExtenderFormPanel.link.message";

    /**
     * Separator above the location areas; updateForm shows it only for non-SNMP switch models.
     */
    private JPanel locationTitle;
    /**
     * Kept as fields because the key listener, the validators and updateForm read them directly;
     * removeNotify sets them back to null.
     */
    private ComponentPanel<TextField> cptCpuCon;
    private ComponentPanel<TextField> cptName;
    private ComponentPanel<TextField> cptID;
    private ComponentPanel<TextField> cptPort;
    
    /**
     * Copied from the system property "default.name.adoption" in initForm; it stays false when
     * that property is absent.
     */
    private boolean nameAdoptionEnabled = false;

    public ExtenderFormPanel(TeraConfigDataModel model, ObjectReference<ExtenderData> objectReference, LookupModifiable lm) {
        super(NbBundle.getBundle(ExtenderData.class), model, objectReference, lm,
                "ExtenderData.Status.Active",
                "ExtenderData.Status.HdcpActive",
                "ExtenderData.ID",
                "ExtenderData.Port",
                "ExtenderData.Name",
                "ExtenderData.CpuCon",
                "ExtenderData.RDPort");
        // Automatic validation in the base class is switched off; the validators registered in
        // initForm do the checking.
        super.setAutoValidate(false);
        setName("ExtenderFormPanel");
    }

    @Override
    protected void initForm() {
        // The left column holds ID, name, port and the status checkboxes in rows 0 to 5. The ID
        // field starts disabled, and updateForm decides when it may be edited.
        addComponent(cptID = ComponentFactory.createTfComponent(getBundle(), "ExtenderData.ID", 90, 175), ComponentFactory.createFormGridBagConstraint(0, 0, 0.0));
        cptID.getComponent().setDocument(new ExtenderNumberRangeDocument());
        cptID.getComponent().setEnabled(false);
        // On each key release the name is rebuilt from the ID, zero-padded to nine digits, so "42"
        // becomes "EXT_000000042". An empty field counts as 0, giving "EXT_000000000". Both
        // InputComponent properties are fired as for a user edit, so listeners pick up the
        // generated name.
        cptID.getComponent().addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                String extenderID = cptID.getComponent().getText();

                Integer id = Integer.valueOf(extenderID.isEmpty() ? "0":extenderID);

                cptName.getComponent().setText(String.format("EXT_%09d", id));
                cptName.getComponent().firePropertyChange("InputComponent.modified", false, true);
                cptName.getComponent().firePropertyChange("InputComponent.changed", false, true);
            }
        });
        addComponent(cptName = ComponentFactory.createTfComponent(getBundle(), "ExtenderData.Name", 90, 175), ComponentFactory.createFormGridBagConstraint(0, 1, 0.0));
        // Replaces the default document so the name length is limited by configuration version
        // (see createLengthLimitationDocument).
        cptName.getComponent().setDocument(createLengthLimitationDocument());
        addComponent(cptPort = ComponentFactory.createTfComponent(getBundle(), "ExtenderData.Port", 90, 175), ComponentFactory.createFormGridBagConstraint(0, 2, 0.0));
        cptPort.getComponent().setEnabled(false);
        // Only values from 0 to 5000 can be typed into the port; the redundant port below uses the
        // same range.
        cptPort.getComponent().setDocument(new NumberRangeDocument(0, 5000));
        ComponentPanel<CheckBox> cpcTransFix;
        addComponent(cpcTransFix = ComponentFactory.createCkbComponent(getBundle(), "ExtenderData.Status.TransparentFixPort", 90), ComponentFactory.createFormGridBagConstraint(0, 3, 0.0));
        cpcTransFix.getComponent().setEnabled(false);
        ComponentPanel<CheckBox> cpcFix;
        addComponent(cpcFix = ComponentFactory.createCkbComponent(getBundle(), "ExtenderData.Status.FixPort", 90), ComponentFactory.createFormGridBagConstraint(0, 4, 0.0));
        cpcFix.getComponent().setEnabled(false);

        // The HDCP checkbox is only created for configurations at version V0401 or newer. It is
        // always read-only.
        if (Version.greaterOrEquals(getModel().getConfigMetaData().getVersion(), Version.V0401)) {
            ComponentPanel<CheckBox> cpcHdcpActive;
            addComponent(cpcHdcpActive = ComponentFactory.createCkbComponent(getBundle(), "ExtenderData.Status.HdcpActive", 90), ComponentFactory.createFormGridBagConstraint(0, 5, 0.0));
            cpcHdcpActive.getComponent().setEnabled(false);
        }

        // Spacer in column 1 separating the left fields from the right column (column 2) that
        // holds the linked device and the redundant port.
        addComponent(ComponentFactory.createSpacer(55), ComponentFactory.createFormGridBagConstraint(1, 0, 0.0));
        addComponent(cptCpuCon = ComponentFactory.createTfComponent(getBundle(), "ExtenderData.CpuCon", 120, 185), ComponentFactory.createFormGridBagConstraint(2, 0, 1.0));
        // The transformer ignores the value it is given and renders the linked console or CPU of
        // the current object as a padded ID plus name.
        cptCpuCon.getComponent().setTransformer(new CpuConTransformer(getObjectReference()));
        cptCpuCon.getComponent().setEnabled(false);
        cptCpuCon.setBorder(BorderFactory.createEmptyBorder());
        
        // Right-clicking the linked-device field offers an action that opens the referenced
        // device.
        ContextMenuAdapter contextMenuAdapter = new ContextMenuAdapter(Arrays.asList(new Action[]{new OpenDeviceAction(getObjectReference())}));
        cptCpuCon.getComponent().addMouseListener(contextMenuAdapter);

        ComponentPanel<TextField> cptRPort;
        addComponent(cptRPort = ComponentFactory.createTfComponent(getBundle(), "ExtenderData.RDPort", 120, 185), ComponentFactory.createFormGridBagConstraint(2, 2, 0.0));
        cptRPort.getComponent().setEnabled(false);
        cptRPort.getComponent().setDocument(new NumberRangeDocument(0, 5000));
        cptRPort.setBorder(BorderFactory.createEmptyBorder());

        // The location separator and both text areas span five columns. Row 7 holds LINK1 (main
        // port) on the left and LINK2 (redundant port) from column 2.
        GridBagConstraints gbc = ComponentFactory.createFormGridBagConstraint(0, 6, 0.0);
        gbc.gridwidth = 5;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        addComponent(locationTitle = ComponentFactory.createTitledSeparator(NbBundle.getMessage(ExtenderFormPanel.class, LOCATION_TITLE)), gbc);
        gbc = ComponentFactory.createFormGridBagConstraint(0, 7, 0.0);
        gbc.gridwidth = 5;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        ComponentPanel<TextArea> cptLink1 = ComponentFactory.createTaComponent(NbBundle.getBundle(ExtenderFormPanel.class), LINK1, 90, 0, 30);
        cptLink1.getComponent().setFont(new Font("Monospaced", Font.PLAIN, 12));
        cptLink1.getComponent().setRows(4);
        cptLink1.getComponent().setColumns(4);
        cptLink1.getComponent().setLineWrap(false);
        addComponent(cptLink1, gbc);
        cptLink1.getComponent().setEnabled(false);
        gbc = ComponentFactory.createFormGridBagConstraint(2, 7, 0.0);
        gbc.gridwidth = 5;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        ComponentPanel<TextArea> cptLink2 = ComponentFactory.createTaComponent(NbBundle.getBundle(ExtenderFormPanel.class), LINK2, 120, 45, 30);
        cptLink2.getComponent().setFont(new Font("Monospaced", Font.PLAIN, 12));
        cptLink2.getComponent().setRows(4);
        cptLink2.getComponent().setColumns(4);
        cptLink2.getComponent().setLineWrap(false);
        addComponent(cptLink2, gbc);
        cptLink2.getComponent().setEnabled(false);
        cptLink2.setBorder(BorderFactory.createEmptyBorder());
        
        // Boolean.parseBoolean yields true only for "true" in any letter case, so any other value
        // turns name adoption off.
        final String nameAdoptionEnabledProperty = System.getProperty("default.name.adoption");
        if (nameAdoptionEnabledProperty != null) {
            nameAdoptionEnabled = Boolean.parseBoolean(nameAdoptionEnabledProperty);
        }        
        // The Updater gets a copy of the flag, so a change to the property after initForm has no
        // effect on this panel.
        addDataChangeListener(new Updater(getLookupModifiable(), getObjectReference(), nameAdoptionEnabled));
        setFormPanelValidator("ExtenderData.ID", new ExtenderIdValidator());
        setFormPanelValidator("ExtenderData.Name", new ExtenderNameValidator());
        setFormPanelValidator("ExtenderData.Port", new ExtenderPortValidator());
        
        if (nameAdoptionEnabled) {
            // With name adoption on, renaming any console or CPU in the model refreshes the
            // linked-device field while this panel is visible. The refresh runs later on the event
            // thread and re-reads the current object there. It only handles plain console and CPU
            // types.
            getModel().addPropertyChangeListener(Arrays.asList(new String[]{"ConsoleData.Name", "CpuData.Name"}), new PropertyChangeListener() {
                @Override
                public void propertyChange(final PropertyChangeEvent evt) {
                    if (isShowing() && getObject() != null) {
                        SwingUtilities.invokeLater(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getObject().isConType()) {
                                            update("ExtenderData.CpuCon", getObject().getConsoleData());
                                        } else if (getObject().isCpuType()) {
                                            update("ExtenderData.CpuCon", getObject().getCpuData());
                                        }
                                    }
                                });
                    }
                }
            });
        }       
    }

    /**
     * After the panel leaves its container, the component references are dropped.
     */
    @Override
    public void removeNotify() {
        super.removeNotify();
        cptCpuCon = null;
        cptID = null;
        cptName = null;
        cptPort = null;
    }

    /**
     * Both limits start at 16. From version V0505 the second argument rises to 32, so newer
     * configurations allow longer names.
     */
    private Document createLengthLimitationDocument() {
        return new LengthLimitationDocument(
                16,
                Version.greaterOrEquals(getModel().getConfigMetaData().getVersion(), Version.V0505) ? 32 : 16);
    }
    
    @Override
    protected void updateForm() {
        // The location areas and the HDCP flag are display-only in every state.
        setEnabled(LINK1, false);
        setEnabled(LINK2, false);
        setEnabled("ExtenderData.Status.HdcpActive", false);
        // The location block is shown only on switch models that are not SNMP versions; LINK2
        // visibility is narrowed further below once the object is known.
        if (getModel() instanceof SwitchDataModel && !(getModel().getConfigMetaData().isSnmpVersion())) {
            locationTitle.setVisible(true);
            setVisible(LINK1, true);
            setVisible(LINK2, true);
        } else {
            locationTitle.setVisible(false);
            setVisible(LINK1, false);
            setVisible(LINK2, false);
        }
        // With no object selected, every field is blanked and disabled. Only the
        // transparent-fix-port checkbox stays visible, unchecked.
        if (null == getObject()) {
            setVisible("ExtenderData.Status.TransparentFixPort", true);
            setVisible("ExtenderData.Status.FixPort", false);
            setEnabled("ExtenderData.ID", false);
            setEnabled("ExtenderData.Port", false);
            setEnabled("ExtenderData.Name", false);
            setEnabled("ExtenderData.CpuCon", false);
            setEnabled("ExtenderData.RDPort", false);

            update("ExtenderData.Status.TransparentFixPort", false);
            update("ExtenderData.Status.FixPort", false);
            update("ExtenderData.Status.HdcpActive", false);
            update("ExtenderData.ID", "");
            update("ExtenderData.Port", "");
            update("ExtenderData.Name", "");
            update("ExtenderData.CpuCon", "");
            update("ExtenderData.RDPort", "");
        } else {
            // On switch models, edits require the ConfigModeFeature to be present and enabled, and
            // the panel must not be force-disabled. Port and redundant port become editable only
            // while the port is still 0. For example, a fix-port extender with port 12 keeps both
            // fields locked, while the same extender with port 0 unlocks them.
            if (getModel() instanceof SwitchDataModel) {
                ConfigModeFeature configModeFeature = getLookupModifiable().getLookup().lookup(ConfigModeFeature.class);
                boolean isConfigModeEnabled = (null != configModeFeature && configModeFeature.isEnabled()) && !isForceDisabled();

                setEnabled("ExtenderData.Port", isConfigModeEnabled && (getObject().isStatusTransparentFixPort() || getObject().isStatusFixPort()) && getObject().getPort() == 0);
                setEnabled("ExtenderData.RDPort", isConfigModeEnabled && getObject().isStatusFixPort() && getObject().getPort() == 0);
                setEnabled("ExtenderData.ID", isConfigModeEnabled && (getObject().isStatusNewData() || getObject().isStatusTransparentFixPort()));
                setEnabled("ExtenderData.Name", isConfigModeEnabled && !(getModel().getConfigMetaData().isSnmpVersion()));
            } else {
                setEnabled("ExtenderData.Port", getObject().isStatusTransparentFixPort() || getObject().isStatusFixPort());
                setEnabled("ExtenderData.ID", getObject().isStatusNewData() || getObject().isStatusTransparentFixPort());
                setEnabled("ExtenderData.Name", true);
                setEnabled("ExtenderData.RDPort", getObject().isStatusFixPort());
            }

            // Exactly one of the two fix-port checkboxes is visible. The redundant port appears
            // for redundant or fix-port extenders.
            setVisible("ExtenderData.Status.TransparentFixPort", !getObject().isStatusFixPort());
            setVisible("ExtenderData.Status.FixPort", getObject().isStatusFixPort());
            setVisible("ExtenderData.RDPort", (getObject().isStatusRedundant() || getObject().isStatusFixPort()));
            if (getModel() instanceof SwitchDataModel) {
                // On switch models this narrows the visibility set above: the second location area
                // is shown only for redundant extenders.
                setVisible(LINK2, getObject().isStatusRedundant());
            }
                // A new, not yet active record gets the keyboard focus in its ID field, or in its
                // name field if the ID is locked.
                if (getObject().isStatusNewData()) {
                    if (!getObject().isStatusActive()) {
                    if (cptID.isEnabled()) {
                        cptID.getComponent().requestFocus();
                    } else if (cptName.isEnabled()) {
                        cptName.getComponent().requestFocus();
                    }
                }
            }

            // The linked device and both fix-port flags are always read-only here; they only
            // reflect the object.
            setEnabled("ExtenderData.CpuCon", false);
            setEnabled("ExtenderData.Status.TransparentFixPort", false);
            setEnabled("ExtenderData.Status.FixPort", false);

            update("ExtenderData.Status.TransparentFixPort", getObject().isStatusTransparentFixPort());
            update("ExtenderData.Status.FixPort", getObject().isStatusFixPort());
            update("ExtenderData.Status.HdcpActive", getObject().isStatusHdcpActive());
            update("ExtenderData.Port", getObject().getPort());
            update("ExtenderData.RDPort", getObject().getRdPort());
            update("ExtenderData.ID", getObject().getId());
            // Location text is computed only on switch models, where it is built from the matrix
            // module layout.
            if (getModel() instanceof SwitchDataModel) {
                update(LINK1, getLocationInfo(getObject().getPort()));
                update(LINK2, getLocationInfo(getObject().getRdPort()));
            }
            update("ExtenderData.Name", getObject().getName());
            
            // The label and tooltip of the linked-device field name the device kind. Console and
            // CPU extenders pass their linked data object, which the transformer renders. Any
            // other type gets the generic label and a null value.
            final String text;
            final String tooltiptext;
            if (getObject().isConType()) {
                text = getBundle().getString("ExtenderData.Con");
                tooltiptext = getBundle().getString("ExtenderData.Con.Tooltip");
                update("ExtenderData.CpuCon", getObject().getConsoleData());
            } else if (getObject().isCpuType()) {
                text = getBundle().getString("ExtenderData.Cpu");
                tooltiptext = getBundle().getString("ExtenderData.Cpu.Tooltip");
                update("ExtenderData.CpuCon", getObject().getCpuData());
            } else {
                text = getBundle().getString("ExtenderData.CpuCon");
                tooltiptext = getBundle().getString("ExtenderData.CpuCon.Tooltip");
                update("ExtenderData.CpuCon", null);
            }
            
            cptCpuCon.getLabel().setText(text);
            cptCpuCon.getLabel().setToolTipText(tooltiptext);
            cptCpuCon.getComponent().setToolTipText(tooltiptext);
        }
        // Clears messages left from the previous object so they do not carry over to the refreshed
        // form.
        resetValidatorMessages();

    }

    /**
     * Maps a global port to a matrix, module and port. With 8 ports per IO and port 19, module =
     * 18/8+1 = 3 and slotPort = 18%8+1 = 3. If a matrix covers modules 3 to 4, localModule = 1 and
     * matrixPort = 0*8+3 = 3. The first matrix whose module range contains the module wins. Port 0
     * or below, or no matching matrix, yields an empty string.
     */
    private String getLocationInfo(final int port) {
        String info = "";
        if (port > 0) {
            int portsPerIO = getModel().getConfigMetaData().getPortsPerIO();

            int module = ((port - 1) / portsPerIO) + 1;
            int slotPort = ((port - 1) % portsPerIO) + 1;
            for (MatrixDefinitionData mdd : ActivateMatricesWrapper.getInstance().getCollection()) {
                if (module >= mdd.getFirstModule() && module <= mdd.getLastModule()) {
                    int localModule = module - mdd.getFirstModule() + 1;
                    int matrixPort = ((localModule - 1) * portsPerIO) + slotPort;
                    info = String.format(NbBundle.getMessage(ExtenderFormPanel.class, LINK_MESSAGE, info), mdd.getDevice(), localModule, slotPort, matrixPort);
                    break;
                }
            }
        }
        return info;
    }

    /**
     * Static, so it holds the lookup and object reference rather than the panel. Every change
     * event from the form's components ends up in update below.
     */
    private static final class Updater implements PropertyChangeListener {

        private final LookupModifiable lm;
        private final ObjectReference<ExtenderData> objectReference;
        private final boolean nameAdoptionEnabled;

        Updater(final LookupModifiable lm, final ObjectReference<ExtenderData> objectReference, final boolean nameAdoptionEnabled) {
            this.lm = lm;
            this.objectReference = objectReference;
            this.nameAdoptionEnabled = nameAdoptionEnabled;
        }

        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            // "InputComponent.modified" events are ignored; every other property name is handled.
            if ("InputComponent.modified".equals(evt.getPropertyName())) {
                return;
            }
            // Model writes always run on the TeraRequestProcessor thread. Events raised elsewhere
            // are posted there, and events already on that thread are handled inline.
            if (!TeraRequestProcessor.getDefault(lm).isRequestProcessorThread()) {
                TeraRequestProcessor.getDefault(lm).post(new Runnable() {
                    @Override
                    public void run() {
                        update(evt);
                    }
                });
            } else {
                update(evt);

            }
        }

        /**
         * The object's threshold is switched to THRESHOLD_UI_LOCAL_CHANGES for the write and set
         * back to its previous value afterwards. Each property name maps to one setter on the
         * object. Values that getInteger cannot turn into a number leave the numeric fields
         * unchanged.
         */
        private void update(final PropertyChangeEvent evt) {
            if (null != objectReference.getObject()) {
                final Threshold oldThreshold = objectReference.getObject().getThreshold();
                objectReference.getObject().setThreshold(ConsoleData.THRESHOLD_UI_LOCAL_CHANGES);
                if ("ExtenderData.Status.TransparentFixPort".equals(evt.getPropertyName())) {
                    objectReference.getObject().setStatusTransparentFixPort(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("ExtenderData.Status.FixPort".equals(evt.getPropertyName())) {
                    objectReference.getObject().setStatusFixPort(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("ExtenderData.Port".equals(evt.getPropertyName())) {
                    Integer port = getInteger(evt.getNewValue());
                    if (null != port) {
                        objectReference.getObject().setPort(port);
                    }
                } else if ("ExtenderData.RDPort".equals(evt.getPropertyName())) {
                    Integer port = getInteger(evt.getNewValue());
                    if (null != port) {
                        objectReference.getObject().setRdPort(port);
                    }
                    // The redundant flag follows the redundant port. A value of 5 sets it, while 0
                    // or a value getInteger yields null for clears it.
                    objectReference.getObject().setStatusRedundant(null != port && port != 0);
                } else if ("ExtenderData.ID".equals(evt.getPropertyName())) {
                    Integer id = getInteger(evt.getNewValue());
                    if (null != id) {
                        objectReference.getObject().setId(id);
                    }
                } else if ("ExtenderData.Name".equals(evt.getPropertyName())) {
                    objectReference.getObject().setName(String.valueOf(evt.getNewValue()));
                    
                    // Pass the new name on to a console / cpu that has only this extender
                    if (nameAdoptionEnabled) {
                        // The new name is copied only to a plain console or CPU that has exactly
                        // one extender. That device's own threshold is switched and restored in
                        // the same way as the extender's.
                        if (objectReference.getObject().isConType()) {
                            ConsoleData consoleData = objectReference.getObject().getConsoleData();
                            if (consoleData != null && consoleData.getExtenderDatas().size() == 1) {
                                Threshold oldThreshold2 = consoleData.getThreshold();
                                consoleData.setThreshold(ConsoleData.THRESHOLD_UI_LOCAL_CHANGES);
                                consoleData.setName(objectReference.getObject().getName());
                                consoleData.setThreshold(oldThreshold2);
                            }
                        } else if (objectReference.getObject().isCpuType()) {
                            CpuData cpuData = objectReference.getObject().getCpuData();
                            if (cpuData != null && cpuData.getExtenderDatas().size() == 1) {
                                Threshold oldThreshold2 = cpuData.getThreshold();
                                cpuData.setThreshold(CpuData.THRESHOLD_UI_LOCAL_CHANGES);
                                cpuData.setName(objectReference.getObject().getName());
                                cpuData.setThreshold(oldThreshold2);
                            }                        
                        }
                    }
                }
                objectReference.getObject().setThreshold(oldThreshold);
            }
        }

    }

    /**
     * An ID is valid when it is non-blank, numeric, greater than 0 and not used by any other
     * active extender. getErrorMessage tests the same conditions in order: "" gives the empty
     * message, "0" the zero message, and anything else the in-use message.
     */
    private final class ExtenderIdValidator implements FormPanel.Validator {

        @Override
        public boolean isErrorMessageEnabled() {
            return true;
        }

        @Override
        public boolean isValid(boolean enableInternalMessaging) {
            String id = cptID.getComponent().getText();
            return !(null == id || id.trim().isEmpty() || null == getInteger(id.trim()) || !isValidId(id.trim()));
        }

        private boolean isValidId(String idSting) {
            int id = getInteger(idSting);
            Collection<ExtenderData> activeExtenders = getModel().getConfigDataManager().getActiveExtenders();
            // The edited extender is removed from the candidates so its own current ID does not
            // count as a clash.
            activeExtenders.remove(getObject());
            if (id <= 0) {
                return false;
            }
            for (ExtenderData extenderData : activeExtenders) {
                if (extenderData.getId() == id) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public String getErrorMessage() {
            String id = cptID.getComponent().getText();
            if (null == id || id.trim().isEmpty()) {
                cptID.getComponent().requestFocus();
                return NbBundle.getMessage(ExtenderFormPanel.class, "ExtenderFormPanel.validator.id.empty");
            } else if (getInteger(id) <= 0) {
                cptID.getComponent().requestFocus();
                return NbBundle.getMessage(ExtenderFormPanel.class, "ExtenderFormPanel.validator.id.zero");
            } else {
                cptID.getComponent().requestFocus();
                return NbBundle.getMessage(ExtenderFormPanel.class, "ExtenderFormPanel.validator.id.inuse");
            }
        }
    }

    /**
     * A blank name is invalid. A duplicate is accepted silently when internal messaging is off.
     * With messaging on, the user is asked to confirm it.
     */
    private final class ExtenderNameValidator implements FormPanel.Validator {

        private boolean errorMessageEnabled = true;
        
        @Override
        public boolean isErrorMessageEnabled() {
            return errorMessageEnabled;
        }

        @Override
        public boolean isValid(boolean enableInternalMessaging) {
            String name = cptName.getComponent().getText();
            return !(null == name || name.trim().isEmpty() || !isValidName(name, enableInternalMessaging));
        }

        private boolean isValidName(String nameString, boolean enableInternalMessaging) {
            Collection<ExtenderData> activeExtenders = getModel().getConfigDataManager().getActiveExtenders();
            activeExtenders.remove(getObject());
            // Reset on every check so a refusal from an earlier check does not suppress later
            // error messages.
            errorMessageEnabled = true;
            for (ExtenderData extenderData : activeExtenders) {
                if (extenderData.getName().equals(nameString)) {
                    if (enableInternalMessaging) {
                        final AtomicInteger state = new AtomicInteger(-1);

                        state.set(OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(),
                                NbBundle.getMessage(
                                ExtenderFormPanel.class, "ExtenderFormPanel.validator.name.exists.message"),
                                NbBundle.getMessage(ExtenderFormPanel.class, "ExtenderFormPanel.validator.name.exists.title"),
                                OptionPane.YES_NO_OPTION,
                                OptionPane.WARNING_MESSAGE));

                        // yes -> keep the duplicate name and let the panel be saved
                        if (state.get() == OptionPane.YES_OPTION) {                            
                            return true;
                        }

                        // The user declined the duplicate. The field is invalid, but the error
                        // message is switched off because the only message text is the one for an
                        // empty name.
                        errorMessageEnabled = false;
                        return false;
                    } else {
                        return true;
                    }
                }
            }
            return true;
        }

        @Override
        public String getErrorMessage() {
            cptName.getComponent().requestFocus();
            return NbBundle.getMessage(ExtenderFormPanel.class, "ExtenderFormPanel.validator.name.empty");
        }
    }

    /**
     * A disabled port field is always valid. Otherwise the port must be numeric, greater than 0,
     * and not taken by another active extender that is fix-port, transparent fix-port or uni type.
     */
    private final class ExtenderPortValidator implements FormPanel.Validator {

        @Override
        public boolean isErrorMessageEnabled() {
            return true;
        }

        @Override
        public boolean isValid(boolean enableInternalMessaging) {
            if (!cptPort.getComponent().isEnabled()) {
                return true;
            }
            String port = cptPort.getComponent().getText();
            return !(null == port || port.trim().isEmpty() || null == getInteger(port.trim()) || !isValidPort(port.trim()));
        }

        private boolean isValidPort(String idSting) {
            int port = getInteger(idSting);
            if (port <= 0) {
                return false;
            }
            Collection<ExtenderData> activeExtenders = getModel().getConfigDataManager().getActiveExtenders();
            activeExtenders.remove(getObject());

            for (ExtenderData extenderData : activeExtenders) {
                // Only extenders with a fixed port assignment or uni type block a port number;
                // others may share it.
                if ((extenderData.isStatusFixPort() || extenderData.isStatusTransparentFixPort() || extenderData.isUniType()) && extenderData.getPort() == port) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public String getErrorMessage() {
            String port = cptPort.getComponent().getText();
            if (null == port || port.trim().isEmpty()) {
                cptPort.getComponent().requestFocus();
                return NbBundle.getMessage(ExtenderFormPanel.class, "ExtenderFormPanel.validator.port.empty");
            } else if (getInteger(port) <= 0) {
                cptPort.getComponent().requestFocus();
                return NbBundle.getMessage(ExtenderFormPanel.class, "ExtenderFormPanel.validator.port.zero");
            } else {
                cptPort.getComponent().requestFocus();
                return NbBundle.getMessage(ExtenderFormPanel.class, "ExtenderFormPanel.validator.port.inuse");
            }
        }
    }

    /**
     * The transformer reads the type from the shared reference, so the custom and uni console or
     * CPU variants resolve their linked device here too.
     */
    private static final class CpuConTransformer implements ObjectTransformer {

        private final ObjectReference<ExtenderData> objectReference;

        CpuConTransformer(ObjectReference<ExtenderData> objectReference) {
            this.objectReference = objectReference;
        }

        @Override
        public Object transform(Object value) {
            if (null != objectReference.getObject()) {
                if (objectReference.getObject().isConType() || objectReference.getObject().isCustConType() || objectReference.getObject().isUniConType()) {
                    return transformImpl(objectReference.getObject().getConsoleData(), 5);
                } else if (objectReference.getObject().isCpuType() || objectReference.getObject().isCustCpuType() || objectReference.getObject().isUniCpuType()) {
                    return transformImpl(objectReference.getObject().getCpuData(), 5);
                }
            }
            return "";
        }

        private Object transformImpl(DataObject dataObject, int idLength) {
            if (null == dataObject) {
                return "";
            }
            // With idLength 5, a device with ID 7 and name "Desk" renders as "00007   Desk". A
            // negative idLength drops the zero padding.
            return String.format("%" +(idLength >= 0 ? "0" + idLength : "")+ "d   %s", dataObject.getId(), dataObject.getName());
        }

    }

    /**
     * Restricts ID input to the range 1 to 99999999, checking each insertion against the text it
     * would produce. For uni type extenders every insertion is accepted unchecked.
     */
    private final class ExtenderNumberRangeDocument extends DelegateDocument {

        private final static String MINUS = "-";

        private final int min;
        private final int max;

        ExtenderNumberRangeDocument() {
            super(new PlainDocument());

            min = 1;
            max = 99999999;
        }

        @Override
        public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException {
            
            /* 
            *  uni type extenders skip the range validation
            */
            if(getObject() != null && getObject().isUniType()){
                super.insertString(offset, text, attributes);
                return;
            }
            
            // Text that Integer.parseInt rejects, such as letters, blanks or a number beyond int
            // range, counts as non-numeric.
            boolean isNumeric = false;
            int value = 0;
            try {
                value = Integer.parseInt(text);
                isNumeric = true;
            } catch (Exception ignored) {
            }
            // A negative number cannot be inserted when the field already holds a minus sign.
            if (isNumeric && value < 0 && (getText(0, getLength()).contains(MINUS))) {
                return;
            }
            // Whitespace-only input into an empty or blank field is dropped.
            if (!isNumeric && (text.trim().isEmpty()) && (getText(0, getLength()).trim().isEmpty())) {
                return;
            }
            // Any non-numeric text other than a lone "-" is rejected. Since min is 1, the second
            // branch also rejects a lone "-", so a minus sign can never be typed.
            if (!isNumeric && !text.equals("-")) {
                return;
            } else if (!isNumeric && text.equals("-") && min >= 0) {
                return;
            } else if (!isNumeric && text.equals("-") && (offset != 0 || getText(0, getLength()).contains("-"))) {
                return;
            } else if (isNumeric && (offset == 0) && (getText(0, getLength()).contains(MINUS))) {
                return;
            }
            // The combined text is what gets range-checked. Typing "3" after "12" gives 123 and is
            // accepted. Typing "0" into an empty field gives 0, below min, and is refused. Typing
            // "9" after "99999999" exceeds max and is refused.
            StringBuilder sb = new StringBuilder(getText(0, getLength()));
            sb.insert(offset, text);
            if (sb.toString().equals("-")) {
                super.insertString(offset, text, attributes);
            } else {
                value = Integer.parseInt(sb.toString());
                if (min <= value && max >= value) {
                    super.insertString(offset, text, attributes);
                }
            }
        }
    }
    
}
