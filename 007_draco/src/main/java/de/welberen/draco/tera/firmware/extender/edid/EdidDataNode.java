/*
 * Shows an EdidData in a NetBeans property sheet. Instead of the bean introspection of BeanNode,
 * createProperties builds three named sets, extender, general and extended, each a list of
 * read-only entries labeled through Bundle. Every value is turned into a String when the node is
 * built. Because a String cannot change, later changes to the EdidData do not show until a new
 * node is created. The extended set also derives the line and frame rates from the pixel clock and
 * the total pixel counts.
 */
package de.welberen.draco.tera.firmware.extender.edid;

import de.welberen.draco.common.ui.propertysupport.DefaultPropertySupport;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.util.ArrayList;
import java.util.List;

import org.openide.nodes.BeanNode;
import org.openide.nodes.Sheet;

public class EdidDataNode extends BeanNode<EdidData> {

    /**
     * BeanNode's constructor calls createProperties, so the sheet is filled during construction;
     * it throws IntrospectionException if the bean cannot be introspected.
     */
    public EdidDataNode(final EdidData aEdidData) throws IntrospectionException {
        super(aEdidData);
    }

    @Override
    protected void createProperties(final EdidData aEdidData, final BeanInfo aBeanInfo) {
        final Sheet sets = getSheet();
        sets.put(createExtenderInformation(aEdidData));
        sets.put(createGeneralInformation(aEdidData));
        sets.put(createExtendedInformation(aEdidData));
    }

    private Sheet.Set createExtenderInformation(final EdidData aEdidData) {
        final List<Property> properties = new ArrayList<>();
        // The id is converted to text so that every entry in the sheet holds a String value.
        properties.add(new DefaultPropertySupport(Bundle.EdidDataNode_extender_id(), String.valueOf(aEdidData.getExtenderID())));
        properties.add(new DefaultPropertySupport(Bundle.EdidDataNode_extender_name(), aEdidData.getExtenderName()));
        final Property[] property = new Property[properties.size()];
        properties.toArray(property);
        final Sheet.Set propertySet = Sheet.createPropertiesSet();
        propertySet.setName("ExtenderProperties");
        propertySet.setDisplayName(Bundle.EdidDataNode_extender());
        propertySet.setShortDescription(Bundle.EdidDataNode_extender());
        propertySet.put(property);
        return propertySet;
    }

    private Sheet.Set createGeneralInformation(final EdidData aEdidData) {
        final List<Property> properties = new ArrayList<Property>();
        // Strings are passed as they are, so a null manufacturer, product code or serial number
        // reaches DefaultPropertySupport as null.
        properties.add(new DefaultPropertySupport(Bundle.EdidDataNode_manufacturerCode(), aEdidData.getManufacturerID()));
        properties.add(new DefaultPropertySupport(Bundle.EdidDataNode_productCode(), aEdidData.getManufacturerProductCode()));
        properties.add(new DefaultPropertySupport(Bundle.EdidDataNode_serialNumber(), aEdidData.getSerialNumber()));

        // week 255 marks the year field as model year
        if (aEdidData.getManufactureWeek() == 255) {
            properties.add(new DefaultPropertySupport(Bundle.EdidDataNode_modelYear(), String.valueOf(aEdidData.getManufactureYear())));
        } else {
            properties.add(new DefaultPropertySupport(Bundle.EdidDataNode_weekOfManufacture(), String.valueOf(aEdidData.getManufactureWeek())));
            properties.add(new DefaultPropertySupport(Bundle.EdidDataNode_yearOfManufacture(), String.valueOf(aEdidData.getManufactureYear())));
        }

        // String.valueOf turns a null version into the text "null" rather than failing.
        properties.add(new DefaultPropertySupport(Bundle.EdidDataNode_version(), String.valueOf(aEdidData.getEdidVersion())));
        // The checksum state is shown as localized text, not as a boolean.
        properties.add(new DefaultPropertySupport(Bundle.EdidDataNode_checksum(), aEdidData.isValid() ? Bundle.EdidDataNode_valid() : Bundle.EdidDataNode_invalid()));
        final Property[] property = new Property[properties.size()];
        properties.toArray(property);
        final Sheet.Set propertySet = Sheet.createPropertiesSet();
        propertySet.setName("GeneralProperties");
        propertySet.setDisplayName(Bundle.EdidDataNode_general());
        propertySet.setShortDescription(Bundle.EdidDataNode_general());
        propertySet.put(property);
        return propertySet;
    }

    private Sheet.Set createExtendedInformation(final EdidData aEdidData) {
        final List<Property> properties = new ArrayList<Property>();
        // Dividing the 10 kHz count by 100 gives MHz; for example, 14850 is shown as "148.50 Mhz".
        properties.add(new DefaultPropertySupport(Bundle.EdidDataNode_pixelClock(), String.format("%.2f Mhz", aEdidData.getPixelClock() / 100.0)));
        properties.add(new DefaultPropertySupport(Bundle.EdidDataNode_horActivePixel(), String.valueOf(aEdidData.getHorizontalActivePixel())));
        properties.add(new DefaultPropertySupport(Bundle.EdidDataNode_verActiveLines(), String.valueOf(aEdidData.getVerticalActivePixel())));

        // The totals include blanking, because the rates depend on the full timing. For 1920
        // active plus 280 blanking pixels, horPixels is 2200.
        final int horPixels = aEdidData.getHorizontalActivePixel() + aEdidData.getHorizontalBlankingPixel();
        final int verPixels = aEdidData.getVerticalActivePixel() + aEdidData.getVerticalBlankingPixel();
        // pixel clock is stored in units of 10 kHz
        final double horFreq = aEdidData.getPixelClock() * 10.0 / horPixels;
        // Pixel clock times 10000 gives Hz. For 14850, 2200 and 1125 total lines, 148500000 /
        // 2475000 = 60.00 Hz. The line rate above works out to 148500 / 2200 = 67.50 kHz. With
        // zero totals, the double division gives Infinity or NaN instead of throwing, and that
        // text is what gets shown.
        final double verFreq = aEdidData.getPixelClock() * 10000.0 / (horPixels * verPixels);
        properties.add(new DefaultPropertySupport(Bundle.EdidDataNode_horFrequency(), String.format("%.2f kHz", horFreq)));
        properties.add(new DefaultPropertySupport(Bundle.EdidDataNode_verFrequency(), String.format("%.2f Hz", verFreq)));

        // The audio flag is shown as localized yes or no text.
        properties.add(new DefaultPropertySupport(Bundle.EdidDataNode_audio(), aEdidData.hasAudio() ? Bundle.EdidDataNode_yes() : Bundle.EdidDataNode_no()));
        final Property[] property = new Property[properties.size()];
        properties.toArray(property);
        final Sheet.Set propertySet = Sheet.createPropertiesSet();
        propertySet.setName("ExtendedProperties");
        propertySet.setDisplayName(Bundle.EdidDataNode_extended());
        propertySet.setShortDescription(Bundle.EdidDataNode_extended());
        propertySet.put(property);
        return propertySet;
    }

}
