/*
 * Builds one card: a panel that arranges the given components in a GridBagLayout over an optional
 * background image. Every constructor ends in the four-argument one. It first sets the preferred
 * size from the image or the defaults, turning the image a quarter turn in horizontal mode. It
 * then lays the contents out either as a single line (vertical or horizontal) or as a two-row
 * block grid with id labels. paintComponent later draws the rotated copy, the original image or a
 * plain fill, following the branch taken at construction.
 */
package de.welberen.draco.components.panel;

import de.welberen.draco.common.feature.IDable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Visual representation to display some attributes rotatable.
 * Displays a {@code image} and draws all components over it.
 */
public class CardPanel extends JPanel {

    /**
     * Shared with CardGroupPanel; BLOCK takes the two-row grid path and the other two values the
     * single-line path.
     */
    public static enum Layout {
        
        HORIZONTAL,
        VERTICAL,
        BLOCK
    }

    private final static int DEFAULT_WIDTH = 36;
    private final static int DEFAULT_HEIGHT = 330;
    private final static int INSET = 2;

    private final Image backgroundImage;

    /**
     * sourceBI is a scratch copy used only while rotating; destinationBI is set only for a
     * horizontal card that has an image.
     */
    private BufferedImage sourceBI;
    private BufferedImage destinationBI;

    private Layout layout;

    public CardPanel(Component ... panelContents) {
        this(Layout.VERTICAL, INSET, null /*backgroundImage*/, panelContents);
    }

    public CardPanel(Layout layout, Component ... panelContents) {
        this(layout, INSET, null /*backgroundImage*/, panelContents);
    }

    public CardPanel(Layout layout, Image backgroundImage, Component ... panelContents) {
        this(layout, INSET, backgroundImage, panelContents);
    }

    public CardPanel(Layout layout, int inset, Component ... panelContents) {
        this(layout, inset, null /*backgroundImage*/, panelContents);
    }

    public CardPanel(Layout layout, int inset, Collection<? extends Component> panelContents) {
        // toArray into a JComponent array requires every non-null element to be a JComponent; any
        // other Component raises ArrayStoreException.
        this(layout, inset, null /*backgroundImage*/, panelContents.toArray(new JComponent[panelContents.size()]));
    }

    public CardPanel(Layout layout, int inset, Image backgroundImage, Collection<? extends Component> panelContents) {
        this(layout, inset, backgroundImage, panelContents.toArray(new JComponent[panelContents.size()]));
    }

    public CardPanel(Layout layout, Collection<Component> panelContents) {
       this(layout, INSET, panelContents);
    }

    /**
     * Constructs a rotatable card. In the horizontal layout the given background image will be
     * rotated - hence its height and width might change.<br/>
     * The height and width of the card is derived from the size of the image. A
     * {@link GridBagLayout} is pre-initialized for the panel.
     *
     * @param backgroundImage the background image, may be {@code null}
     */
    public CardPanel(Layout direction, int inset, Image backgroundImage, Component ... panelContents) {
        super(new GridBagLayout());
        this.layout = direction;
        this.backgroundImage = backgroundImage;
        transformBackgroundImage();

        if (Layout.BLOCK == direction) {
            layoutBlockComponents(inset, panelContents);
        } else {
            layoutHVComponents(inset, panelContents);
        }

    }

