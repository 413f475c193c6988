/*
 * Runs an update over a set of extenders and then reads them back, showing progress in a percent
 * bar and messages in the message panel. startUpdate runs an Updater for this panel on a new
 * thread and sets a finisher that reloads the node. startUpdateProcess does the work: it adds an
 * UpdateFirmwareFeature to the lookup and disables the parent dialog's Close button while it runs,
 * and sizes the bar from the number of selected extenders. executeUpdate then repeats update
 * passes through the subclass hook executeUpdateImpl until a pass succeeds, waits for the restart
 * and calls read for each extender. The selection starts as the source extender, and
 * setSelectedObjects replaces it.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.common;

import de.welberen.draco.common.ui.dialog.BaseDialog;
import de.welberen.draco.common.feature.UpdateFirmwareFeature;
import de.welberen.draco.common.feature.impl.DefaultUpdateFirmwareFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.panel.AbstractSimpleUpdatePanel;
import de.welberen.draco.common.ui.progress.ProgressBar;
import de.welberen.draco.common.ui.runnable.SpecialRunnable;
import de.welberen.draco.components.feature.impl.DefaulReloadFeature;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.Utilities;
import de.welberen.draco.tera.common.extender.Updateable;
import de.welberen.draco.tera.firmware.extender.Updater;

import java.awt.Dimension;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JProgressBar;

/**
 * Eine abstrakte Klasse zum aktualisieren von Daten Receiver bzw Transmittern.
 *
 */
public abstract class AbstractUpdatePanel extends AbstractSimpleUpdatePanel implements Updateable {

    private static final Logger LOG = Logger.getLogger(AbstractUpdatePanel.class.getName());

    /**
     * Upper bound for counter in executeUpdate. Counter rises once per extender tried and once per
     * pass, so each pass uses steps + 1 of the limit: with 3 extenders at most 3 passes run.
     */
    private static final int MAXIMUM_RETRY = 10;

    /**
     * Milliseconds reserved in the progress maximum for the restart, and also waited in 1000 ms
     * slices after a successful update.
     */
    private static final int RESET_TIME = 30000;

    private final String name;
    private final LookupModifiable lm;
    private Collection<ExtenderData> extenderDatas;
    private final ExtenderData srcExtenderData;

    private int maxDuration = 0;
    private int steps = 0;

    private BaseDialog parent;

    public AbstractUpdatePanel(final String name, final LookupModifiable lm, final ExtenderData srcExtenderData, final boolean hasUpdateButton, final boolean hasSaveButton) {
        super(false, hasUpdateButton, hasSaveButton, false);
        this.name = name;
        this.lm = lm;
        this.srcExtenderData = srcExtenderData;
        // Until setSelectedObjects is called, the update covers only the source extender.
        this.extenderDatas = Arrays.asList(new ExtenderData[]{ srcExtenderData });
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
        final ProgressBar progressBar = new ProgressBar();
        progressBar.setStringPainted(true);
        progressBar.setFormatter(ProgressBar.PERCENT);
        return progressBar;
    }

    public void setSelectedObjects(final Collection<ExtenderData> extenderDatas) {
        // Stored as an unmodifiable view, so the panel cannot change the caller's collection but
        // does see later changes to it.
        this.extenderDatas = Collections.unmodifiableCollection(extenderDatas);
    }

    /**
     * Startet das Aktualisieren der Daten.
     *
     * @param parent Der Eltern-Dialog.
     */
    public void startUpdate(BaseDialog parent) {
        // Kept so startUpdateProcess can disable and re-enable the dialog's Close button; a null
        // parent skips both.
        this.parent = parent;
        // Aktualisierung in eigenem Thread ausfuehren.
        Thread th = new Thread(new SpecialRunnable<AbstractUpdatePanel>(this, null) {
            @Override
            public boolean isSynchronized() {
                return false;
            }
        }.setFinisher(new Runnable() {
            @Override
            public void run() {
                // Den Knoten aktualisieren.
                final DefaulReloadFeature reloadFeature = lm.getLookup().lookup(DefaulReloadFeature.class);
                if (reloadFeature.canReload()) {
                    reloadFeature.reload();
                }
            }
        }).setRunnables(new Updater<AbstractUpdatePanel>(AbstractUpdatePanel.this)));
        th.start();
    }

    private int initUpdate() {
        // Also sets steps as a side effect. The budget is 1000 ms per extender for the update,
        // RESET_TIME for the restart and 1000 ms per extender for the read: 3 extenders give 3000
        // + 30000 + 3000 = 36000.
        steps = getSelectedItemCount();

        int duration = 0;

        duration = steps * 1000; // Update
        duration += RESET_TIME; // 30sec for reboot
        duration += steps * 1000; // Read
        return duration;
    }

    private int getSelectedItemCount() {
        return extenderDatas.size();
    }

