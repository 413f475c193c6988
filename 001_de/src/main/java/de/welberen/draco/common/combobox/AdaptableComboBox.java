/*
 * Lets the popup list of a combo box be wider or narrower than the box itself by reporting a
 * separate width from getSize, except while the box lays out its own children. A popup width of 0
 * means no override, so getSize returns the real size.
 */
package de.welberen.draco.common.combobox;

import java.awt.Dimension;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * A combo box whose popup list can be given its own width via
 * {@link #setPopupWidth(int)}, independent of the width of the combo box.
 */
public class AdaptableComboBox extends JComboBox {

    private static final long serialVersionUID = 37352376483L;

    private int popupWidth = 0;

    /**
     * True only inside doLayout, so the editor and arrow button are still placed using the real
     * width.
     */
    private transient boolean isLayingOut = false;

    public AdaptableComboBox() {
        this(new DefaultComboBoxModel());
    }

    public AdaptableComboBox(final Object[] values) {
        this(new DefaultComboBoxModel(values));
    }

    public AdaptableComboBox(final ComboBoxModel aModel) {
        super(aModel);
        setMaximumRowCount(12);
    }

    @Override
    public void doLayout() {
        try {
            this.isLayingOut = true;
            super.doLayout();
        } finally {
            this.isLayingOut = false;
        }
    }

    @Override
    public Dimension getSize() {
        final Dimension dim = super.getSize();
        // Outside layout, every caller of getSize sees the popup width as soon as it is non-zero.
        if (!this.isLayingOut && 0 != popupWidth) {
            dim.width = this.popupWidth;
        }
        return dim;
    }

    public int getPopupWidth() {
        return this.popupWidth;
    }

    public void setPopupWidth(final int aWidth) {
        this.popupWidth = aWidth;
    }

}
