/*
 * Static helpers that turn one MatrixStatusData into a status text for each of seven checks:
 * temperature, four power supplies and two fans. Each method reads only the flags of its own check
 * and returns one of the Bundle texts, using the same decision rules as the status table's
 * transformer.
 */
package de.welberen.draco.tera.common.matrix;

import de.welberen.draco.tera.datamodel.datacontainer.MatrixStatusData;

public final class MatrixStatusTransformerUtility {

    private MatrixStatusTransformerUtility() {
    }

    /**
     * The alert flag counts only while Mindspeed is active, so inactive gives not available even
     * when an alert is set. A null data throws NullPointerException on the first flag read.
     */
    public static String getMindSpeedTempInfo(MatrixStatusData data) {
        if (data.isMindspeedActive()) {
            return data.hasTemperatureAlert() ? Bundle.MatrixStatusTransformerUtility_matrix_temp() : Bundle.MatrixStatusTransformerUtility_ok();
        } else {
            return Bundle.MatrixStatusTransformerUtility_notavailable();
        }
    }

    /**
     * The order of tests matters: availability first, then error before ok. So available with both
     * error and ok set yields alert, and available with neither yields off.
     */
    public static String getPower1Info(MatrixStatusData data) {
        if (data.isPower1Available()) {
            if (data.hasPower1Error()) {
                return Bundle.MatrixStatusTransformerUtility_alert();
            } else if (data.isPower1Ok()) {
                return Bundle.MatrixStatusTransformerUtility_on();
            } else {
                return Bundle.MatrixStatusTransformerUtility_off();
            }
        } else {
            return Bundle.MatrixStatusTransformerUtility_notavailable();
        }
    }

    /**
     * Same rules as getPower1Info, reading only the power 2 flags; the power 3 and 4 methods do
     * the same for their own flags.
     */
    public static String getPower2Info(MatrixStatusData data) {
        if (data.isPower2Available()) {
            if (data.hasPower2Error()) {
                return Bundle.MatrixStatusTransformerUtility_alert();
            } else if (data.isPower2Ok()) {
                return Bundle.MatrixStatusTransformerUtility_on();
            } else {
                return Bundle.MatrixStatusTransformerUtility_off();
            }
        } else {
            return Bundle.MatrixStatusTransformerUtility_notavailable();
        }
    }

    public static String getPower3Info(MatrixStatusData data) {
        if (data.isPower3Available()) {
            if (data.hasPower3Error()) {
                return Bundle.MatrixStatusTransformerUtility_alert();
            } else if (data.isPower3Ok()) {
                return Bundle.MatrixStatusTransformerUtility_on();
            } else {
                return Bundle.MatrixStatusTransformerUtility_off();
            }
        } else {
            return Bundle.MatrixStatusTransformerUtility_notavailable();
        }
    }

    public static String getPower4Info(MatrixStatusData data) {
        if (data.isPower4Available()) {
            if (data.hasPower4Error()) {
                return Bundle.MatrixStatusTransformerUtility_alert();
            } else if (data.isPower4Ok()) {
                return Bundle.MatrixStatusTransformerUtility_on();
            } else {
                return Bundle.MatrixStatusTransformerUtility_off();
            }
        } else {
            return Bundle.MatrixStatusTransformerUtility_notavailable();
        }
    }

    /**
     * A fan has no availability flag and counts as reporting when ok or error is set. Only ok
     * without error gives ok, error alone or both flags give alert, and neither gives not
     * available; getFan2Info repeats this for fan 2.
     */
    public static String getFan1Info(MatrixStatusData data) {
        if (data.isFan1Ok() || data.hasFan1Error()) {
            return data.isFan1Ok() && !data.hasFan1Error() ? Bundle.MatrixStatusTransformerUtility_ok() : Bundle.MatrixStatusTransformerUtility_alert();
        } else {
            return Bundle.MatrixStatusTransformerUtility_notavailable();
        }
    }

    public static String getFan2Info(MatrixStatusData data) {
        if (data.isFan2Ok() || data.hasFan2Error()) {
            return data.isFan2Ok() && !data.hasFan2Error() ? Bundle.MatrixStatusTransformerUtility_ok() : Bundle.MatrixStatusTransformerUtility_alert();
        } else {
            return Bundle.MatrixStatusTransformerUtility_notavailable();
        }
    }

}
