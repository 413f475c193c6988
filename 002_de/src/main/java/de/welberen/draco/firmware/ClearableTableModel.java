/*
 * Table model contract that adds clear() and destroy() to TableModel.
 */
package de.welberen.draco.firmware;

import javax.swing.table.TableModel;

public interface ClearableTableModel extends TableModel {

    public void clear();

    public void destroy();

}
