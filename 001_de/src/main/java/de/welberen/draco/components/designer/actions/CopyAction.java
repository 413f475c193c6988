/*
 * The action holds no copy logic of its own: it only raises an event on the given DrawObject, and
 * whatever listens there for PROPERTY_COPY does the copying.
 */
package de.welberen.draco.components.designer.actions;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.components.designer.DrawObject;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * Löst den Kopiervorgang über ein PropertyChange-Event des {@link DrawObject} aus.
 */
public class CopyAction extends AbstractConvenienceAction {

    public static final String PROPERTY_COPY = "CopyAction.Copy";

    public final static String ID = "action.copy";

    private final DrawObject drawObject;
    
    public CopyAction(final DrawObject drawObject) {
        super(Bundle.CopyAction_title());
        setActionCommand(ID);
        // Combines C with the platform's menu shortcut modifier, for example Ctrl+C on Windows and
        // Linux or Command+C on macOS.
        setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        this.drawObject = drawObject;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Old value false and new value true differ, so PropertyChangeSupport delivers the event
        // on every trigger; equal values would be suppressed.
        drawObject.getPropertyChangeSupport().firePropertyChange(PROPERTY_COPY, false, true);
    }

}
