/*
 * Update panel that applies a per-extender update to a set of extenders, retries failed attempts,
 * waits for the extenders to restart, then validates each one and reports the result. Progress is
 * shown on a time-weighted progress bar. startUpdate records the hosting dialog and starts a
 * thread whose Updater calls startUpdateProcess. That method sizes the bar through initUpdate,
 * keeps an UpdateFirmwareFeature in the lookup for the run and calls executeUpdate. Subclasses
 * supply executeUpdateImpl and validate, and may override finalized and getResetTime. A reload
 * through DefaulReloadFeature is set as the runnable's finisher.
 */
package de.welberen.draco.tera.common.extender;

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

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JProgressBar;

public abstract class AbstractUpdatePanel extends AbstractSimpleUpdatePanel implements Updateable {

    private static final System.Logger LOG = System.getLogger(AbstractUpdatePanel.class.getName());

    /**
     * Attempts per extender; after three failed attempts the extender's name goes into the failed
     * list.
     */
    private static final int MAXIMUM_RETRY = 3;
    /**
     * Milliseconds, that is 40 seconds, waited after all updates so the extenders can restart; it
     * is also the middle span of the progress bar.
     */
    private static final int RESET_TIME = 40 * 1000;

    private final String name;
    private final LookupModifiable lm;
    /**
     * Starts as the source extender alone and is replaced by setSelectedObjects.
     */
    private Collection<ExtenderData> extenderDatas;
    private final ExtenderData srcExtenderData;

    private int maxDuration = 0;
    /**
     * Extender count for the current run, set by initUpdate; it is the divisor for each progress
     * step, and executeUpdate is called only when it is above zero.
     */
    private int steps = 0;
    private BaseDialog parent;

    public AbstractUpdatePanel(String name, LookupModifiable lm, ExtenderData srcExtenderData, boolean hasUpdateButton, boolean hasSaveButton) {
        super(false, hasUpdateButton, hasSaveButton, false);
        this.name = name;
        this.lm = lm;
        this.srcExtenderData = srcExtenderData;
        this.extenderDatas = Arrays.asList(srcExtenderData);
        getMessagePanel().setPreferredSize(new Dimension(100, 110));
    }

    public ExtenderData getSrcExtenderData() {
        return srcExtenderData;
    }

    @Override
    public LookupModifiable getLookupModifiable() {
        return lm;
    }

    @Override
    public String getProgressLabel() {
        return Bundle.AbstractUpdatePanel_progress();
    }

    @Override
    protected JProgressBar createProgressBar() {
        ProgressBar progressBar = new ProgressBar();
        progressBar.setStringPainted(true);
        progressBar.setFormatter(ProgressBar.PERCENT);
        return progressBar;
    }
    
    public void setSelectedObjects(Collection<ExtenderData> extenderDatas) {
        // Stores a read-only view, so this panel cannot change the caller's collection, but later
        // changes the caller makes to it are still seen here.
        this.extenderDatas = Collections.unmodifiableCollection(extenderDatas);
    }

    /**
     * Call this with the hosting dialog before the dialog is shown; the dialog is stored before
     * the thread starts so startUpdateProcess can disable its Close button.
     */
    public void startUpdate(BaseDialog parent) {
        this.parent = parent;
        final Thread th = new Thread(new SpecialRunnable<AbstractUpdatePanel>(this, null) {
            @Override
            public boolean isSynchronized() {
                return false;
            }
        }
        .setFinisher(() -> {
            // When the finisher runs, data is reloaded through the lookup's DefaulReloadFeature,
            // but only if it reports that it can reload.
            final DefaulReloadFeature reloadFeature = lm.getLookup().lookup(DefaulReloadFeature.class);
            if (reloadFeature.canReload()) {
                reloadFeature.reload();
            }
        })
        .setRunnables(new Updater<>(this))
        );
        th.start();
    }

    /**
     * Returns the progress maximum in milliseconds. For three extenders it is 3000 + 40000 + 3000
     * = 46000.
     */
    private int initUpdate() {
        // max value of the progress bar
        steps = getSelectedItemCount();
        // steps * 1 sec for updates
        final int duration = steps * 1000;
        // + reset time => extender restart
        // + duration => reload extender data
        return duration + getResetTime() + duration;
    }

    private int getSelectedItemCount() {
        return extenderDatas.size();
    }

    /**
     * Override to change the restart wait; returning 0 skips the wait in executeUpdate.
     */
    protected int getResetTime() {
        return RESET_TIME;
    }

    @Override
    public void startUpdateProcess() {
        getMessagePanel().clear();
        if (parent != null) {
            parent.getButton(BaseDialog.Option.CLOSE).setEnabled(false);
        }
        // Kept in the lookup only for this run; the finally block removes it even when the update
        // throws.
        final UpdateFirmwareFeature uff = new DefaultUpdateFirmwareFeature();
        getLookupModifiable().addLookupItem(uff);
        try {
            maxDuration = initUpdate();
            getProgressBar().setMaximum(maxDuration);
            // With no extenders the maximum is still the reset time, and only a warning is shown.
            if (steps == 0) {
                getMessagePanel().warning(Bundle.AbstractUpdatePanel_noupdate());
            } else if (steps > 0) {
                executeUpdate(maxDuration);
            }
        } catch (BusyException | ConfigException ex) {
            // An exception from the update loop ends the run with a general message, and extenders
            // not yet handled are not validated.
            LOG.log(System.Logger.Level.ERROR, "", ex);
            getMessagePanel().error(Bundle.AbstractUpdatePanel_incomplete2());
        } finally {
            // The maximum is 0 only when there are no extenders and getResetTime returns 0; it is
            // raised to 100 so the next line can show a full bar.
            if (getProgressBar().getMaximum() == 0) {
                maxDuration = 100;
                getProgressBar().setMaximum(maxDuration);
            }
            // The bar is always filled at the end, whether the run succeeded, failed or had
            // nothing to do.
            getProgressBar().setValue(maxDuration);
            getLookupModifiable().removeLookupItem(uff);
            if (parent != null) {
                parent.getButton(BaseDialog.Option.CLOSE).setEnabled(true);
            }
        }
    }

