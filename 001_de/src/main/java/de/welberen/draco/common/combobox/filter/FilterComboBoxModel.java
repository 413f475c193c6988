/*
 * Keeps a full array of values and a filtered list that the combo box displays. A String
 * selection, as pushed by the filter editor while typing, rebuilds the filtered list from the
 * values whose transformed text contains it, while any other selection is stored as is. validate,
 * called when input is committed, replaces leftover text with a matching value or the first value,
 * and reset restores the full list. List events always reach listeners on the event dispatch
 * thread. Named properties can be attached through PropertyFeature.
 */
package de.welberen.draco.common.combobox.filter;

import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.transform.ObjectTransformer;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.SwingUtilities;

/**
 * {@code FilterComboBoxModel} is a model for the {@code FilterableComboBox}.
 */
public class FilterComboBoxModel extends AbstractListModel implements PropertyFeature, ComboBoxModel {

    /**
     * Every value in its original order; only setValues replaces it.
     */
    private Object[] allValues;
    /**
     * The subset currently shown; getSize and getElementAt read only this list.
     */
    private List<Object> matches;
    /**
     * May be an element or raw typed text, so callers must not assume its type.
     */
    private Object selected;
    private Matcher matcher;
    private final ObjectTransformer transformer;
    private boolean caseSensitive = false;
    /**
     * Empty until the first non-null put, then a HashMap.
     */
    private Map<String, Object> props = Collections.emptyMap();

    public FilterComboBoxModel(ObjectTransformer transformer) {
        this(Collections.emptyList(), transformer);
    }

    public FilterComboBoxModel(Collection<? extends Object> values, ObjectTransformer transformer) {
        this.allValues = values.toArray();
        this.matches = new ArrayList<Object>(values);
        this.transformer = transformer;
    }

    public FilterComboBoxModel(Object[] values, ObjectTransformer transformer) {
        this(Arrays.asList(values), transformer);
    }

