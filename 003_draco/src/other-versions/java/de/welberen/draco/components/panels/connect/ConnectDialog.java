/*
 * Wraps a connect panel in a document-modal OK/Cancel dialog whose OK button serves as the login
 * button. The panel comes from the ConnectPanelProvider that the default Lookup returns. Most
 * methods just forward to that panel. login runs the panel's login, turns a ConfigException into
 * false, and shows the error dialog only when the owning tab is still part of the main view.
 */
package de.welberen.draco.components.panels.connect;

import de.welberen.draco.common.ui.button.model.DelegationButtonModel;
import de.welberen.draco.common.ui.dialog.BaseDialog;
import de.welberen.draco.components.AbstractConfigurationToolApp;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.components.miscpanels.ConfigErrorOptionPane;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.exception.ConfigException;

import java.awt.Dialog;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;

import org.openide.util.Lookup;
import org.openide.util.NbBundle;

public final class ConnectDialog extends BaseDialog {
    
    private AbstractConnectPanel connectPanel;
    private TabPanel tabPanel;

    public ConnectDialog(JFrame owner, String title) {
        super(owner, title, Dialog.ModalityType.DOCUMENT_MODAL, Boolean.valueOf(true), Option.OK, Option.CANCEL);
     
        connectPanel = Lookup.getDefault().lookup(ConnectPanelProvider.class).createConnectPanel();
        addMainComponent(connectPanel);
        this.setLocationRelativeTo(owner);
        
        this.setDefaultButton(Option.OK);
        final AbstractButton btnOk = this.getButtons()[0];
        btnOk.setMnemonic(0);
        btnOk.setText(NbBundle.getMessage(ConnectDialog.class, "JPanelConnect.login")); // NOI18N
        // The press is passed on only while the button is armed and the panel's input passes
        // verifyInput. With invalid input, the error label is filled in and the button never
        // reaches the pressed state that lets it fire.
        btnOk.setModel(new DelegationButtonModel(btnOk.getModel()) {
            @Override
            public void setPressed(boolean pressed) {
                if (isArmed() && connectPanel.verifyInput()) {
                    super.setPressed(pressed);
                }
            }
        });
        
        // Each time the dialog is shown, focus moves to the first empty field.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                connectPanel.requestFocusOnFirstEmptyComponent();
            }
        });
        // Centering is done again after pack because the earlier call ran before the dialog had
        // its final size.
        this.pack();
        setLocationRelativeTo(owner);
        setResizable(false);
    }
    
    public boolean login(SwitchDataModel model) {
        // A ConfigException never reaches the caller, so the caller sees false both for a rejected
        // login and for an exception.
        try {
            return connectPanel.login(model);
        } catch (ConfigException ce) {
            showMessageDialog(ce);
            return false;
        }
    }

    public void setHostName(String ipaddress) {
        connectPanel.setHostName(ipaddress);
    }

    public String getHostName() {
        return connectPanel.getHostName();
    }

    public void setUserName(String userName) {
        connectPanel.setUserName(userName);
    }

    public String getUserName() {
        return connectPanel.getUserName();
    }

    public void setPwd(String pwd) {
        connectPanel.setPwd(pwd);
    }

    public String getPwd() {
        return connectPanel.getPwd();
    }
    
    public String getInfoUrlName() {
        return connectPanel.getInfoUrlName();
    }

    public boolean isConfigured() {
        return connectPanel.isConfigured();
    }

    public void setTabPanel(TabPanel tabPanel) {
        this.tabPanel = tabPanel;
    }
    
    private void showMessageDialog(ConfigException ce) {
        JTabbedPane pane = JTabbedPane.class.cast(AbstractConfigurationToolApp.getApplication().getMainView().getComponent());
        // ConfigErrorOptionPane is called only when no tab panel was set, or when the main view's
        // tabbed pane still contains that tab; otherwise no dialog is shown.
        if (tabPanel == null || (pane != null && pane.indexOfComponent(tabPanel) > -1)) {
            ConfigErrorOptionPane.showError(getHostName(), ce);
        }
    }
}
