/*
 * Edits the function-key macros of the referenced object through a key selector with 32 keys and a
 * three-column table (command, first parameter, second parameter) backed by a MacroKeyTableModel.
 * The key combo box and the table model keep each other in sync: selecting an item sets the
 * model's current key, and the model's key property change reselects the combo index.
 * updateComponent publishes the model in the shared lookup, replacing earlier instances, and
 * points it at the referenced object. Parameter cells hold integer codes in which an object is
 * stored as its OId plus one, which leaves 0 and 32767 free for special choices whose meaning
 * depends on the row's command. Per-column model providers build the choice lists from the
 * TeraConfigDataModel in the lookup, and command-based transformers turn codes back into labels
 * after learning the row's command through prepare.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.macro;

import de.welberen.draco.common.data.BaseObject;
import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.common.combobox.filter.FilterComboBoxModel;
import de.welberen.draco.common.ui.list.renderer.ListRendererInformation;
import de.welberen.draco.common.ui.list.renderer.ValueTransformerListCellRenderer;
import de.welberen.draco.common.ui.object.view.ObjectView;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.table.editor.ComboBoxTableCellEditor;
import de.welberen.draco.common.ui.table.renderer.TableRendererInformation;
import de.welberen.draco.common.ui.table.util.CommonTableUtility;
import de.welberen.draco.components.ComboBox;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.tera.common.macro.MacroKeyTableModel;
import de.welberen.draco.tera.common.transformer.ExtendedIdNameTransformer;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.TeraConstants.FunctionKey.Cmd;
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumnModel;

import org.openide.util.NbBundle;

/**
 * Implements the ObjectView contract: callers get the object reference, the panel itself as
 * component, and a force-disabled flag that this class only stores.
 */
public class MacroKeyPanel<T extends DataObject & BaseObject> extends JPanel implements ObjectView<T> {

    /**
     * Object codes are OId + 1, so 0 never names a real object. Every zero constant here is equal,
     * and CURRENT_USER_VALUE equals LOCAL_CPU_VALUE, so a code is only meaningful together with
     * the row's command.
     */
    private static final int CURRENT_USER_VALUE   = 32767;
    private static final int LOGOUT_VALUE         = 0;
    private static final int DISCONNECT_VALUE     = 0;
    private static final int LOCAL_CPU_VALUE      = 32767;
    private static final int CURRENT_CONDEVICE_VALUE = 0;
    private static final int ASSIGN_VALUE        = 0;
    
    private final ObjectReference<T> objectReference;
    /**
     * Key selector with items 0 to 31; assigned in initComponent and set to null in removeNotify.
     */
    private ComponentPanel<ComboBox<Integer>> cptKey;
    private MacroKeyTableModel model;
    private final LookupModifiable lookupModifiable;
    /**
     * Only stored and returned by the ObjectView methods; nothing in this class reads it to
     * disable components.
     */
    private boolean forceDisabled = false;
    private boolean showButtonPanel;

    /**
     * Shows the toolbar by default.
     */
    public MacroKeyPanel(LookupModifiable lookupModifiable, ObjectReference<T> objectReference) {
        this(lookupModifiable, objectReference, true);
    }

    /**
     * showButtonPanel must be assigned before initComponent, which reads it to decide whether to
     * add the toolbar.
     */
    public MacroKeyPanel(LookupModifiable lookupModifiable, ObjectReference<T> objectReference, boolean showButtonPanel) {
        super(new BorderLayout());
        this.lookupModifiable = lookupModifiable;
        this.objectReference = objectReference;
        this.showButtonPanel = showButtonPanel;
        initComponent();
    }
    
    /**
     * Widens the key label by 20 pixels for French and 10 for German, so a default of 30 becomes
     * 50 or 40. The comparison is by identity with the language-only Locale constants, so a locale
     * that also has a country, such as fr_FR, keeps the default width.
     */
    private int getLabelWidth(int defaultWidth) {
        if (getLocale() == Locale.FRENCH) {
            return defaultWidth + 20;
        } else if (getLocale() == Locale.GERMAN) {
            return defaultWidth + 10;
        }
        return defaultWidth;
    }
    
