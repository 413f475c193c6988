/*
 * Parses the fixed-width firmware identification strings read from a configuration stream into
 * name, type, port, coding and version fields, and classifies them by name prefix and suffix. Two
 * layouts are handled: a protocol-2 string that starts with byte value 2 and is 51 characters
 * long, and an older 30-character layout whose version embeds a dd.MM.yy date rewritten as yyMMdd.
 * readFirmwareString produces the string, getFirmwareStringToken splits it, and the named getters
 * each split it again and pick one index. Besides its logger and immutable formatters the class
 * keeps no state.
 */
package de.welberen.draco.tera.datamodel.utils;

import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.tera.datamodel.TeraConstants.FirmwareLanguage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.System.Logger.Level;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Month;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

public final class FirmwareStringUtils {

    private static final System.Logger LOG = System.getLogger(FirmwareStringUtils.class.getName());

    /**
     * Input format of the date inside a legacy string, e.g. "12.03.21" for 12 March 2021;
     * two-digit years resolve into 2000 to 2099.
     */
    private static final DateTimeFormatter GERMAN_DF = DateTimeFormatter.ofPattern("dd.MM.yy");
    /**
     * Output format of dates in version tokens and input format of getDate(String); 12 March 2021
     * becomes "210312".
     */
    public static final DateTimeFormatter VERSION_DF = DateTimeFormatter.ofPattern("yyMMdd");

    /**
     * Value of the first byte that marks a protocol-2 string, both in the stream read by
     * readFirmwareString and in the resulting string.
     */
    public static final int PROTOCOL_VERSION_2 = 2;

    private FirmwareStringUtils() {
    }

    /**
     * Token 0 is upper-cased with the English locale, so the result does not depend on the default
     * locale; null when the string is null, empty or yields no tokens.
     */
    public static String getName(final String firmwareString) {
        String name = getFirmwareStringToken(0, firmwareString);
        if (name != null) {
            name = name.toUpperCase(Locale.ENGLISH);
        }
        return name;
    }

    /**
     * Tokens 1 to 4 are the type, port, coding and version; each getter splits the full string
     * again and returns null when that index is absent.
     */
    public static String getType(final String firmwareString) {
        return getFirmwareStringToken(1, firmwareString);
    }

    public static String getPort(final String firmareString) {
        return getFirmwareStringToken(2, firmareString);
    }

    public static String getCoding(final String firmareString) {
        return getFirmwareStringToken(3, firmareString);
    }

    public static String getVersion(final String firmareString) {
        return getFirmwareStringToken(4, firmareString);
    }

    /**
     * Converts the legacy dd.MM.yy date field to yyMMdd, e.g. "12.03.21" gives "210312";
     * firmwareString is used only in the log message.
     */
    private static synchronized String getDate(final String firmwareString, final String dateString) {
        LocalDate date = null;

        // parsing the needed data
        if ((dateString != null) && (!dateString.isBlank())) {
            try {
                date = LocalDate.parse(dateString, GERMAN_DF);
            } catch (final IllegalArgumentException | DateTimeParseException ex) {
                LOG.log(Level.WARNING, "FirmwareStringUtils - Unparseable Date: {0} (string={1})", dateString, firmwareString);
            }
        }

        // falling back to a default date
        if (date == null) {
            // A blank or unparseable date yields 2000-01-01, formatted as "000101", so the version
            // token always gets a date part.
            date = LocalDate.of(2000, Month.JANUARY, 1);
            LOG.log(Level.WARNING, "FirmwareStringUtils - Created default date");
        }

        return date.format(VERSION_DF);
    }

     /**
      * Maps the first character of the coding token to a FirmwareLanguage; a null coding, or a
      * character that valueOfType rejects with IllegalArgumentException, leaves UNKNOWN.
      */
     public static FirmwareLanguage getFirmwareLanguage(final String firmwareString) {
        final String coding = getCoding(firmwareString);
        FirmwareLanguage firmwareLanguage = FirmwareLanguage.UNKNOWN;

        // language detection
        if (coding != null) {
            try {
                firmwareLanguage = FirmwareLanguage.valueOfType(coding.charAt(0));
            } catch (final IllegalArgumentException ex) {
                LOG.log(Level.ERROR, "ModuleData - Unparseable Language: {0} (string={1})", coding, firmwareString);
            }
        }

        return firmwareLanguage;
    }

