/*
 * Panel that shows one chassis table and paints the chosen extenders, rack mount and selection
 * marker onto it. createEnclosure must run first: until then update and updateSelection return at
 * once, and the click methods need the table. update resets the table through EnclosureUtilities,
 * draws slotItems either in the 21-slot vertical layout or in the two-lane horizontal one,
 * reapplies the rack mount and redraws the last selection. The slot list is kept by reference, so
 * each update draws whatever it holds at that moment. doublePictureFlag, rebuilt on every update,
 * marks where double-size pictures merged two cells, so later positions can be shifted.
 */
package de.welberen.draco.vario.extender.client;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.HTMLTable;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.SimplePanel;

import java.util.List;

/**
 * The Class EnclosureView.
 */
public class EnclosureView extends SimplePanel {
    
    /** The enclosure. */
    private Enclosure enclosure;
    /** The slots. */
    private final List<SlotItem> slotItems;
    /**
     * Slot count parsed from the part number by createEnclosure; 0 until then.
     */
    private int slotCount = 0;
    /**
     * One flag per slot column: slotCount / 2 entries horizontally, 21 vertically.
     */
    private boolean[] doublePictureFlag;
    
    /** The last selection index. */
    private  int lastSelectionIndex = -1;
    /** The selection index enabled. */
    private boolean selectionIndexEnabled = false;
    /**
     * Reset to false by clear, so a newly created chassis starts without a rack mount.
     */
    private boolean rackMountVisible = false;
    
    /**
     * Its images are this id plus "L" or "R"; the substrings VSNAP, VPLATE and RMK choose the cell
     * spans and style.
     */
    private String rackMountId;

    /**
     * Instantiates a new enclosure view.
     *
     * @param slots the slots
     */
    public EnclosureView(final List<SlotItem> slots) {
        super();
        // Stored without copying, so changes the caller makes to the list show on the next update.
        slotItems = slots;
    }
    
    /**
     * Creates the enclosure.
     *
     * @param partNo the part no
     */
    public void createEnclosure(final String partNo) {
        // clear also hides the rack mount, so setRackMountVisible has to be called again after
        // switching chassis.
        this.clear();
        slotCount = EnclosureUtilities.getSlots(partNo);
        enclosure = EnclosureUtilities.createEnclosure(partNo);
        enclosure.setCellSpacing(0);
        enclosure.setCellPadding(0);
        enclosure.addStyleName("enclosure");
        this.add(enclosure);
    }
    
    /**
     * Adds the click handler.
     *
     * @param clickHandler the click handler
     * @return the handler registration
     */
    public HandlerRegistration addClickHandler(final ClickHandler clickHandler) {
        // The handler is attached to the current table, so a later createEnclosure builds a new
        // table that this registration doesn't cover.
        return enclosure.addClickHandler(clickHandler);
    }
    
    /**
     * Gets the cell for event.
     *
     * @param event the event
     * @return the cell for event
     */
    public HTMLTable.Cell getCellForEvent(final ClickEvent event) {
        return enclosure.getCellForEvent(event);
    }
    /**
     * Sets the selection index enabled.
     *
     * @param selectionIndexEnabled the new selection index enabled
     */
    public void setSelectionIndexEnabled(final boolean selectionIndexEnabled) {
        // Only controls whether update redraws the last selection; updateSelection itself ignores
        // it.
        this.selectionIndexEnabled = selectionIndexEnabled;
    }
    
    /**
     * Checks if is selection index enabled.
     *
     * @return true, if is selection index enabled
     */
    public boolean isSelectionIndexEnabled() {
        return this.selectionIndexEnabled;
    }
    
    /**
     * Update.
     */
    public void update() {
        if (enclosure == null) {
            return;
        }
        EnclosureUtilities.reset(enclosure);
        // e.g. 12 slots gives 6 columns, 21 slots gives 21.
        int maxCol = (slotCount == Constants.MAX_SLOTS ? slotCount : slotCount / 2);
        doublePictureFlag = new boolean[maxCol];
        for(int count = 0; count < maxCol; count++) {
            doublePictureFlag[count] = false;
        }
        if (slotCount == Constants.MAX_SLOTS) {
            updateVertical();
        } else {
            updateHorizontal();
        }
        // Runs after the extenders are placed, since it removes and spans cells at the table
        // edges.
        updateRackmount();
        // re-render selection
        if (selectionIndexEnabled && lastSelectionIndex > -1) {
            // reset replaced the marker with a plain dummy, so it is drawn again here.
            updateSelection(lastSelectionIndex);
        }
    }

    /**
     * Also hides the rack mount, since the table it was drawn on goes away.
     */
    @Override
    public void clear() {
        super.clear();
        this.rackMountVisible = false;
    }
    
    /**
     * With visible set to false nothing is removed; the old rack mount stays until the next update
     * resets the table.
     */
    public void setRackMountVisible(final boolean visible, final String id) {
        rackMountVisible = visible;
        this.rackMountId = id;
        updateRackmount();
    }
    
