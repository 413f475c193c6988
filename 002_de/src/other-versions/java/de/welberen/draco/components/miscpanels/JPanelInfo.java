/*
 * Abstract about panel that places labels at fixed coordinates on a 500x275 area and fills them
 * from resource bundles that subclasses supply. The constructor first creates and positions the
 * components. initFontAndColor then reads getInfoBundle and getVersionBundle for colours, texts
 * and optional e-mail and web links. getLicenseBundle is read only when the license button is
 * pressed. Both bundle getters are called from this superclass constructor, so subclass
 * implementations run before the subclass's own field initialisers have run.
 */
package de.welberen.draco.components.miscpanels;

import de.welberen.draco.common.ui.dialog.BaseDialog;
import de.welberen.draco.components.miscpanels.info.JPanelExternalLibrariesPanel;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.jdesktop.swingx.JXHyperlink;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import org.openide.util.NbBundle;

public abstract class JPanelInfo extends JPanel {

    private JLabel lblCity;
    private JLabel lblCompany;
    private JLabel lblCountry;
    private JLabel lblFax;
    private JLabel lblSpace;
    private JLabel lblImage;
    private JLabel lblDummy;
    private JLabel lblPhone;
    private JLabel lblStreet;
    private JLabel lblTitle1;
    private JLabel lblTitle2;
    private JLabel lblJavaVersion;
    private JLabel lblCopyright;
    /**
     * These two links are created only when the info bundle holds a usable value, so each stays
     * null otherwise.
     */
    private JXHyperlink lblHttp;
    private JXHyperlink lblEmail;
    private JButton btnLicenseInformation;

    public JPanelInfo() {
        initComponents();
        initFontAndColor();
    }

    private void initComponents() {
        lblSpace = new JLabel();
        lblImage = new JLabel();
        lblTitle1 = new JLabel();
        lblTitle2 = new JLabel();
        lblJavaVersion = new JLabel();
        lblCopyright = new JLabel();
        lblCompany = new JLabel();
        lblStreet = new JLabel();
        lblCity = new JLabel();
        lblCountry = new JLabel();
        lblDummy = new JLabel();
        lblPhone = new JLabel();
        lblFax = new JLabel();
        btnLicenseInformation = new JButton();

        setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        // Minimum, preferred and maximum size are all 500x275, so the enclosing layout cannot
        // resize the panel; the absolute coordinates below depend on that.
        setMinimumSize(new Dimension(500, 275));
        setPreferredSize(new Dimension(500, 275));
        setMaximumSize(new Dimension(500, 275));
        setLayout(new AbsoluteLayout());

        // lblSpace and lblImage together form an opaque white strip across the top 70 pixels, with
        // lblSpace covering the 20-pixel left margin.
        lblSpace.setOpaque(true);
        lblSpace.setBackground(Color.WHITE);

        lblImage.setOpaque(true);
        lblImage.setBackground(Color.WHITE);

        add(lblSpace, new AbsoluteConstraints(0, 0, 20, 70));
        add(lblImage, new AbsoluteConstraints(20, 0, 500, 70));
        add(lblTitle1, new AbsoluteConstraints(20, 70, 210, 30));
        add(lblTitle2, new AbsoluteConstraints(20, 96, 210, 15));
        add(lblJavaVersion, new AbsoluteConstraints(20, 112, 210, 15));
        add(lblCopyright, new AbsoluteConstraints(20, 128, 248, 15));
        add(lblCompany, new AbsoluteConstraints(310, 70, 210, 30));

        lblStreet.setAlignmentY(0.0F);
        add(lblStreet, new AbsoluteConstraints(310, 96, 180, 15));

        lblCity.setAlignmentY(0.0F);
        add(lblCity, new AbsoluteConstraints(310, 112, -1, 15));

        lblCountry.setAlignmentY(0.0F);
        add(lblCountry, new AbsoluteConstraints(310, 128, 210, 15));

        add(lblPhone, new AbsoluteConstraints(310, 153, -1, 15));
        add(lblFax, new AbsoluteConstraints(310, 169, -1, 15));

        // Each click builds a new license panel from getLicenseBundle and shows it in a
        // document-modal, non-resizable dialog. The dialog's owner is the window that contains
        // this panel.
        btnLicenseInformation.addActionListener(e -> {
            JPanelExternalLibrariesPanel externalLibrariesPanel = new JPanelExternalLibrariesPanel(getLicenseBundle());
            BaseDialog manageUsers = BaseDialog.create(SwingUtilities.windowForComponent(this), NbBundle.getMessage(JPanelInfo.class, "JPanelInfo.licenseinformation"), Dialog.ModalityType.DOCUMENT_MODAL, externalLibrariesPanel, BaseDialog.Option.CLOSE);
            manageUsers.setResizable(false);
            manageUsers.pack();
            manageUsers.setVisible(true);
        });
        add(btnLicenseInformation, new AbsoluteConstraints(19, 160, 220, 24));
    }

