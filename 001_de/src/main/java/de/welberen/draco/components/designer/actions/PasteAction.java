/*
 * The action holds no paste logic of its own: it only raises an event on the given DrawObject, and
 * whatever listens there for PROPERTY_PASTE does the pasting.
 */
package de.welberen.draco.components.designer.actions;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.components.designer.DrawObject;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * Löst das Einfügen über ein PropertyChange-Event des {@link DrawObject} aus.
 */
public class PasteAction extends AbstractConvenienceAction {

    public static final String PROPERTY_PASTE = "PasteAction.Paste";

    public final static String ID = "action.paste";

    private final DrawObject drawObject;    

    public PasteAction(final DrawObject drawObject) {
        super(Bundle.PasteAction_title());
        setActionCommand(ID);
        // Combines V with the platform's menu shortcut modifier, for example Ctrl+V on Windows and
        // Linux or Command+V on macOS.
        setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        this.drawObject = drawObject;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Old value false and new value true differ, so PropertyChangeSupport delivers the event
        // on every trigger; equal values would be suppressed.
        drawObject.getPropertyChangeSupport().firePropertyChange(PROPERTY_PASTE, false, true);
    }

}
