/*
 * Exposes a console's GPIO settings as a fixed 16-row table model of command and parameter. Each
 * row is backed by one packed int from the console data: the upper 16 bits hold the command id and
 * the lower 16 bits the parameter. Reads go through a local map that refreshModel fills. Writes go
 * straight to the console data under a temporary threshold, and the map is reloaded only by update
 * or by an indexed "ConsoleData.Gpio" change event. Cell enablement depends on online config mode,
 * the per-bank GPIO flags and the row's command.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.console.gpio;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.ui.table.model.DefaultCellEnabledTableModel;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.tera.common.gpio.RowIndexData;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants.Gpio.Cmd.Command;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;

import java.beans.IndexedPropertyChangeEvent;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.openide.util.NbBundle;

/**
 * A table model for the Table representing GPIOs.
 */
public class GpioTableModel extends DefaultCellEnabledTableModel {

    private static final System.Logger LOG = System.getLogger(GpioTableModel.class.getName());

    private final LookupModifiable lm;
    private final ObjectReference<ConsoleData> objectReference;
    /**
     * Maps row index to the packed GPIO word. Rows absent from the map read as MSC20 with
     * parameter 0.
     */
    private final Map<Integer, Integer> data = new HashMap<>();
    private boolean hasGpioA = false;
    private boolean hasGpioB = false;
    private boolean hasGpioConflict = false;

    /**
     * Bundle keys rather than text; getColumnName translates them.
     */
    private static final String[] COLUMN_NAMES = {
        "GpioTableModel.column.cmd.text",
        "GpioTableModel.column.parmeter.text"};

    public GpioTableModel(final LookupModifiable lm, final ObjectReference<ConsoleData> objectReference) {
        // The row count is fixed at 16 whatever the configured GPIO count. isCellEnabled treats
        // rows 0 to 7 as bank A and 8 and up as bank B.
        super(16, COLUMN_NAMES.length);
        this.lm = lm;
        this.objectReference = objectReference;

        // The config data model must be in the lookup when the model is built, because the
        // listener is registered on it here.
        final TeraConfigDataModel configDataModel = lm.getLookup().lookup(TeraConfigDataModel.class);
        configDataModel.addPropertyChangeListener(Arrays.asList("ConsoleData.Gpio"), evt -> {
            if (evt instanceof IndexedPropertyChangeEvent) {
                refreshModel();
            }
        });
    }

    /**
     * Reloads the content of this model from the console data.
     */
    public void update() {
        refreshModel();
    }

    /**
     * Update the table model from the GPIOs stored in the console data
     * or clear if no data available.
     */
    private void refreshModel() {
        // The map is cleared first, so every early return leaves all rows reading as MSC20 with
        // parameter 0.
        data.clear();
        final TeraConfigDataModel configDataModel = lm.getLookup().lookup(TeraConfigDataModel.class);
        if (configDataModel == null || objectReference == null || objectReference.getObject() == null) {
            return;
        }
        final ConfigData configData = configDataModel.getConfigData();
        if (configData.getConfigMetaData().getConsoleCount() == 0) {
            // no consoles configured
            return;
        }
        // Copies one word per configured GPIO. Any table rows past that count stay unmapped.
        for (int i = 0; i < configData.getConfigMetaData().getGpioCount(); i++) {
            data.put(i, objectReference.getObject().getGpio(i));
        }
        fireTableDataChanged();
    }

    /**
     * Return translatable column names.
     */
    @Override
    public String getColumnName(int columnIDX) {
        return NbBundle.getMessage(GpioTableModel.class, COLUMN_NAMES[columnIDX]);
    }

    /**
     * Interpret the Gpio int at particular row to a command.
     * @param row the row index
     * @return the command to be run on this gpio.
     */
    public Command getCmd(int row) {
        Integer gpio = data.get(row);
        if (gpio != null) {
            Command cmd;
            try {
                // Example: the word 0x00030005 keeps 0x00030000 after masking, and the shift gives
                // command id 3. An id that Command.valueOf rejects is logged and shown as MSC20.
                cmd = Command.valueOf((gpio & ~0xffff) >> 16);
            } catch (IllegalArgumentException ex) {
                LOG.log(System.Logger.Level.WARNING, "", ex);
                cmd = Command.MSC20;
            }
            return cmd;
        } else {
            return Command.MSC20;
        }
    }