    private void initFontAndColor() {
        try {
            // On a standard bundle, getString throws MissingResourceException for a missing key,
            // and nothing here catches it, so it leaves the constructor. Only URISyntaxException
            // from the link URIs is caught. It ends the method early, so later steps such as
            // setting the logo and the button text are skipped.
            final ResourceBundle infoBundle = getInfoBundle();
            final ResourceBundle versionBundle = getVersionBundle();
            // Color.decode accepts decimal, hex with 0x or #, or octal with a leading zero, for
            // example "#1F3A5C". An unparsable value throws NumberFormatException.
            final Color fgColor = Color.decode(infoBundle.getString("FgColor"));
            final Font titleFont1 = new Font("SansSerif", Font.BOLD, 18);
            final Font titleFont2 = new Font("SansSerif", Font.BOLD, 14);
            final Font font = new Font("SansSerif", Font.PLAIN, 12);
            final Font font2 = new Font("SansSerif", Font.PLAIN, 12);
            lblTitle1.setFont(titleFont1);
            lblTitle1.setForeground(fgColor);
            lblTitle2.setFont(font);
            lblTitle2.setForeground(fgColor);
            lblJavaVersion.setFont(font);
            lblJavaVersion.setForeground(fgColor);
            lblCopyright.setFont(font2);
            lblCopyright.setForeground(fgColor);
            lblCompany.setFont(titleFont2);
            lblCompany.setForeground(fgColor);
            lblStreet.setFont(font);
            lblStreet.setForeground(fgColor);
            lblCity.setFont(font);
            lblCity.setForeground(fgColor);
            lblCountry.setFont(font);
            lblCountry.setForeground(fgColor);
            lblPhone.setFont(font);
            lblPhone.setForeground(fgColor);
            lblFax.setFont(font);
            lblFax.setForeground(fgColor);
            lblDummy.setFont(font);
            lblDummy.setForeground(fgColor);

            setBackground(Color.decode(infoBundle.getString("BgColor")));
            // Example: Title2 "Tool" and Version "2.1" give "Tool 2.1". With build.number "345"
            // this becomes "Tool 2.1.345"; without it, "Tool 2.1-dev". If both values are empty,
            // the result is a single space, which trims to empty, so no suffix is added.
            String title2 = MessageFormat.format("{0} {1}", infoBundle.getString("Title2"), versionBundle.getString("Version"));
            if (!title2.trim().isEmpty()) {
                if (infoBundle.containsKey("build.number")) {
                    title2 = title2 + "." + infoBundle.getString("build.number");
                } else {
                    title2 = title2 + "-dev";
                }
            }

            lblTitle1.setText(infoBundle.getString("Title1"));
            lblTitle2.setText(title2);
            // java.version is the version of the JVM that is running; this label's wording is
            // fixed English, not taken from a bundle.
            lblJavaVersion.setText("Installed java version: " + System.getProperty("java.version"));
            lblCopyright.setText(infoBundle.getString("Copyright"));

            lblCompany.setText(infoBundle.getString("Company"));
            lblStreet.setText(infoBundle.getString("Street"));
            lblCity.setText(infoBundle.getString("City"));
            lblCountry.setText(infoBundle.getString("Country"));
            lblPhone.setText(infoBundle.getString("Phone"));
            lblFax.setText(infoBundle.getString("Fax"));
            if (infoBundle.containsKey("Dummy1")) {
                lblDummy.setText(infoBundle.getString("Dummy1"));
            }
            // The e-mail link is added only for a non-empty value that contains '@', and "mailto:"
            // is prefixed to form its URI. A value with characters that are illegal in a URI, such
            // as a space, throws URISyntaxException.
            if (!infoBundle.getString("Email").isEmpty() && infoBundle.getString("Email").contains("@")) {
                lblEmail = new JXHyperlink();
                lblEmail.setFocusable(false);
                lblEmail.setName("mail");

                lblEmail.setFont(font);
                lblEmail.setURI(new URI("mailto:" + infoBundle.getString("Email")));
                lblEmail.setText(infoBundle.getString("Email"));
                add(lblEmail, new AbsoluteConstraints(310, 194, 240, 15));
            }

            // The Http value becomes the link URI unchanged, so a relative or scheme-less value is
            // also accepted. The link is placed one row below the e-mail position, whether or not
            // the e-mail link exists.
            if (!infoBundle.getString("Http").isEmpty()) {
                lblHttp = new JXHyperlink();
                lblHttp.setFocusable(false);
                lblHttp.setName("http");
                lblHttp.setURI(new URI(infoBundle.getString("Http")));
                add(lblHttp, new AbsoluteConstraints(310, 210, 240, 15));
                lblHttp.setFont(font);
            }

            // InfoLogo is read from the UIManager defaults, so it must be registered there first.
            // A missing entry yields a null icon, and the strip stays plain white.
            lblImage.setIcon(UIManager.getIcon("InfoLogo"));
            btnLicenseInformation.setText(NbBundle.getMessage(JPanelInfo.class, "JPanelInfo.licenseinformation"));
        } catch (URISyntaxException ex) {
            System.getLogger(JPanelInfo.class.getName()).log(System.Logger.Level.ERROR, "", ex);
        }
    }

    public abstract ResourceBundle getVersionBundle();
    public abstract ResourceBundle getInfoBundle();
    public abstract ResourceBundle getLicenseBundle();    
}
