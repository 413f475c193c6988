package de.welberen.draco.components.panels.connect;

import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.exception.ConfigException;

import java.awt.Component;
import java.awt.Dimension;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Pattern;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;

import org.openide.util.NbBundle;

public abstract class AbstractConnectPanel extends JPanel {

    private static final System.Logger LOG = System.getLogger(AbstractConnectPanel.class.getName());

    /**
     * An address must have four octets, each from 0 to 255. It is applied with matches(), so the
     * whole text must fit, not just part of it.
     */
    private static final String VALID_IP_FORMAT = "\\b(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\b";
    private static final String IP_FORMAT = "\\b(?:(?:[0-9]{1,3}?)\\.){3}(?:[0-9]{1,3}?)\\b";
    /**
     * Dot-separated labels. The first label must start with a letter, while later labels may start
     * with a digit. Every label ends in a letter or digit, and '-' and '_' are allowed only
     * inside. "sw_01.lan" passes; "1abc", "abc-" and "a..b" fail.
     */
    private static final String DEVICE_FORMAT = "^([a-zA-Z]([a-zA-Z0-9\\-\\_]*[a-zA-Z0-9])*)(\\.[a-zA-Z0-9]([a-zA-Z0-9\\-\\_]*[a-zA-Z0-9])*)*$";
    private Pattern validIpPattern;
    private Pattern ipPattern;
    private Pattern devicePattern;

    public enum LoginResult {SUCCESSFUL, INVALID_CREDENTIALS, NOT_AVAILABLE};
    
