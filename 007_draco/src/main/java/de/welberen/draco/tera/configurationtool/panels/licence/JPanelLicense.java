/*
 * Builds the license administration panel for a Tera switch: a read-only serial number field,
 * disabled checkboxes that mirror the switch's license bits, and a key field with an Activate
 * button. updateImpl pulls license data and the serial from the model into the form; it runs once
 * at the end of initComponent and again whenever the LicenseFeatureProvider lookup result changes.
 * propertyChange reacts to edits of the key field, storing the key in the license data and
 * enabling the button only for a key isValidKey accepts. Activation sends the key to the switch,
 * shows a message for the returned code and, on success, reloads the license and replaces the
 * LicenseFeatureProvider lookup item.
 */
package de.welberen.draco.tera.configurationtool.panels.licence;

import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.feature.LicenseFeatureProvider;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.Button;
import de.welberen.draco.components.CheckBox;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.DefaultFormPanel;
import de.welberen.draco.components.TextField;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.configurationtool.panels.SystemButtonPanel;
import de.welberen.draco.tera.configurationtool.panels.configuration.AbstractConfigPanel;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixGridData;
import de.welberen.draco.tera.datamodel.switchmodel.DemoSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.Color;
import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle;

public class JPanelLicense extends AbstractConfigPanel implements PropertyChangeListener {
    private transient static final Logger LOG = Logger.getLogger(JPanelLicense.class.getName());
    
    public final static String NAME = "ADMIN_LICENSE"; // NOI18N

    /**
     * Negative result codes of sendLicenseKey that the activation handler maps to specific
     * messages; any other negative code gets the generic failure text and any code of zero or more
     * counts as success.
     */
    private final static int ACTIVATE_RESULT_NO_SERIAL = -1;
    private final static int ACTIVATE_RESULT_WRONG_SERIAL = -2;
    private final static int ACTIVATE_RESULT_LIMIT_REACHED = -3;
    private final static int ACTIVATE_RESULT_LICENSE_EXIST = -4;
    private final static int ACTIVATE_RESULT_LICENSE_EXPIRED = -5;
    
    private final static int ACTIVATE_RESULT_CONNECTION_ERROR = -7;
    private final static int ACTIVATE_RESULT_NOT_SUPPORTED = -16;
    
    private final static String PROPERTY_LICENSE_BUTTON_ACTIVATE = "License.Button.Activate";
    /**
     * A key that equals this after hyphens are removed is rejected by isValidKey even though it
     * has the required 32 characters.
     */
    private static final String INVALID_KEY = "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";
    
    private DefaultFormPanel form;
    private Lookup.Result<LicenseFeatureProvider> lrLicense;
    private ComponentPanel<TextField> tfLicenseKey;
    private ComponentPanel<TextField> cpSerialNumber;
    private LookupListener lookupListener;
    /**
     * Holds the hidden "Bundle" separators so the Ctrl+Alt+L handler can show or hide them
     * together; removeNotify empties it.
     */
    private List<JPanel> separatorList = new ArrayList<>();

    public JPanelLicense(LookupModifiable lookupModifiable) {
        super(NAME, "License.Title", lookupModifiable); // NOI18N
    }
    
