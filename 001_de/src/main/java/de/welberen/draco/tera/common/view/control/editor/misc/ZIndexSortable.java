/*
 * Declares no members; classes implement it only to carry this type.
 */
package de.welberen.draco.tera.common.view.control.editor.misc;

public interface ZIndexSortable {

}
