/*
 * Lists the sections a PDF report can contain, each with a localized title and an indent level of
 * 0 or 1. Indent-1 constants appear only right after CON_DEVICES, USER or USER_GROUPS, or after
 * other indent-1 constants. Examples are the ACL, favorites, macros and GPIO entries that follow
 * CON_DEVICES.
 */
package de.welberen.draco.tera.common.report;

public interface ReportConstants {

    public enum Content {
        /**
         * Titles are fetched from the generated Bundle methods once, when the enum is initialised,
         * so each constant keeps the text it got then.
         */
        MATRIX_VIEW(Bundle.ReportConstants_Content_MatrixView(), 0),
        SYSTEM(Bundle.ReportConstants_Content_System(), 0),
        ASSIGNMENT(Bundle.ReportConstants_Content_Assignment(), 0),
        EXT_UNITS(Bundle.ReportConstants_Content_ExtUnits(), 0),
        CPU_DEVICES(Bundle.ReportConstants_Content_CpuDevices(), 0),
        CPU_GROUPS(Bundle.ReportConstants_Content_CpuGroups(), 0),
        IP_SESSION_CONFIG(Bundle.ReportConstants_Content_IpSessionConfig(), 0),
        CON_DEVICES(Bundle.ReportConstants_Content_ConDevices(), 0),
        CON_ACL(Bundle.ReportConstants_Content_ConAcls(), 1),
        CON_FAVORITES(Bundle.ReportConstants_Content_ConFavorites(), 1),
        CON_MACROS(Bundle.ReportConstants_Content_ConMacros(), 1),
        CON_GPIOS(Bundle.ReportConstants_Content_ConGpios(), 1),
        USER(Bundle.ReportConstants_Content_User(), 0),
        USER_ACL(Bundle.ReportConstants_Content_UserAcls(), 1),
        USER_FAVORITES(Bundle.ReportConstants_Content_UserFavorites(), 1),
        USER_MACROS(Bundle.ReportConstants_Content_UserMacros(), 1),
        USER_GROUPS(Bundle.ReportConstants_Content_UserGroups(), 0),
        USER_GROUPS_ACL(Bundle.ReportConstants_Content_UserAcls(), 1),
        EXTENDER_MODULES(Bundle.ReportConstants_Content_ExtenderModules(), 0);

        private final String name;

        /** Einrueckung fuer PDF-Report. **/
        private final int indent;

        Content(String name, int indent) {
            this.name = name;
            this.indent = indent;
        }

        public String getName() {
            return name;
        }

        /**
         * Returns 0 or 1 for every constant declared here.
         */
        public int getIndent() {
            return indent;
        }
    }


}
