/*
 * Exports the active remote entries of a Tera configuration to a CSV file and imports such files
 * back. Both directions are registered as service providers under the TERA/Csv paths and share one
 * MIME type as the file's flavor. Export writes a comment block that describes each column, then a
 * header row, then one row per active remote. Import maps the file's header onto COLUMN_ORDER,
 * matches rows to existing remotes by name and asks before overwriting. Column labels come from
 * RemoteData's bundle in both directions, so the header that Export writes is exactly the list
 * that Import requires.
 */
package de.welberen.draco.tera.configurationtool.actions.utils;

import de.welberen.draco.common.csv.CsvExporter;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.RemoteData;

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
    "TeraCsvImExportRemote_Name=Remote",
    "TeraCsvImExportRemote_Column_Name_Comment=Name of the entry",
    "TeraCsvImExportRemote_Column_Type_Comment=Protocol used to connect. See above for valid values",
    "TeraCsvImExportRemote_Column_User_Comment=Name of the user for login in the target system",
    "TeraCsvImExportRemote_Column_Domain_Comment=Target domain",
    "TeraCsvImExportRemote_Column_Address_Comment=Address of the target system",
    "TeraCsvImExportRemote_Column_Port_Comment=Port number to be used for the connection",
    "TeraCsvImExportRemote_Column_Url_Comment=URL to be accessed in the target system",
    "TeraCsvImExportRemote_Column_Resolution_Comment=Resolution used for the display of the remote",
    "TeraCsvImExportRemote_Column_Timeout_Comment=Client inactivity time until the session is terminated",
    "TeraCsvImExportRemote_Column_AutoStart_Comment=Automatic start when the system starts",
    "TeraCsvImExportRemote_Column_AutoClose_Comment=Automatic termination when the remote session is inactive",
    "TeraCsvImExportRemote_Column_Time_Comment=Autoclose waiting period in seconds",
    "TeraCsvImExportRemote_Column_AutoLogin_Comment=Automatic login after remote start",
    "TeraCsvImExportRemote_Column_Fullscreen_Comment=Fullscreen mode at remote start",
    "TeraCsvImExportRemote_Column_Sound_Comment=Sound activation",
    "TeraCsvImExportRemote_Import_Emptyname_Title=Entry name invalid",
    "TeraCsvImExportRemote_Import_Emptyname_Message=The entry name cannot be empty. Import aborted.",
    "TeraCsvImExportRemote_Import_Button_Overwrite=Overwrite",
    "TeraCsvImExportRemote_Import_Button_Overwriteall=Overwrite all",
    "TeraCsvImExportRemote_Import_Button_Skip=Skip",
    "TeraCsvImExportRemote_Import_Button_Skipall=Skip all",
    "TeraCsvImExportRemote_Import_Title=Overwrite data set",
    "TeraCsvImExportRemote_Import_Message={0} already exists. Overwrite?",
    "TeraCsvImExportRemote_import_exception_ip_session_config=A session configuration for IP {0} already exists. No new configuration will be created."
})
public interface TeraCsvImExportRemote {

    // Written into the Flavor line of every export and returned by getMimeType in both Export and
    // Import, which ties a file to this import/export pair.
    public static final String MIME_TYPE                        = "de.switch.remote";
    
    @ServiceProvider(service = TeraCsvExport.class, path = "TERA/Csv/Export")
    public static final class Export extends AbstractTeraCsvExport {
        
        public Export() {
        }
        
        @Override
        public String getName() {
            return Bundle.TeraCsvImExportRemote_Name();
        }

        @Override
        public String getMimeType() {
            return MIME_TYPE;
        }

        @Override
        public boolean canExport(final TeraConfigDataModel configDataModel) {
            // Export is offered only when the loaded configuration contains the REMOTE data part;
            // canImport applies the same test.
            return configDataModel.getConfigData().getDataParts().contains(ConfigData.DataPart.REMOTE);
        }
        
