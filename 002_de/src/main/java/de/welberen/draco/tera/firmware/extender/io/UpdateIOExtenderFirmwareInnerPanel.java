/*
 * Drives the update of extender firmware attached to the IO boards of one matrix, through a Swing
 * panel with a force-update checkbox, a board selection dialog, a progress bar and a message log.
 * An update run goes from startUpdateProcess to initUpdate, which resets per-run state, asks the
 * user about risky conditions and scans every IO board port and extender address for newer (or,
 * when forced, any) firmware files. It then goes to executeUpdate, which puts the chosen boards
 * into update mode and polls them until they are available again, and ends in verifyUpdate, which
 * compares each extender's firmware with the version recorded before the update. The scan fills
 * updateableBoards and moduleVersionsBeforeUpdate and sets the hasSecondaryLink,
 * hasFastUpdateConflict and hasGpioUpdateConflict flags that isSystemValidBeforeUpdate reads
 * afterwards, so these steps must run in this order. Progress uses a 0 to 1000 scale split into a
 * scan phase, an update-wait phase and a verify phase.
 */
package de.welberen.draco.tera.firmware.extender.io;

import de.welberen.draco.common.feature.UpdateFirmwareFeature;
import de.welberen.draco.common.feature.impl.DefaultUpdateFirmwareFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.dialog.BaseDialog;
import de.welberen.draco.common.ui.layout.GridBagConstraintsBuilder;
import de.welberen.draco.common.panel.message.Constants;
import de.welberen.draco.common.ui.panel.message.MessagePanel;
import de.welberen.draco.common.ui.runnable.SpecialRunnable;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.CheckBox;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.exception.FirmwareUpdateException;
import de.welberen.draco.tera.common.systemvalidation.FirmwareValidator;
import de.welberen.draco.tera.common.systemvalidation.Validator;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.FileData;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.ReadWriteableFirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.ReadableFirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.UpdType;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleFirmwareData;
import de.welberen.draco.tera.datamodel.utils.ExtenderLevel3SupportManager;
import de.welberen.draco.tera.firmware.Utilities;
import de.welberen.draco.tera.firmware.extender.io.boardselection.SelectIOBoardsPanel;
import de.welberen.draco.tera.firmware.nodes.extender.ExtenderNodeData;
import de.welberen.draco.tera.firmware.nodes.matrix.MatrixNodeData;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.openide.util.NbBundle;

public final class UpdateIOExtenderFirmwareInnerPanel extends UpdateIOPanel {

  private static final System.Logger LOG = System.getLogger(UpdateIOExtenderFirmwareInnerPanel.class.getName());

  /**
   * Progress budget for the board scan. Together with UPDATE_PROGRESS (870) and VERIFY_PROGRESS
   * (100) it fills MAX_PROGRESS exactly: 30 + 870 + 100 = 1000.
   */
  private static final int INITIAL_PROGRESS = 30;
  private static final int UPDATE_PROGRESS = 1000 - INITIAL_PROGRESS - 100;
  private static final int VERIFY_PROGRESS = 100;
  /**
   * Number of one-second waits after the polling loop, during which progress is stretched up to
   * MAX_PROGRESS - VERIFY_PROGRESS. initUpdate also adds it to the duration it returns.
   */
  private static final int EXTENDER_INIT_TIME = 40;
  private static final int MAX_PROGRESS = 1000;
  /**
   * Written by the checkbox listener on the Swing thread and read by the update thread during the
   * scan and in executeUpdate, which is why it is an AtomicBoolean.
   */
  private final AtomicBoolean forceUpdate = new AtomicBoolean();
  /**
   * Weak reference to the switch data model from the lookup. removeNotify clears it, and after
   * that every refModel.get() call in this class returns null.
   */
  private final WeakReference<TeraSwitchDataModel> refModel;
  /**
   * Snapshots of extenders that will be updated, each holding current and target version. The scan
   * fills it and verifyUpdate drains it, removing every entry whose version now matches the
   * target.
   */
  private final List<ExtenderNodeData> moduleVersionsBeforeUpdate = new ArrayList<>();
  /**
   * Boards with at least one extender to update, filled by getUpdateableIOBoardsAndMaxDuration and
   * then switched into update mode, reloaded and polled by executeUpdate.
   */
  private final Collection<ModuleData> updateableBoards = new ArrayList<>();
  /**
   * Boards the user picked in the selection dialog. When it is empty, the scan puts no restriction
   * on boards; otherwise it skips every board that is not in it.
   */
  private Collection<ModuleData> manualSelectedUpdateableBoards = new ArrayList<>();
  private ProgressBar progressBar;
  private MessagePanel messagePanel;
  /**
   * Set during the scan when a port is an extender's RdPort while its primary port lies outside
   * this matrix. It makes isSystemValidBeforeUpdate ask the user before going on.
   */
  private boolean hasSecondaryLink = false;
  /**
   * Decides which level-3 extender addresses are probed. It is reset once per board, not once per
   * port, and fed the name of each port's level-3 address 1 firmware.
   */
  private final ExtenderLevel3SupportManager level3SupportManager = new ExtenderLevel3SupportManager();
  private boolean hasFastUpdateConflict = false;
  private boolean hasGpioUpdateConflict = false;
  private final int gap;

  public UpdateIOExtenderFirmwareInnerPanel(final LookupModifiable lm) {
    super(lm);
    refModel = new WeakReference<>(lm.getLookup().lookup(TeraSwitchDataModel.class));
    // Computed once at construction, so a later locale change does not move the layout.
    gap = getGap();
  }

  /**
   * Extra label width for languages with longer captions. Only the exact constants listed match;
   * any other locale, including a country-specific French or German one, gets 0.
   */
  private int getGap() {
    if (getLocale() == Locale.FRENCH) {
      return 30;
    } else if (getLocale() == Locale.GERMAN) {
      return 20;
    } else if (getLocale() == Locale.JAPAN) {
      return 50;
    } else {
      return 0;
    }
  }

  @Override
  @NbBundle.Messages({"UpdateIOExtenderFirmwareInnerPanel.messages=&Messages:",
                      "UpdateIOExtenderFirmwareInnerPanel.save=&Save",
                      "UpdateIOExtenderFirmwareInnerPanel.selectioboards=Select IO boards",
  })
  public void initComponent() {
    final JPanel updatePanel = new JPanel(new GridBagLayout());
    updatePanel.setMinimumSize(new Dimension(700, 580));

    setLayout(new BorderLayout());

    GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder(0, 0);
    final ComponentPanel<CheckBox> cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(UpdateIOExtenderFirmwareInnerPanel.class),
                                                                            "UpdateIOExtenderFirmwareInnerPanel.downgrade",
                                                                            115 + gap);
    // The checkbox reports user edits through the "InputComponent.modified" property, and only
    // that event copies its state into forceUpdate. Other property changes are ignored.
    cp.getComponent().addPropertyChangeListener(new PropertyChangeListener() {
      @Override
      public void propertyChange(PropertyChangeEvent evt) {
        if ("InputComponent.modified".equals(evt.getPropertyName())) {
          forceUpdate.set(cp.getComponent().isSelected());
        }
      }
    });
    updatePanel.add(cp, gbcb.anchor(GridBagConstraints.NORTHWEST).fill(GridBagConstraints.HORIZONTAL).insets(new Insets(5, 0, 2, 0)).build());

    gbcb = new GridBagConstraintsBuilder(1, 0);
    // A blank filler in column 1 with weightx 1.0 takes up the spare horizontal space, so the
    // controls in column 0 keep their natural width and stay at the left.
    updatePanel.add(new JLabel(" "), gbcb.anchor(GridBagConstraints.NORTHWEST).fill(GridBagConstraints.HORIZONTAL).weightx(1.0).insets(new Insets(10, 0, 2, 0)).build());

