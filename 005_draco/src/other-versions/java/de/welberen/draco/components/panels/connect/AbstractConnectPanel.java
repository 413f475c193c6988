package de.welberen.draco.components.panels.connect;

import de.welberen.draco.datamodel.ConfigDataModel;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.exception.ConfigException;

import java.awt.Component;
import java.awt.Dimension;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.logging.Level;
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
    private static final Logger LOG = Logger.getLogger(AbstractConnectPanel.class.getName());

    private static final String VALID_IP_FORMAT = "\\b(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\b";
    private static final String IP_FORMAT = "\\b(?:(?:[0-9]{1,3}?)\\.){3}(?:[0-9]{1,3}?)\\b";
    private Pattern validIpPattern;
    private Pattern ipPattern;
    
    private JLabel lblError;
    private JLabel lblIPAddress;
    private JLabel lblPwd;
    private JLabel lblUserName;
    private JTextField tfHostName;
    private JPasswordField tfPwd;
    private JTextField tfUserName;

    /**
     * The widgets must exist before additionalInit compiles the patterns, and both must be done
     * before verifyInput runs, since it uses the fields and both patterns.
     */
    public AbstractConnectPanel() {
        initComponents();
        additionalInit();
    }

    private void initComponents() {
        lblIPAddress = new JLabel();
        lblUserName = new JLabel();
        lblPwd = new JLabel();
        tfUserName = new JTextField();
        tfPwd = new JPasswordField();
        tfHostName = new JTextField();
        lblError = new JLabel();

        lblIPAddress.setText(NbBundle.getMessage(AbstractConnectPanel.class, "JPanelConnect.ipAddress")); // NOI18N
        // Each label gets a preferred size of 120 by 14 pixels; the layout below can still stretch
        // it.
        lblIPAddress.setPreferredSize(new Dimension(120, 14));

        lblUserName.setText(NbBundle.getMessage(AbstractConnectPanel.class, "JPanelConnect.userName")); // NOI18N
        lblUserName.setPreferredSize(new Dimension(120, 14));

        lblPwd.setText(NbBundle.getMessage(AbstractConnectPanel.class, "JPanelConnect.password")); // NOI18N
        lblPwd.setPreferredSize(new Dimension(120, 14));

        // Labels sit in the left column and the three text fields in the right. The error label
        // spans the full width underneath.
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
        // The host, user and password rows are stacked with 2-pixel gaps between them. A preferred
        // gap of 28 pixels that can grow comes next, then the error label at a fixed height of 23.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(lblIPAddress, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(tfHostName, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addGap(2, 2, 2)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(lblUserName, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(tfUserName, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addGap(2, 2, 2)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(lblPwd, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(tfPwd, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 28, Short.MAX_VALUE)
                .addComponent(lblError, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        // Gives the three labels one common height so each row lines up with its field.
        layout.linkSize(SwingConstants.VERTICAL, new Component[] {lblIPAddress, lblPwd, lblUserName});

    }

    private void additionalInit(){
        ipPattern = Pattern.compile(IP_FORMAT);
        validIpPattern = Pattern.compile(VALID_IP_FORMAT);
    }

    protected abstract Object[] getConfigNames();

    protected abstract String getConfigExtension();

    protected abstract String getDefaultConfigName();

    protected abstract String getActiveConfigName();

    /**
     * Runs the checks with messages shown, for callers that want the user to see why input was
     * rejected.
     */
    public boolean verifyInput() {
        return verifyInput(false);
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only that failure's message is
     * left in lblError. The label is cleared first so that passing input removes an earlier
     * message. With silent true, the label is only cleared, which lets the URL getters validate
     * without showing errors.
     */
    private boolean verifyInput(boolean silent) {
        lblError.setText("");
        String hostName = tfHostName.getText();
        if (hostName.isEmpty()) {
            if (!silent) {
                lblError.setText("<html><font color='red'>" + NbBundle.getMessage(AbstractConnectPanel.class, "JPanelConnect.error.hostname") + "</font>");
            }
            return false;
        }
        if (ipPattern.matcher(hostName).matches() &&
            !validIpPattern.matcher(hostName).matches()) {
                if (!silent) {
                    lblError.setText("<html><font color='red'>" + NbBundle.getMessage(AbstractConnectPanel.class, "JPanelConnect.error.ipAddress") + "</font>");
                }
                return false;
        }
        // The test uses the untrimmed text, while the URL getters trim the user name before
        // encoding it.
        if(tfUserName.getText().isEmpty()){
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
        return new String(tfPwd.getPassword());
    }

    public String getUrlName() {
        if (verifyInput(true)) {
            try {
                String ftpUser = URLEncoder.encode(tfUserName.getText().trim(),
                        System.getProperty("default.charset"));
                String ftpPass = URLEncoder.encode(new String(tfPwd.getPassword()),
                        System.getProperty("default.charset"));
                StringBuilder sb = new StringBuilder();
                sb.append("ftp://");
                sb.append(ftpUser);
                sb.append(":");
                sb.append(ftpPass);
                sb.append("@");
                sb.append(tfHostName.getText());
                sb.append("/");
                return sb.toString();
            } catch (UnsupportedEncodingException ex) {
                LOG.log(Level.SEVERE, "getUrlName", ex);
                return "";
            }
        }
        return "";
    }

    /**
     * Builds the same URL as getUrlName, then appends the subclass's active config name and
     * extension directly after the final slash. On failed validation or an unsupported charset it
     * returns an empty string.
     */
    public String getActiveConfigUrlName() {
        if (verifyInput(true)) {
            try {
                String ftpUser = URLEncoder.encode(tfUserName.getText().trim(),
                        System.getProperty("default.charset"));
                String ftpPass = URLEncoder.encode(new String(tfPwd.getPassword()),
                        System.getProperty("default.charset"));
                StringBuilder sb = new StringBuilder();
                sb.append("ftp://");
                sb.append(ftpUser);
                sb.append(":");
                sb.append(ftpPass);
                sb.append("@");
                sb.append(tfHostName.getText());
                sb.append("/");
                sb.append(getActiveConfigName());
                sb.append(getConfigExtension());
                return sb.toString();
            } catch (UnsupportedEncodingException ex) {
                LOG.log(Level.SEVERE, "getUrlName", ex);
                return "";
            }
        }
        return "";
    }

    public String getInfoUrlName() {
        StringBuilder sb = new StringBuilder();
        sb.append("ftp://");
        sb.append(tfHostName.getText());
        sb.append("/");
        sb.append(getActiveConfigName());
        sb.append(getConfigExtension());
        return sb.toString();
    }

    /**
     * True only when silent validation passes and encoding succeeds, because getUrlName returns an
     * empty string in every other case.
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
     * Reads only if the rights check passes; otherwise it returns false without touching the
     * model. If the input is invalid, the model receives an empty URL string.
     */
    public boolean readFTP(ConfigDataModel model) throws ConfigException {
        if (!checkUserRights(model)) {
            return false;
        }
        model.readFTP(getUrlName());
        return true;
    }

    public abstract boolean readSerial(SwitchDataModel model) throws ConfigException;

    /**
     * Follows the same order as readFTP: rights check first, then model.writeFTP with a freshly
     * built URL, and false when rights are refused.
     */
    public boolean writeConnect(ConfigDataModel model) throws ConfigException {
        if (!checkUserRights(model)) {
            return false;
        }
        model.writeFTP(getUrlName());
        return true;
    }

    /**
     * Protected so subclasses can replace the rights check; this version passes the credentialed
     * URL from getUrlName to the model.
     */
    protected boolean checkUserRights(ConfigDataModel model) throws ConfigException {
        return model.checkUserRights(getUrlName());
    }
}
