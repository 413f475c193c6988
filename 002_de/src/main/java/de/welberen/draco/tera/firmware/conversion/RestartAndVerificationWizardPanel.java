/*
 * Restarts the I/O boards listed in the wizard settings, then checks that each board now reports
 * the firmware expected for the chosen conversion. readSettings fills in the conversion mode and
 * the board list from the wizard descriptor. The restart button posts restartIoBoards to a
 * background request processor, which restarts the boards twice, waits for them and, if all came
 * back, calls verifyFirmware. The panel becomes valid only when every board passes verification,
 * and a change event tells the wizard to read isValid again.
 */
package de.welberen.draco.tera.firmware.conversion;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.label.OrderedListLabel;
import de.welberen.draco.common.panel.message.Constants;
import de.welberen.draco.common.ui.panel.message.MessagePanel;
import de.welberen.draco.common.ui.wizard.panel.AbstractWizardPanel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.provider.RestartProvider;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.UpdType;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleFirmwareData;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.WizardDescriptor;

public class RestartAndVerificationWizardPanel extends AbstractWizardPanel.Active<Component> {

  private static final System.Logger LOG = System.getLogger(RestartAndVerificationWizardPanel.class.getName());
  private final LookupModifiable lm;
  private MessagePanel messagePanel;
  private JButton btnRestart;
  /**
   * Board list read from the wizard property in readSettings; it must be set before the restart
   * button is pressed, because both restart and verification iterate it.
   */
  private List<UpdateData> updateDatas;
  /**
   * Set false at the start of every restart run and set true only when verifyFirmware finds every
   * board converted; isValid() returns it.
   */
  private boolean isValid;

  private ConversionMode conversionMode;

  public RestartAndVerificationWizardPanel(LookupModifiable lm) {
    this.lm = lm;
  }

  @Override
  public String getName() {
    return Bundle.RestartAndVerificationWizardPanel_name();
  }

  @Override
  protected Component createComponent() {
    JPanel mainPanel = new JPanel(new BorderLayout());
    mainPanel.setName(RestartAndVerificationWizardPanel.class.getCanonicalName());

    JPanel innerPanel = new JPanel(new VerticalLayout(4));
    JLabel lblTitle = new JLabel(Bundle.RestartAndVerificationWizardPanel_info_title());
    lblTitle.setName("RestartAndVerificationWizardPanel.info.title");
    innerPanel.add(lblTitle);

    JLabel lblStep1 = new OrderedListLabel("1", Bundle.RestartAndVerificationWizardPanel_info_step1());
    lblStep1.setName("RestartAndVerificationWizardPanel.info.step1");
    innerPanel.add(lblStep1);

    btnRestart = new JButton(Bundle.RestartAndVerificationWizardPanel_btn_restart());
    btnRestart.setName("RestartAndVerificationWizardPanel.btn.restart");
    btnRestart.addActionListener(new RestartAction());
    btnRestart.setPreferredSize(new Dimension(200, 25));

    JPanel buttonPanel = new JPanel();
    buttonPanel.add(btnRestart);
    innerPanel.add(buttonPanel);

    mainPanel.add(innerPanel, BorderLayout.NORTH);

    messagePanel = new MessagePanel(false, false, Constants.InsertOrder.LAST);
    messagePanel.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
    messagePanel.setPreferredSize(new Dimension(100, 150));
    messagePanel.setMinimumSize(new Dimension(100, 150));
    messagePanel.setMaximumSize(new Dimension(100, 150));

    mainPanel.add(messagePanel);

    return mainPanel;
  }

  /**
   * Runs off the event thread through RestartAction. Each board is restarted and then waited for,
   * the boards that came back are restarted a second time and waited for again, and verification
   * runs only when neither wait reports a missing board.
   */
  private void restartIoBoards() {
    isValid = false;
    messagePanel.clear();
    // Collects only the ids whose restart call succeeded, so only those ids are passed to the
    // wait.
    List<Integer> slots = new ArrayList<>();
    TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);

    for (UpdateData updateData : updateDatas) {
      try {
        model.restartIOBoard(updateData.getId());
        slots.add(updateData.getId());
        messagePanel.info(Bundle.RestartAndVerificationWizardPanel_restart(updateData.getId()));
      } catch (ConfigException | BusyException ex) {
        LOG.log(System.Logger.Level.ERROR, "", ex);
        messagePanel.error(Bundle.RestartAndVerificationWizardPanel_restart_failed(updateData.getId()));
      }
    }

    messagePanel.startProgress(Bundle.RestartAndVerificationWizardPanel_restart_waiting());

    // Returns the ids that did not come back, and those boards are left out of the second restart
    // below. A board whose restart call threw is not in slots, so it is not in this result either
    // and gets restarted in the second pass.
    Collection<Integer> failedIds1 = RestartProvider.waitForIoBoards(lm, null, model, slots, 40);
    // The same list is reused for the second wait.
    slots.clear();

