/*
 * Shows the switch's license state and lets the user activate a new license key. The form holds a
 * read-only serial field, disabled checkboxes for each licensed feature under hidden bundle
 * separators that Ctrl+Alt+L toggles, a key field and an Activate button. Edits to the key field
 * go out through the data change listener to the owning panel, which passes them back to
 * changed(); that method validates the key and stores it in the model. Activate sends the key
 * without dashes, shows a message chosen by the result code and, on success, re-reads the license
 * and replaces the LicenseFeatureProvider lookup item. Any change to that lookup result makes the
 * lookup listener refresh the whole form through updateImpl.
 */
package de.welberen.draco.tera.configurationtool.panels.misc;

import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.feature.LicenseFeatureProvider;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.resources.SaveResourceBundle;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.Button;
import de.welberen.draco.components.CheckBox;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.DefaultFormPanel;
import de.welberen.draco.components.TextField;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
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
import java.util.ResourceBundle;
import java.util.concurrent.locks.Lock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle;

public class LicenseFormPanel extends DefaultFormPanel {

    private static final Logger LOG = Logger.getLogger(LicenseFormPanel.class.getName());

    /**
     * Result codes from sendLicenseKey that have their own message. Any value >= 0 counts as
     * success; a negative code not listed here, such as -6, gets the unknown-failure message.
     */
    private static final int ACTIVATE_RESULT_NO_SERIAL = -1;
    private static final int ACTIVATE_RESULT_WRONG_SERIAL = -2;
    private static final int ACTIVATE_RESULT_LIMIT_REACHED = -3;
    private static final int ACTIVATE_RESULT_LICENSE_EXIST = -4;
    private static final int ACTIVATE_RESULT_LICENSE_EXPIRED = -5;
    private static final int ACTIVATE_RESULT_CONNECTION_ERROR = -7;
    private static final int ACTIVATE_RESULT_NOT_SUPPORTED = -16;

    private static final String PROPERTY_LICENSE_BUTTON_ACTIVATE = "LicenseFormPanel.Button.Activate";
    /**
     * isValidKey rejects a 32-character key equal to this value, even though its length is
     * accepted.
     */
    private static final String INVALID_KEY = "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";

    /**
     * Kept so removeNotify can detach lookupListener from the same result.
     */
    private Lookup.Result<LicenseFeatureProvider> lrLicense;
    private ComponentPanel<TextField> tfLicenseKey;
    private ComponentPanel<TextField> cpSerialNumber;

    /**
     * Bundle separators that the Ctrl+Alt+L key processor shows or hides together; removeNotify
     * empties the list.
     */
    private List<JPanel> separatorList = new ArrayList<>();

    private LookupListener lookupListener;

    /**
     * Looked up once in the constructor. If the lookup holds no TeraSwitchDataModel it is null,
     * and updateImpl then does nothing.
     */
    private TeraSwitchDataModel model;
    private LookupModifiable lm;

    /**
     * Added as the data change listener in initComponent, so key field edits reach the owning
     * panel, which calls changed().
     */
    private PropertyChangeListener parentListener;

    /**
     * The fields are set before initComponent because that method reads lm and parentListener.
     */
    public LicenseFormPanel(PropertyChangeListener parentListener, LookupModifiable lm) {
        this.parentListener = parentListener;
        this.lm = lm;
        this.model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        initComponent();
    }

