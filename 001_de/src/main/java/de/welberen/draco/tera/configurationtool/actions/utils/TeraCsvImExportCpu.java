/*
 * Exports and imports the CPU records of a TERA configuration as CSV, through two service
 * providers nested in one interface and registered with the NetBeans lookup. Export writes a
 * commented legend, a 17-column header and one row per active non-session CPU, with the ids of the
 * extenders in its eight slots. Import maps the file's header onto COLUMN_ORDER, checks each row's
 * id and name, finds the CPU by id or takes a free one, and asks before overwriting an existing
 * one. It then applies flags and extender links. Extenders touched for a row are gathered in
 * changedExtender by assignExtender, then committed together with the CPU or rolled back when the
 * row fails.
 */
package de.welberen.draco.tera.configurationtool.actions.utils;

import de.welberen.draco.common.csv.CsvExporter;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import org.openide.util.lookup.ServiceProvider;

public interface TeraCsvImExportCpu {

  @ServiceProvider(service = TeraCsvExport.class, path = "TERA/Csv/Export")
  public static final class Export extends AbstractTeraCsvExport {

    @Override
    public String getName() {
      return Bundle.TeraCsvImExportCpu_name();
    }

    @Override
    public String getMimeType() {
      return Bundle.TeraCsvImExportCpu_mimeType();
    }

    @Override
    public boolean canExport(final TeraConfigDataModel configDataModel) {
      // Export is offered only when the loaded configuration holds the CPU data part.
      return configDataModel.getConfigData().getDataParts().contains(ConfigData.DataPart.CPU);
    }