    @Override
    protected void initComponent() {
        // The form exists before the superclass setup runs; updateImpl returns early as long as
        // form is still null.
        form = new DefaultFormPanel();
        
        super.initComponent();
        
        // Seriennummern anzeigen
        form.addComponent(ComponentFactory.createTitledSeparator(NbBundle.getMessage(JPanelLicense.class, "License.Serial.Separator")));
        // Display only: the field is not editable and is marked to be ignored via the client
        // property, and its text is set only by updateImpl from the switch serial.
        cpSerialNumber = ComponentFactory.createTfComponent(NbBundle.getBundle(JPanelLicense.class), "License.serialBackplane", -1, 350);
        cpSerialNumber.getComponent().setEditable(false);
        cpSerialNumber.setInfoEnabled(false);
        cpSerialNumber.setInfoVisible(false);
        cpSerialNumber.setToolTipEnabled(false);
        cpSerialNumber.putClientProperty("ComponentUtility.Ignore", true); // NOI18N
        form.addComponent(cpSerialNumber);
        
        // Aktive Lizenzen aus Switch
        form.addComponent(ComponentFactory.createTitledSeparator(NbBundle.getMessage(JPanelLicense.class, "License.Active.Separator")));
        final JPanel separator1;
        // Each bundle separator is created hidden and grouped ahead of the checkboxes it heads;
        // only the key handler below makes them visible.
        form.addComponent(separator1=ComponentFactory.createTitledSeparator("Bundle 1"));
        separator1.setVisible(false);
        separatorList.add(separator1);
        // Checkbox names double as form keys, so updateImpl must use the same strings to enable
        // and set them.
        form.addComponent(createCkbComponent("LicenseData.LicenseBits.Java"));
        form.addComponent(createCkbComponent("LicenseData.LicenseBits.Extended"));
        final JPanel separator2;
        form.addComponent(separator2=ComponentFactory.createTitledSeparator("Bundle 2"));
        separator2.setVisible(false);
        separatorList.add(separator2);
        form.addComponent(createCkbComponent("LicenseData.LicenseBits.Api"));
        final JPanel separator3;
        form.addComponent(separator3=ComponentFactory.createTitledSeparator("Bundle 3"));
        separator3.setVisible(false);
        separatorList.add(separator3);
        form.addComponent(createCkbComponent("LicenseData.LicenseBits.Snmp"));
        form.addComponent(createCkbComponent("LicenseData.LicenseBits.Syslog"));
        final JPanel separator4;
        form.addComponent(separator4=ComponentFactory.createTitledSeparator("Bundle 4"));
        separator4.setVisible(false);
        separatorList.add(separator4);
        form.addComponent(createCkbComponent("LicenseData.LicenseBits.Cascading"));
        final JPanel separator5;
        form.addComponent(separator5=ComponentFactory.createTitledSeparator("Bundle 5"));
        separator5.setVisible(false);
        separatorList.add(separator5);
        form.addComponent(createCkbComponent("LicenseData.LicenseBits.MultiScreenControl"));
        
        // Lizenzschlüssel zum aktivieren
        form.addComponent(ComponentFactory.createTitledSeparator(NbBundle.getMessage(JPanelLicense.class, "License.Activate.Separator")));
        // Edits to this field reach propertyChange through the data change listener added to the
        // form further down.
        form.addComponent(tfLicenseKey = ComponentFactory.createTfComponent(getBundle(), "LicenseData.LicenseKey", -1, 350));
        tfLicenseKey.setInfoVisible(false);
        tfLicenseKey.setInfoEnabled(false);
        tfLicenseKey.setToolTipEnabled(false);

        // toggle separators
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventPostProcessor(new KeyEventPostProcessor() {
            private boolean separatorVisible = false;

            @Override
            public boolean postProcessKeyEvent(KeyEvent e) {
                if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_L && e.isAltDown() && e.isControlDown()) {
                    if (!separatorVisible) {
                        for (JPanel separator : separatorList) {
                            separator.setVisible(true);
                            separatorVisible = true;
                        }
                    } else {
                        for (JPanel separator : separatorList) {
                            separator.setVisible(false);
                            separatorVisible = false;
                        }
                    }
                }
                return false;
            }
        });

