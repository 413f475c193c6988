/*
 * Static accessors for the localized type names that ExtenderTypeTransformer returns. Each one
 * looks up a single key in this package's Bundle properties through NbBundle.getMessage with
 * Bundle.class, so the text follows the current locale.
 */
package de.welberen.draco.tera.common.transformer;

import org.openide.util.NbBundle;

class Bundle {

    /**
     * Each key pairs with one branch of ExtenderTypeTransformer.transform. Renaming a key here
     * needs the same change in the properties file, or NbBundle throws MissingResourceException at
     * lookup.
     */
    static String ExtenderTypeTransformer_type_con_text() {
        return NbBundle.getMessage(Bundle.class, "ExtenderTypeTransformer.type.con.text");
    }

    static String ExtenderTypeTransformer_type_cpu_text() {
        return NbBundle.getMessage(Bundle.class, "ExtenderTypeTransformer.type.cpu.text");
    }

    static String ExtenderTypeTransformer_type_cstcon_text() {
        return NbBundle.getMessage(Bundle.class, "ExtenderTypeTransformer.type.cstcon.text");
    }

    static String ExtenderTypeTransformer_type_cstcpu_text() {
        return NbBundle.getMessage(Bundle.class, "ExtenderTypeTransformer.type.cstcpu.text");
    }

    /**
     * Returned for any extender where isUniCombiType is true, unless one of the two combined
     * USB-and-uni cases matched first.
     */
    static String ExtenderTypeTransformer_type_unicomb_text() {
        return NbBundle.getMessage(Bundle.class, "ExtenderTypeTransformer.type.unicomb.text");
    }

    static String ExtenderTypeTransformer_type_unicon_text() {
        return NbBundle.getMessage(Bundle.class, "ExtenderTypeTransformer.type.unicon.text");
    }

    static String ExtenderTypeTransformer_type_unicpu_text() {
        return NbBundle.getMessage(Bundle.class, "ExtenderTypeTransformer.type.unicpu.text");
    }

    static String ExtenderTypeTransformer_type_uniusbcon_text() {
        return NbBundle.getMessage(Bundle.class, "ExtenderTypeTransformer.type.uniusbcon.text");
    }

    static String ExtenderTypeTransformer_type_uniusbcpu_text() {
        return NbBundle.getMessage(Bundle.class, "ExtenderTypeTransformer.type.uniusbcpu.text");
    }

    static String ExtenderTypeTransformer_type_usbcon_text() {
        return NbBundle.getMessage(Bundle.class, "ExtenderTypeTransformer.type.usbcon.text");
    }

    static String ExtenderTypeTransformer_type_usbcpu_text() {
        return NbBundle.getMessage(Bundle.class, "ExtenderTypeTransformer.type.usbcpu.text");
    }

    private void Bundle() {}
}
