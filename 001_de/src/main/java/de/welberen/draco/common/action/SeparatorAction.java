/*
 * Action whose actionPerformed does nothing, so firing it has no effect.
 */
package de.welberen.draco.common.action;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class SeparatorAction extends AbstractAction {

	@Override
	public void actionPerformed(ActionEvent e) {
		return;
	}
}