    gbcb = new GridBagConstraintsBuilder(0, 1);
    final JButton btnSelectIO = new JButton(Bundle.UpdateIOExtenderFirmwareInnerPanel_selectioboards());
    btnSelectIO.addActionListener(new SelectIOBoardsActionListener());
    // The left inset of 10 + 115 + gap matches the progress label width plus the panel inset, so
    // the button lines up with the start of the progress bar below.
    updatePanel.add(btnSelectIO, gbcb.anchor(GridBagConstraints.NORTHWEST).fill(GridBagConstraints.NONE).insets(new Insets(20, 10 + 115 + gap, 2, 0)).build());

    gbcb = new GridBagConstraintsBuilder(0, 2);
    updatePanel.add(createUpdateAndProgress(), gbcb.anchor(GridBagConstraints.WEST).insets(new Insets(20, 10, 2, 0)).build());

    gbcb = new GridBagConstraintsBuilder(0, 3);
    JLabel lblMessage = new JLabel(Bundle.UpdateIOExtenderFirmwareInnerPanel_messages());
    lblMessage.setName("UpdateIOExtenderFirmwareInnerPanel.messages");
    updatePanel.add(lblMessage, gbcb.anchor(GridBagConstraints.WEST).insets(new Insets(10, 10, 2,
                                                                                      0)).build());

    messagePanel = new MessagePanel(false, false, Constants.InsertOrder.LAST);
    // The message panel and the progress bar are marked with "ComponentUtility.Ignore", so
    // whatever reads that client property treats them apart from the other inputs.
    messagePanel.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
    messagePanel.setPreferredSize(new Dimension(100, 400));
    gbcb = new GridBagConstraintsBuilder(0, 4);
    updatePanel.add(messagePanel, gbcb.anchor(GridBagConstraints.WEST).fill(GridBagConstraints.HORIZONTAL).insets(new Insets(2, 10, 2, 0)).build());

    final JButton btnSave = new JButton(Bundle.UpdateIOExtenderFirmwareInnerPanel_save());
    gbcb = new GridBagConstraintsBuilder(0, 5);
    updatePanel.add(btnSave, gbcb.anchor(GridBagConstraints.EAST).insets(new Insets(2, 10, 2, 0)).build());
    btnSave.addActionListener(new MessagePanel.SaveActionListener(this, messagePanel));

    gbcb = new GridBagConstraintsBuilder(0, 6);
    // An empty label with weighty 1.0 in the last row takes up the spare vertical space and keeps
    // the rows above packed at the top.
    updatePanel.add(new JLabel(""), gbcb.anchor(GridBagConstraints.NORTHWEST).fill(GridBagConstraints.VERTICAL).weighty(1.0).build());

    final JScrollPane pane = new JScrollPane(updatePanel);
    pane.setBorder(BorderFactory.createEmptyBorder());

