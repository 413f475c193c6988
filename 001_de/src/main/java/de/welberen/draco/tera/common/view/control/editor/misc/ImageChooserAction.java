/*
 * Popup-menu action that replaces an image object's picture with a JPG or PNG file chosen by the
 * user. It shows a JFileChooser limited by the nested ImageFileFilter and decodes the approved
 * file with ImageIO. It then stores the image, resizes the object to the image's pixel size and
 * fires a property change.
 */
package de.welberen.draco.tera.common.view.control.editor.misc;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.action.filechooser.JpgExtension;
import de.welberen.draco.common.action.filechooser.PngExtension;
import de.welberen.draco.tera.common.view.control.editor.EditorMainFrame;

import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.openide.util.Exceptions;

public class ImageChooserAction extends AbstractConvenienceAction {

    public static final String PROPERTY_IMAGE = "ImageChooserAction.settings";
    public static final String ID = "action.imageChooserAction";
    private final Image image;

    public ImageChooserAction(final Image image) {
        super(Bundle.ImageChooserAction_title());
        this.image = image;
        setActionCommand(ID);
        setShortDescription(Bundle.ImageChooserAction_title());
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        SwingUtilities.invokeLater(() -> {
            final EditorMainFrame parent = image.getLookupModifiable().getLookup().lookup(EditorMainFrame.class);
            final JFileChooser fc = new JFileChooser();
            // Keeps the dialog title showing the current directory whenever the directory or the
            // dialog type changes.
            fc.addPropertyChangeListener((pce) -> {
                if ("directoryChanged".equals(pce.getPropertyName()) || "DialogTypeChangedProperty".equals(pce.getPropertyName())) {
                    fc.setDialogTitle(fc.getCurrentDirectory().toString());
                }
            });
            // Both files and directories may be selected; with the accept-all filter disabled,
            // ImageFileFilter is the only filter offered.
            fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            fc.setAcceptAllFileFilterUsed(false);
            fc.setFileFilter(new ImageFileFilter());
            fc.setMultiSelectionEnabled(false);
            fc.setLocale(Locale.getDefault());
            final int state = fc.showDialog(parent, Bundle.ImageChooserAction_dialog_open());
            if (JFileChooser.APPROVE_OPTION == state) {
                try {
                    final BufferedImage img = ImageIO.read(fc.getSelectedFile());
                    // ImageIO returns null for files it cannot decode
                    if (img != null) {
                        // The object takes the image's own size, for example a 640 by 480 file
                        // sets width 640 and height 480 in place of the previous size.
                        image.getData().setImage(img);
                        image.getData().setWidth(img.getWidth());
                        image.getData().setHeight(img.getHeight());
                    }
                } catch (IOException ex) {
                    // A read failure is only logged; the object keeps its previous image and size.
                    Exceptions.printStackTrace(ex);
                }
                // Fired after every approval, including when reading failed or decoding gave null,
                // so listeners hear of it even if nothing changed.
                image.getPropertyChangeSupport().firePropertyChange(PROPERTY_IMAGE, false, true);
            }
        });
    }

    /**
     * Accepts every directory, so folders stay visible for navigation, and only regular, readable
     * files whose lower-cased name ends with the JPG or PNG extension value.
     */
    public static class ImageFileFilter extends FileFilter {

        @Override
        public boolean accept(File file) {
            if (file.isDirectory()) {
                return true;
            }

            if (file.isFile() && file.canRead()) {
                final String fileName = file.getName().toLowerCase();
                return fileName.endsWith(JpgExtension.JPG.getExtension())
                        || fileName.endsWith(PngExtension.PNG.getExtension());
            } else {
                return false;
            }
        }

        @Override
        public String getDescription() {
            // The filter's description is the localized text with both extension values filled in.
            return Bundle.ImageChooserAction_dialog_filter(JpgExtension.JPG.getExtension(),
                    PngExtension.PNG.getExtension());
        }
    }

}
