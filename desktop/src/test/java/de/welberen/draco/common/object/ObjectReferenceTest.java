/*
 * Checks that an ObjectReference reports each change of its single selected object to its
 * listeners as an old>new pair, while getObject keeps returning the first of several objects.
 */
package de.welberen.draco.common.object;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The selection a table hands to the forms that show its current object.
 */
class ObjectReferenceTest {

    @Test
    void selectingOneObjectAgainAfterSeveralTellsTheFormsAboutIt() {
        final ObjectReference<String> reference = new ObjectReference<>();
        final List<String> told = new ArrayList<>();
        reference.addObjectListener((oldObject, newObject) -> told.add(oldObject + ">" + newObject));

        reference.setObjects(List.of("CPU 1"));
        reference.setObjects(List.of("CPU 1", "CPU 2"));
        assertEquals("CPU 1", reference.getObject());
        reference.setObjects(List.of("CPU 1"));
        // Two objects count as no single selection, so the listener hears null between the two CPU
        // 1 events.
        assertEquals(List.of("null>CPU 1", "CPU 1>null", "null>CPU 1"), told);
    }
}
