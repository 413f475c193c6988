/*
 * Builds a Swing panel that lays components out in a GridBagLayout over an optional background
 * image, filling a default area when there is no image. The nested Builder collects the layout,
 * inset, image, components and border flag, and build hands it to the private constructor. The
 * constructor first sizes the panel from the image and then lays out the components.
 * transformBackgroundImage turns the image a quarter turn when its shape does not fit the layout,
 * uses findTranslation to move the result back to the origin, and sets the preferred size.
 * paintComponent later picks between the original image and the rotated copy using the rotated
 * flag and destinationBI.
 */
package de.welberen.draco.components.panel;

import de.welberen.draco.common.feature.LocalIDable;
import de.welberen.draco.common.layout.GridBagConstraintsBuilder;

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

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Single swing panel that can also have a background image.
 */
public final class CardPanel extends JPanel {

    /**
     * Layout type of the panel.
     */
    public enum Layout {
        HORIZONTAL,
        VERTICAL,
        BLOCK,
        GRID
    }

    private static final int DEFAULT_WIDTH      = 36;
    private static final int DEFAULT_HEIGHT     = 257;
    private static final int INSET              = 2;

    /**
     * When null, paintComponent fills a default-sized area instead of drawing an image.
     */
    private final Image backgroundImage;

    /**
     * Holds an ARGB copy of the image that serves only as the input to the rotation.
     */
    private BufferedImage sourceBI;
    /**
     * The rotated copy; it stays null unless a rotation took place.
     */
    private BufferedImage destinationBI;

    private final Layout layout;
    private final boolean borderVisible;

    /**
     * Set only when a VERTICAL panel rotates its image; paintComponent needs it to choose the
     * rotated copy for VERTICAL.
     */
    private boolean rotated = false;

    /**
     * Public builder class for CardPanels.
     */
    public static class Builder {
        private final Layout layout;
        private int inset = INSET;
        private Image backgroundImage = null;
        /**
         * With this empty default, the layout methods add only their spacer labels, or nothing at
         * all in BLOCK.
         */
        private Component[] components = new Component[0];
        private boolean borderVisible = true;

        public Builder(Layout layout) {
            this.layout = layout;
        }

        public Builder inset(int inset) {
            this.inset = inset;
            return this;
        }

        public Builder image(Image backgroundImage) {
            this.backgroundImage = backgroundImage;
            return this;
        }

        public Builder components(Component... components) {
            this.components = components;
            return this;
        }

        public Builder components(Collection<? extends Component> components) {
            // Copies the collection's current contents into an array of matching size.
            this.components = components.toArray(new Component[components.size()]);
            return this;
        }

        public Builder border(boolean visible) {
            this.borderVisible = visible;
            return this;
        }

        public CardPanel build() {
            return new CardPanel(this);
        }
    }

    private CardPanel(Builder builder) {
        super(new GridBagLayout());
        layout = builder.layout;
        backgroundImage = builder.backgroundImage;
        borderVisible = builder.borderVisible;
        final int inset = builder.inset;
        final Component[] panelContents = builder.components;

        // The image is handled before the layout, so the preferred size is set whatever the
        // components are.
        transformBackgroundImage();
        // Only BLOCK gets the two-row arrangement. HORIZONTAL, VERTICAL and GRID all go to
        // layoutHVComponents, which lays out every layout other than VERTICAL as horizontal.
        if (Layout.BLOCK == layout) {
            layoutBlockComponents(inset, panelContents);
        } else {
            layoutHVComponents(inset, panelContents);
        }
    }

    public boolean isBorderVisible() {
        return borderVisible;
    }

