/*
 * Builds a form that binds a screen to one extender and sets how it is displayed. The constructor
 * takes the model's active extenders and splits them into a console-type list and a CPU-type list.
 * It sorts each list by a "device (extender)" label and places each in an option panel. The two
 * panels share one radio button group, plus a third scanner button when allowCpuScanner is true.
 * Three combo boxes below hold ratio, title position and orientation. Callers read and write all
 * choices through the getter/setter pairs, and getExtenderId falls back to -1 when no extender is
 * resolved.
 */
package de.welberen.draco.tera.switchpreview.editor;

import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.common.panel.OptionExtensionPanel;
import de.welberen.draco.components.ComboBox;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.DefaultFormPanel;
import de.welberen.draco.components.designer.Orientation;
import de.welberen.draco.tera.common.view.control.data.ScreenData;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.util.NbBundle;

public class ScreenSettingsPanel extends DefaultFormPanel {

    private final TeraConfigDataModel model;

    /**
     * Fixed at construction; it alone decides whether rbCpuScanner is ever created.
     */
    private final boolean allowCpuScanner;
    private OptionExtensionPanel<DataObject> conDevicePanel;
    private OptionExtensionPanel<DataObject> cpuMonitorPanel;

    /**
     * Stays null unless allowCpuScanner is true, so every later use checks it for null first.
     */
    private JRadioButton rbCpuScanner = null;
    private ComponentPanel<ComboBox<ScreenData.Ratio>> cpcRatio;
    private ComponentPanel<ComboBox<ScreenData.TitlePosition>> cpcTitlePosition;
    private ComponentPanel<ComboBox<Orientation>> cpcOrientation;

    private JPanel buttonPanel;

    public ScreenSettingsPanel(final TeraConfigDataModel model, final boolean allowCpuScanner) {
        this.model = model;
        this.allowCpuScanner = allowCpuScanner;

        initComponent();
    }

    /**
     * Runs once from the constructor after model is assigned, because it reads the config data
     * manager to fill both device lists.
     */
    private void initComponent() {
        Collection<ExtenderData> acticveExtenders = model.getConfigDataManager().getActiveExtenders();

        List<DataObject> conExtenders = new ArrayList<>();
        // The console and CPU tests are independent ifs, so an extender answering true to both
        // would be listed in both panels.
        for (ExtenderData extenderData : acticveExtenders) {
            if (extenderData.isConType()) {
                conExtenders.add(extenderData);
            }
        }
        sortConExtenders(conExtenders);

        List<DataObject> cpuExtenders = new ArrayList<>();
        for (ExtenderData extenderData : acticveExtenders) {
            if (extenderData.isCpuType()) {
                cpuExtenders.add(extenderData);
            }
        }
        sortCpuExtenders(cpuExtenders);

        buttonPanel = new JPanel(new GridLayout(0, 1, 5, 5));

        ButtonGroup bg = new ButtonGroup();

        // The console option starts selected, so a fresh form reports the console panel's item
        // from getExtenderId until the user switches.
        conDevicePanel = new OptionExtensionPanel<>(Bundle.ScreenSettingsPanel_conDevice(), conExtenders, new ConDeviceTransformer(), 100, 250);
        conDevicePanel.getRadioButton().setSelected(true);
        // Adding every radio button to one ButtonGroup makes selecting one option deselect the
        // others.
        bg.add(conDevicePanel.getRadioButton());
        buttonPanel.add(conDevicePanel);

        cpuMonitorPanel = new OptionExtensionPanel<>(Bundle.ScreenSettingsPanel_cpuMonitor(), cpuExtenders, new CpuDeviceTransformer(), 100, 250);
        bg.add(cpuMonitorPanel.getRadioButton());
        buttonPanel.add(cpuMonitorPanel);

        if (allowCpuScanner) {
            rbCpuScanner = new JRadioButton(Bundle.ScreenSettingsPanel_cpuScanner());
            bg.add(rbCpuScanner);
            buttonPanel.add(rbCpuScanner);
        }

        // Wraps the whole button column with a caption so it lines up with the combo boxes below.
        ScreenTypeComponent stc = new ScreenTypeComponent(buttonPanel);
        addComponent(stc);

        // Captions and values for each combo box are looked up by key in getBundle(), which is
        // ScreenData's bundle rather than this panel's.
        addComponent(cpcRatio = ComponentFactory.createComboBoxComponent(getBundle(), "ScreenData.Ratio", ScreenData.Ratio.values(), 100, 100));
        cpcRatio.setInfoVisible(false);
        cpcRatio.setToolTipEnabled(true);

        addComponent(cpcTitlePosition = ComponentFactory.createComboBoxComponent(getBundle(), "ScreenData.TitlePosition", ScreenData.TitlePosition.values(), 100, 100));
        cpcTitlePosition.setInfoVisible(false);
        cpcTitlePosition.setToolTipEnabled(true);

        addComponent(cpcOrientation = ComponentFactory.createComboBoxComponent(getBundle(), "ScreenData.Orientation", Orientation.values(), 100, 100));
        cpcOrientation.setInfoVisible(false);
        cpcOrientation.setToolTipEnabled(true);
    }