        @Override
        protected CsvExporter createCsvExporter(final TeraConfigDataModel configDataModel) {
            return new CsvExporter(new TeraCsvFormatter()) {
                @Override
                protected void exportImpl() throws IOException {
                    // The comment block begins with the Flavor line carrying the MIME type, then a
                    // null entry, then one "column: ; explanation" line per column, in the same
                    // order as the header row below.
                    writeCommentBlock(";", Arrays.asList(
                            MessageFormat.format("Flavor:{0}", Export.this.getMimeType()),
                            null,
                            NbBundle.getMessage(RemoteData.class, "RemoteData.Name") + ": ; " + Bundle.TeraCsvImExportRemote_Column_Name_Comment(),
                            NbBundle.getMessage(RemoteData.class, "RemoteData.Type") + ": ; " + Bundle.TeraCsvImExportRemote_Column_Type_Comment(),
                            NbBundle.getMessage(RemoteData.class, "RemoteData.FullName") + ": ; " + Bundle.TeraCsvImExportRemote_Column_User_Comment(),
                            NbBundle.getMessage(RemoteData.class, "RemoteData.Domain") + ": ; " + Bundle.TeraCsvImExportRemote_Column_Domain_Comment(),
                            NbBundle.getMessage(RemoteData.class, "RemoteData.Address") + ": ; " + Bundle.TeraCsvImExportRemote_Column_Address_Comment(),
                            NbBundle.getMessage(RemoteData.class, "RemoteData.Port") + ": ; " + Bundle.TeraCsvImExportRemote_Column_Port_Comment(),
                            NbBundle.getMessage(RemoteData.class, "RemoteData.Url") + ": ; " + Bundle.TeraCsvImExportRemote_Column_Url_Comment(),
                            NbBundle.getMessage(RemoteData.class, "RemoteData.Resolution") + ": ; " + Bundle.TeraCsvImExportRemote_Column_Resolution_Comment(),
                            NbBundle.getMessage(RemoteData.class, "RemoteData.Timeout") + ": ; " + Bundle.TeraCsvImExportRemote_Column_Timeout_Comment(),
                            NbBundle.getMessage(RemoteData.class, "RemoteData.Status.AutoStart") + ": ; " + Bundle.TeraCsvImExportRemote_Column_AutoStart_Comment(),
                            NbBundle.getMessage(RemoteData.class, "RemoteData.Status.AutoClose") + ": ; " + Bundle.TeraCsvImExportRemote_Column_AutoClose_Comment(),
                            NbBundle.getMessage(RemoteData.class, "RemoteData.Time") + ": ; " + Bundle.TeraCsvImExportRemote_Column_Time_Comment(),
                            NbBundle.getMessage(RemoteData.class, "RemoteData.Status.AutoLogin") + ": ; " + Bundle.TeraCsvImExportRemote_Column_AutoLogin_Comment(),
                            NbBundle.getMessage(RemoteData.class, "RemoteData.Option.Fullscreen") + ": ; " + Bundle.TeraCsvImExportRemote_Column_Fullscreen_Comment(),
                            NbBundle.getMessage(RemoteData.class, "RemoteData.Option.Sound") + ": ; " + Bundle.TeraCsvImExportRemote_Column_Sound_Comment()
                    ));
                    // Header row; its labels and their order must match Import.COLUMN_ORDER,
                    // because the importer finds each cell by these exact labels.
                    writeLine(Arrays.asList(
                            NbBundle.getMessage(RemoteData.class, "RemoteData.Name"),
                            NbBundle.getMessage(RemoteData.class, "RemoteData.Type"),
                            NbBundle.getMessage(RemoteData.class, "RemoteData.FullName"),
                            NbBundle.getMessage(RemoteData.class, "RemoteData.Domain"),
                            NbBundle.getMessage(RemoteData.class, "RemoteData.Address"),
                            NbBundle.getMessage(RemoteData.class, "RemoteData.Port"),
                            NbBundle.getMessage(RemoteData.class, "RemoteData.Url"),
                            NbBundle.getMessage(RemoteData.class, "RemoteData.Resolution"),
                            NbBundle.getMessage(RemoteData.class, "RemoteData.Timeout"),
                            NbBundle.getMessage(RemoteData.class, "RemoteData.Status.AutoStart"),
                            NbBundle.getMessage(RemoteData.class, "RemoteData.Status.AutoClose"),
                            NbBundle.getMessage(RemoteData.class, "RemoteData.Time"),
                            NbBundle.getMessage(RemoteData.class, "RemoteData.Status.AutoLogin"),
                            NbBundle.getMessage(RemoteData.class, "RemoteData.Option.Fullscreen"),
                            NbBundle.getMessage(RemoteData.class, "RemoteData.Option.Sound")
                    ));
                    // Only active remotes are written, one row each, with values in header order.
                    for (final RemoteData remoteData : configDataModel.getConfigDataManager().getActiveRemotes()) {
                        // The URL cell is filled only for WEB remotes and left empty for every
                        // other type; numbers and flags go through convertValue to get the
                        // formatter's text form.
                        writeLine(Arrays.asList(
                            remoteData.getName(),
                            remoteData.getType().getName(),
                            remoteData.getFullName(),
                            remoteData.getDomain(),
                            remoteData.getHostName(),
                            convertValue(remoteData.getPort()),
                            remoteData.getType() == TeraConstants.Remote.Type.WEB ? remoteData.getUrl() : "",
                            remoteData.getResolution().getName(),
                            convertValue(remoteData.getTimeout()),
                            convertValue(remoteData.isStatusAutoStart()),
                            convertValue(remoteData.isStatusAutoClose()),
                            convertValue(remoteData.getTime()),
                            convertValue(remoteData.isStatusAutoLogin()),
                            convertValue(remoteData.isFullScreen()),
                            convertValue(remoteData.isSoundEnabled())
                        ));
                    }
                }
            };
        }
    }
    
