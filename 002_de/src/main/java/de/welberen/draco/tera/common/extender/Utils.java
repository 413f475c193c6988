/*
 * Static helpers for extenders with no shared state. They convert a level string or a level pair
 * to a port number, copy chosen groups of settings from one ExtenderData to another, and restart a
 * set of extenders with an optional confirmation.
 */
package de.welberen.draco.tera.common.extender;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.tera.common.provider.ExtenderRestartProvider;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

public final class Utils {

    /**
     * Chooses which groups copySettings copies; ALL covers every group, whatever else is listed.
     */
    public enum SettingType {
        NAME,
        EXTENDEROSD,
        GENERALOSD,
        ALL;
    }

    private Utils() {
    }

    /**
     * Convert Extender Level (x_xx_xx) to port number, -1 if the level does not match.
     */
    public static int levelToPort(final String level) {
        // Only a full match counts: one to three digits, then two groups of one or two digits,
        // separated by underscores; the third group is matched but not used. "2_3_1" gives
        // levelToPort(2, 3) = 11, while "2-3-1" or "1234_1_1" gives -1.
        final Pattern p = Pattern.compile("(\\d{1,3})_(\\d{1,2})_(\\d{1,2})");
        final Matcher m = p.matcher(level);
        if (m.matches() && m.groupCount() == 3) {
            final String level1 = m.group(1);
            final String level2 = m.group(2);
            if (level1 != null && level2 != null) {
                final int l1 = Integer.parseInt(level1);
                final int l2 = Integer.parseInt(level2);
                return levelToPort(l1, l2);
            }
        }
        return -1;
    }

    /**
     * Convert Extender Level to port number.
     */
    public static int levelToPort(final int level1, final int level2) {
        // Eight ports per first level, with level1 counted from 1: level1 1 with level2 5 gives 5,
        // and level1 3 with level2 2 gives (3 - 1) * 8 + 2 = 18.
        return ((level1 - 1) * 8) + level2;
    }

    public static void copySettings(
            final ExtenderData source, final ExtenderData dest, final Collection<SettingType> types) {
        // While copying, the destination's threshold is switched to the UI-local-changes value,
        // and it is restored after the copy.
        final Threshold oldThreshold = dest.getThreshold();
        dest.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);

        // An empty types collection copies nothing.
        if (types.contains(SettingType.NAME) 
                || types.contains(SettingType.ALL)) {
            dest.setName(source.getName());
        }
        if (types.contains(SettingType.EXTENDEROSD) 
                || types.contains(SettingType.ALL)) {
            // Copies column, row, status and timeout field by field into the destination's
            // existing extender OSD object.
            dest.getExtenderOsdData().setCol(source.getExtenderOsdData().getCol());
            dest.getExtenderOsdData().setRow(source.getExtenderOsdData().getRow());
            dest.getExtenderOsdData().setStatus(source.getExtenderOsdData().getStatus());
            dest.getExtenderOsdData().setTimeout(source.getExtenderOsdData().getTimeout());
        }
        if (types.contains(SettingType.GENERALOSD) 
                || types.contains(SettingType.ALL)) {
            dest.getGeneralOsdData().setCSpeed(source.getGeneralOsdData().getCSpeed());
            dest.getGeneralOsdData().setHSpeed(source.getGeneralOsdData().getHSpeed());
            dest.getGeneralOsdData().setVSpeed(source.getGeneralOsdData().getVSpeed());
            dest.getGeneralOsdData().setKeyboard(source.getGeneralOsdData().getKeyboard());
            dest.getGeneralOsdData().setVideoMode(source.getGeneralOsdData().getVideoMode());
            dest.getGeneralOsdData().setHotKey(source.getGeneralOsdData().getHotKey());
            dest.getGeneralOsdData().setFastKey(source.getGeneralOsdData().getFastKey());
        }
        
        dest.setThreshold(oldThreshold);
    }

    public static void restartExtender(final LookupModifiable lm, Collection<ExtenderData> extenderDatas, boolean showRestartAfterChangesDialog) {
        boolean restart = true;
        // Without the dialog the restart goes ahead at once; with it, any answer but Yes,
        // including closing the dialog, cancels the restart.
        if (showRestartAfterChangesDialog) {
            final int state = OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(),
                    Bundle.Utils_restart_message(),
                    Bundle.Utils_restart_title(),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE);

            if (state != JOptionPane.YES_OPTION) {
                restart = false;
            }
        }
        if (restart) {
            final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
            // Restarts happen only when the lookup's config model is a TeraSwitchDataModel; if the
            // model is of another type or none is found, nothing is restarted.
            if (model instanceof TeraSwitchDataModel) {
                for (ExtenderData restartExtenderData : extenderDatas) {
                    // Null entries and extenders whose status is transparent fix port are skipped;
                    // the provider receives the inverse of the dialog flag.
                    if (null != restartExtenderData && !restartExtenderData.isStatusTransparentFixPort()) {
                        ExtenderRestartProvider.restart(lm, restartExtenderData, !showRestartAfterChangesDialog);
                    }
                }
            }
        }
    }

}