    public AbstractConnectPanel() {
        initComponents();
        additionalInit();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        lblIPAddress = new JLabel();
        lblUserName = new JLabel();
        lblPwd = new JLabel();
        tfUserName = new JTextField();
        tfPwd = new JPasswordField();
        tfHostName = new JTextField();
        lblError = new JLabel();

        lblIPAddress.setText(NbBundle.getMessage(AbstractConnectPanel.class, "JPanelConnect.ipAddress")); // NOI18N
        lblIPAddress.setName("JPanelConnect.ipAddress"); // NOI18N
        lblIPAddress.setPreferredSize(new Dimension(120, 14));

        lblUserName.setText(NbBundle.getMessage(AbstractConnectPanel.class, "JPanelConnect.userName")); // NOI18N
        lblUserName.setName("JPanelConnect.userName"); // NOI18N
        lblUserName.setPreferredSize(new Dimension(120, 14));

        lblPwd.setText(NbBundle.getMessage(AbstractConnectPanel.class, "JPanelConnect.password")); // NOI18N
        lblPwd.setName("JPanelConnect.password"); // NOI18N
        lblPwd.setPreferredSize(new Dimension(120, 14));

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addComponent(lblError, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 326, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                    .addComponent(lblPwd, GroupLayout.PREFERRED_SIZE, 77, Short.MAX_VALUE)
                                    .addComponent(lblUserName, GroupLayout.PREFERRED_SIZE, 77, Short.MAX_VALUE))
                                .addPreferredGap(ComponentPlacement.RELATED, 69, Short.MAX_VALUE))
                            .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                                .addComponent(lblIPAddress, GroupLayout.DEFAULT_SIZE, 142, Short.MAX_VALUE)
                                .addPreferredGap(ComponentPlacement.RELATED)))
                        .addGroup(layout.createParallelGroup(Alignment.LEADING, false)
                            .addComponent(tfHostName, GroupLayout.DEFAULT_SIZE, 180, Short.MAX_VALUE)
                            .addComponent(tfUserName, GroupLayout.DEFAULT_SIZE, 180, Short.MAX_VALUE)
                            .addComponent(tfPwd, GroupLayout.DEFAULT_SIZE, 180, Short.MAX_VALUE))))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(Alignment.CENTER)
                    .addComponent(lblIPAddress, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(tfHostName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(2, 2, 2)
                .addGroup(layout.createParallelGroup(Alignment.CENTER)
                    .addComponent(lblUserName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(tfUserName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(2, 2, 2)
                .addGroup(layout.createParallelGroup(Alignment.CENTER)
                    .addComponent(lblPwd, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(tfPwd, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED, 14, Short.MAX_VALUE)
                .addComponent(lblError, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        // Gives the three field labels the same height so the rows line up.
        layout.linkSize(SwingConstants.VERTICAL, new Component[] {lblIPAddress, lblPwd, lblUserName});

    }// </editor-fold>//GEN-END:initComponents

    private void additionalInit() {
        ipPattern = Pattern.compile(IP_FORMAT);
        validIpPattern = Pattern.compile(VALID_IP_FORMAT);
        devicePattern = Pattern.compile(DEVICE_FORMAT);
    }
    
    protected abstract Object[] getConfigNames();
    
    protected abstract String getConfigExtension();
    
    protected abstract String getDefaultConfigName();
    
    protected abstract String getActiveConfigName();

    public boolean verifyInput() {
        return verifyInput(false);
    }
    
    /**
     * Checks host, then user, then password, and stops at the first failure. The error label is
     * cleared even when silent, so a silent check also removes an earlier message.
     */
    private boolean verifyInput(final boolean silent) {
        
        lblError.setText("");

        // check content of host name
        String hostName = tfHostName.getText();
        if (hostName.isEmpty()) {
            if (!silent) {
                lblError.setText("<html><font color='red'>" + NbBundle.getMessage(AbstractConnectPanel.class, "JPanelConnect.error.hostname.empty") + "</font>");
            }
            return false;
        }
        // Only the octet range is checked for IP-shaped text. Anything else must be a host name,
        // so "1.2.3" fails as a host name because it starts with a digit.
        if (ipPattern.matcher(hostName).matches()) {
            // check for valid ip
            if (!validIpPattern.matcher(hostName).matches()) {
                if (!silent) {
                    lblError.setText("<html><font color='red'>" + NbBundle.getMessage(AbstractConnectPanel.class, "JPanelConnect.error.ipAddress") + "</font>");
                }
                return false;
            }
        }
        else if (!devicePattern.matcher(hostName).matches()) {
            if (!silent) {
                lblError.setText("<html><font color='red'>" + NbBundle.getMessage(AbstractConnectPanel.class, "JPanelConnect.error.hostname") + "</font>");
            }
            return false;
        }

        // check content of user name
        if (tfUserName.getText().isEmpty()) {
            if (!silent) {
                lblError.setText("<html><font color='red'>" + NbBundle.getMessage(AbstractConnectPanel.class, "JPanelConnect.error.user") + "</font>");
            }
            return false;
        }

        // check content of password
        if (tfPwd.getPassword().length==0) {
            if (!silent) {
                lblError.setText("<html><font color='red'>" + NbBundle.getMessage(AbstractConnectPanel.class, "JPanelConnect.error.pwd") + "</font>");
            }
            return false;
        }

        return true;
    }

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
        // Each call builds a new String from the field's characters.
        return new String(tfPwd.getPassword());
    }

    /**
     * The FTP URL of the device with user and password, encoded with the charset from the system
     * property "default.charset": "ftp://user:pwd@host/". Empty while the input is not valid.
     */
    public String getUrlName() {
        return getFtpUrl("");
    }

    /**
     * Same URL as getUrlName with the active configuration file appended after the final slash.
     */
    public String getActiveConfigUrlName() {
        return getFtpUrl(getActiveConfigName() + getConfigExtension());
    }

    private String getFtpUrl(final String fileName) {
        if (verifyInput(true)) {
            try {
                final String ftpUser = URLEncoder.encode(tfUserName.getText().trim(), System.getProperty("default.charset"));
                final String ftpPass = URLEncoder.encode(new String(tfPwd.getPassword()), System.getProperty("default.charset"));
                final StringBuilder sb = new StringBuilder("ftp://");
                sb.append(ftpUser).append(":").append(ftpPass).append("@").append(tfHostName.getText()).append("/").append(fileName);
                return sb.toString();
            } catch (UnsupportedEncodingException ex) {
                LOG.log(System.Logger.Level.ERROR, "getUrlName", ex);
            }
        }
        return "";
    }

    public String getInfoUrlName() {
        final StringBuilder sb = new StringBuilder("ftp://");
        sb.append(tfHostName.getText());
        sb.append("/").append(getActiveConfigName()).append(getConfigExtension());
        return sb.toString();
    }

    public boolean isConfigured() {
        // Only checks that all three fields are non-empty; it does not apply the format rules of
        // verifyInput.
        return !getHostName().isEmpty() && !getUserName().isEmpty() && !getPwd().isEmpty();
    }

    public void requestFocusOnFirstEmptyComponent() {
        // Focus goes to the first field that still needs input. The host field also gets it when
        // IpUtil.isDeactivated reports its text. If all fields are filled, focus is left
        // unchanged.
        if (tfHostName.getText().isEmpty() || IpUtil.isDeactivated(tfHostName.getText())) {
            tfHostName.requestFocus();
        }
        else if (tfUserName.getText().isEmpty()) {
            tfUserName.requestFocus();
        }
        else if (tfPwd.getPassword().length == 0) {
            tfPwd.requestFocus();
        }
    }
    
    /**
     * Subclasses return a result for an expected outcome and throw ConfigException for other
     * failures.
     */
    public abstract LoginResult login(SwitchDataModel model) throws ConfigException;
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JLabel lblError;
    private JLabel lblIPAddress;
    private JLabel lblPwd;
    private JLabel lblUserName;
    private JTextField tfHostName;
    private JPasswordField tfPwd;
    private JTextField tfUserName;
    // End of variables declaration//GEN-END:variables
    
}
