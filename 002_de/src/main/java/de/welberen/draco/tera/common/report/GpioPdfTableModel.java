/*
 * Builds a two-column PDF table of a console's GPIO assignments, one row per GPIO, showing its
 * command and a rendering of its parameter. The constructor reads every GPIO value of the console
 * into a map keyed by index, using the GPIO count of the TeraConfigDataModel found in the lookup.
 * getCmd and getParamter split a stored value into command and parameter. For the parameter
 * column, getValueAt hands the row to the nested ParameterObjectTransformer, which must be
 * prepared with that row before each transform so it knows which command it is rendering for.
 */
package de.welberen.draco.tera.common.report;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.report.pdf.PdfTableModel;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.tera.common.gpio.FavoriteTransformer;
import de.welberen.draco.tera.common.gpio.KeyTransformer;
import de.welberen.draco.tera.common.gpio.MacroTransformer;
import de.welberen.draco.tera.common.gpio.RowIndexData;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants.Gpio.Cmd.Command;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

public class GpioPdfTableModel implements PdfTableModel {
    
    private static final System.Logger LOG = System.getLogger(GpioPdfTableModel.class.getName());
    
    
     /**
      * Declaration order fixes the indices used in getValueAt: FUNCTION is 0 and PARMETER is 1.
      */
     public static enum ColumnDescriptor {
        
        FUNCTION(Bundle.MacroPdfTableModel_column_function(), 0, false, 100),
        PARMETER(Bundle.MacroPdfTableModel_column_p1(), 0, false, 100);

        private final String name;
        private final int alignment;
        private final boolean vertical;
        private final int width;
        
        private ColumnDescriptor(final String name, final int alignment, final boolean vertical, int width) {
            this.name = name;
            this.alignment = alignment;
            this.vertical = vertical;
            this.width = width;
        }

        public String getName() {
            return name;
        }

        public int getAlignment() {
            return alignment;
        }

        public boolean isVertical() {
            return vertical;
        }  
        
        public int getWidth() {
            return width;
        }
    }
    
     /**
      * GPIO value for each index from 0 up to the configured count. The key is the row number, so
      * getRowCount equals the GPIO count.
      */
     private final Map<Integer, Integer> gpios = new HashMap<>();
     /**
      * One instance serves every parameter cell; the command it holds is the one from the last
      * prepare call.
      */
     private final ParameterObjectTransformer parameterTransformer;
     
     public GpioPdfTableModel(LookupModifiable lm, ConsoleData consoleData) {
         // The values are read once here, so the table shows the console's GPIOs as they were when
         // the model was built.
         final TeraConfigDataModel configDataModel = lm.getLookup().lookup(TeraConfigDataModel.class);
         for (int i = 0; i < configDataModel.getConfigMetaData().getGpioCount(); i++) {
             gpios.put(i, consoleData.getGpio(i));
         }
         // Passes this model so the transformer can call getCmd for the prepared row.
         parameterTransformer = new GpioPdfTableModel.ParameterObjectTransformer(lm, this, consoleData);
     }
        
    @Override
    public int getRowCount() {
        return gpios.size();
    }

    @Override
    public int getColumnCount() {
        return ColumnDescriptor.values().length;
    }

    @Override
    public String getColumnName(int columnIndex) {
        return ColumnDescriptor.values()[columnIndex].getName();
    }

    @Override
    public boolean isEnabled(int row, int column) {
        return true;
    }

    @Override
    public int[] getWidths() {
        int[] widths = new int[ColumnDescriptor.values().length];
        int i = 0;
        for (ColumnDescriptor c : ColumnDescriptor.values()) {
            widths[i++] = c.getWidth();
        }
        return widths;
    }

    @Override
    public int getAlignment(int column) {
        return ColumnDescriptor.values()[column].getAlignment();
    }
    
    // the command is stored in the upper 16 bits of the gpio value
    public Command getCmd(int row) {
        Command cmd;
        Integer gpio = gpios.get(row);
        if (gpio != null) {
            try {
                // Example: a stored value of 0x00030005 masks and shifts to 3, which is looked up
                // as the command; the low half, 5, is what getParamter returns.
                cmd = Command.valueOf((gpio & 0xFFFF0000) >> 16);
            } catch (IllegalArgumentException ex) {
                LOG.log(System.Logger.Level.WARNING, "", ex);
                cmd = Command.MSC20;
            }
        } else {
            // A row with no map entry also falls back to MSC20, which pairs with the parameter
            // default of 0.
            cmd = Command.MSC20;
        }
        return cmd;
    }
    
