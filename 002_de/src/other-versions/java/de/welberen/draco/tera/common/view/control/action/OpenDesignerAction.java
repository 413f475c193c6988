package de.welberen.draco.tera.common.view.control.action;

import de.welberen.draco.common.feature.DisconnectFeature;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.common.ui.window.WindowManager;
import de.welberen.draco.common.validator.UrlValidator;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.view.control.LayoutView;
import de.welberen.draco.tera.common.view.control.editor.EditorMainFrame;
import de.welberen.draco.tera.datamodel.communication.nio.FileTransfer;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.SwingUtilities;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

public class OpenDesignerAction extends AbstractConvenienceAction implements LookupListener {

    public static final String ID = "action.opendesigner";

    private static final System.Logger LOG = System.getLogger(OpenDesignerAction.class.getName());
    private Lookup.Result<DisconnectFeature> lookupResult;
    /**
     * The editor this action last opened; null when none was opened, after it is closed, or after
     * the action is disabled.
     */
    private EditorMainFrame frame;

    public OpenDesignerAction() {
        // The no-argument form tracks the DisconnectFeature, unlike OpenAction, whose short
        // constructor does not.
        this(true);
    }

    public OpenDesignerAction(boolean useDisconnectFeature) {
        super(Bundle.OpenDesignerAction_title());

        if (useDisconnectFeature) {
            lookupResult = WindowManager.getInstance().getLookup().lookupResult(DisconnectFeature.class);
            lookupResult.addLookupListener(this);
        }

        setActionCommand(ID);
        setLargeIcon(ImageIconLoader.getImageIcon(
                "de/welberen/draco/tera/common/view/control/resources/defaultui/28x28/designer.png", 
                "de/welberen/draco/tera/common/view/control/resources/darkui/24x24/designer.png"));
        setLongDescription(Bundle.OpenDesignerAction_tooltip());
        if (useDisconnectFeature) {
            resultChanged(null);
        }
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        final TabPanel<TeraSwitchDataModel> tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        final LayoutView layoutView = tabPanel.getLookup().lookup(LayoutView.class);
        // The file name is read when the action fires, before the deferred task runs, so later
        // changes in the view are not seen by this click.
        final String filename = layoutView.getFilename();

        SwingUtilities.invokeLater(() -> {
            // An editor that is still open is kept. Otherwise a new frame replaces the reference.
            if (frame != null && frame.isVisible()) {
                return;
            }
            // Subclasses can override createMainFrame to supply a different EditorMainFrame.
            frame = createMainFrame(tabPanel);
            frame.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    // Clearing the reference on close lets the next click build a fresh frame
                    // instead of returning early.
                    frame = null;
                }
            });
            frame.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
            frame.pack();
            if (!frame.isVisible()) {
                if (filename != null && !filename.isEmpty()) {
                    if (filename.startsWith("ftp://")) {
                        // If the FTP read throws, the editor falls back to an empty new layout.
                        if (!loadDefault(filename)) {
                            frame.newLayout();
                        }
                    } else {
                        frame.openLayout(filename);
                    }
                } else {
                    frame.newLayout();
                }
                frame.setLocationRelativeTo(null);
                frame.setVisible(true);
            }
        });
    }

    protected EditorMainFrame createMainFrame(TabPanel<TeraSwitchDataModel> tabPanel) {
        return new EditorMainFrame(tabPanel);
    }

    /**
     * Splits the FTP URL into host and path and reads that file from the config/ folder. If any
     * bytes come back, it opens them under the localized default name and records the URL as the
     * frame's file name. It returns false only when an exception was caught; an empty read still
     * counts as success and leaves the frame's content as createMainFrame left it.
     */
    private boolean loadDefault(String url) {
        boolean successful = true;
        try {
            UrlValidator urlValidator = new UrlValidator(url, UrlValidator.Protocol.FTP);
            byte[] bytes = FileTransfer.read(urlValidator.getHostname(), "config/", urlValidator.getPath());
            if (bytes.length > 0) {
                frame.openLayout(Bundle.OpenDesignerAction_default(), bytes);
                frame.setFilename(url);
            }
        } catch (ConfigException | BusyException | IOException ex) {
            LOG.log(System.Logger.Level.ERROR, "", ex);
            successful = false;
        }
        return successful;
    }

    @Override
    public void resultChanged(LookupEvent le) {
        TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        boolean isEnabled = !lookupResult.allInstances().isEmpty() && null != tabPanel && tabPanel.getModel() instanceof TeraSwitchDataModel;
        setEnabled(isEnabled);
        if (!isEnabled) {
            // Dropping the reference when disabled means the next enabled click creates a new
            // editor even if an older window is still showing.
            frame = null;
        }
    }
}
