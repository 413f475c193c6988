package de.welberen.draco.common.feature;

/**
 * Answers, for each feature class, whether that task feature is currently enabled.
 */
public interface TaskEnabledFeatureProvider {

    /**
     * Provides if the given task feature is enabled in the given context.
     *
     * @param clazz the class the enablement should be requested for
     * @return <code>true</code> if the feature is enabled otherwise <code>false</code>
     */
    public boolean isEnabled(final Class clazz);

}
