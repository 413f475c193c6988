/*
 * Connect panel for the Tera switch. login passes the panel's host, user name and password to
 * LoginProvider. The remaining overrides supply the TeraConstants config names, the .dtc
 * extension, and the default and active config names.
 */
package de.welberen.draco.tera.common.panels;

import de.welberen.draco.components.panels.connect.AbstractConnectPanel;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.TeraConstants;

public class JPanelConnect extends AbstractConnectPanel {

    @Override
    public LoginResult login(SwitchDataModel model) throws ConfigException {
        // The password text is passed as a char array, which selects LoginProvider's password path
        // rather than its token path.
        return LoginProvider.login(model, getHostName(), getUserName(), getPwd().toCharArray());
    }

    @Override
    protected Object[] getConfigNames() {
        return TeraConstants.CONFIG_NAMES;
    }

    @Override
    protected String getConfigExtension() {
        return ".dtc";
    }

    @Override
    protected String getDefaultConfigName() {
        return "default";
    }

    @Override
    protected String getActiveConfigName() {
        return "config";
    }

}