    /**
     * Sorts by the same text shape the console panel shows: "consoleName (extenderName)", or "<not
     * assigned> (extenderName)" when no console is attached. String.compareTo is case-sensitive by
     * char code. '<' is 60, above digits (48–57) and below 'A' (65). So "<not assigned> (X)" sorts
     * after "1 (Y)" but before "Alpha (Z)".
     */
    private void sortConExtenders(List<DataObject> conExtenders) {
        Collections.sort(conExtenders, new Comparator<DataObject>() {
            @Override
            public int compare(DataObject o1, DataObject o2) {
                if (o1 instanceof ExtenderData && o2 instanceof ExtenderData) {
                    ExtenderData e1 = (ExtenderData) o1;
                    ExtenderData e2 = (ExtenderData) o2;

                    String nameE1;
                    if (e1.getConsoleData() != null) {
                        nameE1 = String.format("%s (%s)", e1.getConsoleData().getName(), e1.getName());
                    } else {
                        nameE1 = String.format("<not assigned> (%s)", e1.getName());
                    }

                    String nameE2;
                    if (e2.getConsoleData() != null) {
                        nameE2 = String.format("%s (%s)", e2.getConsoleData().getName(), e2.getName());
                    } else {
                        nameE2 = String.format("<not assigned> (%s)", e2.getName());
                    }

                    return nameE1.compareTo(nameE2);
                }
                // Compares plain names when either element is not an ExtenderData.
                return o1.getName().compareTo(o2.getName());
            }
        });
    }

    /**
     * Same ordering rule as sortConExtenders, but the label uses the attached CPU's name instead
     * of the console's.
     */
    private void sortCpuExtenders(List<DataObject> cpuExtenders) {
        Collections.sort(cpuExtenders, new Comparator<DataObject>() {
            @Override
            public int compare(DataObject o1, DataObject o2) {
                if (o1 instanceof ExtenderData && o2 instanceof ExtenderData) {
                    ExtenderData e1 = (ExtenderData) o1;
                    ExtenderData e2 = (ExtenderData) o2;

                    String nameE1;
                    if (e1.getCpuData() != null) {
                        nameE1 = String.format("%s (%s)", e1.getCpuData().getName(), e1.getName());
                    } else {
                        nameE1 = String.format("<not assigned> (%s)", e1.getName());
                    }

                    String nameE2;
                    if (e2.getCpuData() != null) {
                        nameE2 = String.format("%s (%s)", e2.getCpuData().getName(), e2.getName());
                    } else {
                        nameE2 = String.format("<not assigned> (%s)", e2.getName());
                    }
                    return nameE1.compareTo(nameE2);
                }
                return o1.getName().compareTo(o2.getName());
            }
        });
    }

