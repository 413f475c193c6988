/*
 * Table of scan codes for one keyboard layout. Each constant pairs a numeric ID with a localized
 * key name, which Bundle supplies once when the enum is initialized. Callers such as
 * KeyTransformer resolve a raw ID through the static valueOf(int), which scans the constants in
 * declaration order and throws when no constant carries that ID. The IDs run from 0x04 through
 * 0x52 except 0x31, and 0x64 is placed after 0x30, so the declaration order is not strictly
 * ascending.
 */
package de.welberen.draco.tera.common.gpio;

public enum HidScanCodeDe129 implements HidScanCode{

    KEY_04     (0X04, Bundle.HidScanCodeDe129_04()),
    KEY_05     (0X05, Bundle.HidScanCodeDe129_05()),
    KEY_06     (0X06, Bundle.HidScanCodeDe129_06()),
    KEY_07     (0X07, Bundle.HidScanCodeDe129_07()),
    KEY_08     (0X08, Bundle.HidScanCodeDe129_08()),
    KEY_09     (0X09, Bundle.HidScanCodeDe129_09()),
    KEY_0A     (0X0A, Bundle.HidScanCodeDe129_0A()),
    KEY_0B     (0X0B, Bundle.HidScanCodeDe129_0B()),
    KEY_0C     (0X0C, Bundle.HidScanCodeDe129_0C()),
    KEY_0D     (0X0D, Bundle.HidScanCodeDe129_0D()),
    KEY_0E     (0X0E, Bundle.HidScanCodeDe129_0E()),
    KEY_0F     (0X0F, Bundle.HidScanCodeDe129_0F()),
    KEY_10     (0X10, Bundle.HidScanCodeDe129_10()),
    KEY_11     (0X11, Bundle.HidScanCodeDe129_11()),
    KEY_12     (0X12, Bundle.HidScanCodeDe129_12()),
    KEY_13     (0X13, Bundle.HidScanCodeDe129_13()),
    KEY_14     (0X14, Bundle.HidScanCodeDe129_14()),
    KEY_15     (0X15, Bundle.HidScanCodeDe129_15()),
    KEY_16     (0X16, Bundle.HidScanCodeDe129_16()),
    KEY_17     (0X17, Bundle.HidScanCodeDe129_17()),
    KEY_18     (0X18, Bundle.HidScanCodeDe129_18()),
    KEY_19     (0X19, Bundle.HidScanCodeDe129_19()),
    KEY_1A     (0X1A, Bundle.HidScanCodeDe129_1A()),
    KEY_1B     (0X1B, Bundle.HidScanCodeDe129_1B()),
    KEY_1C     (0X1C, Bundle.HidScanCodeDe129_1C()),
    KEY_1D     (0X1D, Bundle.HidScanCodeDe129_1D()),
    KEY_1E     (0X1E, Bundle.HidScanCodeDe129_1E()),
    KEY_1F     (0X1F, Bundle.HidScanCodeDe129_1F()),
    KEY_20     (0X20, Bundle.HidScanCodeDe129_20()),
    KEY_21     (0X21, Bundle.HidScanCodeDe129_21()),
    KEY_22     (0X22, Bundle.HidScanCodeDe129_22()),
    KEY_23     (0X23, Bundle.HidScanCodeDe129_23()),
    KEY_24     (0X24, Bundle.HidScanCodeDe129_24()),
    KEY_25     (0X25, Bundle.HidScanCodeDe129_25()),
    KEY_26     (0X26, Bundle.HidScanCodeDe129_26()),
    KEY_27     (0X27, Bundle.HidScanCodeDe129_27()),
    KEY_28     (0X28, Bundle.HidScanCodeDe129_28()),
    KEY_29     (0X29, Bundle.HidScanCodeDe129_29()),
    KEY_2A     (0X2A, Bundle.HidScanCodeDe129_2A()),
    KEY_2B     (0X2B, Bundle.HidScanCodeDe129_2B()),
    KEY_2C     (0X2C, Bundle.HidScanCodeDe129_2C()),
    KEY_2D     (0X2D, Bundle.HidScanCodeDe129_2D()),
    KEY_2E     (0X2E, Bundle.HidScanCodeDe129_2E()),
    KEY_2F     (0X2F, Bundle.HidScanCodeDe129_2F()),
    KEY_30     (0X30, Bundle.HidScanCodeDe129_30()),
    /**
     * This constant sits out of numeric order, where 0x31 would stand. valueOf does not depend on
     * order, but values() and ordinal() do, so moving this line changes the ordinals.
     */
    KEY_64     (0X64, Bundle.HidScanCodeDe129_64()),
    KEY_32     (0X32, Bundle.HidScanCodeDe129_32()),
    KEY_33     (0X33, Bundle.HidScanCodeDe129_33()),
    KEY_34     (0X34, Bundle.HidScanCodeDe129_34()),
    KEY_35     (0X35, Bundle.HidScanCodeDe129_35()),
    KEY_36     (0X36, Bundle.HidScanCodeDe129_36()),
    KEY_37     (0X37, Bundle.HidScanCodeDe129_37()),
    KEY_38     (0X38, Bundle.HidScanCodeDe129_38()),
    KEY_39     (0X39, Bundle.HidScanCodeDe129_39()),
    KEY_3A     (0X3A, Bundle.HidScanCodeDe129_3A()),
    KEY_3B     (0X3B, Bundle.HidScanCodeDe129_3B()),
    KEY_3C     (0X3C, Bundle.HidScanCodeDe129_3C()),
    KEY_3D     (0X3D, Bundle.HidScanCodeDe129_3D()),
    KEY_3E     (0X3E, Bundle.HidScanCodeDe129_3E()),
    KEY_3F     (0X3F, Bundle.HidScanCodeDe129_3F()),
    KEY_40     (0X40, Bundle.HidScanCodeDe129_40()),
    KEY_41     (0X41, Bundle.HidScanCodeDe129_41()),
    KEY_42     (0X42, Bundle.HidScanCodeDe129_42()),
    KEY_43     (0X43, Bundle.HidScanCodeDe129_43()),
    KEY_44     (0X44, Bundle.HidScanCodeDe129_44()),
    KEY_45     (0X45, Bundle.HidScanCodeDe129_45()),
    KEY_46     (0X46, Bundle.HidScanCodeDe129_46()),
    KEY_47     (0X47, Bundle.HidScanCodeDe129_47()),
    KEY_48     (0X48, Bundle.HidScanCodeDe129_48()),
    KEY_49     (0X49, Bundle.HidScanCodeDe129_49()),
    KEY_4A     (0X4A, Bundle.HidScanCodeDe129_4A()),
    KEY_4B     (0X4B, Bundle.HidScanCodeDe129_4B()),
    KEY_4C     (0X4C, Bundle.HidScanCodeDe129_4C()),
    KEY_4D     (0X4D, Bundle.HidScanCodeDe129_4D()),
    KEY_4E     (0X4E, Bundle.HidScanCodeDe129_4E()),
    KEY_4F     (0X4F, Bundle.HidScanCodeDe129_4F()),
    KEY_50     (0X50, Bundle.HidScanCodeDe129_50()),
    KEY_51     (0X51, Bundle.HidScanCodeDe129_51()),
    KEY_52     (0X52, Bundle.HidScanCodeDe129_52());
    
    /**
     * Numeric scan code ID matched by valueOf(int); it is distinct for every constant, so the
     * first match is the only match.
     */
    private final int id;
    /**
     * Localized display name, read from Bundle at enum initialization and kept as is afterwards.
     */
    private final String name;

    /**
     * Enum constructors are implicitly private; each constant passes its ID and name here once.
     */
    private HidScanCodeDe129(final int id, final String name) {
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
     * Overloads the compiler-generated valueOf(String) with a lookup by numeric ID, a linear
     * search over values(), which returns a fresh array copy on each call. For example,
     * valueOf(0x1A) returns KEY_1A, while valueOf(0x31) and valueOf(0) throw.
     */
    public static HidScanCode valueOf(final int id) {
        for (HidScanCode value : HidScanCodeDe129.values()) {
            if (value.getId() == id) {
                return value;
            }
        }
        // Unknown IDs throw instead of returning null; KeyTransformer catches this exception and
        // then shows no key name.
        throw new IllegalArgumentException(String.format("ID(%d) out of Range", id));
    }

}
