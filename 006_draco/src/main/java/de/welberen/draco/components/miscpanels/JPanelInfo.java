/*
 * Builds a fixed-size information panel of absolutely placed labels, filled from an info bundle
 * and a version bundle that subclasses supply. The constructor first creates and places the labels
 * and, when a license bundle exists, a license button. It then sets fonts, colors and texts, and
 * adds email and web links only for non-empty values. Subclass overrides of the bundle and title
 * getters run during this construction, before the subclass's own field initializers.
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
import java.util.logging.Level;
import java.util.logging.Logger;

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

/**
 * General panel displaying an information page.
 *
 */
@NbBundle.Messages({
    "JPanelInfo.licenseinformation=License information"
})
public abstract class JPanelInfo extends JPanel {

    private JLabel lblCity;
    private JLabel lblCompany;
    private JLabel lblCountry;
    private JLabel lblFax;
    // Opaque white block at the left of the logo row, 20 wide and 70 high.
    private JLabel lblSpace;
    private JLabel lblImage;
    private JLabel lblPhone;
    private JLabel lblStreet;
    private JLabel lblTitle1;
    private JLabel lblTitle2;
    private JLabel lblTitle3;
    private JLabel lblCopyright;
    // Both links stay null unless the info bundle has a non-empty value for them.
    private JXHyperlink lblHttp;
    private JXHyperlink lblEmail;
    // Created only when getLicenseBundle returns non-null, otherwise null.
    private JButton btnLicenseInformation;

    /**
     * Creates new instance of {@link JPanelInfo}.
     */
    public JPanelInfo() {
        // initComponents must come first because initFontAndColor sets fonts and text on the
        // labels it creates; reversed, the first setFont would throw NullPointerException.
        initComponents();
        initFontAndColor();
    }

    private void initComponents() {
        lblSpace = new JLabel();
        lblImage = new JLabel();
        lblTitle1 = new JLabel();
        lblTitle2 = new JLabel();
        lblTitle3 = new JLabel();
        lblCopyright = new JLabel();
        lblCompany = new JLabel();
        lblStreet = new JLabel();
        lblCity = new JLabel();
        lblCountry = new JLabel();
        lblPhone = new JLabel();
        lblFax = new JLabel();

        setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        // Equal minimum, preferred and maximum sizes pin the panel to 250 by 300, which the pixel
        // positions below assume.
        setMinimumSize(new Dimension(250, 300));
        setPreferredSize(new Dimension(250, 300));
        setMaximumSize(new Dimension(250, 300));
        setLayout(new AbsoluteLayout());

        lblSpace.setOpaque(true);
        lblSpace.setBackground(Color.WHITE);
        // AbsoluteConstraints take x, y, width and height; a width of -1, as for the city, phone
        // and fax lines, lets the label use its preferred width.
        add(lblSpace, new AbsoluteConstraints(0, 0, 20, 70));
        add(lblImage, new AbsoluteConstraints(20, 0, 250, 70));
        add(lblTitle1, new AbsoluteConstraints(20, 70, 210, 30));
        add(lblTitle2, new AbsoluteConstraints(20, 96, 210, 15));
        add(lblCopyright, new AbsoluteConstraints(20, 112, 248, 15));
        add(lblTitle3, new AbsoluteConstraints(20, 128, 248, 15));
        // The company box spans y 130 to 170, so bottom alignment puts its text at the lower edge,
        // right above the street line, while the third title line at y 128 covers its top.
        lblCompany.setVerticalAlignment(javax.swing.SwingConstants.BOTTOM);
        add(lblCompany, new AbsoluteConstraints(20, 130, 210, 40));
        lblStreet.setAlignmentY(0.0F);
        add(lblStreet, new AbsoluteConstraints(20, 170, 180, 15));
        lblCity.setAlignmentY(0.0F);
        add(lblCity, new AbsoluteConstraints(20, 185, -1, 15));
        lblCountry.setAlignmentY(0.0F);
        add(lblCountry, new AbsoluteConstraints(20, 200, 110, 15));
        add(lblPhone, new AbsoluteConstraints(20, 225, -1, 15));
        add(lblFax, new AbsoluteConstraints(20, 240, -1, 15));

        // The license button is shown only by panels that have a license bundle. The panel then
        // grows by one row below the links. A new dialog and panel are built on every click.
        if (null != getLicenseBundle()) {
            btnLicenseInformation = new JButton(NbBundle.getMessage(JPanelInfo.class, "JPanelInfo.licenseinformation"));
            btnLicenseInformation.addActionListener(e -> {
                final JPanelExternalLibrariesPanel externalLibrariesPanel = new JPanelExternalLibrariesPanel(getLicenseBundle());
                final BaseDialog dialog = BaseDialog.create(SwingUtilities.windowForComponent(this), NbBundle.getMessage(JPanelInfo.class, "JPanelInfo.licenseinformation"), Dialog.ModalityType.DOCUMENT_MODAL, externalLibrariesPanel, BaseDialog.Option.CLOSE);
                dialog.setResizable(false);
                dialog.pack();
                dialog.setVisible(true);
            });
            // 330 is the 300 base height plus room for the 24-high button placed at y 300.
            setMinimumSize(new Dimension(250, 330));
            setPreferredSize(new Dimension(250, 330));
            setMaximumSize(new Dimension(250, 330));
            add(btnLicenseInformation, new AbsoluteConstraints(20, 300, 220, 24));
        }
    }