    add(pane, BorderLayout.CENTER);
  }

  @NbBundle.Messages({"UpdateIOExtenderFirmwareInnerPanel.progress=&Progress:",
                      "UpdateIOExtenderFirmwareInnerPanel.update=&Update"})
  private JPanel createUpdateAndProgress() {
    final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    final JLabel label = new JLabel(Bundle.UpdateIOExtenderFirmwareInnerPanel_progress());
    label.setName("UpdateIOExtenderFirmwareInnerPanel.progress");
    label.setPreferredSize(new Dimension(115 + gap, 20));
    panel.add(label);

    progressBar = new ProgressBar();
    progressBar.setMaximum(MAX_PROGRESS);
    progressBar.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
    progressBar.setPreferredSize(new Dimension(500 - gap, 25));
    panel.add(progressBar);

    final JButton button = new JButton(Bundle.UpdateIOExtenderFirmwareInnerPanel_update());
    button.setName("UpdateIOExtenderFirmwareInnerPanel.update");
    button.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        // Each click clears the log and starts a fresh thread, so the long sleeps of an update run
        // never block the Swing event thread.
        messagePanel.clear();
        final Thread th = new Thread(new SpecialRunnable<UpdateIOExtenderFirmwareInnerPanel>(UpdateIOExtenderFirmwareInnerPanel.this, null) {
                                       @Override
                                       public boolean isSynchronized() {
                                         return false;
                                       }
                                     }.setRunnables(new IOFirmwareUpdater(UpdateIOExtenderFirmwareInnerPanel.this)));
        th.start();

      }
    });
    panel.add(button);
    return panel;
  }

  /**
   * Runs one full update pass. A negative duration from initUpdate means failure or a cancel, 0
   * means nothing to update, and a positive value starts the wait-and-verify steps. The finally
   * block always fills the bar, shows "finished" and removes the feature, even after a cancel or
   * an exception.
   */
  @Override
  public void startUpdateProcess() {
    // the update firmware feature is registered in the lookup while the update runs
    final UpdateFirmwareFeature uff = new DefaultUpdateFirmwareFeature();
    getLookupModifiable().addLookupItem(uff);
    try {
      // initUpdate does not throw the checked exceptions caught below. They come from
      // executeUpdate and verifyUpdate and turn into the "finished with errors" message.
      final int maxDuration = initUpdate();
      if (maxDuration < 0) {
        messagePanel.warning(Bundle.UpdateIOExtenderFirmwareInnerPanel_init_failed());
      } else if (maxDuration == 0) {
        messagePanel.info(Bundle.UpdateIOExtenderFirmwareInnerPanel_noupdate());
      } else if (maxDuration > 0) {
        executeUpdate(maxDuration);
        verifyUpdate();
      }
    } catch (BusyException | ConfigException ex) {
      LOG.log(System.Logger.Level.ERROR, "", ex);
      messagePanel.error(Bundle.UpdateIOExtenderFirmwareInnerPanel_incomplete());
    } finally {
      progressBar.setValue(MAX_PROGRESS);
      progressBar.setString(Bundle.UpdateIOExtenderFirmwareInnerPanel_finished());
      getLookupModifiable().removeLookupItem(uff);
    }
  }

  @NbBundle.Messages({"UpdateIOExtenderFirmwareInnerPanel.before_downgrade=Force update activated!",
                      "UpdateIOExtenderFirmwareInnerPanel.before_check=Check all extender base cards and update versions...",
                      "UpdateIOExtenderFirmwareInnerPanel.before_checked=Check all extender base cards done",
                      "UpdateIOExtenderFirmwareInnerPanel.before_continue=&Continue",
                      "UpdateIOExtenderFirmwareInnerPanel.before_cancel=&Cancel",
                      "UpdateIOExtenderFirmwareInnerPanel.extimsd_message=A MSD module with main exist in your matrix system without CPU:\n\nExtender update not possible.\n\nIf you continue this update of extender firmware they will be broken and no longer startable! \n\nAfter Update extender the MSD can still be functioning.\n\nWhat should be done now?\nPress Continue to proceed.",
                      "UpdateIOExtenderFirmwareInnerPanel.extimsd_title=Attention",
                      "UpdateIOExtenderFirmwareInnerPanel.extimsd_continue=&Continue",
                      "UpdateIOExtenderFirmwareInnerPanel.extimsd_cancel=&Cancel",
                      "UpdateIOExtenderFirmwareInnerPanel.extimsd_cancelled=Update Cancelled",
                      "UpdateIOExtenderFirmwareInnerPanel.init_failed=Initialization failed!",
                      "UpdateIOExtenderFirmwareInnerPanel.incomplete=Update finished with errors!",
                      "UpdateIOExtenderFirmwareInnerPanel.successful=Update finished successfully!",
                      "UpdateIOExtenderFirmwareInnerPanel.finished=Update finished!",
                      "UpdateIOExtenderFirmwareInnerPanel.noupdate=No updates available."
  })
  private int initUpdate() {
    // Per-run state is reset so that a second run does not reuse flags or snapshots from the
    // first.
    hasFastUpdateConflict = false;
    hasGpioUpdateConflict = false;
    hasSecondaryLink = false;
    moduleVersionsBeforeUpdate.clear();
    // The model's IO-board extender file firmware collection is emptied here together with the
    // other per-run state.
    refModel.get().getFirmwareData().getIoBoardExtenderFileFirmware().clear();
    int maxDuration = 0;

    // Check extim/sd
    List<Validator.MessageType> messages = FirmwareValidator.validateExtMsdFirmware(refModel.get());
    if (messages.contains(Validator.MessageType.EXTIMSD)) {
      final Object[] options = {Bundle.UpdateIOExtenderFirmwareInnerPanel_extimsd_continue(),
                                Bundle.UpdateIOExtenderFirmwareInnerPanel_extimsd_cancel()};
      int state = OptionPane.showOptionDialog(WindowManager.getInstance().getMainFrame(),
                                              Bundle.UpdateIOExtenderFirmwareInnerPanel_extimsd_message(),
                                              Bundle.UpdateIOExtenderFirmwareInnerPanel_extimsd_title(),
                                              JOptionPane.YES_NO_OPTION,
                                              JOptionPane.INFORMATION_MESSAGE, null, options, options[1]);
      // With custom options the dialog returns the chosen index, so only YES_OPTION (0) matches
      // Continue. Cancel, which is also the default button, and closing the dialog both cancel.
      if (state != JOptionPane.YES_OPTION) {
        messagePanel.info(Bundle.UpdateIOExtenderFirmwareInnerPanel_extimsd_cancelled());
        return -1;
      }
    }

    if (forceUpdate.get()) {
      messagePanel.info(Bundle.UpdateIOExtenderFirmwareInnerPanel_before_downgrade());
    }
    messagePanel.info(Bundle.UpdateIOExtenderFirmwareInnerPanel_before_check());
    // Scans the boards and returns the largest per-board duration sum, or -1 on a read error. It
    // also fills updateableBoards and moduleVersionsBeforeUpdate and may raise the conflict flags
    // checked next.
    maxDuration = getUpdateableIOBoardsAndMaxDuration();
    if (maxDuration < 0) {
      return -1;
    }
    if (!isSystemValidBeforeUpdate()) {
      // system not valid or update cancelled by the user
      return -1;
    }
    messagePanel.info(Bundle.UpdateIOExtenderFirmwareInnerPanel_before_checked());

    if (maxDuration == 0) {
      return 0;
    }
    // Turns the scan result into the wait budget used by executeUpdate's polling loop, where each
    // step sleeps one second. For example, a scan result of 5000 gives 5000 / 1000 + 40 + 110 =
    // 155 steps; integer division drops any remainder below 1000.
    return maxDuration / MAX_PROGRESS + EXTENDER_INIT_TIME + 110;
  }

  /**
   *
   * Get all IO modules that has an firmware for one of their extender
   * @return list of modules with firmware that should be updated
   */
  public Collection<ModuleData> getAffectedIOBoards() {

    // all io boards that should be updated
    final Collection<ModuleData> affectedIOBoards = new ArrayList<>();

    // number of ports per IO board
    final int portsPerIO = refModel.get().getConfigMetaData().getPortsPerIO();

    // all modules of the matrix systems
    List<ModuleData> ioboardModules = new ArrayList<>();
    try {
      MatrixNodeData mnd = Utilities.getMatrixDefinition(getLookupModifiable());
      for (ModuleData md : refModel.get().getSwitchModuleData().getModuleDatas()) {
        // Only modules that this utility accepts as valid IO modules between the matrix
        // definition's first and last module are considered.
        if (de.welberen.draco.tera.datamodel.utils.Utilities.ioModuleIsInRangeAndValid(md, mnd.getFirstModule(), mnd.getLastModule())) {
          ioboardModules.add(md);
        }
      }

      // check each io board if there is an extender affected by an update
      for (ModuleData md : ioboardModules) {
        boolean isAffected = false;
        final int level1 = md.getOId();

        // check if module has an firmware (should exist -> care for old versions or broken installations)
        final ModuleFirmwareData mfdIo = refModel.get().getFirmwareData().getMFirmware(level1, 0, mnd.getId(), TeraConstants.CpuType.NONE, FirmwareData.CacheRule.NO_CACHE);
        // Boards whose module firmware is not initialized, or carries one of the four listed
        // names, have no extenders to update and are skipped.
        if (!mfdIo.isInitialized() || "MATXUNI".equals(mfdIo.getName()) || "MATLUNI".equals(mfdIo.getName()) || "MATXGRD".equals(mfdIo.getName()) || "MATLGRD".equals(mfdIo.getName())) {
          continue;
        }

        // files for the module
        // can also throw ConfigException | BusyException
        Collection<FileData> files;
        try {
          files = getModel(mnd.getFirstModule(), level1).getDirectory(level1);
        } catch (ConfigException ex) {
          LOG.log(System.Logger.Level.ERROR, "getDirectory", ex);
          // A failed directory read ends the whole search with an empty list, not just this board.
          return Collections.emptyList();
        } catch (BusyException ex) {
          LOG.log(System.Logger.Level.WARNING, "initUpdate", ex);
          return Collections.emptyList();
        }
        this.level3SupportManager.reset();
        // loop over ports of the io card
        for (int i = 1; i <= portsPerIO; i++) {
          // break if one extender is already affected
          if (isAffected) {
            // Once a board is known to be affected, its remaining ports are not checked. The
            // address loop of the current port still runs to the end.
            break;
          }
          // Global port number of port i on this board, counting from 1. For example, with 8 ports
          // per IO board, board 3 port 2 gives (3 - 1) * 8 + 2 = 18; getPortData takes the
          // zero-based index 17.
          int port = (level1 - 1) * portsPerIO + i;
          ExtenderData extenderData = refModel.get().getConfigData().getPortData(port - 1).getExtenderData();
          // Counts only extenders that are present, not transparent fix ports, not uni type and
          // either reachable (any SNMP-version system, or a connected port) and whose primary port
          // is this port. This way an extender is checked once, from its primary port.
          if (extenderData != null && !extenderData.isStatusTransparentFixPort() && !extenderData.isUniType()
                  && (refModel.get().getConfigMetaData().isSnmpVersion()
                  || extenderData.getPortData() != null && extenderData.getPortData().isStatusConnected())
                  && extenderData.getPort() == port) {
            // loop over possible addresses of the attached extender
            for (int level3 = 1; level3 <= 132; level3++) {
              if (this.level3SupportManager.isLevel3Supported(level3)) {
                try {
                  final ModuleFirmwareData mfd = refModel.get().getFirmwareData().getEFirmware(level1, i, level3, FirmwareData.CacheRule.NO_CACHE);
                  if (!mfd.isInitialized() || mfd.getName() == null) {
                    continue;
                  }
                  if (level3 == 1) {
                    // The firmware name found at address 1 sets the support rules for the
                    // addresses probed after it.
                    this.level3SupportManager.updateSupportRules(mfd.getName());
                  }
                  final String fileName = getFileName(files, mfd.getName());
                  // The installed firmware name is mapped to a file in the board's directory. When
                  // a matching file has firmware information, its version is compared with the
                  // installed one.
                  final FirmwareData.FirmwareInformation ret = refModel.get().getFirmwareData().getIOFirmwareInformation(level1, fileName);
                  if (null != ret) {
                    boolean newer = de.welberen.draco.firmware.Utilities.hasNewerFirmware(mfd.getVersion(), ret.getVersion());
                    try {
                      // Without force, only a true "newer" result marks the board. With force, any
                      // extender that has a matching firmware file marks it.
                      if (!forceUpdate.get()) {
                        if (newer) {
                          // mark module and add to list of affected modules
                          isAffected = true;
                        }
                      } else {
                        // downgrade will also increase number of affected modules.
                        isAffected = true;
                      }
                    } catch (IllegalArgumentException ex) {
                      LOG.log(System.Logger.Level.ERROR, "", ex);
                    }

                  }
                } catch (BusyException ex) {
                  LOG.log(System.Logger.Level.WARNING, "getAffectedIOBoards", ex);
                  return Collections.emptyList();
                }
              }
            }
          }
        }
        if (isAffected) {
          affectedIOBoards.add(md);
        }
      }
    } catch (BusyException | ConfigException ex) {
      LOG.log(System.Logger.Level.ERROR, "getAffectedIOBoards", ex);
      return Collections.emptyList();
    }
    return affectedIOBoards;
  }

  @NbBundle.Messages({"UpdateIOExtenderFirmwareInnerPanel.before_secondary_checked={0}.{1} has an inactive secondary connection!",
                      "UpdateIOExtenderFirmwareInnerPanel.before_secondary_message=Not all secondary connections are connected to the computer with the Draco tera control panel software connected.\nAll extenders without secondary connections are also updated!\n\nWhat should be done now?\nPress Continue to proceed.",
                      "UpdateIOExtenderFirmwareInnerPanel.before_secondary_title=Attention",
                      "UpdateIOExtenderFirmwareInnerPanel.before_secondary_cancelled=<html>There are inactive secondary connections.<br>Not all extenders can be updated!</html>",
  })
  private int getUpdateableIOBoardsAndMaxDuration() {

    int maxDuration = 0;
    updateableBoards.clear();

    // number of ports per IO board
    final int portsPerIO = refModel.get().getConfigMetaData().getPortsPerIO();

    // all modules of the matrix systems
    List<ModuleData> ioboardModules = new ArrayList<>();
    try {
      MatrixNodeData mnd = Utilities.getMatrixDefinition(getLookupModifiable());
      for (ModuleData md : refModel.get().getSwitchModuleData().getModuleDatas()) {
        if (de.welberen.draco.tera.datamodel.utils.Utilities.ioModuleIsInRangeAndValid(md, mnd.getFirstModule(), mnd.getLastModule())) {
          ioboardModules.add(md);
        }
      }

      // Spreads the 30 scan steps evenly over the boards. For example, 6 boards give 5 steps each,
      // so the bar shows 0, 5, ... 25. With no boards the factor is infinite, but then the loop
      // never runs.
      final double factor = (INITIAL_PROGRESS) / (double) ioboardModules.size();

      int moduleCounter = 0;

      // The CPU firmware (level1 0, level2 0) is read once per scan and shared by every
      // fast-update check below.
      ModuleFirmwareData mfdCpu = refModel.get().getFirmwareData().
              getMFirmware(0, 0, mnd.getId(), TeraConstants.CpuType.NONE, FirmwareData.CacheRule.NO_CACHE);

      // check each io board if there is an extender affected by an update
      for (ModuleData md : ioboardModules) {
        int currentDuration = 0;
        // manual selection of some IO boards for the update
        if (!manualSelectedUpdateableBoards.isEmpty() && !manualSelectedUpdateableBoards.contains(md)) {
          continue;
        }
        // 30% progress
        progressBar.setValue((int) (factor * (moduleCounter++)));

        final int level1 = md.getOId();
        // module fw
        final ModuleFirmwareData mfdIo = refModel.get().getFirmwareData().getMFirmware(level1, 0, mnd.getId(), TeraConstants.CpuType.NONE, FirmwareData.CacheRule.NO_CACHE);
        // check if module has an firmware (should exist -> care for old versions or broken installations)
        if (!mfdIo.isInitialized() || "MATXUNI".equals(mfdIo.getName()) || "MATLUNI".equals(mfdIo.getName()) || "MATXGRD".equals(mfdIo.getName()) || "MATLGRD".equals(mfdIo.getName())) {
          continue;
        }
        // osd fw
        final ModuleFirmwareData mfdOsd = refModel.get().getFirmwareData().getMFirmware(level1, 9, mnd.getId(), TeraConstants.CpuType.NONE, FirmwareData.CacheRule.NO_CACHE);

        // files for the module
        // may throw ConfigException | BusyException
        Collection<FileData> files;
        try {
          files = getModel(mnd.getFirstModule(), level1).getDirectory(level1);
        } catch (ConfigException ex) {
          LOG.log(System.Logger.Level.ERROR, "getDirectory", ex);
          return -1;
        } catch (BusyException ex) {
          LOG.log(System.Logger.Level.WARNING, "initUpdate", ex);
          return -1;
        }
        this.level3SupportManager.reset();
        // loop over ports of the io card
        for (int i = 1; i <= portsPerIO; i++) {
          int port = (level1 - 1) * portsPerIO + i;
          ExtenderData extenderData = refModel.get().getConfigData().getPortData(port - 1).getExtenderData();
          if (extenderData != null && !extenderData.isStatusTransparentFixPort() && !extenderData.isUniType()
                  && (refModel.get().getConfigMetaData().isSnmpVersion()
                  || extenderData.getPortData() != null && extenderData.getPortData().isStatusConnected())) {
            if (extenderData.getPort() == port) {
              // Set only from the address 1 firmware and declared per port. For a port without an
              // address 1 entry it stays null, and the fast-update check then fails for that
              // port's other addresses.
              ModuleFirmwareData mfdExtender = null;
              // loop over possible addresses of the attached extender
              // could be more than one for the advanced level 3 models
              for (int level3 = 1; level3 <= 132; level3++) {
                if (this.level3SupportManager.isLevel3Supported(level3)) {
                  try {
                    final ModuleFirmwareData mfd = refModel.get().getFirmwareData().getEFirmware(level1, i, level3, FirmwareData.CacheRule.NO_CACHE);
                    if (mfd == null || mfd.getName() == null) {
                      continue;
                    }
                    if (level3 == 1) {
                      this.level3SupportManager.updateSupportRules(mfd.getName());
                      mfdExtender = mfd;
                    }
                    final String fileName = getFileName(files, mfd.getName());
                    final FirmwareData.FirmwareInformation ret = refModel.get().getFirmwareData().getIOFirmwareInformation(level1, fileName);
                    if (null != ret) {
                      // get extender type constant by extender module Level 3
                      UpdType updType = UpdType.getExtenderType(level3, mfd.getName());
                      boolean newer = de.welberen.draco.firmware.Utilities.hasNewerFirmware(mfd.getVersion(), ret.getVersion());
                      // get the Level4 version of this extender
                      // distinct between Slave and Master CPU
                      // port numbers
                      int level4 = getLevel4(mnd, level1);

                      try {
                        // Evaluated for every candidate that has a firmware file, before the
                        // newer-or-forced test. It may raise hasFastUpdateConflict and post
                        // warnings even for extenders that end up not being updated.
                        boolean isFastUpdateSupported = isFastUpdateSupported(mfdCpu, mfdIo, mfdOsd, mfdExtender, port);
                        if (UpdType.EXT_MOD_GPIO.getDisplayName().equals(mfd.getName()) || UpdType.EXT_MOR_GPIO.getDisplayName().equals(mfd.getName())) {
                          // Scans all active extenders and recomputes hasGpioUpdateConflict. It
                          // runs only when a GPIO module is among the candidates, so the flag
                          // stays false otherwise.
                          isGpioUpdateSupportedByMsd(refModel.get());
                        }
                        // include all extender types that applies the following conditions
                        // do the (forced) update
                        if ((forceUpdate.get() || newer)) {

                          // Duration depends on the extender type and on whether fast update is
                          // possible, and adds up over all updated extenders of this board.
                          currentDuration += IOUpdateDurationCalculator.getDuration(updType, isFastUpdateSupported).intValue();

                          // set up a temp node to save the current versions and the update that will take place
                          ExtenderNodeData sbnd = new ExtenderNodeData(level1, i, level3, level4, portsPerIO, false);
                          sbnd.setExtenderData(extenderData);
                          sbnd.setCurrentDate(mfd.getDate());
                          sbnd.setCurrentVersionPrefix(mfd.getVersionPrefix());
                          sbnd.setCurrentVersion(mfd.getVersion());
                          sbnd.setUpdateDate(ret.getDate());
                          sbnd.setUpdateVersionPrefix(ret.getVersionPrefix());
                          sbnd.setUpdateVersion(ret.getVersion());
                          moduleVersionsBeforeUpdate.add(sbnd);
                        }
                      } catch (IllegalArgumentException ex) {
                        LOG.log(System.Logger.Level.ERROR, "", ex);
                      }
                    }
                  } catch (BusyException ex) {
                    LOG.log(System.Logger.Level.WARNING, "getUpdateableIOBoardsAndMaxDuration", ex);
                    return -1;
                  }
                }
              }
            } else if (extenderData.getRdPort() == port) {
              int firstPort = (mnd.getFirstModule() - 1) * portsPerIO + 1;
              int lastPort = mnd.getLastModule() * portsPerIO;
              if (extenderData.getPort() == 0 || extenderData.getPort() < firstPort || extenderData.getPort() > lastPort) {
                hasSecondaryLink = true;
                messagePanel.warning(Bundle.UpdateIOExtenderFirmwareInnerPanel_before_secondary_checked(String.valueOf(extenderData.getId()), extenderData.getName()));
              }
            }
          }
        }
        // Only boards with a positive duration are switched into update mode later. A board whose
        // extenders are all up to date gets no update.
        if (currentDuration > 0) {
          updateableBoards.add(md);
        }
        if (maxDuration < currentDuration) {
          maxDuration = currentDuration;
        }
      }
      return maxDuration;
    } catch (BusyException | ConfigException ex) {
      LOG.log(System.Logger.Level.ERROR, "", ex);
    }
    // Reached only when reading the matrix definition or the CPU firmware fails. The caller treats
    // it as an initialization failure.
    return -1;
  }

  /**
   * On a master CPU, boards more than 36 modules past the first module belong to the slave CPU.
   * For example, with first module 1, board 36 gives the master's value and board 37 gives SLAVE's
   * value. Every other CPU type returns its own value.
   */
  private int getLevel4(final MatrixNodeData mnd, final int level1) {
    if (mnd.getCpuType() == TeraConstants.CpuType.MASTER) {
      if (mnd.getFirstModule() - 1 + 36 < level1) {
        return TeraConstants.CpuType.SLAVE.getValue();
      } else {
        return mnd.getCpuType().getValue();
      }
    } else {
      return mnd.getCpuType().getValue();
    }
  }

  @NbBundle.Messages({"UpdateIOExtenderFirmwareInnerPanel.fastUpdate_notsupported_message=<html>There are <b>manually selected IO Boards</b> with <b>no secondary connections</b> and disabled <b>\"Fast Update\" feature</b>!"
                      + "<br>The ordinary update will take <b>up to 1h</b>!</html>",
              "UpdateIOExtenderFirmwareInnerPanel.fastUpdate_notsupported_title=Attention",
              "UpdateIOExtenderFirmwareInnerPanel.fastUpdate_cpu_failed1=CPU firmware is not supported!",
              "UpdateIOExtenderFirmwareInnerPanel.fastUpdate_cpu_failed2={0}",
              "UpdateIOExtenderFirmwareInnerPanel.fastUpdate_io_failed1=IO firmware is not supported!",
              "UpdateIOExtenderFirmwareInnerPanel.fastUpdate_io_failed2={0}",
              "UpdateIOExtenderFirmwareInnerPanel.fastUpdate_osd_failed1=OSD firmware is not supported!",
              "UpdateIOExtenderFirmwareInnerPanel.fastUpdate_osd_failed2={0}"
  })
  private boolean isSystemValidBeforeUpdate() {
    boolean isValid = true;

    // Check secondary link
    // just ask the user
    if (hasSecondaryLink) {
      final Object[] options = {Bundle.UpdateIOExtenderFirmwareInnerPanel_before_continue(),
                                Bundle.UpdateIOExtenderFirmwareInnerPanel_before_cancel()};
      int state = OptionPane.showOptionDialog(WindowManager.getInstance().getMainFrame(),
                                              Bundle.UpdateIOExtenderFirmwareInnerPanel_before_secondary_message(),
                                              Bundle.UpdateIOExtenderFirmwareInnerPanel_before_secondary_title(),
                                              JOptionPane.YES_NO_OPTION,
                                              JOptionPane.INFORMATION_MESSAGE, null, options, options[1]);
      if (state != JOptionPane.YES_OPTION) {
        messagePanel.error(Bundle.UpdateIOExtenderFirmwareInnerPanel_before_secondary_cancelled());
        return false;
      }
    }

    // Check fastUpdate
    // ask the user too
    if (hasFastUpdateConflict) {
      final Object[] options = {Bundle.UpdateIOExtenderFirmwareInnerPanel_before_continue(),
                                Bundle.UpdateIOExtenderFirmwareInnerPanel_before_cancel()};
      int state = OptionPane.showOptionDialog(WindowManager.getInstance().getMainFrame(),
                                              Bundle.UpdateIOExtenderFirmwareInnerPanel_fastUpdate_notsupported_message(),
                                              Bundle.UpdateIOExtenderFirmwareInnerPanel_fastUpdate_notsupported_title(),
                                              JOptionPane.YES_NO_OPTION,
                                              JOptionPane.INFORMATION_MESSAGE, null, options, options[1]);
      if (state != JOptionPane.YES_OPTION) {
        // The cancel message reuses the secondary-connection text, even though this prompt is
        // about fast update.
        messagePanel.info(Bundle.UpdateIOExtenderFirmwareInnerPanel_before_secondary_cancelled());
        isValid = false;
      }
    }

    // Check extender firmware support for GPIO update
    if (isValid) {
      if (hasGpioUpdateConflict) {
        messagePanel.error(Bundle.UpdateIOExtenderFirmwareInnerPanel_extender_firmware_msd_gpio_err_desc());
        OptionPane.showMessageDialog(WindowManager.getInstance().getCurrentComponent(),
                                     Bundle.UpdateIOExtenderFirmwareInnerPanel_extender_firmware_msd_gpio_err_msg_desc(),
                                     Bundle.UpdateIOExtenderFirmwareInnerPanel_extender_firmware_msd_gpio_err_title(),
                                     JOptionPane.ERROR_MESSAGE);
        isValid = false;
      }
    }

    return isValid;
  }


  /**
   * Returns the full directory file name, extension included, whose base name matches the firmware
   * name ignoring case, or null when none matches. On read-write firmware data a base name that
   * differs is first mapped through the firmware analyzer, and a non-empty match replaces it for
   * the comparison.
   */
  private String getFileName(final Collection<FileData> files, final String name) {
    String fileName = null;
    for (FileData file : files) {
      String localFileName = getName(file.getName());
      if (refModel.get().getFirmwareData() instanceof ReadWriteableFirmwareData && !localFileName.toLowerCase().equals(name.toLowerCase())) {
        String match = ((ReadWriteableFirmwareData) refModel.get().getFirmwareData()).getFirmwareAnalyzer().getFirmwareFileMatch(localFileName);
        if (match != null && !match.isEmpty()) {
          localFileName = match;
        }
      }
      if (localFileName.toLowerCase().equals(name.toLowerCase())) {
        fileName = file.getName();
        break;
      }
    }
    return fileName;
  }

  /**
   * Fast update needs initialized firmware whose date is strictly after the support date stored
   * for its name. For CPU and IO8 types the name is first converted, and with a MATLVOSC OSD those
   * types must also be dated strictly after the matrix MATLVOSC support date. A null model or null
   * firmware gives false, and every false result is logged.
   */
  public boolean isFastUpdateSupported(ModuleFirmwareData mfd, ModuleFirmwareData mfdOsd) {

    boolean isFastUpdateSupported = false;
    // the firmware date must be newer than the fast update support date of its firmware name
    if (refModel.get() != null && mfd != null && mfd.isInitialized() && mfdOsd.isInitialized()) {
      String firmwareName = mfd.getName();
      LocalDate versionDate = mfd.getDate();
      String type = mfd.getType();
      // Special case CPU/IO8
      if ("CPU".equals(type) || "IO8".equals(type)) {
        // For CPU and IO8 firmware, the first four characters of the name plus the type form the
        // map key. For example, a name "ABCDxyz" of type "CPU" becomes "ABCDCPU".
        firmwareName = convertFirmwareName(firmwareName, type);
      }
      boolean isVersionSupported = IOUpdateDurationCalculator.EXT_FAST_UPDATE_SUPPORTDATE_MAP.containsKey(firmwareName) && versionDate.isAfter(IOUpdateDurationCalculator.EXT_FAST_UPDATE_SUPPORTDATE_MAP.get(firmwareName));
      if (isVersionSupported && UpdType.MATLVOSC.getDisplayName().equals(mfdOsd.getName()) && ("CPU".equals(type) || "IO8".equals(type))) {
        isFastUpdateSupported = versionDate.isAfter(IOUpdateDurationCalculator.FAST_UPDATE_MATRIX_MATLVOSC_SUPPORT);
      } else {
        isFastUpdateSupported = isVersionSupported;
      }
    }
    if (!isFastUpdateSupported) {
      LOG.log(System.Logger.Level.INFO, "Fast update not supported: {0}", (mfd != null) ? mfd.getFirmwareString() : "");
    }
    return isFastUpdateSupported;
  }

  private String convertFirmwareName(String firmwareName, String type) {
    // A null name yields an empty key, which is then simply not found in the support map.
    return (firmwareName != null) ? firmwareName.substring(0, 4) + type : "";
  }

  /**
   * Turns the global port back into board and port numbers, as the reverse of the scan's port
   * formula. For example, port 18 with 8 ports per IO board gives level1 (17 / 8) + 1 = 3 and
   * level2 (17 % 8) + 1 = 2. A part number that is null, empty or contains a line feed followed by
   * "a" gives false. A read error is only logged and leaves the result true.
   */
  private boolean hasExtenderFastUpdateFlash(int port) {
    // no fast update without a usable part number of the extender
    boolean support = true;
    TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
    int portsPerIO = model.getConfigMetaData().getPortsPerIO();
    int level1 = (port - 1) / portsPerIO + 1;
    int level2 = (port - 1) % portsPerIO + 1;
    try {
      String partNo = model.getPartNo(level1, level2, 1);
      if (partNo == null || partNo.isEmpty() || partNo.toLowerCase().contains("\na")) {
        support = false;
      }
    } catch (ConfigException | BusyException ex) {
      LOG.log(System.Logger.Level.ERROR, "", ex);
    }
    return support;
  }

  /**
   * Fast update for one extender needs the extender itself, then CPU, IO and OSD firmware to
   * support it, checked in that order and stopping at the first failure. If the extender already
   * fails, no conflict is recorded. A failure further down the chain sets hasFastUpdateConflict
   * and posts a warning naming the failing firmware.
   */
  public boolean isFastUpdateSupported(ModuleFirmwareData mfdCpu, ModuleFirmwareData mfdIo, ModuleFirmwareData mfdOsd, ModuleFirmwareData mfdExtender, int port) {
    boolean isFastUpdateSupportedByExtender = isFastUpdateSupported(mfdExtender, mfdOsd) && hasExtenderFastUpdateFlash(port);
    boolean isFastUpdateSupportedByCpu = false;
    boolean isFastUpdateSupportedByIo = false;
    boolean isFastUpdateSupportedByIoOsd = false;
    if (isFastUpdateSupportedByExtender) {
      isFastUpdateSupportedByCpu = isFastUpdateSupported(mfdCpu, mfdOsd);
      if (isFastUpdateSupportedByCpu) {
        isFastUpdateSupportedByIo = isFastUpdateSupported(mfdIo, mfdOsd);
        if (isFastUpdateSupportedByIo) {
          // The OSD firmware is checked against itself, passed both as the firmware under test and
          // as the OSD reference.
          if (!(isFastUpdateSupportedByIoOsd = isFastUpdateSupported(mfdOsd, mfdOsd))) {
            hasFastUpdateConflict = true;
            messagePanel.warning(Bundle.UpdateIOExtenderFirmwareInnerPanel_fastUpdate_osd_failed1());
            messagePanel.custom("", Bundle.UpdateIOExtenderFirmwareInnerPanel_fastUpdate_osd_failed2(createFormatedVersionString(mfdOsd)), Constants.Severity.WARNING);
          }
        } else {
          hasFastUpdateConflict = true;
          messagePanel.warning(Bundle.UpdateIOExtenderFirmwareInnerPanel_fastUpdate_io_failed1());
          messagePanel.custom("", Bundle.UpdateIOExtenderFirmwareInnerPanel_fastUpdate_io_failed2(createFormatedVersionString(mfdIo)), Constants.Severity.WARNING);
        }
      } else {
        hasFastUpdateConflict = true;
        messagePanel.warning(Bundle.UpdateIOExtenderFirmwareInnerPanel_fastUpdate_cpu_failed1());
        messagePanel.custom("", Bundle.UpdateIOExtenderFirmwareInnerPanel_fastUpdate_cpu_failed2(createFormatedVersionString(mfdCpu)), Constants.Severity.WARNING);
      }
    }
    return isFastUpdateSupportedByExtender && isFastUpdateSupportedByCpu && isFastUpdateSupportedByIo && isFastUpdateSupportedByIoOsd;
  }

  @NbBundle.Messages({
    "UpdateIOExtenderFirmwareInnerPanel.extender_firmware_msd_gpio_err_msg1={0}.{1} (Port {2}):",
    "UpdateIOExtenderFirmwareInnerPanel.extender_firmware_msd_gpio_err_msg2=Not supported from MSD firmware!",
    "UpdateIOExtenderFirmwareInnerPanel.extender_firmware_msd_gpio_err_title=MSD firmware is not supported!",
    "UpdateIOExtenderFirmwareInnerPanel.extender_firmware_msd_gpio_err_msg_desc=Current MSD firmware does not support the GPIO update.\n\nUpdate all extender base boards to the latest firmware version and than try again.",
    "UpdateIOExtenderFirmwareInnerPanel.extender_firmware_msd_gpio_err_desc=Not possible to update GPIO extenders because some extender does not support the GPIO update:"})
  public void isGpioUpdateSupportedByMsd(TeraSwitchDataModel model) {
    // Checks every active extender that is con type, not a transparent fix port and attached to a
    // board of this matrix. Each one that holds a GPIO module must have MSD firmware at level-3
    // address 3 dated strictly after MSD_GPIO_SUPPORT_DATE. A missing date or one on or before
    // that day posts a warning and sets the conflict. Errors are only logged, so an extender that
    // cannot be read does not cause a conflict.
    boolean isGpioUpdateSupported = true;
    if (refModel != null) {
      try {
        MatrixNodeData mnd = Utilities.getMatrixDefinition(getLookupModifiable());
        for (final ExtenderData extenderData : model.getConfigDataManager().getActiveExtenders()) {
          if (extenderData != null && extenderData.isConType() && !extenderData.isStatusTransparentFixPort()) {
            int level1 = de.welberen.draco.tera.datamodel.utils.Utilities.getLevel1(model, extenderData);
            int level2 = de.welberen.draco.tera.datamodel.utils.Utilities.getLevel2(model, extenderData);
            // getLevel1 and getLevel2 return -1 when an extender cannot be placed, and such
            // extenders are skipped along with those outside this matrix's module range.
            if (level1 > -1 && level2 > -1 && level1 >= mnd.getFirstModule() && level1 <= mnd.getLastModule()) {
              try {
                // check if it is a GPIO module
                if (isGpioModule(model, level1, level2)) {
                  ModuleFirmwareData mfdMsd = model.getFirmwareData().getEFirmware(level1, level2, 3, FirmwareData.CacheRule.PREFER_CACHE);
                  if (mfdMsd.getDate() == null || !ReadableFirmwareData.MSD_GPIO_SUPPORT_DATE.isBefore(mfdMsd.getDate())) {
                    // MSD firmware of extender is too old for the GPIO update
                    isGpioUpdateSupported = false;
                    messagePanel.warning(Bundle.UpdateIOExtenderFirmwareInnerPanel_extender_firmware_msd_gpio_err_msg1(
                            String.valueOf(extenderData.getId()),
                            extenderData.getName(), String.valueOf(extenderData.getPort())));
                    messagePanel.custom("", Bundle.UpdateIOExtenderFirmwareInnerPanel_extender_firmware_msd_gpio_err_msg2(), Constants.Severity.WARNING);
                  }
                }
              } catch (BusyException ex) {
                LOG.log(System.Logger.Level.ERROR, "", ex);
              }
            }
          }
        }
      } catch (ConfigException | BusyException ex) {
        LOG.log(System.Logger.Level.ERROR, "", ex);
      }
    }
    hasGpioUpdateConflict = !isGpioUpdateSupported;
  }

  /**
   * A port counts as GPIO when the firmware name at extender level 4 or level 5 starts with either
   * GPIO type name. A null name counts as not GPIO, and a busy error gives false.
   */
  private boolean isGpioModule(TeraSwitchDataModel model, final int level1, final int level2) {
    try {
      ModuleFirmwareData mfdModGpioLevel4 = model.getFirmwareData().getEFirmware(level1, level2, 4, FirmwareData.CacheRule.PREFER_CACHE);
      ModuleFirmwareData mfdModGpioLevel5 = model.getFirmwareData().getEFirmware(level1, level2, 5, FirmwareData.CacheRule.PREFER_CACHE);
      String modGpioLevel4Name = mfdModGpioLevel4.getName();
      String modGpioLevel5Name = mfdModGpioLevel5.getName();
      if ((modGpioLevel4Name == null || (!modGpioLevel4Name.startsWith(UpdType.EXT_MOD_GPIO.getDisplayName())) && !modGpioLevel4Name.startsWith(UpdType.EXT_MOR_GPIO.getDisplayName()))
              && (modGpioLevel5Name == null || (!modGpioLevel5Name.startsWith(UpdType.EXT_MOD_GPIO.getDisplayName())) && !modGpioLevel5Name.startsWith(UpdType.EXT_MOR_GPIO.getDisplayName()))) {
        // neither level 4 nor level 5 holds a GPIO module
        return false;
      }
    } catch (BusyException ex) {
      LOG.log(System.Logger.Level.ERROR, "", ex);
      return false;
    }
    return true;
  }

  /**
   * Formats firmware as "name, version" for the warnings. A null name prints as an empty string.
   */
  private String createFormatedVersionString(ModuleFirmwareData mfd) {
    String name = mfd.getName();
    String version = mfd.getVersion();
    return String.format("%s, %s", name != null ? name : "", version);
  }

  @NbBundle.Messages({"UpdateIOExtenderFirmwareInnerPanel.update_start=Update of IO boards with extenders...",
                      "UpdateIOExtenderFirmwareInnerPanel.update_time=The update process takes about {0} minutes.",
                      "UpdateIOExtenderFirmwareInnerPanel.update_extender_init=The update process is over now. Waiting for extender to be available.",
                      "UpdateIOExtenderFirmwareInnerPanel.update_board_complete=IO board 1.{0}-{1} update finished...",
  })
  protected void executeUpdate(int maxDuration) throws ConfigException, BusyException {
    final List<Integer> availableModules = new ArrayList<>();
    messagePanel.info(Bundle.UpdateIOExtenderFirmwareInnerPanel_update_start());

    MatrixNodeData mnd = Utilities.getMatrixDefinition(getLookupModifiable());

    // enable sequential update mode and set the update mode (forced or normal) of each board
    for (ModuleData md : updateableBoards) {
      // getModel picks either the main model or, for boards on a slave CPU, an external one, so
      // each board is set up through the CPU that drives it.
      getModel(mnd.getFirstModule(), md.getOId()).setSequentialUpdateModeEnabled(true);
      getModel(mnd.getFirstModule(), md.getOId()).setUpdateMode(md.getOId(), forceUpdate.get() ? 2 : 1);
    }

    // wait for update to succeed
    int loopCounter = 0;
    boolean isAllAvailable = false;
    int sleep = 1000;
    int reloadCounter = 0;
    LOG.log(System.Logger.Level.INFO, String.format("Estimated update time (parallel mode): %s sec", maxDuration));
    // The duration is in seconds here, so the minutes shown are whole minutes rounded down. For
    // example, 155 becomes 2.
    messagePanel.info(Bundle.UpdateIOExtenderFirmwareInnerPanel_update_time(maxDuration / 60));
    // Maps the polling rounds onto the 870 update steps. For example, with a duration of 155 the
    // factor is about 5.61, so round 100 shows 30 + 561 = 591.
    double factor = UPDATE_PROGRESS / (double) maxDuration;
    while (!isAllAvailable && loopCounter < maxDuration) {
      // progress of the wait loop runs from INITIAL_PROGRESS up to MAX_PROGRESS - VERIFY_PROGRESS
      progressBar.setValue((int) (INITIAL_PROGRESS + factor * loopCounter));
      try {
        Thread.sleep(1000);
      } catch (InterruptedException e) {
      }

      // reloadCounter reaches 10 on rounds 10, 20, 30 and so on, so the board states are read
      // again every tenth round. A busy matrix only skips that reload.
      if (reloadCounter == 10) {
        // refresh the module states every 10 seconds
        try {
          refModel.get().getSwitchModuleData().reloadModules(updateableBoards);
        } catch (BusyException ex) {
          LOG.log(System.Logger.Level.WARNING, "matrix system is busy", ex);
        }
        reloadCounter = 0;
      }
      reloadCounter++;

      // at the beginning all modules are available
      // so availability is only checked after 10 seconds
      if (loopCounter > 10) {
        isAllAvailable = true;
        for (ModuleData moduleData : updateableBoards) {
          if (moduleData.isStatusAvailable() && !moduleData.isStatusServiceMode()) {
            // log message for finish board
            if (!availableModules.contains(moduleData.getOId())) {
              availableModules.add(moduleData.getOId());
              // Shows the board's port range based on 8 ports per board. For example, board 3
              // reports ports 17-24. Each board is reported only once, the first time it becomes
              // available.
              final int first = (moduleData.getOId() - 1) * 8 + 1;
              final int last = (moduleData.getOId() * 8);
              messagePanel.info(Bundle.UpdateIOExtenderFirmwareInnerPanel_update_board_complete(String.valueOf(first), String.valueOf(last)));
            }
          } else {
            // dont finish it boards are busy/not available (updating)
            isAllAvailable = false;
          }
        }
      }
      loopCounter++;
    }

    // init time
    // wait for all extenders to get initialized
    int current = progressBar.getValue();
    int max = MAX_PROGRESS - VERIFY_PROGRESS;
    int remainder = max - current;
    // Spreads what is left up to 900 over the 40 init seconds. The last value set is current + 39
    // * factor, just below 900, and verifyUpdate continues from there.
    factor = 1. * remainder / EXTENDER_INIT_TIME;
    messagePanel.info(Bundle.UpdateIOExtenderFirmwareInnerPanel_update_extender_init());
    for (int i = 0; i < EXTENDER_INIT_TIME; i++) {
      try {
        Thread.sleep(1000);
      } catch (InterruptedException e) {
      }
      progressBar.setValue((int) (current + i * factor));
    }
    // Sequential update mode is turned off only on the main model here, while it was turned on
    // above through getModel for each board.
    refModel.get().setSequentialUpdateModeEnabled(false);
  }

  @NbBundle.Messages({
    "UpdateIOExtenderFirmwareInnerPanel.after_verify=Verify update...",
    "UpdateIOExtenderFirmwareInnerPanel.after_verified={0}.{1} ({2}) Update failed",
    "UpdateIOExtenderFirmwareInnerPanel.after_notavailable={0}.{1} Missing firmware module",
    "UpdateIOExtenderFirmwareInnerPanel.after_notavailable2=Extender base board is not updated!",
    "UpdateIOExtenderFirmwareInnerPanel.after_notavailable3=Reboot matrix system."
  })
  private void verifyUpdate() throws ConfigException, BusyException {
    messagePanel.info(Bundle.UpdateIOExtenderFirmwareInnerPanel_after_verify());
    // calculate progress range
    double factor = VERIFY_PROGRESS / (double) moduleVersionsBeforeUpdate.size();
    int moduleCounter = 1;
    FirmwareUpdateException.UpdateState valid = FirmwareUpdateException.UpdateState.OK;
    ExtenderData extenderData = null;
    for (Iterator<ExtenderNodeData> iter = moduleVersionsBeforeUpdate.iterator(); iter.hasNext();) {
      progressBar.setValue((int) ((MAX_PROGRESS - VERIFY_PROGRESS) + moduleCounter++ * factor));
      final ExtenderNodeData baseData = iter.next();
      ModuleFirmwareData mfd = refModel.get().getFirmwareData().getEFirmware(baseData.getLevel1(), baseData.getLevel2(), baseData.getLevel3(), FirmwareData.CacheRule.NO_CACHE);
      if (mfd.isInitialized()) {
        final String moduleName = mfd.getName();
        // log error if version is not equal
        final String currentVersion = mfd.getVersion();
        final String updateVersion = baseData.getUpdateVersion();
        if (updateVersion != null && updateVersion.equals(currentVersion)) {
          // Removing through the iterator is safe during the loop and leaves only failed or unread
          // extenders in the list.
          iter.remove();
        } else {
          LOG.log(System.Logger.Level.INFO, MessageFormat.format("{0}_{1}_{2}: Version not equal (curVersion: {3} - updVersion: {4}). Update Failed", baseData.getLevel1(), baseData.getLevel2(), baseData.getLevel3(), currentVersion, updateVersion));
          if (moduleName == null) { // extender is not started.
            // Consecutive snapshots of the same extender, at different level-3 addresses, produce
            // the not-started warnings only once.
            if (extenderData == null || !extenderData.equals(baseData.getExtenderData())) {
              extenderData = baseData.getExtenderData();
              messagePanel.warning(Bundle.UpdateIOExtenderFirmwareInnerPanel_after_notavailable(String.valueOf(baseData.getId()), baseData.getExtenderName()));
              messagePanel.warning(Bundle.UpdateIOExtenderFirmwareInnerPanel_after_notavailable2());
              messagePanel.warning(Bundle.UpdateIOExtenderFirmwareInnerPanel_after_notavailable3());
            }
          } else {
            messagePanel.error(Bundle.UpdateIOExtenderFirmwareInnerPanel_after_verified(String.valueOf(baseData.getId()), baseData.getExtenderName(), moduleName));
          }
          valid = FirmwareUpdateException.UpdateState.VERSION_CHECK;
        }
      }
    }
    if (valid == FirmwareUpdateException.UpdateState.OK) {
      messagePanel.success(Bundle.UpdateIOExtenderFirmwareInnerPanel_successful());
    } else {
      messagePanel.error(Bundle.UpdateIOExtenderFirmwareInnerPanel_incomplete());
    }
  }

  @Override
  public void removeNotify() {
    // Clears the update plan and the model reference when the panel leaves its container. After
    // that no update method of this instance can reach the model.
    updateableBoards.clear();
    if (refModel.get() != null) {
      refModel.clear();
    }
    super.removeNotify();
  }

  /**
   * Boards more than 36 modules past the first module are reached through an external read-write
   * model for the slave CPU, but only on systems configured as master or slave CPU. For example,
   * with first module 1, board 37 goes to the slave model. All other boards use the main model.
   */
  private TeraSwitchDataModel getModel(int firstModule, int level1) throws BusyException {
    if (firstModule - 1 + 36 < level1) {
      if (refModel.get().getConfigData().getSystemConfigData().isMasterCpu() || refModel.get().getConfigData().getSystemConfigData().isSlaveCpu()) {
        return de.welberen.draco.tera.datamodel.utils.Utilities.getExternalRWModel(refModel.get(), level1, 0, 0, TeraConstants.CpuType.SLAVE, false);
      }
    }
    return refModel.get();
  }

  /**
   * Cuts the file name at its first dot. For example, "abc.tar.gz" gives "abc", and a name without
   * a dot comes back unchanged.
   */
  private String getName(String fileName) {
    int stopIndex = fileName.indexOf('.');
    if (stopIndex < 0) {
      return fileName;
    }
    return fileName.substring(0, stopIndex);
  }

  private final class SelectIOBoardsActionListener implements ActionListener {

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
      SelectIOBoardsPanel panel = new SelectIOBoardsPanel(getLookupModifiable(), getAffectedIOBoards(), manualSelectedUpdateableBoards);
      final BaseDialog dlg = BaseDialog.create(Bundle.UpdateIOExtenderFirmwareInnerPanel_selectioboards(), Dialog.ModalityType.DOCUMENT_MODAL, panel, BaseDialog.Option.OK, BaseDialog.Option.CANCEL);
      dlg.setMinimumSize(new Dimension(1000, 500));
      dlg.setMaximumSize(new Dimension(1000, 500));
      dlg.setPreferredSize(new Dimension(1000, 500));

      dlg.setVisible(true);

      // take over the selected boards
      if (BaseDialog.Option.OK.equals(dlg.getOption())) {
        manualSelectedUpdateableBoards = panel.getUpdateableModules();
      }
    }
  }

}
