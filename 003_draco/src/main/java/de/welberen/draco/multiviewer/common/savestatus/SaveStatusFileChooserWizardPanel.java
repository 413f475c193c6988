/*
 * Provides the save-only file chooser step of the save-status wizard. readSettings preselects a
 * generated file name, enables the chooser's text field and opens the directory used last in this
 * session, falling back to a default directory. storeSettings saves the directory for the next use
 * and puts the chosen absolute path into the wizard descriptor. The generated name is normally a
 * timestamp plus the device name. When the "productionAccess" system property is true, the name is
 * instead built from dialog input and the device's MAC address.
 */
package de.welberen.draco.multiviewer.common.savestatus;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.common.ui.wizard.panel.FileChooserWizardPanel;
import de.welberen.draco.multiviewer.datamodel.switchmodel.MultiviewerSwitchDataModel;
import de.welberen.draco.multiviewer.datamodel.switchmodel.UpdType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.openide.WizardDescriptor;

/**
 *
 * Panel for choosing the file the status is saved to.
 *
 */
public class SaveStatusFileChooserWizardPanel extends FileChooserWizardPanel {

  private final static Logger LOG = Logger.getLogger(SaveStatusFileChooserWizardPanel.class.getName());
  /**
   * Produces a 14-digit timestamp ordered from year down to second, so names made by getFileName
   * sort chronologically.
   */
  private final static DateFormat DF = new SimpleDateFormat("yyyyMMddHHmmss");
  private final LookupModifiable lm;
  private final String deviceName;

  public SaveStatusFileChooserWizardPanel(final LookupModifiable lm, String deviceName) {    
    super(
          "SaveStatusWizardPanel.file", //NOI18N
          JFileChooser.FILES_ONLY, 
          null,
          false,
          false,
          JFileChooser.SAVE_DIALOG);
    this.lm = lm;
    this.deviceName = deviceName;
  }

  @Override
  public void readSettings(WizardDescriptor data) {
    super.readSettings(data);
    setSelectionMode(JFileChooser.FILES_ONLY);
    getFileChooser().setSelectedFile(new File(createFileName()));
    
    // Walks the chooser's component tree to enable its file-name text field.
    setTextFieldEnabled(getFileChooser().getComponents(), true);
    
    // use current.dfw.dir (last used directory during current session)
    // if existent else use default
    String currentDir = System.getProperty("current.dfw.dir");
    // The session directory takes precedence. If neither property is set, the chooser keeps its
    // own current directory.
    final String dir = ((null != currentDir) ? currentDir : System.getProperty("default.dfw.dir"));
    if (null != dir) {
      getFileChooser().setCurrentDirectory(new File(dir));
    }    
  }
  
  /**
   * Depth-first search through nested JPanels. At each level, the loop returns at the first
   * JTextField it finds there.
   */
  private void setTextFieldEnabled(Component[] component, boolean enabled) {
    for (Component comp : component) {
      if (comp instanceof JPanel) {
        setTextFieldEnabled(((JPanel)comp).getComponents(), enabled);
      }
      else if (comp instanceof JTextField) {
        ((JTextField)comp).setEnabled(enabled);  
        return;
      }
    }
  }    
    
  @Override
  public void storeSettings(WizardDescriptor data) {
    super.storeSettings(data);
    // Remembers the directory in a system property, which readSettings reads back the next time
    // this step is shown in the same JVM.
    System.setProperty("current.dfw.dir", getFileChooser().getCurrentDirectory().getAbsolutePath()); // NOI18N
    // The chosen path is stored under the SaveStatusWizardPanel class name, which the later step
    // must use as its key.
    data.putProperty(SaveStatusWizardPanel.class.getName(), getFileChooser().getSelectedFile().getAbsolutePath());
  }  
  
  public String createFileName() {
    // Boolean.getBoolean is true only when the system property "productionAccess" equals "true",
    // ignoring case.
    if (Boolean.getBoolean("productionAccess")) {
      MultiviewerSwitchDataModel switchDataModel = lm.getLookup().lookup(MultiviewerSwitchDataModel.class);
      try {
        String[] possibilities = {"Acme", "Globex", "Initech", "Umbrella"};
        JComboBox<String> cbPosibilities = new JComboBox<>(possibilities);

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JLabel("Firma ausw\u00e4hlen(z.B. Acme)"), BorderLayout.NORTH);
        panel.add(cbPosibilities);
        // A modal prompt asks for a company from a fixed list. The combo box's selection is read
        // after the dialog closes.
        JOptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), panel, "Firma", JOptionPane.PLAIN_MESSAGE, null);
        String company = (String) cbPosibilities.getSelectedItem();

        String prefix;
        // Repeats the order-number prompt until the entry contains something other than
        // whitespace, including when the dialog is closed empty.
        do {
          JTextField tfOrderNo = new JTextField();
          Object[] message = {"Auftragsnummer eingeben (z.B. 2014234)", tfOrderNo};

          JOptionPane pane = new JOptionPane(message, JOptionPane.PLAIN_MESSAGE);
          pane.createDialog(WindowManager.getInstance().getMainFrame(), "Auftragsnummer").setVisible(true);
          prefix = tfOrderNo.getText();
        } while (prefix == null || prefix.trim().isEmpty());
        int serial = 0;

        // Keeps only the part after the last colon, so "00:11:22:33:44:55" gives "55". Without a
        // colon, lastIndexOf returns -1 and the whole string is kept.
        String mac = switchDataModel.getConfigData().getSystemConfigData().getNetworkDataCurrent1().getMacAddress();
        if (mac != null) {
          int index = mac.lastIndexOf(":");
          mac = mac.substring(index + 1);
        } else {
          mac = "";
        }

        // Gives company_order_0_macpart_type, for example "X_2014234_0_55_" followed by the
        // DPSWITCH type name.
        return MessageFormat.format("{0}_{1}_{2}_{3}_{4}", company, prefix, String.valueOf(serial), mac, UpdType.DPSWITCH.getName());
      } catch (IllegalArgumentException ex) {
        // After logging, control falls through to the default timestamp name.
        LOG.log(Level.SEVERE, null, ex);
      }
    }
    return getFileName(deviceName);
  }

  public static String getFileName(String deviceName) {
    // For device "MV1", this gives the 14 timestamp digits, an underscore, then "MV1".
    return MessageFormat.format("{0}_{1}", DF.format(new Date()), deviceName);
  }

}
