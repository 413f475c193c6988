package de.welberen.draco.vario.extender.client;

import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.Image;

/**
 * The Class Enclosure.
 */
public class Enclosure extends FlexTable {

    /**
     * The Enum Layout.
     */
    protected enum Layout {
        /**
         * The corner values pick edge styles for cells of the vertical layout; HORIZONTAL selects
         * the horizontal styles and is what the short overloads pass.
         */
        EAST,
        NORTHEAST,
        NORTH,
        NORTHWEST,
        WEST,
        SOUTHWEST,
        SOUTH,
        SOUTHEAST,
        HORIZONTAL,
        VERTICAL
    }

    /** The slots. */
    private final int slots;
    /** The part no. */
    private final String partNo;
            
    /**
     * Instantiates a new enclosure.
     *
     * @param slots the slots
     * @param partNo the part no
     */
    public Enclosure(final int slots, final String partNo) {
        // Slot count and part number stay fixed so EnclosureUtilities.reset can rebuild the same
        // layout into this table.
        super();
        this.slots = slots;
        this.partNo = partNo;
    }
    
    /**
     * Gets the slot count.
     *
     * @return the slot count
     */
    public int getSlotCount() {
        return this.slots;
    }
    
    /**
     * Gets the part no.
     *
     * @return the part no
     */
    public String getPartNo() {
        return this.partNo;
    }
    
    /**
     * Adds the index.
     *
     * @param row the row
     * @param col the col
     * @param index the index
     */
    protected void addIndex(final int row, final int col, final String index) {
        this.addIndex(row, col, index, Layout.HORIZONTAL);
    }
    
    /**
     * Adds the index.
     *
     * @param row the row
     * @param col the col
     * @param index the index
     * @param layout the layout
     */
    protected void addIndex(final int row, final int col, final String index, Layout layout) {
        // Only NORTHWEST and NORTHEAST get their own edge style here; every other non-horizontal
        // layout falls to the plain vertical style.
        this.setText(row, col, index);
        if (Layout.HORIZONTAL == layout) {
            getCellFormatter().addStyleName(row, col, "enclosureIndicatorCell");
        } else {
            switch (layout) {
                case NORTHWEST:
                    getCellFormatter().addStyleName(row, col, "vlenclosureIndicatorCell");
                    break;
                case NORTHEAST:
                    getCellFormatter().addStyleName(row, col, "vrenclosureIndicatorCell");
                    break;
                default:
                    getCellFormatter().addStyleName(row, col, "venclosureIndicatorCell");
            }
        }
    }

    /**
     * Adds the position dummy.
     *
     * @param row the row
     * @param col the col
     */
    protected void addPositionDummy(final int row, final int col) {
        this.addPositionDummy(row, col, Layout.HORIZONTAL);
    }
    
    /**
     * Adds the position dummy.
     *
     * @param row the row
     * @param col the col
     * @param layout the layout
     */
    protected void addPositionDummy(final int row, final int col, Layout layout) {
        // Only SOUTHWEST and SOUTHEAST get edge styles, since position dummies sit in the bottom
        // row of the vertical layout.
        this.setWidget(row, col, createPositionDummy(layout));
        if (Layout.HORIZONTAL == layout) {
            getCellFormatter().addStyleName(row, col, "enclosurePositionCell");
        } else {
            switch (layout) {
                case SOUTHWEST:
                    getCellFormatter().addStyleName(row, col, "vlenclosurePositionCell");
                    break;
                case SOUTHEAST:
                    getCellFormatter().addStyleName(row, col, "vrenclosurePositionCell");
                    break;
                default:
                    getCellFormatter().addStyleName(row, col, "venclosurePositionCell");
            }
        }        
    }

    /**
     * Creates the position dummy.
     *
     * @param layout the layout
     * @return the image
     */
    private Image createPositionDummy(Layout layout) {
        Image dummy;
        if (Layout.HORIZONTAL == layout) {
            dummy = new Image("images/selection_dummy.png");
            dummy.setWidth(Constants.IMAGE_WIDTH);
            dummy.setHeight(Constants.IMAGE_HEIGHT);
        } else {
            // Only the width is set, to 28px, for the upright dummy; its height is left to the
            // image.
            dummy = new Image("images/v_selection_dummy.png");
            dummy.setWidth(Constants.IMAGE_HEIGHT);
        }
        
        return dummy;
    }

