/*
 * Reads fields from a whitespace-separated version string by position: token 0 is the name, tokens
 * 1 and 2 are type and ports, token 3 is the version number and token 4 is a dd.MM.yy date. Every
 * getter re-tokenizes the input through getVersionToken. getVersion joins the number with the date
 * rewritten as yyMMdd.
 */
package de.welberen.draco.multiviewer.datamodel.utils;

import de.welberen.draco.multiviewer.datamodel.communication.BasicController;

import java.time.LocalDate;
import java.time.Month;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.logging.Level;

public final class VersionString {

  private VersionString() {
  }

  private static final DateTimeFormatter GERMAN_DF = DateTimeFormatter.ofPattern("dd.MM.yy");

  private static final DateTimeFormatter VERSION_DF = DateTimeFormatter.ofPattern("yyMMdd");

  public static String getName(String version) {
    String name = getVersionToken(0, version);
    if (name != null) {
      // Locale.ENGLISH keeps the upper-casing independent of the default locale, which could
      // otherwise map letters such as i differently.
      name = name.toUpperCase(Locale.ENGLISH);
    }
    return name;
  }

  public static String getType(String version) {
    return getVersionToken(1, version);
  }

  public static String getPorts(String version) {
    return getVersionToken(2, version);
  }

  /**
   * Example: for "abc t 8 1.2 05.03.21" the number "1.2" and the date 2021-03-05 give
   * "1.2.210305". With no date the result is just the number; with neither it is an empty string.
   */
  public static String getVersion(String version) {
    LocalDate date = getDate(version);
    StringBuilder sb = new StringBuilder();
    String versionNo = getVersionToken(3, version);
    if (versionNo != null) {
      sb.append(versionNo);
    }
    if (date != null) {
      sb.append(".");
      sb.append(date.format(VERSION_DF));
    }
    return sb.toString();
  }

  public static synchronized LocalDate getDate(final String version) {
    String sDate = getVersionToken(4, version);
    if (sDate != null) {
      try {
        return LocalDate.parse(sDate, GERMAN_DF);
      } catch (IllegalArgumentException | DateTimeParseException ex) {
        BasicController.LOG.log(Level.SEVERE, "ModuleData - Unparseable Date: {0} (string={1})", new Object[]{sDate, version});
      }
      // Fallback when a date token exists but does not parse: the error is logged and 2000-01-01
      // is returned, which getVersion then renders as ".000101".
      return LocalDate.of(2000, Month.JANUARY, 1);
    }
    return null;
  }

  public static String getVersionToken(int idx, String version) {
    if (null == version || version.isEmpty()) {
      return null;
    }

    // Runs of spaces, tabs and line breaks count as one separator, so no empty tokens arise.
    StringTokenizer st = new StringTokenizer(version, " \r\n\t");
    List<String> versionTokens = new ArrayList<>();
    while (st.hasMoreTokens()) {
      versionTokens.add(st.nextToken());
    }
    // idx must not be negative, since a negative value passes this check and makes get throw.
    if (idx < versionTokens.size()) {
      return versionTokens.get(idx);
    } else {
      return null;
    }
  }

}
