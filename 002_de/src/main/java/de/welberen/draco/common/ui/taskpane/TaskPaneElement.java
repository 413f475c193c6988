package de.welberen.draco.common.ui.taskpane;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a panel (or its provider) that is shown as an element of the task pane. Where it stands
 * in the task pane is given by its {@code @ActionReference} under {@code TaskPane/...}.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TaskPaneElement {
}