    @ServiceProvider(service = TeraCsvImport.class, path = "TERA/Csv/Import")
    public static final class Import extends AbstractTeraCsvImport {
        
        /**
         * Expected column labels. A label's index here is the key used in the column mapping, so
         * index 0 is always the name and index 14 the sound flag; reordering this array changes
         * which cell performImport reads for each field.
         */
        private static final String[] COLUMN_ORDER = new String[] {
            NbBundle.getMessage(RemoteData.class, "RemoteData.Name"),
            NbBundle.getMessage(RemoteData.class, "RemoteData.Type"),
            NbBundle.getMessage(RemoteData.class, "RemoteData.FullName"),
            NbBundle.getMessage(RemoteData.class, "RemoteData.Domain"),
            NbBundle.getMessage(RemoteData.class, "RemoteData.Address"),
            NbBundle.getMessage(RemoteData.class, "RemoteData.Port"),
            NbBundle.getMessage(RemoteData.class, "RemoteData.Url"),
            NbBundle.getMessage(RemoteData.class, "RemoteData.Resolution"),
            NbBundle.getMessage(RemoteData.class, "RemoteData.Timeout"),
            NbBundle.getMessage(RemoteData.class, "RemoteData.Status.AutoStart"),
            NbBundle.getMessage(RemoteData.class, "RemoteData.Status.AutoClose"),
            NbBundle.getMessage(RemoteData.class, "RemoteData.Time"),
            NbBundle.getMessage(RemoteData.class, "RemoteData.Status.AutoLogin"),
            NbBundle.getMessage(RemoteData.class, "RemoteData.Option.Fullscreen"),
            NbBundle.getMessage(RemoteData.class, "RemoteData.Option.Sound")
        };
        
        public Import() {
        }
        
        @Override
        public String getName() {
            return Bundle.TeraCsvImExportRemote_Name();
        }

        @Override
        public String getMimeType() {
            return MIME_TYPE;
        }

        @Override
        protected Collection<String> getRequiredColumns() {
            // Every label is reported as required, so each column must be present in the header
            // for the mapping lookups in performImport to succeed.
            return Arrays.asList(COLUMN_ORDER);
        }
        
        @Override
        public boolean canImport(final TeraConfigDataModel configDataModel) {
            return configDataModel.getConfigData().getDataParts().contains(ConfigData.DataPart.REMOTE);
        }
        
