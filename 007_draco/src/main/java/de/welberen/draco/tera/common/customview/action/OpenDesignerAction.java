/*
 * Opens the layout designer window for the active tab panel, loading whatever the panel's
 * LayoutView currently names. The designer frame is created lazily on the Swing event thread and
 * reused across invocations. It is dropped when the action becomes disabled, so the next
 * invocation builds a frame for the then-current panel. A name starting with the FTP prefix is
 * read from the server through FileTransfer, any other non-empty name is opened as a local file,
 * and no name starts a new layout.
 */
package de.welberen.draco.tera.common.customview.action;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.feature.DisconnectFeature;
import de.welberen.draco.common.validator.UrlValidator;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.customview.LayoutView;
import de.welberen.draco.tera.common.customview.Utilities;
import de.welberen.draco.tera.common.customview.editor.EditorMainFrame;
import de.welberen.draco.tera.datamodel.communication.FileTransfer;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

public class OpenDesignerAction extends AbstractConvenienceAction implements LookupListener {

    public static final String ID = "action.opendesigner";
    private static final Logger LOG = Logger.getLogger(OpenDesignerAction.class.getName());

    /**
     * Initialized before the constructor body, which registers the listener on it.
     */
    private final Lookup.Result<DisconnectFeature> lookupResult = WindowManager.getInstance().getLookup().lookupResult(DisconnectFeature.class);
    /**
     * Lazily created designer frame; it is used on the event thread and cleared in resultChanged.
     */
    private EditorMainFrame frame;

    public OpenDesignerAction() {
        super(Bundle.OpenDesignerAction_title());

        lookupResult.addLookupListener(this);

        setActionCommand(ID);
        setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/customview/resources/editor_16x16.png", false));
        setLongDescription(Bundle.OpenDesignerAction_tooltip());
        resultChanged(null);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        final TabPanel<TeraSwitchDataModel> tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        final LayoutView layoutView = tabPanel.getLookup().lookup(LayoutView.class);

        // Read before invokeLater, so the name reflects the view at the time the action fired.
        final String filename = layoutView.getFilename();
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                if (frame == null) {
                    frame = createMainFrame(tabPanel);
                    // With DO_NOTHING_ON_CLOSE the close button by itself neither hides nor
                    // disposes the frame.
                    frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
                    frame.pack();
                }
                // While the frame is already visible, firing the action again does nothing, not
                // even bringing the frame forward.
                if (!frame.isVisible()) {
                    if (filename != null && !filename.isEmpty()) {
                        if (filename.startsWith(Utilities.DEFAULT_LAYOUT_URL_START))
                            loadDefault(filename);
                        else
                            frame.openLayout(filename);
                    } else
                        frame.newLayout();
                    frame.setLocationRelativeTo(null);
                    frame.setVisible(true);
                }
            }
        });
    }

    /**
     * Hook for subclasses to supply a different designer frame for the given panel.
     */
    protected EditorMainFrame createMainFrame(final TabPanel<TeraSwitchDataModel> tabPanel) {
        return new EditorMainFrame(tabPanel);
    }

    private void loadDefault(final String url) {
        try {
            final UrlValidator urlValidator = new UrlValidator(url, UrlValidator.Protocol.FTP);
            // The URL is split into host and path, and the file is read from the config/ folder on
            // that host. An empty result opens nothing, yet the frame is still shown afterwards,
            // and errors are only logged.
            byte[] bytes = FileTransfer.read(urlValidator.getHostname(), "config/", urlValidator.getPath());
            if (bytes.length > 0) {
                frame.openLayout(Bundle.OpenDesignerAction_default(), bytes);
                frame.setFilename(url);
            }
        } catch (ConfigException | BusyException | IOException ex) {
            LOG.log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public void resultChanged(LookupEvent le) {
        final TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        final boolean isEnabled = !lookupResult.allInstances().isEmpty() && null != tabPanel && tabPanel.getModel() instanceof TeraSwitchDataModel;
        setEnabled(isEnabled);
        // Dropping the reference makes the next invocation create a new frame.
        if (!isEnabled)
            frame = null;
    }

}
