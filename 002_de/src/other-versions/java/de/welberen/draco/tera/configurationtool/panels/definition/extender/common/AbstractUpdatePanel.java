/*
 * Transmits firmware to one or more extenders on a background thread and reports progress in a
 * progress bar and a message panel. startUpdate stores the owning dialog and starts a thread built
 * from this panel, an Updater for it and a finisher that reloads data afterwards.
 * startUpdateProcess sizes the progress bar, disables the dialog's Close button and keeps an
 * UpdateFirmwareFeature in the lookup while executeUpdate runs. executeUpdate transmits to each
 * extender with up to three attempts, waits the reset time, then validates and finalizes each
 * extender that did not fail. Subclasses supply the transmission and validation steps and may
 * change the reset time.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.common;

import de.welberen.draco.common.feature.UpdateFirmwareFeature;
import de.welberen.draco.common.feature.impl.DefaultUpdateFirmwareFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.dialog.BaseDialog;
import de.welberen.draco.common.ui.panel.AbstractSimpleUpdatePanel;
import de.welberen.draco.common.ui.progress.ProgressBar;
import de.welberen.draco.common.ui.runnable.SpecialRunnable;
import de.welberen.draco.components.feature.impl.DefaulReloadFeature;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.Utilities;
import de.welberen.draco.tera.firmware.extender.Updateable;
import de.welberen.draco.tera.firmware.extender.Updater;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JProgressBar;

import org.openide.util.NbBundle.Messages;

public abstract class AbstractUpdatePanel extends AbstractSimpleUpdatePanel implements Updateable {

    private static final Logger LOG = Logger.getLogger(AbstractUpdatePanel.class.getName());
    /**
     * Total attempts per extender, counting the first one, so a failing extender is tried at most
     * three times.
     */
    private static final int MAXIMUM_RETRY = 3;
    /**
     * Milliseconds to wait after transmission so the extenders can restart; the wait is also part
     * of the progress bar's maximum.
     */
    private static final int RESET_TIME = 40000;

    private final String name;
    private final LookupModifiable lm;
    /**
     * Extenders to update; starts as a one-element list holding the source extender until
     * setSelectedObjects replaces it.
     */
    private Collection<ExtenderData> extenderDatas;
    private final ExtenderData srcExtenderData;
    /**
     * Progress bar maximum as computed by initUpdate.
     */
    private int maxDuration = 0;
    /**
     * Number of selected extenders, used as the divisor for the per-extender progress step.
     */
    private int steps = 0;
    /**
     * Dialog whose Close button is disabled during the run; it stays null if startUpdateProcess
     * runs without startUpdate, and then no button is touched.
     */
    private BaseDialog parent;

    public AbstractUpdatePanel(String name, LookupModifiable lm, ExtenderData srcExtenderData, boolean hasUpdateButton, boolean hasSaveButton) {
        super(false, hasUpdateButton, hasSaveButton, false);
        this.name = name;
        this.lm = lm;
        this.srcExtenderData = srcExtenderData;
        this.extenderDatas = Arrays.asList(srcExtenderData);
        // Gives the message panel room for several lines of status text.
        getMessagePanel().setPreferredSize(new Dimension(100, 110));
    }

    public ExtenderData getSrcExtenderData() {
        return srcExtenderData;
    }

    @Override
    public LookupModifiable getLookupModifiable() {
        return lm;
    }

    @Messages({
        "AbstractUpdatePanel.progress=Transmitting firmware:"
    })
    @Override
    public String getProgressLabel() {
        return Bundle.AbstractUpdatePanel_progress();
    }

    @Override
    protected JProgressBar createProgressBar() {
        final ProgressBar progressBar = new ProgressBar();
        progressBar.setStringPainted(true);
        // The bar shows a percentage because its raw values are milliseconds of estimated
        // duration.
        progressBar.setFormatter(ProgressBar.PERCENT);
        return progressBar;
    }

    public void setSelectedObjects(Collection<ExtenderData> extenderDatas) {
        // Stored as a read-only view, so changes the caller later makes to the passed collection
        // are still seen; it must be set before the update starts, because initUpdate reads its
        // size.
        this.extenderDatas = Collections.unmodifiableCollection(extenderDatas);
    }

    public void startUpdate(final BaseDialog parent) {
        this.parent = parent;
        final Thread th = new Thread(new SpecialRunnable<AbstractUpdatePanel>(this, null) {
            @Override
            public boolean isSynchronized() {
                return false;
            }
        }
                .setFinisher(() -> {
                    // Once the update has run, data is reloaded only when the lookup's reload
                    // feature reports that it can reload.
                    final DefaulReloadFeature reloadFeature = lm.getLookup().lookup(DefaulReloadFeature.class);
                    if (reloadFeature.canReload()) {
                        reloadFeature.reload();
                    }
                })
                .setRunnables(
                        new Updater<AbstractUpdatePanel>(this)
                )
        );
        th.start();
    }

    /**
     * Maximum = one second per extender for transmission, plus the reset time, plus one second per
     * extender for validation; for 3 extenders that is 3000 + 40000 + 3000 = 46000.
     */
    private int initUpdate() {
        steps = getSelectedItemCount();
        final int duration = steps * 1000;
        return duration + getResetTime() + duration;
    }

    private int getSelectedItemCount() {
        return extenderDatas.size();
    }

    /**
     * Subclasses can override this; a value of 0 skips the restart wait and its message in
     * executeUpdate.
     */
    protected int getResetTime() {
        return RESET_TIME;
    }

    @Messages({
        "AbstractUpdatePanel.noupdate=No update selected.",
        "AbstractUpdatePanel.incomplete2=Transmission of firmware incomplete. Unable to set the correct baudrate.",
    })
    @Override
    public void startUpdateProcess() {
        getMessagePanel().clear();
        if (parent != null) {
            parent.getButton(BaseDialog.Option.CLOSE).setEnabled(false);
        }
        final UpdateFirmwareFeature uff = new DefaultUpdateFirmwareFeature();
        // The feature is in the lookup only while the update runs; the finally block removes it
        // even if an exception is thrown.
        getLookupModifiable().addLookupItem(uff);
        try {
            maxDuration = initUpdate();
            getProgressBar().setMaximum(maxDuration);
            // With no extenders only a warning is shown and nothing is transmitted.
            if (steps == 0) {
                getMessagePanel().warning(Bundle.AbstractUpdatePanel_noupdate());
            } else if (steps > 0) {
                executeUpdate(maxDuration);
            }
        } catch (BusyException | ConfigException ex) {
            LOG.log(Level.SEVERE, null, ex);
            getMessagePanel().error(Bundle.AbstractUpdatePanel_incomplete2());
        } finally {
            // The maximum can only be 0 when there are no extenders and getResetTime returns 0; it
            // is then set to 100 so the bar can still be shown as full.
            if (getProgressBar().getMaximum() == 0) {
                maxDuration = 100;
                getProgressBar().setMaximum(maxDuration);
            }
            // The bar is filled at the end whatever the outcome.
            getProgressBar().setValue(maxDuration);
            getLookupModifiable().removeLookupItem(uff);
            if (parent != null) {
                parent.getButton(BaseDialog.Option.CLOSE).setEnabled(true);
            }
        }
    }

    @Messages({
        "# {0} - extender name",
        "AbstractUpdatePanel.update_start=Starting transmission of {0} firmware...",
        "AbstractUpdatePanel.update_time=<html>Depending on the number of Extenders, the update will take up to a few minutes.<br>Please be patient...",
        "# {0} - extender name",
        "AbstractUpdatePanel.update_completed=Transmission of {0} completed.",
        "# {0} - extender name",
        "AbstractUpdatePanel.incomplete=Transmission of {0} firmware incomplete. Please double check if all Extenders have the correct firmware before power cycling the entire TERA System.",
        "AbstractUpdatePanel.restart=Restarting Extenders...",
        "# {0} - extender name",
        "AbstractUpdatePanel.reload=Validating {0} firmware...",
        "# {0} - extender name",
        "AbstractUpdatePanel.update_failed=Transmission of {0} firmware failed.",
        "AbstractUpdatePanel.update_retry=Retry transmission..."
    })
    protected void executeUpdate(final int maxDuration) throws ConfigException, BusyException {
        boolean isSuccessful = true;
        getMessagePanel().info(Bundle.AbstractUpdatePanel_update_time());
        getMessagePanel().info(Bundle.AbstractUpdatePanel_update_start(name));
        int counter = 0;
        boolean isAllSuccessful = true;
        getProgressBar().setValue(0);
        // Per-extender step, which is half the non-reset part divided by the extender count; for 3
        // extenders (46000 - 40000) / 2 / 3 = 1000. The counter advances once per attempt, so
        // retries push the bar further than this share.
        int step = (getProgressBar().getMaximum() - getResetTime()) / 2 / steps;
        final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        final List<String> failedList = new ArrayList<>();
        // Without a TeraSwitchDataModel nothing is transmitted, yet the restart wait and the
        // validation loop below still run.
        if (model != null) {
            for (final ExtenderData extenderData : extenderDatas) {
                final int level1 = Utilities.getLevel1(model, extenderData);
                final int level2 = Utilities.getLevel2(model, extenderData);
                int retries = 0;
                do {
                    isSuccessful = executeUpdateImpl(model, level1, level2, extenderData);
                    if (!isSuccessful) {
                        // The first two failures only announce a retry; the third records the
                        // extender's name in failedList, and the loop ends on success or after
                        // MAXIMUM_RETRY failed attempts.
                        if (retries < MAXIMUM_RETRY - 1) {
                            getMessagePanel().info(Bundle.AbstractUpdatePanel_update_retry());
                        } else {
                            failedList.add(extenderData.getName());
                        }
                        retries++;
                    }
                    getProgressBar().setValue(step * ++counter);
                } while (!isSuccessful && retries < MAXIMUM_RETRY);
                // One extender that still fails after all attempts marks the whole run as
                // incomplete, but the loop goes on with the remaining extenders.
                if (!isSuccessful) {
                    isAllSuccessful = false;
                }
            }
        }
        if (getResetTime() > 0) {
            getMessagePanel().info(Bundle.AbstractUpdatePanel_restart());
            // Waits the reset time in one-second sleeps, adding 1000 to the bar each time; 40000
            // gives 40 iterations, and an interrupt only cuts short the current sleep.
            for (int i = 0; i < getResetTime(); i += 1000) {
                try {
                    TimeUnit.MILLISECONDS.sleep(1000);
                } catch (InterruptedException e) {
                }
                getProgressBar().setValue(getProgressBar().getValue() + 1000);
            }
        }
        getMessagePanel().info(Bundle.AbstractUpdatePanel_reload(name));
        counter = 0;
        step = (getProgressBar().getMaximum() - getResetTime()) / 2 / steps;
        // Validation progress is counted on top of wherever the bar stands after the restart wait.
        final int startValue = getProgressBar().getValue();
        for (final ExtenderData extenderData : extenderDatas) {
            final int level1 = Utilities.getLevel1(model, extenderData);
            final int level2 = Utilities.getLevel2(model, extenderData);
            // Extenders whose transmission failed are not validated, only reported again;
            // isAllSuccessful was already cleared for them during transmission.
            if (failedList.contains(extenderData.getName())) {
                getMessagePanel().error(Bundle.AbstractUpdatePanel_update_failed(extenderData.getName()));
            } else {
                try {
                    // finalized runs only after a successful validation; a false result or an
                    // exception marks the run incomplete, and the loop continues with the next
                    // extender.
                    if (validate(model, level1, level2, extenderData)) {
                        finalized(model, level1, level2, extenderData);
                    } else {
                        isAllSuccessful = false;
                        getMessagePanel().error(Bundle.AbstractUpdatePanel_update_failed(extenderData.getName()));
                    }
                } catch (BusyException | ConfigException ex) {
                    isAllSuccessful = false;
                    getMessagePanel().error(Bundle.AbstractUpdatePanel_update_failed(extenderData.getName()));
                }
            }
            getProgressBar().setValue(startValue + (step * ++counter));
        }
        // A single summary message reflects both failed transmissions and failed validations.
        if (isAllSuccessful) {
            getMessagePanel().success(Bundle.AbstractUpdatePanel_update_completed(name));
        } else {
            getMessagePanel().error(Bundle.AbstractUpdatePanel_incomplete(name));
        }
    }

    /**
     * Called after the firmware of the extender was validated successfully.
     *
     * @param model
     * @param level1
     * @param level2
     * @param data
     * @throws ConfigException
     * @throws BusyException
     */
    protected void finalized(TeraSwitchDataModel model, int level1, int level2, ExtenderData data) throws ConfigException, BusyException {
    }

    /**
     * Transmit the firmware to the extender.
     *
     * @param model
     * @param level1
     * @param level2
     * @param data
     * @return
     * @throws ConfigException
     * @throws BusyException
     */
    protected abstract boolean executeUpdateImpl(TeraSwitchDataModel model, int level1, int level2, ExtenderData data) throws ConfigException, BusyException;

    /**
     * Read the firmware of the extender.
     *
     * @param model
     * @param level1
     * @param level2
     * @param data
     * @throws ConfigException
     * @throws BusyException
     */
    protected abstract void read(TeraSwitchDataModel model, int level1, int level2, ExtenderData data)
            throws ConfigException, BusyException;

    /**
     * Validate the firmware.
     *
     * @param model
     * @param level1
     * @param level2
     * @param data
     * @throws ConfigException
     * @throws BusyException
     */
    protected abstract boolean validate(TeraSwitchDataModel model, int level1, int level2, ExtenderData data)
            throws ConfigException, BusyException;
}
