/*
 * Shows each switch layout as a tab with a screen view, a CPU panel and a video preview, and runs
 * the two video servers those views draw from. On init it installs an F11 key hook, listens to the
 * lookup for saved-layout and close-editor features, publishes a full-screen feature and schedules
 * loadLayout on the event thread. Every load, whether from a local file or the switch's default
 * FTP location, goes through createLayouts(InputStream). That method tears down the old tabs and
 * servers, deserializes LayoutsData, restarts both servers and builds one tab per layout.
 * Full-screen mode moves the one shared tabbed pane between this panel and an undecorated frame,
 * and removeNotify saves the layouts back before releasing tabs, servers, listeners and the key
 * hook.
 */
package de.welberen.draco.tera.switchpreview;

import de.welberen.draco.common.feature.Destroyable;
import de.welberen.draco.common.feature.ReloadFeature;
import de.welberen.draco.common.feature.Reloadable;
import de.welberen.draco.common.feature.UpdateFirmwareFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.common.validator.UrlValidator;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.components.designer.AbstractEditorMainFrame;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.common.view.Utilities;
import de.welberen.draco.tera.common.view.control.LayoutView;
import de.welberen.draco.tera.common.view.control.action.OpenAction;
import de.welberen.draco.tera.common.view.control.data.ScreenData;
import de.welberen.draco.tera.common.view.control.editor.action.SaveAction;
import de.welberen.draco.tera.datamodel.communication.FileTransfer;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;
import de.welberen.draco.tera.switchpreview.action.SaveAsDefaultAction;
import de.welberen.draco.tera.switchpreview.scanner.ScannerCpuPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

/**
 * As the LayoutView for LayoutsData, it lets other code read the current layouts and file name and
 * open a file through createLayouts(String).
 */
public class JPanelSwitchPreview extends AbstractTaskPanePanel implements Reloadable, ReloadFeature, LayoutView<LayoutsData> {

    private static final Logger LOG = Logger.getLogger(JPanelSwitchPreview.class.getName());
    public static final String NAME = "PREVIEW_SWITCH";
    /**
     * Names given to the two VideoServer instances created in createLayouts.
     */
    private static final String PREVIEW_SERVER = "PreviewServer"; // NOI18N
    private static final String SCREEN_SERVER = "ScreenServer"; // NOI18N
    
    /**
     * Replaced on every createLayouts call and registered in the lookup; serverCleanup shuts it
     * down and unregisters it before a new one is made.
     */
    private VideoServer previewServer;
    private VideoServer screenServer;
    /**
     * One instance for the whole panel; updateFullScreenMode moves it between operationPanel and
     * fullScreenFrame, so its tabs survive a toggle.
     */
    private final JTabbedPane operationTabbedPane = new JTabbedPane();
    private LayoutsData layoutsData;
    /**
     * Either a local path or an FTP URL. It is null after defaultLayoutDeleted, which makes
     * loadLayout try the default and makes removeNotify skip saving.
     */
    private String filename;
    /**
     * Added to the lookup whenever layouts are built and removed again in removeNotify.
     */
    private final SaveAsDefaultAction.SaveAsDefaultLayout saveAsDefaultLayout 
            =  new SaveAsDefaultAction.SaveAsDefaultLayout();
    private Lookup.Result<SaveAction.SavedLayoutFeature> savedLayoutLookupResult;
    private Lookup.Result<AbstractEditorMainFrame.CloseEditorFeature> closeEditorLookupResult;
    private ReloadLayoutListener reloadLayoutListener;
    private PreviewWindowPopupListener previewWindowPopupListener;
    private JPanel operationPanel;
    /**
     * Overwritten by createLayout for each tab, so it holds the CPU panel of the last tab built.
     */
    private JPanel cpuPanel;
    private FullScreenModeFeature fullScreenModeFeature;
    /**
     * Created once and reused for every full-screen entry; leaving full screen disposes it rather
     * than discarding it.
     */
    private final JFrame fullScreenFrame = new JFrame();
    /**
     * Flipped both by F11 and by a click on the full-screen icon of a screen view.
     */
    private boolean fullScreen = false;
    /**
     * Kept so removeNotify can unregister the hook from the global focus manager.
     */
    private KeyEventPostProcessor fullScreenEvent;

    public JPanelSwitchPreview(LookupModifiable lookupModifiable) {
        super(NAME, "JPanelSwitchPreview.Title", lookupModifiable);
    }

