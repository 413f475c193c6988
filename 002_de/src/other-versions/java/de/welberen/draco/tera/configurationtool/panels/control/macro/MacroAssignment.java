/*
 * Detail view for a selected console or user that shows its macro keys in a single tab, read-only,
 * with one button panel carrying an execute-macro action. The base assignment builds the tabbed
 * view through createTabbedView and the buttons through createButtonPanels. Both get the same
 * lookup and object reference, so they follow the same selection.
 */
package de.welberen.draco.tera.configurationtool.panels.control.macro;

import de.welberen.draco.common.data.BaseObject;
import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.ui.component.ComponentUtility;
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

import javax.swing.JComponent;

import org.openide.util.NbBundle;

public class MacroAssignment<T extends DataObject & BaseObject> extends AbstractDefinitionAssignment<T> {

    private final static System.Logger LOG = System.getLogger(MacroAssignment.class.getName());
    
    private TabbedObjectView<T> tabbedObjectView;
    private MacroKeyPanel<T> macrosPanel;

    public MacroAssignment(final LookupModifiable lookupModifiable, final TeraConfigDataModel model, final ObjectReference<T> objectReference,
            final JComponent historyComponent) {
        super(model, objectReference, lookupModifiable, historyComponent);
        // Minimum and preferred size are both 595 by 200, so layouts cannot shrink the view below
        // its default.
        setMinimumSize(new Dimension(595, 200));
        setPreferredSize(new Dimension(595, 200));
    }

    @Override
    protected ObjectView<T> createTabbedView() {
        tabbedObjectView = new TabbedObjectView<>(getObjectReference());
        // macrosPanel is assigned inside this call so updateComponent can later reach the same
        // panel instance.
        tabbedObjectView.addObjectView(NbBundle.getMessage(MacroAssignment.class, "MacroAssignment.tab.macros.text"),
                macrosPanel = new MacroKeyPanel<>(getLookupModifiable(), getObjectReference(), false));

        return tabbedObjectView;
    }
    
    @Override
    public void updateComponent() {
        super.updateComponent();
        // Runs after the base update so any enabling done there is undone; the macro keys stay
        // display-only here. It depends on createTabbedView having set macrosPanel first.
        ComponentUtility.enableComponentsRecursive(macrosPanel, false);
    }
    
    @Override
    protected Collection<ButtonPanel> createButtonPanels() {
        final List<ButtonPanel> buttonPanels = new ArrayList<>();
        final DefaultButtonPanel dbp = new DefaultButtonPanel<>(getLookupModifiable(), getObjectReference(), 4);
        // The execute action shares this view's object reference, so it acts on whatever object is
        // currently selected.
        dbp.addAction(new ExecuteMacroAction<>(getLookupModifiable(), getObjectReference()));
        buttonPanels.add(dbp);
        return buttonPanels;
    }
    
    @Override
    protected AbstractDefinitionFormPanel<T> getFormObjectView() {
        return null;
    }
}