    /**
     * Adds the vertical rack mount dummy.
     *
     * @param row the row
     * @param col the col
     * @param layout the layout
     */
    protected void addVerticalRackMountDummy(final int row, final int col, Layout layout) {
        // A fixed 20px by 22px filler; only the four corner layouts add a style, any other layout
        // leaves the cell unstyled.
        Image rm = new Image("images/v_selection_dummy.png");
        rm.setWidth("20px");
        rm.setHeight("22px");
        this.setWidget(row, col, rm);
        switch(layout) {
            case NORTHWEST:
                getCellFormatter().addStyleName(row, col, "vtlrackmountdummyCell");
                break;
            case NORTHEAST:
                getCellFormatter().addStyleName(row, col, "vtrrackmountdummyCell");
                break;
            case SOUTHWEST:
                getCellFormatter().addStyleName(row, col, "vblrackmountdummyCell");
                break;
            case SOUTHEAST:
                getCellFormatter().addStyleName(row, col, "vbrrackmountdummyCell");
                break;
        }
    }
    
    /**
     * Adds the vertical rack mount.
     *
     * @param row the row
     * @param col the col
     * @param layout the layout
     */
    protected void addVerticalRackMount(final int row, final int col, Layout layout) {
        // Defaults to the left image and style; only EAST switches to the right pair. Width and
        // height swap the slot image sizes, giving 28px by 180px for the upright piece.
        String imgLoc = "images/vRMKL.png";
        String cssStyle = "vlrackmountCell";
       
        if (Layout.EAST == layout) {
            imgLoc = "images/vRMKR.png";
            cssStyle = "vrrackmountCell";
        }
        Image rm = new Image(imgLoc);
        rm.setWidth(Constants.IMAGE_HEIGHT);
        rm.setHeight(Constants.IMAGE_WIDTH);
        this.setWidget(row, col, rm);
        getCellFormatter().addStyleName(row, col, cssStyle);
    }
    
    /**
     * Adds the rack mount dummy.
     *
     * @param row the row
     * @param col the col
     */
    protected void addRackMountDummy(final int row, final int col) {
        // A 28px square filler that reuses the position cell style so rack mount columns line up
        // with the slot rows.
        Image rm = new Image("images/small_dummy.png");
        rm.setWidth(Constants.IMAGE_HEIGHT);
        rm.setHeight(Constants.IMAGE_HEIGHT);
        this.setWidget(row, col, rm);
        getCellFormatter().addStyleName(row, col, "enclosurePositionCell");               
    }
    
    /**
     * Adds the power unit spacer.
     *
     * @param row the row
     * @param col the col
     */
    protected void addPowerUnitSpacer(final int row, final int col) {
        // A 10px wide filler; no cell style is added.
        Image spacer = new Image("images/small_dummy.png");
        spacer.setHeight(Constants.IMAGE_HEIGHT);
        spacer.setWidth("10px");
        this.setWidget(row, col, spacer);
    }
    
    /**
     * Adds the dummy.
     *
     * @param row the row
     * @param col the col
     * @param labeled the labeled
     */
    protected void addDummy(final int row, final int col, final String labeled) {
        this.addDummy(row, col, Layout.HORIZONTAL, labeled);
    }

    /**
     * Adds the dummy.
     *
     * @param row the row
     * @param col the col
     * @param layout the layout
     * @param labeled the labeled
     */
    protected void addDummy(final int row, final int col, final Layout layout, final String labeled) {
        this.setWidget(row, col, createDummy(layout, labeled));
        getCellFormatter().addStyleName(row, col, "enclosureCell");        
    }
    
    /**
     * Adds the power unit.
     *
     * @param partNo the part no
     * @param col the col
     */
    protected void addPowerUnit(final String partNo, final int col) {
        // The power unit always goes in the horizontal start row and spans two rows, covering both
        // the top and bottom dummy rows of that column.
        this.setWidget(Constants.HORIZONTAL_START_ROW, col,
                createPowerUnit(partNo));
        getCellFormatter().addStyleName(Constants.HORIZONTAL_START_ROW, col, "enclosureCell");
        getFlexCellFormatter().setRowSpan(Constants.HORIZONTAL_START_ROW, col, 2);
    }

    /**
     * Creates the dummy.
     *
     * @param layout the layout
     * @param labeled the labeled
     * @return the image
     */
    public static Image createDummy(final Layout layout, final String labeled) {
        // The image name is "dummy" plus the suffix, so "_labeled" gives images/dummy_labeled.png.
        // The vertical variant swaps width and height, giving 28px by 180px.
        Image dummy;
        if (Layout.HORIZONTAL == layout) {
            dummy = new Image("images/dummy" + labeled + ".png");
            dummy.setWidth(Constants.IMAGE_WIDTH);
            dummy.setHeight(Constants.IMAGE_HEIGHT);
        } else {
            dummy = new Image("images/v_dummy" + labeled + ".png");
            dummy.setWidth(Constants.IMAGE_HEIGHT);
            dummy.setHeight(Constants.IMAGE_WIDTH);
        }
        
        return dummy;
    }

    /**
     * Creates the power unit.
     *
     * @param partNo the part no
     * @return the image
     */
    private Image createPowerUnit(final String partNo) {
        // The image name is built straight from the part number, so each enclosure part number
        // needs a matching PU image.
        return new Image("images/PU" + partNo + ".png");
    }
}
