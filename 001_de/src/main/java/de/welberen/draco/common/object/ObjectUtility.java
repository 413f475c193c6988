/*
 * Builds a multi-line debug dump of any object by recursive descent. Arrays, collections and maps
 * open into indented blocks of their elements, and every other value prints as its class name,
 * identity hash and toString. The public entry point starts at indent level 1 with a 512-character
 * builder, and each recursion step writes into that one shared StringBuilder.
 */
package de.welberen.draco.common.object;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class ObjectUtility {

    private ObjectUtility() {
        // private constructor.
    }

    /**
     * Format of a value to a textual representation of its content.
     * @param object object to format its value.
     * @return format of the object.
     */
    public static String formatValue(final Object object) {
        final StringBuilder sb = new StringBuilder(512);
        formatValue(sb, object, 1);
        return sb.toString();
    }

    /**
     * indent is the tab depth of the closing brace; elements of a container are written one tab
     * deeper, at indent+1.
     */
    private static void formatValue(final StringBuilder sb, final Object object, final int indent) {
        if (null == object) {
            sb.append("null");
        } else if (object.getClass().isArray()) {
            final int length = Array.getLength(object);
            sb.append(object.getClass().getComponentType().getName());
            sb.append('[').append(length).append(']').append('@');
            // The identity hash tells apart distinct but equal containers in the dump.
            sb.append(Integer.toHexString(System.identityHashCode(object)));
            sb.append(" {");
            // Pads index numbers to the digit count of length: length 9 gives width 1, length 10
            // gives "[%2d] = " and length 100 gives width 3. For an empty array the width is
            // meaningless, but the loop never runs, so the format is not applied.
            final String indexFormat = "[%" + (int) (1 + Math.log10(length)) + "d] = ";
            for (int i = 0; i < length; ++i) {
                sb.append('\n');
                for (int idnt = 0; idnt < indent+1; ++idnt) {
                    sb.append('\t');
                }
                sb.append(String.format(indexFormat, i));
                formatValue(sb, Array.get(object, i), indent+1);
            }
            sb.append('\n');
            for (int idnt = 0; idnt < indent; ++idnt) {
                sb.append('\t');
            }
            sb.append('}');
        } else if (object instanceof Collection) {
            final Collection<?> collection = Collection.class.cast(object);
            final Iterator<?> iterator = collection.iterator();
            int count = 0;
            sb.append(object.getClass().getName()).append('@');
            sb.append(Integer.toHexString(System.identityHashCode(object)));
            sb.append(" {");
            while (iterator.hasNext()) {
                sb.append('\n');
                for (int idnt = 0; idnt < indent+1; ++idnt) {
                    sb.append('\t');
                }
                sb.append('(');
                // Lists are labelled by position, as (0), (1) and so on; every other collection
                // gets (#).
                if (object instanceof List) {
                    sb.append(count++);
                } else {
                    sb.append('#');
                }
                sb.append(") = ");
                formatValue(sb, iterator.next(), indent+1);
            }
            sb.append('\n');
            for (int idnt = 0; idnt < indent; ++idnt) {
                sb.append('\t');
            }
            sb.append('}');
        } else if (object instanceof Map) {
            final Map<?, ?> map = Map.class.cast(object);
            final Iterator<? extends Map.Entry<?, ?>> iterator = map.entrySet().iterator();
            sb.append(object.getClass().getName()).append('@');
            sb.append(Integer.toHexString(System.identityHashCode(object)));
            sb.append(" {");
            while (iterator.hasNext()) {
                final Map.Entry<?, ?> entry = iterator.next();
                sb.append('\n');
                for (int idnt = 0; idnt < indent+1; ++idnt) {
                    sb.append('\t');
                }
                // Each entry becomes its own block; the two spaces before key line it up with
                // value, and nested key and value dumps indent from indent+1.
                sb.append(entry.getClass().getName()).append(" {\n");
                for (int idnt = 0; idnt < indent+2; ++idnt) {
                    sb.append('\t');
                }
                sb.append("  key = ");
                formatValue(sb, entry.getKey(), indent+1);
                sb.append('\n');
                for (int idnt = 0; idnt < indent+2; ++idnt) {
                    sb.append('\t');
                }
                sb.append("value = ");
                formatValue(sb, entry.getValue(), indent+1);
                sb.append('\n');
                for (int idnt = 0; idnt < indent+1; ++idnt) {
                    sb.append('\t');
                }
                sb.append('}');
            }
            sb.append('\n');
            for (int idnt = 0; idnt < indent; ++idnt) {
                sb.append('\t');
            }
            sb.append('}');
        } else {
            // Leaf values: an Integer 5 prints as [java.lang.Integer]@, then its identity hash in
            // hex, a space and 5.
            sb.append('[').append(object.getClass().getName()).append(']').append('@');
            sb.append(Integer.toHexString(System.identityHashCode(object)));
            sb.append(' ').append(object);
        }
    }
}