    /**
     * Transform image by rotating it by 90 degrees.
     */
    private void transformBackgroundImage() {
        // Every path assigns w and h before setPreferredSize reads them.
        int w;
        int h;

        if (backgroundImage != null) {

            // BLOCK always keeps the image as it is, unrotated.
            if (Layout.BLOCK == layout) {
                w = backgroundImage.getWidth(this);
                h = backgroundImage.getHeight(this);
            } else {
                if (Layout.VERTICAL == layout) {
                    w = backgroundImage.getWidth(this);
                    h = backgroundImage.getHeight(this);
                    // we want tall images - rotate if we have wide images
                    if (w > h) {
                        // convert image to rgb
                        sourceBI = new BufferedImage(backgroundImage.getWidth(null),
                                backgroundImage.getHeight(null), BufferedImage.TYPE_INT_ARGB);
                        Graphics2D g = (Graphics2D) sourceBI.getGraphics();
                        g.drawImage(backgroundImage, 0, 0, null);

                        // rotate
                        AffineTransform at = new AffineTransform();

                        // Example for a 200x100 image: rotating about (100,50) takes (0,0) to
                        // (150,-50) and (0,100) to (50,-50). findTranslation then shifts by
                        // (-50,+50), so the rotated image fills 0..100 by 0..200.
                        at.rotate(Math.PI / 2, sourceBI.getWidth() / 2d, sourceBI.getHeight() / 2d);
                        AffineTransform translationTransform = findTranslation(at, sourceBI);
                        at.preConcatenate(translationTransform);

                        BufferedImageOp bio = new AffineTransformOp(at, AffineTransformOp.TYPE_BILINEAR);
                        destinationBI = bio.filter(sourceBI, null);
                        // The preferred size takes the rotated dimensions, so 200x100 becomes
                        // 100x200.
                        w = backgroundImage.getHeight(this);
                        h = backgroundImage.getWidth(this);
                        rotated = true;
                    }

                } else {
                    // HORIZONTAL and GRID want wide images, so only a taller-than-wide image is
                    // rotated.
                    w = backgroundImage.getWidth(this);
                    h = backgroundImage.getHeight(this);
                    // we want wide images - rotate if we have tall images
                    if (h > w) {
                        // convert image to rgb
                        sourceBI = new BufferedImage(backgroundImage.getWidth(null),
                                backgroundImage.getHeight(null), BufferedImage.TYPE_INT_ARGB);
                        Graphics2D g = (Graphics2D) sourceBI.getGraphics();
                        g.drawImage(backgroundImage, 0, 0, null);

                        // rotate
                        AffineTransform at = new AffineTransform();

                        at.rotate(Math.PI / 2, sourceBI.getWidth() / 2d, sourceBI.getHeight() / 2d);
                        AffineTransform translationTransform = findTranslation(at, sourceBI);
                        at.preConcatenate(translationTransform);

                        BufferedImageOp bio = new AffineTransformOp(at, AffineTransformOp.TYPE_BILINEAR);
                        destinationBI = bio.filter(sourceBI, null);
                        // rotated stays false here. paintComponent still draws destinationBI,
                        // because its first test applies only to VERTICAL and BLOCK.
                        w = backgroundImage.getHeight(this);
                        h = backgroundImage.getWidth(this);
                    }
                }
            }
        } else {
            // Without an image, VERTICAL is sized 36x257 and every other layout 257x36.
            w = Layout.VERTICAL == layout ? DEFAULT_WIDTH : DEFAULT_HEIGHT;
            h = Layout.VERTICAL == layout ? DEFAULT_HEIGHT : DEFAULT_WIDTH;
        }

        setPreferredSize(new Dimension(w, h));
    }

