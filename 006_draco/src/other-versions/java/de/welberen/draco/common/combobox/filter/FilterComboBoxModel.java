/*
 * Keeps a full value array and a visible filtered list for a combo box, matching each value's
 * transformed string against typed text used as a regular expression. Typed Strings arrive through
 * setSelectedItem, which refilters unless the text exactly equals some value's display form.
 * validate later turns the typed text into a real value or falls back to the first one, and reset
 * restores the full list. Every change is reported through the AbstractListModel events, and a
 * small key-value map holds extra properties.
 */
package de.welberen.draco.common.combobox.filter;

import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.transform.ObjectTransformer;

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

public class FilterComboBoxModel extends AbstractListModel implements PropertyFeature, ComboBoxModel {

    private Object[] allValues;
    /**
     * Values currently shown in the popup: a subset of allValues after filtering, and all of them
     * after reset.
     */
    private List<Object> matches;
    /**
     * Either a list value, the raw String typed by the user, or an empty string after a bad
     * pattern.
     */
    private Object selected;
    private Matcher matcher;
    private final ObjectTransformer transformer;
    private boolean caseSensitive = false;
    private Map<String, Object> props = Collections.emptyMap();

    public FilterComboBoxModel(ObjectTransformer transformer) {
        this(Collections.emptyList(), transformer);
    }

    public FilterComboBoxModel(Collection<? extends Object> values, ObjectTransformer transformer) {
        this.allValues = values.toArray();
        this.matches = new ArrayList(values);
        this.transformer = transformer;
    }

    public FilterComboBoxModel(Object[] values, ObjectTransformer transformer) {
        this(Arrays.asList(values), transformer);
    }

    public void setValues(Collection<? extends Object> values) {
        this.allValues = values.toArray();
        this.matches = new ArrayList(values);
        reset();
    }

    /**
     * Searches allValues, so the index is into the full list, not into the visible rows.
     */
    public int getIndexOf(Object anObject) {
        return Arrays.asList(allValues).indexOf(anObject);
    }

    @Override
    public final Object getSelectedItem() {
        return selected;
    }

    @Override
    public final void setSelectedItem(Object selected) {
        if (selected instanceof String) {
            String input = String.valueOf(selected);
            try {
                // Typed text is compiled as a regex and lowercased with a fixed locale when
                // case-insensitive, so matching does not depend on the default locale; invalid
                // syntax such as "(" lands in the catch below.
                Pattern pattern = Pattern.compile((caseSensitive ? input : input.toLowerCase(Locale.ENGLISH)));
                matcher = pattern.matcher("");
                int oldSize = matches.size();
                boolean hasValue = hasValue(input);
                // Skips refiltering when the text exactly equals a display form and the list is
                // non-empty. For example, with values Apple and Banana, typing "an" leaves only
                // Banana, while typing "Apple" keeps the current rows.
                if (!hasValue || oldSize == 0) {
                    matches.clear();
                    if (oldSize > 0) {
                        fireIntervalRemoved(this, 0, oldSize - 1);
                    }
                    for (Object test : allValues) {
                        String transformed = String.valueOf(transformer.transform(test));
                        matcher.reset((caseSensitive ? transformed : transformed.toLowerCase(Locale.ENGLISH)));
                        if (matcher.find()) {
                            matches.add(test);
                        }
                    }

                    int newSize = matches.size() - 1;
                    if (newSize >= 0) {
                        fireIntervalAdded(this, newSize, newSize);
                    }
                }
                Object transformedSelected = transformer.transform(this.selected);
                // Keeps the current selection when the text is an exact display form that the
                // selection already equals or shows as, so writing an object's text into the
                // editor does not swap the object for its String.
                if (!hasValue || !(this.selected != null && (this.selected.equals(selected) || transformedSelected.equals(selected)))) {
                    this.selected = selected;
                }
            } catch (PatternSyntaxException e) {
                this.selected = "";
            }
        } else {
            this.selected = selected;
        }
        fireContentsChanged(this, -1, -1);
    }

