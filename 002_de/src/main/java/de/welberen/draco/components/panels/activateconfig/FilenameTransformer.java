/*
 * Normalises a string by trimming it, lower-casing it and stripping its extension, then looks it
 * up among nine fixed names. Each name maps to a localized text from the generated Bundle class.
 * Any value that is not a String, or whose name does not match, passes through untouched.
 */
package de.welberen.draco.components.panels.activateconfig;

import de.welberen.draco.common.transform.ObjectTransformer;

import java.util.Locale;

/**
 * Turns the file name of a configuration on the switch ("default", "config01" ... "config08",
 * with or without file extension) into its display name. Any other value is returned unchanged.
 */
public final class FilenameTransformer implements ObjectTransformer {

    @Override
    public Object transform(final Object host) {
        // null and non-String values are returned unchanged.
        if (!(host instanceof String)) {
            return host;
        }
        // Locale.ENGLISH keeps lower-casing independent of the default locale, so "CONFIG01"
        // matches in every locale.
        String name = ((String) host).trim().toLowerCase(Locale.ENGLISH);
        final int dot = name.lastIndexOf('.');
        // Only the last extension is cut, and only when the dot is not the first character:
        // "config01.cfg" becomes "config01", ".cfg" stays as it is, and "config01.bak.cfg" becomes
        // "config01.bak", which matches nothing.
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        switch (name) {
            case "default":
                return Bundle.FilenameTransformer_default();
            case "config01":
                return Bundle.FilenameTransformer_config01();
            case "config02":
                return Bundle.FilenameTransformer_config02();
            case "config03":
                return Bundle.FilenameTransformer_config03();
            case "config04":
                return Bundle.FilenameTransformer_config04();
            case "config05":
                return Bundle.FilenameTransformer_config05();
            case "config06":
                return Bundle.FilenameTransformer_config06();
            case "config07":
                return Bundle.FilenameTransformer_config07();
            case "config08":
                return Bundle.FilenameTransformer_config08();
            // An unmatched name returns the original object, not the trimmed lower-case form.
            default:
                return host;
        }
    }
}
