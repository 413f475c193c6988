/*
 * Lists the sections a report can contain, each pairing a label from the resource bundle with an
 * indent level of 0 or 1. Each indent-1 entry belongs to the nearest indent-0 entry declared above
 * it, so CON_ACL through CON_GPIOS sit under CON_DEVICES and USER_ACL through USER_LOGINLOCK sit
 * under USER.
 */
package de.welberen.draco.tera.common.report;

public interface ReportConstants {

    /**
     * Declaration order is the ordinal order, so values() returns the sections in the order they
     * are listed here.
     */
    enum Content {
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
        USER_LOGINLOCK(Bundle.ReportConstants_Content_UserLoginLock(), 1),
        USER_GROUPS(Bundle.ReportConstants_Content_UserGroups(), 0),
        USER_GROUPS_ACL(Bundle.ReportConstants_Content_UserGroupsAcls(), 1),
        EXTENDER_MODULES(Bundle.ReportConstants_Content_ExtenderModules(), 0),
        IP_IO_BOARDS(Bundle.ReportConstants_Content_IpIoBoards(), 0);
        
        private final String name;
        /**
         * 0 for a top-level section, 1 for a sub-section of the nearest preceding indent-0 entry.
         */
        private final int indent;
        
        private Content(final String name, final int indent) {
            this.name = name;
            this.indent = indent;
        }
        
        public String getName() {
            return this.name;
        }
        
        public int getIndent() {
            return this.indent;
        }
    }
    
}