    private void transformBackgroundImage() {
        int w,h;
        if (backgroundImage != null) {
            if (Layout.VERTICAL != layout && Layout.BLOCK != layout) {
                int sourceW = backgroundImage.getWidth(null);
                int sourceH = backgroundImage.getHeight(null);

                sourceBI = new BufferedImage(sourceW, sourceH, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = (Graphics2D) sourceBI.getGraphics();
                g.drawImage(backgroundImage, 0,0,null);


                AffineTransform at = new AffineTransform();
                // Turns the image a quarter turn clockwise on screen about its centre. This can
                // push it into negative coordinates, which the translation below moves back.
                at.rotate(Math.PI*0.5, sourceBI.getWidth() / 2., sourceBI.getHeight() / 2.);

                // Compute the translation.
                AffineTransform translationTransform = findTranslation(at, sourceBI);

                // Take the translation into account.
                at.preConcatenate(translationTransform);
                BufferedImageOp bio = new AffineTransformOp(at, AffineTransformOp.TYPE_BILINEAR);
                destinationBI = bio.filter(sourceBI, null);

                // The rotated image is as wide as the source is tall, so a 100 x 40 image yields a
                // 40 x 100 preferred size.
                w  = backgroundImage.getHeight(this);
                h = backgroundImage.getWidth(this);
            } else {
                w  = backgroundImage.getWidth(this);
                h = backgroundImage.getHeight(this);
            }
        } else {
            w = (Layout.VERTICAL == layout) ? DEFAULT_WIDTH : DEFAULT_HEIGHT;
            h = (Layout.VERTICAL == layout) ? DEFAULT_HEIGHT : DEFAULT_WIDTH;
        }
        setPreferredSize(new Dimension(w,h));

    }
    
    /**
     * Compute the necessary translation for the image to be always visible.
     */
    private AffineTransform findTranslation(AffineTransform at, BufferedImage bi) {
        // Example: a 100 x 40 image rotated about (50, 20) maps (0, 0) to (70, -30), giving ytrans
        // -30, and (0, 40) to (30, -30), giving xtrans 30. Translating by (-30, 30) moves the
        // rotated bounds from x 30..70, y -30..70 to 0..40, 0..100.
        Point2D p2din = new Point2D.Double(0.0, 0.0);
        Point2D p2dout = at.transform(p2din, null);
        double ytrans = p2dout.getY();

        p2din = new Point2D.Double(0, bi.getHeight());
        p2dout = at.transform(p2din, null);
        double xtrans = p2dout.getX();

        AffineTransform tat = new AffineTransform();
        tat.translate(-xtrans, -ytrans);
        return tat;
    }

    private void layoutHVComponents(int inset, Component ... panelContents) {
        GridBagConstraints gbc = createHVGridBagConstrains(inset);
        // The leading empty filler takes the starting weight (5e5 vertical, 1e6 horizontal).
        // GridBagLayout copies constraints on add, so changing gbc afterwards leaves components
        // already added unchanged.
        add(new JLabel(), gbc);
        if (Layout.VERTICAL == layout) {
            // Contents weigh 1, so nearly all spare space goes to the two fillers while the
            // contents keep their preferred size between them.
            gbc.weighty = 1.;
        } else {
            gbc.weightx = 1.;
        }
        for (Component panelContent : panelContents) {
            // A null entry becomes a blank label so that it still occupies a slot.
            final Component cmp = (null == panelContent) ? new JLabel(" ") : panelContent;
            add(cmp, gbc);
        }
        if (Layout.VERTICAL == layout) {
            // The trailing filler's weight sets how spare space is split. Vertically the split is
            // 5e5 above to 7e5 below, so the contents sit a little above centre.
            gbc.weighty = 7e5;
        } else {
            gbc.weightx = 7e5;
        }
        add(new JLabel(), gbc);
    }

    private void layoutBlockComponents(int inset, Component ... panelContents) {
        int componentsInRow = 0;
        for (Component panelContent : panelContents) {
            final Component cmp = (null == panelContent) ? new JLabel(" ") : panelContent;
            // Entry k goes to column k / 2. An even k puts its id label in row 0 over the
            // component in row 1; an odd k puts the component in row 3 over its id label in row 4,
            // leaving row 2 empty. Entries 0 and 1 fill column 0, and entry 2 starts column 1.
            final boolean isTopComponent = (componentsInRow % 2 == 0);
            GridBagConstraints gbc = createBlockGridBagConstrains(inset, (isTopComponent) ? 0 : 3, componentsInRow / 2);
            String text = "";
            
            if (panelContent instanceof IDable) {
                // Only IDable contents get a two-digit id such as 07; all others, null entries
                // included, get an empty label.
                text = String.format("%02d", ((IDable) panelContent).getId());
            }
            if (isTopComponent) {
                add(createPortIdLabel(text), gbc);
                gbc = createBlockGridBagConstrains(inset, 1, componentsInRow / 2);
                add(cmp, gbc);
            } else {
                add(cmp, gbc);
                gbc = createBlockGridBagConstrains(inset, 4, componentsInRow / 2);
                add(createPortIdLabel(text), gbc);
            }
            componentsInRow++;
        }
    }

    private GridBagConstraints createHVGridBagConstrains(int inset) {
         if (Layout.VERTICAL == layout) {
             // gridx 0 with gridy RELATIVE puts each component below the previous one. A gridwidth
             // of 0 is GridBagConstraints.REMAINDER, and fill VERTICAL stretches only the height.
             return new GridBagConstraints(0, GridBagConstraints.RELATIVE, 0, 1, 0.0, 5e5, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(inset,inset,inset,inset), 0,0);
         } else {
             return new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 0, 1e6, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(inset, inset, inset, inset), 0,0);
         }
    }

    private GridBagConstraints createBlockGridBagConstrains(int inset, int row, int col) {
         // All weights are zero, so block cells keep their preferred sizes and GridBagLayout
         // centres the whole grid when there is spare room.
         return new GridBagConstraints(col, row, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(inset,inset,inset,inset), 0,0);
    }

    private JLabel createPortIdLabel(String text) {
        JLabel label = new JLabel(String.valueOf(text), SwingConstants.CENTER);
        label.setVerticalAlignment(SwingConstants.CENTER);

        label.setForeground(Color.GRAY);
        // The fixed 10 x 16 size gives every id row the same height whether its text is empty or
        // not.
        label.setPreferredSize(new Dimension(10,16));
        return label;
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (backgroundImage != null) {
            if (Layout.VERTICAL != layout && Layout.BLOCK != layout) {
                if (destinationBI != null) {
                    g.drawImage(destinationBI, 0, 0, this);
                }
            } else {
                g.drawImage(backgroundImage, 0, 0, null);
            }
        } else {
            g.setColor(UIManager.getColor("TaskPane.panelBackground"));
            // The fill covers the fixed default size, not the current panel size. BLOCK uses the
            // horizontal 330 x 36 area, as its preferred size.
            if (Layout.VERTICAL == layout) {
                g.fillRect(0, 0, DEFAULT_WIDTH, DEFAULT_HEIGHT);
            } else {
                g.fillRect(0, 0, DEFAULT_HEIGHT, DEFAULT_WIDTH);
            }
        }
        
    }

}