    @Override
    protected JPanel createContentPanel() {
        JPanel contentPanel = new JPanel();
        // Leaves 5 pixels at top and right, and the vertical layout puts 4 pixels between stacked
        // components.
        contentPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 5));
        contentPanel.setOpaque(false);
        contentPanel.setLayout(new VerticalLayout(4));
        return contentPanel;
    }

    /**
     * Resolves from ScreenData's package bundle, which is where the ScreenData.* combo keys used
     * in initComponent are found.
     */
    public final ResourceBundle getBundle() {
        return NbBundle.getBundle(ScreenData.class);
    }

    /**
     * Enabling the device panels disables and deselects the scanner button, and disabling them
     * enables and selects it. The scanner is thus the fallback choice whenever devices are
     * switched off.
     */
    public void setDevicesEnabled(boolean enabled) {
        if (conDevicePanel != null) {
            conDevicePanel.setEnabled(enabled);
            conDevicePanel.getRadioButton().setEnabled(enabled);
        }
        if (cpuMonitorPanel != null) {
            cpuMonitorPanel.setEnabled(enabled);
            cpuMonitorPanel.getRadioButton().setEnabled(enabled);
        }
        if (rbCpuScanner != null) {
            rbCpuScanner.setEnabled(!enabled);
            rbCpuScanner.setSelected(!enabled);
        }
    }

    /**
     * Returns the id of the item chosen in whichever option's radio button is selected. It returns
     * -1 when the scanner is selected, when the active panel has no item chosen, or when no option
     * is selected. For example, console option selected with extender id 7 chosen gives 7, and
     * console option selected with nothing chosen gives -1.
     */
    public int getExtenderId() {
        if (conDevicePanel.getRadioButton().isSelected()) {
            if (conDevicePanel.getSelectedItem() != null && conDevicePanel.getSelectedItem() instanceof DataObject) {
                return DataObject.class.cast(conDevicePanel.getSelectedItem()).getId();
            }
        } else if (cpuMonitorPanel.getRadioButton().isSelected()) {
            if (cpuMonitorPanel.getSelectedItem() != null && cpuMonitorPanel.getSelectedItem() instanceof DataObject) {
                return DataObject.class.cast(cpuMonitorPanel.getSelectedItem()).getId();
            }
        } else if ((rbCpuScanner != null) && rbCpuScanner.isSelected()) {
            return -1;
        }
        return -1;
    }

    /**
     * Ignores negative ids and ids the config data manager cannot resolve, leaving the form
     * unchanged. A console-type extender is checked first, so an extender of both types is shown
     * in the console panel. The matching panel is selected and enabled while the other is
     * disabled, and the scanner button is not touched.
     */
    public void setExtenderId(int extenderId) {
        if (extenderId >= 0) {
            ExtenderData extenderData = model.getConfigDataManager().getExtenderDataById(extenderId);
            if (extenderData != null) {
                if (extenderData.isConType()) {
                    conDevicePanel.setSelectedItem(extenderData);
                    conDevicePanel.setEnabled(true);
                    conDevicePanel.getRadioButton().setEnabled(true);
                    conDevicePanel.getRadioButton().setSelected(true);

                    cpuMonitorPanel.setEnabled(false);
                    cpuMonitorPanel.getRadioButton().setEnabled(false);
                    cpuMonitorPanel.getRadioButton().setSelected(false);
                } else if (extenderData.isCpuType()) {
                    cpuMonitorPanel.setSelectedItem(extenderData);
                    conDevicePanel.setEnabled(false);
                    conDevicePanel.getRadioButton().setEnabled(false);
                    conDevicePanel.getRadioButton().setSelected(false);

                    cpuMonitorPanel.setEnabled(true);
                    cpuMonitorPanel.getRadioButton().setEnabled(true);
                    cpuMonitorPanel.getRadioButton().setSelected(true);
                }
            }
        }
    }

    public ScreenData.Ratio getRatio() {
        // Class.cast lets a null selection pass through as null, but a non-Ratio item would throw
        // ClassCastException.
        return ScreenData.Ratio.class.cast(cpcRatio.getComponent().getSelectedItem());
    }

    public void setRatio(ScreenData.Ratio ratio) {
        cpcRatio.getComponent().setSelectedItem(ratio);
    }

    public ScreenData.TitlePosition getTitlePosition() {
        return ScreenData.TitlePosition.class.cast(cpcTitlePosition.getComponent().getSelectedItem());
    }

    public void setTitlePosition(ScreenData.TitlePosition titlePosition) {
        cpcTitlePosition.getComponent().setSelectedItem(titlePosition);
    }

    public Orientation getOrientation() {
        return Orientation.class.cast(cpcOrientation.getComponent().getSelectedItem());
    }

    public void setOrientation(Orientation orientation) {
        cpcOrientation.getComponent().setSelectedItem(orientation);
    }

    /**
     * Reports a preferred width of exactly 500 whatever its children need, keeping only the
     * computed height.
     */
    public static final class ContentPanel extends JPanel {

        private final static int PREFERRED_WIDTH = 500;

        @Override
        public Dimension getPreferredSize() {
            Dimension dim = super.getPreferredSize();
            dim.setSize(PREFERRED_WIDTH, dim.getHeight());
            return dim;
        }

        /**
         * Deliberately empty so no caller can override the fixed width.
         */
        @Override
        public void setPreferredSize(Dimension preferredSize) {
        }
    }

    /**
     * Produces the text shown for each console-panel entry. It gives a bundle message with console
     * and extender names, or the not-assigned message when no console is attached. A non-extender
     * DataObject shows its plain name, and any other value is returned unchanged.
     */
    private static final class ConDeviceTransformer implements ObjectTransformer {
        @Override
        public Object transform(Object value) {
            if (value instanceof ExtenderData) {
                ExtenderData extenderData = ExtenderData.class.cast(value);
                ConsoleData consoleData = extenderData.getConsoleData();
                if (consoleData != null) {
                    return Bundle.ScreenSettingsPanel_name(consoleData.getName(), extenderData.getName());
                } else {
                    return Bundle.ScreenSettingsPanel_name_notAssigned(extenderData.getName());
                }
            } else if (value instanceof DataObject) {
                return ((DataObject) value).getName();
            } else {
                return value;
            }
        }
    }

    /**
     * Same display rule as ConDeviceTransformer, but it takes the device name from the extender's
     * attached CPU.
     */
    private static final class CpuDeviceTransformer implements ObjectTransformer {
        @Override
        public Object transform(Object value) {
            if (value instanceof ExtenderData) {
                ExtenderData extenderData = ExtenderData.class.cast(value);
                CpuData cpuData = extenderData.getCpuData();
                if (cpuData != null) {
                    return Bundle.ScreenSettingsPanel_name(cpuData.getName(), extenderData.getName());
                } else {
                    return Bundle.ScreenSettingsPanel_name_notAssigned(extenderData.getName());
                }
            } else if (value instanceof DataObject) {
                return ((DataObject) value).getName();
            } else {
                return value;
            }
        }
    }
}