    // Each getString throws MissingResourceException for an absent key, which is not caught here
    // and leaves the constructor.
    private void initFontAndColor() {
        //
        // init fonts and colors from properties file
        //
        try {
            final ResourceBundle infoBundle = getInfoBundle();
            final ResourceBundle versionBundle = getVersionBundle();

            // Color.decode reads a numeric string such as "#336699"; a non-numeric value throws
            // NumberFormatException.
            Color fgColor = Color.decode(infoBundle.getString("FgColor"));


            Font titleFont1 = new Font("SansSerif", Font.BOLD, 18);
            Font titleFont2 = new Font("SansSerif", Font.BOLD, 14);
            Font font = new Font("SansSerif", Font.PLAIN, 12);
            Font font2 = new Font("SansSerif", Font.PLAIN, 12);

            lblTitle1.setFont(titleFont1);
            lblTitle1.setForeground(fgColor);

            lblTitle2.setFont(font);
            lblTitle2.setForeground(fgColor);

            lblCopyright.setFont(font2);
            lblCopyright.setForeground(fgColor);

            lblTitle3.setFont(font);
            lblTitle3.setForeground(fgColor);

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

            setBackground(Color.decode(infoBundle.getString("BgColor")));

            String title2 = MessageFormat.format("{0} {1}", infoBundle.getString("Title2"), versionBundle.getString("Version"));
            // The format always adds a space, so the trimmed text is empty only when title and
            // version are both blank, and then no suffix is added. For Title2 "Draco" and Version
            // "2.1" it becomes "Draco 2.1.45" with build.number 45, else "Draco 2.1-dev".
            if (!title2.trim().isEmpty()) {
                if (infoBundle.containsKey("build.number")){
                    title2 += "." + infoBundle.getString("build.number");
                } else {
                    title2 += "-dev";
                }
            }
                
            
            lblTitle1.setText(infoBundle.getString("Title1"));
            lblTitle2.setText(title2);
            // A null third title leaves its line empty.
            lblTitle3.setText(getTitle3());
            lblCopyright.setText(infoBundle.getString("Copyright"));
            lblCompany.setText(infoBundle.getString("Company"));
            lblStreet.setText(infoBundle.getString("Street"));
            lblCity.setText(infoBundle.getString("City"));
            lblCountry.setText(infoBundle.getString("Country"));
            lblPhone.setText(infoBundle.getString("Phone"));
            lblFax.setText(infoBundle.getString("Fax"));

            // The link is added only for a non-empty address; its URI is the address behind
            // "mailto:", and the address is also the visible text.
            if (!infoBundle.getString("Email").isEmpty()) {
                lblEmail = new JXHyperlink();
                lblEmail.setFocusable(false);
                lblEmail.setName("mail");
                lblEmail.setFont(font);
                lblEmail.setURI(new URI("mailto:" + infoBundle.getString("Email")));
                lblEmail.setText(infoBundle.getString("Email"));
                add(lblEmail, new AbsoluteConstraints(20, 265, 240, 15));
            }
            // Placed one row under the email link at y 280, which ends above the license button at
            // y 300.
            if (!infoBundle.getString("Http").isEmpty()) {
                lblHttp = new JXHyperlink();
                lblHttp.setFocusable(false);
                lblHttp.setName("http");
                lblHttp.setURI(new URI(infoBundle.getString("Http")));
                add(lblHttp, new AbsoluteConstraints(20, 280, 240, 15));
                lblHttp.setFont(font);
            }
            // UIManager returns null when no "InfoLogo" icon is registered, leaving the logo area
            // blank.
            lblImage.setIcon(UIManager.getIcon("InfoLogo"));


        } catch (URISyntaxException ex) {
            // A malformed email or web address is only logged, but it ends the method early, so
            // the later link and the logo are not set.
            Logger.getLogger(JPanelInfo.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Gets the version bundle to get version details from.
     *
     * @return the version bundle
     */
    public abstract ResourceBundle getVersionBundle ();
    
    /**
     * Gets the info bundle to get title from.
     *
     * @return the info bundle
     */
    public abstract ResourceBundle getInfoBundle ();

    /**
     * Gets the bundle that lists the external libraries and their licenses, shown by the license
     * button. Without one (the default) the panel has no license button.
     *
     * @return the license bundle, or null
     */
    public ResourceBundle getLicenseBundle() {
        // Null by default, so the base panel keeps its 300 height and has no license button.
        return null;
    }

    /**
     * Gets a third title line shown below the copyright, for example the version of a backend the
     * program works with. Called while the panel is constructed.
     *
     * @return the text of the line, or null for none (the default)
     */
    protected String getTitle3() {
        // Null by default, so the third title line stays empty.
        return null;
    }

}
