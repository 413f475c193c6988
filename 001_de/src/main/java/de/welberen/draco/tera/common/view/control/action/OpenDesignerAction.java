package de.welberen.draco.tera.common.view.control.action;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.feature.DisconnectFeature;
import de.welberen.draco.common.validator.UrlValidator;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.view.control.LayoutView;
import de.welberen.draco.tera.common.view.control.editor.EditorMainFrame;
import de.welberen.draco.tera.datamodel.communication.FileTransfer;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

public class OpenDesignerAction extends AbstractConvenienceAction implements LookupListener {

    public static final String ID = "action.opendesigner";
    private final static Logger LOG = Logger.getLogger(OpenDesignerAction.class.getName());

    private Lookup.Result<DisconnectFeature> lookupResult;
    /**
     * The single tracked editor window; it is only read and written on the event thread, except in
     * resultChanged.
     */
    private EditorMainFrame frame;

    public OpenDesignerAction() {
        // Unlike OpenAction, the no-argument form does listen for DisconnectFeature.
        this(true);
    }

    public OpenDesignerAction(boolean useDisconnectFeature) {
        super(Bundle.OpenDesignerAction_title());
        if (useDisconnectFeature) {
            lookupResult = WindowManager.getInstance().getLookup().lookupResult(DisconnectFeature.class);
            lookupResult.addLookupListener(this);
        }

        setActionCommand(ID);
        setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/view/control/resources/designer.png", false));
        setLargeIcon(ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/view/control/resources/28x28/designer.png", false));
        // The tooltip text is set as the long description, not the short one as in the other
        // actions here.
        setLongDescription(Bundle.OpenDesignerAction_tooltip());

        if (useDisconnectFeature) {
            resultChanged(null);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void actionPerformed(ActionEvent e) {
        final TabPanel<TeraSwitchDataModel> tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        final LayoutView layoutView = tabPanel.getLookup().lookup(LayoutView.class);
        // The file name is read on the calling thread, before the work is handed to the event
        // thread, so the editor opens the name current at click time.
        final String filename = layoutView.getFilename();
        SwingUtilities.invokeLater(() -> {
            // An editor that is still open is kept. Otherwise a new frame is created and replaces
            // this field.
            if (frame != null && frame.isVisible()) {
                return;
            }
            frame = createMainFrame(tabPanel);
            frame.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    // Clearing the field on closing lets the next invocation build a fresh frame
                    // instead of returning early.
                    frame = null;
                }
            });
            // With DISPOSE_ON_CLOSE the window's resources are released on close, and a closed
            // frame is never reused.
            frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            frame.pack();
            if (!frame.isVisible()) {
                if (filename != null && !filename.isEmpty()) {
                    // an ftp url points to the default layout stored on the device
                    if (filename.startsWith("ftp://")) {
                        // If reading from the device fails, the editor falls back to an empty new
                        // layout.
                        if (!loadDefault(filename)) {
                            frame.newLayout();
                        }
                    } else {
                        frame.openLayout(filename);
                    }
                } else {
                    frame.newLayout();
                }
                // Passing null centers the frame on the screen.
                frame.setLocationRelativeTo(null);
                frame.setVisible(true);
            }
        });
    }
    
    /**
     * Factory hook: subclasses can override it to supply a different EditorMainFrame for the tab
     * panel.
     */
    protected EditorMainFrame createMainFrame(final TabPanel<TeraSwitchDataModel> tabPanel) {
        return new EditorMainFrame(tabPanel);
    }

    /**
     * Returns false only when an exception is caught. A successful read of zero bytes opens
     * nothing and still returns true.
     */
    private boolean loadDefault(final String url) {
        boolean successful = true;
        try {
            final UrlValidator urlValidator = new UrlValidator(url, UrlValidator.Protocol.FTP);
            // Reads the file from the device's config/ directory at the path taken from the
            // validated FTP URL.
            final byte[] bytes = FileTransfer.read(urlValidator.getHostname(), "config/", urlValidator.getPath());
            if (bytes.length > 0) {
                frame.openLayout(Bundle.OpenDesignerAction_default(), bytes);
                // The frame keeps the device URL as its file name, so it knows the layout came
                // from the device.
                frame.setFilename(url);
            }
        } catch (ConfigException | BusyException | IOException ex) {
            LOG.log(Level.SEVERE, null, ex);
            successful = false;
        }
        return successful;
    }

    @Override
    public void resultChanged(LookupEvent le) {
        final TabPanel tabPanel =
                WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        final boolean isEnabled =
                !lookupResult.allInstances().isEmpty()
                && (null != tabPanel)
                && tabPanel.getModel() instanceof TeraSwitchDataModel;

        setEnabled(isEnabled);
        // When the action is disabled, the reference is dropped but the window itself is not
        // closed here, so a later invocation creates a second frame.
        if (!isEnabled) {
            frame = null;
        }
    }
}
