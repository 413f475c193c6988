/*
 * Table model contract that adds a clear operation.
 */
package de.welberen.draco.tera.firmware;

import javax.swing.table.TableModel;

public interface ClearableTableModel extends TableModel {
    
    void clear();
    
}
