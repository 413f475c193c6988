/*
 * Shows the switch's serial number and which license bundles are active, and lets the user enter
 * and activate a license key. initComponent builds the rows: a read-only serial field, disabled
 * checkboxes and quantity fields for each license bit, hidden "Bundle N" separators, the key field
 * and an Activate button. It also registers a global key post-processor, the parent data-change
 * listener and a LicenseFeatureProvider lookup listener. That listener runs updateImpl, which
 * fetches the license from the model and fills the rows by component name. removeNotify undoes
 * these registrations and drops the model, which turns updateImpl into a no-op.
 */
package de.welberen.draco.tera.configurationtool.panels.misc;

import de.welberen.draco.common.feature.LicenseFeatureProvider;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.resources.SaveResourceBundle;
import de.welberen.draco.common.ui.dialog.BusyDialog;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.window.WindowManager;
import de.welberen.draco.components.Button;
import de.welberen.draco.components.CheckBox;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.DefaultFormPanel;
import de.welberen.draco.components.TextField;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.datacontainer.LicenseData;
import de.welberen.draco.tera.datamodel.switchmodel.DemoSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.awt.Color;
import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.System.Logger.Level;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.jdesktop.swingx.HorizontalLayout;
import org.jdesktop.swingx.VerticalLayout;
import org.openide.util.Lookup;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle;

public class LicenseFormPanel extends DefaultFormPanel {

    private static final System.Logger LOG = System.getLogger(LicenseFormPanel.class.getName());

    /**
     * Result codes returned by model.sendLicenseKey and handled by the activation switch; any
     * non-negative result counts as success, and a negative value not listed here, such as -6,
     * gets the unknown-failure message.
     */
    private static final int ACTIVATE_RESULT_NO_SERIAL               = -1;
    private static final int ACTIVATE_RESULT_WRONG_SERIAL            = -2;
    private static final int ACTIVATE_RESULT_LIMIT_REACHED           = -3;
    private static final int ACTIVATE_RESULT_LICENSE_EXIST           = -4;
    private static final int ACTIVATE_RESULT_LICENSE_EXPIRED         = -5;
    private static final int ACTIVATE_RESULT_CONNECTION_ERROR        = -7;
    private static final int ACTIVATE_RESULT_NOT_SUPPORTED           = -16;

    private static final String PROPERTY_LICENSE_BUTTON_ACTIVATE     = "LicenseFormPanel.Button.Activate";

    /**
     * A key that is 32 characters long after removing dashes is still rejected by isValidKey when
     * it equals this value.
     */
    private static final String INVALID_KEY = "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";

    /**
     * Kept so removeNotify can detach lookupListener from the same result object.
     */
    private Lookup.Result<LicenseFeatureProvider> lrLicense;
    private ComponentPanel<TextField> tfLicenseKey;
    private ComponentPanel<TextField> cpSerialNumber;
    /**
     * Holds the hidden "Bundle N" separators that the Ctrl+Alt+L handler shows and hides together;
     * removeNotify clears it.
     */
    private final List<JPanel> separatorList = new ArrayList<>();
    private LookupListener lookupListener;

    private TeraSwitchDataModel model;

    private final LookupModifiable lm;

    /**
     * Registered as a data-change listener in initComponent and removed again in removeNotify.
     */
    private final PropertyChangeListener parentListener;
    private KeyEventPostProcessor keyEventPostProcessor;

    /**
     * initComponent reads the model's config metadata for the version check, so the lookup must
     * hold a TeraSwitchDataModel when this runs.
     */
    public LicenseFormPanel(PropertyChangeListener parentListener, LookupModifiable lm) {
        this.parentListener = parentListener;
        this.lm = lm;
        this.model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        initComponent();
    }

    @Override
    protected JPanel createContentPanel() {
        // Stacks the rows vertically with a gap of 4 between them.
        ContentPanel contentPanel = new ContentPanel();
        contentPanel.setOpaque(false);
        contentPanel.setLayout(new VerticalLayout(4));
        return contentPanel;
    }

    private int getLabelWidth() {
        // The locale is compared by reference with the Locale constants: FRENCH gives 240 and
        // JAPAN gives 220. Any other locale gives -1, which is passed on as the label width.
        if ( getLocale() == Locale.FRENCH ) {
            return 240;
        } else if (getLocale() == Locale.JAPAN) {
            return 220;
        }
        return -1;
    }

