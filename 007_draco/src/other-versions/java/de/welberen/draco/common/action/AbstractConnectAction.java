package de.welberen.draco.common.action;

import org.openide.util.ImageUtilities;

/**
 * Connect action with a fixed label, command, mnemonic and icon. connect does nothing here.
 */
public abstract class AbstractConnectAction extends AbstractConvenienceAction {

    /** This class identifier is used to globally identifie a AbstractConnectAction. */
    public static final String ID = "action.connect";

    /**
     * Public constructor.
     */
    public AbstractConnectAction() {
        super(Bundle.action_connect());
        // The command string is the same text as the bundle key used for the label.
        setActionCommand(ID);
        setMnemonic('C');
        // The false argument asks for the icon path as given, without a localized variant.
        setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_connected.png", false));
    }

    /**
     * This method should be the entry point to open a connection.
     * @param host the destination host, typical ip address.
     * @param user the username.
     * @param pwd the password.
     * @param url the url.
     */
    public void connect(final String host, final String user, final String pwd, final String url) {
    }

}
