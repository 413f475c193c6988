/*
 * Renders an `IpExtenderConfigData` as "address:port" for its first destination. It returns an
 * empty string when the address counts as deactivated or the port is not positive, and passes any
 * other value through unchanged. The class holds no state, so the shared `INSTANCE` is the only
 * instance.
 */
package de.welberen.draco.tera.ip.extender;

import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.tera.datamodel.datacontainer.extconfig.IpExtenderConfigData;

import java.text.MessageFormat;

public final class DestinationTransformer implements ObjectTransformer {
    public static final DestinationTransformer INSTANCE = new DestinationTransformer();

    private DestinationTransformer() {
    }

    @Override
    public Object transform(final Object value) {
        if (value instanceof IpExtenderConfigData) {
            final IpExtenderConfigData ipExtenderConfigData = IpExtenderConfigData.class.cast(value);
            String ipAddress = IpUtil.getAddressString(ipExtenderConfigData.getDestIpAddress1());
            if (IpUtil.isDeactivated(ipAddress) || ipExtenderConfigData.getDestPort1() <= 0) {
                return "";
            }

            // The port is turned into a string first because `MessageFormat` would format an
            // `Integer` with grouping, e.g. 52000 as "52,000".
            String port = String.valueOf(ipExtenderConfigData.getDestPort1());
            return MessageFormat.format("{0}:{1}", ipAddress, port);
        }
        // Values of any other type, including null (for which `instanceof` is false), are returned
        // as given.
        return value;
    }
}
