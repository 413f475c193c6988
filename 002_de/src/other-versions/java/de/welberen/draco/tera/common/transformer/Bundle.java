/*
 * Supplies the localized labels that ExtenderTypeTransformer returns, one method per extender
 * type. Each method reads its key from this package's resource bundle through NbBundle. The method
 * name mirrors the key, with the dots replaced by underscores.
 */
package de.welberen.draco.tera.common.transformer;

class Bundle {

    /**
     * Returned for an extender flagged as both USB and universal console; the combined keys are
     * checked before their single-flag keys.
     */
    static String ExtenderTypeTransformer_type_uniusbcon_text() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ExtenderTypeTransformer.type.uniusbcon.text");
    }

    static String ExtenderTypeTransformer_type_uniusbcpu_text() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ExtenderTypeTransformer.type.uniusbcpu.text");
    }

    /**
     * Chosen for universal combination extenders, ahead of the IP and custom checks.
     */
    static String ExtenderTypeTransformer_type_unicomb_text() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ExtenderTypeTransformer.type.unicomb.text");
    }

    /**
     * The IP CPU and IP extender console labels are picked ahead of all the custom, universal, USB
     * and plain console or CPU checks.
     */
    static String ExtenderTypeTransformer_type_ipcpu_text() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ExtenderTypeTransformer.type.ipcpu.text");
    }

    static String ExtenderTypeTransformer_type_ipextcon_text() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ExtenderTypeTransformer.type.ipextcon.text");
    }

    static String ExtenderTypeTransformer_type_cstcon_text() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ExtenderTypeTransformer.type.cstcon.text");
    }

    static String ExtenderTypeTransformer_type_unicon_text() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ExtenderTypeTransformer.type.unicon.text");
    }

    static String ExtenderTypeTransformer_type_usbcon_text() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ExtenderTypeTransformer.type.usbcon.text");
    }

    static String ExtenderTypeTransformer_type_con_text() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ExtenderTypeTransformer.type.con.text");
    }

    static String ExtenderTypeTransformer_type_cpu_text() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ExtenderTypeTransformer.type.cpu.text");
    }

    static String ExtenderTypeTransformer_type_cstcpu_text() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ExtenderTypeTransformer.type.cstcpu.text");
    }

    static String ExtenderTypeTransformer_type_unicpu_text() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ExtenderTypeTransformer.type.unicpu.text");
    }

    static String ExtenderTypeTransformer_type_usbcpu_text() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ExtenderTypeTransformer.type.usbcpu.text");
    }

    /**
     * Returned only for console extenders with fix-port status; other plain console extenders get
     * the con label instead.
     */
    static String ExtenderTypeTransformer_type_fixedcon_text() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ExtenderTypeTransformer.type.fixedcon.text");
    }

    /**
     * The CPU counterpart of fixedcon, chosen before the plain cpu label.
     */
    static String ExtenderTypeTransformer_type_fixedcpu_text() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ExtenderTypeTransformer.type.fixedcpu.text");
    }

    /**
     * The private constructor leaves only the static accessors usable.
     */
    private Bundle() {
    }

}
