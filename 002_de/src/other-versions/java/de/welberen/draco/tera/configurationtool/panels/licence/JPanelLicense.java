/*
 * Shows the licence state of a connected switch and lets the user submit an activation key.
 * initComponent builds a form with a read-only serial field, disabled checkboxes grouped into five
 * bundles, a key text field and an Activate button. It then calls updateImpl and listens on the
 * window lookup so updateImpl runs again whenever the LicenseFeatureProvider result changes.
 * updateImpl pulls licence bits and the serial from a TeraSwitchDataModel into the form, and
 * propertyChange validates and stores edited keys. Activation sends the key without dashes to the
 * model, shows a message for the returned code, and on success reloads the licence.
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
import de.welberen.draco.components.interfaces.FormPanel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.configurationtool.panels.SystemButtonPanel;
import de.welberen.draco.tera.configurationtool.panels.configuration.AbstractConfigPanel;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.concurrent.locks.Lock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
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

/**
 * Panel to show the licensing-info
 *
 */
public class JPanelLicense extends AbstractConfigPanel implements PropertyChangeListener {

    private static final Logger LOG = Logger.getLogger(JPanelLicense.class.getName());
    public static final String NAME = "ADMIN_LICENSE";
    /**
     * Negative codes from sendLicenseKey that the activate handler turns into specific messages;
     * any other negative value gets the unknown-failure message, and zero or above counts as
     * success.
     */
    private static final int ACTIVATE_RESULT_NO_SERIAL = -1;
    private static final int ACTIVATE_RESULT_WRONG_SERIAL = -2;
    private static final int ACTIVATE_RESULT_LIMIT_REACHED = -3;
    private static final int ACTIVATE_RESULT_LICENSE_EXIST = -4;
    private static final int ACTIVATE_RESULT_LICENSE_EXPIRED = -5;
    private static final int ACTIVATE_RESULT_CONNECTION_ERROR = -7;
    private static final int ACTIVATE_RESULT_NOT_SUPPORTED = -16;

    /**
     * Used both as the resource key for the button label and as the name of the button's
     * ComponentPanel, so form.setEnabled can find the button by this string.
     */
    private static final String PROPERTY_LICENSE_BUTTON_ACTIVATE = "License.Button.Activate";
    /**
     * A key rejected by isValidKey even though, at 32 characters, it has the required length.
     */
    private static final String INVALID_KEY = "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";

    private DefaultFormPanel form;
    /**
     * Kept in a field so the lookup result, and the listener attached to it in initComponent, stay
     * referenced after initComponent returns.
     */
    private Lookup.Result<LicenseFeatureProvider> lrLicense;
    private ComponentPanel<TextField> tfLicenseKey;
    private ComponentPanel<TextField> cpSerialNumber;

    public JPanelLicense(LookupModifiable lkp) {
        super(NAME, "License.Title", lkp);
    }

