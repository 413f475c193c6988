/*
 * Lays out a caption of fixed width beside or above a supplied component in a GridBagLayout. An
 * empty filler label in column 2 absorbs all extra width, so caption and component stay packed to
 * the left. The one-argument constructor uses the bundle caption, a 100-pixel caption width and
 * the side-by-side arrangement.
 */
package de.welberen.draco.tera.switchpreview.editor;

import de.welberen.draco.common.ui.layout.GridBagConstraintsBuilder;
import de.welberen.draco.components.Label;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ScreenTypeComponent extends JPanel {
    
    private final static String NAME = "ScreenTypeComponent.Device";
    
    private final Label lblName;
    
    public ScreenTypeComponent(JComponent component) {
        this(Bundle.ScreenTypeComponent_Type(), 100, true, component);
    }
    
    public ScreenTypeComponent(String label, int labelWidth, boolean horizontal, JComponent component) {
        super(new GridBagLayout());
        setOpaque(false);
        setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
        setName(NAME);

        // Width is reapplied whenever updateUI runs. After a look-and-feel change the caption
        // keeps labelWidth, and its height follows the new preferred height.
        lblName = new Label(label) {
            @Override
            public void updateUI() {
                super.updateUI();
                Dimension size = new Dimension(labelWidth, getPreferredSize().height);
                setMinimumSize(size);
                setMaximumSize(size);
                setPreferredSize(size);
            }
        };
        GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder(0, 0).fill(GridBagConstraints.VERTICAL);
        add(lblName, gbcb.build());

        // Horizontal puts the component in cell (1,0) right of the caption; vertical puts it in
        // (0,1) under it.
        gbcb = new GridBagConstraintsBuilder(horizontal ? 1 : 0, horizontal ? 0 : 1).anchor(GridBagConstraints.NORTH).fill(GridBagConstraints.BOTH);
        add(component, gbcb.build());
        
        // Weight 1.0 on this empty label takes all spare horizontal space; the other cells have
        // none.
        gbcb = new GridBagConstraintsBuilder(2, 0).gridwidth(GridBagConstraints.REMAINDER).gridheight(GridBagConstraints.REMAINDER).weightx(1.0).anchor(GridBagConstraints.WEST).fill(GridBagConstraints.BOTH);
        add(new JLabel(), gbcb.build());
    }
}
