/*
 * Each constant pairs a resource bundle key for its display name with a flag saying whether the
 * kind can be created online. onlineAvailableValues filters values() by that flag.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender;

import de.welberen.draco.common.feature.Nameable;

import java.util.ArrayList;
import java.util.List;

import org.openide.util.NbBundle;

/**
 * The kinds of extender that can be created as a new extender. On a connected switch only the USB and custom
 * extenders can be created (the others are found on the ports); in a configuration file every kind can.
 */
public enum ExtenderType implements Nameable {

    CON_EXT("ExtenderType.conext.text", false),
    CPU_EXT("ExtenderType.cpuext.text", false),
    USB_CON_EXT("ExtenderType.usbconext.text", true),
    USB_CPU_EXT("ExtenderType.usbcpuext.text", true),
    CUST_CON_EXT("ExtenderType.custconext.text", true),
    CUST_CPU_EXT("ExtenderType.custcpuext.text", true),
    FIXED_CON_EXT("ExtenderType.fixedconext.text", false),
    FIXED_CPU_EXT("ExtenderType.fixedcpuext.text", false);

    private final String key;
    /**
     * True only for the USB and custom kinds, as fixed in the constant list above.
     */
    private final boolean onlineAvailable;

    private ExtenderType(String key, boolean onlineAvailable) {
        this.key = key;
        this.onlineAvailable = onlineAvailable;
    }

    /**
     * The display name, read from the bundle of this package.
     */
    @Override
    public String getName() {
        // The key is looked up on every call. NbBundle throws MissingResourceException if the
        // bundle lacks the key.
        return NbBundle.getMessage(ExtenderType.class, key);
    }

    public boolean isOnlineAvailable() {
        return onlineAvailable;
    }

    /**
     * The kinds that can be created on a connected switch, in declaration order.
     */
    public static ExtenderType[] onlineAvailableValues() {
        // With the constants above, the result is USB_CON_EXT, USB_CPU_EXT, CUST_CON_EXT,
        // CUST_CPU_EXT.
        final List<ExtenderType> types = new ArrayList<>();
        for (ExtenderType type : values()) {
            if (type.isOnlineAvailable()) {
                types.add(type);
            }
        }
        // A new array is built on every call, so callers may modify it without affecting other
        // callers.
        return types.toArray(new ExtenderType[0]);
    }
}
