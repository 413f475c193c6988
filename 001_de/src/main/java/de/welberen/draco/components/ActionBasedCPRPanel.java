/*
 * Connects the copy, paste and reset buttons of a table button panel to the actions registered as
 * action.copy, action.paste and action.reset in the ActionManager. Each button therefore runs, and
 * is enabled, exactly as its action is. The row and column indexes passed in are ignored.
 */
package de.welberen.draco.components;

import de.welberen.draco.common.panel.CopyPasteResetTableButtonPanel;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

import org.jdesktop.swingx.action.ActionManager;

public class ActionBasedCPRPanel extends CopyPasteResetTableButtonPanel {

    public ActionBasedCPRPanel(final JTable table) {
        super(table);
    }

    @Override
    protected Object createCopy(final int rowIDX, final int columnIDX, final ActionEvent ae) {
        // Fired with a null event, while reset below forwards the button's event.
        ActionManager.getInstance().getAction("action.copy").actionPerformed(null);
        // Returns null because copying is left to the action; pasteCopy in turn ignores its copy
        // argument.
        return null;
    }

    @Override
    protected void pasteCopy(final int rowIDX, final int columnIDX, final Object copy, final ActionEvent ae) {
        ActionManager.getInstance().getAction("action.paste").actionPerformed(null);
    }

    @Override
    protected void performReset(final int rowIDX, final int columnIDX, final ActionEvent ae) {
        ActionManager.getInstance().getAction("action.reset").actionPerformed(ae);
    }

    @Override
    protected boolean canCopy(final int rowIDX, final int columnIDX) {
        return ActionManager.getInstance().getAction("action.copy").isEnabled();
    }

    @Override
    protected boolean canPaste(final int rowIDX, final int columnIDX) {
        return ActionManager.getInstance().getAction("action.paste").isEnabled();
    }

    @Override
    protected boolean canReset(final int rowIDX, final int columnIDX) {
        return ActionManager.getInstance().getAction("action.reset").isEnabled();
    }
}