    /**
     * From other threads the event is queued, so it arrives later and the model may have changed
     * in between.
     */
    @Override
    protected void fireContentsChanged(final Object source, final int index0, final int index1) {
        if (EventQueue.isDispatchThread()) {
            super.fireContentsChanged(source, index0, index1);
        } else {
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    FilterComboBoxModel.super.fireContentsChanged(FilterComboBoxModel.this, index0, index1);
                }
            });
        }
    }

    @Override
    protected void fireIntervalAdded(final Object source, final int index0, final int index1) {
        if (EventQueue.isDispatchThread()) {
            super.fireIntervalAdded(source, index0, index1);
        } else {
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    FilterComboBoxModel.super.fireIntervalAdded(FilterComboBoxModel.this, index0, index1);
                }
            });
        }
    }

    @Override
    protected void fireIntervalRemoved(final Object source, final int index0, final int index1) {
        if (EventQueue.isDispatchThread()) {
            super.fireIntervalRemoved(source, index0, index1);
        } else {
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    FilterComboBoxModel.super.fireIntervalRemoved(FilterComboBoxModel.this, index0, index1);
                }
            });
        }
    }

    public void setValues(Collection<? extends Object> values) {
        this.allValues = values.toArray();
        this.matches = new ArrayList<Object>(values);
        reset();
    }

    public int getIndexOf(Object anObject) {
        // Searches all values, not just the filtered ones, so the index may not match
        // getElementAt.
        return Arrays.asList(allValues).indexOf(anObject);
    }

    @Override
    public final Object getSelectedItem() {
        return selected;
    }

    @Override
    public void setSelectedItem(Object selected) {
        if (selected instanceof String) {
            final String input = String.valueOf(selected);
            // Lower-casing with a fixed locale keeps case-insensitive matching the same on every
            // system.
            try {
                // The quoting ensures that the input is no regex,
                // Java's regex engine rejects some regular characters when used as regex (e.g. '(').
                Pattern pattern = Pattern.compile(Pattern.quote(caseSensitive ? input : input.toLowerCase(Locale.ENGLISH)));
                matcher = pattern.matcher("");

                int oldSize = matches.size();
                boolean hasValue = hasValue(input);
                // The list is refiltered unless the text exactly equals some value's display text
                // and the list is non-empty, so picking an item, whose text is then written into
                // the editor, keeps the current matches. Example: with values "Berlin" and "Bonn",
                // typing "on" gives matches [Bonn].
                if (!hasValue || oldSize == 0) {
                    matches.clear();
                    if (oldSize > 0) {
                        this.fireIntervalRemoved(this, 0, oldSize - 1);
                    }
                    for (Object test : allValues) {
                        final String transformed = String.valueOf(transformer.transform(test));
                        matcher.reset(caseSensitive ? transformed : transformed.toLowerCase(Locale.ENGLISH));
                        if (matcher.find()) {
                            matches.add(test);
                        }
                    }
                    // Holds the last index, e.g. 3 matches give 2; -1 means no match and no added
                    // event.
                    int newSize = matches.size() - 1;
                    if (newSize >= 0) {
                        this.fireIntervalAdded(this, newSize, newSize);
                    }
                }
                final Object transformedSelected = transformer.transform(this.selected);
                // Keeps the current selection when the text is exactly a display text and that
                // selection already equals the text or displays as it. For example, an element
                // shown as "Bonn" stays selected when "Bonn" is written back; otherwise the text
                // becomes the selection.
                if (!hasValue || this.selected == null || (!this.selected.equals(selected) && !transformedSelected.equals(selected))) {
                    this.selected = selected;
                }
            } catch (PatternSyntaxException e) {
                // On a pattern error the selection becomes the empty string.
                this.selected = "";
            }
        } else {
            this.selected = selected;
        }
        // Indices -1, -1 are the combo box convention for a selection change.
        fireContentsChanged(this, -1, -1);
    }

    /**
     * Strings are compared exactly to each value's display text, regardless of the case flag;
     * Integers are looked up in the current matches; any other type yields false.
     */
    private boolean hasValue(Object value) {
        if (value instanceof String) {
            for (Object test : allValues) {
                final String transformed = String.valueOf(transformer.transform(test));
                if (String.valueOf(value).equals(transformed)) {
                    return true;
                }
            }
        } else if (value instanceof Integer) {
            return matches.contains((Integer)value);
        }
        return false;
    }

    public void validate() {
        // Not an exact display text: select the first value whose display text contains the
        // transformed selection, or fall back to the first value.
        if (!hasValue(selected)) {
            Object objTransformed = transformer.transform(selected);
            if (objTransformed instanceof String) {
                Pattern pattern = Pattern.compile(Pattern.quote(caseSensitive ? (String)objTransformed : ((String)objTransformed).toLowerCase(Locale.ENGLISH)));
                Matcher localMatcher = pattern.matcher("");
                for (int i = 0; i < allValues.length; i++) {
                    final String transformed = String.valueOf(transformer.transform(allValues[i]));
                    localMatcher.reset(caseSensitive ? transformed : transformed.toLowerCase(Locale.ENGLISH));
                    if (localMatcher.find()) {
                        // The match is selected after a reset unless the selection is already a
                        // different element of the same class; either way the search stops here.
                        if (selected == null || !(selected.getClass() == allValues[i].getClass() && !allValues[i].equals(selected))) {
                            reset();
                            setSelectedItem(allValues[i]);
                        }
                        return;
                    }
                }
            }
            // No value contains it, or it was not text: show everything and select the first
            // value; with no values the selection is left as it is.
            reset();
            if (allValues.length > 0) {
                setSelectedItem(allValues[0]);
            }
        } else {
            // Exact display text: replace it with the element equal to it, which happens for
            // example when the values are Strings.
            if (this.selected instanceof String) {
                Pattern pattern = Pattern.compile(Pattern.quote(caseSensitive ? (String)this.selected : ((String)this.selected).toLowerCase(Locale.ENGLISH)));
                Matcher localMatcher = pattern.matcher("");
                for (int i = 0; i < allValues.length; i++) {
                    String transformed = String.valueOf(transformer.transform(allValues[i]));
                    localMatcher.reset(caseSensitive ? transformed : transformed.toLowerCase(Locale.ENGLISH));
                    if (localMatcher.find()) {
                        if (allValues[i].equals(selected)) {
                            setSelectedItem(allValues[i]);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Restores every value to the filtered list, firing removal of the old range, an addition
     * reported at the last index, and a contents change.
     */
    public void reset() {
        int oldSize = matches.size();
        matches.clear();
        if (oldSize > 0) {
            fireIntervalRemoved(this, 0, oldSize - 1);
        }
        for (Object test : allValues) {
            matches.add(test);
        }
        int newSize = matches.size() - 1;
        if (newSize >= 0) {
            this.fireIntervalAdded(this, newSize, newSize);
        }
        fireContentsChanged(this, -1, -1);
    }

    @Override
    public Object getElementAt(int i) {
        return matches.get(i);
    }

    @Override
    public int getSize() {
        return matches.size();
    }

    /**
     * Takes effect at the next filtering; the current matches are not recomputed.
     */
    public void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    @Override
    public void putValue(String key, Object value) {
        // Null values are ignored rather than stored or removed.
        if (null != value) {
            if (props.isEmpty()) {
                props = new HashMap<>();
            }
            props.put(key, value);
        }
    }

    @Override
    public Object getValue(String key) {
        return props.get(key);
    }

    @Override
    public <T> T getValue(String key, Class<? extends T> dataClass) {
        Object value = props.get(key);
        // Returns null both for a missing key and for a value of another type.
        return null != value && dataClass.isInstance(value) ? dataClass.cast(value) : null;
    }

}