    @Override
    protected void initComponent() {
        // TOGGLE F11 for Fullscreen
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventPostProcessor(fullScreenEvent = new KeyEventPostProcessor() {
            @Override
            public boolean postProcessKeyEvent(KeyEvent e) {
                // Only KEY_PRESSED is handled; the matching typed and released events are ignored
                // so one press toggles once. Returning false leaves the event to other processors.
                if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_F11) {
                    fullScreen = !fullScreen;
                    updateFullScreenMode();
                }
                return false;
            }
        });
                
        // The tabbed pane sits in this wrapper so it can be put back at CENTER after full screen
        // took it away.
        operationPanel = new JPanel(new BorderLayout());
        operationPanel.add(operationTabbedPane, BorderLayout.CENTER);
        setContentContainer(operationPanel);

        // One listener serves both lookup results because it keeps state across the save and the
        // close events.
        reloadLayoutListener = new ReloadLayoutListener();
         
        closeEditorLookupResult = getLookupModifiable().getLookup().lookupResult(AbstractEditorMainFrame.CloseEditorFeature.class);
        closeEditorLookupResult.addLookupListener(reloadLayoutListener);
        
        savedLayoutLookupResult = getLookupModifiable().getLookup().lookupResult(SaveAction.SavedLayoutFeature.class);
        savedLayoutLookupResult.addLookupListener(reloadLayoutListener);
       
        fullScreenModeFeature = new FullScreenModeFeature();
        getLookupModifiable().addLookupItem(fullScreenModeFeature);
        