    /**
     * Startet den Prozess des Aktualisierens.
     */
    @Override
    public void startUpdateProcess() {
        getMessagePanel().clear();

        // Close stays disabled until the finally block, so the dialog can't be closed during an
        // update.
        if (parent != null) {
            parent.getButton(BaseDialog.Option.CLOSE).setEnabled(false);
        }

        // The feature is in the lookup only while this method runs; the finally block removes it
        // on every exit path.
        final UpdateFirmwareFeature uff = new DefaultUpdateFirmwareFeature();
        getLookupModifiable().addLookupItem(uff);

        try {
            maxDuration = initUpdate();
            getProgressBar().setMaximum(maxDuration);

            // An empty selection only warns, which also keeps executeUpdate, which divides by
            // steps, from running with zero.
            if (steps == 0) {
                getMessagePanel().warning(Bundle.AbstractUpdatePanel_noupdate());
            } else if (steps > 0) {
                executeUpdate(maxDuration);
            }

        } catch (BusyException | ConfigException ex) {
            // The return still runs the finally block, so the bar is filled and Close is
            // re-enabled after a failure too.
            LOG.log(Level.SEVERE, null, ex);
            getMessagePanel().error(Bundle.AbstractUpdatePanel_incomplete());
            return;
        } finally {
            // Guards against a zero maximum by switching to 100, so filling the bar to maxDuration
            // shows 100%.
            if (getProgressBar().getMaximum() == 0) {
                maxDuration = 100;
                getProgressBar().setMaximum(maxDuration);
            }
            getProgressBar().setValue(maxDuration);
            getLookupModifiable().removeLookupItem(uff);
            if (parent != null) {
                parent.getButton(BaseDialog.Option.CLOSE).setEnabled(true);
            }
        }
    }

    protected void executeUpdate(final int maxDuration) throws ConfigException, BusyException {
        boolean isSuccessful = true;

        getMessagePanel().info(Bundle.AbstractUpdatePanel_update_time());
        getMessagePanel().info(Bundle.AbstractUpdatePanel_update_start(name));

        int counter = 0;

        do {
            isSuccessful = true;
            getProgressBar().setValue(0);
            // Progress per extender is half of the non-restart budget split over the extenders:
            // ((36000 - 30000) / 2) / 3 = 1000.
            final int step = ((getProgressBar().getMaximum() - RESET_TIME) / 2) / steps;

            final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);

            // Without a data model no extender is tried, the pass stays successful and the loop
            // ends.
            if (model != null) {
                for (final ExtenderData extenderData : extenderDatas) {
                    final int level1 = Utilities.getLevel1(model, extenderData);
                    final int level2 = Utilities.getLevel2(model, extenderData);

                    // A failure of any extender in a pass causes the pass to be repeated.
                    final boolean extenderSuccessful = executeUpdateImpl(model, level1, level2, extenderData);
                    // A false result from any extender marks the whole pass failed, and the next
                    // pass updates every extender again.
                    if (!extenderSuccessful) {
                        isSuccessful = false;
                        getMessagePanel().warning(Bundle.AbstractUpdatePanel_update_failed());
                    }

                    // Counter is not reset between passes, so a retry's progress starts above 0:
                    // with step 1000 and 3 extenders, pass two sets 5000, 6000 and 7000.
                    getProgressBar().setValue(step * ++counter);
                }
                // The extra increment per pass is what makes each pass use steps + 1 of
                // MAXIMUM_RETRY.
                ++counter;
            }
        } while (!isSuccessful && counter < MAXIMUM_RETRY);

        if (isSuccessful) {
            getMessagePanel().info(Bundle.AbstractUpdatePanel_restart());

            // Warte 30s auf den Neustart.
            for (int i = 0; i < RESET_TIME; i += 1000) {
                // Each of the RESET_TIME / 1000 slices sleeps 1000 ms and advances the bar by
                // 1000; an interrupt is swallowed and the wait goes on.
                try {
                    TimeUnit.MILLISECONDS.sleep(1000);
                } catch (InterruptedException ex) { /* */ }
                getProgressBar().setValue(getProgressBar().getValue() + 1000);
            }

            getMessagePanel().info(Bundle.AbstractUpdatePanel_reload(name));

            counter = 0;
            final int step = ((getProgressBar().getMaximum() - RESET_TIME) / 2) / steps;
            // Reads continue from where the wait left the bar: after one clean pass with 3
            // extenders that is 33000, and three reads bring it to the maximum 36000.
            final int startValue = getProgressBar().getValue();

            for (final ExtenderData extenderData : extenderDatas) {
                final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
                final int level1 = Utilities.getLevel1(model, extenderData);
                final int level2 = Utilities.getLevel2(model, extenderData);

                read(model, level1, level2, extenderData);
                getProgressBar().setValue(startValue + (step * ++counter));
            }

            getMessagePanel().success(Bundle.AbstractUpdatePanel_update_completed(name));
        } else {
            getMessagePanel().error(Bundle.AbstractUpdatePanel_incomplete());
        }

    }

    /**
     * Updates one extender addressed by level1 and level2 in the model. Returning false causes
     * another pass, while an exception ends the run, which startUpdateProcess reports as
     * incomplete.
     */
    protected abstract boolean executeUpdateImpl(final TeraSwitchDataModel model, final int level1, final int level2, final ExtenderData extenderData) throws ConfigException, BusyException;

    /**
     * Reads one extender back after the restart; an exception here stops the remaining reads and
     * is reported the same way.
     */
    protected abstract void read(final TeraSwitchDataModel model, final int level1, final int level2, final ExtenderData extenderData) throws ConfigException, BusyException;

}
