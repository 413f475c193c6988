/*
 * Empty final class with no fields, methods or behaviour; it cannot be subclassed.
 */
package de.welberen.draco.conappgui.datamodel;

public final class DummyDataModel {
}
