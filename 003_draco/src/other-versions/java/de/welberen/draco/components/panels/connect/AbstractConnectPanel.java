/*
 * Provides the shared login form for connect dialogs: host, user name and password fields, an
 * error label, and the input checks and accessors a dialog calls. Subclasses supply the
 * configuration naming methods and the login itself. The constructor builds the components first
 * and then compiles the three host patterns. verifyInput tests the host against those patterns,
 * then checks that a user name and password are present, and writes the first problem it finds
 * into the error label.
 */
package de.welberen.draco.components.panels.connect;

import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.exception.ConfigException;

import java.awt.Component;
import java.awt.Dimension;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import org.openide.util.NbBundle;

public abstract class AbstractConnectPanel extends JPanel {

    private final static Logger LOG = Logger.getLogger(AbstractConnectPanel.class.getName());
    
    private static final String VALID_IP_FORMAT = "\\b(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\b"; //NOI18N
    private static final String IP_FORMAT = "\\b(?:(?:[0-9]{1,3}?)\\.){3}(?:[0-9]{1,3}?)\\b"; //NOI18N
    /**
     * Host name rule: dot-separated labels that start and end with a letter or digit, with hyphens
     * and underscores allowed only inside. The first label must start with a letter, so "1host" is
     * rejected.
     */
    private static final String DEVICE_FORMAT = "^([a-zA-Z]([a-zA-Z0-9\\-\\_]*[a-zA-Z0-9])*)(\\.[a-zA-Z0-9]([a-zA-Z0-9\\-\\_]*[a-zA-Z0-9])*)*$"; //NOI18N
    
    private Pattern validIpPattern;

    private Pattern ipPattern;

    private Pattern devicePattern;
    
    /**
     * Creates new form
     */
    public AbstractConnectPanel() { 
        // The fields must exist before additionalInit runs, and both steps must finish before
        // verifyInput is called, because it uses the patterns and the fields.
        initComponents();
        additionalInit();
    }
    