    @Override
    protected CsvExporter createCsvExporter(final TeraConfigDataModel configDataModel) {
      return new CsvExporter(new TeraCsvFormatter()) {
        @Override
        protected void exportImpl() throws IOException {
          // The legend starts with a flavor line naming the MIME type, then a null entry, then one
          // "column: ; explanation" line per column, in the same order as the header written
          // below.
          writeCommentBlock(";", Arrays.asList(MessageFormat.format("Flavor:{0}", Export.this.getMimeType()), null,
                  Bundle.TeraCsvImExportCpu_column_id() + ": ; " + Bundle.TeraCsvImExportCpu_column_id_comment(),
                  Bundle.TeraCsvImExportCpu_column_name() + ": ; " + Bundle.TeraCsvImExportCpu_column_name_comment(),
                  Bundle.TeraCsvImExportCpu_column_virtual() + ": ; " + Bundle.TeraCsvImExportCpu_column_virtual_comment(),
                  Bundle.TeraCsvImExportCpu_column_allowprivate() + ": ; " + Bundle.TeraCsvImExportCpu_column_allowprivate_comment(),
                  Bundle.TeraCsvImExportCpu_column_forceprivate() + ": ; " + Bundle.TeraCsvImExportCpu_column_forceprivate_comment(),
                  Bundle.TeraCsvImExportCpu_column_fixframe() + ": ; " + Bundle.TeraCsvImExportCpu_column_fixframe_comment(),
                  Bundle.TeraCsvImExportCpu_column_reference() + ": ; " + Bundle.TeraCsvImExportCpu_column_reference_comment(),
                  Bundle.TeraCsvImExportCpu_column_2step() + ": ; " + Bundle.TeraCsvImExportCpu_column_2step_comment(),
                  Bundle.TeraCsvImExportCpu_column_exclusive() + ": ; " + Bundle.TeraCsvImExportCpu_column_exclusive_comment(),
                  Bundle.TeraCsvImExportCpu_column_ext1() + ": ; " + Bundle.TeraCsvImExportCpu_column_ext1_comment(),
                  Bundle.TeraCsvImExportCpu_column_ext2() + ": ; " + Bundle.TeraCsvImExportCpu_column_ext2_comment(),
                  Bundle.TeraCsvImExportCpu_column_ext3() + ": ; " + Bundle.TeraCsvImExportCpu_column_ext3_comment(),
                  Bundle.TeraCsvImExportCpu_column_ext4() + ": ; " + Bundle.TeraCsvImExportCpu_column_ext4_comment(),
                  Bundle.TeraCsvImExportCpu_column_ext5() + ": ; " + Bundle.TeraCsvImExportCpu_column_ext5_comment(),
                  Bundle.TeraCsvImExportCpu_column_ext6() + ": ; " + Bundle.TeraCsvImExportCpu_column_ext6_comment(),
                  Bundle.TeraCsvImExportCpu_column_ext7() + ": ; " + Bundle.TeraCsvImExportCpu_column_ext7_comment(),
                  Bundle.TeraCsvImExportCpu_column_ext8() + ": ; " + Bundle.TeraCsvImExportCpu_column_ext8_comment()
          ));

          writeLine(Arrays.asList(
                  Bundle.TeraCsvImExportCpu_column_id()
          , Bundle.TeraCsvImExportCpu_column_name()
          , Bundle.TeraCsvImExportCpu_column_virtual()
          , Bundle.TeraCsvImExportCpu_column_allowprivate()
          , Bundle.TeraCsvImExportCpu_column_forceprivate()
          , Bundle.TeraCsvImExportCpu_column_fixframe()
          , Bundle.TeraCsvImExportCpu_column_reference()
          , Bundle.TeraCsvImExportCpu_column_2step()
          , Bundle.TeraCsvImExportCpu_column_exclusive()
          , Bundle.TeraCsvImExportCpu_column_ext1()
          , Bundle.TeraCsvImExportCpu_column_ext2()
          , Bundle.TeraCsvImExportCpu_column_ext3()
          , Bundle.TeraCsvImExportCpu_column_ext4()
          , Bundle.TeraCsvImExportCpu_column_ext5()
          , Bundle.TeraCsvImExportCpu_column_ext6()
          , Bundle.TeraCsvImExportCpu_column_ext7()
          , Bundle.TeraCsvImExportCpu_column_ext8()
          ));
          // Only active CPUs are listed, and session CPUs among them are left out, so they never
          // appear in a file this class writes.
          for(final CpuData cpuData : configDataModel.getConfigDataManager().getActiveCpus()) {
            if (cpuData.isSession()) {
              continue;
            }
            // Cells follow the header order exactly; columns ext1 to ext8 come from extender slots
            // 0 to 7.
            writeLine(Arrays.asList(
                      convertValue(cpuData.getId())
                    , cpuData.getName()
                    , convertValue(cpuData.isVirtual())
                    , convertValue(cpuData.isStatusAllowPrivate())
                    , convertValue(cpuData.isStatusForcePrivate())
                    , convertValue(cpuData.isStatusFixFrame())
                    , convertValue(cpuData.isStatusReference())
                    , convertValue(cpuData.isStatus2Step())
                    , convertValue(cpuData.isStatusExclusive())
                    , convertValue(getExtenderId(cpuData.getExtenderData(0)))
                    , convertValue(getExtenderId(cpuData.getExtenderData(1)))
                    , convertValue(getExtenderId(cpuData.getExtenderData(2)))
                    , convertValue(getExtenderId(cpuData.getExtenderData(3)))
                    , convertValue(getExtenderId(cpuData.getExtenderData(4)))
                    , convertValue(getExtenderId(cpuData.getExtenderData(5)))
                    , convertValue(getExtenderId(cpuData.getExtenderData(6)))
                    , convertValue(getExtenderId(cpuData.getExtenderData(7)))
              ));
            }
          }

          // An empty slot has no extender, so null is passed on to convertValue instead of an id.
          private Integer getExtenderId(final ExtenderData extenderData) {
            return null == extenderData ? null : extenderData.getId();
          }
        };
    }

  }

  @ServiceProvider(service = TeraCsvImport.class, path = "TERA/Csv/Import")
  public static final class Import extends AbstractTeraCsvImport {

