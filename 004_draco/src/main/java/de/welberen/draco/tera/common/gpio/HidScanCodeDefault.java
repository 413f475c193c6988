/*
 * Reduced scan code table that KeyTransformer uses for any layout without its own table. It holds
 * only IDs 0x28 to 0x2C and 0x39 to 0x52, each with a name from Bundle that is fixed at enum
 * initialization. The static valueOf(int) resolves an ID by linear search and throws for any ID
 * outside those two ranges, such as 0x04.
 */
package de.welberen.draco.tera.common.gpio;

public enum HidScanCodeDefault implements HidScanCode{

    KEY_28     (0X28, Bundle.HidScanCodeDefault_28()),
    KEY_29     (0X29, Bundle.HidScanCodeDefault_29()),
    KEY_2A     (0X2A, Bundle.HidScanCodeDefault_2A()),
    KEY_2B     (0X2B, Bundle.HidScanCodeDefault_2B()),
    KEY_2C     (0X2C, Bundle.HidScanCodeDefault_2C()),
    KEY_39     (0X39, Bundle.HidScanCodeDefault_39()),
    KEY_3A     (0X3A, Bundle.HidScanCodeDefault_3A()),
    KEY_3B     (0X3B, Bundle.HidScanCodeDefault_3B()),
    KEY_3C     (0X3C, Bundle.HidScanCodeDefault_3C()),
    KEY_3D     (0X3D, Bundle.HidScanCodeDefault_3D()),
    KEY_3E     (0X3E, Bundle.HidScanCodeDefault_3E()),
    KEY_3F     (0X3F, Bundle.HidScanCodeDefault_3F()),
    KEY_40     (0X40, Bundle.HidScanCodeDefault_40()),
    KEY_41     (0X41, Bundle.HidScanCodeDefault_41()),
    KEY_42     (0X42, Bundle.HidScanCodeDefault_42()),
    KEY_43     (0X43, Bundle.HidScanCodeDefault_43()),
    KEY_44     (0X44, Bundle.HidScanCodeDefault_44()),
    KEY_45     (0X45, Bundle.HidScanCodeDefault_45()),
    KEY_46     (0X46, Bundle.HidScanCodeDefault_46()),
    KEY_47     (0X47, Bundle.HidScanCodeDefault_47()),
    KEY_48     (0X48, Bundle.HidScanCodeDefault_48()),
    KEY_49     (0X49, Bundle.HidScanCodeDefault_49()),
    KEY_4A     (0X4A, Bundle.HidScanCodeDefault_4A()),
    KEY_4B     (0X4B, Bundle.HidScanCodeDefault_4B()),
    KEY_4C     (0X4C, Bundle.HidScanCodeDefault_4C()),
    KEY_4D     (0X4D, Bundle.HidScanCodeDefault_4D()),
    KEY_4E     (0X4E, Bundle.HidScanCodeDefault_4E()),
    KEY_4F     (0X4F, Bundle.HidScanCodeDefault_4F()),
    KEY_50     (0X50, Bundle.HidScanCodeDefault_50()),
    KEY_51     (0X51, Bundle.HidScanCodeDefault_51()),
    KEY_52     (0X52, Bundle.HidScanCodeDefault_52());
    
    /**
     * Scan code ID compared in valueOf(int); no two constants share one.
     */
    private final int id;
    /**
     * Display name captured from Bundle when the constant is created.
     */
    private final String name;

    private HidScanCodeDefault(final int id, final String name) {
        this.id = id;
        this.name = name;
    }
    
    @Override
    public int getId() {
        return this.id;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Matches on the ID, unlike the generated valueOf(String). For example, 0x3A returns KEY_3A,
     * but 0x2D, which falls in the gap between the two ranges, throws.
     */
    public static HidScanCode valueOf(final int id) {
        for (HidScanCode value : HidScanCodeDefault.values()) {
            if (value.getId() == id) {
                return value;
            }
        }
        // KeyTransformer treats this exception as "no key name" and keeps only the modifier tags.
        throw new IllegalArgumentException(String.format("ID(%d) out of Range", id));
    }

}
