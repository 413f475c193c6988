/*
 * Supplies display texts from this package's resource bundle. Each accessor passes Bundle.class
 * and one fixed key to NbBundle.getMessage and returns the string it finds. The keys fall into
 * three families, HidScanCodeDe129, HidScanCodeDefault and HidScanCodeUs103P, each followed by a
 * dot and a two-character suffix that the method name repeats after an underscore. No state is
 * kept, so calls may come in any order, and every call does its own lookup through NbBundle.
 */
package de.welberen.draco.tera.common.gpio;

import org.openide.util.NbBundle;

/**
 * Message accessors for this package. Each method looks up the key of the same name through
 * NbBundle in the package's resource bundle; the arguments fill the key's placeholders.
 */
class Bundle {

    /**
     * First accessor of the HidScanCodeDe129 family. Its suffixes run from 04 to 30, then from 32
     * to 52, and end with a lone 64.
     */
    static String HidScanCodeDe129_04() {
        // The key uses a dot where the method name uses an underscore, because a dot cannot appear
        // in a Java identifier. When a key is renamed in the properties file, this literal and the
        // method name must change with it. The compiler does not check the literal, so a key
        // missing from the bundle shows up only at run time, when NbBundle.getMessage throws a
        // MissingResourceException.
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.04");
    }

