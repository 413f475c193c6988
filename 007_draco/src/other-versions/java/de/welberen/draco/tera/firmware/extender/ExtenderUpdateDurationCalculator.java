/*
 * Supplies the expected duration of each extender firmware update type. Every Duration constant
 * pairs one UpdType with two figures, a matrix value and an SNMP value. Version.isSnmpVersion()
 * picks between them each time a duration is read. init copies these into the inherited values map
 * as DurationData, and entries already present are kept.
 */
package de.welberen.draco.tera.firmware.extender;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData.UpdType;
import de.welberen.draco.tera.firmware.UpdateDurationCalculator;

/**
 * Provides access to all data defining the duration of different firmware update operations
 *
 */
public class ExtenderUpdateDurationCalculator extends UpdateDurationCalculator {

    /**
     * Lookup table from update type to its two duration figures; the lookup assumes each UpdType
     * appears once, because the search stops at the first match.
     */
    private enum Duration {
        EXT_CPU(UpdType.EXT_EXT_CPU, 87000, 44000),
        EXT_CON(UpdType.EXT_EXT_CON, 87000, 44000),
        EXT_VCPU(UpdType.EXT_EXT_VCPU, 87000, 44000),
        EXT_VCON(UpdType.EXT_EXT_VCON, 87000, 44000),
        EXT_HVCPU(UpdType.EXT_EXT_HVCPU, 87000, 44000),
        EXT_HVCON(UpdType.EXT_EXT_HVCON, 87000, 44000),
        EXT_HCPU(UpdType.EXT_EXT_HCPU, 87000, 44000),
        EXT_HCON(UpdType.EXT_EXT_HCON, 87000, 44000),
        EXT_DLCPU(UpdType.EXT_EXT_DLCPU, 480000, 255000),
        EXT_DLCON(UpdType.EXT_EXT_DLCON, 530000, 265000),
        EXV_DLCPU(UpdType.EXT_EXV_DLCPU, 480000, 255000),
        EXV_DLCON(UpdType.EXT_EXV_DLCON, 530000, 265000),
        EXT_DPCPU(UpdType.EXT_EXT_DPCPU, 470000, 255000),
        EXT_DPCON(UpdType.EXT_EXT_DPCON, 540000, 265000),
        EXV_DPCPU(UpdType.EXT_EXV_DPCPU, 470000, 255000),
        EXV_DPCON(UpdType.EXT_EXV_DPCON, 540000, 265000),
        EMT_DLCPU(UpdType.EXT_EMT_DLCPU, 470000, 255000),
        EMT_DLCON(UpdType.EXT_EMT_DLCON, 540000, 265000),
        EST_DLCPU(UpdType.EXT_EST_DLCPU, 470000, 255000),
        EST_DLCON(UpdType.EXT_EST_DLCON, 540000, 265000),
        EMV_DLCPU(UpdType.EXT_EMV_DLCPU, 470000, 255000),
        EMV_DLCON(UpdType.EXT_EMV_DLCON, 540000, 265000),
        ESV_DLCPU(UpdType.EXT_ESV_DLCPU, 470000, 255000),
        ESV_DLCON(UpdType.EXT_ESV_DLCON, 540000, 265000),
        ECT_DPCPU(UpdType.EXT_ECT_DPCPU, 470000, 255000),
        ECT_DPCON(UpdType.EXT_ECT_DPCON, 540000, 265000),
        FZT_DLCPU(UpdType.EXT_FZT_DLCPU, 470000, 255000),
        FZT_DLCON(UpdType.EXT_FZT_DLCON, 540000, 265000),
        FZV_DLCPU(UpdType.EXT_FZV_DLCPU, 470000, 255000),
        FZV_DLCON(UpdType.EXT_FZV_DLCON, 540000, 265000),
        FZT_DPCPU(UpdType.EXT_FZT_DPCPU, 470000, 255000),
        FZT_DPCON(UpdType.EXT_FZT_DPCON, 540000, 265000),
        FZV_DPCPU(UpdType.EXT_FZV_DPCPU, 470000, 255000),
        EXT_FZV_DPCON(UpdType.EXT_FZV_DPCON, 540000, 265000),
        FCV_DECPU(UpdType.EXT_FCV_DECPU, 470000, 255000),
        FZV_DECON(UpdType.EXT_FZV_DECON, 540000, 265000),
        EXT_RCPU(UpdType.EXT_EXT_RCPU, 87000, 44000),
        EXT_RCON(UpdType.EXT_EXT_RCON, 87000, 44000),
        EXT_HRCPU(UpdType.EXT_EXT_HRCPU, 147000, 102000),
        EXT_HRCON(UpdType.EXT_EXT_HRCON, 147000, 102000),
        EXT_ICPU(UpdType.EXT_EXT_ICPU, 87000, 44000),
        EXT_ICON(UpdType.EXT_EXT_ICON, 120000, 55000),
        UXT_20CPU(UpdType.EXT_UXT_20CPU, 120000, 90000),
        UXT_20CON(UpdType.EXT_UXT_20CON, 87000, 90000),
        EXT_I8CPU(UpdType.EXT_EXT_I8CPU, 87000, 44000),
        CON_VGPU(UpdType.EXT_CON_VGPU, 125000, 44000),
        EXT_I8MOD(UpdType.EXT_EXT_I8MOD, 180000, 90000),
        HID_CPU(UpdType.EXT_HID_CPU, 18000, 12000),
        HID_CON(UpdType.EXT_HID_CON, 28000, 14000),
        EXT_MSD(UpdType.EXT_EXT_MSD, 60000, 60000),
        EXT_IMSD(UpdType.EXT_EXT_IMSD, 60000, 60000),
        EXT_DLMSD(UpdType.EXT_EXT_DLMSD, 60000, 60000),
        EXT_LMSD(UpdType.EXT_EXT_LMSD, 60000, 60000),
        EXT_DEMSD(UpdType.EXT_EXT_DEMSD, 60000, 60000),
        EXT_DZMSD(UpdType.EXT_EXT_DZMSD, 60000, 60000),
        USB_EHS(UpdType.EXT_USB_EHS, 60000, 60000),
        USB_EFS(UpdType.EXT_USB_EFS, 60000, 60000),
        ANA_SER(UpdType.EXT_ANA_SER, 60000, 60000),
        DAD_INP(UpdType.EXT_DAD_INP, 60000, 60000),
        DAD_OUT(UpdType.EXT_DAD_OUT, 60000, 60000),
        BAL_INP(UpdType.EXT_BAL_INP, 60000, 60000),
        BAL_OUT(UpdType.EXT_BAL_OUT, 60000, 60000);
        ;

