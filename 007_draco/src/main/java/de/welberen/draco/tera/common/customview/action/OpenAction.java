/*
 * Opens a layout file into the active tab panel's LayoutView. The file comes either from a file
 * chooser filtered by the action's extension or, through OpenRunnable's two-argument constructor,
 * from a name given directly. The chooser starts in the last folder used, which the action keeps
 * in its directory field and also publishes as a system property, so a new OpenAction for the same
 * extension starts there too. Enabling follows the same DisconnectFeature and TeraSwitchDataModel
 * rule as the sibling actions.
 */
package de.welberen.draco.tera.common.customview.action;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.action.filechooser.FileChooserUtils;
import de.welberen.draco.common.feature.DisconnectFeature;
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
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

public class OpenAction extends AbstractConvenienceAction implements LookupListener {

    public static final String ID = "action.open";
    private final Lookup.Result<DisconnectFeature> lookupResult;
    /**
     * Folder the chooser was in after the last approved selection; it stays null until getFileName
     * first resolves it.
     */
    private File directory;
    private final TeraExtension ext;

    public OpenAction(final TeraExtension ext) {
        super(Bundle.OpenAction_title());
        this.ext = ext;
        this.lookupResult = WindowManager.getInstance().getLookup().lookupResult(DisconnectFeature.class);
        lookupResult.addLookupListener(this);
        setActionCommand(ID);
        setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_open.png", false));
        setShortDescription(Bundle.OpenAction_tooltip());

        resultChanged(null);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Runs on the caller's thread rather than being posted, so the modal chooser opens from
        // the thread that fired the action.
        new OpenRunnable(this).run();
    }

    @Override
    public void resultChanged(LookupEvent le) {
        final TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        setEnabled(!lookupResult.allInstances().isEmpty() && null != tabPanel && tabPanel.getModel() instanceof TeraSwitchDataModel);
    }

    public static final class OpenRunnable implements Runnable {

        private final OpenAction action;
        /**
         * When non-null, the chooser is skipped and this name is opened as is.
         */
        private String fileName;

        public OpenRunnable(OpenAction action) {
            this(action, null);
        }

        public OpenRunnable(OpenAction action, String fileName) {
            this.action = action;
            this.fileName = fileName;
        }

        @Override
        public void run() {
            final String layoutFileName = fileName != null ? fileName : getFileName();
            // Null means the user cancelled the chooser, so nothing is opened and no status is
            // shown.
            if (null == layoutFileName)
                return;

            TabPanel<TeraSwitchDataModel> tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
            LayoutView layoutView = tabPanel.getLookup().lookup(LayoutView.class);

            layoutView.createLayouts(layoutFileName);
            tabPanel.addLookupItem(StatusBar.createTemporary(Bundle.OpenAction_loading(layoutFileName), tabPanel));
        }

        private String getFileName() {
            final JFileChooser fc = FileChooserUtils.getFileChooser(action.ext);

            // Folder lookup order is the remembered directory, then the current.<extension>.dir
            // property, then default.<extension>.dir, then user.home; for an extension value x the
            // keys are current.x.dir and default.x.dir.
            if (null == action.directory) {
                final String pathName = System.getProperty("current." + action.ext.getExtension() + ".dir");
                if (null != pathName)
                    action.directory = new File(pathName);
            }

            if (null == action.directory)
                action.directory = new File(System.getProperty("default." + action.ext.getExtension() + ".dir", System.getProperty("user.home")));

            fc.setCurrentDirectory(action.directory);
            final AtomicInteger state = new AtomicInteger(JFileChooser.CANCEL_OPTION);

            state.set(fc.showOpenDialog(WindowManager.getInstance().getMainFrame()));
            if (state.get() == JFileChooser.APPROVE_OPTION) {
                // Stores the chooser's current folder rather than the selected file's parent, and
                // writes it to the system property so it outlives this action instance.
                action.directory = new File(fc.getCurrentDirectory().getAbsolutePath());
                System.setProperty("current." + action.ext.getExtension() + ".dir", fc.getCurrentDirectory().getAbsolutePath());
                return FileChooserUtils.setExtension(fc);
            }

            return null;
        }

    }

}
