/*
 * Wraps one CpuData as a list item. It is a label showing a shared CPU icon with the CPU's name
 * below it, plus a preview image and a selected flag that its owner sets. The label text is copied
 * from the name once at construction, while getDeviceName reads the current name from the CpuData
 * on every call.
 */
package de.welberen.draco.tera.switchpreview;

import de.welberen.draco.tera.datamodel.datacontainer.CpuData;

import java.io.Serializable;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import org.openide.util.ImageUtilities;

public class CpuDevice extends JLabel implements Serializable {
    private final CpuData cpuData;
    /**
     * Loaded once for the class and shared by every instance; getImageIcon returns this same icon
     * object.
     */
    private static final ImageIcon CPU_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/tera/switchpreview/resources/cpu.png", false);
    /**
     * Starts as null until an owner stores a thumbnail, so renderers must accept a missing image.
     */
    private ImageIcon previewImage;
    private boolean selected = false;

    public CpuDevice(CpuData cpuData) {
        this.cpuData = cpuData;
        setHorizontalTextPosition(JLabel.CENTER);
        setVerticalTextPosition(JLabel.BOTTOM);
        setIcon(CPU_ICON);
        setText(cpuData.getName());
        setFocusable(true);
    }

    public ImageIcon getPreviewImage() {
        return previewImage;
    }

    public void setPreviewImage(ImageIcon imageIcon) {
        this.previewImage = imageIcon;
    }

    public CpuData getCpuData() {
        return cpuData;
    }

    public String getDeviceName() {
        return cpuData.getName();
    }

    public ImageIcon getImageIcon() {
        return CPU_ICON;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
