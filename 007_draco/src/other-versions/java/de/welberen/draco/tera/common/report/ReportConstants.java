/*
 * Lists the sections a report can contain, each with a localized display name and an indent level.
 */
package de.welberen.draco.tera.common.report;

public interface ReportConstants {

    /**
     * Indent is 0 for top-level sections. It is 1 for the ACL, favorites and macros entries, each
     * listed right after the console-device or user entry it follows.
     */
    public static enum Content {
        MATRIX_VIEW(Bundle.ReportConstants_Content_MatrixView(), 0),
        SYSTEM(Bundle.ReportConstants_Content_System(), 0),
        ASSIGNMENT(Bundle.ReportConstants_Content_Assignment(), 0),
        EXT_UNITS(Bundle.ReportConstants_Content_ExtUnits(), 0),
        CPU_DEVICES(Bundle.ReportConstants_Content_CpuDevices(), 0),
        CON_DEVICES(Bundle.ReportConstants_Content_ConDevices(), 0),
        CON_ACL(Bundle.ReportConstants_Content_ConAcls(), 1),
        CON_FAVORITES(Bundle.ReportConstants_Content_ConFavorites(), 1),
        CON_MACROS(Bundle.ReportConstants_Content_ConMacros(), 1),
        USER(Bundle.ReportConstants_Content_User(), 0),
        USER_ACL(Bundle.ReportConstants_Content_UserAcls(), 1),
        USER_FAVORITES(Bundle.ReportConstants_Content_UserFavorites(), 1),
        USER_MACROS(Bundle.ReportConstants_Content_UserMacros(), 1);
        /**
         * Resolved once, when the enum class initializes, from the Bundle accessor named in each
         * constant.
         */
        private String name;
        private int indent;

        private Content(String name, int indent) {
            this.name = name;
            this.indent = indent;
        }

        public String getName() {
            return name;
        }

        public int getIndent() {
            return indent;
        }
    }
}
