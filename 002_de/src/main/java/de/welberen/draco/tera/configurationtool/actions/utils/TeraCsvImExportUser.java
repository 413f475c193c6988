/*
 * Exports the active user accounts of a Tera configuration to CSV and imports them back,
 * registered as service providers under the TERA/Csv paths with the user MIME type as the flavor.
 * Export writes a commented description of each column, a header row and one row per active user,
 * holding the priority and five rights flags. Import maps the file's header onto COLUMN_ORDER,
 * matches rows to existing users by name, protects the admin account, asks before overwriting and
 * fills new users into free slots. New users get a default password and initial CPU access
 * settings before they are activated and committed.
 */
package de.welberen.draco.tera.configurationtool.actions.utils;

import de.welberen.draco.common.csv.CsvExporter;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import org.openide.util.NbBundle;
import org.openide.util.lookup.ServiceProvider;

@NbBundle.Messages({
    "TeraCsvImExportUser_name=User",
    "TeraCsvImExportUser_column_name=Name",
    "TeraCsvImExportUser_column_name_comment=Name for the user account",
    "TeraCsvImExportUser_column_priority=Priority",
    "TeraCsvImExportUser_column_priority_comment=Priority for access to a computer module for access to a computer module",
    "TeraCsvImExportUser_column_admin=ADM",
    "TeraCsvImExportUser_column_admin_comment=Administrator authorisation for setting up Tera under ID 1",
    "TeraCsvImExportUser_column_super=SUP",
    "TeraCsvImExportUser_column_super_comment=Superuser authorization for selection under ID 99",
    "TeraCsvImExportUser_column_pow=POW",
    "TeraCsvImExportUser_column_pow_comment=Authorisation to switch on and off computer modules",
    "TeraCsvImExportUser_column_snmp=SNMP",
    "TeraCsvImExportUser_column_snmp_comment=Authorisation to send unsolicited SNMP messages",
    "TeraCsvImExportUser_column_ldap=LDAP",
    "TeraCsvImExportUser_column_ldap_comment=Authorisation to access the list of LDAP users.",
    "TeraCsvImExportUser_import_empty_message=An empty user name is invalid. Import is aborted.",
    "TeraCsvImExportUser_import_empty_title=User name invalid",
    "TeraCsvImExportUser_import_admin_message=Существует пользователь admin. Импорт отменён.",
    "TeraCsvImExportUser_import_admin_title=Пользователь 'admin' является недопустимым",
    "TeraCsvImExportUser_import_exception_user_limit_reached=Отображается ошибка. Ограничение на число допустимых пользователей достигнуто; новых данных больше не принимается.",
    "TeraCsvImExportUser_import_button_overwrite=Overwrite",
    "TeraCsvImExportUser_import_button_overwriteall=Overwrite all",
    "TeraCsvImExportUser_import_button_skip=Skip",
    "TeraCsvImExportUser_import_existing_title=Пользователь уже существует",
    "TeraCsvImExportUser_import_existing_message={0} already exists. Overwrite?",
    "TeraCsvImExportUser_import_exception_importing_user=Ошибка при импорте пользователя “{0}”!",
})
public interface TeraCsvImExportUser {

    // Used as the Flavor line value and as the MIME type that both Export and Import report.
    public static final String MIME_TYPE                        = "de.switch.user";

    @ServiceProvider(service = TeraCsvExport.class, path = "TERA/Csv/Export")
    public static final class Export extends AbstractTeraCsvExport {
        
        public Export() {
        }
        
        @Override
        public String getName() {
            return Bundle.TeraCsvImExportUser_name();
        }

        @Override
        public String getMimeType() {
            return MIME_TYPE;
        }

        @Override
        public boolean canExport(final TeraConfigDataModel configDataModel) {
            // Offered only when the configuration contains the USER data part; canImport uses the
            // same test.
            return configDataModel.getConfigData().getDataParts().contains(ConfigData.DataPart.USER);
        }
        
