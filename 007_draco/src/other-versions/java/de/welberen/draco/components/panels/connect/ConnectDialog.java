/*
 * Modal OK/Cancel dialog that hosts a connect panel obtained from the default Lookup and forwards
 * reads, writes and field access to it. The OK button only completes when the panel's input check
 * passes, and focus goes to the first empty field whenever the dialog is shown. Config errors
 * thrown by the panel are caught here and shown only when the dialog has no tab panel or its tab
 * panel is in the main view's tabbed pane.
 */
package de.welberen.draco.components.panels.connect;

import de.welberen.draco.common.button.model.DelegationButtonModel;
import de.welberen.draco.common.dialog.BaseDialog;
import de.welberen.draco.components.AbstractConfigurationToolApp;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.datamodel.ConfigDataModel;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgError;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;

import org.openide.util.Lookup;

/**
 * Dialog to retrieve connection information from user.
 */
public final class ConnectDialog extends BaseDialog {

    private JFrame owner;
    private AbstractConnectPanel connectPanel;
    private TabPanel tabPanel;

    public ConnectDialog(final JFrame owner, final String title) {
        super(owner, title, true /* modal */, Boolean.TRUE, Option.OK, Option.CANCEL);
        this.owner = owner;
        // Requires a ConnectPanelProvider registered in the default Lookup; its panel decides
        // which subclass is used.
        connectPanel = Lookup.getDefault().lookup(ConnectPanelProvider.class).createConnectPanel();
        addMainComponent(connectPanel);
        setLocationRelativeTo(owner);
        setDefaultButton(Option.OK);
        // Takes the first button as OK, matching the order Option.OK, Option.CANCEL passed to the
        // super constructor.
        final AbstractButton btnOk = getButtons()[0];
        btnOk.setModel(new DelegationButtonModel(btnOk.getModel()) {
            @Override
            public void setPressed(final boolean pressed) {
                // Forwards the press only while the button is armed and the input is valid. An
                // invalid form therefore never completes the OK press, the dialog stays open, and
                // the panel shows the error in red.
                if (isArmed()) {
                    if (connectPanel.verifyInput()) {
                        super.setPressed(pressed);
                    }
                }
            }
        });
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                // Runs on each show, so a reopened dialog also focuses the first missing field.
                connectPanel.requestFocusOnFirstEmptyComponent();
            }
        });
        pack();
        // Positioned again after pack, because the first call ran before the dialog had its final
        // size.
        setLocationRelativeTo(owner);
        setResizable(false);
    }

    /**
     * Reads datamodel. Will show an dialog, if the read fails.
     * @param model (read change)
     * @return true, if success
     */
    public boolean readConnect(final ConfigDataModel model) {
        // Returns false both when the rights check fails and when a ConfigException is caught;
        // only the latter shows an error.
        try {
            return connectPanel.readFTP(model);
        } catch (ConfigException ce) {
            showMessageDialog(ce);
            return false;
        }
    }

    /**
     * Reads datamodel from serial configuration.
     * Will show an dialog, if the read fails.
     * @param model (read change)
     * @return true, if success
     */
    public boolean readConnect(final SwitchDataModel model) {
        try {
            return connectPanel.readSerial(model);
        } catch (ConfigException ce) {
            showMessageDialog(ce);
            return false;
        }
    }

    /**
     * Writes datamodel. Will show an dialog, if the write fails.
     * @param model (read only)
     * @return true, if success
     */
    public boolean writeConnect(final ConfigDataModel model) {
        try {
            return connectPanel.writeConnect(model);
        } catch (ConfigException ce) {
            showMessageDialog(ce);
            return false;
        }
    }

    public void setHostName(final String ipaddress) {
        connectPanel.setHostName(ipaddress);
    }

    public String getHostName() {
        return connectPanel.getHostName();
    }

    public void setUserName(final String userName) {
        connectPanel.setUserName(userName);
    }

    public String getUserName() {
        return connectPanel.getUserName();
    }

    public void setPwd(final String pwd) {
        connectPanel.setPwd(pwd);
    }

    public String getPwd() {
        return connectPanel.getPwd();
    }

    public String getUrlName() {
        return connectPanel.getUrlName();
    }

    public String getInfoUrlName() {
        return connectPanel.getInfoUrlName();
    }

    public boolean isConfigured() {
        return connectPanel.isConfigured();
    }

    /**
     * Ties error display to a tab; while it is unset, errors are always shown.
     */
    public void setTabPanel(final TabPanel tabPanel) {
        this.tabPanel = tabPanel;
    }

    private void showMessageDialog(final ConfigException ce) {
        // Assumes the main view's component is a JTabbedPane.
        final JTabbedPane pane = JTabbedPane.class.cast(AbstractConfigurationToolApp.getApplication().getMainView().getComponent());
        // Shows the error when no tab panel is set or when it is one of the pane's tabs; otherwise
        // the exception is dropped without a message.
        if ((tabPanel == null) || ((pane != null) && (pane.indexOfComponent(tabPanel) > -1))) {
            CfgError.showError(getHostName(), ce);
        }
    }
}
