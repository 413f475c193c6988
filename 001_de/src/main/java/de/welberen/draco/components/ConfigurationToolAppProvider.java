/*
 * Lets a provider report an application class, bounded by AbstractConfigurationToolApp, and a
 * display name.
 */
package de.welberen.draco.components;

public interface ConfigurationToolAppProvider {

    public Class<? extends AbstractConfigurationToolApp> getApplicationClass();

    public String getApplicationName();

}
