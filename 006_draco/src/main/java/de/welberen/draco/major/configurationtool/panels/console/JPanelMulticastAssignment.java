/*
 * Lets the user pick one console and edit which other consoles follow it. The assignment is stored
 * as splitter values in the system access point data: a follower's splitter holds the master's
 * index plus one, and zero means unassigned. The combo box is rebuilt from the 16 slots when the
 * panel is shown, when name or type data change, and when the assignment model changes, and its
 * selection is then pushed into the assignment panel. SELECTION_CHANGED events delivered to the
 * listener from getSelectionChangedListener also move the selection.
 */
package de.welberen.draco.major.configurationtool.panels.console;

import de.welberen.draco.common.combobox.FilterableComboBox;
import de.welberen.draco.common.component.ComponentUtility;
import de.welberen.draco.common.panel.assign.AssignmentPanel;
import de.welberen.draco.components.Label;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.major.configurationtool.panels.assignment.AbstractAssignmentSysApName;
import de.welberen.draco.major.configurationtool.panels.assignment.Utilities;
import de.welberen.draco.major.datamodel.MajorConfigDataModel;
import de.welberen.draco.major.datamodel.MajorSwitchDataModel;
import de.welberen.draco.major.datamodel.datacontainer.ConfigData;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.openide.util.NbBundle;

final class JPanelMulticastAssignment extends JPanel {

  private final ConsoleAssignmentSysApName consoleAssignmentSysApName;
  private final ConfigData configData;

  private final FilterableComboBox jComboBoxConsole;
  private transient PropertyChangeListener selectionChangeListener = null;
  /**
   * Reused list of eligible slot indices, cleared and refilled on every updateComboBoxConsole
   * call.
   */
  private final List<Integer> consoles = new ArrayList<>();

