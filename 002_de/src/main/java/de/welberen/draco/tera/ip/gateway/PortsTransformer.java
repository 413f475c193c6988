/*
 * Singleton transformer that turns a Ports value into its name; any other input, including null,
 * logs a warning and yields the Integer 0 instead of a name.
 */
package de.welberen.draco.tera.ip.gateway;

import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.tera.ip.Ports;

public final class PortsTransformer implements ObjectTransformer {

   private final static System.Logger LOG = System.getLogger(PortsTransformer.class.getName());
   
   public final static PortsTransformer INSTANCE = new PortsTransformer();

   private PortsTransformer() {
   }

   @Override
   public Object transform(Object value) {
      if (value instanceof Ports) {
         Ports ports = Ports.class.cast(value);
         return ports.getName();
      } else {
         LOG.log(System.Logger.Level.WARNING, "Invalid value");
      }
      return 0;
   }
}