    /**
     * A String matches only an exact display form in allValues, and an Integer is looked up among
     * the visible rows; any other value, including null, gives false.
     */
    private boolean hasValue(Object value) {
        if (value instanceof String) {
            for (Object test : allValues) {
                String _transformed = String.valueOf(transformer.transform(test));
                if (String.valueOf(value).equals(_transformed)) {
                    return true;
                }
            }
        } else if (value instanceof Integer) {
            return matches.contains((Integer) value);
        }
        return false;
    }

    /**
     * When the selection is not an exact display text, this picks the first value whose display
     * form contains a match for the selection's transformed text. If that value has the same class
     * as the selection but is not equal to it, nothing changes. If no value matches, the full list
     * returns and the first value is selected.
     */
    public void validate() {
        if (!hasValue(selected)) {
            // use locale independent toLowerCase method
            Object objTransformed = transformer.transform(selected);
            if (objTransformed instanceof String) {
                Pattern pattern = Pattern.compile((caseSensitive ? (String) objTransformed : ((String) objTransformed).toLowerCase(Locale.ENGLISH)));
                Matcher localMatcher = pattern.matcher("");
                // try to set nearest object from list
                for (int i = 0; i < allValues.length; i++) {
                    String transformed = String.valueOf(transformer.transform(allValues[i]));
                    localMatcher.reset((caseSensitive ? transformed : transformed.toLowerCase(Locale.ENGLISH)));
                    if (localMatcher.find()) {
                        if (selected != null && selected.getClass() == allValues[i].getClass()) {
                            if (allValues[i].equals(selected)) {
                                // found selected object
                            } else {
                                // FindSelected hit not equal selected so do nothing here
                                return;
                            }
                        }
                        reset();
                        setSelectedItem(allValues[i]);
                        return;
                    }
                }
            }
            // set first item of list if existing
            reset();
            if (allValues.length > 0) {
                setSelectedItem(allValues[0]);
            }
        } else if (selected instanceof String) {
            // use locale independent toLowerCase method
            Pattern pattern = Pattern.compile((caseSensitive ? (String) selected : ((String) selected).toLowerCase(Locale.ENGLISH)));
            Matcher localMatcher = pattern.matcher("");
            // try to set selected object if match typed selection
            for (int i = 0; i < allValues.length; i++) {
                String transformed = String.valueOf(transformer.transform(allValues[i]));
                localMatcher.reset((caseSensitive ? transformed : transformed.toLowerCase(Locale.ENGLISH)));
                if (localMatcher.find() && allValues[i].equals(selected)) {
                    // found selected object
                    setSelectedItem(allValues[i]);
                    return;
                }
            }
        }
    }

    /**
     * Rebuilds the visible list from every value; the final event with indexes -1 reports a change
     * without naming rows, so listeners re-read the selection.
     */
    public final void reset() {
        // remove previous items
        int oldSize = matches.size();
        matches.clear();
        if (oldSize > 0) {
            fireIntervalRemoved(this, 0, oldSize - 1);
        }

        // add all items
        for (Object test : allValues) {
            matches.add(test);
        }
        int newSize = matches.size() - 1;
        if (newSize >= 0) {
            fireIntervalAdded(this, newSize, newSize);
        }
        fireContentsChanged(this, -1, -1);
    }

    @Override
    public final Object getElementAt(int index) {
        return matches.get(index);
    }

    @Override
    public final int getSize() {
        return matches.size();
    }

    public final void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;

    }

    @Override
    public void putValue(String key, Object value) {
        if (null != value) {
            // Null values are ignored; the shared empty map is swapped for a HashMap on the first
            // put.
            if (props.isEmpty()) {
                props = new HashMap<String, Object>();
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
        // Returns null when the key is missing or the stored value is not an instance of the
        // requested class.
        Object value = props.get(key);
        return (null != value && dataClass.isAssignableFrom(value.getClass())) ? dataClass.cast(value) : null;
    }
}
