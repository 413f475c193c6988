/*
 * Ticks update for every editable row whose name value is exactly "EXTCON", titled from the
 * bundle.
 */
package de.welberen.draco.tera.firmware.action;

import de.welberen.draco.common.treetable.ExtOutlineView;

    public class SelectExtConAction extends AbstractSelectAction {

        public SelectExtConAction(ExtOutlineView view) {
                super(Bundle.SelectExtConAction_select(), view, "EXTCON");
         }

 
   
}
