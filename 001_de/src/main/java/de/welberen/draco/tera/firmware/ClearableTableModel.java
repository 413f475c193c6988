/*
 * Adds clear and destroy operations to a Swing TableModel.
 */
package de.welberen.draco.tera.firmware;

import javax.swing.table.TableModel;

public interface ClearableTableModel extends TableModel {

    public void clear();
    
    public void destroy();
    
}
