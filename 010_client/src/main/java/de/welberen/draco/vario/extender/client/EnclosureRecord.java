package de.welberen.draco.vario.extender.client;

/**
 * The Class EnclosureRecord.
 */
public class EnclosureRecord extends PartRecord {

    /**
     * Instantiates a new enclosure record.
     *
     * @param id the id
     * @param partNo the part no
     * @param product the product
     * @param maxConsumption the max consumption
     * @param recConsumption the rec consumption
     * @param efficiency the efficiency
     * @param powerConsumptionRedBoard the power consumption red board
     * @param internalPSU the internal psu
     * @param supportRedPSU the support red psu
     */
    public EnclosureRecord(final String id,
                           final String partNo,
                           final String product,
                           final int maxConsumption,
                           final int recConsumption,
                           final int efficiency,
                           final int powerConsumptionRedBoard,
                           final boolean internalPSU,
                           final boolean supportRedPSU) {
        // The type is always CHASSIS; the two trailing PartRecord arguments are always 0 and false
        // for enclosures.
        super(id, product, partNo, Type.CHASSIS, maxConsumption, 0, false);
        // The setters called here are final, so no subclass can override them while this
        // constructor runs.
        setRecommendedConsumption(recConsumption);
        setEfficiency(efficiency);
        setPowerConsumptionRedBoard(powerConsumptionRedBoard);
        setInternalPSU(internalPSU);
        setSupportRedPSU(supportRedPSU);
    }

    /**
     * Sets the recommended consumption.
     *
     * @param recConsumption the new recommended consumption
     */
    public final void setRecommendedConsumption(int recConsumption) {
        // Stored under the literal key "recommendedConsumption", not
        // Constants.RECOMMENDED_CURRENT_CONSUMPTION; the getter has to read the same literal.
        setAttribute("recommendedConsumption", recConsumption);        
    }
    
    /**
     * Gets the recommended consumption.
     *
     * @return the recommended consumption
     */
    public int getRecommendedConsumption() {
        return getAttributeAsInt("recommendedConsumption");
    }
    
    /**
     * Sets the efficiency.
     *
     * @param efficiency the new efficiency
     */
    public final void setEfficiency(int efficiency) {
        setAttribute(Constants.EFFICIENCY, efficiency);        
    }
    
    /**
     * Gets the efficiency.
     *
     * @return the efficiency
     */
    public int getEfficiency() {
        return getAttributeAsInt(Constants.EFFICIENCY);
    }
    
    /**
     * Sets the power consumption red board.
     *
     * @param powerConsumptionRedBoard the new power consumption red board
     */
    public final void setPowerConsumptionRedBoard(int powerConsumptionRedBoard) {
        setAttribute(Constants.POWER_CONSUMPTION_RED_BOARD, powerConsumptionRedBoard);        
    }

    /**
     * Gets the power consumption red board.
     *
     * @return the power consumption red board
     */
    public double getPowerConsumptionRedBoard() {
        // The attribute is stored as an int and only widened to double on return.
        return getAttributeAsInt(Constants.POWER_CONSUMPTION_RED_BOARD);
    }
    
    /**
     * Sets the internal psu.
     *
     * @param internalPSU the new internal psu
     */
    public final void setInternalPSU(boolean internalPSU) {
        setAttribute(Constants.INTERNAL_PSU, internalPSU);        
    }
    
    /**
     * Checks for internal psu.
     *
     * @return true, if successful
     */
    public boolean hasInternalPSU() {
        // The constructor always sets this attribute, so a record built through it always has a
        // value here.
        return getAttributeAsBoolean(Constants.INTERNAL_PSU);
    }
    
    /**
     * Sets the support red psu.
     *
     * @param supportRedPSU the new support red psu
     */
    public final void setSupportRedPSU(boolean supportRedPSU) {
        // Stored under the literal key "supportRedPSU", not Constants.SUPPORT_REDUNDANT_PSU;
        // isSupportRedPSU reads the same literal.
        setAttribute("supportRedPSU", supportRedPSU);        
    }
    
    /**
     * Checks if is support red psu.
     *
     * @return true, if is support red psu
     */
    public boolean isSupportRedPSU() {
        return getAttributeAsBoolean("supportRedPSU");
    }
}