    /**
     * Holds the extenders changed while the current row is applied, so they can be committed or
     * rolled back together with that row's CPU; performImport clears it after either outcome.
     */
    private final List<ExtenderData> changedExtender = new ArrayList<>();

    @Override
    public String getName() {
      return Bundle.TeraCsvImExportCpu_name();
    }

    @Override
    public String getMimeType() {
      return Bundle.TeraCsvImExportCpu_mimeType();
    }

    @Override
    protected Collection<String> getRequiredColumns() {
      // Every entry of COLUMN_ORDER is reported as required, yet performImport still checks
      // columns 2 to 16 for presence before reading them.
      return Arrays.asList(COLUMN_ORDER);
    }

    @Override
    public boolean canImport(final TeraConfigDataModel configDataModel) {
      // Import is offered only when the configuration holds the CPU data part, as for export.
      return configDataModel.getConfigData().getDataParts().contains(ConfigData.DataPart.CPU);
    }

    @Override
    protected void performImport(final TeraConfigDataModel configDataModel, final List<String> header, final List<List<String>> rowValues) throws IOException {
      // Keys are indices into COLUMN_ORDER and values are positions in the file, so
      // columnMapping.get(0) is where the id sits in each row.
      final Map<Integer, Integer> columnMapping = createColumnMapping(header, COLUMN_ORDER);
      // Keyed by the decimal text of each active CPU's id, so a row's id is matched as text: "12"
      // finds CPU 12, but "012" or "+12" does not and is treated as a new CPU.
      final Map<String, CpuData> cpuMapping = new HashMap<>();

      for (final CpuData cpuData : configDataModel.getConfigDataManager().getActiveCpus()) {
        cpuMapping.put(Integer.toString(cpuData.getId()), cpuData);
      }
      // Holds the last dialog answer across rows; it starts at -1, the value of
      // JOptionPane.CLOSED_OPTION, meaning no answer has been given yet.
      int buttonState = -1;

      for (final List<String> cellValues : rowValues) {
        // The id and name positions are unboxed without a null check, so the file must carry both
        // columns.
        final String id = cellValues.get(columnMapping.get(0));
        final String name = cellValues.get(columnMapping.get(1));
        boolean isNew = false;
         //find by id or create new
        CpuData cpuData = cpuMapping.get(id.trim());
        // Only a truly empty id is caught here; a blank id such as " " fails the pattern check
        // below and is reported as invalid instead.
        if (id.isEmpty()) {
          OptionPane.showMessageDialog(WindowManager.getInstance().getCurrentComponent(),
                                                                                    Bundle.TeraCsvImExportCpu_import_emptyid_message(),
                                                                                    Bundle.TeraCsvImExportCpu_import_emptyid_title(),
                                                                                    JOptionPane.INFORMATION_MESSAGE);
          continue;
        }
        // At most nine digits keep Integer.valueOf within int range, and only the upper bound
        // 32767 is checked, so "40000" is rejected while "-5" passes.
        if (!id.trim().matches("[-+]?\\d{1,9}") || Integer.valueOf(id.trim()) > 32767) {
          OptionPane.showMessageDialog(WindowManager.getInstance().getCurrentComponent(), Bundle.TeraCsvImExportCpu_import_invalidid_message(id, String.valueOf(32767)),
              Bundle.TeraCsvImExportCpu_import_invalidid_title(), JOptionPane.INFORMATION_MESSAGE);
          continue;
        }
        // The name is checked untrimmed, so a name made only of spaces is accepted.
        if (name.isEmpty()) {
          OptionPane.showMessageDialog(WindowManager.getInstance().getCurrentComponent(),
                                                                                    Bundle.TeraCsvImExportCpu_import_emptyname_message(id),
                                                                                    Bundle.TeraCsvImExportCpu_import_emptyname_title(),
                                                                                    JOptionPane.INFORMATION_MESSAGE);
          continue;
        }
        // An unknown id takes a free CPU from the manager; when none is left the whole import
        // stops with an IOException, and rows already committed stay applied.
        if (null == cpuData) {
          cpuData = configDataModel.getConfigDataManager().getFreeCpu();
          if (null == cpuData) {
            throw new IOException("cannot create another Cpu. Limit reached.");
          }
          isNew = true;
        }
        else {
          // button index 1 is "overwrite all"
          if (buttonState != 1) {
            // The button order fixes the returned index: 0 overwrites this CPU, 1 overwrites this
            // one and every later one without asking again, 2 skips.
            final String[] buttons = new String[3];
            int ind = 0;
            buttons[ind++] = Bundle.TeraCsvImExportCpu_import_button_overwrite();
            buttons[ind++] = Bundle.TeraCsvImExportCpu_import_button_overwriteall();
            buttons[ind] = Bundle.TeraCsvImExportCpu_import_button_skip();
            // Returns the index of the pressed button, or CLOSED_OPTION when the dialog is closed;
            // choosing 0 leaves buttonState below 1, so the next existing CPU is asked about
            // again.
            buttonState = OptionPane.showOptionDialog(WindowManager.getInstance().getCurrentComponent(),
                    Bundle.TeraCsvImExportCpu_import_exisiting_message(cpuData.getName()),
                    Bundle.TeraCsvImExportCpu_import_exisiting_title(),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE,
                    null,
                    buttons,
                    buttons[0]);
            // dialog closed or button index 2 ("skip") chosen
            if (buttonState == JOptionPane.CLOSED_OPTION || buttonState == 2) {
              continue;
            }
          }
        }
        // Each optional column is applied only when the header contains it, so a file holding just
        // id and name changes nothing but those two values.
        try {
          if (columnMapping.get(2) != null) {
            final String virtual = cellValues.get(columnMapping.get(2));
            cpuData.setStatusVirtual(TeraCsvFormatter.getBoolean(virtual));
          }
          if (columnMapping.get(3) != null) {
            final String allowPrivate = cellValues.get(columnMapping.get(3));
            cpuData.setStatusAllowPrivate(TeraCsvFormatter.getBoolean(allowPrivate));
          }
          if (columnMapping.get(4) != null) {
            final String forcePrivate = cellValues.get(columnMapping.get(4));
            cpuData.setStatusForcePrivate(TeraCsvFormatter.getBoolean(forcePrivate));
          }
          if (columnMapping.get(5) != null) {
            final String fixFrame = cellValues.get(columnMapping.get(5));
            final boolean fixColorFrame = TeraCsvFormatter.getBoolean(fixFrame);
            // Configurations before version V0306 store a plain fix-frame flag; later ones store a
            // fix color, and true becomes RED while false becomes NONE.
            if (configDataModel.getConfigDataManager().getConfigMetaData().getVersion() < Version.V0306){
              cpuData.setStatusFixFrame(fixColorFrame);
            } else {
              cpuData.setFixColor(fixColorFrame ? TeraConstants.FixColor.RED : TeraConstants.FixColor.NONE);
            }
          }
          if (columnMapping.get(6) != null) {
            final String reference = cellValues.get(columnMapping.get(6));
            cpuData.setStatusReference(TeraCsvFormatter.getBoolean(reference));
          }
          if (columnMapping.get(7) != null) {
            final String twoStep = cellValues.get(columnMapping.get(7));
            cpuData.setStatus2Step(TeraCsvFormatter.getBoolean(twoStep));
          }
          if (columnMapping.get(8) != null) {
            final String exclusive = cellValues.get(columnMapping.get(8));
            cpuData.setStatusExclusive(TeraCsvFormatter.getBoolean(exclusive));
          }
          // Columns 9 to 16 feed extender slots 0 to 7 through assignExtender, which also records
          // the changed extenders in changedExtender.
          if (columnMapping.get(9) != null) {
            final String ext1 = cellValues.get(columnMapping.get(9));
            assignExtender(configDataModel, cpuData, 0, ext1);
          }
          if (columnMapping.get(10) != null) {
            final String ext2 = cellValues.get(columnMapping.get(10));
            assignExtender(configDataModel, cpuData, 1, ext2);
          }
          if (columnMapping.get(11) != null) {
            final String ext3 = cellValues.get(columnMapping.get(11));
            assignExtender(configDataModel, cpuData, 2, ext3);
          }
          if (columnMapping.get(12) != null) {
            final String ext4 = cellValues.get(columnMapping.get(12));
            assignExtender(configDataModel, cpuData, 3, ext4);
          }
          if (columnMapping.get(13) != null) {
            final String ext5 = cellValues.get(columnMapping.get(13));
            assignExtender(configDataModel, cpuData, 4, ext5);
          }
          if (columnMapping.get(14) != null) {
            final String ext6 = cellValues.get(columnMapping.get(14));
            assignExtender(configDataModel, cpuData, 5, ext6);
          }
          if (columnMapping.get(15) != null) {
            final String ext7 = cellValues.get(columnMapping.get(15));
            assignExtender(configDataModel, cpuData, 6, ext7);
          }
          if (columnMapping.get(16) != null) {
            final String ext8 = cellValues.get(columnMapping.get(16));
            assignExtender(configDataModel, cpuData, 7, ext8);
          }
          // Id and name are set only after every other column has been applied, so a failure in an
          // earlier column leaves them untouched before the rollback.
          cpuData.setId(TeraCsvFormatter.getInteger(id));
          cpuData.setName(name);
        }
        catch (final Throwable throwable) {
          // Any failure rolls back this CPU and all extenders recorded for the row, then ends the
          // whole import wrapped in an IOException; earlier rows are not undone.
          cpuData.rollback(CpuData.THRESHOLD_LOCAL_CHANGES);
          for (final ExtenderData extenderData : changedExtender) {
            extenderData.rollback(ExtenderData.THRESHOLD_LOCAL_CHANGES);
          }
          changedExtender.clear();
          throw new IOException("Error importing Extender " + name, throwable);
        }
        finally {
          // The finally block also runs after the catch; when the row changed anything, a newly
          // taken CPU is activated and the extenders and the CPU are committed.
          if (cpuData.isChanged(CpuData.THRESHOLD_LOCAL_CHANGES)) {
            if (isNew) {
              cpuData.setStatusActive(true);
            }
            for (final ExtenderData extenderData : changedExtender) {
              extenderData.commit(ExtenderData.THRESHOLD_LOCAL_CHANGES);
            }
            changedExtender.clear();
            cpuData.commit(CpuData.THRESHOLD_UI_LOCAL_CHANGES);
            // Registers the CPU under its current id, so a later row with the same id finds it and
            // asks about overwriting instead of taking another free CPU.
            cpuMapping.put(Integer.toString(cpuData.getId()), cpuData);
          }
        }
      }
    }

