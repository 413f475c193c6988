/*
 * Uploads conversion firmware to each board in the wizard's list, driving a progress bar and a
 * message panel while it does so. When the tfw directory property changes, the panel lists the
 * firmware found for the mode's target type. Pressing update starts a thread running an Updater.
 * startUpdateProcess sizes the progress bar, runs executeUpdate and always finishes the bar.
 * executeUpdate chooses the target type and a ConversionData from the mode, installs a visitor
 * that rewrites the firmware header, uploads to each board and marks the panel valid only if every
 * upload returns OK.
 */
package de.welberen.draco.tera.firmware.conversion;

import com.sun.java.accessibility.util.SwingEventMonitor;

import de.welberen.draco.common.feature.UpdateFirmwareFeature;
import de.welberen.draco.common.feature.impl.DefaultUpdateFirmwareFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.label.OrderedListLabel;
import de.welberen.draco.common.ui.layout.GridBagConstraintsBuilder;
import de.welberen.draco.common.ui.panel.AbstractSimpleUpdatePanel;
import de.welberen.draco.common.panel.message.Constants;
import de.welberen.draco.common.ui.wizard.panel.AbstractWizardPanel;
import de.welberen.draco.components.listener.DragAndDropSupport;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.exception.FirmwareUpdateException;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.ReadWriteableFirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.UpdType;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;
import de.welberen.draco.tera.firmware.ButtonPanelUtils;
import de.welberen.draco.tera.firmware.DefaultDragAndDropManager;
import de.welberen.draco.tera.firmware.extender.io.ProgressBar;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.WizardDescriptor;

public class UpdateWizardPanel extends AbstractWizardPanel.Active<Component> {

  private static final System.Logger LOG = System.getLogger(UpdateWizardPanel.class.getName());
  private final LookupModifiable lm;
  private AbstractSimpleUpdatePanel updatePanel;
  private List<UpdateData> updateDatas;
  /**
   * Bar value recorded when the last negative progress event arrived; later non-negative events
   * are added to it, so the bar keeps counting across boards.
   */
  private int totalProgress = 0;
  /**
   * Progress bar maximum, 1000 steps per board, set by startUpdateProcess.
   */
  private int maxSteps = 0;
  private boolean isValid = false;

  private ConversionMode conversionMode;
  /**
   * Built in executeUpdate from the conversion mode and read by the header visitor during each
   * upload.
   */
  private ConversionData conversionData = null;

  public UpdateWizardPanel(LookupModifiable lm) {
    this.lm = lm;
  }

  @Override
  public String getName() {
    return Bundle.UpdateWizardPanel_name();
  }

  LookupModifiable getLookupModifiable() {
    return lm;
  }

