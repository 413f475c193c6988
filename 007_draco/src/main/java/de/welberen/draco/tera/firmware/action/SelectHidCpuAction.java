/*
 * Ticks update for every editable row whose name value is exactly "HIDCPU", titled from the
 * bundle.
 */
package de.welberen.draco.tera.firmware.action;

import de.welberen.draco.common.treetable.ExtOutlineView;

    public class SelectHidCpuAction extends AbstractSelectAction {

        public SelectHidCpuAction(ExtOutlineView view) {
                super(Bundle.SelectHidCpuAction_select(), view, "HIDCPU");
         }

 
   
}