    /**
     * A blank or null id clears slot idx, unlinks the extender that was there and lowers the port
     * count by one. Otherwise both sides are linked and the port count goes up by one if the slot
     * was empty. Both sides are recorded in changedExtender for commit or rollback.
     */
    private void assignExtender(final TeraConfigDataModel configDataModel, final CpuData cpuData, final int idx, final String extenderID) throws
                                                                                                            IOException {
      // getExtender yields null for a null or blank id, which sends the call to the clearing
      // branch below.
      ExtenderData extenderData = getExtender(configDataModel, extenderID);
      if (null != cpuData) {
        if (null != extenderData) {
          final ExtenderData previousExtender = cpuData.getExtenderData(idx);
          // The extender leaves any other slot it held, on this CPU or on another one.
          final CpuData previousCpu = extenderData.getCpuData();
          if (null != previousCpu) {
            // Scans all eight slots of the extender's former CPU and lowers its port count once
            // per slot cleared; the target slot on this CPU is kept.
            for (int i = 0; i < 8; i++) {
              if (previousCpu.getExtenderData(i) == extenderData && (previousCpu != cpuData || i != idx)) {
                previousCpu.setExtenderData(i, null);
                previousCpu.setPorts(previousCpu.getPorts() - 1);
              }
            }
            if (previousCpu != cpuData) {
              // A different former CPU is committed right here, so a later failure of the row does
              // not roll it back.
              previousCpu.commit(CpuData.THRESHOLD_UI_LOCAL_CHANGES);
            }
          }
          // The extender that held this slot no longer points at this CPU.
          if (null != previousExtender && previousExtender != extenderData) {
            previousExtender.setCpuData(null);
            changedExtender.add(previousExtender);
          }
          // Example: slot 0 of CPU A holds E1, and E2 sits in slot 3 of CPU B; B loses slot 3 and
          // one port, E1 is unlinked, E2 is linked to A, and A's port count stays the same.
          cpuData.setExtenderData(idx, extenderData);
          extenderData.setCpuData(cpuData);
          changedExtender.add(extenderData);
          // Adds one only when this slot was empty before.
          if (null == previousExtender) {
            cpuData.setPorts(cpuData.getPorts() + 1);
          }
        }
        else {
          // Clearing an already empty slot changes nothing, so the port count cannot drop for a
          // slot that holds no extender.
          extenderData = cpuData.getExtenderData(idx);
          if (extenderData != null) {
            cpuData.setExtenderData(idx, null);
            extenderData.setCpuData(null);
            changedExtender.add(extenderData);
            cpuData.setPorts(cpuData.getPorts() - 1);
          }
        }
      }
    }