        // Button zum aktivieren
        final Button btnActivate = new Button(getBundle().getString(PROPERTY_LICENSE_BUTTON_ACTIVATE));
        // Making the Activate button the main frame's default button lets Enter in that frame
        // trigger activation.
        WindowManager.getInstance().getMainFrame().getRootPane().setDefaultButton(btnActivate);
        btnActivate.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The activation work is queued to run later on the event dispatch thread, so
                // sendLicenseKey and the dialog run there after the click handler has returned.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Object value = tfLicenseKey.getComponent().getValue();
                            // A null or non-String field value makes the click do nothing.
                            if(value instanceof String) {
                                String key = (String)value;
                                // Hyphens are stripped before sending, so "ABCD-EFGH-..." and
                                // "ABCDEFGH..." send the same key; isValidKey checks the key the
                                // same way.
                                key = key.replace("-", "");
                                // Activation only happens with a TeraSwitchDataModel; for any
                                // other model the click does nothing.
                                if(getModel() instanceof TeraSwitchDataModel) {
                                    final int result = ((TeraSwitchDataModel)getModel()).sendLicenseKey(key);
                                    final String message;
                                    switch (result) {
                                        case ACTIVATE_RESULT_LICENSE_EXIST:
                                            message = NbBundle.getMessage(JPanelLicense.class, "License.activate.failed.exist.message");
                                            break;
                                        case ACTIVATE_RESULT_LICENSE_EXPIRED:
                                            message = NbBundle.getMessage(JPanelLicense.class, "License.activate.failed.expired.message");
                                            break;
                                        case ACTIVATE_RESULT_LIMIT_REACHED:
                                            message = NbBundle.getMessage(JPanelLicense.class, "License.activate.failed.limit.message");
                                            break;
                                        case ACTIVATE_RESULT_WRONG_SERIAL:
                                            message = NbBundle.getMessage(JPanelLicense.class, "License.activate.failed.wrongserial.message");
                                            break;
                                        case ACTIVATE_RESULT_NO_SERIAL:
                                            message = NbBundle.getMessage(JPanelLicense.class, "License.activate.failed.noserial.message");
                                            break;
                                        case ACTIVATE_RESULT_CONNECTION_ERROR:
                                            message = NbBundle.getMessage(JPanelLicense.class, "License.activate.failed.notsupported.message");
                                            break;
                                        case ACTIVATE_RESULT_NOT_SUPPORTED:
                                            message = NbBundle.getMessage(JPanelLicense.class, "License.activate.failed.transferfailed.message");
                                            break;
                                        default:
                                            // Codes without their own case fall through here: 0 or
                                            // any positive value shows success, any other negative
                                            // value, e.g. -6, shows the unknown-failure text.
                                            if (result >= 0) {
                                                message = NbBundle.getMessage(JPanelLicense.class, "License.activate.success.message");
                                            } else {
                                                message = NbBundle.getMessage(JPanelLicense.class, "License.activate.failed.unknown.message");
                                            }
                                    }
                                    // Holding the DialogQueue lock while the modal dialog is open
                                    // orders this message with other dialogs that take the same
                                    // lock; unlocking in finally releases it even if showing the
                                    // dialog throws.
                                    Lock lock = DialogQueue.getInstance().getLock();
                                    lock.lock();
                                    try {
                                        JOptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), message, NbBundle.getMessage(JPanelLicense.class, "License.activate.title"), 
                                                JOptionPane.INFORMATION_MESSAGE);
                                    } finally {
                                        lock.unlock();
                                    }
                                    // Only a successful activation refreshes the license state;
                                    // failures leave the entered key in the field so it can be
                                    // corrected.
                                    if (result >= 0) {
                                        try {
                                            // update LicenseFeatureProvider and tfLicenseKey
                                            ((TeraSwitchDataModel)getModel()).getLicense();
                                            final LicenseFeatureProvider licenseProvider = getLookupModifiable().getLookup().lookup(LicenseFeatureProvider.class);
                                            getLookupModifiable().replaceLookupItem(licenseProvider);
                                            ((TextField)tfLicenseKey.getComponent()).setText("");
                                        } catch (ConfigException ex) {
                                            Exceptions.printStackTrace(ex);
                                        }
                                    }
                                }
                            }
                        } catch (BusyException e) {
                            // If the switch reports it is busy, the whole activation is dropped
                            // and the busy dialog is shown instead of a result message.
                            BusyDialog.showDialog();
                        }
                    }
                });
            }
        });
        // Button Panele
        final ComponentPanel<Button> btnPanel = new ComponentPanel<>(getBundle(), "", btnActivate); // NOI18N
        btnPanel.setName(PROPERTY_LICENSE_BUTTON_ACTIVATE); // NOI18N
        btnPanel.setInfoVisible(false);
        btnPanel.setInfoEnabled(false);
        btnPanel.setToolTipEnabled(false);
        form.addComponent(btnPanel);
        
        // Bottom content is cleared and the form, wrapped in a scroll pane, becomes the panel's
        // content.
        clearBottomContent();
        form.addDataChangeListener(this);
        setContentContainer(new JScrollPane(form));
        
        // Fills the form once from the current model before the lookup listener is attached.
        updateImpl();
        
        // add listener for license changes
        lrLicense = WindowManager.getInstance().getLookup().lookupResult(LicenseFeatureProvider.class);
        lrLicense.addLookupListener(lookupListener = new LookupListener() {
            @Override
            public void resultChanged(LookupEvent le) {
                updateImpl();
            }
        });
    }

   @Override
    public void removeNotify() {
        super.removeNotify();
        // lrLicense is only set at the end of initComponent, so the check keeps removal from
        // failing if the panel is removed before it was built.
        if(lrLicense != null) {
            lrLicense.removeLookupListener(lookupListener);
        }
        separatorList.clear();
    }

    @Override
    protected SystemButtonPanel createButtonPanel() {
        // Returns null, so this panel supplies no SystemButtonPanel; its one action is the
        // Activate button built in initComponent.
        return null;
    }

    @Override
    public void updateImpl() {
        
        // Nothing can be shown until both a model is available and the form has been built.
        if (getModel() == null || form == null) {
            return;
        }
        if (getModel() instanceof TeraSwitchDataModel) {
            try {
                final TeraSwitchDataModel tsdm = (TeraSwitchDataModel)getModel();
                // License and serial are only read from a switch that reports itself I/O capable;
                // otherwise the form keeps its previous values.
                if (tsdm.isIOCapable()) {
                    tsdm.getLicense();
                    // The checkboxes only display license bits, so they are disabled again on
                    // every refresh, whatever else may have enabled them.
                    form.setEnabled("LicenseData.LicenseBits.Java", false);
                    form.setEnabled("LicenseData.LicenseBits.Extended", false);
                    form.setEnabled("LicenseData.LicenseBits.Api", false);
                    form.setEnabled("LicenseData.LicenseBits.Syslog", false);
                    form.setEnabled("LicenseData.LicenseBits.Snmp", false);
                    form.setEnabled("LicenseData.LicenseBits.Cascading", false);
                    form.setEnabled("LicenseData.LicenseBits.MultiScreenControl", false);

                    // The button state here follows the key held in the model's license data,
                    // which propertyChange updates as the user types.
                    form.setEnabled(PROPERTY_LICENSE_BUTTON_ACTIVATE, isValidKey(tsdm.getLicenseData().getLicenseKey()));
                    
                    form.update("LicenseData.LicenseBits.Java", tsdm.getLicenseData().hasLicenseJava());
                    form.update("LicenseData.LicenseBits.Extended", tsdm.getLicenseData().hasLicenseExtended());
                    form.update("LicenseData.LicenseBits.Api", tsdm.getLicenseData().hasLicenseApi());
                    form.update("LicenseData.LicenseBits.Syslog", tsdm.getLicenseData().hasLicenseSyslog());
                    form.update("LicenseData.LicenseBits.Snmp", tsdm.getLicenseData().hasLicenseSnmp());
                    form.update("LicenseData.LicenseBits.Cascading", tsdm.getLicenseData().hasLicenseCascading());
                    form.update("LicenseData.LicenseBits.MultiScreenControl", tsdm.getLicenseData().hasLicenseMultiScreenControl());

                    try {
                        // The object id defaults to 0; only for a demo model with the matrix grid
                        // enabled is it taken from the active matrix whose device equals this
                        // system's device, the last match winning if several match, cast to byte.
                        byte oId = 0x00;
                        final MatrixGridData matrixGridData = tsdm.getConfigData().getSystemConfigData().getMatrixGridData();
                        if (tsdm instanceof DemoSwitchDataModel && matrixGridData.isMatrixGridEnabled()) {
                            final String device = tsdm.getConfigData().getSystemConfigData().getSystemData().getDevice();
                            for (MatrixData md: tsdm.getConfigDataManager().getActiveMatrices()) {
                                if (md.getDevice().equals(device)) {
                                    oId = (byte)md.getOId();
                                }
                            }
                        }
                        // A serial of 0 or below is shown as "0000000000" rather than as the raw
                        // number.
                        final int serial = tsdm.getSerial((byte)0x00, (byte)0x01, oId);
                        cpSerialNumber.getComponent().setText(serial > 0 ? String.valueOf(serial) : "0000000000");
                    } catch (ConfigException ex) {
                        LOG.log(Level.WARNING, null, ex);
                    } catch (BusyException ex) {
                        LOG.log(Level.WARNING, null, ex);
                    }
                }
            } catch (ConfigException ex) {
                LOG.log(Level.SEVERE, null, ex);
            } catch (BusyException ex) {
                LOG.log(Level.WARNING, null, ex);
            }
        }
    }
    
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        final String name = evt.getPropertyName();

        if(getModel() instanceof TeraSwitchDataModel) {
            final TeraSwitchDataModel tsdm = (TeraSwitchDataModel)getModel();
            // Only key field edits are handled; every other form property is ignored.
            if("LicenseData.LicenseKey".equals(name)) { // NOI18N
                final String value = String.valueOf(evt.getNewValue());
                // An empty value disables the button and leaves the stored key unchanged; a
                // non-empty value is stored as typed, hyphens included, even if it fails
                // validation.
                if(value != null && !value.isEmpty()) {
                    form.setEnabled(PROPERTY_LICENSE_BUTTON_ACTIVATE, isValidKey(value));
                    tsdm.getLicenseData().setLicenseKey(value);
                } else {
                    form.setEnabled(PROPERTY_LICENSE_BUTTON_ACTIVATE, false);
                }
            }
        }
    }
    
    /**
     * Valid means exactly 32 characters after removing hyphens and not equal to INVALID_KEY, e.g.
     * eight groups of four characters joined by seven hyphens (39 characters) becomes 32 and
     * passes. As a side effect the key field's text turns red for an invalid key and uses the
     * look-and-feel "text" colour otherwise; a null key returns false without touching the colour.
     */
    private boolean isValidKey(final String licenseKey) {
        if(licenseKey == null) {
            return false;
        }
        
        final String key = licenseKey.replace("-", "");
        final boolean isValid = key.length() == 32 && !key.equals(INVALID_KEY);
        tfLicenseKey.getComponent().setForeground(isValid ? UIManager.getColor("text"): Color.red); // NOI18N
        return isValid;
    }
        
    /**
     * Creates a checkbox row that starts disabled with its info part hidden; updateImpl later sets
     * its value and keeps it disabled.
     */
    private ComponentPanel<CheckBox> createCkbComponent(final String name) {
        final ComponentPanel<CheckBox> cpChk = ComponentFactory.createCkbComponent(getBundle(), name);
        cpChk.setInfoVisible(false);
        cpChk.setEnabled(false);
        return cpChk;
    }
    
}
