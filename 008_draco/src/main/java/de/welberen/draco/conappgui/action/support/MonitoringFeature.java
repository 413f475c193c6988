package de.welberen.draco.conappgui.action.support;

/**
 * Marker feature for the monitoring mode.
 */
public interface MonitoringFeature {}