    /**
     * Interpret the Gpio int at particular row to a parameter.
     * @param row the row index
     * @return the parameter to be run on this gpio.
     */
    public int getParamter(int row) {
        Integer gpio = data.get(row);
        if (gpio != null) {
            // Keeps the low 16 bits; for 0x00030005 this gives 5.
            return (gpio & 0xffff);
        } else {
            return 0;
        }
    }

    @Override
    public Object getValueAt(int rowIDX, int columnIDX) {
        switch (columnIDX) {
            case 0:
                return getCmd(rowIDX);
            case 1:
                // A new RowIndexData is made on each read, pairing the row with its parameter.
                return new RowIndexData(rowIDX, getParamter(rowIDX));
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(Object newValue, int rowIDX, int columnIDX) {
        final TeraConfigDataModel configDataModel = lm.getLookup().lookup(TeraConfigDataModel.class);
        if (configDataModel == null) {
            return;
        }
        boolean hasChanged = false;
        Integer gpio = data.get(rowIDX);
        switch (columnIDX) {
            case 0:
                final Command value = Command.class.cast(newValue);
                if (gpio != null && value != null) {
                    if (value.getId() == 0) {
                        gpio = 0;
                    }
                    // A new command replaces the whole word and clears the parameter. For example,
                    // id 2 gives 0x00020000.
                    gpio = value.getId() << 16;
                    hasChanged = true;
                }
                break;
            case 1:
                if (gpio != null && newValue instanceof RowIndexData) {
                    // Keeps the command bits and ORs in the new index. For example, 0x00020007
                    // with idx 12 becomes 0x0002000C.
                    gpio &= ~0xffff;
                    gpio |= RowIndexData.class.cast(newValue).getIdx();
                    hasChanged = true;
                }
                break;
        }
        if (hasChanged) {
            final ConsoleData consoleData = objectReference.getObject();
            final Threshold oldThreshold = consoleData.getThreshold();
            // The write is made under the UI-local-changes threshold. The previous threshold is
            // then restored so later changes to the console are not recorded under it.
            consoleData.setThreshold(ConsoleData.THRESHOLD_UI_LOCAL_CHANGES);
            consoleData.setGpio(rowIDX, gpio);
            consoleData.setThreshold(oldThreshold);
        }
    }

    @Override
    public boolean isCellEnabled(int rowIDX, int columnIDX) {
        final SwitchDataModel switchDataModel = lm.getLookup().lookup(SwitchDataModel.class);
        // Nothing is editable unless the switch model is present, online config mode is on, and a
        // console is loaded.
        if (switchDataModel == null || !switchDataModel.isOnlineConfigModeEnabled() || objectReference.getObject() == null) {
            return false;
        }
        if (rowIDX < 8 && !hasGpioA) {
            return false;
        }
        if (rowIDX >= 8 && !hasGpioB) {
            return false;
        }

        switch (columnIDX) {
            case 1:
                // The parameter cell is editable only for FAVORITES and MACROS. KEYS is set
                // through GpioPanel's double-click dialog.
                return EnumSet.of(Command.FAVORITES, Command.MACROS).contains(getCmd(rowIDX));
            default:
                return super.isCellEnabled(rowIDX, columnIDX);
        }
    }

    public boolean isHasGpioA() {
        return hasGpioA;
    }

    public void setHasGpioA(boolean hasGpioA) {
        this.hasGpioA = hasGpioA;
    }

    public boolean isHasGpioB() {
        return hasGpioB;
    }

    public void setHasGpioB(boolean hasGpioB) {
        this.hasGpioB = hasGpioB;
    }

    /**
     * Read by GpioPanel's command provider to decide whether KEYS is offered.
     */
    public boolean hasGpioConflict() {
        return hasGpioConflict;
    }

    public void setHasGpioConflict(boolean hasGpioConflict) {
        this.hasGpioConflict = hasGpioConflict;
    }
}