        @Override
        protected CsvExporter createCsvExporter(final TeraConfigDataModel configDataModel) {
            return new CsvExporter(new TeraCsvFormatter()) {
                @Override
                protected void exportImpl() throws IOException {
                    // The comment block holds the Flavor line, a null entry, then one "column: ;
                    // explanation" line per column in header order.
                    writeCommentBlock(";", Arrays.asList(
                            MessageFormat.format("Flavor:{0}", Export.this.getMimeType()),
                            null,
                            Bundle.TeraCsvImExportUser_column_name() + ": ; " + Bundle.TeraCsvImExportUser_column_name_comment(),
                            Bundle.TeraCsvImExportUser_column_priority() + ": ; " + Bundle.TeraCsvImExportUser_column_priority_comment(),
                            Bundle.TeraCsvImExportUser_column_admin() + ": ; " + Bundle.TeraCsvImExportUser_column_admin_comment(),
                            Bundle.TeraCsvImExportUser_column_super() + ": ; " + Bundle.TeraCsvImExportUser_column_super_comment(),
                            Bundle.TeraCsvImExportUser_column_pow() + ": ; " + Bundle.TeraCsvImExportUser_column_pow_comment(),
                            Bundle.TeraCsvImExportUser_column_snmp() + ": ; " + Bundle.TeraCsvImExportUser_column_snmp_comment(),
                            Bundle.TeraCsvImExportUser_column_ldap() + ": ; " + Bundle.TeraCsvImExportUser_column_ldap_comment()
                    ));
                    // These header labels come from the same bundle keys as Import.COLUMN_ORDER,
                    // which keeps export and import aligned.
                    writeLine(Arrays.asList(
                            Bundle.TeraCsvImExportUser_column_name(),
                            Bundle.TeraCsvImExportUser_column_priority(),
                            Bundle.TeraCsvImExportUser_column_admin(),
                            Bundle.TeraCsvImExportUser_column_super(),
                            Bundle.TeraCsvImExportUser_column_pow(),
                            Bundle.TeraCsvImExportUser_column_snmp(),
                            Bundle.TeraCsvImExportUser_column_ldap()
                    ));
                    // One row per active user; priority and each right flag are turned into text
                    // by convertValue.
                    for (final UserData userData : configDataModel.getConfigDataManager().getActiveUsers()) {
                        writeLine(Arrays.asList(
                                userData.getName(),
                                convertValue(userData.getPriority()),
                                convertValue(userData.hasRightAdmin()),
                                convertValue(userData.hasRightSuper()),
                                convertValue(userData.hasRightPower()),
                                convertValue(userData.hasRightSNMP()),
                                convertValue(userData.hasRightLDAP())
                        ));
                    }
                }
            };
        }
    }
    
    @ServiceProvider(service = TeraCsvImport.class, path = "TERA/Csv/Import")
    public static final class Import extends AbstractTeraCsvImport {
        
        /**
         * A label's index in this array is its key in the column mapping: 0 is the name, 1 the
         * priority, and 2 to 6 the ADM, SUP, POW, SNMP and LDAP flags.
         */
        private static final String[] COLUMN_ORDER = new String[] {
            Bundle.TeraCsvImExportUser_column_name(),
            Bundle.TeraCsvImExportUser_column_priority(),
            Bundle.TeraCsvImExportUser_column_admin(),
            Bundle.TeraCsvImExportUser_column_super(),
            Bundle.TeraCsvImExportUser_column_pow(),
            Bundle.TeraCsvImExportUser_column_snmp(),
            Bundle.TeraCsvImExportUser_column_ldap()
        };
        
        public Import() {
        }
        
        @Override
        public String getName() {
            return Bundle.TeraCsvImExportUser_name();
        }

        @Override
        public String getMimeType() {
            return MIME_TYPE;
        }

        @Override
        protected Collection<String> getRequiredColumns() {
            // Every label is required, so each index from 0 to 6 has a mapping when performImport
            // reads the cells.
            return Arrays.asList(COLUMN_ORDER);
        }
        
        @Override
        public boolean canImport(final TeraConfigDataModel configDataModel) {
            return configDataModel.getConfigData().getDataParts().contains(ConfigData.DataPart.USER);
        }
        
