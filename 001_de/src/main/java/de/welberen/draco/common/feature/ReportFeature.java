/*
 * Declares a single no-argument action that creates a report.
 */
package de.welberen.draco.common.feature;

public interface ReportFeature {

    public void createReport();
}
