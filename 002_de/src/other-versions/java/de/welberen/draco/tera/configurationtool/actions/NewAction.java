/*
 * Creates an empty configuration in a new tab. A dialog offers the configuration versions newer
 * than VN0303. For versions from VN0400 on, it also offers an encoding list that is narrowed
 * further by version. On OK, NewRunnable stores the chosen version for createModel, sets the
 * "default.encoding" system property and creates a numbered untitled tab. It then initialises the
 * model defaults, charset and encoding flags, commits them, and registers the version and encoding
 * displayers.
 */
package de.welberen.draco.tera.configurationtool.actions;

import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.ui.action.AbstractNewAction;
import de.welberen.draco.common.ui.dialog.BaseDialog;
import de.welberen.draco.components.ComboBox;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.components.TabPanelRunnable;
import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.tera.common.module.status.ConfigVersionDisplayer;
import de.welberen.draco.tera.common.module.status.EncodingDisplayer;
import de.welberen.draco.tera.configurationtool.ConfigurationToolToken;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.Version;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.util.NbBundle;

/**
 * Creates and opens a new empty configuration.
 */
public final class NewAction extends AbstractNewAction {
    
    /**
     * Shared by all instances; the post-increment in run numbers the first untitled tab 0. It
     * advances even when createTabPanel returns null.
     */
    private static int configTabIndex = 0;
    
    public NewAction() {
        setShortDescription(NbBundle.getMessage(NewAction.class, "action.new.tooltip"));
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        // A fresh runnable per invocation keeps the version field from leaking between dialogs.
        new NewRunnable().run();
    }
    
    private static final class NewRunnable extends TabPanelRunnable<TeraConfigDataModel> {

        /**
         * Read by createModel, so it is assigned from the dialog before createTabPanel is called.
         */
        private int version;

        NewRunnable() {
            super(TeraConfigDataModel.class);
        }
        
        @Override
        public void run() {
            final NewAction.NewPanel newPanel = new NewAction.NewPanel();
            
            final BaseDialog dlg = BaseDialog.create(
                    NbBundle.getMessage(NewAction.class, "action.new.tooltip"),
                    Dialog.ModalityType.DOCUMENT_MODAL,
                    newPanel,
                    BaseDialog.Option.OK);
            
            dlg.setResizable(false);
            dlg.pack();
            dlg.setVisible(true);
            
            if (BaseDialog.Option.OK.equals(dlg.getOption())) {
                final boolean isCharSetSupported = newPanel.isCharSetSupported();
                version = newPanel.getConfigVersion().getVersionValue();

                System.setProperty("default.encoding", isCharSetSupported ? newPanel.getEncoding().getEncodingName() : Utilities.CharSet.DEFAULT.getEncodingName());

                final TabPanel<TeraConfigDataModel> tabPanel = createTabPanel(
                        NbBundle.getMessage(NewAction.class, "action.new.untitled", configTabIndex++));
                if (null == tabPanel) {
                    return;
                }
                final TeraConfigDataModel model = tabPanel.getModel();
                // Defaults are initialised before the charset and encoding flags are set, and
                // everything is committed afterwards.
                model.initDefaults();
                model.setCharset(Charset.forName(isCharSetSupported ? newPanel.getEncoding().getEncodingName() : Utilities.CharSet.DEFAULT.getEncodingName()));
                // if Charset is set to GB2312 character set
                if (newPanel.getEncoding() == Utilities.CharSet.SIMPLIFIED_CHINESE) {
                    model.getConfigData().getSystemConfigData().setGB2312(true);
                }
                else if (newPanel.getEncoding() == Utilities.CharSet.JAPANESE) {
                    model.getConfigData().getSystemConfigData().setJapaneseEncoding(true);
                }
                // Commits every change made since the model was created, at the ALL threshold.
                model.commit(Threshold.ALL);
                
                tabPanel.addTokens(ConfigurationToolToken.FULL_CONFIGURATION);
                tabPanel.requestFocus();
                
                ConfigVersionDisplayer.register(tabPanel);
                EncodingDisplayer.register(tabPanel);
            }
        }

        @Override
        protected TeraConfigDataModel createModel() {
            // Uses the version captured from the dialog, so run must set it before the panel is
            // created.
            return new TeraConfigDataModel(this.version);
        }
    }
    