    // the parameter is stored in the lower 16 bits of the gpio value
    public int getParamter(int row) {
        Integer gpio = gpios.get(row);
        // Rows without an entry report parameter 0.
        return gpio != null ? gpio&0x0000FFFF : 0;
    }
 
    @Override
    public Object getValueAt(int row, int column) {
        switch (column) {
            case 0:
                return getCmd(row);
            case 1:
                // prepare must run before transform. It stores this row's command, and transform
                // uses that command to choose how the parameter is rendered.
                parameterTransformer.prepare(new CommandInformation(row, column));
                return parameterTransformer.transform(new RowIndexData(row, getParamter(row)));
            }
       
        // Columns other than 0 and 1 yield null, not the empty string.
        return null;
    }

    @Override
    public boolean isVerticalHeaderText(int column) {
        return ColumnDescriptor.values()[column].isVertical();
    }

    @Override
    public boolean hasCustomRowHeader() {
        return true;
    }
    
    
    /**
     * Renders a GPIO parameter according to the prepared command. Favorites, macros and keys go
     * through their own transformers, MSC20 gives an empty string, and any other command gives
     * null.
     */
    private static class ParameterObjectTransformer implements ObjectTransformer.Prepared {

        /**
         * Commands whose parameter is shown; any other command makes transform return null at
         * once.
         */
        private static final Set<Command> VALUECOMMANDS = EnumSet.of(
                Command.MSC20,
                Command.FAVORITES,
                Command.MACROS,
                Command.KEYS);
        private final FavoriteTransformer favoriteTransformer = new FavoriteTransformer();
        private final MacroTransformer macroTransformer = new MacroTransformer();
        private final KeyTransformer keyTransformer = new KeyTransformer();
        private final LookupModifiable lm;
        private final GpioPdfTableModel gtm;
        private final ConsoleData consoleData;
        /**
         * Carries the command from prepare to the next transform. A prepare call with any other
         * Information type clears it.
         */
        private final AtomicReference<Command> command = new AtomicReference<>();

        ParameterObjectTransformer(final LookupModifiable lm, GpioPdfTableModel gtm, ConsoleData consoleData) {
            this.lm = lm;
            this.consoleData = consoleData;
            this.gtm = gtm;
        }

        @Override
        public void prepare(final ObjectTransformer.Information information) {
            if (information instanceof CommandInformation) {
                final CommandInformation commandInformation = CommandInformation.class.cast(information);
                final int row = commandInformation.getRow();
                // Only the row is read; the column held in CommandInformation is not used here.
                command.set(gtm.getCmd(row));
            } else {
                command.set(null);
            }
        }

        protected final Command getCommand() {
            return command.get();
        }

        @Override
        public Object transform(final Object value) {
            final Command command = getCommand();
            if (!VALUECOMMANDS.contains(command)) {
                return null;
            }
            if (value instanceof RowIndexData) {
                final RowIndexData rowIndexData = RowIndexData.class.cast(value);
                // Without a config model in the lookup nothing is rendered.
                final TeraConfigDataModel tcdm = lm.getLookup().lookup(TeraConfigDataModel.class);
                if (tcdm == null) {
                    return null;
                }
                switch (command) {
                    case MSC20:
                        return "";
                    case FAVORITES:
                        // Index 0 selects the favorite at the row itself; any other index selects
                        // favorite idx minus 1. Example: row 4 with idx 0 reads favorite 4, and
                        // with idx 3 reads favorite 2.
                        final CpuData cpuData = consoleData.getFavoriteData(rowIndexData.getIdx() == 0 ? rowIndexData.getRow() : (rowIndexData.getIdx() - 1));
                        final FavoriteTransformer.FavoriteData favoriteData = new FavoriteTransformer.FavoriteData(rowIndexData.getRow(), rowIndexData.getIdx(), cpuData);
                        return favoriteTransformer.transform(favoriteData);
                    case MACROS:
                        return macroTransformer.transform(rowIndexData);
                    case KEYS:
                        // The keyboard layout comes from the console's first extender. With no
                        // extenders, the key transformer keeps whatever layout it was last given.
                        if (!consoleData.getExtenderDatas().isEmpty()) {
                            keyTransformer.setKeyboardLayout(consoleData.getExtenderDatas().iterator().next().getGeneralOsdData().getKeyboard());
                        }
                        return keyTransformer.transform(rowIndexData);
                    default:
                        return null;
                }
            }
            return null;
        }

    }

    /**
     * Carries the row to prepare as an ObjectTransformer.Information; prepare ignores other
     * Information types.
     */
    private static final class CommandInformation implements ObjectTransformer.Information {

        private final int row;
        private final int column;
        CommandInformation(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }
         
        public int getColumn() {
            return column;
        }
         
    }
    
    

}
