/*
 * A detail view for a console or a user that shows its macro keys in a single tab and offers one
 * button panel with an execute action. createTabbedView builds the tabbed view and keeps the macro
 * key panel in a field. updateComponent then disables every component inside that panel after the
 * base update, so the keys are shown but cannot be edited here. Minimum and preferred size are
 * both fixed at 595 by 200.
 */
package de.welberen.draco.tera.configurationtool.panels.control.macro;

import de.welberen.draco.common.component.ComponentUtility;
import de.welberen.draco.common.data.BaseObject;
import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.ui.object.view.ObjectView;
import de.welberen.draco.common.ui.object.view.TabbedObjectView;
import de.welberen.draco.components.panel.ButtonPanel;
import de.welberen.draco.tera.common.panels.AbstractDefinitionAssignment;
import de.welberen.draco.tera.common.panels.AbstractDefinitionFormPanel;
import de.welberen.draco.tera.common.panels.DefaultButtonPanel;
import de.welberen.draco.tera.configurationtool.panels.definition.macro.MacroKeyPanel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

import org.openide.util.NbBundle;

public class MacroAssignment<T extends DataObject & BaseObject> extends AbstractDefinitionAssignment<T> {

    private static final Logger LOG = Logger.getLogger(MacroAssignment.class.getName());

    private TabbedObjectView<T> tabbedObjectView;

    /**
     * Set only in createTabbedView, and updateComponent relies on it being set before it is
     * called.
     */
    private MacroKeyPanel<T> macrosPanel;

    public MacroAssignment(final LookupModifiable lookupModifiable, final TeraConfigDataModel configDataModel, final ObjectReference<T> objectReference, final JComponent historyComponent) {
        super(configDataModel, objectReference, lookupModifiable, historyComponent);
        setMinimumSize(new Dimension(595, 200));
        setPreferredSize(new Dimension(595, 200));
    }

    @Override
    protected ObjectView<T> createTabbedView() {
        tabbedObjectView = new TabbedObjectView<>(getObjectReference());
        // The field is assigned inline, so updateComponent can later reach the same panel that the
        // tab shows; the false flag is handed to MacroKeyPanel unchanged.
        tabbedObjectView.addObjectView(NbBundle.getMessage(MacroAssignment.class, "MacroAssignment.tab.macros.text"), macrosPanel = new MacroKeyPanel<>(getLookupModifiable(), getObjectReference(), false));
        return tabbedObjectView;
    }

    @Override
    public void updateComponent() {
        super.updateComponent();
        // Runs after super, so on every update the last state applied to the key panel is
        // disabled.
        ComponentUtility.enableComponentsRecursive(macrosPanel, false);
    }

    @Override
    protected Collection<ButtonPanel> createButtonPanels() {
        final List<ButtonPanel> buttonPanels = new ArrayList<>();

        // The buttons sit in the south-east corner and share the lookup and object reference with
        // the execute action added below.
        final DefaultButtonPanel dbp = new DefaultButtonPanel(getLookupModifiable(), getObjectReference(), SwingConstants.SOUTH_EAST);
        dbp.addAction(new ExecuteMacroAction<>(getLookupModifiable(), getObjectReference()));

        buttonPanels.add(dbp);

        return buttonPanels;
    }

    @Override
    protected AbstractDefinitionFormPanel<T> getFormObjectView() {
        // Returns null, so this view supplies no form panel, only the tabbed macro view and its
        // buttons.
        return null;
    }

}
