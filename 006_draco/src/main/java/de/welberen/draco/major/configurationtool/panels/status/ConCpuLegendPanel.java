/*
 * Right-aligned row of three legend labels for video-only, full KVM and keyboard/mouse-only
 * access, each coloured with the matching AbstractPortStatusPanel colour. It holds no state and is
 * placed below the status table by AbstractPortStatusPanel.init.
 */
package de.welberen.draco.major.configurationtool.panels.status;

import de.welberen.draco.components.Label;

import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.openide.util.NbBundle;

final class ConCpuLegendPanel extends JPanel {

    public ConCpuLegendPanel() {
        // Ten pixels of horizontal gap between labels and none vertically.
        super(new FlowLayout(FlowLayout.RIGHT, 10, 0));

        final JLabel legendVideo = new Label(NbBundle.getMessage(ConCpuLegendPanel.class, "ConCpuLegendPanel.labelVideoOnly.text"));
        final JLabel legendVideoKeyboardMouse = new Label(NbBundle.getMessage(ConCpuLegendPanel.class, "ConCpuLegendPanel.labelKvmAccess.text"));
        final JLabel legendKeyboardMouse = new Label(NbBundle.getMessage(ConCpuLegendPanel.class, "ConCpuLegendPanel.labelKmInCpOnly.text"));

        add(legendVideo);
        add(legendVideoKeyboardMouse);
        add(legendKeyboardMouse);

        configure(legendVideo, AbstractPortStatusPanel.COLOR_MON);
        configure(legendVideoKeyboardMouse, AbstractPortStatusPanel.COLOR_MON_KM);
        configure(legendKeyboardMouse, AbstractPortStatusPanel.COLOR_KM);
    }

    /**
     * Only the foreground carries the legend colour; the label is made opaque, centred both ways
     * and given a two-pixel empty margin.
     */
    private void configure(final JLabel label, final Color fg) {
        label.setOpaque(true);
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setVerticalAlignment(SwingConstants.CENTER);
        label.setForeground(fg);
        label.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    }
}