    try {
      Thread.sleep(5000);
    } catch (InterruptedException e) {
      //do nothing
    }

    // Second restart of all boards that came back after the first one
    for (UpdateData updateData : updateDatas) {
      try {
        if (!failedIds1.contains(updateData.getId())) {
          model.restartIOBoard(updateData.getId());
          slots.add(updateData.getId());
        }
      } catch (ConfigException | BusyException ex) {
        LOG.log(System.Logger.Level.ERROR, "", ex);
      }
    }

    Collection<Integer> failedIds2 = RestartProvider.waitForIoBoards(lm, null, model, slots, 40);

    List<Integer> failedIds = new ArrayList<>();
    failedIds.addAll(failedIds1);
    failedIds.addAll(failedIds2);
    if (!failedIds.isEmpty()) {
      // Example: failed ids 3 and 7 give the text "3, 7".
      String missingSlots = failedIds.stream().map(String::valueOf).collect(Collectors.joining(", "));
      messagePanel.stopProgress(Bundle.RestartAndVerificationWizardPanel_restart_notinit(missingSlots), Constants.Severity.ERROR);
      // The panel stays invalid; the change event and the re-enabled button let the user retry the
      // restart.
      fireChangeEvent();
      btnRestart.setEnabled(true);
    } else {
      messagePanel.stopProgress(Bundle.RestartAndVerificationWizardPanel_restart_succesful(), Constants.Severity.SUCCESS);
      verifyFirmware();
    }
  }

  /**
   * Waits five seconds, then reads each board's firmware name and compares it with the display
   * name of the type the mode converts to. Any mismatch, or a busy model, marks the run failed and
   * is reported for that board.
   */
  private void verifyFirmware() {
    boolean successful = true;

    TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);

    try {
      Thread.sleep(5000);
    } catch (InterruptedException e) {
    }

    for (UpdateData updateData : updateDatas) {
      try {
        final boolean isModuleSuccessful;
        ModuleFirmwareData mfd = model.getFirmwareData().getMFirmware(updateData.getId(), 9, 0, TeraConstants.CpuType.DEFAULT, FirmwareData.CacheRule.NO_CACHE);
        switch (conversionMode) {
          case CNVRT_1G_BRIDGE:
            isModuleSuccessful = UpdType.MATLBDG.getDisplayName().equals(mfd.getName());
            break;
          case CNVRT_BRIDGE_1G:
            isModuleSuccessful = UpdType.MATLOSD.getDisplayName().equals(mfd.getName());
            break;
          case CNVRT_GRID_GATEWAY:
            isModuleSuccessful = UpdType.MATLETC.getDisplayName().equals(mfd.getName());
            break;
          case CNVRT_GATEWAY_GRID:
            isModuleSuccessful = UpdType.MATLLNC.getDisplayName().equals(mfd.getName());
            break;
          // A mode with no mapping counts as converted, so it cannot fail verification.
          default:
            isModuleSuccessful = true;
            break;
        }

        if (!isModuleSuccessful) {
          messagePanel.error(Bundle.RestartAndVerificationWizardPanel_verify_convert_failed(conversionMode.getName(),
                  updateData.getId()));
          successful = false;
        }
      } catch (BusyException ex) {
        LOG.log(System.Logger.Level.WARNING, "", ex);
        messagePanel.error(Bundle.RestartAndVerificationWizardPanel_verify_convert_failed(conversionMode.getName(),
                updateData.getId()));
        successful = false;
      }
    }

    // When any board failed, isValid stays false, as set in restartIoBoards.
    if (successful) {
      isValid = true;
      messagePanel.success(Bundle.RestartAndVerificationWizardPanel_verify_convert_succesful(conversionMode.getName()));
    }

    // Fired whatever the outcome so the wizard re-reads isValid. The restart button is enabled
    // again here and when boards do not come back after restart.
    fireChangeEvent();
    btnRestart.setEnabled(true);
  }

  @Override
  public boolean isValid() {
    return isValid;
  }

  @Override
  @SuppressWarnings("unchecked")
  public void readSettings(WizardDescriptor data) {
    // Class.cast throws ClassCastException if the property holds a value of another type.
    conversionMode = ConversionMode.class.cast(data.getProperty("Properties.conversion.mode"));
    updateDatas = (List<UpdateData>) data.getProperty("Properties.update.data");
  }

  private final class RestartAction implements ActionListener {
    @Override
    public void actionPerformed(ActionEvent e) {
      // Disabled so that a second restart cannot start while one is running; restartIoBoards
      // re-enables it on a failed wait and verifyFirmware re-enables it at the end.
      btnRestart.setEnabled(false);
      TeraRequestProcessor.getDefault(lm).post(() -> RestartAndVerificationWizardPanel.this.restartIoBoards());
    }

  }
}