    /**
     * Find translation for the transformation.
     */
    private AffineTransform findTranslation(AffineTransform at, BufferedImage bi) {
        // Pushes two corners through the rotation: the y of the top-left corner and the x of the
        // bottom-left corner become the negated offsets. That places the rotated image's top and
        // left edges at zero.
        Point2D p2din, p2dout;

        p2din = new Point2D.Double(0, 0);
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
     * Layout the contained Swing components horizontally or vertically.
     */
    private void layoutHVComponents(int inset, Component... panelContents) {
        // One constraints object is reused. GridBagLayout keeps its own copy of the constraints on
        // add, so later weight changes affect only components added afterwards.
        GridBagConstraints gbc = createHVGridBagConstrains(inset);
        // Leading spacer: with weight 500000 (vertical) or 1000000 (horizontal), it takes almost
        // all spare space ahead of the contents.
        add(new JLabel(), gbc);
        if (Layout.VERTICAL == layout) {
            gbc.weighty = 1.0d;
        } else {
            gbc.weightx = 1.0d;
        }
        for (Component panelContent : panelContents) {
            final Component cmp;
            if (null == panelContent) {
                // A null entry becomes a one-space label, so its slot is kept.
                cmp = new JLabel(" ");
            } else {
                cmp = panelContent;
            }
            add(cmp, gbc);
        }
        if (Layout.VERTICAL == layout) {
            // The trailing spacer takes the remaining spare space. In vertical layout this gives
            // roughly a 5:7 split between the leading and trailing gaps, with the contents (weight
            // 1) getting almost none.
            gbc.weighty = 700000.0d;
        } else {
            gbc.weightx = 700000.0d;
        }
        add(new JLabel(), gbc);
    }

    /**
     * Layout the contained Swing component in a block view.
     * <p>
     * Example:
     * [1] [3] [5] [7]
     * [2] [4] [6] [8]
     */
    private void layoutBlockComponents(int inset, Component... panelContents) {
        int componentsInRow = 0;
        for (Component panelContent : panelContents) {
            final Component cmp;
            if (null == panelContent) {
                cmp = new JLabel(" ");
            } else {
                cmp = panelContent;
            }
            // Even indexes go on top, odd ones below. Index 3, for example, lands in column 1 with
            // the component in row 3 and its label in row 4. Row 2 stays empty, separating the two
            // halves.
            boolean isTopComponent = componentsInRow % 2 == 0;
            GridBagConstraints gbc = createBlockGridBagConstrains(inset, isTopComponent ? 0 : 3, componentsInRow / 2);
            String text = "";
            // The check reads panelContent, so a null entry gets an empty label; an id of 7 shows
            // as "07".
            if (panelContent instanceof LocalIDable) {
                text = String.format("%02d", ((LocalIDable)panelContent).getLocalId());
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

    private GridBagConstraints createHVGridBagConstrains(final int inset) {
        if (Layout.VERTICAL == layout) {
            // -1 equals GridBagConstraints.RELATIVE, so each component is placed after the
            // previous one along a single column (VERTICAL) or row (otherwise).
            return new GridBagConstraintsBuilder(0, -1)
            .gridwidth(GridBagConstraints.REMAINDER)
            .weightx(1.0d)
            .weighty(500000.0d)
            .fill(GridBagConstraints.VERTICAL)
            .insets(new Insets(inset, inset, inset, inset))
            .build();
        } else {
            return new GridBagConstraintsBuilder(-1, 0)
            .gridheight(GridBagConstraints.REMAINDER)
            .weightx(1000000.0d)
            .fill(GridBagConstraints.HORIZONTAL)
            .insets(new Insets(inset, inset, inset, inset))
            .build();
        }
    }

    /**
     * Takes the row before the column but passes the column first to the builder.
     */
    private GridBagConstraints createBlockGridBagConstrains(final int inset, final int row, final int col) {
        return new GridBagConstraintsBuilder(col, row)
            .fill(GridBagConstraints.BOTH)
            .insets(new Insets(inset, inset, inset, inset))
            .build();
    }

    private JLabel createPortIdLabel(String text) {
        // Each port-number label asks for 10x16, with gray text centred both ways.
        final JLabel label = new JLabel(String.valueOf(text), JLabel.CENTER);
        label.setVerticalAlignment(JLabel.CENTER);
        label.setForeground(Color.GRAY);
        label.setPreferredSize(new Dimension(10, 16));
        return label;
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (backgroundImage != null) {
            // VERTICAL without rotation, and BLOCK, draw the original image. Any other case uses
            // the rotated copy when one exists and otherwise falls back to the original.
            if (!rotated && (Layout.VERTICAL == layout || Layout.BLOCK == layout)) {
                g.drawImage(backgroundImage, 0, 0, null);
            } else if (destinationBI != null) {
                g.drawImage(destinationBI, 0, 0, this);
            } else {
                g.drawImage(backgroundImage, 0, 0, null);
            }
        } else {
            // Without an image only the default area is filled: 36x257 for VERTICAL,
            // 257x36 otherwise, whatever the panel's actual size.
            g.setColor(UIManager.getColor("TaskPane.panelBackground"));
            if (Layout.VERTICAL == layout) {
                g.fillRect(0, 0, DEFAULT_WIDTH, DEFAULT_HEIGHT);
            } else {
                g.fillRect(0, 0, DEFAULT_HEIGHT, DEFAULT_WIDTH);
            }
        }
    }
}