        @Override
        protected void performImport(final TeraConfigDataModel configDataModel, final List<String> header, final List<List<String>> rowValues) throws IOException {
            // Maps each COLUMN_ORDER index to a cell position, so the file may order its columns
            // freely; e.g. if the Type column comes first and Name second, index 1 maps to cell 0
            // and index 0 to cell 1.
            final Map<Integer, Integer> columnMapping = createColumnMapping(header, COLUMN_ORDER);
            // Existing active remotes keyed by name. A row whose name is found here is an
            // overwrite candidate; any other row takes a free remote slot.
            final Map<String, RemoteData> remoteMapping = new HashMap<>();
            for (final RemoteData remoteData : configDataModel.getConfigDataManager().getActiveRemotes()) {
                remoteMapping.put(remoteData.getName(), remoteData);
            }
            
            // 0 = OVERWRITE, 1 = OVERWRITE_ALL, 2 = SKIP, -1 = SKIP, 3 = SKIP_ALL 
            int buttonState = -1; 
            // buttonState carries over between rows. After Overwrite all (1) no further dialog is
            // shown. After Overwrite (0) or Skip (2), the next existing name asks again. Skip all
            // (3) leaves the loop, and rows already applied stay applied.
            for (final List<String> cellValues : rowValues) {
                // All cells are read up front by mapped position; each lookup relies on its column
                // being in the header, as listed by getRequiredColumns.
                String name = cellValues.get(columnMapping.get(0));
                final String sType = cellValues.get(columnMapping.get(1));
                final String user = cellValues.get(columnMapping.get(2));
                final String domain = cellValues.get(columnMapping.get(3));
                final String hostname = cellValues.get(columnMapping.get(4));
                final String port = cellValues.get(columnMapping.get(5));
                final String url = cellValues.get(columnMapping.get(6));
                final String sResolution = cellValues.get(columnMapping.get(7));
                final String sTimeout = cellValues.get(columnMapping.get(8));
                final String autostart = cellValues.get(columnMapping.get(9));
                final String autoclose = cellValues.get(columnMapping.get(10));
                final String time = cellValues.get(columnMapping.get(11));
                final String autologin = cellValues.get(columnMapping.get(12));
                final String fullscreen = cellValues.get(columnMapping.get(13));
                final String sound = cellValues.get(columnMapping.get(14));
                
                // The type cell must equal a Type constant name exactly; any other text leaves
                // type null, and that null is still passed to setType below.
                TeraConstants.Remote.Type type = null;
                try{
                    type = TeraConstants.Remote.Type.valueOf(sType);}
                catch(final IllegalArgumentException ex){}
               
                // Whitespace is removed and "M" is prefixed before the lookup, so a cell "1280 x
                // 1024" is looked up as M1280x1024. A text with no matching constant falls back to
                // NOTSUPPORTED instead of failing the row.
                TeraConstants.VideoMode2 resolution = null;
                try {
                    resolution = TeraConstants.VideoMode2.valueOf("M" + sResolution.replaceAll("\\s",""));
                } catch (final IllegalArgumentException ex) {
                    resolution = TeraConstants.VideoMode2.NOTSUPPORTED;
                }
                
                // An empty name shows a dialog and skips only this row; the loop goes on with the
                // next one.
                if (!isValidName(name)) {
                    continue;
                }
                
                RemoteData remoteData = remoteMapping.get(name);
                boolean isNew = false;
                if (remoteData == null) {
                    // A name not found among active remotes gets a free remote slot, is named here
                    // and is marked new, so it is activated when committed.
                    remoteData = configDataModel.getConfigDataManager().getFreeRemote();
                    remoteData.setName(name);
                    isNew = true;
                } else {
                    // An existing name prompts with four buttons unless Overwrite all was chosen
                    // earlier; the returned index follows the button order.
                    if (buttonState != 1) {
                        final String[] buttons = 
                                new String[] { Bundle.TeraCsvImExportRemote_Import_Button_Overwrite(), Bundle.TeraCsvImExportRemote_Import_Button_Overwriteall(), Bundle.TeraCsvImExportRemote_Import_Button_Skip(), Bundle.TeraCsvImExportRemote_Import_Button_Skipall()};
                        buttonState = OptionPane.showOptionDialog(WindowManager.getInstance().getCurrentComponent(), Bundle.TeraCsvImExportRemote_Import_Message(remoteData.getName()), Bundle.TeraCsvImExportRemote_Import_Title(), 
                            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, buttons, buttons[0]);
                        // Skip all ends the whole import loop, not only this row.
                        if (buttonState == 3) {
                            break;
                        }
                        // Closing the dialog returns CLOSED_OPTION (-1), which is handled like
                        // Skip.
                        if (buttonState == JOptionPane.CLOSED_OPTION || buttonState == 2) {
                            continue;
                        }
                    }
                }
                
                // Fields are set in header order. An IOException from any setter rolls back the
                // local changes and stops the import with a message naming the entry.
                try {
                    remoteData.setType(type);
                    remoteData.setFullName(user);
                    remoteData.setDomain(domain);
                    // The binary address is set only when the hostname is a valid IP with a
                    // non-null byte form. The hostname text is stored either way, so an entry
                    // whose hostname is not an IP keeps its previous address.
                    if(IpUtil.isValidIp(hostname)){
                        final byte[] address = IpUtil.getAddressByte(hostname);
                        if(address != null){
                            remoteData.setAddress(address);
                        }
                    }
                    remoteData.setHostName(hostname);
                    // An empty numeric cell is read as 0; e.g. an empty port cell becomes
                    // getInteger("0"). Timeout and time follow the same rule, while flag cells go
                    // straight to getBoolean.
                    remoteData.setPort(TeraCsvFormatter.getInteger((port.isEmpty() ? "0" : port)));
                    remoteData.setUrl(url);
                    remoteData.setResolution(resolution);
                    remoteData.setTimeout(TeraCsvFormatter.getInteger(sTimeout.isEmpty() ? "0" : sTimeout));
                    remoteData.setStatusAutoStart(TeraCsvFormatter.getBoolean(autostart));
                    remoteData.setStatusAutoClose(TeraCsvFormatter.getBoolean(autoclose));
                    remoteData.setTime(TeraCsvFormatter.getInteger(time.isEmpty() ? "0" : time));
                    remoteData.setStatusAutoLogin(TeraCsvFormatter.getBoolean(autologin));
                    remoteData.setFullScreen(TeraCsvFormatter.getBoolean(fullscreen));
                    remoteData.setSoundEnabled(TeraCsvFormatter.getBoolean(sound));
                } catch (final IOException throwable) {
                    // The rollback runs before the finally block, so the change check there sees
                    // the state after the rollback.
                    remoteData.rollback(RemoteData.THRESHOLD_LOCAL_CHANGES);
                    throw new IOException(Bundle.TeraCsvImExportRemote_import_exception_ip_session_config(name), throwable);
                } finally {
                    // Only a changed remote is committed, and a new one is set active first.
                    // Putting it back into the map means a later row with the same name counts as
                    // existing and prompts again, unless Overwrite all is active.
                    if (remoteData.isChanged(RemoteData.THRESHOLD_LOCAL_CHANGES)) {
                        if (isNew) {
                            remoteData.setStatusActive(true);
                        }
                        // The commit uses the UI threshold, while the change check and the
                        // rollback use the local threshold.
                        remoteData.commit(RemoteData.THRESHOLD_UI_LOCAL_CHANGES);
                        remoteMapping.put(remoteData.getName(), remoteData);
                    }
                }
            }
        }
        
        /**
         * Stores each header cell's position under that label's index in the column list. A label
         * not in the list lands under key -1, which the lookups never read because they only use
         * keys 0 to 14. If a label repeats, its later position wins.
         */
        private static Map<Integer, Integer> createColumnMapping(final List<String> header, final String... columns) {
            final Map<Integer, Integer> columnMapping = new HashMap<>();
            final List<String> columnNames = Arrays.asList(columns);
            for (int i = 0; i < header.size(); ++i) {
                columnMapping.put(columnNames.indexOf(header.get(i)), i);
            }
            return columnMapping;
        }
        
        /**
         * Returns false for an empty name, after telling the user in an information dialog.
         */
        private boolean isValidName(final String name) {
            boolean isValid = true;
            if (name.isEmpty()) {
                OptionPane.showMessageDialog(WindowManager.getInstance().getCurrentComponent(), Bundle.TeraCsvImExportRemote_Import_Emptyname_Message(), Bundle.TeraCsvImExportRemote_Import_Emptyname_Title(), JOptionPane.INFORMATION_MESSAGE);
                isValid = false;
            }
            return isValid;
        }
    }
}
