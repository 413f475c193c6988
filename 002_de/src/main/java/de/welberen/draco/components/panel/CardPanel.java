/*
 * Renders a card with an optional background image and a row, column or block grid of child
 * components. A Builder collects the layout kind, inset, image, components and paint flags.
 * Construction first sets the preferred size from the image, rotating it a quarter turn when its
 * shape does not match the layout, and then places the children with GridBagLayout. The children
 * are removed when the panel leaves its hierarchy and rebuilt from the stored component array when
 * it is added again. paintComponent draws the chosen image, or a light gray placeholder sized for
 * the layout when there is no image.
 */
package de.welberen.draco.components.panel;

import de.welberen.draco.common.feature.LocalIDable;
import de.welberen.draco.common.ui.layout.GridBagConstraintsBuilder;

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
import java.util.Arrays;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public final class CardPanel extends JPanel {

    private static final int DEFAULT_WIDTH  = 36;
    /**
     * Fallback long side of the card, 7 * 36 + 5 = 257 pixels; the short side is DEFAULT_WIDTH.
     */
    private static final int DEFAULT_HEIGHT = 7*DEFAULT_WIDTH + 5;
    /**
     * Size of the gray placeholder painted for block layouts that have no image.
     */
    private static final int DEFAULT_BLOCK_WIDTH = 130;
    private static final int DEFAULT_BLOCK_HEIGHT = 110;
    /**
     * Default gap in pixels around every child, used unless Builder.inset changes it.
     */
    private static final int INSET = 2;

    public enum Layout {
        HORIZONTAL,
        VERTICAL,
        BLOCK16,
        BLOCK8,
        GRID,
    }

    private final Image backgroundImage;
    /**
     * ARGB copy of the background image, created only when a rotation is needed.
     */
    private BufferedImage sourceBI;
    /**
     * The image turned a quarter turn; it is null when no rotation happened, and painting then
     * falls back to backgroundImage.
     */
    private BufferedImage destinationBI;
    private final Layout layout;
    private final boolean borderVisible;
    /**
     * Set only for a VERTICAL layout whose image was rotated; paintComponent recognizes the
     * horizontal case by its layout instead.
     */
    private boolean rotated = false;
    private boolean paintEmpty = true;
    private final int contentInset;
    /**
     * Kept so layoutContents can rebuild the children after removeNotify has removed them.
     */
    private final Component[] contents;

    private CardPanel(Builder builder) {
        super(new GridBagLayout());
        this.layout = builder.layout;
        this.backgroundImage = builder.backgroundImage;
        this.borderVisible = builder.borderVisible;
        this.paintEmpty = builder.paintEmpty;
        this.contentInset = builder.inset;
        this.contents = builder.components;
        // The preferred size comes only from the image or the defaults, never from the children
        // added next.
        transformBackgroundImage();
        layoutContents();
    }

    private void layoutContents() {
        // Block layouts place children in a port grid; HORIZONTAL, VERTICAL and GRID all use the
        // single row or column layout.
        if (Layout.BLOCK8 == layout || Layout.BLOCK16 == layout) {
            layoutBlockComponents(contentInset, contents);
        } else {
            layoutHVComponents(contentInset, contents);
        }
    }

    @Override
    public void addNotify() {
        // Rebuilds the children dropped by removeNotify when the panel joins a hierarchy again.
        if (getComponentCount() == 0) {
            layoutContents();
        }
        super.addNotify();
    }

    @Override
    public void removeNotify() {
        // Dropping the children here pairs with the rebuild in addNotify, so each display starts
        // again from the contents array.
        removeAll();
        super.removeNotify();
    }

    public boolean isBorderVisible() {
        return borderVisible;
    }


    /**
     * Sets the preferred size from the background image, rotating the image 90 degrees when its
     * shape does not suit the layout. A VERTICAL card wants a tall image, so a 200x50 image
     * becomes 50x200 and so does the preferred size. HORIZONTAL and GRID want a wide image and
     * rotate a tall one. Block layouts use the image as it is. Without an image, VERTICAL gets
     * 36x257 and every other layout gets 257x36.
     */
    private void transformBackgroundImage() {

        int w;
        int h;
        if (backgroundImage != null) {
            if (Layout.BLOCK8 == layout || Layout.BLOCK16 == layout) {
                // Per the ImageObserver contract, these return -1 while the image has not finished
                // loading.
                w = backgroundImage.getWidth(this);
                h = backgroundImage.getHeight(this);
            } else if (Layout.VERTICAL == layout) {
                w = backgroundImage.getWidth(this);
                h = backgroundImage.getHeight(this);
                if (w > h) {
                    sourceBI = new BufferedImage(backgroundImage.getWidth(null), backgroundImage.getHeight(null), BufferedImage.TYPE_INT_ARGB);
                    Graphics2D g = (Graphics2D) (sourceBI.getGraphics());
                    g.drawImage(backgroundImage, 0, 0, null);
                    AffineTransform at = new AffineTransform();
                    // Rotates clockwise on screen about the image centre; the rotated corners then
                    // lie off the origin, which findTranslation corrects.
                    at.rotate(Math.PI / 2, sourceBI.getWidth() / 2.0, sourceBI.getHeight() / 2.0);
                    AffineTransform translationTransform;
                    translationTransform = findTranslation(at, sourceBI);
                    // preConcatenate applies the shift after the rotation.
                    at.preConcatenate(translationTransform);
                    BufferedImageOp bio = new AffineTransformOp(at, AffineTransformOp.TYPE_BILINEAR);
                    // Passing null lets the op create a destination image for the transformed
                    // bounds.
                    destinationBI = bio.filter(sourceBI, null);
                    // Width and height swap because the image drawn later is the rotated one.
                    w = backgroundImage.getHeight(this);
                    h = backgroundImage.getWidth(this);
                    rotated = true;
                }
            } else {
                w = backgroundImage.getWidth(this);
                h = backgroundImage.getHeight(this);
                if (h > w) {
                    sourceBI = new BufferedImage(backgroundImage.getWidth(null), backgroundImage.getHeight(null), BufferedImage.TYPE_INT_ARGB);
                    Graphics2D g = (Graphics2D) (sourceBI.getGraphics());
                    g.drawImage(backgroundImage, 0, 0, null);
                    AffineTransform at = new AffineTransform();
                    at.rotate(Math.PI / 2, sourceBI.getWidth() / 2.0, sourceBI.getHeight() / 2.0);
                    AffineTransform translationTransform;
                    translationTransform = findTranslation(at, sourceBI);
                    at.preConcatenate(translationTransform);
                    BufferedImageOp bio = new AffineTransformOp(at, AffineTransformOp.TYPE_BILINEAR);
                    destinationBI = bio.filter(sourceBI, null);
                    w = backgroundImage.getHeight(this);
                    h = backgroundImage.getWidth(this);
                }
            }
        } else {
            w = Layout.VERTICAL == layout ? DEFAULT_WIDTH : DEFAULT_HEIGHT;
            h = Layout.VERTICAL == layout ? DEFAULT_HEIGHT : DEFAULT_WIDTH;
        }
        setPreferredSize(new Dimension(w, h));
    }


    /**
     * Returns the shift that moves the rotated image back so its top-left corner sits at the
     * origin. After a clockwise quarter turn the old left edge becomes the top, so the image of
     * (0,0) gives the smallest y and the image of (0,height) gives the smallest x. For a 200x50
     * image rotated about (100,25), (0,0) goes to (125,-75) and (0,50) goes to (75,-75), so the
     * shift is (-75,+75) and the result covers 0..50 by 0..200.
     */
    private AffineTransform findTranslation(AffineTransform at, BufferedImage bi) {
        Point2D p2din, p2dout;
        p2din = new Point2D.Double(0.0, 0.0);
        p2dout = at.transform(p2din, null);
        double ytrans = p2dout.getY();
        p2din = new Point2D.Double(0, bi.getHeight());
        p2dout = at.transform(p2din, null);
        double xtrans = p2dout.getX();
        AffineTransform tat = new AffineTransform();
        tat.translate(-xtrans, -ytrans);
        return tat;
    }

    /**
     * Builds one row, or one column for VERTICAL, framed by two empty filler labels. The fillers
     * take nearly all spare space through very large weights, while each child gets weight 1, so
     * the children stay packed together. The leading filler's weight comes from
     * createHVGridBagConstrains and the trailing filler's weight is 700,000. A single constraints
     * object is reused, which works because GridBagLayout copies the constraints on each add.
     */
    private void layoutHVComponents(int inset, Component... panelContents) {
        // layout
        GridBagConstraints gbc = createHVGridBagConstrains(inset);
        add(new JLabel(), gbc);

        if (Layout.VERTICAL == layout) {
            gbc.weighty = 1d;
        } else {
            gbc.weightx = 1d;
        }

        for (Component panelContent : panelContents) {
            final Component cmp;
            if (null == panelContent) {
                // A null slot becomes a blank label so later children keep their positions.
                cmp = new JLabel(" ");
            } else {
                cmp = panelContent;
            }
            add(cmp, gbc);
        }

        if (Layout.VERTICAL == layout) {
            gbc.weighty = 7 * 100000d;
        } else {
            gbc.weightx = 7 * 100000d;
        }

        add(new JLabel(), gbc);
    }
    
    /**
     * Arranges ports in pairs per column, with the column being index / 2. An even index puts its
     * id label above the child on rows r and r+1; an odd index puts the child on row r+3 with its
     * label under it on row r+4. Row r+2 stays empty as a gap between the two halves. For 8 ports,
     * index 5 lands in column 2 with the child on row 3 and its label on row 4.
     */
    private void layoutBlockComponents(int inset, Component... panelContents) {
        int componentsInRow = 0;
        int rowIdx = 0;
        Component[] portComponents = panelContents;
        
        // Exactly nine entries means the first one is a header spanning four columns on row 0,
        // which shifts every port down one row.
        if (portComponents.length == 9) {
            GridBagConstraints gbc = createBlockGridBagConstrains(inset, 0, 0);
            gbc.gridwidth = 4;
            add(panelContents[0], gbc);
            rowIdx++;
            portComponents = Arrays.copyOfRange(panelContents, 1, panelContents.length);
        }
        
        for (Component portComponent : portComponents) {
            Component cmp;
            if (null == portComponent) {
                cmp = new JLabel(" ");
            } else {
                cmp =  portComponent;
            }
            boolean isTopComponent = (componentsInRow%2) == 0;
            GridBagConstraints gbc = createBlockGridBagConstrains(inset, isTopComponent ? rowIdx: rowIdx + 3, componentsInRow/2);
            
            String text = "";
            if (portComponent instanceof LocalIDable) {
                // Ports with a local id are labelled with it as two digits, so 7 becomes "07";
                // other ports, including null slots, get an empty label.
                text = String.format("%02d", ((LocalIDable) portComponent).getLocalId());
            }
            if (isTopComponent) {
                add(createPortIdLabel(text), gbc);
                gbc = createBlockGridBagConstrains(inset, rowIdx + 1, componentsInRow/2);
                add(cmp, gbc);
            
            }else {
                add(cmp, gbc);
                gbc = createBlockGridBagConstrains(inset, rowIdx + 4, componentsInRow/2);
                add(createPortIdLabel(text), gbc);
            }
            componentsInRow++;
        }
    }
    
    /**
     * Constraints for the leading filler in layoutHVComponents; the caller overwrites the
     * main-axis weight afterwards for the children and the trailing filler.
     */
    private GridBagConstraints createHVGridBagConstrains(int inset) {
        if (Layout.VERTICAL == layout) {
            return new GridBagConstraintsBuilder(0, -1).
                    gridwidth(GridBagConstraints.REMAINDER).
                    weightx(1d).
                    weighty(5 * 100000d).
                    fill(GridBagConstraints.VERTICAL).
                    insets(new Insets(inset, inset, inset, inset)).
                    build();
        } else {
            return new GridBagConstraintsBuilder(-1, 0).
                    gridheight(GridBagConstraints.REMAINDER).
                    weightx(10 * 100000d).
                    fill(GridBagConstraints.HORIZONTAL).
                    insets(new Insets(inset, inset, inset, inset)).
                    build();
        }
    }
    
    private GridBagConstraints createBlockGridBagConstrains(int inset, int row, int col) {
        return new GridBagConstraintsBuilder(col, row). 
                fill(GridBagConstraints.BOTH).
                insets(new Insets(inset, inset, inset, inset)).
                build();
            
    }
    
    private JLabel createPortIdLabel(final String text) {
        JLabel label = new JLabel(String.valueOf(text), SwingConstants.CENTER);
        label.setVerticalAlignment(SwingConstants.CENTER);
        label.setForeground(Color.GRAY);
        // A fixed preferred size keeps empty and filled id labels the same size.
        label.setPreferredSize(new Dimension(10, 16));
        return label;
    }
    
    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        // paint background
        if (backgroundImage != null) {
            // A rotated image is chosen for rotated VERTICAL cards and for HORIZONTAL and GRID
            // cards. For HORIZONTAL and GRID, destinationBI is null unless their image was
            // rotated, so the original image is drawn.
            if (rotated || (Layout.VERTICAL != layout && Layout.BLOCK8 != layout && Layout.BLOCK16 != layout)) {
                if (destinationBI != null) {
                    g.drawImage(destinationBI, 0, 0, this);
                } else {
                    // in case the BI couldn't be created
                    g.drawImage(backgroundImage, 0, 0, null);
                }
            } else {
                g.drawImage(backgroundImage, 0, 0, null);
            }
        } else if (paintEmpty) {
            // The placeholder uses the default sizes: 36x257 for VERTICAL, 130x110 for block
            // layouts and 257x36 otherwise.
            g.setColor(new Color(235, 235, 235));
            if (Layout.VERTICAL == layout) {
                g.fillRect(0, 0, DEFAULT_WIDTH, DEFAULT_HEIGHT);
            } else if (Layout.BLOCK16 == layout || Layout.BLOCK8 == layout) {
                g.fillRect(0, 0, DEFAULT_BLOCK_WIDTH, DEFAULT_BLOCK_HEIGHT);
            } else {
                g.fillRect(0, 0, DEFAULT_HEIGHT, DEFAULT_WIDTH);
            }
        }
    }
    
    /**
     * Collects options for a CardPanel. The defaults are a 2-pixel inset, no image, no children, a
     * visible border and the placeholder enabled.
     */
    public static class Builder {
        private final Layout layout;
        private int inset = INSET;
        private Image backgroundImage = null;
        private Component[] components = new Component[0];
        private boolean borderVisible = true;
        private boolean paintEmpty = true;

        public Builder(final Layout layout) {
            this.layout = layout;
        }

        public Builder inset(int inset) {
            this.inset = inset;
            return this;
        }
        
        public Builder image(Image image) {
            this.backgroundImage = image;
            return this;
        }
        
        public Builder components(Component... components) {
            // The array is kept as passed, so the panel uses whatever it holds each time it
            // rebuilds its children.
            this.components = components;
            return this;
        }
        
        public Builder components(Collection<? extends Component> components) {
            // The collection is copied into a new array, so later changes to the collection do not
            // reach the panel.
            this.components = components.toArray(Component[]::new);
            return this;
        }

        public Builder border(final boolean visible) {
            this.borderVisible = visible;
            return this;
        }

        public Builder paintEmpty(final boolean paintEmpty) {
            this.paintEmpty = paintEmpty;
            return this;
        }

        public CardPanel build() {
            return new CardPanel(this);
        }
        
    }
}