    /**
     * Places each item in row 1 at its 1-based list position, minus the number of flagged columns
     * before it, because each double picture has merged two cells. Null items and placeholders
     * filling the second half of a double are not drawn but still advance index.
     */
    private void updateVertical() {
        int index = 1;
        for (SlotItem slotItem : slotItems) {
            if (slotItem != null) {
                String id = slotItem.getId();
                // filter fillup items
                if (!id.equals(Constants.DOUBLE_PLACEHOLDER)) {
                    Image extender = new Image("images/v_" + id + ".png");
                    int col = index - getTableSpans(Constants.VERTICAL_START_ROW, index);
                    if (Utilities.isDouble(id)) {
                        extender.setSize(Constants.IMAGE_DOUBLE_HEIGHT, Constants.IMAGE_WIDTH);
                        // Removing one cell and giving the cell now at col a colspan of 2 leaves a
                        // single cell two slots wide.
                        enclosure.removeCell(Constants.VERTICAL_START_ROW, col);
                        enclosure.getFlexCellFormatter().setColSpan(Constants.VERTICAL_START_ROW, col, 2);
                        // e.g. a double at index 3 sets flag 4, so an item at index 5 lands in
                        // column 4.
                        if (index + 1 < doublePictureFlag.length) {
                            doublePictureFlag[index + 1] = true;
                        }
                    } else {
                        extender.setSize(Constants.IMAGE_HEIGHT, Constants.IMAGE_WIDTH);
                    }
                    enclosure.setWidget(Constants.VERTICAL_START_ROW, col, extender);
                }
            }
            index++;
        }
    }
    
    /**
     * List position slot maps to a cell through indexToRow and indexToColumn; a double ignores
     * that row and always takes rows 2–3 of its column.
     */
    private void updateHorizontal() {
        int slot = 0;
        for (SlotItem slotItem : slotItems) {
            if (slotItem != null) {
                String id = slotItem.getId();
                
                // filter fillup items
                if (!id.equals(Constants.DOUBLE_PLACEHOLDER)) {
                    Image extender = new Image("images/" + id + ".png");
                    int row = indexToRow(slot);
                    int col = indexToColumn(slot);
                    if (Utilities.isDouble(id)) {
                        extender.setSize(Constants.IMAGE_WIDTH, Constants.IMAGE_DOUBLE_HEIGHT);
                        // Removing the row-3 cell and giving row 2 a rowspan of 2 makes one tall
                        // cell for the double picture.
                        enclosure.removeCell(Constants.HORIZONTAL_START_ROW + 1, col);
                        enclosure.getFlexCellFormatter().setRowSpan(Constants.HORIZONTAL_START_ROW, col, 2);
                        enclosure.setWidget(Constants.HORIZONTAL_START_ROW, col, extender);
                        // Flags are indexed by column minus HORIZONTAL_START_COL, e.g. column 1
                        // sets flag 0.
                        doublePictureFlag[col - Constants.HORIZONTAL_START_COL] = true;
                    } else {
                        extender.setSize(Constants.IMAGE_WIDTH, Constants.IMAGE_HEIGHT);
                        enclosure.setWidget(row, col, extender);
                    }
                }
            }
            slot++;
        }
    }
       
    /**
     * Replaces the outer column cells from row 2 down with the rack mount images. VSNAP and VPLATE
     * ids take rows 2–4 (two cells removed, rowspan 3); other ids take rows 2–3 (one cell removed,
     * rowspan 2). Does nothing while rackMountVisible is false.
     */
    private void updateRackmount() {
        if (rackMountVisible) {
            enclosure.removeStyleName("enclosurechrome");
            enclosure.addStyleName("enclosure");
            // left rackmount
            enclosure.removeCell(Constants.HORIZONTAL_START_ROW + 1, 0);
            if (!(rackMountId.contains(Constants.RMK_VSNAP) || rackMountId.contains(Constants.RMK_VPLATE))) {
                enclosure.getFlexCellFormatter().setRowSpan(Constants.HORIZONTAL_START_ROW, 0, 2);                    
            } else {
                enclosure.removeCell(Constants.HORIZONTAL_START_ROW + 2, 0);
                // Only for the taller VSNAP and VPLATE variants do Chrome user agents get the
                // enclosurechrome style; the start of this method restores the default style on
                // every call.
                String browserType = Window.Navigator.getUserAgent().toLowerCase();
                if (browserType.contains("chrome")) {
                    enclosure.removeStyleName("enclosure");
                    enclosure.addStyleName("enclosurechrome");
                }
                enclosure.getFlexCellFormatter().setRowSpan(Constants.HORIZONTAL_START_ROW, 0, 3);                    
            }
            enclosure.setWidget(Constants.HORIZONTAL_START_ROW, 0, new Image("images/" + rackMountId + "L.png"));
            if (rackMountId.contains(Constants.RMK)) {
                enclosure.getCellFormatter().addStyleName(Constants.HORIZONTAL_START_ROW, 0, "rackmountCell");
            }
            // right rackmount
            int col = enclosure.getCellCount(0) - 1;
            // col is the last cell index of row 0, i.e. the right rack-mount column.
            enclosure.removeCell(Constants.HORIZONTAL_START_ROW + 1, col - 2);
            if (!(rackMountId.contains(Constants.RMK_VSNAP) || rackMountId.contains(Constants.RMK_VPLATE))) {
                enclosure.getFlexCellFormatter().setRowSpan(Constants.HORIZONTAL_START_ROW, col, 2);
            } else {
                enclosure.removeCell(Constants.HORIZONTAL_START_ROW + 2, col - 1);
                enclosure.getFlexCellFormatter().setRowSpan(Constants.HORIZONTAL_START_ROW, col, 3);
            }
            
            enclosure.setWidget(Constants.HORIZONTAL_START_ROW, col, new Image("images/" + rackMountId + "R.png"));
            if (rackMountId.contains(Constants.RMK)) {
                enclosure.getCellFormatter().addStyleName(Constants.HORIZONTAL_START_ROW, col, "rackmountCell");
            }
        }
    }
 