        // Fields
        private final UpdType updType;
        /**
         * Figure used when Version.isSnmpVersion() is false.
         */
        private final int matrixDuration;
        /**
         * Figure used when Version.isSnmpVersion() is true.
         */
        private final int snmpDuration;
        
        private Duration(UpdType updType, int matrixDuration, int snmpDuration) {
            this.updType = updType;
            this.matrixDuration = matrixDuration;
            this.snmpDuration = snmpDuration;            
        }

        private UpdType getUpdType() {
            return updType;
        }

        private int getDuration() {
            // Evaluated on every call, so the result follows the current version mode; for
            // example, EXT_DLCPU gives 255000 under SNMP and 480000 otherwise.
            return Version.isSnmpVersion() ? snmpDuration : matrixDuration;
        }

        /**
         * Linear search over all constants. For example, UpdType.EXT_HID_CON matches HID_CON and
         * returns 14000 or 28000 depending on the mode. A type without a constant throws
         * IllegalArgumentException with its display name.
         */
        public static int getDuration(UpdType updType) {
            for (Duration duration : Duration.values()) {
                if (duration.getUpdType() == updType) {
                    return duration.getDuration();
                }
            }
            throw new IllegalArgumentException(String.format("UpdType(%s) out of Range", updType.getDisplayName()));
        }

    }
    
    public ExtenderUpdateDurationCalculator(final LookupModifiable lookupModifiable) {
        super(lookupModifiable);
    }
    
    /**
     * Adds a DurationData only for types missing from the map, so existing entries and their
     * durations stay unchanged. The SNMP-or-matrix choice is made now and stored, so a later
     * change of version mode does not update entries created here.
     */
    @Override
    protected void init() {
        for (Duration duration : Duration.values()) {
            final UpdType updType = duration.getUpdType();
            DurationData data = getValues().get(updType);
            if (data == null) {
                // The static lookup finds this same constant again, because each UpdType is listed
                // once, and stores its mode-dependent figure.
                data = new DurationData(updType, Duration.getDuration(updType));
                getValues().put(updType, data);
            }
        }
    }

}