  public JPanelMulticastAssignment(final MajorConfigDataModel configDataModel) {
    configData = configDataModel.getConfigData();

    jComboBoxConsole = new FilterableComboBox(new ConsoleObjectTransformer(configData));

    consoleAssignmentSysApName = new ConsoleAssignmentSysApName(configDataModel);

    createMainPanel(jComboBoxConsole, consoleAssignmentSysApName);

    jComboBoxConsole.addItemListener(new ItemListener() {

      @Override
      public void itemStateChanged(ItemEvent e) {
        // Only SELECTED events with a real selection pass, so the deselect event for the previous
        // item does not reset the assignment panel.
        if (ItemEvent.SELECTED == e.getStateChange() && jComboBoxConsole.getSelectedIndex() >= 0) {
          consoleAssignmentSysApName.setSelectedItem(Integer.class.cast(jComboBoxConsole.getSelectedItem()));
        }
      }

    });

    addComponentListener(new ComponentAdapter() {

      @Override
      public void componentShown(final ComponentEvent e) {
        updatePanel();
      }
    });

    configDataModel.addPropertyChangeListener(Arrays.asList("SysConfigData.SysApData.NAME", "SysConfigData.SysApData.TYPE"), new PropertyChangeListener() {

      @Override
      public void propertyChange(final PropertyChangeEvent pce) {
        updatePanel();
      }
    });

    // With a SwitchDataModel the assignment panel is made read-only.
    if (configDataModel instanceof SwitchDataModel) {
      ComponentUtility.enableComponentsRecursive(consoleAssignmentSysApName, false);
    }

    consoleAssignmentSysApName.getModel().addModelListener(new AssignmentPanel.ModelListener<Integer>() {

      @Override
      public void modelChanged(final AssignmentPanel.ModelEvent<Integer> modelEvent) {
        // The list is not rebuilt while the popup is open, so entries are not replaced while the
        // user is choosing. invokeLater defers the rebuild until the model has finished notifying
        // its listeners.
        if (!jComboBoxConsole.isPopupVisible()) {
          SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
              updatePanel();
            }
          });
        }
      }
    });
  }

  /**
   * Created once on first call; synchronized so that concurrent callers get the same instance.
   */
  public synchronized PropertyChangeListener getSelectionChangedListener() {
    if (null == selectionChangeListener) {
      selectionChangeListener = new SelectionChangeListener(this);
    }
    return selectionChangeListener;
  }

  private void createMainPanel(final JComboBox combobox, final ConsoleAssignmentSysApName assignmentPanel) {
    setOpaque(false); // = transparent
    setLayout(new BorderLayout());
    setBorder(BorderFactory.createEmptyBorder(5, 8, 0, 8));

    final JPanel panelComboBox = new JPanel(new FlowLayout(FlowLayout.LEFT));

    panelComboBox.add(new Label(NbBundle.getMessage(JPanelConsoleCONMatrix.class, "JPanelConsoleCONMatrix.labelConsole.text"))); // NOI18N
    panelComboBox.add(combobox);

    add(panelComboBox, BorderLayout.NORTH);
    add(assignmentPanel, BorderLayout.CENTER);
  }

  private void updatePanel() {
    updateComboBoxConsole();
    // With no eligible consoles, both controls are disabled and the assignment panel gets -1
    // below, because the combo box has no Integer selection.
    final boolean consolesAvailable = 0 != jComboBoxConsole.getModel().getSize();
    jComboBoxConsole.setEnabled(consolesAvailable);
    consoleAssignmentSysApName.setEnabled(consolesAvailable);

    if (jComboBoxConsole.getSelectedItem() instanceof Integer) {
      consoleAssignmentSysApName.setSelectedItem(Integer.class.cast(jComboBoxConsole.getSelectedItem()));
    } else {
      consoleAssignmentSysApName.setSelectedItem(-1);
    }
  }

  /**
   * A slot is eligible when its name is non-empty, its splitter is 0 (it follows no master) and
   * Utilities.isApSingleHead accepts it. For example, a slot with splitter 5 follows slot 4 and is
   * left out.
   */
  private void updateComboBoxConsole() {
    consoles.clear();
    for (int idx = 0; idx < 16; ++idx) {
      if (!configData.getSysConfigData().getSysApData().getName(idx).isEmpty()) {
        final int splitter = configData.getSysConfigData().getSysApData().getSplitter(idx);

        if (splitter == 0 && Utilities.isApSingleHead(configData, idx)) {
          consoles.add(idx);
        }
      }
    }

    jComboBoxConsole.setDataCollection(consoles);
    // The assignment panel's current item is kept if it is still eligible, otherwise the first
    // entry is chosen; for example, with consoles [0, 2, 7] and previous item 5, slot 0 is
    // selected.
    int selectedIdx = consoleAssignmentSysApName.getSelectedItem();

    // When no slot qualifies, the selection is left as setDataCollection set it.
    if (!consoles.isEmpty()) {
      if (!consoles.contains(selectedIdx)) {
        selectedIdx = -1;
      }
      jComboBoxConsole.setSelectedItem(selectedIdx == -1 ? consoles.get(0) : selectedIdx);
    }
  }

  /**
   * Assignment panel for the selected master that writes every assignment change back into the
   * followers' splitter values.
   */
  private static final class ConsoleAssignmentSysApName extends AbstractAssignmentSysApName {

    /**
     * Stays null unless the model is a MajorSwitchDataModel, and is passed to Utilities.isKMAccess
     * as it is.
     */
    private MajorSwitchDataModel switchDataModel;

    public ConsoleAssignmentSysApName(final MajorConfigDataModel configDataModel) {
      super(configDataModel);

      if (configDataModel instanceof MajorSwitchDataModel) {
        switchDataModel = (MajorSwitchDataModel) configDataModel;
      }

      configDataModel.addPropertyChangeListener("SwitchDataModel.SwitchMatrixData.Matrix", new PropertyChangeListener() {

        @Override
        public void propertyChange(final PropertyChangeEvent pce) {
          // After a matrix change, every slot for which isKMAccess holds loses its follower link.
          for (int idx = 0; idx < 16; ++idx) {
            if (Utilities.isKMAccess(switchDataModel, idx)) {
              getConfigData().getSysConfigData().getSysApData().setSplitter(idx, 0);
            }
          }
        }
      });

      configDataModel.addPropertyChangeListener("SysConfigData.SysApData.TYPE", new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent pce) {
          // Only indexed events name the slot whose type changed; that slot is treated as a master
          // whose followers must be released.
          if (pce instanceof IndexedPropertyChangeEvent) {
            final int masterIdx = IndexedPropertyChangeEvent.class.cast(pce).getIndex();
            for (int idx = 0; idx < 16; ++idx) {
              // Splitter minus one gives the master index; an unassigned slot yields -1 and never
              // matches. Example: slot 6 with splitter 3 gives 2, so a type change on slot 2
              // clears slot 6.
              int index = (getConfigData().getSysConfigData().getSysApData().getSplitter(idx)) - 1;
              if (masterIdx == index) {
                getConfigData().getSysConfigData().getSysApData().setSplitter(idx, 0);
              }
            }
            // The changed slot itself is also detached from any master.
            getConfigData().getSysConfigData().getSysApData().setSplitter(masterIdx, 0);
          }
        }
      });

    }

    @Override
    protected int getMatrix() {
      return getConfigData().getSysConfigData().getSysApData().getMatrix(getSelectedItem());
    }

    @Override
    protected AssignmentPanel.ModelListener<Integer> createModelListener() {
      return new AssignmentPanel.ModelListener<Integer>() {

        @Override
        public void modelChanged(final AssignmentPanel.ModelEvent<Integer> modelEvent) {
          switch (modelEvent.getType()) {
            // The old value minus the currently assigned objects gives the removed followers,
            // which are reset to 0. Every assigned one then gets master plus one. Example: old [1,
            // 4], now [4, 9], master 2: slot 1 becomes 0, and slots 4 and 9 become 3.
            case ASSIGNED:
              final List<Integer> oldValues = new ArrayList<>(modelEvent.getOldValue());
              oldValues.removeAll(getModel().getAssignedObjects());

              for (int conIDX : oldValues) {
                getConfigData().getSysConfigData().getSysApData().setSplitter(conIDX, 0);
              }

              for (int conIDX : getModel().getAssignedObjects()) {
                getConfigData().getSysConfigData().getSysApData().setSplitter(conIDX, getSelectedItem() + 1);
              }
              break;
            // Here only the assigned followers are rewritten; no removed slots are cleared.
            case AVAILABLE:
              for (int conIDX : getModel().getAssignedObjects()) {
                getConfigData().getSysConfigData().getSysApData().setSplitter(conIDX, getSelectedItem() + 1);
              }
              break;
            default:
              break;
          }
        }
      };
    }
  }

  /**
   * Forwards selection events into the panel it was created for.
   */
  private static class SelectionChangeListener implements PropertyChangeListener {

    private final JPanelMulticastAssignment jpma;

    public SelectionChangeListener(final JPanelMulticastAssignment jpma) {
      this.jpma = jpma;
    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
      if (JPanelMulticastOverview.SELECTION_CHANGED.equals(evt.getPropertyName())) {
        // The new value must be an Integer. Setting it on the assignment panel first lets
        // updateComboBoxConsole keep it, or fall back to the first console if it is not eligible.
        jpma.consoleAssignmentSysApName.setSelectedItem(((Integer) evt.getNewValue()));
        jpma.updatePanel();
      }
    }
  }
}
