/*
 * Offers a tab that uploads a chosen DTO file to the connected switch as OSD block data and then
 * asks for a restart. The user picks a file in a directory panel, which enables the update button.
 * Pressing the button runs a background job that first checks that the matrix firmware is new
 * enough. sendDtoFile then parses the file line by line into hex-prefixed block strings and reads
 * a reference MAC address from the file. It sends the blocks only if that MAC matches the current
 * CPU's MAC. The model field is shared with the background job and is cleared when the panel is
 * removed.
 */
package de.welberen.draco.tera.configurationtool.panels.misc;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.resources.SaveResourceBundle;
import de.welberen.draco.common.ui.action.filechooser.FileChooserUtils;
import de.welberen.draco.common.ui.panel.AbstractSimpleUpdatePanel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.tera.common.provider.RestartProvider;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixDefinitionData;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleFirmwareData;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;
import de.welberen.draco.tera.datamodel.utils.Utilities;
import de.welberen.draco.tera.firmware.extender.io.ProgressBar;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;

import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;

public class CustomUIUpdateFormPanel extends JPanel {

  private static final System.Logger LOG = System.getLogger(CustomUIUpdateFormPanel.class.getName());
  /**
   * Firmware whose date is before this date is rejected as not supporting OSD upload.
   */
  private static final String REFERENCE_DATE = "2015-03-05";

  /**
   * Not final: removeNotify sets it to null, and the update job checks for null before using it.
   */
  private TeraSwitchDataModel model;
  private final LookupModifiable lm;
  private PropertyChangeListener directoryChangeListener;
  private AbstractSimpleUpdatePanel updatePanel;
  private FileChooserUtils.DirectoryPanel directoryPanel;

  public CustomUIUpdateFormPanel(final LookupModifiable lm) {
    super(new BorderLayout());
    this.lm = lm;
    this.model = lm.getLookup().lookup(TeraSwitchDataModel.class);

    initComponent();
  }

  private ResourceBundle getBundle() {
    // A new wrapper is built on each call around the NetBeans bundle for this class.
    return new SaveResourceBundle(NbBundle.getBundle(getClass()));
  }

    private void initComponent() {
        updatePanel = new AbstractSimpleUpdatePanel(true, true, true, true) {

            @Override
            public String getChooserLabel() {
                return "<html><b>" + CustomUIUpdateFormPanel.this.getBundle().getString("CustomUIUpdateFormPanel.chooser");
            }

      @Override
      public JPanel createDirectoyPanel() {
        // Assigns directoryPanel as a side effect; the listener registration below reads that
        // field, so this method must have run by then.
        return CustomUIUpdateFormPanel.this.directoryPanel = FileChooserUtils.createDirectoryPanel(TeraExtension.DTO, 500);
      }

      @Override
      protected JProgressBar createProgressBar() {
        return new ProgressBar();
      }

    };

    final JScrollPane pane2 = new JScrollPane(updatePanel);
    pane2.setBorder(BorderFactory.createEmptyBorder());
    this.add(pane2, BorderLayout.CENTER);

      directoryPanel.addPropertyChangeListener(directoryChangeListener = new PropertyChangeListener() {
          @Override
          public void propertyChange(PropertyChangeEvent evt) {
              // Enables the update button only once a file name has been chosen.
              if ("DirectoryPanel.FileName".equals(evt.getPropertyName())
                      && updatePanel.getUpdateButton() != null) {
                  updatePanel.getUpdateButton().setEnabled(true);
              }
          }
      });

    updatePanel.getUpdateButton().addActionListener(e -> {
      updatePanel.getMessagePanel().clear();
      // The upload runs on the default RequestProcessor thread, not on the event thread; the
      // button stays disabled for the whole run and is re-enabled at the end, even after a
      // warning.
      RequestProcessor.getDefault().post(() -> {
        updatePanel.getUpdateButton().setEnabled(false);
        if (model != null) {
          try {
            final MatrixDefinitionData mdd = Utilities.getMatrixDefinition(lm);
            // Reads the firmware of module 0/0 for the matrix definition id with NO_CACHE, so the
            // date check uses fresh data from the switch.
            final ModuleFirmwareData mfd = model.getFirmwareData().getMFirmware(0, 0, mdd.getId(), TeraConstants.CpuType.DEFAULT, FirmwareData.CacheRule.NO_CACHE);
            // Upload requires initialized firmware with a date on or after the reference date; a
            // missing date counts as unsupported.
            if (mfd.isInitialized() && mfd.getDate() != null && !mfd.getDate().isBefore(LocalDate.parse(REFERENCE_DATE))) {
              sendDtoFile(model, new File(directoryPanel.getFileName()));
            } else {
              updatePanel.getMessagePanel().warning(getBundle().getString("CustomUIUpdateFormPanel.update.failed.notsupported.message"));
            }
          } catch (BusyException | ConfigException ex) {
            updatePanel.getMessagePanel().warning(getBundle().getString("CustomUIUpdateFormPanel.update.busy"));
          }
        }
        updatePanel.getUpdateButton().setEnabled(true);
      });
    });

    // This label panel is built here, but nothing in this method adds it to the component tree.
    final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    panel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
    final JLabel label = new JLabel("<html><b>" + getBundle().getString("CustomUIUpdateFormPanel.chooser"));
    label.setName("CustomUIUpdateFormPanel.chooser");
    label.setPreferredSize(new Dimension(185, 27));
    panel.add(label);
  }