    /**
     * Das Protokoll 2 kennzeichnet die NextGen Firmwarestrings.
     * Es wird einfach das erste Byte im String abgefragt.
     * 
     * @return true wenn es sich um einen Protokoll 2 String handelt.
     */
    public static boolean isNextGen(final String firmwareString) {
        // getBytes encodes with the platform default charset, and the check compares the first
        // encoded byte against 2.
        if (firmwareString != null && !firmwareString.isEmpty()) {
            return firmwareString.getBytes()[0] == PROTOCOL_VERSION_2;
        }
        return false;
    }

    /**
     * Splits the string into tokens and returns the one at idx, or null for a null or empty string
     * or an index past the list. A protocol-2 string must be exactly 51 chars; otherwise the list
     * stays empty and every index returns null.
     */
    public static String getFirmwareStringToken(final int idx, final String firmwareString) {
        if (null != firmwareString && !firmwareString.isEmpty()) {
            final List<String> tokens = new ArrayList<>();
            if (firmwareString.getBytes()[0] == PROTOCOL_VERSION_2) {

                try {
                    if (firmwareString.length() == 51) {
                        // Offset 0 holds the protocol byte, so the name occupies chars 1 to 32 and
                        // is stripped of padding.
                        tokens.add(firmwareString.substring(1, 33).strip()); // Name
                        tokens.add(firmwareString.substring(33, 37).strip()); // Type
                        tokens.add(firmwareString.substring(37, 38)); // Port
                        tokens.add(firmwareString.substring(38, 39)); // Coding
                        // Chars 39 and 40 are skipped; the version joins groups of 2, 2, 2 and 4
                        // chars with dots, e.g. "01", "02", "03" and "0004" give "01.02.03.0004".
                        tokens.add(firmwareString.substring(41, 43)
                                    + "." + firmwareString.substring(43, 45)
                                    + "." + firmwareString.substring(45, 47)
                                    + "." + firmwareString.substring(47, 51));
                    } else {
                        LOG.log(Level.ERROR, "Invalid Firmwarestring: {0}", firmwareString);
                    }
                } catch (final StringIndexOutOfBoundsException ex) {
                    LOG.log(Level.ERROR, ex.getMessage(), ex);
                }

            } else {
                // The legacy layout has single separator chars at offsets 8, 12, 14 and 21, which
                // are skipped.
                if (firmwareString.length() == 30) {
                    tokens.add(firmwareString.substring(0, 8).strip());  // Name
                    tokens.add(firmwareString.substring(9, 12).strip()); // Type
                    tokens.add(firmwareString.substring(13, 14));        // Port
                    tokens.add(firmwareString.substring(15, 16));        // Coding
                    // The version is five chars, a dot and the yyMMdd date, e.g. a date field
                    // "12.03.21" gives the suffix ".210312".
                    tokens.add(firmwareString.substring(16, 21) + "." + // Version
                            getDate(firmwareString, firmwareString.substring(22, 30)));
                } else {
                    LOG.log(Level.ERROR, "Invalid Firmwarestring: {0}", firmwareString);
                }

                // Whitespace tokens are appended after the fixed fields: for a 30-char string they
                // sit at index 5 and up, so indices 0 to 4 still return the fixed fields, while
                // for any other length they are the only tokens.
                final StringTokenizer st = new StringTokenizer(firmwareString, " \r\n\t");
                while (st.hasMoreTokens()) {
                    tokens.add(st.nextToken());
                }
            }

            return idx < tokens.size() ? tokens.get(idx) : null;
        } else {
            return null;
        }
    }

    public static String readFirmwareString(final CfgReader cfgReader)
            throws ConfigException {
        return readFirmwareString(cfgReader, false);
    }

    /**
     * Reads one protocol byte and then enough bytes for a total of 51 (protocol 2) or 30 chars, or
     * 64 or 32 with useExtendedSize, because the protocol byte counts toward the length; e.g.
     * protocol 2 without extended size reads 50 more bytes.
     */
    public static String readFirmwareString(final CfgReader cfgReader, final boolean useExtendedSize)
            throws ConfigException {
        final int protocolVersion = cfgReader.readByteValue();

        final int firmwareStringLength;
        if (useExtendedSize) {
            firmwareStringLength = (protocolVersion == PROTOCOL_VERSION_2
                        ? 64
                        : 32) - 1;
        } else {
            firmwareStringLength = (protocolVersion == PROTOCOL_VERSION_2
                        ? 51
                        : 30) - 1;
        }

        String firmwareString = "";
        try {
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The protocol byte is kept as the first char so that the parser and isNextGen can
            // detect the layout from the string alone.
            baos.write(protocolVersion);
            baos.write(cfgReader.readByteArray(firmwareStringLength));

            int length;
            final byte[] rawBytes = baos.toByteArray();
            // Stops at the first zero byte or at the array end, so zero padding is cut off before
            // UTF-8 decoding.
            for (length = 0;
                    length < rawBytes.length && rawBytes[length] != 0;
                    ++length);

            firmwareString = new String(rawBytes, 0, length, StandardCharsets.UTF_8);
        } catch (final IOException ex) {
            // An IOException while buffering is rethrown as ConfigException(-1).
            throw new ConfigException(-1);
        }

        return firmwareString;
    }

