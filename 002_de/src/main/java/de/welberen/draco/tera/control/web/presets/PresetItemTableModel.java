/*
 * Lists one console row for each layout screen whose device id resolves to a console, and maps
 * each console to the CPU connection that the preset stores for it. Each call to
 * fireTableDataChanged rebuilds the rows on the event dispatch thread through getDataCollection.
 * That method reads consoles from the TeraConfigDataModel in the lookup, refills cdswMap, and
 * posts a background task that prunes preset items whose console is on no layout screen. Every
 * cell of a row returns the row's ConsoleData, and renderers ask getCpuDataStateWrapper for the
 * stored connection. setValueAt writes edits into the PresetData on the request processor thread
 * and then refreshes the table.
 */
package de.welberen.draco.tera.control.web.presets;

import de.welberen.draco.common.feature.ConfigModeFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.tera.common.extendedswitch.CpuDataStateWrapper;
import de.welberen.draco.tera.common.extendedswitch.DisconnectCpuDataStateWrapper;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.web.control.Constants;
import de.welberen.draco.tera.datamodel.datacontainer.web.control.LayoutData;
import de.welberen.draco.tera.datamodel.datacontainer.web.control.PresetData;
import de.welberen.draco.tera.datamodel.datacontainer.web.control.PresetItemData;
import de.welberen.draco.tera.datamodel.datacontainer.web.control.ScreenData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.openide.util.NbBundle;

public class PresetItemTableModel extends DefaultTableModel {

    private final static System.Logger LOG = System.getLogger(PresetItemTableModel.class.toString());

    /**
     * Bundle keys resolved by getColumnName; their order fixes the column indices: 0 id, 1 name, 2
     * full access, 3 video access, 4 private mode.
     */
    private static final String[] COLUMN_NAMES = new String[]{
        "PresetItemTableModel.column.console.id",
        "PresetItemTableModel.column.console.name",
        "PresetItemTableModel.column.fullaccess",
        "PresetItemTableModel.column.videoonly",
        "PresetItemTableModel.column.privatemode"
    };

    private final LookupModifiable lm;
    private LayoutData layoutData;
    private PresetData presetData;
    /**
     * Rebuilt on every refresh; a console with no matching preset item gets no entry, so
     * getCpuDataStateWrapper returns null for it.
     */
    private final Map<ConsoleData, CpuDataStateWrapper> cdswMap = new HashMap<>();
    /**
     * Replaced as a whole on each refresh rather than changed in place; it starts empty, so the
     * row count is 0 until the first refresh.
     */
    private List<ConsoleData> rows = Collections.emptyList();

    public PresetItemTableModel(LookupModifiable lm, LayoutData layoutData, PresetData presetData) {
        // DefaultTableModel's own storage gets zero rows; row count and cell values come from the
        // overridden methods backed by rows.
        super(0, COLUMN_NAMES.length);
        this.lm = lm;
        this.layoutData = layoutData;
        this.presetData = presetData;
    }

    /**
     * Empties rows and the map and drops the layout and preset references; the owning panel calls
     * this when it is removed.
     */
    public void destroy() {
        rows = Collections.emptyList();
        cdswMap.clear();
        layoutData = null;
        presetData = null;
    }