    /**
     * Creates the components and the form layout.
     */
    private void initComponents() {

        lblIPAddress = new JLabel();
        lblUserName = new JLabel();
        lblPwd = new JLabel();
        tfUserName = new JTextField();
        tfPwd = new JPasswordField();
        tfHostName = new JTextField();
        lblError = new JLabel();

        lblIPAddress.setText(NbBundle.getMessage(AbstractConnectPanel.class, "JPanelConnect.ipAddress")); // NOI18N
        // These are preferred sizes only; the group layout below can stretch the labels.
        lblIPAddress.setPreferredSize(new Dimension(120, 14));

        lblUserName.setText(NbBundle.getMessage(AbstractConnectPanel.class, "JPanelConnect.userName")); // NOI18N
        lblUserName.setPreferredSize(new Dimension(120, 14));

        lblPwd.setText(NbBundle.getMessage(AbstractConnectPanel.class, "JPanelConnect.password")); // NOI18N
        lblPwd.setPreferredSize(new Dimension(120, 14));

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(lblError, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 326, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(lblPwd, GroupLayout.PREFERRED_SIZE, 77, Short.MAX_VALUE)
                                    .addComponent(lblUserName, GroupLayout.PREFERRED_SIZE, 77, Short.MAX_VALUE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 69, Short.MAX_VALUE))
                            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addComponent(lblIPAddress, GroupLayout.DEFAULT_SIZE, 142, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)))
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(tfHostName, GroupLayout.DEFAULT_SIZE, 180, Short.MAX_VALUE)
                            .addComponent(tfUserName, GroupLayout.DEFAULT_SIZE, 180, Short.MAX_VALUE)
                            .addComponent(tfPwd, GroupLayout.DEFAULT_SIZE, 180, Short.MAX_VALUE))))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(lblIPAddress, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(tfHostName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(2, 2, 2)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(lblUserName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(tfUserName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(2, 2, 2)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(lblPwd, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(tfPwd, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 14, Short.MAX_VALUE)
                .addComponent(lblError, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        // Gives the three labels one shared height so the rows line up.
        layout.linkSize(SwingConstants.VERTICAL, new Component[] {lblIPAddress, lblPwd, lblUserName});

    }

    private JLabel lblError;
    private JLabel lblIPAddress;
    private JLabel lblPwd;
    private JLabel lblUserName;
    private JTextField tfHostName;
    private JPasswordField tfPwd;
    private JTextField tfUserName;

    private void additionalInit() {
        ipPattern = Pattern.compile(IP_FORMAT);
        validIpPattern = Pattern.compile(VALID_IP_FORMAT);
        devicePattern = Pattern.compile(DEVICE_FORMAT);
    }

    protected abstract Object[] getConfigNames();
    protected abstract String getConfigExtension();
    protected abstract String getDefaultConfigName();
    protected abstract String getActiveConfigName();
    
    /**
     * The public check always reports problems in the error label; the silent form can only be
     * called from inside this class.
     */
    public boolean verifyInput() {
        return verifyInput(false);
    }

    private boolean verifyInput(boolean silent) {
        // The label is cleared first so that a message from an earlier failed check does not
        // remain once the input is fixed.
        lblError.setText("");
        
        final String hostName = tfHostName.getText();
        // Checks run in a fixed order and stop at the first failure, so only one message shows at
        // a time: host problems come before user problems, and user problems before password
        // problems.
        if (hostName.isEmpty()) {
            if (!silent)
                lblError.setText("<html><font color='red'>" + NbBundle.getMessage(AbstractConnectPanel.class, "JPanelConnect.error.hostname.empty") + "</font>");
            return false;
        }
        // Because of the two-stage test, "1.2.3" (three parts) is not treated as an address. It
        // then fails the name pattern too, since it starts with a digit, and gets the host name
        // message.
        if (ipPattern.matcher(hostName).matches()) {
            if (!validIpPattern.matcher(hostName).matches()) {
                if (!silent)
                    lblError.setText("<html><font color='red'>" + NbBundle.getMessage(AbstractConnectPanel.class, "JPanelConnect.error.ipAddress") + "</font>");
                return false;
            }
        } else {
            if (!devicePattern.matcher(hostName).matches()) {
                if (!silent)
                    lblError.setText("<html><font color='red'>" + NbBundle.getMessage(AbstractConnectPanel.class, "JPanelConnect.error.hostname") + "</font>");
                return false;
            }
        }

        if (tfUserName.getText().isEmpty()) {
            if (!silent)
                lblError.setText("<html><font color='red'>" + NbBundle.getMessage(AbstractConnectPanel.class, "JPanelConnect.error.user") + "</font>");
            return false;
        }

        // The length of the character array is checked, so the password is not turned into a
        // String here.
        if (tfPwd.getPassword().length == 0) {
            if (!silent)
                lblError.setText("<html><font color='red'>" + NbBundle.getMessage(AbstractConnectPanel.class, "JPanelConnect.error.pwd") + "</font>");
            return false;
        }
        return true;
    }

    public abstract boolean login(SwitchDataModel model) throws ConfigException;

    public void setHostName(String hostName) {
        tfHostName.setText(hostName);
    }

    public String getHostName() {
        return tfHostName.getText();
    }

    public void setUserName(String userName) {
        tfUserName.setText(userName);
    }

    public String getUserName() {
        return tfUserName.getText();
    }

    public void setPwd(String pwd) {
        tfPwd.setText(pwd);
    }

    public String getPwd() {
        // A new String is built from the field's characters on every call.
        return new String(tfPwd.getPassword());
    }

    public String getInfoUrlName() {
        final StringBuilder sb = new StringBuilder("ftp://");
        sb.append(tfHostName.getText());
        sb.append("/");
        sb.append(getActiveConfigName());
        sb.append(getConfigExtension());
        
        return sb.toString();
    }

    public boolean isConfigured() {
        // Only checks that all three values are non-empty; unlike verifyInput, it applies no host
        // pattern.
        return !getHostName().isEmpty()
                && !getUserName().isEmpty()
                && !getPwd().isEmpty();
    }

    public void requestFocusOnFirstEmptyComponent() {
        // A host that IpUtil.isDeactivated reports is treated like an empty one, so focus goes to
        // the host field. When all three fields are filled, no focus is requested.
        if (!tfHostName.getText().isEmpty() && !IpUtil.isDeactivated(tfHostName.getText())) {
            if (tfUserName.getText().isEmpty()) {
                tfUserName.requestFocus();
            } else if (tfPwd.getPassword().length == 0) {
                tfPwd.requestFocus();
            }
        } else {
            tfHostName.requestFocus();
        }
    }

}
