package de.welberen.draco.common.table.editor;

import javax.swing.JCheckBox;

/**
 * <code>TableCellEditor</code>, which uses a <code>JCheckBox</code>
 * to edit.<br><br>
 * The selection of the table is restored after editing.
 */
public final class CheckBoxTableCellEditor extends SelectionResistantCellEditor {

    /**
     * Fixed serialization id, so serialized forms stay compatible while the class shape is
     * unchanged.
     */
    private static final long serialVersionUID = 8251487192L;

    /**
     * Default constructor. Initializes its superclass
     * and sets the alignment of the checkbox to
     * <code>JCheckBox.CENTER</code>.
     */
    public CheckBoxTableCellEditor() {  
        // The superclass constructor for a JCheckBox installs no EditorUtility handlers. Commit
        // and cancel are left to DefaultCellEditor.
        super(new JCheckBox());
        // JCheckBox defaults to leading alignment. Centering places the box in the middle of the
        // cell.
        getComponent().setHorizontalAlignment(JCheckBox.CENTER);
    }

    @Override
    public JCheckBox getComponent() {
        // The cast cannot fail, because the only constructor passes a JCheckBox.
        return JCheckBox.class.cast(super.getComponent());
    }
}