  @Override
  protected Component createComponent() {
    JPanel mainPanel = new JPanel(new BorderLayout());
    mainPanel.setName(UpdateWizardPanel.class.getCanonicalName());

    JPanel infoPanel = new JPanel(new VerticalLayout(4));
    JLabel lblTitle = new JLabel(Bundle.UpdateWizardPanel_info_title());
    lblTitle.setName("UpdateWizardPanel.info.title");
    infoPanel.add(lblTitle);

    OrderedListLabel lblStep1 = new OrderedListLabel("1", Bundle.UpdateWizardPanel_info_step1());
    lblStep1.setName("UpdateWizardPanel.info.step1");
    infoPanel.add(lblStep1);

    OrderedListLabel lblStep2 = new OrderedListLabel("2", Bundle.UpdateWizardPanel_info_step2());
    lblStep2.setName("UpdateWizardPanel.info.step2");
    infoPanel.add(lblStep2);
    infoPanel.add(new JLabel(" "));

    mainPanel.add(infoPanel, BorderLayout.NORTH);

    updatePanel = new AbstractSimpleUpdatePanel(true, true, true, false, true) {
      @Override
      public String getChooserLabel() {
        return Bundle.UpdateWizardPanel_file();
      }

      @Override
      public String getProgressLabel() {
        return Bundle.UpdateWizardPanel_progress();
      }

      @Override
      public JPanel createDirectoyPanel() {
        return ButtonPanelUtils.createDirectoryBottomPanel(mainPanel, lm, Arrays.asList(TeraExtension.TFW), false, 500);
      }

      @Override
      protected JProgressBar createProgressBar() {
        return new ProgressBar();
      }
    };

    GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder(0, 4);
    updatePanel.add(new JLabel(""), gbcb.anchor(GridBagConstraints.NORTHWEST).fill(GridBagConstraints.BOTH).weighty(1.0).build());
    JScrollPane pane = new JScrollPane(updatePanel);
    pane.setBorder(BorderFactory.createEmptyBorder());
    mainPanel.add(pane, BorderLayout.CENTER);

    final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
    // Fires when a tfw directory is chosen. It re-enables the update button and, for a mapped
    // mode, lists the firmware version available for the type the mode converts to.
    model.addPropertyChangeListener("FirmwareAnalyzer.DirectoryTfw", new PropertyChangeListener() {
      @Override
      public void propertyChange(PropertyChangeEvent evt) {
        updatePanel.getUpdateButton().setEnabled(true);
        updatePanel.getMessagePanel().clear();

        UpdType updType = UpdType.UNKNOWN;
        switch (conversionMode) {
          case CNVRT_1G_BRIDGE:
            updType = UpdType.MATLBDG;
            break;
          case CNVRT_BRIDGE_1G:
            updType = UpdType.MATLOSD;
            break;
          case CNVRT_GRID_GATEWAY:
            updType = UpdType.MATLETC;
            break;
          case CNVRT_GATEWAY_GRID:
            updType = UpdType.MATLLNC;
            break;
          default:
            break;
        }

        // An unmapped mode leaves UNKNOWN, so only the cleared message panel remains; null
        // firmware information adds no lines either.
        if (updType != UpdType.UNKNOWN) {
          FirmwareData.FirmwareInformation fi = model.getFirmwareData().getFirmwareInformation(updType);
          if (fi != null) {
            updatePanel.getMessagePanel().info(Bundle.UpdateWizardPanel_file_selected());
            updatePanel.getMessagePanel().info(String.format("%s  %s%s", updType.getDisplayName(), fi.getVersionPrefix(), fi.getVersion()));
          }
        }
      }
    });

    DragAndDropSupport drapAndDropPane = new DragAndDropSupport(mainPanel);
    drapAndDropPane.addDropTargetListener(new DefaultDragAndDropManager(lm, TeraExtension.TFW));
    SwingEventMonitor.addAncestorListener(drapAndDropPane);

    // Listens to every model property and acts only on the four conversion progress properties,
    // matched by name prefix.
    model.addPropertyChangeListener(new PropertyChangeListener() {
      @Override
      public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().startsWith(ReadWriteableFirmwareData.PROPERTY_IO8_LBDG_PROGRESS)
                || evt.getPropertyName().startsWith(ReadWriteableFirmwareData.PROPERTY_IO8_LOSD_PROGRESS)
                || evt.getPropertyName().startsWith(ReadWriteableFirmwareData.PROPERTY_IO8_LLNC_PROGRESS)
                || evt.getPropertyName().startsWith(ReadWriteableFirmwareData.PROPERTY_IO8_LETC_PROGRESS)) {
          // Example: with totalProgress at 1000, a value of 250 sets the bar to 1250. A negative
          // value instead stores the current bar value as the new base, so the next board
          // continues from there.
          final Integer currentProgress = Integer.valueOf(evt.getNewValue().toString());
          if (currentProgress.intValue() >= 0) {
            updatePanel.getProgressBar().setValue(totalProgress + currentProgress.intValue());
          } else {
            totalProgress = updatePanel.getProgressBar().getValue();
          }
        }
      }
    });

    updatePanel.getUpdateButton().addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        final Thread th = new Thread(new Updater(UpdateWizardPanel.this));
        th.start();
      }
    });

    return mainPanel;
  }

  /**
   * Registers an update feature in the lookup for the whole run and removes it in the finally
   * block, even when the update throws.
   */
  void startUpdateProcess() {
    final UpdateFirmwareFeature uff = new DefaultUpdateFirmwareFeature();
    getLookupModifiable().addLookupItem(uff);

    try {
      maxSteps = initUpdate();
      updatePanel.getProgressBar().setMaximum(maxSteps);

      // Zero steps means the board list is empty, so only a warning is shown.
      if (maxSteps == 0) {
        updatePanel.getMessagePanel().warning(Bundle.UpdateWizardPanel_init_noselection());
      } else if (maxSteps > 0) {
        executeUpdate();
      }

    } finally {
      // A zero maximum would leave the bar empty, so 100 is used and setting the value to maxSteps
      // below shows it full. The bar ends full after success, failure or an exception.
      if (updatePanel.getProgressBar().getMaximum() == 0) {
        maxSteps = 100;
        updatePanel.getProgressBar().setMaximum(maxSteps);
      }
      updatePanel.getProgressBar().setValue(maxSteps);
      getLookupModifiable().removeLookupItem(uff);
    }
  }

  /**
   * Resets progress and validity before each run and returns 1000 steps per board; for example,
   * two boards give a maximum of 2000.
   */
  private int initUpdate() {
    totalProgress = 0;
    isValid = false;
    updatePanel.getProgressBar().setValue(0);
    return updateDatas.size() * 1000;
  }

  /**
   * updType is the type the boards should end up with. ConversionData holds the source type, whose
   * name and level3 go into the header, plus the target level3 that is passed to the upload.
   */
  private void executeUpdate() {
    boolean isSuccessful = true;
    final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
    UpdType updType = UpdType.UNKNOWN;
    switch (conversionMode) {
      case CNVRT_1G_BRIDGE:
        updType = UpdType.MATLBDG;
        conversionData = new ConversionData(UpdType.MATLOSD, "OSD", UpdType.MATLBDG.getLevel3());
        break;
      case CNVRT_BRIDGE_1G:
        updType = UpdType.MATLOSD;
        conversionData = new ConversionData(UpdType.MATLBDG, "BDG", UpdType.MATLOSD.getLevel3());
        break;
      case CNVRT_GRID_GATEWAY:
        updType = UpdType.MATLETC;
        conversionData = new ConversionData(UpdType.MATLLNC, "LNK", UpdType.MATLETC.getLevel3());
        break;
      case CNVRT_GATEWAY_GRID:
        updType = UpdType.MATLLNC;
        conversionData = new ConversionData(UpdType.MATLETC, "IPG", UpdType.MATLLNC.getLevel3());
        break;
      default:
        break;
    }

    // Without firmware information for the target type nothing is uploaded and the run fails.
    if (updType != UpdType.UNKNOWN) {
      FirmwareData.FirmwareInformation fi = model.getFirmwareData().getFirmwareInformation(updType);
      if (fi == null) {
        updatePanel.getMessagePanel().error(Bundle.UpdateWizardPanel_init_notavailable(updType.getDisplayName()));
        LOG.log(System.Logger.Level.WARNING, Bundle.UpdateWizardPanel_init_notavailable(updType.getDisplayName()));
        isSuccessful = false;
      }
    } else {
      isSuccessful = false;
    }

    if (isSuccessful) {
      for (UpdateData updateData : updateDatas) {
        final String id = String.valueOf(updateData.getId());
        updatePanel.getMessagePanel().startProgress(Bundle.UpdateWizardPanel_update_start(id));

        // Only the two grid/gateway modes set conversion info first; a failure there is only
        // logged, and the upload still runs.
        if (conversionData.getUpdType() == UpdType.MATLETC || conversionData.getUpdType() == UpdType.MATLLNC) {
          try {
            model.setConversionInfo(updateData.getId());
          } catch (ConfigException | BusyException ex) {
            LOG.log(System.Logger.Level.WARNING, "", ex);
          }
        }

        ((ReadWriteableFirmwareData) model.getFirmwareData()).setHeaderDataRebuildVisitor(new ReadWriteableFirmwareData.HeaderDataRebuildVisitor() {
          @Override
          public byte[] rebuildHeaderData(byte level1, byte level2, byte level3, int blockSize, byte[] firmwareHeader)
                  throws IOException {
            // The header is built from level1, level2, the source type's level3, blockSize as two
            // bytes with the low byte first, and then the firmware header text with its name, type
            // and version fields overwritten. Example: a blockSize of 0x0204 writes 0x04 and then
            // 0x02.
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            baos.write(level1);
            baos.write(level2);

            baos.write(conversionData.getLevel3BeforeUpdate());
            baos.write(blockSize & 0xFF);
            baos.write((blockSize >> 8) & 0xFF);
            // The replace ranges are end-exclusive: characters 0 to 6 receive the source display
            // name, 9 to 11 the three-letter type code, and 16 to 20 the version text.
            final String s = new String(firmwareHeader);
            final StringBuilder sb = new StringBuilder(s);
            sb.replace(0, 7, conversionData.getDisplayName());
            sb.replace(9, 12, conversionData.getType());
            sb.replace(16, 21, "99.99"); // Dummy version number
            baos.write(sb.toString().getBytes()); // Manipulated header
            return baos.toByteArray();
          }
        });

        // Uploads with the target level3 while the header carries the source name. Any state other
        // than OK fails this board, and the loop continues with the next one.
        final FirmwareUpdateException.UpdateState errorType
                = model.getFirmwareData().uploadFirmware(updateData.getId(), 9, conversionData.getLevel3AfterUpdate(), 0, conversionData.getDisplayName(), 4, false);
        if (errorType == FirmwareUpdateException.UpdateState.OK) {
          updatePanel.getMessagePanel().stopProgress(Bundle.UpdateWizardPanel_update_finished(id), Constants.Severity.INFO);
        } else {
          updatePanel.getMessagePanel().stopProgress(Bundle.UpdateWizardPanel_update_failed(id), Constants.Severity.ERROR);
          LOG.log(System.Logger.Level.WARNING, Bundle.UpdateWizardPanel_update_failed(id));
          isSuccessful = false;
        }
      }
    }

    // The change event fires only on success; after a failure isValid is still false, as set in
    // initUpdate.
    if (isSuccessful) {
      updatePanel.getMessagePanel().success(Bundle.UpdateWizardPanel_success());
      updatePanel.getMessagePanel().info(Bundle.UpdateWizardPanel_next());
      isValid = true;
      fireChangeEvent();
    } else {
      updatePanel.getMessagePanel().error(Bundle.UpdateWizardPanel_failed());
      LOG.log(System.Logger.Level.WARNING, Bundle.UpdateWizardPanel_failed());
    }
  }

  @Override
  public boolean isValid() {
    return isValid;
  }

  @Override
  @SuppressWarnings("unchecked")
  public void readSettings(WizardDescriptor data) {
    // Must run before an update starts, because executeUpdate reads both fields.
    conversionMode = ConversionMode.class.cast(data.getProperty("Properties.conversion.mode"));
    updateDatas = (List<UpdateData>) data.getProperty("Properties.update.data");
  }


  /**
   * Pairs the source firmware type and its three-letter header code with the target level3. The
   * before values are derived from updType, while the after value is stored.
   */
  private static final class ConversionData {
    private final UpdType updType;
    private final String type;
    private final int level3AfterUpdate;

    ConversionData(UpdType updType, String type, int level3AfterUpdate) {
      this.updType = updType;
      this.type = type;
      this.level3AfterUpdate = level3AfterUpdate;
    }

    public int getLevel3BeforeUpdate() {
      return updType.getLevel3();
    }

    public int getLevel3AfterUpdate() {
      return level3AfterUpdate;
    }

    public String getDisplayName() {
      return updType.getDisplayName();
    }

    public String getType() {
      return type;
    }

    public UpdType getUpdType() {
      return updType;
    }
  }
}