        @Override
        protected void performImport(final TeraConfigDataModel configDataModel, final List<String> header, final List<List<String>> rowValues) throws IOException {
            // Translates a column index into a cell position, so the file's columns may appear in
            // any order.
            final Map<Integer, Integer> columnMapping = createColumnMapping(header, COLUMN_ORDER);
            // Active users keyed by name. Because committed users are put back after each row, a
            // later row in the same file also finds users created or updated earlier.
            final Map<String, UserData> userMapping = new HashMap<>();
            for (final UserData userData : configDataModel.getConfigDataManager().getActiveUsers()) {
                userMapping.put(userData.getName(), userData);
            }
            
            // 0 = OVERWRITE, 1 = OVERWRITE_ALL, 2 = SKIP, -1 = SKIP, 
            int buttonState = -1; 
            // buttonState carries over between rows. After Overwrite all (1) no more dialogs
            // appear; after Overwrite (0) or Skip (2), the next existing user asks again. There is
            // no skip-all choice here.
            for (final List<String> cellValues : rowValues) {
                final String name = cellValues.get(columnMapping.get(0));
                
                boolean isNew = false;
                UserData userData = userMapping.get(name);
                
                // An empty name is reported in a dialog and the row is skipped; the import then
                // continues.
                if (name.isEmpty()) {
                    OptionPane.showMessageDialog(WindowManager.getInstance().getCurrentComponent(), Bundle.TeraCsvImExportUser_import_empty_message(), Bundle.TeraCsvImExportUser_import_empty_title(), JOptionPane.INFORMATION_MESSAGE);
                    continue;
                }
                
                // An unknown name takes a free user slot. When no slot is left, the whole import
                // stops with an IOException, and users committed before stay in place.
                if (null == userData) {
                    userData = configDataModel.getConfigDataManager().getFreeUser();
                    if (null == userData) {
                        throw new IOException(Bundle.TeraCsvImExportUser_import_exception_user_limit_reached());
                    }
                    isNew = true;
                } else {
                    // An existing user named admin, in any letter case, is never overwritten; a
                    // dialog is shown and the row is skipped.
                    if ("admin".equals(userData.getName().toLowerCase())) {
                        OptionPane.showMessageDialog(WindowManager.getInstance().getCurrentComponent(), Bundle.TeraCsvImExportUser_import_admin_message(), Bundle.TeraCsvImExportUser_import_admin_title(), JOptionPane.INFORMATION_MESSAGE);
                        continue;
                    }
                    
                    // Asks with three buttons unless Overwrite all was picked before; closing the
                    // dialog returns -1, which is treated like Skip.
                    if (buttonState != 1) {
                        final String[] buttons = 
                                new String[] { Bundle.TeraCsvImExportUser_import_button_overwrite(), Bundle.TeraCsvImExportUser_import_button_overwriteall(), Bundle.TeraCsvImExportUser_import_button_skip()};
                        buttonState = OptionPane.showOptionDialog(WindowManager.getInstance().getCurrentComponent(), Bundle.TeraCsvImExportUser_import_existing_message(userData.getName()), Bundle.TeraCsvImExportUser_import_existing_title(),
                            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, buttons, buttons[0]);
                        if (buttonState == JOptionPane.CLOSED_OPTION || buttonState == 2) {
                            continue;
                        }
                    }
                }
                
                // The remaining cells are read only after it is settled that this row will be
                // applied.
                final String prio = cellValues.get(columnMapping.get(1));
                final String adm = cellValues.get(columnMapping.get(2));
                final String sup = cellValues.get(columnMapping.get(3));
                final String pow = cellValues.get(columnMapping.get(4));
                final String snmp = cellValues.get(columnMapping.get(5));
                final String ldap = cellValues.get(columnMapping.get(6));

                try {
                    // The name is set on existing users too, since a new slot has no name yet.
                    // Only a new user gets a password, and that password is its own name.
                    userData.setName(name);
                    // default value for new users = { name } as password
                    if (isNew) {
                        userData.setPassword(name);
                    }
                    // Priority and rights are parsed by TeraCsvFormatter. Any Throwable from
                    // parsing or setting rolls back the local changes and aborts the import with
                    // an IOException naming the user.
                    userData.setPriority(TeraCsvFormatter.getInteger(prio));
                    userData.setRightAdmin(TeraCsvFormatter.getBoolean(adm));
                    userData.setRightSuper(TeraCsvFormatter.getBoolean(sup));
                    userData.setRightPower(TeraCsvFormatter.getBoolean(pow));
                    userData.setRightSNMP(TeraCsvFormatter.getBoolean(snmp));
                    userData.setRightLDAP(TeraCsvFormatter.getBoolean(ldap));
                } catch (final Throwable throwable) {
                    userData.rollback(UserData.THRESHOLD_LOCAL_CHANGES);
                    throw new IOException(Bundle.TeraCsvImExportUser_import_exception_importing_user(name), throwable);
                } finally {
                    // Only a changed user is committed. A new user first gets CPU access: with
                    // user access enabled, the no-access and video-access flags are cleared for
                    // every active CPU and group; otherwise all CPUs and groups go on its
                    // no-access list. It is then set active.
                    if (userData.isChanged(UserData.THRESHOLD_LOCAL_CHANGES)) {
                        if (isNew) {
                            final SystemConfigData systemConfigData = configDataModel.getConfigData().getSystemConfigData();
                            if (systemConfigData.getAccessData().isUserAccess()) {
                                for (final CpuData cpuData : configDataModel.getConfigDataManager().getActiveCpusAndGroups()) {
                                    userData.setNoAccess(cpuData, false);
                                    userData.setVideoAccess(cpuData, false);
                                }
                            } else {
                                userData.setNoAccessCpus(configDataModel.getConfigDataManager().getCpusAndGroups());
                            }
                            userData.setStatusActive(true);
                        }
                        // The commit uses the UI threshold; the map update afterwards lets later
                        // rows with the same name prompt as existing users.
                        userData.commit(UserData.THRESHOLD_UI_LOCAL_CHANGES);
                        userMapping.put(userData.getName(), userData);
                    }
                }
            }
        }
        
        /**
         * Stores each header position under that label's index in columns, as the remote importer
         * does. A label not found lands under key -1, which the lookups for 0 to 6 never read, and
         * a repeated label keeps its last position.
         */
        private static Map<Integer, Integer> createColumnMapping(final List<String> header, final String... columns) {
            final Map<Integer, Integer> columnMapping = new HashMap<>();
            final List<String> columnNames = Arrays.asList(columns);
            for (int i = 0; i < header.size(); i++) {
                columnMapping.put(columnNames.indexOf(header.get(i)), i);
            }
            return columnMapping;
        }
    }
}
