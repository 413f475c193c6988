/*
 * Maps an ExtenderData to a localized type label by testing its type flags in a fixed order and
 * returning the first matching label. The order matters because one extender can carry several
 * flags. Combined and special types are tested before plain ones, and console types before CPU
 * types. Anything that is not ExtenderData, or matches none of the flags, yields an empty string.
 */
package de.welberen.draco.tera.common.transformer;

import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;

public class ExtenderTypeTransformer implements ObjectTransformer {

    public static final ExtenderTypeTransformer INSTANCE = new ExtenderTypeTransformer();

    @Override
    public Object transform(Object value) {
        if (value instanceof ExtenderData) {
            final ExtenderData extenderData = (ExtenderData) value;

            // An extender that is both a USB and a universal console gets uniusbcon here; if the
            // single isUniConType branch came first, it would get unicon instead.
            if (extenderData.isUsbConType() && extenderData.isUniConType()) {
                return Bundle.ExtenderTypeTransformer_type_uniusbcon_text();
            } else if (extenderData.isUsbCpuType() && extenderData.isUniCpuType()) {
                return Bundle.ExtenderTypeTransformer_type_uniusbcpu_text();
            } else if (extenderData.isUniCombiType()) {
                return Bundle.ExtenderTypeTransformer_type_unicomb_text();
            } else if (extenderData.isIpCpuType()) {
                return Bundle.ExtenderTypeTransformer_type_ipcpu_text();
            } else if (extenderData.isIpExtConType()) {
                return Bundle.ExtenderTypeTransformer_type_ipextcon_text();
            } else if (extenderData.isCustConType()) {
                return Bundle.ExtenderTypeTransformer_type_cstcon_text();
            } else if (extenderData.isUniConType()) {
                return Bundle.ExtenderTypeTransformer_type_unicon_text();
            } else if (extenderData.isUsbConType()) {
                return Bundle.ExtenderTypeTransformer_type_usbcon_text();
            } else if (extenderData.isConType() && extenderData.isStatusFixPort()) {
                return Bundle.ExtenderTypeTransformer_type_fixedcon_text();
            } else if (extenderData.isConType()) {
                return Bundle.ExtenderTypeTransformer_type_con_text();
            } else if (extenderData.isCustCpuType()) {
                return Bundle.ExtenderTypeTransformer_type_cstcpu_text();
            } else if (extenderData.isUniCpuType()) {
                return Bundle.ExtenderTypeTransformer_type_unicpu_text();
            } else if (extenderData.isUsbCpuType()) {
                return Bundle.ExtenderTypeTransformer_type_usbcpu_text();
            } else if (extenderData.isCpuType() && extenderData.isStatusFixPort()) {
                return Bundle.ExtenderTypeTransformer_type_fixedcpu_text();
            } else if (extenderData.isCpuType()) {
                return Bundle.ExtenderTypeTransformer_type_cpu_text();
            }
            return "";
        }
        return "";
    }

}
