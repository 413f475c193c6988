/*
 * Builds a fixed-size 250 by 325 info panel whose labels are placed by absolute coordinates and
 * whose texts, colors, links and logo come from two resource bundles supplied by a subclass. The
 * constructor first creates and positions the labels, then initFontAndColor reads the bundles and
 * fills them in. Because of that order the abstract bundle getters run while the object is still
 * being constructed, before the subclass's own field initializers, so their implementations must
 * not depend on those fields.
 */
package de.welberen.draco.components.miscpanels;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import org.jdesktop.swingx.JXHyperlink;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

public abstract class JPanelInfo extends JPanel {

    private JLabel lblCity;
    private JLabel lblCompany;
    private JLabel lblCountry;
    private JLabel lblFax;
    private JLabel lblSpace;
    private JLabel lblImage;
    private JLabel lblPhone;
    private JLabel lblStreet;
    private JLabel lblTitle1;
    private JLabel lblTitle2;
    private JLabel lblJavaVersion;
    private JLabel lblCopyright;
    private JXHyperlink lblHttp;
    private JXHyperlink lblEmail;
    
    /** Creates new form JPanelInfo */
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
        lblPhone = new JLabel();
        lblFax = new JLabel();

        setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));


        // Minimum, preferred and maximum sizes are all 250 by 325 so surrounding layouts do not
        // stretch or shrink the panel that the absolute coordinates below are laid out for.
        setMinimumSize(new Dimension(250, 325));
        setPreferredSize(new Dimension(250, 325));
        setMaximumSize(new Dimension(250, 325));
        setLayout(new AbsoluteLayout());
        lblSpace.setOpaque(true);
        lblSpace.setBackground(Color.WHITE);
        // lblSpace is an opaque white 20-pixel strip to the left of the logo row; every other
        // label starts at x = 20 in the same column.
        add(lblSpace, new AbsoluteConstraints(0, 0, 20, 70));
        add(lblImage, new AbsoluteConstraints(20, 0, 250, 70));
        add(lblTitle1, new AbsoluteConstraints(20, 70, 210, 30));
        add(lblTitle2, new AbsoluteConstraints(20, 96, 210, 15));
        add(lblJavaVersion, new AbsoluteConstraints(20, 112, 210, 15));
        add(lblCopyright, new AbsoluteConstraints(20, 128, 248, 15));

        lblCompany.setVerticalAlignment(SwingConstants.BOTTOM);
        add(lblCompany, new AbsoluteConstraints(20, 146, 210, 40));

        lblStreet.setAlignmentY(0.0F);
        add(lblStreet, new AbsoluteConstraints(20, 186, 180, 15));

        lblCity.setAlignmentY(0.0F);
        // A width of -1 in AbsoluteConstraints makes the label use its preferred width, so city,
        // phone and fax widen with their text.
        add(lblCity, new AbsoluteConstraints(20, 201, -1, 15));

        lblCountry.setAlignmentY(0.0F);
        add(lblCountry, new AbsoluteConstraints(20, 216, 110, 15));

        add(lblPhone, new AbsoluteConstraints(20, 241, -1, 15));
        add(lblFax, new AbsoluteConstraints(20, 256, -1, 15));
    }

    private void initFontAndColor() {
        try {
            final ResourceBundle infoBundle = getInfoBundle();
            final ResourceBundle versionBundle = getVersionBundle();
            // Color.decode accepts forms such as "#FFFFFF" or "0xFFFFFF"; a malformed value throws
            // NumberFormatException and a missing key throws MissingResourceException, and the
            // catch below handles neither.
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

            this.setBackground(Color.decode(infoBundle.getString("BgColor")));

            // Example: Title2 "Viewer" and Version "2.1" give "Viewer 2.1", which becomes "Viewer
            // 2.1.45" when build.number is 45 or "Viewer 2.1-dev" when that key is absent; if both
            // values are empty the result trims to nothing and no suffix is added.
            String title2 = MessageFormat.format("{0} {1}", new Object[]{infoBundle.getString("Title2"), versionBundle.getString("Version")});
            if (!title2.trim().isEmpty()) {
                if (infoBundle.containsKey("build.number")) {
                    title2 = title2 + "." + infoBundle.getString("build.number");
                } else {
                    title2 = title2 + "-dev";
                }
            }
            
            lblTitle1.setText(infoBundle.getString("Title1"));
            lblTitle2.setText(title2);
            lblJavaVersion.setText("Installed java version: " + System.getProperty("java.version"));
            lblCopyright.setText(infoBundle.getString("Copyright"));
            lblCompany.setText(infoBundle.getString("Company"));
            lblStreet.setText(infoBundle.getString("Street"));
            lblCity.setText(infoBundle.getString("City"));
            lblCountry.setText(infoBundle.getString("Country"));
            lblPhone.setText(infoBundle.getString("Phone"));
            lblFax.setText(infoBundle.getString("Fax"));
            // The email and web links are created only for non-empty values, so lblEmail and
            // lblHttp stay null otherwise; the address is prefixed with mailto: to form the link's
            // URI.
            if (!infoBundle.getString("Email").isEmpty()) {
                lblEmail = new JXHyperlink();
                lblEmail.setFocusable(false);
                lblEmail.setName("mail");
                lblEmail.setFont(font);
                lblEmail.setURI(new URI("mailto:" + infoBundle.getString("Email")));
                lblEmail.setText(infoBundle.getString("Email"));
                add(lblEmail, new AbsoluteConstraints(20, 290, 240, 15));

            }
            if (!infoBundle.getString("Http").isEmpty()) {
                lblHttp = new JXHyperlink();
                lblHttp.setFocusable(false);
                lblHttp.setName("http");
                lblHttp.setURI(new URI(infoBundle.getString("Http")));
                add(lblHttp, new AbsoluteConstraints(20, 305, 240, 15));
                lblHttp.setFont(font);
            }

            // The logo is read from the UIManager defaults under "InfoLogo"; with no such entry
            // the icon is null and the image label stays empty.
            lblImage.setIcon(UIManager.getIcon("InfoLogo"));
        } catch (URISyntaxException ex) {
            Logger.getLogger(JPanelInfo.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    abstract public ResourceBundle getVersionBundle();

    abstract public ResourceBundle getInfoBundle();
}