    /**
     * Builds the view in order: key combo, table with its three columns, listeners tying combo and
     * model together, status panel and optional toolbar, and last the key list. The key list comes
     * last so that selecting the model's current key happens after the model and listeners exist.
     */
    private void initComponent() {

        int labelWidth = getLabelWidth(30);

        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(cptKey = ComponentFactory.createComboBoxComponent(NbBundle.getBundle(MacroKeyPanel.class), "MacroKeyPanel.Key", labelWidth, 100));
        add(panel, BorderLayout.NORTH);
        cptKey.setInfoVisible(false);
        cptKey.setToolTipEnabled(true);
        cptKey.setInheritsPopupMenu(true);
        cptKey.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        final ValueTransformerListCellRenderer keyRenderer = new ValueTransformerListCellRenderer();
        // key indexes 0-15 are F1-F16, 16-31 are Shift + F1-F16
        keyRenderer.setObjectTransformer(new ObjectTransformer(){
            @Override
            public Object transform(Object value) {
                // Example: 3 renders as F4 and 20 as Shift + F5. Values that are not Integer, such
                // as a null selection, pass through unchanged.
                if (value instanceof Integer) {
                    int idx = Integer.class.cast(value);
                    if (idx < 16) {
                        return(String.format("F%d", 1 + idx));
                    } else {
                        return(String.format("Shift + F%d", 1 + idx - 16));
                    }
                } else {
                    return(value);
                }
            }
        });
        cptKey.getComponent().setRenderer(keyRenderer);

        model = new MacroKeyTableModel(lookupModifiable);
        TableColumnModel columnModel = new DefaultTableColumnModel();
        List<Cmd.Command> commands = new ArrayList<>(Arrays.asList(Cmd.Command.values()));
        if (lookupModifiable.getLookup().lookup(TeraConfigDataModel.class) != null) {
            TeraConfigDataModel teraConfigDataModel = lookupModifiable.getLookup().lookup(TeraConfigDataModel.class);
            if (teraConfigDataModel.getConfigMetaData().getVersion() < Version.V0401) {
                commands.remove(Cmd.Command.MscConnect);
            }
        }
        // Column 0 offers the command enum, shown by name and filtered by firmware version in
        // getCommands. Columns 1 and 2 are filterable combo boxes whose list is built per row by a
        // model provider and whose items are labelled by the matching command-based transformer.
        columnModel.addColumn(CommonTableUtility.createColumnComboBox(model, 0, getCommands(), Nameable.TRANSFORMER_NAME));
        columnModel.addColumn(CommonTableUtility.createColumnFilterableComboBox(model, 1, new P1ModelProvider(lookupModifiable, model), new P1ObjectTransformer(lookupModifiable, model)));
        columnModel.addColumn(CommonTableUtility.createColumnFilterableComboBox(model, 2, new P2ModelProvider(lookupModifiable, model), new P2ObjectTransformer(lookupModifiable, model)));
        final ExtTable table = CommonTableUtility.createTable(model, columnModel);
        table.setAutoCreateColumnsFromModel(false);
        table.setInheritsPopupMenu(true);
        // Delete clears the row by setting its command to NoFunction instead of removing the row.
        // getSelectedRow returns the lowest selected index, so only that row is cleared.
        table.addKeyListener(new KeyAdapter(){
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode()==KeyEvent.VK_DELETE && table.getSelectedRow()!=-1) {
                    model.setValueAt(Cmd.Command.NoFunction, table.getSelectedRow(), 0);
                }
            }
        });
        final JScrollPane pane;
        add(pane = CommonTableUtility.createTablePaneWithRowHeader(table), BorderLayout.CENTER);
        pane.setInheritsPopupMenu(true);

        // Only SELECTED events with an Integer item move the model to that key. The DESELECTED
        // event for the previous item is ignored.
        cptKey.getComponent().addItemListener(new ItemListener(){
            @Override
            public void itemStateChanged(ItemEvent e) {
                if(ItemEvent.SELECTED == e.getStateChange() && cptKey.getComponent().getSelectedItem() instanceof Integer) {
                    model.setCurrentKey(Integer.class.cast(cptKey.getComponent().getSelectedItem()));
                }
            }
        });
        
        // Reverse direction: when the model changes key, the combo follows by index. This works
        // because item i of the key list is the integer i.
        model.addPropertyChangeListener("MacroKeyTableModel.key", new PropertyChangeListener(){
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                cptKey.getComponent().setSelectedIndex(model.getCurrentKey());
            }
        });

        // The status panel shares the same model and sits next to the key selector in the top row.
        panel.add(new KeyStatusPanel(lookupModifiable, model));
        // add menu buttons only if requested
        if (showButtonPanel) {
            add(new KeyToolbarMenu(lookupModifiable, objectReference, model), BorderLayout.SOUTH);
        }
        // Must run after model is created and the listeners above are attached, because it selects
        // the model's current key in the combo.
        createKeyComboBox();
    }
    
    @Override
    public void removeNotify() {
        super.removeNotify();
        removeAll();
        cptKey = null;
    }

    /**
     * Returns every command except MscConnect when the data model reports a version below V0401.
     * With no data model in the lookup, all commands are offered. Example: a configuration at
     * V0308 gets every command but MscConnect.
     */
    private Cmd.Command[] getCommands() {
        List<Cmd.Command> commands = new ArrayList<>(Arrays.asList(Cmd.Command.values()));
        // remove MSC Connect for older firmware versions
        TeraConfigDataModel teraConfigDataModel = lookupModifiable.getLookup().lookup(TeraConfigDataModel.class);
        if (teraConfigDataModel != null) {
            if (teraConfigDataModel.getConfigMetaData().getVersion() < Version.V0401) {
                commands.remove(Cmd.Command.MscConnect);
            }
        }

        return commands.toArray(Cmd.Command[]::new);
    }
    
    private void createKeyComboBox() {
        // 32 entries, 0 to 31, matching the renderer's 16 plain and 16 shifted function keys; the
        // list index equals the key value.
        final int fKeySize = 32;
        List<Integer> ids = new ArrayList<>();
        for (int idx = 0; idx < fKeySize; ++idx) {
            ids.add(idx);
        }
        cptKey.getComponent().setModel(new DefaultComboBoxModel<>(ids.toArray(Integer[]::new)));
        cptKey.getComponent().setSelectedItem(model.getCurrentKey());
    }

    @Override
    public ObjectReference<T> getObjectReference() {
        return objectReference;
    }

    @Override
    public Component getComponent() {
        return  this;
    }

    @Override
    public void updateComponent() {
        // remove previous models from lookup
        final Collection<? extends MacroKeyTableModel> c = lookupModifiable.getLookup().lookupAll(MacroKeyTableModel.class);
        for (Iterator<? extends MacroKeyTableModel> it = c.iterator(); it.hasNext();) {
            final MacroKeyTableModel m = it.next();
            lookupModifiable.removeLookupItem(m);
        }

        // add model to lookup
        lookupModifiable.addLookupItem(model);
        // With a null object, the model keeps its previous console type and id. The id passed is
        // OId + 1, the same one-based encoding as the parameter codes, so OId 0 becomes 1.
        final BaseObject object = objectReference.getObject();
        if (object != null) {
            model.setConsoleType(object instanceof ConsoleData);
            model.setCurrentId(object.getOId()+1);
        }
        
        // -1 tells the model that no key is selected when the combo holds no Integer.
        if(this.cptKey.getComponent().getSelectedItem() instanceof Integer) {
            model.setCurrentKey(Integer.class.cast(this.cptKey.getComponent().getSelectedItem()));
        }
        else {
            model.setCurrentKey(-1);
        }
    }

    @Override
    public void setForceDisabled(final boolean forceDisabled) {
        this.forceDisabled = forceDisabled;
    }

    @Override
    public boolean isForceDisabled() {
        return forceDisabled;
    }

    /**
     * Builds the first-parameter choice list for a row. The transformer field is reassigned on
     * every call and passed to the new FilterComboBoxModel, so each list keeps the transformer for
     * the command it was built for.
     */
    private static final class P1ModelProvider<T extends DataObject & BaseObject> implements ComboBoxTableCellEditor.ModelProvider {
        private final LookupModifiable lm;
        private final MacroKeyTableModel mktm;
        private ObjectTransformer transformer;

        P1ModelProvider(final LookupModifiable lm, final MacroKeyTableModel mktm) {
            this.lm = lm;
            this.mktm = mktm;
        }

        @Override
        public ComboBoxModel getModel(final JTable table, final Object value, final int row, final int column) {
            // The row's command decides which objects are offered. A missing data model, or a
            // command with no first parameter, yields null instead of a list.
            final Cmd.Command command = mktm.getMacroCmd(row);
            
            List<Integer> ints     = new ArrayList<>();
            final TeraConfigDataModel tcdm = lm.getLookup().lookup(TeraConfigDataModel.class);
            if (tcdm == null) {
                return null;
            }
            
            // Console commands list code 0 first, then the active and new consoles sorted by name,
            // each as OId + 1. Example: console B with OId 4 and console A with OId 1 give [0, 2,
            // 5].
            switch(command) {
                case Connect:
                case ConnectVideo:
                case Disconnect:
                case ConnectPrivate:           
                case Push:
                case PushVideo:
                case Get:
                case GetVideo:
                case Login:
                    transformer = new ConsoleIndexNameTransformer(lm);

                    ints.add(DISCONNECT_VALUE);
                     
                    final List<ConsoleData> consoles = new ArrayList<>(tcdm.getConfigDataManager().getConsoles(TeraConstants.Console.Status.ACTIVE, TeraConstants.Console.Status.NEW));
                    sort(consoles);
                    for (ConsoleData consoleData : consoles) {
                        ints.add(consoleData.getOId()+1);    
                    }
                    break;
                // Only real consoles can be assigned, listed after the 0 assign choice.
                case AssignCon:
                    transformer = new ConsoleIndexNameTransformer(lm);

                    ints.add(ASSIGN_VALUE);
                     
                    final List<ConsoleData> consoles2 = new ArrayList<>(tcdm.getConfigDataManager().getConsoles(TeraConstants.Console.Status.ACTIVE, TeraConstants.Console.Status.NEW));
                    sort(consoles2);
                    for (ConsoleData consoleData : consoles2) {
                        if (consoleData.isReal()) {
                            ints.add(consoleData.getOId()+1);
                        }
                    }
                    break;
                // Only virtual CPUs are listed, with no zero entry.
                case AssignCpu:
                    transformer = new CpuIndexNameTransformer(lm);

                    final List<CpuData> cpus = new ArrayList<>(tcdm.getConfigDataManager().getCpus(TeraConstants.Cpu.Status.VIRTUAL));
                    sort(cpus);
                    for (CpuData cpuData : cpus) {
                        ints.add(cpuData.getOId()+1);
                    }
                    break;
                // Only consoles that are MSC masters are listed, after the zero entry.
                case MscConnect:
                    transformer = new ConsoleIndexNameTransformer(lm);
                    ints.add(DISCONNECT_VALUE);
                     
                    final List<ConsoleData> mscConnectConsoles = new ArrayList<>(tcdm.getConfigDataManager().getConsoles(TeraConstants.Console.Status.ACTIVE, TeraConstants.Console.Status.NEW));
                    sort(mscConnectConsoles);
                    for (ConsoleData console : mscConnectConsoles) {
                        if (console.isStatusMscMaster()) {
                            ints.add(console.getOId() + 1);
                        }
                    }
                    break;
                default:
                    return null;
            }

            // The incoming cell value is selected only if it occurs in the new list, so a stored
            // code for an object no longer offered is not forced into the selection. The command
            // is stored under COMMAND so the popup renderer can read it in
            // CommandbasedObjectTransformer.prepare.
            final FilterComboBoxModel dcbm = new FilterComboBoxModel(ints, transformer);
            if (dcbm.getIndexOf(value) >= 0) {
                dcbm.setSelectedItem(value);
            }
            dcbm.putValue("COMMAND", command);
            return dcbm;
        }
        
        /**
         * Orders by getName using String.compareTo, which is case-sensitive, so uppercase names
         * come before lowercase ones. Collections.sort is stable, so objects with equal names keep
         * their incoming order.
         */
        private void sort(final List<? extends Nameable> list){
            Collections.sort(list, new Comparator<Nameable>() {
                @Override
                public int compare(Nameable c1, Nameable c2) {
                    return c1.getName().compareTo(c2.getName());
                }
            });
        }
    }
    
    /**
     * Labels first-parameter codes for display. getCommand returns the command captured by the
     * last prepare call, so prepare must run for the same cell first. Commands outside
     * VALUECOMMANDS render as null.
     */
    private static class P1ObjectTransformer extends CommandbasedObjectTransformer {
        /**
         * The commands whose column 1 carries a value; these match the cases handled by
         * P1ModelProvider.
         */
        private static final Set<Cmd.Command> VALUECOMMANDS = EnumSet.of(
                Cmd.Command.Connect,
                Cmd.Command.ConnectVideo,
                Cmd.Command.ConnectPrivate,                
                Cmd.Command.Disconnect,
                Cmd.Command.AssignCpu,
                Cmd.Command.AssignCon,
                Cmd.Command.Push,
                Cmd.Command.PushVideo,
                Cmd.Command.Get,
                Cmd.Command.GetVideo,
                Cmd.Command.Login,
                Cmd.Command.MscConnect);
        
        private final ObjectTransformer transformer = new DataObject.IdNameObjectTransformer(5, "   ");
        private final LookupModifiable lm;
        
        P1ObjectTransformer(final LookupModifiable lm, final MacroKeyTableModel mktm){
            super(mktm);
            this.lm = lm;
        }

        @Override
        public Object transform(Object value) {
            final Cmd.Command command = getCommand();
            if (!VALUECOMMANDS.contains(command)) {
                return null;
            }

            // Values that are not Integer pass through unchanged; Integer codes need the data
            // model, or the result is null.
            if(value instanceof Integer) {
                final int val = Integer.class.cast(value);
                
                TeraConfigDataModel tcdm = lm.getLookup().lookup(TeraConfigDataModel.class);
                if (tcdm == null) {
                    return null;
                }
                switch(command) {
                    case Connect:
                    case ConnectVideo:
                    case Disconnect:
                    case ConnectPrivate:            
                    case Push:
                    case PushVideo:
                    case Get:
                    case GetVideo:
                    case Login:
                    case AssignCon:
                    case MscConnect:
                        // For console-based commands, code 0 shows the current console device
                        // label. Any other code becomes an OId by subtracting one; for example,
                        // code 5 looks up console OId 4.
                        if(DISCONNECT_VALUE == val) {
                            return Bundle.MacroKeyPanel_CurrentConDevice();
                        }
                        return transformer.transform(tcdm.getConfigDataManager().getConsoleData(val - 1));
                    // CPU codes come from the virtual CPU list, which has no zero entry, so code
                    // minus one is always taken as the OId.
                    case AssignCpu:
                        return transformer.transform(tcdm.getConfigDataManager().getCpuData(val - 1));
                    default:
                        return null;
                }
            }
            else {
                return value;
            }
        }
    }
    
    /**
     * Builds the second-parameter list, mostly the counterpart of the first parameter: CPUs for
     * connect commands, users for Login, virtual consoles or real CPUs for assignments, and MSC
     * consoles for MscConnect.
     */
    private static class P2ModelProvider implements ComboBoxTableCellEditor.ModelProvider {
        private final LookupModifiable lm;
        private final MacroKeyTableModel mktm;
        private ObjectTransformer transformer;

        P2ModelProvider(final LookupModifiable lm, final MacroKeyTableModel mktm) {
            this.lm = lm;
            this.mktm = mktm;
        }

        @Override
        public ComboBoxModel getModel(final JTable table, final Object value, final int row, final int column) {
            final Cmd.Command command = mktm.getMacroCmd(row);
            
            List<Integer> ints = new ArrayList<>();
            final TeraConfigDataModel tcdm = lm.getLookup().lookup(TeraConfigDataModel.class);
            if (tcdm == null) {
                return null;
            }
            
            switch(command) {
                case Connect:
                case ConnectVideo:
                case ConnectPrivate:                              
                    transformer = new CpuIndexNameTransformer(lm);
                    ints.add(DISCONNECT_VALUE);
                   // Only plain Connect on firmware V0308 or later gets the local CPU entry
                   // (32767) after 0. Example at V0401 with a single active CPU of OId 2: [0,
                   // 32767, 3].
                   if (command == Cmd.Command.Connect && Version.greaterOrEquals(tcdm.getConfigMetaData().getVersion(), Version.V0308)) {
                        ints.add(LOCAL_CPU_VALUE);
                    }

                    // Active CPUs are copied into a list so they can be sorted.
                    final List<CpuData> cpus = new ArrayList<>();
                    for (CpuData cpuData : tcdm.getConfigDataManager().getActiveCpus()) {
                        cpus.add(cpuData);
                    }
                    sort(cpus);
                    for (CpuData cpuData : cpus) {
                        ints.add(cpuData.getOId()+1);
                    }

                    // Connect also accepts CPU groups. They are appended after the sorted CPUs and
                    // sorted only among themselves, so the two blocks are never interleaved by
                    // name.
                    if (command == Cmd.Command.Connect) {
                        final List<CpuData> groups = new ArrayList<>();
                        for (CpuData cpuData : tcdm.getConfigDataManager().getActiveCpuGroups()) {
                            groups.add(cpuData);
                        }
                        sort(groups);
                        for (CpuData cpuData : groups) {
                            ints.add(cpuData.getOId()+1);
                        }
                    }
                    break;
                    
                    
                // Login puts logout (0) and current user (32767) ahead of the active and new
                // users.
                case Login:
                    ints.add(LOGOUT_VALUE);
                    ints.add(CURRENT_USER_VALUE);
                    transformer = new UserIndexNameTransformer(lm);

                    final List<UserData> users = new ArrayList<>(tcdm.getConfigDataManager().getUsers(TeraConstants.User.Status.ACTIVE, TeraConstants.User.Status.NEW));
                    sort(users);
                    for (UserData userData : users) {
                        ints.add(userData.getOId()+1);    
                    }
                    break;
                // The second parameter of an assign-console command is a virtual console, while
                // P1ModelProvider offers the real ones.
                case AssignCon:
                    transformer = new ConsoleIndexNameTransformer(lm);

                    ints.add(ASSIGN_VALUE);
                     
                    final List<ConsoleData> consoles = new ArrayList<>(tcdm.getConfigDataManager().getConsoles(TeraConstants.Console.Status.VIRTUAL));
                    sort(consoles);
                    for (ConsoleData consoleData : consoles) {
                        ints.add(consoleData.getOId()+1);
                    }
                    break;
                // Real CPUs among the active and new ones, after the assign entry; P1ModelProvider
                // offers the virtual CPUs.
                case AssignCpu:
                    transformer = new CpuIndexNameTransformer(lm);
                    ints.add(ASSIGN_VALUE);
                     
                    final List<CpuData> cpus2 = new ArrayList<>(tcdm.getConfigDataManager().getCpus(TeraConstants.Cpu.Status.ACTIVE, TeraConstants.Cpu.Status.NEW));
                    sort(cpus2);
                    for (CpuData cpuData : cpus2) {
                        if (cpuData.isReal()) {
                            ints.add(cpuData.getOId()+1);
                        }
                    }
                    break;
                // Broader than the first column: consoles that are MSC active are listed as well
                // as MSC masters.
                case MscConnect:
                    transformer = new ConsoleIndexNameTransformer(lm);
                    ints.add(DISCONNECT_VALUE);
                     
                    final List<ConsoleData> mscConnectConsoles = new ArrayList<>(tcdm.getConfigDataManager().getConsoles(TeraConstants.Console.Status.ACTIVE, TeraConstants.Console.Status.NEW));
                    sort(mscConnectConsoles);
                    for (ConsoleData console : mscConnectConsoles) {
                        if (console.isStatusMscMaster() || console.isStatusMscActive()) {
                            ints.add((console.getOId() + 1));
                        }
                    }
                    break;
                    
                    
                default:
                    return null;
            }

            // Same selection rule and COMMAND tagging as in P1ModelProvider.
            final FilterComboBoxModel dcbm = new FilterComboBoxModel(ints, transformer);
            if (dcbm.getIndexOf(value) >= 0) {
                dcbm.setSelectedItem(value);
            }
            dcbm.putValue("COMMAND", command);
            return dcbm;
        }
        
        private void sort(final List<? extends Nameable> list){
            Collections.sort(list, new Comparator<Nameable>() {
                @Override
                public int compare(Nameable c1, Nameable c2) {
                    return c1.getName().compareTo(c2.getName());
                }
            });
        }
    }
    
    /**
     * Display side of P2ModelProvider; codes 0 and 32767 resolve to different labels depending on
     * the command.
     */
    private static class P2ObjectTransformer extends CommandbasedObjectTransformer {
        /**
         * Push, PushVideo, Get, GetVideo and Disconnect have no second parameter, so they render
         * null in column 2.
         */
        private static final Set<Cmd.Command> VALUECOMMANDS = EnumSet.of(
                Cmd.Command.Connect,
                Cmd.Command.ConnectVideo,
                Cmd.Command.ConnectPrivate,
                Cmd.Command.Login,
                Cmd.Command.AssignCpu,
                Cmd.Command.AssignCon,
                Cmd.Command.MscConnect);
        private final ObjectTransformer transformer = new ExtendedIdNameTransformer(5);
        private final LookupModifiable lm;
        
        P2ObjectTransformer(final LookupModifiable lm, final MacroKeyTableModel mktm){
            super(mktm);
            this.lm = lm;
        }

        @Override
        public Object transform(Object value) {
            final Cmd.Command command = getCommand();
            if (!VALUECOMMANDS.contains(command)) {
                return null;
            }

            if(value instanceof Integer) {
                final int val = Integer.class.cast(value);
                
                TeraConfigDataModel tcdm = lm.getLookup().lookup(TeraConfigDataModel.class);
                if (tcdm == null) {
                    return null;
                }
                
                switch(command) {
                    case Connect:
                        // Example: with Connect, 0 shows the disconnect label, 32767 the local CPU
                        // label, and 3 the CPU with OId 2. ConnectVideo and ConnectPrivate need no
                        // local CPU case because their lists never contain 32767.
                        if (DISCONNECT_VALUE == val) {
                            return  Bundle.MacroKeyPanel_DisconnectCpu();
                        }
                        if (LOCAL_CPU_VALUE == val) {
                            return Bundle.MacroKeyPanel_LocalCpu();
                        }
                        return transformer.transform(tcdm.getConfigDataManager().getCpuData(val - 1));
                    case ConnectVideo:
                    case ConnectPrivate:
                        if (DISCONNECT_VALUE == val) {
                            return Bundle.MacroKeyPanel_DisconnectCpu();
                        }
                        return transformer.transform(tcdm.getConfigDataManager().getCpuData(val -1));
                    // For Login, 0 is logout and 32767 the current user; other codes are users by
                    // OId + 1.
                    case Login:
                        if (LOGOUT_VALUE == val) {
                     
                            return Bundle.MacroKeyPanel_Logout();
                        }
                        if (CURRENT_USER_VALUE == val) {
                     
                            return Bundle.MacroKeyPanel_CurrentUser();
                        }
                        return transformer.transform(tcdm.getConfigDataManager().getUserData(val - 1));
                    case AssignCon:
                        if (ASSIGN_VALUE == val) {
                            return Bundle.MacroKeyPanel_Assign();
                        }
                        return transformer.transform(tcdm.getConfigDataManager().getConsoleData(val - 1));
                    case AssignCpu:
                        if (ASSIGN_VALUE == val) {
                            return Bundle.MacroKeyPanel_Assign();
                        }
                        return transformer.transform(tcdm.getConfigDataManager().getCpuData(val - 1));
                    // Here code 0 means disconnecting the console; ASSIGN_VALUE is compared, which
                    // equals DISCONNECT_VALUE.
                    case MscConnect:
                        if (ASSIGN_VALUE == val) {
                            return Bundle.MacroKeyPanel_DisconnectCon();
                        }
                        return transformer.transform(tcdm.getConfigDataManager().getConsoleData(val - 1));

                    default:
                        return  null;
                }
            }
            else {
                return value;
            }
        }
    }
    
    /**
     * Lets one transformer label cells of different rows by recording the command in prepare
     * before each transform. In a table cell the command comes from the row in the table model; in
     * a combo popup list it comes from the COMMAND property the model providers stored on the list
     * model. Any other information, or a list model without PropertyFeature, clears the command,
     * and the subclasses then return null.
     */
    private static abstract class CommandbasedObjectTransformer implements ObjectTransformer.Prepared {
        private final MacroKeyTableModel mktm;
        /**
         * Holds the command between prepare and the following transform calls inside a final
         * field.
         */
        private final AtomicReference<Cmd.Command> command = new AtomicReference<>();
        
        CommandbasedObjectTransformer(final MacroKeyTableModel mktm) {
            this.mktm = mktm;
        }

        @Override
        public void prepare(final ObjectTransformer.Information information) {
            if(information instanceof TableRendererInformation){
                this.command.set(mktm.getMacroCmd(TableRendererInformation.class.cast(information).getRow()));
            }
            else if(information instanceof ListRendererInformation){
                final ListModel lm = ListRendererInformation.class.cast(information).getList().getModel();
                if(lm instanceof PropertyFeature) {
                    this.command.set(PropertyFeature.class.cast(lm).getValue("COMMAND", Cmd.Command.class));
                }
                else {
                    this.command.set(null);
                }
            }
            else {
                this.command.set(null);
            }
        }
        
        protected final Cmd.Command getCommand() {
            return command.get();
        }
    }
    
    /**
     * Serves as the FilterComboBoxModel transformer for console lists. 0 becomes the
     * current-device label and any other code the console with OId code minus one; values that are
     * not Integer, or a missing data model, give null.
     */
    private static final class ConsoleIndexNameTransformer implements ObjectTransformer {
        private final DataObject.IdNameObjectTransformer transformer = new ExtendedIdNameTransformer(5);
        private final LookupModifiable lm;
        
        ConsoleIndexNameTransformer(final LookupModifiable lm) {
            this.lm = lm;
        }
        
        @Override
        public Object transform(Object value) {
            if(value instanceof Integer) {
                final int val = Integer.class.cast(value);

                if( CURRENT_CONDEVICE_VALUE == val) {
                    return Bundle.MacroKeyPanel_CurrentConDevice();
                }
                else {
                    final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
                    if (model != null) {
                        return transformer.transform(model.getConfigDataManager().getConsoleData(val - 1));
                    }
                }
            }
            return null;
        }
    }

    /**
     * 0 gives the disconnect label, 32767 the local CPU label, and other codes the CPU with OId
     * code minus one. It is also given to AssignCpu lists, where the model therefore gets the
     * disconnect text for 0 while P2ObjectTransformer shows the assign label.
     */
    private static final class CpuIndexNameTransformer implements ObjectTransformer {
        private final ExtendedIdNameTransformer transformer = new ExtendedIdNameTransformer(5);
        private final LookupModifiable lm;

        CpuIndexNameTransformer(final LookupModifiable lm) {
            this.lm = lm;
        }

        @Override
        public Object transform(Object value) {
            if(value instanceof Integer) {
                final int val = Integer.class.cast(value);
                if (DISCONNECT_VALUE == val) {
                    return Bundle.MacroKeyPanel_DisconnectCpu();
                }
                if (LOCAL_CPU_VALUE == val) {
                    return Bundle.MacroKeyPanel_LocalCpu();
                }
                else {
                    final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
                    if (model != null) {
                        return transformer.transform(model.getConfigDataManager().getCpuData(val - 1));
                    }
                }
            }
            return null;
        }
    }

    /**
     * 0 gives the logout label, 32767 the current user label, and other codes the user with OId
     * code minus one; values that are not Integer, or a missing data model, give null.
     */
    private static final class UserIndexNameTransformer implements ObjectTransformer {
        private final DataObject.IdNameObjectTransformer transformer = new DataObject.IdNameObjectTransformer(5, "   ");
        private final LookupModifiable lm;

        UserIndexNameTransformer(final LookupModifiable lm) {
            this.lm = lm;
        }

        @Override
        public Object transform(Object value) {
            if(value instanceof Integer) {
                final int val = Integer.class.cast(value);
                if (LOGOUT_VALUE == val) {
                    return Bundle.MacroKeyPanel_Logout();
                }
                if (CURRENT_USER_VALUE == val) {
                    return Bundle.MacroKeyPanel_CurrentUser();
                }
                else {
                    final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
                    if (model != null) {
                        return transformer.transform(model.getConfigDataManager().getUserData(val - 1));
                    }
                }
            }
            return null;
        }
    }

}
