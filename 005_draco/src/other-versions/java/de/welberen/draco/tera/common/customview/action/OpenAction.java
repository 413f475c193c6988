/*
 * Lets the user choose a layout file and loads it into the LayoutView of the current tab.
 * actionPerformed runs an OpenRunnable on the calling thread. The runnable uses a file name given
 * at construction, or asks for one with a file chooser. It then finds the TabPanel through the
 * WindowManager and the LayoutView through that panel's lookup, creates the layouts, and adds a
 * temporary loading message naming the file. The chooser's start directory is remembered both in
 * the action and in a system property, so later opens start where the last one ended.
 */
package de.welberen.draco.tera.common.customview.action;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.action.filechooser.FileChooserUtils;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.tera.common.customview.LayoutView;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JFileChooser;

import org.openide.util.ImageUtilities;

public class OpenAction extends AbstractConvenienceAction {

    public static final String ID = "action.open";
    private File directory;
    private final TeraExtension ext;

    public static final class OpenRunnable implements Runnable {

        private final OpenAction action;
        private String fileName;

        public OpenRunnable(final OpenAction action) {
            this(action, null);
        }

        public OpenRunnable(final OpenAction action, final String fileName) {
            this.action = action;
            this.fileName = fileName;
        }

        @Override
        public void run() {
            // A name given to the constructor skips the dialog entirely. A null from getFileName
            // means the chooser was not approved, so nothing is loaded.
            final String layoutFileName = (fileName != null) ? fileName : getFileName();
            if (null == layoutFileName) {
                return;
            }
            final TabPanel<TeraSwitchDataModel> tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
            final LayoutView layoutView = tabPanel.getLookup().lookup(LayoutView.class);
            layoutView.createLayouts(layoutFileName);
            tabPanel.addLookupItem(StatusBar.createTemporary(Bundle.OpenAction_loading(layoutFileName), tabPanel));
        }

        private String getFileName() {
            final JFileChooser fc = FileChooserUtils.getFileChooser(action.ext);
            // The start directory is resolved in this order: the directory kept in the action,
            // then the current.<ext>.dir property, then default.<ext>.dir, then user.home. For an
            // extension "xyz" the properties read are current.xyz.dir and default.xyz.dir.
            if (null == action.directory) {
                final String pathName = System.getProperty("current." + action.ext.getExtension() + ".dir");
                if (null != pathName) {
                    action.directory = new File(pathName);
                }
            }
            if (null == action.directory) {
                action.directory = new File(System.getProperty("default." + action.ext.getExtension() + ".dir", System.getProperty("user.home")));
            }
            fc.setCurrentDirectory(action.directory);
            final AtomicInteger state = new AtomicInteger(JFileChooser.CANCEL_OPTION);
            state.set(fc.showOpenDialog(WindowManager.getInstance().getMainFrame()));
            if (state.get() == JFileChooser.APPROVE_OPTION) {
                // On approval the folder is stored in the action and in current.<ext>.dir. Another
                // OpenAction for the same extension whose own field is still null therefore starts
                // there too.
                action.directory = new File(fc.getCurrentDirectory().getAbsolutePath());
                System.setProperty("current." + action.ext.getExtension() + ".dir", fc.getCurrentDirectory().getAbsolutePath());
                return FileChooserUtils.setExtension(fc);
            }
            return null;
        }

    }

    public OpenAction(final TeraExtension ext) {
        super(Bundle.OpenAction_title());
        this.ext = ext;
        setActionCommand(ID);
        setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/open.png", false));
        setLargeIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/28x28/open.png", false));
        setShortDescription(Bundle.OpenAction_tooltip());
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        new OpenRunnable(OpenAction.this).run();
    }
}
