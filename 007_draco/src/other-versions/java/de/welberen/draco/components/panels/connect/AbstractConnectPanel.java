package de.welberen.draco.components.panels.connect;

import de.welberen.draco.datamodel.ConfigDataModel;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.exception.ConfigException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.swing.JPanel;

import org.openide.util.NbBundle;

public abstract class AbstractConnectPanel extends JPanel {

    /**
     * Logs the encoding failure in getUrlName.
     */
    private static final Logger LOG = Logger.getLogger(AbstractConnectPanel.class.getName());
    private static final String VALID_IP_FORMAT = "\\b(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\b";
    /**
     * Loose shape check for four dot-separated groups of one to three digits, with no range limit.
     * It decides whether the host is meant as an IP address at all.
     */
    private static final String IP_FORMAT = "\\b(?:(?:[0-9]{1,3}?)\\.){3}(?:[0-9]{1,3}?)\\b";
    private Pattern validIpPattern;
    private Pattern ipPattern;

    /**
     * Creates the connect panel.
     */
    public AbstractConnectPanel() {
        // Must run first because it creates the text fields and labels that every other method
        // reads.
        initComponents();
        additionalInit();
    }

    /**
     * Creates the form components and lays them out.
     */
    private void initComponents() {

        lblIPAddress = new javax.swing.JLabel();
        lblUserName = new javax.swing.JLabel();
        lblPwd = new javax.swing.JLabel();
        tfUserName = new javax.swing.JTextField();
        tfPwd = new javax.swing.JPasswordField();
        tfHostName = new javax.swing.JTextField();
        lblError = new javax.swing.JLabel();

        // Label texts come from the bundle next to this class, so each key must exist there.
        lblIPAddress.setText(NbBundle.getMessage(AbstractConnectPanel.class, "JPanelConnect.ipAddress")); // NOI18N
        lblIPAddress.setPreferredSize(new java.awt.Dimension(120, 14));

        lblUserName.setText(NbBundle.getMessage(AbstractConnectPanel.class, "JPanelConnect.userName")); // NOI18N
        lblUserName.setPreferredSize(new java.awt.Dimension(120, 14));

        lblPwd.setText(NbBundle.getMessage(AbstractConnectPanel.class, "JPanelConnect.password")); // NOI18N
        lblPwd.setPreferredSize(new java.awt.Dimension(120, 14));

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(lblError, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 326, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(lblPwd, javax.swing.GroupLayout.PREFERRED_SIZE, 77, Short.MAX_VALUE)
                                    .addComponent(lblUserName, javax.swing.GroupLayout.PREFERRED_SIZE, 77, Short.MAX_VALUE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 69, Short.MAX_VALUE))
                            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addComponent(lblIPAddress, javax.swing.GroupLayout.DEFAULT_SIZE, 142, Short.MAX_VALUE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                ))
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addComponent(tfHostName, javax.swing.GroupLayout.DEFAULT_SIZE, 180, Short.MAX_VALUE)
                            .addComponent(tfUserName, javax.swing.GroupLayout.DEFAULT_SIZE, 180, Short.MAX_VALUE)
                            .addComponent(tfPwd, javax.swing.GroupLayout.DEFAULT_SIZE, 180, Short.MAX_VALUE))))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(lblIPAddress, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(tfHostName, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(2, 2, 2)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(lblUserName, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(tfUserName, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(2, 2, 2)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(lblPwd, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(tfPwd, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 28, Short.MAX_VALUE)
                .addComponent(lblError, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        // Gives the three labels one shared height, so each label row lines up with its text
        // field.
        layout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {lblIPAddress, lblPwd, lblUserName});

    }

    private void additionalInit() {
        // Compiled once per panel and kept in fields, since verifyInput matches against them on
        // every call.
        ipPattern = Pattern.compile(IP_FORMAT);
        validIpPattern = Pattern.compile(VALID_IP_FORMAT);
    }

    protected abstract Object[] getConfigNames();

    protected abstract String getConfigExtension();

    protected abstract String getDefaultConfigName();

    protected abstract String getActiveConfigName();

    /**
     * Visible check used by the dialog's OK button: on failure the reason is shown in red in the
     * error label.
     */
    public boolean verifyInput() {
        return verifyInput(false);
    }

    /**
     * Clears the error label, then checks host, IP range, user name and password in that order and
     * stops at the first failure. With silent set, the label is still cleared but no new message
     * is written, so a silent call also wipes a message shown earlier.
     */
    private boolean verifyInput(boolean silent) {
        lblError.setText("");
        final String hostName = tfHostName.getText();
        if (hostName.isEmpty()) {
            if (!silent) {
                lblError.setText("<html><font color='red'>" + NbBundle.getMessage(AbstractConnectPanel.class, "JPanelConnect.error.hostname") + "</font>");
            }
            return false;
        }
        if (ipPattern.matcher(hostName).matches() && !validIpPattern.matcher(hostName).matches()) {
            if (!silent) {
                lblError.setText("<html><font color='red'>" + NbBundle.getMessage(AbstractConnectPanel.class, "JPanelConnect.error.ipAddress") + "</font>");
            }
            return false;
        }
        // The user name is tested untrimmed, so spaces count as input here even though getUrlName
        // trims them.
        if (tfUserName.getText().isEmpty()) {
            if (!silent) {
                lblError.setText("<html><font color='red'>" + NbBundle.getMessage(AbstractConnectPanel.class, "JPanelConnect.error.user") + "</font>");
            }
            return false;
        }
        if (tfPwd.getPassword().length == 0) {
            if (!silent) {
                lblError.setText("<html><font color='red'>" + NbBundle.getMessage(AbstractConnectPanel.class, "JPanelConnect.error.pwd") + "</font>");
            }
            return false;
        }
        return true;
    }

    public void setHostName(final String hostName) {
        tfHostName.setText(hostName);
    }

    public String getHostName() {
        return tfHostName.getText();
    }

    public void setUserName(final String userName) {
        tfUserName.setText(userName);
    }

    public String getUserName() {
        return tfUserName.getText();
    }

    public void setPwd(final String pwd) {
        tfPwd.setText(pwd);
    }

    /**
     * Builds a new String from the password char array on each call.
     */
    public String getPwd() {
        return new String(tfPwd.getPassword());
    }

    public String getUrlName() {
        if (verifyInput(true)) {
            try {
                final String ftpUser = URLEncoder.encode(tfUserName.getText().trim(), System.getProperty("default.charset"));
                final String ftpPass = URLEncoder.encode(new String(tfPwd.getPassword()), System.getProperty("default.charset"));
                final StringBuilder sb = new StringBuilder("ftp://");
                sb.append(ftpUser).append(":").append(ftpPass).append("@").append(tfHostName.getText()).append("/");
                return sb.toString();
            } catch (UnsupportedEncodingException ex) {
                LOG.log(Level.SEVERE, "getUrlName", ex);
            }
        }
        return "";
    }

    /**
     * Credential-free URL naming the active config file. It is built without any input check, and
     * the name and extension are joined with no separator added here.
     */
    public String getInfoUrlName() {
        StringBuilder sb = new StringBuilder("ftp://");
        sb.append(tfHostName.getText()).append("/").append(getActiveConfigName()).append(getConfigExtension());
        return sb.toString();
    }

    /**
     * True only when getUrlName yields a URL, which means every check passed. As a side effect,
     * the error label is cleared.
     */
    public boolean isConfigured() {
        return !getUrlName().isEmpty();
    }

    public void requestFocusOnFirstEmptyComponent() {
        if (tfHostName.getText().isEmpty() || "0.0.0.0".equals(tfHostName.getText())) {
            tfHostName.requestFocus();
        } else if (tfUserName.getText().isEmpty()) {
            tfUserName.requestFocus();
        } else if (tfPwd.getPassword().length == 0) {
            tfPwd.requestFocus();
        }
    }

    /**
     * Returns false without reading when the rights check on the URL fails. Otherwise the model
     * reads from the same URL, which is rebuilt from the current fields on each call.
     */
    public boolean readFTP(final ConfigDataModel model) throws ConfigException {
        if (!checkUserRights(model)) {
            return false;
        }
        model.readFTP(getUrlName());
        return true;
    }

    public abstract boolean readSerial(SwitchDataModel model) throws ConfigException;

    /**
     * Mirrors readFTP but writes the model to the URL after the rights check.
     */
    public boolean writeConnect(final ConfigDataModel model) throws ConfigException {
        if (!checkUserRights(model)) {
            return false;
        }
        model.writeFTP(getUrlName());
        return true;
    }

    /**
     * Protected so subclasses can change how rights are checked; by default it asks the model with
     * the credential URL.
     */
    protected boolean checkUserRights(final ConfigDataModel model) throws ConfigException {
        return model.checkUserRights(getUrlName());
    }

    /**
     * Created in initComponents; null until the constructor has run.
     */
    private javax.swing.JLabel lblError;
    private javax.swing.JLabel lblIPAddress;
    private javax.swing.JLabel lblPwd;
    private javax.swing.JLabel lblUserName;
    private javax.swing.JTextField tfHostName;
    private javax.swing.JPasswordField tfPwd;
    private javax.swing.JTextField tfUserName;
}
