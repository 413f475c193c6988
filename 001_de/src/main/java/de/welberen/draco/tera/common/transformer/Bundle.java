/*
 * Supplies localized display strings for extender type labels: each static method looks up one
 * fixed key through NetBeans NbBundle.getMessage, relative to this class, and returns the text.
 * ExtenderTypeTransformer calls these methods to turn an extender's type flags into a label. Each
 * key must therefore exist in the package's resource bundle, or the lookup fails at run time. The
 * class holds no state and cannot be instantiated.
 */
package de.welberen.draco.tera.common.transformer;

class Bundle {

    /**
     * Every accessor is package-private, so only classes in this package, such as the type
     * transformer, can read these labels.
     */
    static String ExtenderTypeTransformer_type_con_text() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ExtenderTypeTransformer.type.con.text");
    }

    static String ExtenderTypeTransformer_type_cpu_text() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ExtenderTypeTransformer.type.cpu.text");
    }

    static String ExtenderTypeTransformer_type_cstcon_text() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ExtenderTypeTransformer.type.cstcon.text");
    }

    static String ExtenderTypeTransformer_type_cstcpu_text() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ExtenderTypeTransformer.type.cstcpu.text");
    }

    static String ExtenderTypeTransformer_type_ipcpu_text() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ExtenderTypeTransformer.type.ipcpu.text");
    }

    static String ExtenderTypeTransformer_type_unicomb_text() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ExtenderTypeTransformer.type.unicomb.text");
    }

    static String ExtenderTypeTransformer_type_unicon_text() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ExtenderTypeTransformer.type.unicon.text");
    }

    static String ExtenderTypeTransformer_type_unicpu_text() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ExtenderTypeTransformer.type.unicpu.text");
    }

    static String ExtenderTypeTransformer_type_uniusbcon_text() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ExtenderTypeTransformer.type.uniusbcon.text");
    }

    static String ExtenderTypeTransformer_type_uniusbcpu_text() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ExtenderTypeTransformer.type.uniusbcpu.text");
    }

    static String ExtenderTypeTransformer_type_usbcon_text() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ExtenderTypeTransformer.type.usbcon.text");
    }

    static String ExtenderTypeTransformer_type_usbcpu_text() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ExtenderTypeTransformer.type.usbcpu.text");
    }

    /**
     * Private, so the class serves only as a holder of static lookups.
     */
    private Bundle() {
    }
}
