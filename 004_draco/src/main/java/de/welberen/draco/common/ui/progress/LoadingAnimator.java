/*
 * Shows a centred, localized loading message next to the animated loader.gif that sits beside this
 * class, tagged with the client property ComponentUtility.Ignore.
 */
package de.welberen.draco.common.ui.progress;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class LoadingAnimator extends JLabel {

    public LoadingAnimator() {
        super(Bundle.LoadingAnimator_info());
        setIcon(new ImageIcon(getClass().getResource("loader.gif")));
        putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        setHorizontalAlignment(SwingConstants.CENTER);
        setVerticalAlignment(SwingConstants.CENTER);
    }

}
