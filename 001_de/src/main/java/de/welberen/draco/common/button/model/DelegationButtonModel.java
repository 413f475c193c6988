/*
 * Presents a Swing ButtonModel that forwards every read, write and listener call unchanged to one
 * model fixed at construction. No state is kept here: selection, pressed, armed, rollover,
 * enabled, mnemonic, action command, group and listeners all live in the wrapped model. Changes
 * made through this wrapper and changes made directly on the wrapped model are therefore seen by
 * both. The class is not final, so a subclass can override single methods and leave the rest
 * forwarded.
 */
package de.welberen.draco.common.button.model;

import java.awt.event.ActionListener;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.event.ChangeListener;

import org.openide.util.Parameters;

/**
 * Delegation wrapper, does nothing more then overtake all implemented
 * methods to a button model.
 */
public class DelegationButtonModel implements ButtonModel {
    /**
     * The single target of every call. It is final and checked for null in the constructor, so no
     * forwarding method needs its own null check.
     */
    private final ButtonModel buttonModel;

    // <editor-fold defaultstate="collapsed" desc="CONSTRUCTOR">
    public DelegationButtonModel(ButtonModel buttonModel) {
        // A missing model is rejected here, at construction, instead of on the first forwarded
        // call.
        Parameters.notNull("buttonModel", buttonModel);
        this.buttonModel = buttonModel;
    }
    // </editor-fold>

    @Override
    public Object[] getSelectedObjects() {
        return buttonModel.getSelectedObjects();
    }

    @Override
    public void setSelected(boolean b) {
        buttonModel.setSelected(b);
    }

    @Override
    public void setRollover(boolean b) {
        buttonModel.setRollover(b);
    }

    @Override
    public void setPressed(boolean b) {
        buttonModel.setPressed(b);
    }

    @Override
    public void setMnemonic(int i) {
        buttonModel.setMnemonic(i);
    }

    @Override
    public void setGroup(ButtonGroup bg) {
        buttonModel.setGroup(bg);
    }

    @Override
    public void setEnabled(boolean b) {
        buttonModel.setEnabled(b);
    }

    @Override
    public void setArmed(boolean b) {
        buttonModel.setArmed(b);
    }

    @Override
    public void setActionCommand(String string) {
        buttonModel.setActionCommand(string);
    }

    @Override
    public void removeItemListener(ItemListener il) {
        buttonModel.removeItemListener(il);
    }

    @Override
    public void removeChangeListener(ChangeListener cl) {
        buttonModel.removeChangeListener(cl);
    }

    @Override
    public void removeActionListener(ActionListener al) {
        buttonModel.removeActionListener(al);
    }

    @Override
    public boolean isSelected() {
        return buttonModel.isSelected();
    }

    @Override
    public boolean isRollover() {
        return buttonModel.isRollover();
    }

    @Override
    public boolean isPressed() {
        return buttonModel.isPressed();
    }

    @Override
    public boolean isEnabled() {
        return buttonModel.isEnabled();
    }

    @Override
    public boolean isArmed() {
        return buttonModel.isArmed();
    }

    @Override
    public int getMnemonic() {
        return buttonModel.getMnemonic();
    }

    @Override
    public String getActionCommand() {
        return buttonModel.getActionCommand();
    }

    /**
     * Listeners are stored by the wrapped model. A listener added through this wrapper can be
     * removed directly on the wrapped model with the same instance, and the reverse also works.
     */
    @Override
    public void addItemListener(ItemListener il) {
        buttonModel.addItemListener(il);
    }

    @Override
    public void addChangeListener(ChangeListener cl) {
        buttonModel.addChangeListener(cl);
    }

    @Override
    public void addActionListener(ActionListener al) {
        buttonModel.addActionListener(al);
    }
}