    /**
     * The type checks upper-case the string and test a four-char prefix: MATL, MATX, MATP, MATC or
     * MATH.
     */
    public static boolean isLinux(final String firmwareString) {
        return (firmwareString != null) && (!firmwareString.isEmpty()) && firmwareString.toUpperCase().startsWith("MATL");
    }

    public static boolean isNios(final String firmwareString) {
        return (firmwareString != null) && (!firmwareString.isEmpty()) && firmwareString.toUpperCase().startsWith("MATX");
    }

    public static boolean isPic(final String firmwareString) {
        return (firmwareString != null) && (!firmwareString.isEmpty()) && firmwareString.toUpperCase().startsWith("MATP");
    }

    public static boolean isPic2(final String firmwareString) {
        return (firmwareString != null) && (!firmwareString.isEmpty()) && firmwareString.toUpperCase().startsWith("MATC");
    }

    public static boolean isPic3(final String firmwareString) {
        return (firmwareString != null) && (!firmwareString.isEmpty()) && firmwareString.toUpperCase().startsWith("MATH");
    }

    public static boolean isNextGenMatrix(final String firmwareString) {
        if (firmwareString != null && !firmwareString.isEmpty()) {
            final boolean isProtocolV2 = firmwareString.getBytes()[0] == PROTOCOL_VERSION_2;
            // A leading protocol byte is skipped so the prefix test sees the name; regionMatches
            // with true compares "MX" while ignoring case.
            final String valueToCheck = isProtocolV2 ? firmwareString.substring(1) : firmwareString;
            return valueToCheck.regionMatches(true, 0, "MX", 0, "MX".length());
        }
        return false;
    }

    public static boolean isNextGenSnmp(final String firmwareString) {
        if (firmwareString != null && !firmwareString.isEmpty()) {
            final boolean isProtocolV2 = firmwareString.getBytes()[0] == PROTOCOL_VERSION_2;
            final String valueToCheck = isProtocolV2 ? firmwareString.substring(1) : firmwareString;
            return valueToCheck.regionMatches(true, 0, "MT", 0, "MT".length());
        }
        return false;
    }

    /**
     * Classic variants combine a prefix test with isCompactOrFlex, which checks whether the whole
     * string ends in C: MATX with C is compact, MATL with C is flex, and MATL without C is
     * enterprise.
     */
    public static boolean isClassicCompact(final String firmwareString) {
        return isNios(firmwareString) && isCompactOrFlex(firmwareString);
    }

    public static boolean isClassicEnterprise(final String firmwareString) {
        return isLinux(firmwareString) && !isCompactOrFlex(firmwareString);
    }

    public static boolean isClassicFlex(final String firmwareString) {
        return isLinux(firmwareString) && isCompactOrFlex(firmwareString);
    }

    /**
     * Compact und Flex haben als letztes Zeichen ein C.
     */
    private static boolean isCompactOrFlex(final String firmwareString) {
        return (firmwareString != null) && (!firmwareString.isEmpty()) && firmwareString
                .toUpperCase().endsWith("C");
    }

    /**
     * Liefert das LocalDate Objekt aus der Version (durch "." getrennt).
     * @return LocalDate
     */
    public static LocalDate getDate(final String version) {
        // Parses the part after the last dot as yyMMdd, e.g. "1.2.3.210312" gives 2021-03-12;
        // returns null for null, for no dot or for a blank tail, and a DateTimeParseException from
        // LocalDate.parse propagates to the caller.
        if (version != null && version.contains(".")) {
            final String dateString = version.substring(version.lastIndexOf(".")+1);

            if (dateString.isBlank()) {
                return null;
            } else {
                return LocalDate.parse(dateString, FirmwareStringUtils.VERSION_DF);
            }
        } else {
            return null;
        }
    }

}
