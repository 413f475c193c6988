/*
 * Holds the property key for the default supergrid connection timeout.
 */
package de.welberen.draco.tera.supergrid;

public interface Constants {

   String CONNECTION_TIMEOUT_PROPERTY_KEY = "default.supergrid.connection.timeout";

}
