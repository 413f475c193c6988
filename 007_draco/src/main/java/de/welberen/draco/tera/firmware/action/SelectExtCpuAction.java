/*
 * Ticks update for every editable row whose name value is exactly "EXTCPU", titled from the
 * bundle.
 */
package de.welberen.draco.tera.firmware.action;

import de.welberen.draco.common.treetable.ExtOutlineView;

    public class SelectExtCpuAction extends AbstractSelectAction {

        public SelectExtCpuAction(ExtOutlineView view) {
                super(Bundle.SelectExtCpuAction_select(), view, "EXTCPU");
         }

 
   
}