    /**
     * Example: header ["Name", "ID", "Foo"] gives {1→0, 0→1, -1→2}; unknown names share the key
     * -1, and a repeated name keeps its last position.
     */
    private static Map<Integer, Integer> createColumnMapping(final List<String> header, final String... columns) {
      final Map<Integer, Integer> columnMapping = new HashMap<>();
      final List<String> columnNames = Arrays.asList(columns);
      for (int i = 0; i < header.size(); i++) {
        // List.indexOf compares with equals, so a header cell must match the bundle text exactly,
        // including case and spaces.
        columnMapping.put(columnNames.indexOf(header.get(i)), i);
      }
      return columnMapping;
    }

    private static ExtenderData getExtender(final TeraConfigDataModel configDataModel, final String idString) throws IOException {
      // Non-blank ids are parsed by TeraCsvFormatter.getInteger and looked up in the
      // configuration's extenders.
      return null == idString || idString.trim().isEmpty() ? null : configDataModel.getConfigDataManager().getExtenderDataById(TeraCsvFormatter.getInteger(idString));
    }

    /**
     * The order matches the exported header, and performImport reads columns by their index in
     * this array, e.g. 5 for fix frame and 9 for ext1.
     */
    private static final String[] COLUMN_ORDER = new String[] {
            Bundle.TeraCsvImExportCpu_column_id()
          , Bundle.TeraCsvImExportCpu_column_name()
          , Bundle.TeraCsvImExportCpu_column_virtual()
          , Bundle.TeraCsvImExportCpu_column_allowprivate()
          , Bundle.TeraCsvImExportCpu_column_forceprivate()
          , Bundle.TeraCsvImExportCpu_column_fixframe()
          , Bundle.TeraCsvImExportCpu_column_reference()
          , Bundle.TeraCsvImExportCpu_column_2step()
          , Bundle.TeraCsvImExportCpu_column_exclusive()
          , Bundle.TeraCsvImExportCpu_column_ext1()
          , Bundle.TeraCsvImExportCpu_column_ext2()
          , Bundle.TeraCsvImExportCpu_column_ext3()
          , Bundle.TeraCsvImExportCpu_column_ext4()
          , Bundle.TeraCsvImExportCpu_column_ext5()
          , Bundle.TeraCsvImExportCpu_column_ext6()
          , Bundle.TeraCsvImExportCpu_column_ext7()
          , Bundle.TeraCsvImExportCpu_column_ext8()
    };
  }
}