    private void initComponent() {
        addComponent(ComponentFactory.createTitledSeparator(NbBundle.getMessage(LicenseFormPanel.class, "LicenseFormPanel.Serial.Separator")));
        cpSerialNumber = ComponentFactory.createTfComponent(NbBundle.getBundle(LicenseFormPanel.class), "LicenseFormPanel.serialBackplane", -1, 350);
        // Read-only; updateImpl writes the serial read from the switch, or a placeholder, into it.
        cpSerialNumber.getComponent().setEditable(false);
        cpSerialNumber.setInfoEnabled(false);
        cpSerialNumber.setInfoVisible(false);
        cpSerialNumber.setToolTipEnabled(false);
        cpSerialNumber.putClientProperty("ComponentUtility.Ignore", true);
        addComponent(cpSerialNumber);

        addComponent(ComponentFactory.createTitledSeparator(NbBundle.getMessage(LicenseFormPanel.class, "LicenseFormPanel.Active.Separator")));

        JPanel separator;
        // Every bundle separator starts hidden and is added to separatorList so the key toggle can
        // reach it.
        addComponent(separator = ComponentFactory.createTitledSeparator("Bundle 1"));
        separator.setVisible(false);
        separatorList.add(separator);
        // The checkbox names are also the property names that updateImpl passes to setEnabled and
        // update.
        addComponent(createCkbComponent("LicenseData.LicenseBits.Java"));
        addComponent(createCkbComponent("LicenseData.LicenseBits.Extended"));

        addComponent(separator = ComponentFactory.createTitledSeparator("Bundle 2"));
        separator.setVisible(false);
        separatorList.add(separator);
        addComponent(createCkbComponent("LicenseData.LicenseBits.Api"));

        addComponent(separator = ComponentFactory.createTitledSeparator("Bundle 3"));
        separator.setVisible(false);
        separatorList.add(separator);
        addComponent(createCkbComponent("LicenseData.LicenseBits.Snmp"));
        addComponent(createCkbComponent("LicenseData.LicenseBits.Syslog"));

        addComponent(separator = ComponentFactory.createTitledSeparator("Bundle 4"));
        separator.setVisible(false);
        separatorList.add(separator);
        addComponent(createCkbComponent("LicenseData.LicenseBits.Cascading"));

        addComponent(separator = ComponentFactory.createTitledSeparator("Bundle 5"));
        separator.setVisible(false);
        separatorList.add(separator);
        addComponent(createCkbComponent("LicenseData.LicenseBits.MultiScreenControl"));

        addComponent(ComponentFactory.createTitledSeparator(NbBundle.getMessage(LicenseFormPanel.class, "LicenseFormPanel.Activate.Separator")));

        // Its property name LicenseData.LicenseKey is the name changed() reacts to.
        addComponent(tfLicenseKey = ComponentFactory.createTfComponent(getBundle(), "LicenseData.LicenseKey", -1, 350));
        tfLicenseKey.setInfoVisible(false);
        tfLicenseKey.setInfoEnabled(false);
        tfLicenseKey.setToolTipEnabled(false);

        // Registered with the current keyboard focus manager, so it sees key events from anywhere
        // in the application. Returning false leaves every event to the other post-processors.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventPostProcessor(new KeyEventPostProcessor() {

            private boolean separatorVisible = false;

            @Override
            public boolean postProcessKeyEvent(KeyEvent e) {

                // Only KEY_PRESSED with Ctrl and Alt held counts, so one press toggles once. The
                // flag is set inside the loop, so an empty separatorList, as after removeNotify,
                // leaves the flag unchanged.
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

        final Button btnActivate = new Button(getBundle().getString("LicenseFormPanel.Button.Activate"));
        // Being the main frame's default button, Activate fires when Enter is pressed in that
        // frame.
        WindowManager.getInstance().getMainFrame().getRootPane().setDefaultButton(btnActivate);
        btnActivate.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Postponed to a later event-queue turn; the model calls below still run on the
                // event dispatch thread.
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            final Object value = ((TextField) tfLicenseKey.getComponent()).getValue();
                            // A value that is not a String skips activation with no message.
                            if (value instanceof String) {
                                String key = ((String) value);
                                // Dashes are removed before sending. For example, four groups of
                                // eight characters joined by three dashes make 35 characters and
                                // become the 32 characters that isValidKey expects.
                                key = key.replace("-", "");
                                final int result = model.sendLicenseKey(key);
                                String message;
                                switch (result) {
                                    case ACTIVATE_RESULT_NO_SERIAL:
                                        message = NbBundle.getMessage(LicenseFormPanel.class, "LicenseFormPanel.activate.failed.noserial.message");
                                        break;
                                    case ACTIVATE_RESULT_WRONG_SERIAL:
                                        message = NbBundle.getMessage(LicenseFormPanel.class, "LicenseFormPanel.activate.failed.wrongserial.message");
                                        break;
                                    case ACTIVATE_RESULT_LIMIT_REACHED:
                                        message = NbBundle.getMessage(LicenseFormPanel.class, "LicenseFormPanel.activate.failed.limit.message");
                                        break;
                                    case ACTIVATE_RESULT_LICENSE_EXIST:
                                        message = NbBundle.getMessage(LicenseFormPanel.class, "LicenseFormPanel.activate.failed.exist.message");
                                        break;
                                    case ACTIVATE_RESULT_LICENSE_EXPIRED:
                                        message = NbBundle.getMessage(LicenseFormPanel.class, "LicenseFormPanel.activate.failed.expired.message");
                                        break;
                                    case ACTIVATE_RESULT_CONNECTION_ERROR:
                                        message = NbBundle.getMessage(LicenseFormPanel.class, "LicenseFormPanel.activate.failed.notsupported.message");
                                        break;
                                    case ACTIVATE_RESULT_NOT_SUPPORTED:
                                        message = NbBundle.getMessage(LicenseFormPanel.class, "LicenseFormPanel.activate.failed.transferfailed.message");
                                        break;
                                    default:
                                        // Codes without their own case fall here: 0 or 3 mean
                                        // success, while -6 or -10 give the unknown-failure
                                        // message.
                                        if (result >= 0) {
                                            message = NbBundle.getMessage(LicenseFormPanel.class, "LicenseFormPanel.activate.success.message");
                                        } else {
                                            message = NbBundle.getMessage(LicenseFormPanel.class, "LicenseFormPanel.activate.failed.unknown.message");
                                        }
                                        break;
                                }

                                // The shared dialog queue lock is held while the modal dialog is
                                // open, so it does not interleave with other dialogs that take the
                                // same lock. The finally block releases it even if showing the
                                // dialog fails.
                                final Lock lock = DialogQueue.getInstance().getLock();
                                lock.lock();
                                try {
                                    JOptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), message, NbBundle.getMessage(LicenseFormPanel.class, "LicenseFormPanel.activate.title"), JOptionPane.INFORMATION_MESSAGE);
                                } finally {
                                    lock.unlock();
                                }
                                // Only after success: the license is read again from the switch,
                                // the provider already in the lookup is passed to
                                // replaceLookupItem, and the key field is cleared.
                                if (result >= 0) {
                                    try {
                                        model.getLicense();

                                        final LicenseFeatureProvider licenseProvider = lm.getLookup().lookup(LicenseFeatureProvider.class);

                                        lm.replaceLookupItem(licenseProvider);

                                        ((TextField) tfLicenseKey.getComponent()).setText("");
                                    } catch (ConfigException ex) {
                                        // A failure while re-reading is only printed; the success
                                        // message has already been shown.
                                        Exceptions.printStackTrace(ex);
                                    }
                                }
                            }
                        } catch (BusyException ex) {
                            // A BusyException from sending the key or from re-reading the license
                            // ends here and shows the busy dialog instead of a result.
                            BusyDialog.showDialog();
                        }
                    }
                });
            }

        });

        final ComponentPanel<Button> btnPanel = new ComponentPanel<Button>(getBundle(), "", btnActivate);
        // This name lets setEnabled(PROPERTY_LICENSE_BUTTON_ACTIVATE, ...) in updateImpl and
        // changed find the button panel.
        btnPanel.setName(PROPERTY_LICENSE_BUTTON_ACTIVATE);
        btnPanel.setInfoVisible(false);
        btnPanel.setInfoEnabled(false);
        btnPanel.setToolTipEnabled(false);
        addComponent(btnPanel);

        addDataChangeListener(parentListener);

        // Any change to the LicenseFeatureProvider instances in the lookup causes a full refresh
        // through updateImpl.
        lrLicense = lm.getLookup().lookupResult(LicenseFeatureProvider.class);
        lrLicense.addLookupListener(lookupListener = new LookupListener() {
            @Override
            public void resultChanged(LookupEvent le) {
                updateImpl();
            }
        });

    }

    private ResourceBundle getBundle() {
        // Wraps the bundle of the runtime class, so a subclass would read its own bundle; a new
        // wrapper is built on every call.
        return new SaveResourceBundle(NbBundle.getBundle(this.getClass()));
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        // lrLicense is null only if initComponent did not get far enough to create it.
        if (lrLicense != null) {
            lrLicense.removeLookupListener(lookupListener);
        }
        // Emptying the list leaves the global key processor with no separators to toggle.
        separatorList.clear();
    }

    private ComponentPanel<CheckBox> createCkbComponent(String name) {
        final ComponentPanel<CheckBox> cpChk = ComponentFactory.createCkbComponent(getBundle(), name);
        cpChk.setInfoVisible(false);
        // Disabled from the start because the checkboxes only show license bits; updateImpl
        // disables them again on every refresh.
        cpChk.setEnabled(false);
        return cpChk;
    }

    /**
     * Null returns false without recoloring the field. Otherwise the field is colored as a side
     * effect: red when invalid, the look-and-feel "text" color when valid. A key is valid when it
     * has exactly 32 characters once dashes are removed and is not INVALID_KEY, so 31 characters
     * fails.
     */
    private boolean isValidKey(String licenseKey) {
        if (licenseKey == null) {
            return false;
        }
        licenseKey = licenseKey.replace("-", "");
        final boolean isValid = licenseKey.length() == 32 && !licenseKey.equals(INVALID_KEY);
        tfLicenseKey.getComponent().setForeground(isValid ? UIManager.getColor("text") : Color.red);
        return isValid;
    }

    public void updateImpl() {
        // A refresh runs only when a model exists, the panel is on screen and the model reports it
        // is IO capable; otherwise it returns without reading anything.
        if (model != null && isShowing()) {
            try {

                if (!model.isIOCapable()) {
                    return;
                }

                // The license is read from the switch first, so the getLicenseData calls below see
                // the current values.
                model.getLicense();

                setEnabled("LicenseData.LicenseBits.Java", false);
                setEnabled("LicenseData.LicenseBits.Extended", false);
                setEnabled("LicenseData.LicenseBits.Api", false);
                setEnabled("LicenseData.LicenseBits.Syslog", false);
                setEnabled("LicenseData.LicenseBits.Snmp", false);
                setEnabled("LicenseData.LicenseBits.Cascading", false);
                setEnabled("LicenseData.LicenseBits.MultiScreenControl", false);
                // Activate is enabled from the key already stored in the model's license data,
                // which also recolors the key field.
                setEnabled(PROPERTY_LICENSE_BUTTON_ACTIVATE, isValidKey(model.getLicenseData().getLicenseKey()));

                update("LicenseData.LicenseBits.Java", model.getLicenseData().hasLicenseJava());
                update("LicenseData.LicenseBits.Extended", model.getLicenseData().hasLicenseExtended());
                update("LicenseData.LicenseBits.Api", model.getLicenseData().hasLicenseApi());
                update("LicenseData.LicenseBits.Syslog", model.getLicenseData().hasLicenseSyslog());
                update("LicenseData.LicenseBits.Snmp", model.getLicenseData().hasLicenseSnmp());
                update("LicenseData.LicenseBits.Cascading", model.getLicenseData().hasLicenseCascading());
                update("LicenseData.LicenseBits.MultiScreenControl", model.getLicenseData().hasLicenseMultiScreenControl());

                try {

                    // matrixId stays 0 except in demo mode with the matrix grid enabled. In that
                    // case the last active matrix whose device equals the system device sets it.
                    int matrixId = 0;
                    final MatrixGridData matrixGridData = model.getConfigData().getSystemConfigData().getMatrixGridData();

                    /*
                     * only available for demo mode
                     */
                    if (model instanceof DemoSwitchDataModel && matrixGridData.isMatrixGridEnabled()) {
                        final String device = model.getConfigData().getSystemConfigData().getSystemData().getDevice();
                        for (MatrixData matrix : model.getConfigDataManager().getActiveMatrices()) {
                            if (matrix.getDevice().equals(device)) {
                                matrixId = matrix.getOId();
                            }
                        }
                    }

                    // Each argument is narrowed to a byte, so a matrix id above 127 wraps around,
                    // for example 200 becomes -56.
                    final int serial = model.getSerial((byte) 0, (byte) 1, (byte) matrixId);
                    // A serial of zero or less shows ten zeros instead.
                    cpSerialNumber.getComponent().setText(serial > 0 ? String.valueOf(serial) : "0000000000");

                } catch (ConfigException ex) {
                    LOG.log(Level.WARNING, null, ex);
                } catch (BusyException ex) {
                    LOG.log(Level.WARNING, null, ex);
                }

            } catch (ConfigException ex) {
                // A ConfigException while reading the license is logged as SEVERE; busy conditions
                // are logged only as warnings.
                LOG.log(Level.SEVERE, null, ex);
            } catch (BusyException ex) {
                LOG.log(Level.WARNING, null, ex);
            }
        }
    }

    public final void changed(final PropertyChangeEvent evt) {
        final String name = evt.getPropertyName();
        // Only license key events count; every other property change is ignored.
        if ("LicenseData.LicenseKey".equals(name)) {
            // Any non-null new value is turned into text, so a number would become its decimal
            // string.
            final String value = evt.getNewValue() == null ? null : String.valueOf(evt.getNewValue());
            if (value != null && !value.isEmpty()) {
                setEnabled(PROPERTY_LICENSE_BUTTON_ACTIVATE, isValidKey(value));
                // The value is stored exactly as typed, dashes included, even when isValidKey
                // rejected it.
                model.getLicenseData().setLicenseKey(value);
            } else {
                // Null or empty input only disables Activate; the key stored in the model keeps
                // its earlier value.
                setEnabled(PROPERTY_LICENSE_BUTTON_ACTIVATE, false);
            }
        }
    }

}