  private void sendDtoFile(final TeraSwitchDataModel model, final File file) {
    try {
      updatePanel.getMessagePanel().info(getBundle().getString("CustomUIUpdateFormPanel.update.started.message"));
      final InputStream is = new FileInputStream(file);
      final CfgReader reader = new CfgReader(is, true, Charset.forName(de.welberen.draco.datamodel.utils.Utilities.CharSet.DEFAULT.getEncodingName()));
      final List<String> blocks = new ArrayList<>();
      // Each line is an optional number, optional commas, then either a number or a quoted text.
      // Group 1 holds the leading number, group 2 the second field, and group 5 the text between
      // the quotes.
      final String regex = "(\\d*)(?:,*)((\\d*)|(\"(.*?)\"))";
      final Pattern pattern = Pattern.compile(regex);
      String referenceMacAddress = null;
      int blockCount = 0;
      while (reader.available() > 0) {
        final String line = reader.readLine(60);
        final Matcher matcher = pattern.matcher(line.trim());
        final boolean matches = matcher.matches();
        if (matches) {
          if (blockCount == 1) {
            blocks.add(String.format("%02X %02X %02X", blockCount, Integer.valueOf(matcher.group(1)), Integer.valueOf(matcher.group(2))));
          } else if (blockCount > 1 && blockCount < 6) {
            blocks.add(String.format("%02X %s", blockCount, matcher.group(5)));
          } else if (blockCount >= 6 && blockCount < 15) {
            blocks.add(String.format("%02X %02X %s", blockCount, Integer.valueOf(matcher.group(1)), matcher.group(5)));
          } else if (blockCount == 23) {
            referenceMacAddress = matcher.group(5);
          }
        }
        ++blockCount;
      }

      final String macAddress;
      // A secondary CPU compares against the MAC of its second network data set, otherwise the
      // first.
      if (model.getConfigData().getSystemConfigData().isSecondaryCpu()) {
        macAddress = model.getConfigData().getSystemConfigData().getNetworkDataCurrent2().getMacAddress1();
      } else {
        macAddress = model.getConfigData().getSystemConfigData().getNetworkDataCurrent1().getMacAddress1();
      }

      if (referenceMacAddress != null && macAddress.toUpperCase().equals(referenceMacAddress.toUpperCase())) {
        blockCount = 1;
        // The progress bar advances by 100 per block; for example, 14 blocks give a maximum of
        // 1400.
        updatePanel.getProgressBar().setMaximum(blocks.size() * 100);
        for (final String block : blocks) {
          // Blocks are numbered from 1 in list order, so this number can differ from the line
          // index written into the block text when some lines did not match.
          model.sendOsdBlockData(blockCount, block);
          updatePanel.getProgressBar().setValue(blockCount * 100);
          ++blockCount;
        }
        try {
          updatePanel.getMessagePanel().info(getBundle().getString("CustomUIUpdateFormPanel.update.finished.message"));
          final RestartProvider.RestartResult result = RestartProvider.restart(lm, getBundle().getString("CustomUIUpdateFormPanel.restart.message"));
          // SUCCESSFUL and INCOMPLETE both count as a restart done; any other result reports that
          // the restart was not executed.
          if (result != RestartProvider.RestartResult.SUCCESSFUL && result != RestartProvider.RestartResult.INCOMPLETE) {
            updatePanel.getMessagePanel().error(getBundle().getString("CustomUIUpdateFormPanel.restart.notexecuted.message"));
          } else {
            updatePanel.getMessagePanel().success(getBundle().getString("CustomUIUpdateFormPanel.restart.successful.message"));
          }
        } catch (final InterruptedException e) {
          // do nothing
        }
      } else {
        updatePanel.getMessagePanel().error(getBundle().getString("CustomUIUpdateFormPanel.update.failed.invalidmac.message"));
      }
    } catch (BusyException | ConfigException ex) {
      LOG.log(System.Logger.Level.ERROR, "", ex);
      updatePanel.getMessagePanel().error(getBundle().getString("CustomUIUpdateFormPanel.update.failed.datatransfer.message"));
    } catch (FileNotFoundException ex) {
      LOG.log(System.Logger.Level.ERROR, "", ex);
      updatePanel.getMessagePanel().error(getBundle().getString("CustomUIUpdateFormPanel.update.failed.invalidfile.message"));
    }
  }

  @Override
  public void removeNotify() {
    super.removeNotify();
    // Detaches the directory listener and drops the model so that no new upload uses it after
    // removal.
    if (directoryChangeListener != null) {
      directoryPanel.removePropertyChangeListener(directoryChangeListener);
    }
    if (this.model != null) {
      this.model = null;
    }
  }
}