    static String HidScanCodeDe129_05() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.05");
    }

    static String HidScanCodeDe129_06() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.06");
    }

    static String HidScanCodeDe129_07() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.07");
    }

    static String HidScanCodeDe129_08() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.08");
    }

    static String HidScanCodeDe129_09() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.09");
    }

    static String HidScanCodeDe129_0A() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.0A");
    }

    static String HidScanCodeDe129_0B() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.0B");
    }

    static String HidScanCodeDe129_0C() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.0C");
    }

    static String HidScanCodeDe129_0D() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.0D");
    }

    static String HidScanCodeDe129_0E() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.0E");
    }

    static String HidScanCodeDe129_0F() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.0F");
    }

    static String HidScanCodeDe129_10() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.10");
    }

    static String HidScanCodeDe129_11() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.11");
    }

    static String HidScanCodeDe129_12() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.12");
    }

    static String HidScanCodeDe129_13() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.13");
    }

    static String HidScanCodeDe129_14() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.14");
    }

    static String HidScanCodeDe129_15() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.15");
    }

    static String HidScanCodeDe129_16() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.16");
    }

    static String HidScanCodeDe129_17() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.17");
    }

    static String HidScanCodeDe129_18() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.18");
    }

    static String HidScanCodeDe129_19() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.19");
    }

    static String HidScanCodeDe129_1A() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.1A");
    }

    static String HidScanCodeDe129_1B() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.1B");
    }

    static String HidScanCodeDe129_1C() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.1C");
    }

    static String HidScanCodeDe129_1D() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.1D");
    }

    static String HidScanCodeDe129_1E() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.1E");
    }

    static String HidScanCodeDe129_1F() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.1F");
    }

    static String HidScanCodeDe129_20() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.20");
    }

    static String HidScanCodeDe129_21() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.21");
    }

    static String HidScanCodeDe129_22() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.22");
    }

    static String HidScanCodeDe129_23() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.23");
    }

    static String HidScanCodeDe129_24() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.24");
    }

    static String HidScanCodeDe129_25() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.25");
    }

    static String HidScanCodeDe129_26() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.26");
    }

    static String HidScanCodeDe129_27() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.27");
    }

    static String HidScanCodeDe129_28() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.28");
    }

    static String HidScanCodeDe129_29() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.29");
    }

    static String HidScanCodeDe129_2A() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.2A");
    }

    static String HidScanCodeDe129_2B() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.2B");
    }

    static String HidScanCodeDe129_2C() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.2C");
    }

    static String HidScanCodeDe129_2D() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.2D");
    }

    static String HidScanCodeDe129_2E() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.2E");
    }

    static String HidScanCodeDe129_2F() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.2F");
    }

    static String HidScanCodeDe129_30() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.30");
    }

    /**
     * HidScanCodeDe129 has no accessor for suffix 31, although HidScanCodeUs103P has one. A caller
     * that picks an accessor by suffix must therefore not expect the same set of suffixes in both
     * families.
     */
    static String HidScanCodeDe129_32() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.32");
    }

    static String HidScanCodeDe129_33() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.33");
    }

    static String HidScanCodeDe129_34() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.34");
    }

    static String HidScanCodeDe129_35() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.35");
    }

    static String HidScanCodeDe129_36() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.36");
    }

    static String HidScanCodeDe129_37() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.37");
    }

    static String HidScanCodeDe129_38() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.38");
    }

    static String HidScanCodeDe129_39() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.39");
    }

    static String HidScanCodeDe129_3A() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.3A");
    }

    static String HidScanCodeDe129_3B() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.3B");
    }

    static String HidScanCodeDe129_3C() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.3C");
    }

    static String HidScanCodeDe129_3D() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.3D");
    }

    static String HidScanCodeDe129_3E() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.3E");
    }

    static String HidScanCodeDe129_3F() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.3F");
    }

    static String HidScanCodeDe129_40() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.40");
    }

    static String HidScanCodeDe129_41() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.41");
    }

    static String HidScanCodeDe129_42() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.42");
    }

    static String HidScanCodeDe129_43() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.43");
    }

    static String HidScanCodeDe129_44() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.44");
    }

    static String HidScanCodeDe129_45() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.45");
    }

    static String HidScanCodeDe129_46() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.46");
    }

    static String HidScanCodeDe129_47() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.47");
    }

    static String HidScanCodeDe129_48() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.48");
    }

    static String HidScanCodeDe129_49() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.49");
    }

    static String HidScanCodeDe129_4A() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.4A");
    }

    static String HidScanCodeDe129_4B() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.4B");
    }

    static String HidScanCodeDe129_4C() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.4C");
    }

    static String HidScanCodeDe129_4D() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.4D");
    }

    static String HidScanCodeDe129_4E() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.4E");
    }

    static String HidScanCodeDe129_4F() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.4F");
    }

    static String HidScanCodeDe129_50() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.50");
    }

    static String HidScanCodeDe129_51() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.51");
    }

    static String HidScanCodeDe129_52() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.52");
    }

    /**
     * This is the only accessor in any family with a suffix above 52, so suffixes 53 through 63
     * have no accessor at all.
     */
    static String HidScanCodeDe129_64() {
        // The suffix is taken as written, so this key ends in 64 and is not next to 52 in any
        // numbering the code uses.
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDe129.64");
    }

    /**
     * First accessor of the HidScanCodeDefault family, the smallest of the three. Its suffixes are
     * 28 to 2C and 39 to 52, with nothing below 28 and nothing from 2D to 38.
     */
    static String HidScanCodeDefault_28() {
        // Default keys are read from the same bundle as the other two families, so their texts are
        // kept in the same properties file under their own prefix.
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDefault.28");
    }

    static String HidScanCodeDefault_29() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDefault.29");
    }

    static String HidScanCodeDefault_2A() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDefault.2A");
    }

    static String HidScanCodeDefault_2B() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDefault.2B");
    }

    static String HidScanCodeDefault_2C() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDefault.2C");
    }

    /**
     * The Default family resumes here after the gap that starts at 2D. A suffix in that gap is
     * served only by the De129 and Us103P families, and suffix 31 only by Us103P.
     */
    static String HidScanCodeDefault_39() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDefault.39");
    }

    static String HidScanCodeDefault_3A() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDefault.3A");
    }

    static String HidScanCodeDefault_3B() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDefault.3B");
    }

    static String HidScanCodeDefault_3C() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDefault.3C");
    }

    static String HidScanCodeDefault_3D() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDefault.3D");
    }

    static String HidScanCodeDefault_3E() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDefault.3E");
    }

    static String HidScanCodeDefault_3F() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDefault.3F");
    }

    static String HidScanCodeDefault_40() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDefault.40");
    }

    static String HidScanCodeDefault_41() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDefault.41");
    }

    static String HidScanCodeDefault_42() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDefault.42");
    }

    static String HidScanCodeDefault_43() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDefault.43");
    }

    static String HidScanCodeDefault_44() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDefault.44");
    }

    static String HidScanCodeDefault_45() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDefault.45");
    }

    static String HidScanCodeDefault_46() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDefault.46");
    }

    static String HidScanCodeDefault_47() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDefault.47");
    }

    static String HidScanCodeDefault_48() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDefault.48");
    }

    static String HidScanCodeDefault_49() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDefault.49");
    }

    static String HidScanCodeDefault_4A() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDefault.4A");
    }

    static String HidScanCodeDefault_4B() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDefault.4B");
    }

    static String HidScanCodeDefault_4C() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDefault.4C");
    }

    static String HidScanCodeDefault_4D() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDefault.4D");
    }

    static String HidScanCodeDefault_4E() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDefault.4E");
    }

    static String HidScanCodeDefault_4F() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDefault.4F");
    }

    static String HidScanCodeDefault_50() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDefault.50");
    }

    static String HidScanCodeDefault_51() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDefault.51");
    }

    static String HidScanCodeDefault_52() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeDefault.52");
    }

    /**
     * First accessor of the HidScanCodeUs103P family, the only family whose suffixes run unbroken
     * from 04 to 52.
     */
    static String HidScanCodeUs103P_04() {
        // The three families differ only in the key prefix. Two accessors with the same suffix can
        // therefore return different texts, depending on what the properties file holds under each
        // prefix.
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.04");
    }

    static String HidScanCodeUs103P_05() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.05");
    }

    static String HidScanCodeUs103P_06() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.06");
    }

    static String HidScanCodeUs103P_07() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.07");
    }

    static String HidScanCodeUs103P_08() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.08");
    }

    static String HidScanCodeUs103P_09() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.09");
    }

    static String HidScanCodeUs103P_0A() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.0A");
    }

    static String HidScanCodeUs103P_0B() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.0B");
    }

    static String HidScanCodeUs103P_0C() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.0C");
    }

    static String HidScanCodeUs103P_0D() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.0D");
    }

    static String HidScanCodeUs103P_0E() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.0E");
    }

    static String HidScanCodeUs103P_0F() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.0F");
    }

    static String HidScanCodeUs103P_10() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.10");
    }

    static String HidScanCodeUs103P_11() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.11");
    }

    static String HidScanCodeUs103P_12() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.12");
    }

    static String HidScanCodeUs103P_13() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.13");
    }

    static String HidScanCodeUs103P_14() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.14");
    }

    static String HidScanCodeUs103P_15() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.15");
    }

    static String HidScanCodeUs103P_16() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.16");
    }

    static String HidScanCodeUs103P_17() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.17");
    }

    static String HidScanCodeUs103P_18() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.18");
    }

    static String HidScanCodeUs103P_19() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.19");
    }

    static String HidScanCodeUs103P_1A() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.1A");
    }

    static String HidScanCodeUs103P_1B() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.1B");
    }

    static String HidScanCodeUs103P_1C() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.1C");
    }

    static String HidScanCodeUs103P_1D() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.1D");
    }

    static String HidScanCodeUs103P_1E() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.1E");
    }

    static String HidScanCodeUs103P_1F() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.1F");
    }

    static String HidScanCodeUs103P_20() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.20");
    }

    static String HidScanCodeUs103P_21() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.21");
    }

    static String HidScanCodeUs103P_22() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.22");
    }

    static String HidScanCodeUs103P_23() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.23");
    }

    static String HidScanCodeUs103P_24() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.24");
    }

    static String HidScanCodeUs103P_25() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.25");
    }

    static String HidScanCodeUs103P_26() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.26");
    }

    static String HidScanCodeUs103P_27() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.27");
    }

    static String HidScanCodeUs103P_28() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.28");
    }

    static String HidScanCodeUs103P_29() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.29");
    }

    static String HidScanCodeUs103P_2A() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.2A");
    }

    static String HidScanCodeUs103P_2B() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.2B");
    }

    static String HidScanCodeUs103P_2C() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.2C");
    }

    static String HidScanCodeUs103P_2D() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.2D");
    }

    static String HidScanCodeUs103P_2E() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.2E");
    }

    static String HidScanCodeUs103P_2F() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.2F");
    }

    static String HidScanCodeUs103P_30() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.30");
    }

    /**
     * Suffix 31 appears only in this family, so this method has no counterpart in HidScanCodeDe129
     * or HidScanCodeDefault.
     */
    static String HidScanCodeUs103P_31() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.31");
    }

    static String HidScanCodeUs103P_32() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.32");
    }

    static String HidScanCodeUs103P_33() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.33");
    }

    static String HidScanCodeUs103P_34() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.34");
    }

    static String HidScanCodeUs103P_35() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.35");
    }

    static String HidScanCodeUs103P_36() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.36");
    }

    static String HidScanCodeUs103P_37() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.37");
    }

    static String HidScanCodeUs103P_38() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.38");
    }

    static String HidScanCodeUs103P_39() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.39");
    }

    static String HidScanCodeUs103P_3A() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.3A");
    }

    static String HidScanCodeUs103P_3B() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.3B");
    }

    static String HidScanCodeUs103P_3C() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.3C");
    }

    static String HidScanCodeUs103P_3D() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.3D");
    }

    static String HidScanCodeUs103P_3E() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.3E");
    }

    static String HidScanCodeUs103P_3F() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.3F");
    }

    static String HidScanCodeUs103P_40() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.40");
    }

    static String HidScanCodeUs103P_41() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.41");
    }

    static String HidScanCodeUs103P_42() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.42");
    }

    static String HidScanCodeUs103P_43() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.43");
    }

    static String HidScanCodeUs103P_44() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.44");
    }

    static String HidScanCodeUs103P_45() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.45");
    }

    static String HidScanCodeUs103P_46() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.46");
    }

    static String HidScanCodeUs103P_47() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.47");
    }

    static String HidScanCodeUs103P_48() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.48");
    }

    static String HidScanCodeUs103P_49() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.49");
    }

    static String HidScanCodeUs103P_4A() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.4A");
    }

    static String HidScanCodeUs103P_4B() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.4B");
    }

    static String HidScanCodeUs103P_4C() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.4C");
    }

    static String HidScanCodeUs103P_4D() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.4D");
    }

    static String HidScanCodeUs103P_4E() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.4E");
    }

    static String HidScanCodeUs103P_4F() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.4F");
    }

    static String HidScanCodeUs103P_50() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.50");
    }

    static String HidScanCodeUs103P_51() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.51");
    }

    /**
     * Last accessor of the class. Like every other one it takes no arguments, so these methods
     * pass no values for any placeholder in the bundle text.
     */
    static String HidScanCodeUs103P_52() {
        return NbBundle.getMessage(Bundle.class, "HidScanCodeUs103P.52");
    }

    /**
     * The private constructor keeps the class from being instantiated, since it holds only static
     * accessors. Together with the package-private class, it leaves these methods callable only
     * from within this package.
     */
    private Bundle() {
    }
}
