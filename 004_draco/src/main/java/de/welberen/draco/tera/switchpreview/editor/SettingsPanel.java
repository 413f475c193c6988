package de.welberen.draco.tera.switchpreview.editor;

import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.validator.UrlValidator;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.DefaultFormPanel;
import de.welberen.draco.components.TextField;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.switchpreview.LayoutsData;

import java.awt.Dimension;
import java.util.Collection;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.util.NbBundle;

/**
 * A panel to provide a UI to edit the preview settings.
 */
public class SettingsPanel extends DefaultFormPanel {

    private final TeraConfigDataModel model;

    private final ComponentPanel<TextField> cptPreview;
 	private final DeviceComponent<ConsoleData> cpcPreviewDevice;
 	
 	private final ComponentPanel<TextField> cptScreen;
 	private final DeviceComponent<ConsoleData> cpcScreenDevice;
 	/**
 	 * Shared by both URL checks, so it can show only one message at a time.
 	 */
 	private final JLabel lblError;
 	
    /**
     * Creates a new instance of {@code SettingsPanel}.
     * 
     * @param model the {@code TeraConfigDataModel}
     */
    public SettingsPanel(final TeraConfigDataModel model) {
        this.model = model;

        // The same collection feeds both device selectors, so each offers the same consoles.
        Collection<ConsoleData> activeConsoles = model.getConfigDataManager().getActiveConsoles();
        
 		addComponent(cptPreview = ComponentFactory.createTfComponent(getBundle(), "SettingsPanel.Preview", 150, 250));
 		addComponent(cptScreen = ComponentFactory.createTfComponent(getBundle(), "SettingsPanel.Screen", 150, 250));
 		addComponent(cpcPreviewDevice = new DeviceComponent<>(Bundle.SettingsPanel_Preview_Device(), 150, true, activeConsoles, new DataObject.IdNameObjectTransformer(5, "   "), ConsoleData.class));
        addComponent(cpcScreenDevice = new DeviceComponent<>(Bundle.SettingsPanel_Screen_Device(), 150, true, activeConsoles, new DataObject.IdNameObjectTransformer(5, "   "), ConsoleData.class));
        
        // Added last, so it sits below the two device selectors.
        addComponent(lblError = new JLabel(""));
        lblError.setBorder(BorderFactory.createEmptyBorder(5, 138, 0, 0));
        lblError.setPreferredSize(new Dimension(200, 20));
    }

    @Override
    protected JPanel createContentPanel() {
        DefaultFormPanel.ContentPanel contentPanel = new DefaultFormPanel.ContentPanel();
        contentPanel.setOpaque(false);
        contentPanel.setLayout(new VerticalLayout(4));
        return contentPanel;
    }
    
    public final ResourceBundle getBundle() {
		return NbBundle.getBundle(SettingsPanel.class);
	}

    /**
     * Clears the message, then always runs both checks. If both URLs fail, the screen message
     * overwrites the preview message. The result is still false, with only the screen error
     * visible.
     */
    public boolean verifyInput() {
        boolean isValid = true;
        String previewUrl = cptPreview.getComponent().getText();
        UrlValidator previewUrlValidator = new UrlValidator(previewUrl, UrlValidator.Protocol.RTSP);
        lblError.setText("");
        if (!previewUrlValidator.isValid()) {
            // The "<html>" prefix makes JLabel render the text as HTML, giving red bold text.
            lblError.setText("<html><font color='red'><b>" + Bundle.SettingsPanel_Preview_Invalid_Url());
            isValid = false;
        }
        String screenUrl = cptScreen.getComponent().getText();
        UrlValidator screenUrlValidator = new UrlValidator(screenUrl, UrlValidator.Protocol.RTSP);
        if (!screenUrlValidator.isValid()) {
            lblError.setText("<html><font color='red'><b>" + Bundle.SettingsPanel_Screen_Invalid_Url());
            isValid = false;
        }
        return isValid;
    }

    public void load(LayoutsData layoutsData) {
        String previewUrl = layoutsData.getPreviewUrl();
        String screenUrl = layoutsData.getScreenUrl();

        cptPreview.getComponent().setText(previewUrl == null || previewUrl.isEmpty() ? "rtsp://" : previewUrl);
        cptScreen.getComponent().setText(screenUrl == null || screenUrl.isEmpty() ? "rtsp://" : screenUrl);

        // Looks up each stored device id in the model and selects that console in its selector.
        ConsoleData consoleData = model.getConfigDataManager().getConsoleData4ID(layoutsData.getPreviewDeviceId());
        cpcPreviewDevice.getComponent().setSelectedItem(consoleData);

        consoleData = model.getConfigDataManager().getConsoleData4ID(layoutsData.getScreenDeviceId());
        cpcScreenDevice.getComponent().setSelectedItem(consoleData);
        // Clears any message left from an earlier verifyInput, so reloaded data never shows a
        // stale error.
        lblError.setText("");
    }

    public void save(LayoutsData layoutsData) {
        layoutsData.setPreviewUrl(cptPreview.getComponent().getText());
        layoutsData.setScreenUrl(cptScreen.getComponent().getText());
        // Stores the id of whatever object each device selector currently holds.
        layoutsData.setPreviewDeviceId(cpcPreviewDevice.getSelectedObject().getId());
        layoutsData.setScreenDeviceId(cpcScreenDevice.getSelectedObject().getId());
    }
}
