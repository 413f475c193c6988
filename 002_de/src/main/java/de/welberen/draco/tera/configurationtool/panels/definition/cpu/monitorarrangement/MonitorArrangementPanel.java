/*
 * Shows and edits the multi-screen desktop settings of one CpuData: a form with total desktop
 * width, height and the Msc20x2 checkbox, and below it a monitor table and a
 * MonitorArrangementEditor. updateComponent pulls values from the first extender into the form.
 * Form edits reach Updater, which writes them into every extender of the CPU, marks the CPU as
 * internally changed and fires a table refresh. The table listener then pushes the table model's
 * extender infos into the editor. Width and height changes reported by the data model flow back
 * into the form. removeNotify detaches both listeners and drops the table model and data model.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.cpu.monitorarrangement;

import de.welberen.draco.common.feature.ConfigModeFeature;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.resources.SaveResourceBundle;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.common.ui.object.view.ObjectView;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.ui.table.editor.TextFieldTableCellEditor;
import de.welberen.draco.common.ui.table.util.CommonTableUtility;
import de.welberen.draco.common.ui.text.ResolutionTextField;
import de.welberen.draco.common.ui.text.document.NumberRangeDocument;
import de.welberen.draco.components.CheckBox;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.DefaultFormPanel;
import de.welberen.draco.components.Label;
import de.welberen.draco.components.TextField;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.MscDesktopData;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.LayoutManager;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.openide.util.NbBundle;

public class MonitorArrangementPanel extends JPanel implements ObjectView<CpuData> {

    /**
     * Passed as the upper bound of the NumberRangeDocument on both the width and height fields,
     * with 0 as the lower bound.
     */
    private static final int MAX_DESKTOP_SIZE = 16383;

    private final ObjectReference<CpuData> objectReference;
    /**
     * Not final because removeNotify sets it to null after destroying it.
     */
    private MonitorArrangementTableModel tableModel;
    /**
     * Not final because removeNotify clears it once the dimension listener is unregistered.
     */
    private TeraConfigDataModel model;
    private final LookupModifiable lm;
    private final MonitorArrangementEditor editor;

    private DefaultFormPanel form;
    /**
     * Read by updateComponent only when the model is a SwitchDataModel, where it can switch off
     * editing even in config mode.
     */
    private boolean forceDisabled = false;
    private final ComponentPanel<CheckBox> chkMultiplier;

    /**
     * Kept so removeNotify can unregister the same listener instance that the constructor
     * registered.
     */
    private PropertyChangeListener dimemsionChangeListener;
    private TableModelListener tableModelListener;

    public MonitorArrangementPanel(final LookupModifiable lm,
            final TeraConfigDataModel model,
            final ObjectReference<CpuData> objectReference) {
        super(new BorderLayout());
        this.lm = lm;
        this.objectReference = objectReference;
        this.model = model;

        // The form content uses a GridBagLayout with 10 pixels of empty space above and below;
        // each addComponent call places its field by grid column in row 0.
        form = new DefaultFormPanel() {
            @Override
            protected JPanel createContentPanel() {
                final JPanel panel = new JPanel(createFormLayoutManager());
                panel.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));
                return panel;
            }

            protected LayoutManager createFormLayoutManager() {
                return new GridBagLayout();
            }

        };
        // Only Integer values are forwarded, and the property name doubles as the form field key.
        // A width change of 1920 therefore becomes form.update("MscDesktopData.Width", 1920).
        model.addPropertyChangeListener(Arrays.asList("MscDesktopData.Width", "MscDesktopData.Height"), dimemsionChangeListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent pce) {
                if (pce.getNewValue() instanceof Integer) {
                    form.update(pce.getPropertyName(), Integer.class.cast(pce.getNewValue()));
                }
            }
        });

        final Label label = new Label(Bundle.MonitorArrangementPanel_totalDesktopResolution_title());
        form.addComponent(label, ComponentFactory.createFormGridBagConstraint(0, 0, 0d));

        // The property name given here is the key used by form.update and form.setEnabled, and it
        // is the event property name that Updater compares against.
        final ComponentPanel<TextField> tfWidth = ComponentFactory.createTfComponent(getMscDesktopDataBundle(), "MscDesktopData.Width", 50, 80);
        tfWidth.setInfoEnabled(false);
        tfWidth.setInfoVisible(false);
        tfWidth.getComponent().setDocument(new NumberRangeDocument(0, MAX_DESKTOP_SIZE));
        form.addComponent(tfWidth, ComponentFactory.createFormGridBagConstraint(1, 0, 0d));

        final ComponentPanel<TextField> tfHeight = ComponentFactory.createTfComponent(getMscDesktopDataBundle(), "MscDesktopData.Height", 50, 80);
        tfHeight.setInfoEnabled(false);
        tfHeight.setInfoVisible(false);
        tfHeight.getComponent().setDocument(new NumberRangeDocument(0, MAX_DESKTOP_SIZE));
        form.addComponent(tfHeight, ComponentFactory.createFormGridBagConstraint(2, 0, 0d));

        form.addComponent(ComponentFactory.createSpacer(30), ComponentFactory.createFormGridBagConstraint(3, 0, 0d));

        // The checkbox label gets 80 pixels when getLocale() returns the Locale.FRENCH instance,
        // otherwise 65.
        chkMultiplier = ComponentFactory.createCkbComponent(getExtenderDataBundle(), "ExtenderData.Status.Msc20x2", (getLocale() == Locale.FRENCH) ? 80 : 65);
        chkMultiplier.setInfoEnabled(false);
        chkMultiplier.setInfoVisible(false);
        chkMultiplier.setToolTipEnabled(true);
        form.addComponent(chkMultiplier, ComponentFactory.createFormGridBagConstraint(4, 0, 0.1));

        add(form, BorderLayout.NORTH);
        // Every data change from the form fields is routed to Updater, which writes it into the
        // extender data.
        form.addDataChangeListener(new Updater());

        JPanel monitorArrangementPanel = new JPanel(new BorderLayout());

        // The listener reads editor, which is assigned further down in this constructor, so the
        // table model must not fire events before that assignment.
        tableModel = new MonitorArrangementTableModel(lm, objectReference);
        tableModel.addTableModelListener(tableModelListener = new TableModelListener() {
            @Override
            public void tableChanged(final TableModelEvent e) {
                editor.update(tableModel.getExtenderInfoDatas());
            }
        });

        // Eight columns are built by hand. Columns 1 and 4 show Resolution values through
        // Transformer and edit them with a ResolutionTextField, and column 7 is a 20 pixel boolean
        // column.
        final TableColumnModel columnModel = new DefaultTableColumnModel();
        TableColumn tc;
        columnModel.addColumn(tc = CommonTableUtility.createColumn(tableModel, 0, Nameable.TRANSFORMER_NAME));
        tc.setPreferredWidth(140);
        tc.setMaxWidth(140);
        columnModel.addColumn(tc = CommonTableUtility.createColumn(tableModel, 1, new Transformer(), new TextFieldTableCellEditor(new ResolutionTextField())));
        tc.setPreferredWidth(140);
        tc.setMaxWidth(140);
        columnModel.addColumn(tc = CommonTableUtility.createColumnText(tableModel, 2));
        tc.setPreferredWidth(120);
        tc.setMaxWidth(120);
        columnModel.addColumn(tc = CommonTableUtility.createColumnText(tableModel, 3));
        tc.setPreferredWidth(120);
        tc.setMaxWidth(120);
        columnModel.addColumn(tc = CommonTableUtility.createColumn(tableModel, 4, new Transformer(), new TextFieldTableCellEditor(new ResolutionTextField())));
        tc.setPreferredWidth(140);
        tc.setMaxWidth(140);
        columnModel.addColumn(tc = CommonTableUtility.createColumnText(tableModel, 5));
        tc.setPreferredWidth(120);
        tc.setMaxWidth(120);
        columnModel.addColumn(tc = CommonTableUtility.createColumnText(tableModel, 6));
        tc.setPreferredWidth(120);
        tc.setMaxWidth(120);
        columnModel.addColumn(CommonTableUtility.createColumnBoolean(tableModel, 7, 20));

        final ExtTable table = CommonTableUtility.createTable(tableModel, columnModel);
        // Keeps the hand-built column model instead of letting the table rebuild columns from the
        // table model.
        table.setAutoCreateColumnsFromModel(false);
        final JScrollPane pane = CommonTableUtility.createTablePaneWithRowHeader(table, true, false);
        pane.setPreferredSize(new Dimension(230, 172));
        pane.setBorder(BorderFactory.createEmptyBorder());
        monitorArrangementPanel.add(pane, BorderLayout.NORTH);

        editor = new MonitorArrangementEditor(lm);
        final JScrollPane editorPanel = new JScrollPane(editor);
        editorPanel.setBorder(BorderFactory.createEmptyBorder());
        monitorArrangementPanel.add(editorPanel, BorderLayout.CENTER);

        // updateComponent returns early while the panel is not showing, so showing the panel
        // triggers the refresh that was skipped.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(final ComponentEvent e) {
                updateComponent();
            }
        });
        add(monitorArrangementPanel, BorderLayout.CENTER);
    }

    /**
     * Each cleanup block is guarded by a null check and clears its fields. A second call therefore
     * only reaches super.removeNotify.
     */
    @Override
    public void removeNotify() {
        if (tableModel != null) {
            tableModel.removeTableModelListener(tableModelListener);
            tableModelListener = null;
            tableModel.destroy();
            tableModel = null;
        }
        if (model != null) {
            model.removePropertyChangeListener(Arrays.asList("MscDesktopData.Width", "MscDesktopData.Height"), dimemsionChangeListener);
            dimemsionChangeListener = null;
            model = null;
        }
        super.removeNotify();
    }

    /**
     * Builds a new bundle wrapper on every call; it is used for the width and height field labels.
     */
    private ResourceBundle getMscDesktopDataBundle() {
        return new SaveResourceBundle(NbBundle.getBundle(MscDesktopData.class));
    }

    private ResourceBundle getExtenderDataBundle() {
        return new SaveResourceBundle(NbBundle.getBundle(ExtenderData.class));
    }

    @Override
    public ObjectReference<CpuData> getObjectReference() {
        return objectReference;
    }

    @Override
    public Component getComponent() {
        return this;
    }

    /**
     * Does nothing while the panel is not showing. With no CPU selected, every control is disabled
     * and reset to 0 or false. Otherwise, on a SwitchDataModel, all controls follow the
     * ConfigModeFeature and forceDisabled. On any other model, width, height and editor are
     * enabled and the checkbox stays disabled.
     */
    @Override
    public void updateComponent() {
        if (!isShowing()) {
            return;
        }

        if (objectReference.getObject() == null) {
            form.setEnabled("MscDesktopData.Width", false);
            form.setEnabled("MscDesktopData.Height", false);
            form.setEnabled("ExtenderData.Status.Msc20x2", false);

            form.update("MscDesktopData.Width", 0);
            form.update("MscDesktopData.Height", 0);
            form.update("ExtenderData.Status.Msc20x2", false);
            editor.setEnabled(false);
        } else {
            if (model instanceof SwitchDataModel) {
                final ConfigModeFeature configModeFeature = lm.getLookup().lookup(ConfigModeFeature.class);
                // A missing ConfigModeFeature in the lookup counts as config mode being off.
                boolean isConfigModeEnabled = configModeFeature != null && configModeFeature.isEnabled() && !isForceDisabled();

                form.setEnabled("MscDesktopData.Width", isConfigModeEnabled);
                form.setEnabled("MscDesktopData.Height", isConfigModeEnabled);
                form.setEnabled("ExtenderData.Status.Msc20x2", isConfigModeEnabled);
                editor.setEnabled(isConfigModeEnabled);
            } else {
                form.setEnabled("MscDesktopData.Width", true);
                form.setEnabled("MscDesktopData.Height", true);
                form.setEnabled("ExtenderData.Status.Msc20x2", false);
                editor.setEnabled(true);

            }

            int width = 0;
            int height = 0;
            // The checkbox shows the inverse of the first extender's Msc20x2 status. With no
            // extenders it is false and width and height stay 0. With a first extender whose
            // status is true, it is also false. Only a first extender with status false checks it.
            boolean usedMultiplier = !objectReference.getObject().getExtenderDatas().isEmpty();

            // only the first extender is relevant
            for (ExtenderData extenderData : objectReference.getObject().getExtenderDatas()) {
                if (extenderData.isStatusMsc20x2()) {
                    usedMultiplier = false;
                }
                width = extenderData.getMscDesktop1().getWidth();
                height = extenderData.getMscDesktop1().getHeight();
                break;
            }
            form.update("MscDesktopData.Width", width);
            form.update("MscDesktopData.Height", height);
            form.update("ExtenderData.Status.Msc20x2", usedMultiplier);
            // The editor is refreshed directly here as well as through the table listener, so it
            // reflects the current data even before the table refresh below runs.
            editor.update(tableModel.getExtenderInfoDatas());
        }

        final CpuData cpuData = objectReference.getObject();
        // When no CPU is selected, the table is not refreshed.
        if (cpuData != null) {
            // refresh the table off the event dispatch thread
            if (SwingUtilities.isEventDispatchThread()) {
                TeraRequestProcessor.getDefault(lm).post(() -> tableModel.fireTableDataChanged());
            } else {
                tableModel.fireTableDataChanged();
            }
        }

    }

    @Override
    public void setForceDisabled(boolean forceDisabled) {
        this.forceDisabled = forceDisabled;
    }

    @Override
    public boolean isForceDisabled() {
        return forceDisabled;
    }

    /**
     * Turns form edits into changes on the extender data. Work is moved onto the
     * TeraRequestProcessor thread, so data writes happen there rather than on the caller's thread.
     */
    private final class Updater implements PropertyChangeListener {

        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            // This event only marks an input as modified and carries no value to store.
            if ("InputComponent.modified".equals(evt.getPropertyName())) {
                return;
            }

            if (!TeraRequestProcessor.getDefault(lm).isRequestProcessorThread()) {
                TeraRequestProcessor.getDefault(lm).post(new Runnable() {
                    @Override
                    public void run() {
                        update(evt);
                    }
                });
            } else {
                update(evt);
            }
        }

        /**
         * Applies the edited value to every extender of the current CPU, not only the first one
         * shown in the form. Each write is wrapped in a threshold swap: set the UI-local
         * threshold, change the value, then restore the previous threshold.
         */
        private void update(final PropertyChangeEvent evt) {
            if (null != objectReference.getObject()) {
                boolean changed = false;
                for (ExtenderData extenderData : objectReference.getObject().getExtenderDatas()) {
                    if ("MscDesktopData.Width".equals(evt.getPropertyName())) {
                        final MscDesktopData mscDesktop1 = extenderData.getMscDesktop1();
                        Threshold oldThreshold = mscDesktop1.getThreshold();
                        mscDesktop1.setThreshold(MscDesktopData.THRESHOLD_UI_LOCAL_CHANGES);
                        int width = 0;
                        try {
                            // A value that does not parse as an integer is stored as 0. For
                            // example, "1920" gives 1920 and "abc" gives 0.
                            width = Integer.valueOf(evt.getNewValue().toString());
                        } catch (final NumberFormatException ex) {
                            // ignore
                        }
                        mscDesktop1.setWidth(width);
                        mscDesktop1.setThreshold(oldThreshold);

                        // The second desktop gets the same width only when its XMax is non-zero;
                        // otherwise it is left untouched.
                        if (extenderData.getMscDesktop2().getXMax() != 0) {
                            final MscDesktopData mscDesktop2 = extenderData.getMscDesktop2();
                            oldThreshold = mscDesktop2.getThreshold();
                            mscDesktop2.setThreshold(MscDesktopData.THRESHOLD_UI_LOCAL_CHANGES);
                            mscDesktop2.setWidth(width);
                            mscDesktop2.setThreshold(oldThreshold);
                        }
                        changed = true;
                    } else if ("MscDesktopData.Height".equals(evt.getPropertyName())) {
                        final MscDesktopData mscDesktop1 = extenderData.getMscDesktop1();
                        Threshold oldThreshold = mscDesktop1.getThreshold();
                        mscDesktop1.setThreshold(ExtenderData.THRESHOLD_UI_LOCAL_CHANGES);
                        int height = 0;
                        try {
                            height = Integer.valueOf(evt.getNewValue().toString());
                        } catch (final NumberFormatException ex) {
                            // ignore
                        }
                        mscDesktop1.setHeight(height);
                        mscDesktop1.setThreshold(oldThreshold);

                        // The second desktop follows the new height only when its XMax is
                        // non-zero, as in the width branch.
                        if (extenderData.getMscDesktop2().getXMax() != 0) {
                            final MscDesktopData mscDesktop2 = extenderData.getMscDesktop2();
                            oldThreshold = mscDesktop2.getThreshold();
                            mscDesktop2.setThreshold(ExtenderData.THRESHOLD_UI_LOCAL_CHANGES);
                            mscDesktop2.setHeight(height);
                            mscDesktop2.setThreshold(oldThreshold);
                        }
                        changed = true;
                    } else if ("ExtenderData.Status.Msc20x2".equals(evt.getPropertyName())) {
                        Threshold oldThreshold = extenderData.getThreshold();
                        extenderData.setThreshold(ExtenderData.THRESHOLD_UI_LOCAL_CHANGES);
                        // Inverts the checkbox back into the status, matching updateComponent.
                        // Checked stores false, and unchecked or a non-Boolean value stores true.
                        extenderData.setStatusMsc20x2(!Boolean.TRUE.equals(evt.getNewValue()));
                        extenderData.setThreshold(oldThreshold);
                        changed = true;
                    }
                }
                // changed is true only if the CPU has at least one extender and the event named
                // one of the three known properties. Any other property name leaves the data and
                // the table untouched.
                if (changed && MonitorArrangementPanel.this.objectReference.getObject() != null) {
                    Threshold oldThreshold = MonitorArrangementPanel.this.objectReference.getObject().getThreshold();
                    MonitorArrangementPanel.this.objectReference.getObject().setThreshold(CpuData.THRESHOLD_UI_LOCAL_CHANGES);
                    // The internal-change flag on the CPU is set under the UI-local threshold,
                    // which is then restored the same way as for the extender writes.
                    MonitorArrangementPanel.this.objectReference.getObject().setInternalChange(true);
                    MonitorArrangementPanel.this.objectReference.getObject().setThreshold(oldThreshold);

                    // This refresh reaches the table listener, which redraws the editor from the
                    // updated extender infos.
                    tableModel.fireTableDataChanged();
                }
            }
        }

    }

    /**
     * Renders cell values for the resolution columns. A Resolution becomes its resolution string.
     */
    private static final class Transformer implements ObjectTransformer {

        @Override
        public Object transform(final Object o) {
            if (o instanceof MonitorArrangementTableModel.Resolution) {
                return MonitorArrangementTableModel.Resolution.class.cast(o).getResolutionString();
            }

            // Any other value is cast to String. A null passes through as null, and a non-String
            // value would throw ClassCastException.
            return String.class.cast(o);
        }

    }

}
