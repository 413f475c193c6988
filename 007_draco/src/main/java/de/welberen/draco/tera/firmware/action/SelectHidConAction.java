/*
 * Ticks update for every editable row whose name value is exactly "HIDCON", titled from the
 * bundle.
 */
package de.welberen.draco.tera.firmware.action;

import de.welberen.draco.common.treetable.ExtOutlineView;

  public class SelectHidConAction extends AbstractSelectAction {

        public SelectHidConAction(ExtOutlineView view) {
                super(Bundle.SelectHidConAction_select(), view, "HIDCON");
         }

 
   
}
