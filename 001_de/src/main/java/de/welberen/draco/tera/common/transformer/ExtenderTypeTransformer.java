/*
 * Maps an extender record to a localized type label by testing its type predicates in a fixed
 * order and returning the first label that matches. Anything else, including null or a value that
 * is not an extender, yields an empty string. A single shared instance is exposed because the
 * transformer keeps no state.
 */
package de.welberen.draco.tera.common.transformer;

import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.utils.Utilities;

public class ExtenderTypeTransformer implements ObjectTransformer {

    public static final ExtenderTypeTransformer INSTANCE = new ExtenderTypeTransformer();

    @Override
    public Object transform(Object value) {
        if (value instanceof ExtenderData) {
            final ExtenderData data = (ExtenderData) value;
            // The combined USB-and-universal cases are tested first, because an extender that is
            // both would otherwise be caught by the plain universal checks below.
            if (data.isUsbConType() && data.isUniConType()) {
                return Bundle.ExtenderTypeTransformer_type_uniusbcon_text();
            }
            if (data.isUsbCpuType() && data.isUniCpuType()) {
                return Bundle.ExtenderTypeTransformer_type_uniusbcpu_text();
            }
            if (data.isUniCombiType()) {
                return Bundle.ExtenderTypeTransformer_type_unicomb_text();
            }
            if (data.isIpCpuType()) {
                return Bundle.ExtenderTypeTransformer_type_ipcpu_text();
            }
            if (data.isCustConType()) {
                return Bundle.ExtenderTypeTransformer_type_cstcon_text();
            }
            if (data.isUniConType()) {
                return Bundle.ExtenderTypeTransformer_type_unicon_text();
            }
            // When areBitsSet reports bit value 65536 in the type, the USB label is skipped and
            // the record falls through to the generic console check.
            if (data.isUsbConType() && !Utilities.areBitsSet(data.getType(), true, 65536)) {
                return Bundle.ExtenderTypeTransformer_type_usbcon_text();
            }
            if (data.isConType()) {
                return Bundle.ExtenderTypeTransformer_type_con_text();
            }
            if (data.isCustCpuType()) {
                return Bundle.ExtenderTypeTransformer_type_cstcpu_text();
            }
            if (data.isUniCpuType()) {
                return Bundle.ExtenderTypeTransformer_type_unicpu_text();
            }
            // In the same way, bit value 1 suppresses the USB CPU label in favour of the generic
            // CPU one.
            if (data.isUsbCpuType() && !Utilities.areBitsSet(data.getType(), true, 1)) {
                return Bundle.ExtenderTypeTransformer_type_usbcpu_text();
            }
            if (data.isCpuType()) {
                return Bundle.ExtenderTypeTransformer_type_cpu_text();
            }
        }
        return "";
    }
}
