/*
 * Draws one CpuDevice table cell as a panel with the preview image centred and the device icon and
 * name beneath it. One panel instance is reused for every cell, so each call restyles it and
 * refills its labels before JTable paints it.
 */
package de.welberen.draco.tera.switchpreview.scanner;

import de.welberen.draco.tera.switchpreview.CpuDevice;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a CpuDevice table cell as its preview image above its icon and name.
 */
public class CpuDeviceRenderer extends JPanel implements TableCellRenderer {
	
	private final JLabel lblPreviewImage;        // the image
	/**
	 * Bottom label showing the device icon with the device name centred under it.
	 */
	private final JLabel lblIconText;
	private final JList list;

	public CpuDeviceRenderer() 
    {
		super(new BorderLayout());
        setOpaque(true);
        // Twenty-pixel side margins and two below keep neighbouring device cells apart.
        setBorder(BorderFactory.createEmptyBorder(0, 20, 2, 20));
        
        lblPreviewImage = new JLabel();
        lblPreviewImage.setHorizontalTextPosition(JLabel.CENTER);        // center the text
        lblPreviewImage.setVerticalTextPosition(JLabel.BOTTOM);
        lblPreviewImage.setVerticalAlignment(SwingConstants.CENTER);
        lblPreviewImage.setHorizontalAlignment(SwingConstants.CENTER);
        lblPreviewImage.setPreferredSize(new Dimension(130, 60));
        
        add(lblPreviewImage, BorderLayout.CENTER);

        lblIconText = new JLabel();
        lblIconText.setHorizontalTextPosition(JLabel.CENTER);        // center the text
        lblIconText.setVerticalTextPosition(JLabel.BOTTOM);
        lblIconText.setVerticalAlignment(SwingConstants.CENTER);
        lblIconText.setHorizontalAlignment(SwingConstants.CENTER);
        
        add(lblIconText, BorderLayout.SOUTH);
        
        // only used to obtain the look and feel's selection colours
        list = new JList();
    }

	@Override
	public Component getTableCellRendererComponent(
			JTable table,
			Object value,
			boolean isSelected,
			boolean cellHasFocus,
			int rowIndex,
			int vColIndex) {

		// Selected cells take the look and feel's list selection colours; others get a white
		// background.
		if (isSelected) {
			setBackground(list.getSelectionBackground());
			setForeground(list.getSelectionForeground());
		}
		else {
			setBackground(Color.WHITE);
        }

        // Values that are not CpuDevice leave the labels as the last rendered cell set them.
        if (value instanceof CpuDevice) {
    		CpuDevice cpuDevice = (CpuDevice) value;
			lblPreviewImage.setIcon(cpuDevice.getPreviewImage());
	        lblIconText.setText(cpuDevice.getDeviceName());
	        lblIconText.setIcon(cpuDevice.getImageIcon());
        }
        
		// Returns the shared panel itself rather than a new component per cell.
		return this;
	}
}