    private static final class NewPanel extends JPanel {
        private final ComponentPanel<ComboBox<Utilities.CharSet>> cmbEncoding;
        private final ComponentPanel<ComboBox<Version.ConfigVersion>> cmbConfigVersion;
        private final JLabel lblEncoding;
        NewPanel() {
            super(new VerticalLayout());
            this.setBorder(BorderFactory.createEmptyBorder(20, 10, 30, 10));
            this.cmbConfigVersion = ComponentFactory.createComboBoxComponent(
                    NbBundle.getBundle(NewAction.class),
                    "action.new.version",
                    getCurrentVersionValues(),
                    200, 200);
            this.cmbConfigVersion.setToolTipEnabled(false);
            this.cmbConfigVersion.setInfoVisible(false);
            // Preselected before the listener is attached, so this call does not reach
            // setCharSetSupported while lblEncoding is still unassigned. Its value is also the
            // threshold at which getSupportedCharSet keeps JAPANESE, so the initial list is
            // complete.
            this.cmbConfigVersion.getComponent().setSelectedItem(Version.ConfigVersion.versionOf(0x05_00_04));
            this.cmbConfigVersion.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
            // Every version change updates the encoding visibility and rebuilds the charset list.
            this.cmbConfigVersion.getComponent().addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    setCharSetSupported();
                }
            });
            this.add(this.cmbConfigVersion);
            
            this.cmbEncoding = ComponentFactory.createComboBoxComponent(
                    NbBundle.getBundle(NewAction.class),
                    "action.new.encoding",
                    Utilities.CharSet.values(),
                    200, 200);
            this.cmbEncoding.setToolTipEnabled(false);
            this.cmbEncoding.setInfoVisible(false);
            this.cmbEncoding.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
            this.add(this.cmbEncoding);
            
            this.lblEncoding = new JLabel(NbBundle.getMessage(NewAction.class, "action.new.encoding.Tooltip"));
            this.lblEncoding.setName("action.new.encoding.Tooltip");
            this.add(lblEncoding);
            // Called only after lblEncoding exists, because setCharSetSupported sets that label's
            // visibility.
            setCharSetSupported();
        }
        
        public Utilities.CharSet getEncoding() {
            return (Utilities.CharSet) this.cmbEncoding.getComponent().getSelectedItem();
        }
        
        public Version.ConfigVersion getConfigVersion() {
            return (Version.ConfigVersion) this.cmbConfigVersion.getComponent().getSelectedItem();
        }

        /**
         * Filters the enum by its version value, keeping declaration order.
         */
        private Version.ConfigVersion[] getCurrentVersionValues() {
            final List<Version.ConfigVersion> customLayouts = new ArrayList<>();
            for (final Version.ConfigVersion version : Version.ConfigVersion.values()) {
                if (version.getVersionValue() > Version.ConfigVersion.VN0303.getVersionValue()) {
                    customLayouts.add(version);

                }
            }
            return customLayouts.toArray(Version.ConfigVersion[]::new);
        }

        private boolean isCharSetSupported(){
            Version.ConfigVersion selectedVersion = (Version.ConfigVersion)this.cmbConfigVersion.getComponent().getValue();
            // The comparison is inclusive, so VN0400 itself supports a charset choice.
            return selectedVersion.getVersionValue() >= Version.ConfigVersion.VN0400.getVersionValue();
        }

        private void setCharSetSupported() {
            boolean isCharSetSupported = isCharSetSupported();
            this.cmbEncoding.setVisible(isCharSetSupported);
            this.lblEncoding.setVisible(isCharSetSupported);
            // Replacing the model resets the selection to the first supported charset, so a
            // version change discards the previous encoding choice.
            this.cmbEncoding.getComponent().setModel(new DefaultComboBoxModel<>(getSupportedCharSet()));
        }

        /**
         * Removes entries by version. A value of 0x05_00_00 passes the first test, so JAPANESE is
         * dropped, but not the second, so SIMPLIFIED_CHINESE is kept. Any value below 0x05_00_00
         * drops both.
         */
        private Utilities.CharSet[] getSupportedCharSet() {
            List<Utilities.CharSet> charSet = new ArrayList<>(Arrays.asList(Utilities.CharSet.values()));
            if(getConfigVersion().getVersionValue() < 0x05_00_04){
                charSet.remove(Utilities.CharSet.JAPANESE);
            }
            if(getConfigVersion().getVersionValue() < 0x05_00_00){
                charSet.remove(Utilities.CharSet.SIMPLIFIED_CHINESE);
            }
            return charSet.toArray(Utilities.CharSet[]::new);
        }
    }
}
