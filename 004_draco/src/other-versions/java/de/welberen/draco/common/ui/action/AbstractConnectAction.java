package de.welberen.draco.common.ui.action;

import java.awt.event.KeyEvent;

import org.openide.util.ImageUtilities;

/**
 * Action to connect to a specific target computer.
 * <p>
 */
public abstract class AbstractConnectAction extends AbstractConvenienceAction {

  /**
   * Stored as the action command by the constructor.
   */
  public static final String ID = "action.connect";

  /**
   * Instantiates a new connect action.
   */
  public AbstractConnectAction() {
    // The bundle label also becomes the short and long description through the superclass
    // constructor.
    super(Bundle.action_connect());
    setActionCommand(ID);
    setMnemonic(KeyEvent.VK_C);
    // false means no localized variant of the icon is looked up.
    setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/connect.png", false));
    setLargeIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/_28x28/connect.png", false));
  }

  /**
   * Connects to a specific target computer.
   * @param host the host of the target computer
   * @param user the user name to login
   * @param pwd the password to login
   * @param url the url
   */
  public void connect(String host, String user, String pwd, String url) {
  }

}
