package de.welberen.draco.major.configurationtool.panels;

import de.welberen.draco.components.panels.connect.AbstractConnectPanel;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgError;
import de.welberen.draco.major.datamodel.MajorConfigDataModel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.openide.util.NbBundle;
import org.openide.util.NbBundle.Messages;

/**
 * Panel for receiving a config file from the device.
 */
@Messages({
    "JPanelConnect.default=default.sys",
    "JPanelConnect.config=config",
    "JPanelConnect.config01=config01.sys",
    "JPanelConnect.config02=config02.sys",
    "JPanelConnect.config03=config03.sys",
    "JPanelConnect.config04=config04.sys",
    "JPanelConnect.config05=config05.sys",
    "JPanelConnect.config06=config06.sys",
    "JPanelConnect.config07=config07.sys",
    "JPanelConnect.config08=config08.sys",
    "JPanelConnect.error.socket=Connection or transfer error."
})
public class JPanelConnect extends AbstractConnectPanel {
    
    // The connection is set on the model only after the FTP read of the active configuration
    // succeeds. Wrong credentials give INVALID_CREDENTIALS, other read errors are thrown, and both
    // leave the connection untouched.
    @Override
    public LoginResult login(final SwitchDataModel model) throws ConfigException {
        try {
            MajorConfigDataModel.class.cast(model).readFTP(getConfigFtpUrl());
        }
        catch (ConfigException ce) {
            // readFTP reports a refused login as -12
            if (-12 == ce.getError()) {
                return LoginResult.INVALID_CREDENTIALS;
            }
            throw ce;
        }
        try {
            model.setConnection(getHostName());
            return LoginResult.SUCCESSFUL;
        }
        catch (ConfigException ce) {
            CfgError.showError(NbBundle.getMessage(JPanelConnect.class, "JPanelConnect.error.socket"), ce);
            return LoginResult.NOT_AVAILABLE;
        }
        catch (BusyException ce) {
            return LoginResult.NOT_AVAILABLE;
        }
    }

    /**
     * The FTP URL of the active configuration with the login, as MajorConfigDataModel.readFTP
     * expects it: ftp://user:password@host/config.sys.
     */
    private String getConfigFtpUrl() throws ConfigException {
        try {
            return "ftp://" + URLEncoder.encode(getUserName(), "UTF-8") + ":" + URLEncoder.encode(getPwd(), "UTF-8")
                    + "@" + getHostName() + "/" + getActiveConfigName() + getConfigExtension();
        }
        catch (UnsupportedEncodingException ex) {
            throw new ConfigException(-12, ex);
        }
    }
    
    // The names offered for selection, with the default file first and then config01 to config08,
    // all with the .sys suffix.
    @Override
    protected Object[] getConfigNames() {
        return new Object[]{
                    NbBundle.getMessage(JPanelConnect.class, "JPanelConnect.default"),
                    NbBundle.getMessage(JPanelConnect.class, "JPanelConnect.config01"),
                    NbBundle.getMessage(JPanelConnect.class, "JPanelConnect.config02"),
                    NbBundle.getMessage(JPanelConnect.class, "JPanelConnect.config03"),
                    NbBundle.getMessage(JPanelConnect.class, "JPanelConnect.config04"),
                    NbBundle.getMessage(JPanelConnect.class, "JPanelConnect.config05"),
                    NbBundle.getMessage(JPanelConnect.class, "JPanelConnect.config06"),
                    NbBundle.getMessage(JPanelConnect.class, "JPanelConnect.config07"),
                    NbBundle.getMessage(JPanelConnect.class, "JPanelConnect.config08")
        };
    }
    
    @Override
    protected String getConfigExtension() {
        // Must match the suffix used in the bundle names above.
        return ".sys";  // NOI18N
    }
    
    @Override
    protected String getDefaultConfigName() {
        return NbBundle.getMessage(JPanelConnect.class, "JPanelConnect.default");
    }
    
    @Override
    protected String getActiveConfigName() {
        // Given without an extension, unlike the names in getConfigNames.
        return NbBundle.getMessage(JPanelConnect.class, "JPanelConnect.config");
    }
    
}
