package de.welberen.draco.vario.extender.client;

import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.ListGridFieldType;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.layout.HLayout;

/**
 * Utility class for handling static Methods.
 */
public class Utilities {

    /**
     * Standard constructor. Private because all methods are static.
     */
    private Utilities() {
    }

    /**
     * Returns true if the given part number shall have a doublewidth of CEUs.
     *
     * @param partNo the part number
     * @return True, if the Item shall have a doublewidth of CEUs
     */
    public static boolean isDouble(String partNo) {
        // && binds tighter than ||, so this reads (L... ending in V) or (R... ending in W or WR)
        // or one of the six exact part numbers. A null partNo throws.
        return partNo.endsWith("V") && partNo.startsWith("L") || (partNo.endsWith("W") || partNo.endsWith("WR"))
               && partNo.startsWith("R") || partNo.equals("B480-08C") || partNo.equals("B480-08F")
               || partNo.equals("B480-08U") || partNo.equals("C474-BBNC") || partNo.equals("C474-BSDI")
               || partNo.equals("C474-BVID");
    }

    /**
     * Configures ListGrid.
     *
     * @param listGrid the ListGrid
     */
    public static void configureListGridDefaults(ListGrid listGrid) {
        listGrid.setWidth(668);
        listGrid.setHeight(260);
        listGrid.setCanResizeFields(false);
        listGrid.setShowHeaderContextMenu(false);
        listGrid.setHeaderHeight(30);
    }

    /**
     * Configures ListGridFields with image type.
     *
     * @param field the ListGridField
     */
    public static void configureListGridFieldImageAttributes(ListGridField field) {
        configureListGridFieldImageAttributes(field, "");
    }

    /**
     * The cell value becomes the image URL as prefix + value + ".png", e.g. prefix "img/" and
     * value "x" give "img/x.png".
     */
    public static void configureListGridFieldImageAttributes(ListGridField field, String urlPrefix) {
        field.setAlign(Alignment.CENTER);
        field.setType(ListGridFieldType.IMAGE);
        field.setImageURLPrefix(urlPrefix);
        field.setImageURLSuffix(".png");
        field.setImageWidth(29);
        field.setImageHeight(20);
        field.setCanEdit(false);
    }

    /**
     * Calculate power consumption current.
     *
     * @param partsList ListGrid
     * @return The power consumption current
     */
    public static int calculateCurrentConsumption(ListGrid partsList) {
        int currentConsumption = 0;
        // The first grid record is never counted or cast. Every later record must be a PartRecord
        // or the cast throws. An empty grid gives 0.
        boolean first = true;
        for (ListGridRecord record : partsList.getRecords()) {
            if (first) {
                first = false;
            } else {
                currentConsumption = currentConsumption + ((PartRecord) record).getCurrentConsumption();
            }
        }
        return currentConsumption;
    }

    /**
     * Calculates the Heat Dissipation.
     *
     * @param partsList ListGrid
     * @param externalPSUOnly Boolean, if true, only the external PSU will be included
     * @return The Heat Dissipation of the configuration
     */
    public static double calculateHeatDissipation(ListGrid partsList, boolean externalPSUOnly) {
        final double EXTENDER_VOLTAGE = 4.6;
        final double FAN_VOLTAGE = 5.0;
        double qEfficiency = 0;
        double pRedBoard = 0;
        double iMaxConsumption = 0;
        double imoduleConsumption = 0;
        double pThermal = 0;
        double pFan = 0;
        boolean hasInternalPSU = true;
        // Values are not summed across enclosures: a later enclosure record overwrites the earlier
        // one. Likewise a later FAN record replaces pFan, including the fixed value set for
        // 474-BODY21/4U. Only module currents accumulate.
        for (ListGridRecord record : partsList.getRecords()) {
            if (record instanceof EnclosureRecord) {
                final EnclosureRecord enclosureRecord = (EnclosureRecord) record;
                // Efficiency is stored as a percentage, e.g. 80 becomes 0.8.
                qEfficiency = enclosureRecord.getEfficiency() / 100d;
                pRedBoard = enclosureRecord.getPowerConsumptionRedBoard();
                iMaxConsumption = enclosureRecord.getCurrentConsumption();
                hasInternalPSU = enclosureRecord.hasInternalPSU();

                if ("474-BODY21/4U".equals(enclosureRecord.getId())) {
                    pFan = 40320.0;
                }
            } else if (record instanceof PartRecord) {
                final PartRecord partRecord = (PartRecord) record;
                if (partRecord.getType() == PartRecord.Type.FAN) {
                    pFan = FAN_VOLTAGE * partRecord.getCurrentConsumption();
                } else if (partRecord.getType() == PartRecord.Type.MODULE) {
                    imoduleConsumption += partRecord.getCurrentConsumption();
                }
            }
        }
        // Example: modules 2000, max 4000, red board 10000, no fan gives 0.5 * 10000 + 4.6 * 2000
        // = 14200. With no enclosure, iMaxConsumption and qEfficiency stay 0, and the double
        // divisions yield NaN or Infinity rather than throwing.
        pThermal = imoduleConsumption / iMaxConsumption * pRedBoard + EXTENDER_VOLTAGE * imoduleConsumption + pFan;
        double result = pThermal / qEfficiency;

        // External-only keeps just the share lost in an external PSU. With 80% efficiency, 17750
        // becomes 3550. It is 0 whenever the enclosure has an internal PSU.
        if (externalPSUOnly) {
            if (hasInternalPSU) {
                result = 0;
            } else {
                result = result * (1 - qEfficiency);
            }
        }

        return result;
    }

    /**
     * Creates a Layout with a description.
     *
     * @param label the Label
     * @param comp the Component
     * @param unit the Unit
     * @param width the Width
     * @return a HLayout with label, component and unit
     */
    public static HLayout createTextField(String label, Label comp, String unit, int width) {

        HLayout hLayout = new HLayout();
        hLayout.setMembersMargin(5);

        Label lblTitle = new Label(label);
        lblTitle.setSize(width + "px", "20px");
        hLayout.addMember(lblTitle);

        comp.setAlign(Alignment.RIGHT);
        comp.setSize("40px", "20px");
        hLayout.addMember(comp);

        Label lblUnit = new Label(unit);
        lblUnit.setSize("20px", "20px");
        hLayout.addMember(lblUnit);

        return hLayout;
    }

}
