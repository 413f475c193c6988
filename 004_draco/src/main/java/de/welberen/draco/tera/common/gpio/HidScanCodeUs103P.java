/*
 * Scan code table for one keyboard layout, covering every ID from 0x04 through 0x52 in ascending
 * declaration order. Each ID is paired with a localized name that Bundle supplies once, at enum
 * initialization. KeyTransformer resolves raw IDs through the static valueOf(int), which walks the
 * constants and throws IllegalArgumentException when none matches. Unlike the table that carries
 * 0x64, this one includes 0x31 and stops at 0x52.
 */
package de.welberen.draco.tera.common.gpio;

public enum HidScanCodeUs103P implements HidScanCode{

    /**
     * The lowest ID here is 0x04, so IDs 0x00 to 0x03 make valueOf throw.
     */
    KEY_04     (0X04, Bundle.HidScanCodeUs103P_04()),
    KEY_05     (0X05, Bundle.HidScanCodeUs103P_05()),
    KEY_06     (0X06, Bundle.HidScanCodeUs103P_06()),
    KEY_07     (0X07, Bundle.HidScanCodeUs103P_07()),
    KEY_08     (0X08, Bundle.HidScanCodeUs103P_08()),
    KEY_09     (0X09, Bundle.HidScanCodeUs103P_09()),
    KEY_0A     (0X0A, Bundle.HidScanCodeUs103P_0A()),
    KEY_0B     (0X0B, Bundle.HidScanCodeUs103P_0B()),
    KEY_0C     (0X0C, Bundle.HidScanCodeUs103P_0C()),
    KEY_0D     (0X0D, Bundle.HidScanCodeUs103P_0D()),
    KEY_0E     (0X0E, Bundle.HidScanCodeUs103P_0E()),
    KEY_0F     (0X0F, Bundle.HidScanCodeUs103P_0F()),
    KEY_10     (0X10, Bundle.HidScanCodeUs103P_10()),
    KEY_11     (0X11, Bundle.HidScanCodeUs103P_11()),
    KEY_12     (0X12, Bundle.HidScanCodeUs103P_12()),
    KEY_13     (0X13, Bundle.HidScanCodeUs103P_13()),
    KEY_14     (0X14, Bundle.HidScanCodeUs103P_14()),
    KEY_15     (0X15, Bundle.HidScanCodeUs103P_15()),
    KEY_16     (0X16, Bundle.HidScanCodeUs103P_16()),
    KEY_17     (0X17, Bundle.HidScanCodeUs103P_17()),
    KEY_18     (0X18, Bundle.HidScanCodeUs103P_18()),
    KEY_19     (0X19, Bundle.HidScanCodeUs103P_19()),
    KEY_1A     (0X1A, Bundle.HidScanCodeUs103P_1A()),
    KEY_1B     (0X1B, Bundle.HidScanCodeUs103P_1B()),
    KEY_1C     (0X1C, Bundle.HidScanCodeUs103P_1C()),
    KEY_1D     (0X1D, Bundle.HidScanCodeUs103P_1D()),
    KEY_1E     (0X1E, Bundle.HidScanCodeUs103P_1E()),
    KEY_1F     (0X1F, Bundle.HidScanCodeUs103P_1F()),
    KEY_20     (0X20, Bundle.HidScanCodeUs103P_20()),
    KEY_21     (0X21, Bundle.HidScanCodeUs103P_21()),
    KEY_22     (0X22, Bundle.HidScanCodeUs103P_22()),
    KEY_23     (0X23, Bundle.HidScanCodeUs103P_23()),
    KEY_24     (0X24, Bundle.HidScanCodeUs103P_24()),
    KEY_25     (0X25, Bundle.HidScanCodeUs103P_25()),
    KEY_26     (0X26, Bundle.HidScanCodeUs103P_26()),
    KEY_27     (0X27, Bundle.HidScanCodeUs103P_27()),
    KEY_28     (0X28, Bundle.HidScanCodeUs103P_28()),
    KEY_29     (0X29, Bundle.HidScanCodeUs103P_29()),
    KEY_2A     (0X2A, Bundle.HidScanCodeUs103P_2A()),
    KEY_2B     (0X2B, Bundle.HidScanCodeUs103P_2B()),
    KEY_2C     (0X2C, Bundle.HidScanCodeUs103P_2C()),
    KEY_2D     (0X2D, Bundle.HidScanCodeUs103P_2D()),
    KEY_2E     (0X2E, Bundle.HidScanCodeUs103P_2E()),
    KEY_2F     (0X2F, Bundle.HidScanCodeUs103P_2F()),
    KEY_30     (0X30, Bundle.HidScanCodeUs103P_30()),
    /**
     * The same ID is absent from HidScanCodeDe129, so a key code that resolves here can resolve to
     * nothing under that layout.
     */
    KEY_31     (0X31, Bundle.HidScanCodeUs103P_31()),
    KEY_32     (0X32, Bundle.HidScanCodeUs103P_32()),
    KEY_33     (0X33, Bundle.HidScanCodeUs103P_33()),
    KEY_34     (0X34, Bundle.HidScanCodeUs103P_34()),
    KEY_35     (0X35, Bundle.HidScanCodeUs103P_35()),
    KEY_36     (0X36, Bundle.HidScanCodeUs103P_36()),
    KEY_37     (0X37, Bundle.HidScanCodeUs103P_37()),
    KEY_38     (0X38, Bundle.HidScanCodeUs103P_38()),
    KEY_39     (0X39, Bundle.HidScanCodeUs103P_39()),
    KEY_3A     (0X3A, Bundle.HidScanCodeUs103P_3A()),
    KEY_3B     (0X3B, Bundle.HidScanCodeUs103P_3B()),
    KEY_3C     (0X3C, Bundle.HidScanCodeUs103P_3C()),
    KEY_3D     (0X3D, Bundle.HidScanCodeUs103P_3D()),
    KEY_3E     (0X3E, Bundle.HidScanCodeUs103P_3E()),
    KEY_3F     (0X3F, Bundle.HidScanCodeUs103P_3F()),
    KEY_40     (0X40, Bundle.HidScanCodeUs103P_40()),
    KEY_41     (0X41, Bundle.HidScanCodeUs103P_41()),
    KEY_42     (0X42, Bundle.HidScanCodeUs103P_42()),
    KEY_43     (0X43, Bundle.HidScanCodeUs103P_43()),
    KEY_44     (0X44, Bundle.HidScanCodeUs103P_44()),
    KEY_45     (0X45, Bundle.HidScanCodeUs103P_45()),
    KEY_46     (0X46, Bundle.HidScanCodeUs103P_46()),
    KEY_47     (0X47, Bundle.HidScanCodeUs103P_47()),
    KEY_48     (0X48, Bundle.HidScanCodeUs103P_48()),
    KEY_49     (0X49, Bundle.HidScanCodeUs103P_49()),
    KEY_4A     (0X4A, Bundle.HidScanCodeUs103P_4A()),
    KEY_4B     (0X4B, Bundle.HidScanCodeUs103P_4B()),
    KEY_4C     (0X4C, Bundle.HidScanCodeUs103P_4C()),
    KEY_4D     (0X4D, Bundle.HidScanCodeUs103P_4D()),
    KEY_4E     (0X4E, Bundle.HidScanCodeUs103P_4E()),
    KEY_4F     (0X4F, Bundle.HidScanCodeUs103P_4F()),
    KEY_50     (0X50, Bundle.HidScanCodeUs103P_50()),
    KEY_51     (0X51, Bundle.HidScanCodeUs103P_51()),
    /**
     * Highest ID in the table; valueOf rejects any ID above 0x52.
     */
    KEY_52     (0X52, Bundle.HidScanCodeUs103P_52());
    
    /**
     * Numeric scan code ID, distinct for each constant, so the first match in valueOf is
     * unambiguous.
     */
    private final int id;
    /**
     * Localized name fetched from Bundle during class initialization and kept for the enum's
     * lifetime.
     */
    private final String name;

    /**
     * Called once per constant while the enum class is initialized.
     */
    private HidScanCodeUs103P(final int id, final String name) {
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
     * Overloads the compiler-generated valueOf(String) with a lookup by ID. It loops over
     * values(), a fresh array copy on every call, and returns the first constant whose getId()
     * equals the argument. For 0x28 that is KEY_28, found on the 37th comparison.
     */
    public static HidScanCode valueOf(final int id) {
        for (HidScanCode value : HidScanCodeUs103P.values()) {
            if (value.getId() == id) {
                return value;
            }
        }
        // No match means the ID lies outside 0x04 to 0x52. The message carries the ID in decimal,
        // for example "ID(83) out of Range" for 0x53.
        throw new IllegalArgumentException(String.format("ID(%d) out of Range", id));
    }

}