        // Called last, after the listeners and the feature are in place.
        loadLayout();
    }
    
    /**
     * Load the Switch layout from the specified default Filename in the UI when the UI already exists
     */
    private void loadLayout() {
        // Deferred to the event thread so the tabs are built after initComponent has returned.
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (filename != null && !filename.startsWith("ftp://")) {
                    createLayouts(filename);
                }
                else if (!loadDefaultLayout()) {
                    showOpenLayoutPanel();
                }
            }
        });              
    }

    /**
     * loads the default Layout
     * sets {@code filename} to the default filename
     * and shows the switch tabs, when the servers are started and so on.
     * @return true, only if the default layout could be loaded.
     */
    @Override
    public boolean loadDefaultLayout() {
        boolean successful = false;
        try {
            // filename is replaced before the read, so it keeps the default URL even when the read
            // fails.
            filename = Utilities.createDefaultLayoutUrl(getLookupModifiable(), SPUtilities.DEFAULT_LAYOUT_NAME);
            final UrlValidator urlValidator = new UrlValidator(filename, UrlValidator.Protocol.FTP);
            // Reads the file from the config/ directory on the host parsed from the FTP URL.
            final byte[] bytes = FileTransfer.read(urlValidator.getHostname(), "config/", urlValidator.getPath());
            // Content of zero or one byte is rejected without parsing. createLayouts(bytes) is
            // true only when at least one tab was added.
            if (bytes.length > 1 && createLayouts(bytes)) {
                successful = true;
                setInfo(Bundle.JPanelSwitchPreview_defaultlayout());
            }
        }
        catch (IOException | ConfigException | BusyException ex) {
            // Failures are logged and yield false, which makes loadLayout show the open prompt.
            LOG.log(Level.WARNING, "Cannot read default.dtv", ex); //NOI18N
        }
        return successful;
    }
    
    
    /**
     * Wraps the bytes in a stream for the shared loader and closes it even if loading throws.
     */
    private boolean createLayouts(final byte[] bytes) {
        boolean valid = false;
        final InputStream is = new ByteArrayInputStream(bytes);
        try {
            valid = createLayouts(is);
        } finally {
            try {
                is.close();
            } catch (IOException ex) {
                LOG.log(Level.WARNING, null, ex);
            }
        }
        return valid;
    }
    
    /**
     * Order matters here. Old tabs and servers are released before deserializing, so if
     * deserialization throws, the pane is left empty and false is returned. Any exception is
     * logged, never rethrown.
     */
    private boolean createLayouts(final InputStream is) {
        boolean valid = false;
        try {
            setInfo(""); //NOI18N
            tabCleanup();
            operationTabbedPane.removeAll();
            setContentContainer(operationPanel);
           
            getLookupModifiable().addLookupItem(saveAsDefaultLayout);
           
            // Shuts the old servers before new ones with the same names are created from the new
            // layout's URLs.
            serverCleanup();
            layoutsData = LayoutSerializer.deserialize(null, is);

            // The preview server is published in the lookup; the screen server is passed directly
            // to the views that need it.
            previewServer = new VideoServer(PREVIEW_SERVER, layoutsData.getPreviewUrl()); //NOI18N
            getLookupModifiable().addLookupItem(previewServer);
            previewServer.restart();
            
            screenServer = new VideoServer(SCREEN_SERVER, layoutsData.getScreenUrl()); //NOI18N
            screenServer.restart();
            
            // serverCleanup has just cleared the listener, so a new one is built around the
            // freshly created servers and registered.
            if (previewWindowPopupListener == null) {
                getLookupModifiable().addLookupItem(previewWindowPopupListener = new PreviewWindowPopupListener(getLookupModifiable(), screenServer, previewServer));
            }
            
            // One tab per layout, in the order getLayouts returns them; an empty list leaves valid
            // false.
            for (LayoutData layoutData : layoutsData.getLayouts()) {
                operationTabbedPane.addTab(layoutData.getName(), createLayout(layoutData));
                valid = true;
            }
        } catch (Exception ex) {
            LOG.log(Level.SEVERE, null, ex);
        }
        return valid;
    }
    
    @Override
    public void createLayouts(final String filename) {
        // Stored before opening, so getFilename reports this name even when the file is missing.
        this.filename = filename;
        FileInputStream is = null;
        try {
            is = new FileInputStream(new File(filename));
            createLayouts(is);
        } catch (FileNotFoundException ex) {
            LOG.log(Level.SEVERE, null, ex);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                    LOG.log(Level.WARNING, null, ex);
                }
            }
        } 
    }

    @Override
    public LayoutsData getLayoutsData() {
        return layoutsData;
    }

    @Override
    public String getFilename() {
        return filename;
    }
    
    /**
     * Builds a TabPanel with the screen view on top and, below it, the CPU panel at CENTER and a
     * preview panel at EAST.
     */
    private JPanel createLayout(LayoutData layoutData) {
        final TabPanel tabPanel = new TabPanel();
        final ScreenView screenView = new ScreenView(getLookupModifiable(), screenServer);
        screenView.setData(layoutData);
        tabPanel.setScreenView(screenView);
        final JPanel bottomPanel = new JPanel(new BorderLayout());
        tabPanel.setBottomComponent(bottomPanel);

        // A click on the full-screen icon drawn in the view toggles the same flag as F11.
        screenView.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseClicked(MouseEvent e) {
                        if (screenView.containsFullScreenIconRect(e.getX(), e.getY())) {
                            fullScreen = !fullScreen;
                            updateFullScreenMode();
                        }
                    }
                });
        
        boolean hasCpuScanner = false;
        // Any screen with extender id -1 selects the scanner panel. For example, screens with ids
        // 5 and -1 give a ScannerCpuPanel, while ids 5 and 6 give a CpuPanel.
        for (ScreenData screenData : layoutData.getScreens()) {
            if (screenData.getExtenderId() == -1) {
                hasCpuScanner = true;
            }
        }
        if (hasCpuScanner) {
            final ScannerCpuPanel scannerCpuPanel = new ScannerCpuPanel(getLookupModifiable(), screenView, screenServer, previewServer);
            scannerCpuPanel.setData(layoutData);
            bottomPanel.add(scannerCpuPanel, BorderLayout.CENTER);
            cpuPanel = scannerCpuPanel;
        } else {
            final CpuPanel cPanel = new CpuPanel(getLookupModifiable(), screenView, previewServer);
            cPanel.setData(layoutData);
            bottomPanel.add(cPanel, BorderLayout.CENTER);
            // Keeps the CPU panel's selection on the CPU of the screen selected in the view; a
            // screen without CPU data leaves the selection unchanged.
            screenView.addChangeListener(new ChangeListener() {
                        @Override
                        public void stateChanged(ChangeEvent e) {
                            final LayoutableScreenPanel screen = screenView.getSelectedScreen();
                            if (screen != null) {
                                final CpuData cpuData = screen.getCpuData();
                                if (cpuData != null) {
                                    cPanel.setSelectedCpuDevice(cpuData.getId());
                                }
                            }
                        }
                    });
            cpuPanel = cPanel;
        }
        
        // The preview gets a preferred size of 320 by 180, a 16:9 box.
        int captureWidth = 320;
        int captureHeight = 180;
        
        final VideoPreviewPanel previewScreen = new VideoPreviewPanel(getLookupModifiable(), "Preview", previewServer, true, true);
        previewScreen.setPreferredSize(new Dimension(captureWidth, captureHeight));
        // The border is drawn on top, left and bottom only, with none on the right edge.
        previewScreen.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 0, UIManager.getColor("nimbusBorder")));
        bottomPanel.add(previewScreen, BorderLayout.EAST);
        
        return tabPanel;
    }

    /**
     * Each tab is told the new mode first, then the shared tabbed pane is moved. Because a Swing
     * component has only one parent, adding it to the frame takes it out of operationPanel.
     */
    private void updateFullScreenMode() {
        for (int i = 0; i < operationTabbedPane.getTabCount(); i++) {
            // The cast relies on every tab being a TabPanel, as createLayout builds them.
            TabPanel tabPanel = (TabPanel) operationTabbedPane.getComponentAt(i); 
            tabPanel.setFullScreenEnabled(fullScreen);
        }
        if (fullScreen) {
            // APPLICATION_EXCLUDE keeps the full-screen frame usable while an application-modal
            // dialog is open.
            fullScreenFrame.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
            fullScreenFrame.getContentPane().add(operationTabbedPane);
            // Swing only allows setUndecorated while the frame is not displayable; disposing it on
            // exit makes a later entry possible.
            fullScreenFrame.setUndecorated(true);
            
            // Popups from the preview window are re-owned so they appear above the full-screen
            // frame and not behind it. There is no listener while no layout is loaded.
            if (previewWindowPopupListener != null) {
                previewWindowPopupListener.setOwner(fullScreenFrame);
            }
            
            fullScreenFrame.setExtendedState(JFrame.MAXIMIZED_BOTH);
            // Places the frame at the top-left origin of the screen device that shows the main
            // window.
            GraphicsConfiguration config = WindowManager.getInstance().getMainFrame().getGraphicsConfiguration();
            GraphicsDevice myScreen = config.getDevice();
            fullScreenFrame.setLocation(myScreen.getDefaultConfiguration().getBounds().x, myScreen.getDefaultConfiguration().getBounds().y);
            fullScreenFrame.setVisible(true);
        }
        else {
            // dispose releases the native frame, which also makes setUndecorated legal again for
            // the next entry.
            fullScreenFrame.dispose();
            
            if (previewWindowPopupListener != null) {
                previewWindowPopupListener.setOwner(WindowManager.getInstance().getMainFrame());
            }
            
            // Re-adding the pane takes it out of the disposed frame's content pane.
            operationPanel.add(operationTabbedPane, BorderLayout.CENTER);
        }
        this.repaint();
    }
    
    /**
     * Only the last tab's CPU panel is destroyed, since cpuPanel holds just that one. Each tab's
     * screen view and the tab itself are destroyed before the pane is emptied.
     */
    private void tabCleanup() {
        if (cpuPanel instanceof Destroyable) {
            ((Destroyable) cpuPanel).destroy();
        }
        for (int i = 0; i < operationTabbedPane.getTabCount(); i++) {
            final Component comp = operationTabbedPane.getComponentAt(i);
            if (comp instanceof TabPanel) {
                final ScreenView screenView = ((TabPanel) comp).getScreenView();
                if (screenView != null) {
                    screenView.destroy();
                }
            }
            ((TabPanel) comp).destroy();
        }
        operationTabbedPane.removeAll();
    }

    /**
     * The popup listener leaves the lookup before its reference is dropped; each server is shut
     * down before being unregistered.
     */
    private void serverCleanup() {
        getLookupModifiable().removeLookupItem(previewWindowPopupListener);
        previewWindowPopupListener = null;
        if (previewServer != null) {
            previewServer.shutdown();    
            getLookupModifiable().removeLookupItem(previewServer);
        }
        if (screenServer != null) {
            screenServer.shutdown();
            getLookupModifiable().removeLookupItem(screenServer);
        }
    }
    

    @Override
    public void reload() {
        // get reloadable datamodel instance from lookup
        final TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        if (model != null) {
            // Posted to the request processor so the config reload runs off the event thread;
            // errors are logged only.
            TeraRequestProcessor.getDefault(getLookupModifiable()).post(new Runnable() {

                @Override
                public void run() {
                    try {
                        // refresh config data (a notification will follow)
                        model.reloadConfigData();
                    } catch (ConfigException | BusyException ex) {
                        LOG.log(Level.SEVERE, "Failure Reloading the Config", ex); //NOI18N
                    }
                }

            });
        }
    }

    @Override
    public void reloadOnShow() {
        reload();
    }

    @Override
    public void defaultLayoutDeleted() {
        // Forgets the file so removeNotify won't save to the deleted default, and the next
        // loadLayout tries the default again.
        filename = null;
    }

    @Override
    public void removeNotify() {
        // Saving happens only when both layouts and a filename exist, and an empty serialization
        // is not written.
        if (layoutsData != null && filename != null) {
            byte[] bytes = LayoutSerializer.serialize(layoutsData);
            try {
                if (bytes.length > 0) {
                    final UrlValidator urlValidator = new UrlValidator(filename, UrlValidator.Protocol.FTP);
                    // A valid FTP URL is written to config/ on its host; anything else is treated
                    // as a local file path.
                    if (urlValidator.isValid()) {
                        FileTransfer.write(bytes, urlValidator.getHostname(), "config/", urlValidator.getPath());
                    } else {
                        LayoutSerializer.serialize(layoutsData, filename);
                    }
                }
            } catch (IOException | ConfigException | BusyException ex) {
                LOG.log(Level.WARNING, null, ex);
            }
        }
        // Cleanup runs whether or not the save succeeded, and super.removeNotify comes last.
        tabCleanup();
        serverCleanup();
        
        getLookupModifiable().removeLookupItem(saveAsDefaultLayout);
        if(savedLayoutLookupResult != null){
            savedLayoutLookupResult.removeLookupListener(reloadLayoutListener);
        }
        
        if(closeEditorLookupResult != null){
            closeEditorLookupResult.removeLookupListener(reloadLayoutListener);
        }
                
        if (fullScreenEvent != null) {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventPostProcessor(fullScreenEvent);
            // Cleared so a repeated removeNotify skips unregistering.
            fullScreenEvent = null;
        }
        
        super.removeNotify();
    }

    /**
     * show an text and a button to open a new layout
     */
    private void showOpenLayoutPanel() {
    	// With default GridBagConstraints and no weights, the two labels and the button sit side
    	// by side in one row centred in the panel.
    	final JPanel mainPanel = new JPanel(new GridBagLayout());
    	final GridBagConstraints gbc = new GridBagConstraints();
    	mainPanel.add(new JLabel(Bundle.JPanelSwitchPreview_noLayout1()),gbc);
    	// The button opens a file of the DVL extension through OpenAction.
    	mainPanel.add(new JButton(new OpenAction(TeraExtension.DVL)),gbc);
    	mainPanel.add(new JLabel(Bundle.JPanelSwitchPreview_noLayout2()),gbc);
    	
        setContentContainer(mainPanel);
    }


    @Override
    public boolean canReload() {
        return true;
    }
    
    /**
     * Each feature instance is read and then removed from the lookup, so it counts only once. A
     * save whose filename matches the shown one marks a reload as needed, but the reload happens
     * only when an editor-close feature arrives. For example, a matching save followed later by a
     * close reloads once; a close with no matching save only resets both flags.
     */
    private final class ReloadLayoutListener implements LookupListener {

        private boolean layoutReloadRequired = false;
        private boolean editorClosed = false;
        
        @Override
        public void resultChanged(LookupEvent le) {
            //reload, when default layout was saved to this switch layout
            for (SaveAction.SavedLayoutFeature feature : savedLayoutLookupResult.allInstances()) {
                // When filename is null, equals returns false, so no save triggers a reload.
                if (feature.getFilename().equals(filename)) {
                    layoutReloadRequired = true;
                }
                getLookupModifiable().removeLookupItem(feature);
            }
            
            //check if an instance of the editor window is about to close
            for (AbstractEditorMainFrame.CloseEditorFeature feature : closeEditorLookupResult.allInstances()) {
                editorClosed = true;
                getLookupModifiable().removeLookupItem(feature);
            }
            
            // reload only once the editor has been closed
            if (editorClosed) {
                if (layoutReloadRequired) {
                    loadLayout();
                }
                editorClosed = false;
                layoutReloadRequired = false;
            }
        }
    }
    
    /**
     * Published in the lookup as an UpdateFirmwareFeature whose isRunning reports the stored flag,
     * which starts false.
     */
    private static final class FullScreenModeFeature implements UpdateFirmwareFeature {
        private boolean fullScreenEnabled = false;

        public void setFullScreenEnabled(boolean fullScreenEnabled) {
            this.fullScreenEnabled = fullScreenEnabled;
        }
        
        @Override
        public boolean isRunning() {
            return fullScreenEnabled;
        }
    }

}
