/*
 * Shows an object's macro keys in a tabbed detail view with one tab, plus a button panel whose
 * action executes a macro. createTabbedView builds the tab and stores the MacroKeyPanel in a
 * field. updateComponent then disables that panel after each superclass update, so updateComponent
 * depends on createTabbedView having run first. getFormObjectView returns null, so this assignment
 * supplies no form view.
 */
package de.welberen.draco.tera.configurationtool.panels.control.macro;

import de.welberen.draco.common.component.ComponentUtility;
import de.welberen.draco.common.data.BaseObject;
import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.object.view.ObjectView;
import de.welberen.draco.common.object.view.TabbedObjectView;
import de.welberen.draco.tera.common.panels.AbstractDefinitionAssignment;
import de.welberen.draco.tera.common.panels.AbstractDefinitionFormPanel;
import de.welberen.draco.tera.common.panels.ButtonPanel;
import de.welberen.draco.tera.common.panels.DefaultButtonPanel;
import de.welberen.draco.tera.configurationtool.panels.definition.macro.MacroKeyPanel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JComponent;

import org.openide.util.NbBundle;

/**
 * Use to display the {@link TabbedObjectView} with all definition-panes we need for a
 * {@link AbstractDefinitionAssignment}
 * @see ButtonPanel
 * @see DefaultButtonPanel
 * @see TabbedObjectView
 */
public class MacroAssignment<T extends DataObject & BaseObject> extends AbstractDefinitionAssignment<T> {

    private static final Logger LOG = Logger.getLogger(MacroAssignment.class.getName());
    private TabbedObjectView<T> tabbedObjectView;
    private MacroKeyPanel<T> macrosPanel;

    public MacroAssignment(final LookupModifiable lookupModifiable, final TeraConfigDataModel configDataModel, ObjectReference<T> objectReference, final JComponent historyComponent) {

        super(configDataModel, objectReference, lookupModifiable, historyComponent);
        // Minimum and preferred size are both fixed at 595 by 200 pixels.
        setMinimumSize(new Dimension(595, 200));
        setPreferredSize(new Dimension(595, 200));
    }

    @Override
    protected ObjectView<T> createTabbedView() {
        tabbedObjectView = new TabbedObjectView<>(getObjectReference());
        // The tab title uses the same key as Bundle.MacroAssignment_tab_macros_text, so renaming
        // that key affects both.
        tabbedObjectView.addObjectView(NbBundle.getMessage(MacroAssignment.class, "MacroAssignment.tab.macros.text"), macrosPanel = new MacroKeyPanel<>(getLookupModifiable(), getObjectReference(), false));
        return tabbedObjectView;
    }

    @Override
    public void updateComponent() {
        super.updateComponent();
        // Disabling after super.updateComponent means the macro key panel is left non-editable at
        // the end of every update. The macros can be viewed here, but changes happen only through
        // the executing action.
        ComponentUtility.enableComponentsRecursive(macrosPanel, false);
    }

    @Override
    protected Collection<ButtonPanel> createButtonPanels() {
        List<ButtonPanel> buttonPanels = new ArrayList<>();
        DefaultButtonPanel dbp = new DefaultButtonPanel<T>(getObjectReference(), 4);
        dbp.addAction(new ExecuteMacroAction<T>(getLookupModifiable(), getObjectReference()));
        // The returned list always holds exactly one button panel, carrying the ExecuteMacroAction
        // for the current object reference.
        buttonPanels.add(dbp);
        return buttonPanels;
    }

    @Override
    protected AbstractDefinitionFormPanel<T> getFormObjectView() {
        return null;
    }

}
