/*
 * Lets the user pick a JPG or PNG file in a Swing file chooser and stores the decoded picture,
 * with its width and height, in the data of the image model given to the constructor. The dialog
 * work is queued onto the event dispatch thread, and the dialog's owner frame is found through the
 * model's lookup. After an approved selection, the model's listeners are told through
 * PROPERTY_IMAGE. The nested filter limits the chooser to directories and readable files with
 * those two suffixes.
 */
package de.welberen.draco.tera.common.view.control.editor.misc;

import de.welberen.draco.common.file.extension.JpgExtension;
import de.welberen.draco.common.file.extension.PngExtension;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.action.filechooser.FileChooserUtils;
import de.welberen.draco.tera.common.view.control.editor.EditorMainFrame;

import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.IOException;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.openide.util.Exceptions;
import org.openide.util.NbBundle;

@NbBundle.Messages({"ImageChooserAction.title=Select image",
                    "ImageChooserAction.dialog.open=Open",
                    "# {0} - jpg extension",
                    "# {1} - png extension",
                    "ImageChooserAction.dialog.filter=Image Files ({0},{1})",
                    "ImageChooserAction.iconx=/de/welberen/draco/tera/common/view/control/editor/resources/icons/ActionImageChooser_v2_16px.png",
                    "ImageChooserAction.icony=/de/welberen/draco/tera/common/view/control/editor/resources/icons/ActionImageChooser_v2_24px.png"})
public class ImageChooserAction extends AbstractConvenienceAction {

    // Model that receives the chosen picture; its lookup also supplies the dialog's parent frame,
    // and its property change support carries the change notice.
    private final Image image;
    public static final String PROPERTY_IMAGE = "ImageChooserAction.settings";

    public ImageChooserAction(Image image) {
        super(Bundle.ImageChooserAction_title());
        
        this.image = image;
        // The constant ID serves as the action command, so handlers can tell this action apart by
        // its command string.
        setActionCommand(ID);
        setShortDescription(Bundle.ImageChooserAction_title());
    }
    public static final String ID = "action.imageChooserAction";

    @Override
    public void actionPerformed(ActionEvent e) {
        
        // Everything runs in a later event-queue task, so the modal dialog opens after the current
        // event has been handled rather than inside it.
        SwingUtilities.invokeLater(() -> {
            // Null when the lookup holds no EditorMainFrame; showDialog then opens the dialog
            // without an owner frame.
            final EditorMainFrame parent = image.getLookupModifiable().getLookup().lookup(EditorMainFrame.class);
            
            final JFileChooser fc = FileChooserUtils.getFileChooser();
            // Keeps the dialog title equal to the current directory path, refreshed whenever the
            // user navigates or the dialog type changes.
            fc.addPropertyChangeListener((PropertyChangeEvent evt) -> {
                if (JFileChooser.DIRECTORY_CHANGED_PROPERTY.equals(evt.getPropertyName())
                    || JFileChooser.DIALOG_TYPE_CHANGED_PROPERTY.equals(evt.getPropertyName())) {
                    fc.setDialogTitle(fc.getCurrentDirectory().toString());
                }
            });
            
            fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            // With the accept-all filter removed, the image filter set next is the only filter
            // offered.
            fc.setAcceptAllFileFilterUsed(false);
            fc.setFileFilter(new ImageFileFilter());
            fc.setMultiSelectionEnabled(false);
            fc.setLocale(Locale.getDefault());
            
            final int state = fc.showDialog(parent, Bundle.ImageChooserAction_dialog_open());
            // Cancelling or closing the dialog leaves the model untouched and fires nothing.
            if (JFileChooser.APPROVE_OPTION == state) {
                try {
                    // Throws IOException for a file that cannot be read.
                    BufferedImage img = ImageIO.read(fc.getSelectedFile());
                    // ImageIO returns null when no reader understands the file
                    if (img != null) {
                        image.getData().setImage(img);
                        image.getData().setWidth(img.getWidth());
                        image.getData().setHeight(img.getHeight());
                    }
                    
                } catch (IOException ex) {
                    Exceptions.printStackTrace(ex);
                }
                // Fired after every approved selection, even when reading failed or gave no image;
                // the old and new values false and true differ, so PropertyChangeSupport does not
                // drop the event as a no-op.
                image.getPropertyChangeSupport().firePropertyChange(PROPERTY_IMAGE, false, true);
            }

        });
    }
    
    public static class ImageFileFilter extends FileFilter {

        @Override
        public boolean accept(File file) {
            // Directories pass so the user can browse into them.
            if (file.isDirectory()) {
                return true;
            }
            if (file.isFile() && file.canRead()) {
                // The name is lower-cased before the suffix check, so a lower-case extension
                // constant also matches a name such as PHOTO.JPG.
                final String fileName = file.getName().toLowerCase();
                return fileName.endsWith(JpgExtension.JPG.getExtension())
                        || (fileName.endsWith(PngExtension.PNG.getExtension()));
            }
            // Anything else, such as an unreadable file, is hidden.
            return false;
        }

        @Override
        public String getDescription() {
            // Fills the bundle text's two placeholders with the JPG and PNG suffixes.
            return Bundle.ImageChooserAction_dialog_filter(JpgExtension.JPG.getExtension(),
                                                           PngExtension.PNG.getExtension());
        }
    }
}
