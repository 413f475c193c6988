/*
 * Empty type with no methods, so implementing it adds only a type tag.
 */
package de.welberen.draco.major.configurationtool.cookies;

public interface SaveMatrixCookie {
}
