/*
 * The action holds no cutting logic of its own: it only raises an event on the given DrawObject,
 * and whatever listens there for PROPERTY_CUT does the work.
 */
package de.welberen.draco.components.designer.actions;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.components.designer.DrawObject;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * Löst das Ausschneiden über ein PropertyChange-Event des {@link DrawObject} aus.
 */
public class CutAction extends AbstractConvenienceAction {

    public static final String PROPERTY_CUT = "CutAction.Cut";

    public final static String ID = "action.cut";

    private final DrawObject drawObject;

    public CutAction(final DrawObject drawObject) {
        super(Bundle.CutAction_title());
        setActionCommand(ID);
        // Combines X with the platform's menu shortcut modifier, for example Ctrl+X on Windows and
        // Linux or Command+X on macOS.
        setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        this.drawObject = drawObject;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Old value false and new value true differ, so PropertyChangeSupport delivers the event
        // on every trigger; equal values would be suppressed.
        drawObject.getPropertyChangeSupport().firePropertyChange(PROPERTY_CUT, false, true);
    }

}