    /**
     * Bay row without indicator: even positions go to row 3 (bottom bay), odd positions to row 2
     * (top bay).
     */
    private int indexToRow(final int slot) {
        return this.indexToRow(slot, false);
    }
    
    /**
     * With indicator, even positions map to selection row 5 and odd positions to row 0, e.g.
     * position 0 is bay row 3 and selection row 5.
     */
    private int indexToRow(final int slot, boolean indicator) {
        if (indicator) {
            return (slot % 2 == 0) ? Constants.HORIZONTAL_START_ROW + 3 : Constants.HORIZONTAL_START_COL - 1;
        } else {
            return Constants.HORIZONTAL_START_ROW + ((slot % 2 == 0) ? 1 : 0);
        }
    }

    /**
     * Pairs of list positions share a column, counted from the right, e.g. 12 slots: positions 0
     * and 1 go to column 6, positions 10 and 11 to column 1.
     */
    private int indexToColumn(final int slot) {
        int maxColumns = slotCount / 2;
        return Constants.HORIZONTAL_START_COL + maxColumns - 1 - slot / 2;
    }
    
    /**
     * Counts flagged columns before col, except for row 2; updateVertical calls it with row 1.
     */
    private int getTableSpans(int row, int col) {
        int ret = 0;
        if (row != Constants.HORIZONTAL_START_ROW) {
            for(int count = 0; count < doublePictureFlag.length && count < col; count++) {
                if (doublePictureFlag[count]) {
                    ret++;
                }
            }
        }
        
        return ret;
    }
    
    /**
     * Update selection.
     *
     * @param selectionIndex the selection index
     */
    public void updateSelection(final int selectionIndex) {
        if (enclosure == null) {
            return;
        }
       // Indexes past the slot list are ignored, and lastSelectionIndex stays unchanged.
       if (selectionIndex < slotItems.size()) {
            // remove current selection
            if (lastSelectionIndex > -1) {
                // The old marker is replaced by a dummy before the new one is drawn, so at most
                // one marker shows.
                if (slotItems.size() == Constants.MAX_SLOTS) {
                    Image current = new Image("images/v_selection_dummy.png");
                    current.setSize(Constants.IMAGE_HEIGHT, Constants.IMAGE_V_SELECTION_HEIGHT);
                    enclosure.setWidget(Constants.VERTICAL_START_ROW + 1, Constants.VERTICAL_START_COL + lastSelectionIndex, current);                    
                } else {
                    Image current = new Image("images/selection_dummy.png");
                    current.setSize(Constants.IMAGE_WIDTH, Constants.IMAGE_HEIGHT);
                    enclosure.setWidget(indexToRow(lastSelectionIndex, true),
                                        indexToColumn(lastSelectionIndex), current);                    
                }
            }
            // render new selection
            if (slotItems.size() == Constants.MAX_SLOTS) {
                Image current = new Image("images/v_selection.png");
                current.setSize(Constants.IMAGE_HEIGHT, Constants.IMAGE_V_SELECTION_HEIGHT);
                // Vertical markers sit in row 2, column 1 plus the list index, e.g. index 0 in
                // column 1.
                enclosure.setWidget(Constants.VERTICAL_START_ROW + 1, Constants.VERTICAL_START_COL + selectionIndex, current);                                    
            } else {
                int row = indexToRow(selectionIndex, true);
                // Row 0 (top lane) takes the top marker image and row 5 (bottom lane) takes the
                // bottom one.
                Image current = new Image((row == Constants.HORIZONTAL_START_COL - 1) ? "images/selection_top.png" : "images/selection_bottom.png");
                current.setSize(Constants.IMAGE_WIDTH, Constants.IMAGE_HEIGHT);
                enclosure.setWidget(row, indexToColumn(selectionIndex), current);                
            }
            // Kept so the next call can clear this marker and update can redraw it.
            lastSelectionIndex = selectionIndex;   
        }
    }
}