    protected void executeUpdate(int maxDuration) throws ConfigException, BusyException {
        boolean isSuccessful = true;
        getMessagePanel().info(Bundle.AbstractUpdatePanel_update_time());
        getMessagePanel().info(Bundle.AbstractUpdatePanel_update_start(name));
        int counter = 0;
        boolean isAllSuccessful = true;
        getProgressBar().setValue(0);
        // Share of the bar for each attempt: half of what is left after the reset time, divided by
        // the extender count. With 46000 and 3 extenders this is (46000 - 40000) / 2 / 3 = 1000;
        // integer division drops any remainder.
        int step = (getProgressBar().getMaximum() - getResetTime()) / 2 / steps;
        final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        List<String> failedList = new ArrayList<>();
        if (model != null) {
            for (final ExtenderData extenderData : extenderDatas) {
                final int level1 = Utilities.getLevel1(model, extenderData);
                final int level2 = Utilities.getLevel2(model, extenderData);
                int retries = 0;
                // At most three attempts. A retry notice follows the first and second failures,
                // and only the third failure records the extender's name as failed.
                do {
                    isSuccessful = executeUpdateImpl(model, level1, level2, extenderData);
                    if (!isSuccessful) {
                        if (retries < MAXIMUM_RETRY - 1) {
                            getMessagePanel().info(Bundle.AbstractUpdatePanel_update_retry());
                        } else {
                            failedList.add(extenderData.getName());
                        }
                        retries++;
                    }
                    // The counter grows once per attempt, not once per extender, so retries also
                    // move the bar forward.
                    getProgressBar().setValue(step * ++counter);
                } while (!isSuccessful && retries < MAXIMUM_RETRY);
                if (!isSuccessful) {
                    isAllSuccessful = false;
                }
            }
        }
        // Sleeps one second per pass, 40 passes for the default 40000, and adds 1000 each time so
        // the bar moves through the reset span; an interrupt only cuts that one-second sleep
        // short.
        if (getResetTime() > 0) {
            // wait ...
            getMessagePanel().info(Bundle.AbstractUpdatePanel_restart());
            for (int i = 0; i < getResetTime(); i += 1000) {
                try {
                    TimeUnit.MILLISECONDS.sleep(1000);
                } catch (final InterruptedException ex) {
                }
                getProgressBar().setValue(getProgressBar().getValue() + 1000);
            }
        }
        getMessagePanel().info(Bundle.AbstractUpdatePanel_reload(name));

        counter = 0;
        // Recomputed with the same formula, which gives the same step; the reload phase continues
        // from wherever the bar stands now.
        step = (getProgressBar().getMaximum() - getResetTime()) / 2 / steps;
        final int startValue = getProgressBar().getValue();

        for (final ExtenderData extenderData : extenderDatas) {
            final int level1 = Utilities.getLevel1(model, extenderData);
            final int level2 = Utilities.getLevel2(model, extenderData);

            // Extenders that failed every attempt, matched by name, are reported without
            // validation; isAllSuccessful was already cleared for them in the update loop.
            if (failedList.contains(extenderData.getName())) {
                getMessagePanel().error(Bundle.AbstractUpdatePanel_update_failed(extenderData.getName()));
            } else {
                try {
                    // Only extenders that pass validate reach finalized. A validation exception
                    // counts as a failure for that one extender, and the loop goes on with the
                    // next.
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

            getProgressBar().setValue(startValue + step * ++counter);
        }
        if (isAllSuccessful) {
            getMessagePanel().success(Bundle.AbstractUpdatePanel_update_completed(name));
        } else {
            getMessagePanel().error(Bundle.AbstractUpdatePanel_incomplete(name));
        }
    }

    /**
     * Hook called only after validate returns true; empty by default.
     */
    protected void finalized(TeraSwitchDataModel model, int level1, int level2, ExtenderData extenderData) throws ConfigException, BusyException {
        // overwrite if needed
    }

    /**
     * One update attempt; returning false leads to a retry, while throwing ends the whole run.
     */
    protected abstract boolean executeUpdateImpl(TeraSwitchDataModel model, int level1, int level2, ExtenderData extenderData) throws ConfigException, BusyException;
    protected abstract void read(TeraSwitchDataModel model, int level1, int level2, ExtenderData extenderData) throws ConfigException, BusyException;
    /**
     * Called after the restart wait; false marks the extender as failed.
     */
    protected abstract boolean validate(TeraSwitchDataModel model, int level1, int level2, ExtenderData extenderData) throws ConfigException, BusyException;
}