    @Override
    public void fireTableRowsUpdated(int firstRow, int lastRow) {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(() -> super.fireTableRowsUpdated(firstRow, lastRow));
        } else {
            super.fireTableRowsUpdated(firstRow, lastRow);
        }
    }

    @Override
    public void fireTableDataChanged() {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(this::fireTableDataChangedImpl);
        } else {
            fireTableDataChangedImpl();
        }
    }

    private void fireTableDataChangedImpl() {
        rows = new ArrayList<>(getDataCollection());
        super.fireTableDataChanged();
    }

    /**
     * Clears the map before filling it, so connections of consoles that dropped out vanish. If no
     * TeraConfigDataModel is in the lookup, the result is empty and no pruning is posted.
     */
    private Collection<ConsoleData> getDataCollection() {
        var consoles = new ArrayList<ConsoleData>();
        cdswMap.clear();
        var model = lm.getLookup().lookup(TeraConfigDataModel.class);
        ConsoleData consoleData;
        CpuData cpuData;
        if (model != null) {

            // Rows follow screen order. A screen whose device id resolves to no console is
            // skipped, and a console shown on two screens is added twice.
            for (ScreenData screenData : layoutData.getScreenDatas()) {
                consoleData = model.getConfigDataManager().getConsoleData4ID(screenData.getDeviceId());
                if (consoleData != null) {
                    consoles.add(consoleData);
                    // When several preset items carry this console id, the last one processed
                    // replaces earlier map entries.
                    for (PresetItemData presetItemData : presetData.getPresetItemDatas()) {
                        if (presetItemData.getConsoleId() == consoleData.getId()) {
                            // cpuData is null when the id resolves to nothing; the wrapper for the
                            // non-disconnect states is still built with it.
                            cpuData = model.getConfigDataManager().getCpuData4ID(presetItemData.getCpuId());
                            // Any connection state not listed in this switch leaves the console
                            // without a map entry.
                            switch (presetItemData.getConnectionState()) {
                                case DISCONNECT -> cdswMap.put(consoleData, new DisconnectCpuDataStateWrapper());
                                case FULL -> cdswMap.put(consoleData, new CpuDataStateWrapper(cpuData, CpuDataStateWrapper.Access.FULL));
                                case VIDEO -> cdswMap.put(consoleData, new CpuDataStateWrapper(cpuData, CpuDataStateWrapper.Access.VIDEO));
                                case PRIVATE -> cdswMap.put(consoleData, new CpuDataStateWrapper(cpuData, CpuDataStateWrapper.Access.PRIVATE));
                            }
                        }
                    }
                }
            }

            // Runs off the EDT. Matching items are collected first and removed afterwards, so the
            // item collection is not changed while it is being streamed.
            TeraRequestProcessor.getDefault(lm).post(() -> {
                // remove presetItemDatas whose console is no longer part of the layout
                var removableItems = new ArrayList<PresetItemData>();
                presetData.getPresetItemDatas().stream()
                        .filter(presetItemData -> layoutData.getScreenDatas().stream().noneMatch(e -> e.getDeviceId() == presetItemData.getConsoleId()))
                        .forEach(presetItemData -> removableItems.add(presetItemData));

                for (var presetItemData : removableItems) {
                    var oldThreshold = presetData.getThreshold();
                    // Each removal runs with the preset threshold set to UI-local changes, the old
                    // threshold is restored, and every removal is committed on its own.
                    presetData.setThreshold(PresetItemData.THRESHOLD_UI_LOCAL_CHANGES);
                    presetData.removePresetItemData(presetItemData);
                    presetData.setThreshold(oldThreshold);
                    presetData.commit();
                }
            });
        }
        return consoles;
    }

    protected List<ConsoleData> getRows() {
        return rows;
    }

    @Override
    public int getRowCount() {
        return null == rows ? 0 : rows.size();
    }

    @Override
    public int getColumnCount() {
        return COLUMN_NAMES.length;
    }

    @Override
    public String getColumnName(int columnIDX) {
        // Header text is looked up in this class's resource bundle under the matching COLUMN_NAMES
        // key.
        return NbBundle.getMessage(PresetItemTableModel.class, COLUMN_NAMES[columnIDX]);
    }

    @Override
    public Object getValueAt(int rowIDX, int columnIDX) {
        // Ignores the column and returns the row's ConsoleData; each column's transformer or
        // renderer derives its own text from it.
        return rows.get(rowIDX);
    }

    @Override
    public void setValueAt(Object newValue, int row, int column) {
        // An empty row list or an out-of-range row makes the list throw before anything is posted.
        var consoleData = ConsoleData.class.cast(getValueAt(row, 0));
        if (consoleData != null) {

            // newValue must be a CpuDataStateWrapper from the access combo box; the cast inside
            // the task fails for anything else.
            TeraRequestProcessor.getDefault(lm).post(() -> {

                var cdsw = (CpuDataStateWrapper) newValue;

                // Private mode takes a CPU away from other consoles. Example: setting console 3 to
                // private on CPU 12 removes the item of console 5 that references CPU 12, whatever
                // its connection state.
                if (cdsw.isPrivateAccess()) {
                    List<PresetItemData> removePresetItemDatas = presetData.getPresetItemDatas().stream()
                            .filter(presetItemData -> presetItemData.getConsoleId() != consoleData.getId())
                            .filter(presetItemData -> presetItemData.getCpuId() == cdsw.getCpuData().getId())
                            .collect(Collectors.toList());

                    var oldThreshold = presetData.getThreshold();
                    presetData.setThreshold(PresetData.THRESHOLD_UI_LOCAL_CHANGES);
                    for (PresetItemData removePresetItemData : removePresetItemDatas) {
                        presetData.removePresetItemData(removePresetItemData);
                    }
                    presetData.setThreshold(oldThreshold);
                }

                // Only the first item found for the console is updated or removed.
                var oPresetItemData = presetData.getPresetItemDatas().stream().filter(presetItemData -> presetItemData.getConsoleId() == consoleData.getId()).findFirst();
                if (oPresetItemData.isEmpty()) {
                    var presetItemData = presetData.createPresetItemData();
                    var oldThreshold = presetData.getThreshold();
                    presetData.setThreshold(PresetData.THRESHOLD_UI_LOCAL_CHANGES);
                    setPresetItemData(presetItemData, consoleData.getId(), cdsw);
                    presetData.addPresetItemData(presetItemData);
                    presetData.setThreshold(oldThreshold);
                } else {
                    // A wrapper without a CPU that is not a disconnect wrapper clears the
                    // assignment by removing the item. A disconnect wrapper is kept and stored
                    // with CPU id 0.
                    if (cdsw.getCpuData() == null && !(cdsw instanceof DisconnectCpuDataStateWrapper)) {
                        var oldThreshold = presetData.getThreshold();
                        presetData.setThreshold(PresetData.THRESHOLD_UI_LOCAL_CHANGES);
                        presetData.removePresetItemData(oPresetItemData.get());
                        presetData.setThreshold(oldThreshold);
                    } else {
                        setPresetItemData(oPresetItemData.get(), consoleData.getId(), cdsw);
                    }

                }
                // Runs on the request processor thread, so the override forwards the rebuild to
                // the EDT.
                fireTableDataChanged();
            });
        }

    }

    /**
     * Writes the item under the UI-local threshold and then restores it. Access checks run in the
     * order full, video, private; if none matches, the old connection state stays.
     */
    private void setPresetItemData(PresetItemData presetItemData, int consoleId, CpuDataStateWrapper cdsw) {
        var oldThreshold = presetItemData.getThreshold();
        presetItemData.setThreshold(PresetItemData.THRESHOLD_UI_LOCAL_CHANGES);
        presetItemData.setConsoleId(consoleId);
        presetItemData.setCpuId((cdsw.getCpuData() != null) ? cdsw.getCpuData().getId() : 0);
        if (cdsw instanceof DisconnectCpuDataStateWrapper) {
            presetItemData.setConnectionState(Constants.ConnectionState.DISCONNECT);
        } else {
            if (cdsw.isFullAccess()) {
                presetItemData.setConnectionState(Constants.ConnectionState.FULL);
            } else if (cdsw.isVideoAccess()) {
                presetItemData.setConnectionState(Constants.ConnectionState.VIDEO);
            } else if (cdsw.isPrivateAccess()) {
                presetItemData.setConnectionState(Constants.ConnectionState.PRIVATE);
            }
        }
        presetItemData.setThreshold(oldThreshold);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        var configModeFeature = lm.getLookup().lookup(ConfigModeFeature.class);
        // Id and name are read-only; columns 2 to 4 are editable only while a ConfigModeFeature is
        // in the lookup and enabled.
        return 0 != column && 1 != column && configModeFeature != null && configModeFeature.isEnabled();
    }

    public CpuDataStateWrapper getCpuDataStateWrapper(ConsoleData consoleData) {
        return cdswMap.get(consoleData);
    }

    public Collection<CpuDataStateWrapper> getCpuDataStateWrapper() {
        // Returns the HashMap's values view, so it reflects later refreshes and clears instead of
        // a fixed copy.
        return cdswMap.values();
    }
}