    private void initComponent() {

        final int labelWidth = getLabelWidth();

        addComponent(ComponentFactory.createTitledSeparator(NbBundle.getMessage(LicenseFormPanel.class, "LicenseFormPanel.Serial.Separator")));

        // The serial field is display only: it is not editable and is tagged with the
        // "ComponentUtility.Ignore" client property; updateImpl writes its text.
        cpSerialNumber = ComponentFactory.createTfComponent(NbBundle.getBundle(LicenseFormPanel.class), "LicenseFormPanel.serialBackplane", labelWidth, 350);
        cpSerialNumber.getComponent().setEditable(false);
        cpSerialNumber.setInfoVisible(false);
        cpSerialNumber.setToolTipEnabled(false);
        cpSerialNumber.putClientProperty("ComponentUtility.Ignore", true);
        addComponent(cpSerialNumber);

        addComponent(ComponentFactory.createTitledSeparator(NbBundle.getMessage(LicenseFormPanel.class, "LicenseFormPanel.Active.Separator")));
        JPanel separator;
        // Each bundle separator starts hidden and is collected in separatorList, so only the key
        // toggle can show it.
        addComponent(separator = ComponentFactory.createTitledSeparator("Bundle 1"));
        separator.setVisible(false);
        separatorList.add(separator);
        addComponent(createCkbComponent("LicenseData.LicenseBits.Java", labelWidth));
        addComponent(createCkbComponent("LicenseData.LicenseBits.Extended", labelWidth));

        addComponent(separator = ComponentFactory.createTitledSeparator("Bundle 2"));
        separator.setVisible(false);
        separatorList.add(separator);
        addComponent(createCkbComponent("LicenseData.LicenseBits.Api", labelWidth));

        addComponent(separator = ComponentFactory.createTitledSeparator("Bundle 3"));
        separator.setVisible(false);
        separatorList.add(separator);
        addComponent(createCkbComponent("LicenseData.LicenseBits.Snmp", labelWidth));
        addComponent(createCkbComponent("LicenseData.LicenseBits.Syslog", labelWidth));

        addComponent(separator = ComponentFactory.createTitledSeparator("Bundle 4"));
        separator.setVisible(false);
        separatorList.add(separator);
        addComponent(createCkbComponent("LicenseData.LicenseBits.Cascading", labelWidth));

        addComponent(separator = ComponentFactory.createTitledSeparator("Bundle 5"));
        separator.setVisible(false);
        separatorList.add(separator);
        addComponent(createCkbComponent("LicenseData.LicenseBits.MultiScreenControl", labelWidth));

        // The IP port row (Bundle 6) is built only when the config metadata version is at least
        // 262148; otherwise its components do not exist, although updateImpl still addresses them
        // by name.
        if (Version.greaterOrEquals(model.getConfigMetaData().getVersion(), 262148)) {
            addComponent(separator = ComponentFactory.createTitledSeparator("Bundle 6"));
            separator.setVisible(false);
            separatorList.add(separator);
            addComponent(createIpPortComponent(labelWidth));
        }

        // The web control row (Bundle 7) is likewise built only when Utilities.isWebCtlSupported
        // accepts the model.
        if (Utilities.isWebCtlSupported(model, true, true)) {
            addComponent(separator = ComponentFactory.createTitledSeparator("Bundle 7"));
            separator.setVisible(false);
            separatorList.add(separator);
            addComponent(createWebControlComponent(labelWidth));
        }

        addComponent(ComponentFactory.createTitledSeparator(NbBundle.getMessage(LicenseFormPanel.class, "LicenseFormPanel.Activate.Separator")));
        // The value in this field is what the Activate button reads and sends; changed() also
        // re-checks it on every edit.
        addComponent(tfLicenseKey = ComponentFactory.createTfComponent(getBundle(), "LicenseData.LicenseKey", labelWidth, 350));
        tfLicenseKey.setInfoVisible(false);
        tfLicenseKey.setToolTipEnabled(false);

        // use global key event to show invisible components.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventPostProcessor(keyEventPostProcessor = new KeyEventPostProcessor() {
            // Holds the toggle state shared across key presses; it starts false, so the first
            // Ctrl+Alt+L shows every separator and the next one hides them again.
            private boolean separatorVisible = false;

            @Override
            public boolean postProcessKeyEvent(KeyEvent e) {
                // Only the key-press event of Ctrl+Alt+L acts. Returning false lets every key
                // event continue its normal processing, so this processor never consumes input.
                if (e.getID() == KeyEvent.KEY_PRESSED && (e.getKeyCode() == KeyEvent.VK_L && e.isAltDown() && e.isControlDown())) {
                    for (JPanel separator : separatorList) {
                        separator.setVisible(!separatorVisible);
                    }
                    separatorVisible = !separatorVisible;
                }
                return false;
            }
        });

        final Button btnActivate = new Button(NbBundle.getMessage(LicenseFormPanel.class, "LicenseFormPanel.Button.Activate"));
        // Makes Activate the main frame's default button, so Enter in that window triggers
        // activation.
        WindowManager.getInstance().getMainFrame().getRootPane().setDefaultButton(btnActivate);
        btnActivate.addActionListener((ActionEvent e) -> {
            // The activation work is posted as a separate event-dispatch task instead of running
            // inside the action callback.
            SwingUtilities.invokeLater(() -> {
                try {
                    // Only a String value is handled; any other value type skips activation
                    // without a message.
                    Object value = tfLicenseKey.getComponent().getValue();
                    if (value instanceof String) {
                        String key = (String) value;
                        // Dashes are removed before sending, so a key typed in dash-separated
                        // groups reaches the model as one continuous string.
                        key = key.replace("-", "");

                        // May throw BusyException, which the outer catch turns into the busy
                        // dialog; in that case no result message is shown.
                        int result = model.sendLicenseKey(key);
                        String message;
                        switch (result) {
                            case ACTIVATE_RESULT_LIMIT_REACHED:
                                message = NbBundle.getMessage(LicenseFormPanel.class, "LicenseFormPanel.activate.failed.limit.message");
                                break;
                            case ACTIVATE_RESULT_LICENSE_EXIST:
                                message = NbBundle.getMessage(LicenseFormPanel.class, "LicenseFormPanel.activate.failed.exist.message");
                                break;
                            case ACTIVATE_RESULT_LICENSE_EXPIRED:
                                message = NbBundle.getMessage(LicenseFormPanel.class, "LicenseFormPanel.activate.failed.expired.message");
                                break;
                            case ACTIVATE_RESULT_NO_SERIAL:
                                message = NbBundle.getMessage(LicenseFormPanel.class, "LicenseFormPanel.activate.failed.noserial.message");
                                break;
                            case ACTIVATE_RESULT_WRONG_SERIAL:
                                message = NbBundle.getMessage(LicenseFormPanel.class, "LicenseFormPanel.activate.failed.wrongserial.message");
                                break;
                            case ACTIVATE_RESULT_CONNECTION_ERROR:
                                message = NbBundle.getMessage(LicenseFormPanel.class, "LicenseFormPanel.activate.failed.notsupported.message");
                                break;
                            case ACTIVATE_RESULT_NOT_SUPPORTED:
                                message = NbBundle.getMessage(LicenseFormPanel.class, "LicenseFormPanel.activate.failed.transferfailed.message");
                                break;
                            default:
                                // Any result of 0 or more is a success; an unlisted negative code
                                // gets the unknown-failure text.
                                if (result >= 0) {
                                    message = NbBundle.getMessage(LicenseFormPanel.class, "LicenseFormPanel.activate.success.message");
                                } else {
                                    message = NbBundle.getMessage(LicenseFormPanel.class, "LicenseFormPanel.activate.failed.unknown.message");
                                }
                        }
                        // The result is shown in an information-type dialog for both success and
                        // failure.
                        OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), message, NbBundle.getMessage(LicenseFormPanel.class, "LicenseFormPanel.activate.title"), JOptionPane.INFORMATION_MESSAGE);

                        // After a success, the license is fetched again and the
                        // LicenseFeatureProvider found in the lookup is passed to
                        // replaceLookupItem; that is the type lrLicense listens to. A
                        // ConfigException here is only logged, and the key field is then left
                        // uncleared.
                        if (result >= 0) {
                            try {
                                model.getLicense();
                                LicenseFeatureProvider licenseProvider = lm.getLookup().lookup(LicenseFeatureProvider.class);
                                lm.replaceLookupItem(licenseProvider);

                                // clear text field
                                tfLicenseKey.getComponent().setText("");
                            } catch (ConfigException ex) {
                                LOG.log(Level.ERROR, ex);
                            }
                        }
                    }
                } catch (BusyException ex) {
                    BusyDialog.showDialog();
                }
            });
        });

        // The button's panel is named with PROPERTY_LICENSE_BUTTON_ACTIVATE, so setEnabled by that
        // name in updateImpl and changed() reaches it.
        ComponentPanel<Button> btnPanel = new ComponentPanel<Button>(getBundle(), "", btnActivate, labelWidth, -1);
        btnPanel.setName(PROPERTY_LICENSE_BUTTON_ACTIVATE);
        btnPanel.setInfoVisible(false);
        btnPanel.setInfoEnabled(false);
        btnPanel.setToolTipEnabled(false);
        addComponent(btnPanel);

        addDataChangeListener(parentListener);
        lrLicense = lm.getLookup().lookupResult(LicenseFeatureProvider.class);
        // The lambda is stored in a field so removeNotify can remove this exact listener instance.
        lrLicense.addLookupListener(lookupListener = le -> updateImpl());
    }

    private JPanel createIpPortComponent(final int labelWidth) {
        // Places the checkbox and its quantity field side by side with a gap of 40. Both are also
        // registered on their own through addComponent with false, so they can be addressed by
        // name, while the caller adds the returned row panel.
        JPanel panel = new JPanel(new HorizontalLayout(40));
        final ComponentPanel<CheckBox> cpChk = createCkbComponent("LicenseData.LicenseBits.IpPort", labelWidth);
        panel.add(cpChk);
        addComponent(cpChk, false);
        final ComponentPanel<TextField> cpTf = createQuantityComponent("LicenseData.LicenseBits.IpPort.Quantity");
        panel.add(cpTf);
        addComponent(cpTf, false);
        return panel;
    }

    private JPanel createWebControlComponent(final int labelWidth) {
        // Same layout as the IP port row, for the web control bit and its quantity.
        JPanel panel = new JPanel(new HorizontalLayout(40));
        final ComponentPanel<CheckBox> cpChk = createCkbComponent("LicenseData.LicenseBits.WebControl", labelWidth);
        panel.add(cpChk);
        addComponent(cpChk, false);
        final ComponentPanel<TextField> cpTf = createQuantityComponent("LicenseData.LicenseBits.WebControl.Quantity");
        panel.add(cpTf);
        addComponent(cpTf, false);
        return panel;
    }

    private ResourceBundle getBundle() {
        // Wraps the LicenseData resource bundle, so the license-bit labels and the key field label
        // are looked up there, not in this class's bundle.
        return new SaveResourceBundle(NbBundle.getBundle(LicenseData.class));
    }

    @Override
    public void removeNotify() {
        // Removes everything initComponent registered: the lookup listener, the global key
        // post-processor and the parent listener. Without this, the key processor would stay on
        // the global focus manager and keep a reference to this panel.
        super.removeNotify();

        if (lrLicense != null) {
            lrLicense.removeLookupListener(lookupListener);
        }
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventPostProcessor(keyEventPostProcessor);
        removeDataChangeListener(parentListener);
        separatorList.clear();

        // With the model gone, updateImpl returns at once from now on.
        model = null;
    }

    private ComponentPanel<CheckBox> createCkbComponent(final String name, final int labelWidth) {
        ComponentPanel<CheckBox> cpChk = ComponentFactory.createCkbComponent(getBundle(), name, labelWidth);
        cpChk.setInfoVisible(false);
        // License checkboxes are disabled because they only reflect what the fetched license
        // contains.
        cpChk.setEnabled(false);
        return cpChk;
    }

    private ComponentPanel<TextField> createQuantityComponent(final String name) {
        // The quantity fields use 70 as both label width and field width, and are disabled for
        // display only.
        ComponentPanel<TextField> cpChk = ComponentFactory.createTfComponent(getBundle(), name, 70, 70);
        cpChk.setInfoVisible(false);
        cpChk.setEnabled(false);
        return cpChk;
    }

    /**
     * Also colours the key field as a side effect: the theme's "text" colour when the key is
     * valid, red when it is not. A null key returns false and leaves the colour unchanged. For
     * example, 32 characters plus three dashes (35 in total) become 32 and pass, unless they equal
     * INVALID_KEY.
     */
    private boolean isValidKey(String licenseKey) {
        if (licenseKey == null) {
            return false;
        }

        String key = licenseKey.replace("-", "");

        boolean isValid = key.length() == 32 && !key.equals(INVALID_KEY);

        tfLicenseKey.getComponent().setForeground(isValid ? UIManager.getColor("text") : Color.red);

        return isValid;
    }

    public void updateImpl() {
        // Skips the refresh while the panel is off screen or after removeNotify, and also when the
        // model reports it cannot do IO.
        if (model == null || !isShowing()) {
            return;
        }

        try {
            if (!model.isIOCapable()) {
                return;
            }

            // Fetches the license first, so the getLicenseData values read below are current.
            model.getLicense();

            setEnabled("LicenseData.LicenseBits.Java", false);
            setEnabled("LicenseData.LicenseBits.Extended", false);
            setEnabled("LicenseData.LicenseBits.Api", false);
            setEnabled("LicenseData.LicenseBits.Syslog", false);
            setEnabled("LicenseData.LicenseBits.Snmp", false);
            setEnabled("LicenseData.LicenseBits.Cascading", false);
            setEnabled("LicenseData.LicenseBits.MultiScreenControl", false);

            setEnabled("LicenseData.LicenseBits.IpPort", false);
            setEnabled("LicenseData.LicenseBits.IpPort.Quantity", false);
            setEnabled("LicenseData.LicenseBits.WebControl", false);
            setEnabled("LicenseData.LicenseBits.WebControl.Quantity", false);

            // The Activate button's enabled state follows the key stored in the license data,
            // which also recolours the key field through isValidKey.
            setEnabled(PROPERTY_LICENSE_BUTTON_ACTIVATE, isValidKey(model.getLicenseData().getLicenseKey()));

            update("LicenseData.LicenseBits.Java", model.getLicenseData().hasLicenseJava());
            update("LicenseData.LicenseBits.Extended", model.getLicenseData().hasLicenseExtended());
            update("LicenseData.LicenseBits.Api", model.getLicenseData().hasLicenseApi());
            update("LicenseData.LicenseBits.Syslog", model.getLicenseData().hasLicenseSyslog());
            update("LicenseData.LicenseBits.Snmp", model.getLicenseData().hasLicenseSnmp());
            update("LicenseData.LicenseBits.Cascading", model.getLicenseData().hasLicenseCascading());
            update("LicenseData.LicenseBits.MultiScreenControl", model.getLicenseData().hasLicenseMultiScreenControl());

            update("LicenseData.LicenseBits.IpPort", model.getLicenseData().hasLicenseIpPort());
            update("LicenseData.LicenseBits.IpPort.Quantity", model.getLicenseData().getIpPortQuantity());
            update("LicenseData.LicenseBits.WebControl", model.getLicenseData().hasLicenseWebControl());
            update("LicenseData.LicenseBits.WebControl.Quantity", model.getLicenseData().getWebControlQuantity());

            // Serial errors are caught here on their own, so a failure only logs a warning and
            // leaves the license rows that were already filled.
            try {
                int gridPosition = 0;
                // A DemoSwitchDataModel passes the grid position of the current device; any other
                // model uses 0.
                if ( model instanceof DemoSwitchDataModel ) {
                    gridPosition = Utilities.getGridPosition(model, model.getConfigData().getSystemConfigData().getSystemData().getDevice());
                }
                final int serial = model.getSerial(0, 1, gridPosition);
                // A serial of 0 or below is shown as the fixed "0000000000" text.
                cpSerialNumber.getComponent().setText(serial > 0 ? String.valueOf(serial) : "0000000000");
            } catch (ConfigException | BusyException ex) {
                LOG.log(Level.WARNING, "", ex);
            }
        } catch (ConfigException ex) {
            LOG.log(Level.ERROR, "", ex);
        } catch (BusyException ex) {
            LOG.log(Level.WARNING, "", ex);
        }
    }

    @Override
    public final void changed(final PropertyChangeEvent evt) {
        String name = evt.getPropertyName();

        if ("LicenseData.LicenseKey".equals(name)) {
            String value = String.valueOf(evt.getNewValue());
            if (value != null && !value.isEmpty()) {
                setEnabled(PROPERTY_LICENSE_BUTTON_ACTIVATE, isValidKey(value));
                model.getLicenseData().setLicenseKey(value);
            } else {
                setEnabled(PROPERTY_LICENSE_BUTTON_ACTIVATE, false);
            }
        }
    }

}
