package de.welberen.draco.components.panels.connect;

import de.welberen.draco.common.button.model.DelegationButtonModel;
import de.welberen.draco.common.ui.dialog.BaseDialog;
import de.welberen.draco.components.AbstractConfigurationToolApp;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.components.miscpanels.ConfigErrorOptionPane;
import de.welberen.draco.components.panels.connect.AbstractConnectPanel.LoginResult;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.exception.ConfigException;

import java.awt.Dialog;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;

import org.openide.util.Lookup;
import org.openide.util.NbBundle;

public final class ConnectDialog extends BaseDialog {

    /**
     * The field initializer runs before the constructor body, so the panel exists when it is
     * added. Lookup returns null when no ConnectPanelProvider is registered, which fails here.
     */
    private AbstractConnectPanel connectPanel = Lookup.getDefault().lookup(ConnectPanelProvider.class).createConnectPanel();    
    private TabPanel tabPanel;
    
    public ConnectDialog(JFrame owner, String title) {
        super(owner, title, Dialog.ModalityType.DOCUMENT_MODAL, true, Option.OK, Option.CANCEL);
        addMainComponent(connectPanel);
        setLocationRelativeTo(owner);
        setDefaultButton(Option.OK);
        // OK is the first option passed to super, so it is the first button.
        AbstractButton btnOk = getButtons()[0];
        btnOk.setMnemonic(KeyEvent.VK_UNDEFINED);
        btnOk.setText(NbBundle.getMessage(ConnectDialog.class, "JPanelConnect.login"));
        
        // A press goes through only when the button is armed and the input is valid. Otherwise the
        // OK action never fires, and the panel's error message stays shown.
        btnOk.setModel(new DelegationButtonModel(btnOk.getModel()) {
            @Override
            public void setPressed(boolean pressed) {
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
                connectPanel.requestFocusOnFirstEmptyComponent();
            }
        });

        // Centering is repeated after pack(), because the first call used the size from before
        // packing.
        pack();
        setLocationRelativeTo(owner);
        setResizable(false);
    }
    
    public LoginResult login(final SwitchDataModel model) {
        try {
            LoginResult loginResult = connectPanel.login(model);
            // The error is shown, but INVALID_CREDENTIALS is still returned so the caller can
            // react to it.
            if (loginResult == LoginResult.INVALID_CREDENTIALS) {
                showMessageDialog(new ConfigException(-12));
            }
            
            return loginResult;
        } catch (final ConfigException ce) {
            showMessageDialog(ce);
            // Any ConfigException from the panel is reported and turned into NOT_AVAILABLE.
            return LoginResult.NOT_AVAILABLE;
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
    
    public String getUrlName() {
        return connectPanel.getUrlName();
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
    
    private void showMessageDialog(final ConfigException ce) {
        final JTabbedPane pane = JTabbedPane.class.cast(AbstractConfigurationToolApp.getApplication().getMainView().getComponent());
        // The error is shown only when no tab panel is set or when it is a tab of the main view.
        // The cast throws if the main view component is not a JTabbedPane.
        if (tabPanel==null || (pane!=null && pane.indexOfComponent(tabPanel) > -1)) {
            ConfigErrorOptionPane.showError(getHostName(), ce);
        }
    }
}
