/*
 * Turns an ExtenderData into the localized name of its type by testing its type predicates in a
 * fixed order and returning the text of the first match from Bundle. Any other object, or an
 * extender that matches no predicate, yields an empty string. Order matters because the predicates
 * overlap: the combined USB-and-uni cases come first, and the custom and uni variants come before
 * the plain con and cpu fallbacks.
 */
package de.welberen.draco.tera.common.transformer;

import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.utils.Utilities;

/**
 * Wandelt die Kennung eines Extenders in den Anzeigetext.
 */
public class ExtenderTypeTransformer implements ObjectTransformer {
    
    /**
     * Has no fields, so this single shared instance can serve every caller.
     */
    public static final ExtenderTypeTransformer INSTANCE = new ExtenderTypeTransformer();
    
    @Override
    public Object transform(final Object o) {
        if (o instanceof ExtenderData) {
            final ExtenderData extender = (ExtenderData) o;
            
            // An extender that is both USB con and uni con gets the combined text; testing
            // isUniConType alone first would hide this case.
            if (extender.isUsbConType() && extender.isUniConType()) {
                return Bundle.ExtenderTypeTransformer_type_uniusbcon_text();
            } else if (extender.isUsbCpuType() && extender.isUniCpuType()) {
                return Bundle.ExtenderTypeTransformer_type_uniusbcpu_text();
            } else if (extender.isUniCombiType()) {
                return Bundle.ExtenderTypeTransformer_type_unicomb_text();
            } else if (extender.isCustConType()) {
                return Bundle.ExtenderTypeTransformer_type_cstcon_text();
            } else if (extender.isUniConType()) {
                return Bundle.ExtenderTypeTransformer_type_unicon_text();
            } else if (extender.isUsbConType() && !Utilities.areBitsSet(extender.getType(), true, 65536)) {
                return Bundle.ExtenderTypeTransformer_type_usbcon_text();
            } else if (extender.isConType()) {
                return Bundle.ExtenderTypeTransformer_type_con_text();
            } else if (extender.isCustCpuType()) {
                return Bundle.ExtenderTypeTransformer_type_cstcpu_text();
            } else if (extender.isUniCpuType()) {
                return Bundle.ExtenderTypeTransformer_type_unicpu_text();
            } else if (extender.isUsbCpuType() && !Utilities.areBitsSet(extender.getType(), true, 1)) {
                return Bundle.ExtenderTypeTransformer_type_usbcpu_text();
            } else if (extender.isCpuType()) {
                return Bundle.ExtenderTypeTransformer_type_cpu_text();
            }
            
            return "";
        }
        
        return "";
    }
    
}