    @Override
    protected void initComponent() {
        // The form is created before the superclass initialization runs; until it exists,
        // updateImpl returns early.
        form = new DefaultFormPanel();

        super.initComponent();

        // Serial
        form.addComponent(ComponentFactory.createTitledSeparator(NbBundle.getMessage(JPanelLicense.class, "License.Serial.Separator")));
        // The serial is display-only: the field is disabled, and updateImpl fills it from the
        // switch.
        cpSerialNumber = ComponentFactory.createTfComponent(NbBundle.getBundle(JPanelLicense.class), "License.serialBackplane", -1, 250);
        cpSerialNumber.setEnabled(false);
        cpSerialNumber.setInfoEnabled(false);
        cpSerialNumber.setInfoVisible(false);
        cpSerialNumber.setToolTipEnabled(false);
        cpSerialNumber.putClientProperty("ComponentUtility.Ignore", true);
        form.addComponent(cpSerialNumber);

        // Licenses
        form.addComponent(ComponentFactory.createTitledSeparator(NbBundle.getMessage(JPanelLicense.class, "License.Active.Separator")));

        // bundle1
        ComponentPanel<CheckBox> cpJava = createCkbComponent(form, "LicenseData.LicenseBits.Java");
        ComponentPanel<CheckBox> cpExtended = createCkbComponent(form, "LicenseData.LicenseBits.Extended");
        // createCkbComponent has already registered each checkbox in the form, so updateImpl can
        // reach it by key; addBundle then lays the checkboxes out in the order given, here
        // Extended above Java.
        form.addComponent(addBundle("License.Bundle1", cpExtended, cpJava));
        form.addComponent(ComponentFactory.createSeparator());

        // bundle 2
        ComponentPanel<CheckBox> cpAPI = createCkbComponent(form, "LicenseData.LicenseBits.Api");
        form.addComponent(addBundle("License.Bundle2", cpAPI));
        form.addComponent(ComponentFactory.createSeparator());

        // bundle 3
        ComponentPanel<CheckBox> cpSNMP = createCkbComponent(form, "LicenseData.LicenseBits.Snmp");
        ComponentPanel<CheckBox> cpSyslog = createCkbComponent(form, "LicenseData.LicenseBits.Syslog");
        form.addComponent(addBundle("License.Bundle3", cpSNMP, cpSyslog));
        form.addComponent(ComponentFactory.createSeparator());

        // bundle 4
        ComponentPanel<CheckBox> cpCascading = createCkbComponent(form, "LicenseData.LicenseBits.Cascading");
        form.addComponent(addBundle("License.Bundle4", cpCascading));
        form.addComponent(ComponentFactory.createSeparator());

        // bundle 5
        ComponentPanel<CheckBox> cpMsc = createCkbComponent(form, "LicenseData.LicenseBits.MultiScreenControl");
        form.addComponent(addBundle("License.Bundle5", cpMsc));

        // Activation key
        form.addComponent(ComponentFactory.createTitledSeparator(NbBundle.getMessage(JPanelLicense.class, "License.Activate.Separator")));
        // Unlike the checkboxes, the key field stays editable; its edits reach propertyChange
        // through the data-change listener added below.
        form.addComponent(tfLicenseKey = ComponentFactory.createTfComponent(getBundle(), "LicenseData.LicenseKey", -1, 350));
        tfLicenseKey.setInfoVisible(false);
        tfLicenseKey.setInfoEnabled(false);
        tfLicenseKey.setToolTipEnabled(false);

        Button btnActivate = new Button(getBundle().getString(PROPERTY_LICENSE_BUTTON_ACTIVATE));
        // make the activate button the default button of the main frame
        WindowManager.getInstance().getMainFrame().getRootPane().setDefaultButton(btnActivate);
        btnActivate.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Deferring with invokeLater lets the click handler return at once, but sending
                // the key and showing the dialog still happen on the event thread.
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // A value that is not a String makes the click do nothing.
                            Object value = tfLicenseKey.getComponent().getValue();
                            if (value instanceof String) {
                                String key = (String) value;

                                // Dashes are stripped so that a grouped key such as "XXXX-XXXX-…"
                                // is sent as the same 32 characters isValidKey counted.
                                key = key.replace("-", "");

                                // With any other model type the click does nothing and no message
                                // is shown.
                                if (getModel() instanceof TeraSwitchDataModel) {
                                    int result = ((TeraSwitchDataModel) getModel()).sendLicenseKey(key);
                                    final String message;

                                    switch (result) {
                                        case ACTIVATE_RESULT_NOT_SUPPORTED:
                                            message = NbBundle.getMessage(
                                                    JPanelLicense.class,
                                                    "License.activate.failed.transferfailed.message");
                                            break;
                                        case ACTIVATE_RESULT_CONNECTION_ERROR:
                                            message = NbBundle.getMessage(
                                                    JPanelLicense.class,
                                                    "License.activate.failed.notsupported.message");
                                            break;
                                        case ACTIVATE_RESULT_LICENSE_EXPIRED:
                                            message = NbBundle.getMessage(
                                                    JPanelLicense.class,
                                                    "License.activate.failed.expired.message");
                                            break;
                                        case ACTIVATE_RESULT_LICENSE_EXIST:
                                            message = NbBundle.getMessage(
                                                    JPanelLicense.class,
                                                    "License.activate.failed.exist.message");
                                            break;
                                        case ACTIVATE_RESULT_LIMIT_REACHED:
                                            message = NbBundle.getMessage(
                                                    JPanelLicense.class,
                                                    "License.activate.failed.limit.message");
                                            break;
                                        case ACTIVATE_RESULT_WRONG_SERIAL:
                                            message = NbBundle.getMessage(
                                                    JPanelLicense.class,
                                                    "License.activate.failed.wrongserial.message");
                                            break;
                                        case ACTIVATE_RESULT_NO_SERIAL:
                                            message = NbBundle.getMessage(
                                                    JPanelLicense.class,
                                                    "License.activate.failed.noserial.message");
                                            break;
                                        // Codes not listed above: for example 0 or 3 give the
                                        // success text, while -6 or -8 give the unknown-failure
                                        // text.
                                        default:
                                            if (result >= 0) {
                                                message = NbBundle.getMessage(
                                                        JPanelLicense.class,
                                                        "License.activate.success.message");
                                            } else {
                                                message = NbBundle.getMessage(
                                                        JPanelLicense.class,
                                                        "License.activate.failed.unknown.message");
                                            }
                                            break;
                                    }

                                    // The message dialog is shown while holding the DialogQueue
                                    // lock, so it is serialized with other code that takes that
                                    // lock; the finally block releases the lock even if the dialog
                                    // throws.
                                    final Lock lock = DialogQueue.getInstance().getLock();
                                    lock.lock();
                                    try {
                                        // show message
                                        JOptionPane.showMessageDialog(
                                                WindowManager.getInstance().getMainFrame(),
                                                message,
                                                NbBundle.getMessage(JPanelLicense.class, "License.activate.title"),
                                                JOptionPane.INFORMATION_MESSAGE);
                                    } finally {
                                        lock.unlock();
                                    }

                                    // reset ui
                                    if (result >= 0) {
                                        // reload license
                                        try {
                                            ((TeraSwitchDataModel) getModel()).getLicense();

                                            // After the licence is read again from the switch, the
                                            // current LicenseFeatureProvider is handed back to the
                                            // panel's modifiable lookup through replaceLookupItem.
                                            LicenseFeatureProvider licenseProvider = getLookupModifiable().getLookup().lookup(LicenseFeatureProvider.class);
                                            getLookupModifiable().replaceLookupItem(licenseProvider);
                                            // clear ui
                                            tfLicenseKey.getComponent().setText("");
                                        } catch (ConfigException ex) {
                                            // If the reload fails, the typed key stays in the
                                            // field, because the clearing step after the reload is
                                            // skipped.
                                            Exceptions.printStackTrace(ex);
                                        }
                                    }
                                }
                            }
                        } catch (BusyException e) {
                            // Covers a busy switch during sendLicenseKey or the reload; in that
                            // case the busy dialog appears instead of any result message.
                            BusyDialog.showDialog();
                        }

                    }

                });
            }

        });

        // Wrapping the button in a ComponentPanel named PROPERTY_LICENSE_BUTTON_ACTIVATE lets
        // updateImpl and propertyChange enable or disable it through the form.
        ComponentPanel<Button> btnPanel = new ComponentPanel<>(getBundle(), "", btnActivate);
        btnPanel.setName(PROPERTY_LICENSE_BUTTON_ACTIVATE);
        btnPanel.setInfoVisible(false);
        btnPanel.setInfoEnabled(false);
        btnPanel.setToolTipEnabled(false);
        form.addComponent(btnPanel);

        clearBottomContent();
        // From here on, edits in the form are delivered to propertyChange.
        form.addDataChangeListener(this);
        setContentContainer(new JScrollPane(form));

        // Fills the form once before the lookup listener is registered; after that, every change
        // in the LicenseFeatureProvider result queries the switch again.
        updateImpl();

        lrLicense = WindowManager.getInstance().getLookup().lookupResult(LicenseFeatureProvider.class);
        lrLicense.addLookupListener(new LookupListener() {

            @Override
            public void resultChanged(LookupEvent le) {
                updateImpl();
            }

        });
    }

    @Override
    protected SystemButtonPanel createButtonPanel() {
        // Returning null means this panel supplies no SystemButtonPanel; the Activate button is
        // its only action.
        return null;
    }

    @Override
    public void updateImpl() {
        // Returns when there is no model yet, or when initComponent has not yet created the form.
        if (getModel() == null || form == null) {
            return;
        }

        if (getModel() instanceof TeraSwitchDataModel) {
            try {
                TeraSwitchDataModel tsdm = (TeraSwitchDataModel) getModel();

                // Only an IO-capable switch is queried; otherwise the form keeps whatever it
                // showed before.
                if (tsdm.isIOCapable()) {
                    // Refreshes the licence from the switch before getLicenseData is read below.
                    tsdm.getLicense();
                    // The checkboxes are display-only and are disabled again on every update.
                    form.setEnabled("LicenseData.LicenseBits.Java", false);
                    form.setEnabled("LicenseData.LicenseBits.Extended", false);
                    form.setEnabled("LicenseData.LicenseBits.Api", false);
                    form.setEnabled("LicenseData.LicenseBits.Syslog", false);
                    form.setEnabled("LicenseData.LicenseBits.Snmp", false);
                    form.setEnabled("LicenseData.LicenseBits.Cascading", false);
                    form.setEnabled("LicenseData.LicenseBits.MultiScreenControl", false);

                    // The button state follows the key stored in the model, and isValidKey also
                    // recolours the key field as a side effect.
                    form.setEnabled(PROPERTY_LICENSE_BUTTON_ACTIVATE, isValidKey(tsdm.getLicenseData().getLicenseKey()));

                    form.update("LicenseData.LicenseBits.Java", tsdm.getLicenseData().hasLicenseJava());
                    form.update("LicenseData.LicenseBits.Extended", tsdm.getLicenseData().hasLicenseExtended());
                    form.update("LicenseData.LicenseBits.Api", tsdm.getLicenseData().hasLicenseApi());
                    form.update("LicenseData.LicenseBits.Syslog", tsdm.getLicenseData().hasLicenseSyslog());
                    form.update("LicenseData.LicenseBits.Snmp", tsdm.getLicenseData().hasLicenseSnmp());
                    // Cascading is always shown unchecked, whatever the licence data holds.
                    form.update("LicenseData.LicenseBits.Cascading", false);
                    form.update("LicenseData.LicenseBits.MultiScreenControl", tsdm.getLicenseData().hasLicenseMultiScreenControl());

                    try {
                        int serial = tsdm.getSerial((byte) 0, (byte) 1, (byte) 0);
                        // A serial of zero or less is shown as ten zeros; for example 0 becomes
                        // "0000000000", and 12345 becomes "12345".
                        cpSerialNumber.getComponent().setText(serial > 0 ? String.valueOf(serial) : "0000000000");
                    } catch (ConfigException ex) {
                        // Failure to read the serial is only logged, and the licence values
                        // already written to the form stay in place.
                        LOG.log(Level.WARNING, null, ex);
                    } catch (BusyException ex) {
                        LOG.log(Level.WARNING, null, ex);
                    }

                }
            } catch (ConfigException ex) {
                // A ConfigException from getLicense skips the whole form update and is logged as
                // severe.
                LOG.log(Level.SEVERE, null, ex);
            } catch (BusyException ex) {
                LOG.log(Level.WARNING, null, ex);
            }
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        String name = evt.getPropertyName();

        if (getModel() instanceof TeraSwitchDataModel) {
            TeraSwitchDataModel tsdm = (TeraSwitchDataModel) getModel();

            if ("LicenseData.LicenseKey".equals(name)) {
                // String.valueOf turns a null new value into the text "null", so value is never
                // null at this point.
                String value = String.valueOf(evt.getNewValue());
                if (value != null && !value.isEmpty()) {
                    form.setEnabled(PROPERTY_LICENSE_BUTTON_ACTIVATE, isValidKey(value));
                    // Any non-empty text, valid or not, is written into the model's licence data;
                    // only the button state depends on whether it is valid.
                    tsdm.getLicenseData().setLicenseKey(value);
                } else {
                    form.setEnabled(PROPERTY_LICENSE_BUTTON_ACTIVATE, false);
                }
            }
        }
    }

    private boolean isValidKey(String licenseKey) {
        // A null key returns false without changing the field colour.
        if (licenseKey == null) {
            return false;
        }
        // Only the length and the one rejected key are checked, not the characters; for example,
        // 32 digits split into groups by dashes become 32 characters and pass.
        String key = licenseKey.replace("-", "");
        boolean isValid = key.length() == 32 && !key.equals(INVALID_KEY);
        // Colours the key field red when the key is invalid, and with the look-and-feel "text"
        // colour when it is valid, whichever caller triggered the check.
        tfLicenseKey.getComponent().setForeground(isValid ? UIManager.getColor("text") : Color.red);
        return isValid;
    }

    /**
     * Puts the bundle label in column 0, row 0, and stacks the checkboxes one per row in column 1.
     * Each row ends with an empty label in column 2 whose weightx of 1.0 takes up the extra width.
     * A gridwidth of 0 equals GridBagConstraints.REMAINDER, so that label runs to the end of its
     * row.
     */
    private JPanel addBundle(String bundleName, ComponentPanel<CheckBox>... componentPanels) {
        JPanel p = new JPanel(new GridBagLayout());
        ComponentPanel lblBundle = ComponentFactory.createLabel(getBundle(), bundleName);
        p.add(lblBundle, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
        int row = 0;
        for (ComponentPanel cp : componentPanels) {
            p.add(cp, new GridBagConstraints(1, row, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
            p.add(new JLabel(), new GridBagConstraints(2, row, 0, 0, 1.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            row++;
        }
        return p;
    }

    /**
     * Builds a checkbox with its label on the right and registers it in the form right away,
     * passing false to addComponent; it has no border, no info marker, and starts disabled.
     */
    private ComponentPanel<CheckBox> createCkbComponent(FormPanel form, String name) {
        ComponentPanel<CheckBox> cpChk = ComponentFactory.createRightLabeledCkbComponent(getBundle(), name);
        form.addComponent(cpChk, false);
        cpChk.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        cpChk.setInfoVisible(false);
        cpChk.setEnabled(false);

        return cpChk;
    }

}
