/*
 * Holds a small collection of elements in one of several immutable holder classes chosen by
 * element count. Zero to four elements need no backing array, and larger counts use a single
 * Object array. Callers never edit a holder. The static store, replaceInStorage and
 * removeFromStorage methods copy the current elements into an ArrayList, change the copy, and hand
 * the result to storeImpl, which picks Empty, One, Two, Three, Four or Multi from its size. Empty
 * results from these methods are the shared EMPTY instance. Each non-empty holder keeps its
 * elements in transient fields and writes and reads them itself during serialization.
 */
package de.welberen.draco.common.collection;

import de.welberen.draco.common.collection.util.CollectionUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Uses size dependent field implementations to minimize memory consumption
 *
 * @param <T> the storage type
 */
abstract class Storage<T> implements Serializable {
    /**
     * Raw-typed so that getEmpty can cast this one instance to any Storage<T>. It holds no
     * elements, so the unchecked cast cannot expose a value of the wrong type.
     */
    public static final Storage EMPTY = new Empty();

    public Storage() {
    }

    /**
     * Returns the stored entries.
     *
     * @return the entries which should not be modified
     */
    public abstract Collection<T> getEntries();

    /**
     * Get the size of the storage.
     *
     * @return the amount of stored entries.
     */
    public abstract int size();

    /**
     * Is true, when no elements are within the storage.
     *
     * @return
     */
    public final boolean isEmpty() {
        return 0 == size();
    }

    /**
     * Returns the global empty storage object.
     *
     * @param <T> the desired type of the storage object
     * @return
     */
    public static <T> Storage<T> getEmpty() {
        return (Storage<T>)EMPTY;
    }

    public static <T> Storage<T> store(T... entries) {
        // Builds a new holder from the given elements alone; there is no existing storage to
        // extend.
        return Storage.storeImpl(CollectionUtil.<T>getListWithoutNull(entries));
    }

    public static <T> Storage<T> store(Collection<T> entries) {
        return Storage.storeImpl(CollectionUtil.<T>getListWithoutNull(entries));
    }

    public static <T> Storage<T> store(Storage<T> storage, Collection<T> entries) {
        List<T> clearedEntries = CollectionUtil.getListWithoutNull(entries);

        // With nothing to extend, the result holds only the new entries.
        if ((null == storage) || storage.isEmpty()) {
            return Storage.storeImpl(clearedEntries);
        } else {
            return Storage.storeImpl(storage, clearedEntries);
        }
    }

    public static <T> Storage<T> store(Storage<T> storage, T... entries) {
        List<T> clearedEntries = CollectionUtil.getListWithoutNull(entries);

        if ((null == storage) || storage.isEmpty()) {
            return Storage.storeImpl(clearedEntries);
        } else {
            return Storage.storeImpl(storage, clearedEntries);
        }
    }

    public static <T> Storage<T> replaceInStorage(Storage<T> storage, T what, T withWhat) {
        // Case order: an empty source yields withWhat alone, or the empty storage when withWhat is
        // null. A null withWhat means plain removal of what, and a null what means an append.
        // Otherwise what is swapped for withWhat. Example: Three[a, b, c] with b replaced by d
        // becomes Three[a, c, d].
        if (null == storage || storage.isEmpty()) {
            return (null == withWhat) ? Storage.<T>getEmpty() : Storage.store(withWhat);
        } else {
            if (null == withWhat) {
                return Storage.removeFromStorage(storage, what);
            } else {
                if (null == what) {
                    return Storage.store(storage, withWhat);
                } else {
                    Collection<T> l = new ArrayList<T>(storage.getEntries());
                    // remove deletes only the first element equal to what. If no element equals
                    // what, withWhat is still added, so the call acts as an append.
                    if (l.remove(what)) {
                        if (l.add(withWhat)) {
                            return Storage.store(l);
                        } else {
                            return storage;
                        }
                    } else {
                        return Storage.store(storage, Collections.singletonList(withWhat));
                    }
                }
            }
        }
    }

    public static <T> Storage<T> removeFromStorage(Storage<T> storage, T... entries) {
        if ((null == storage) || storage.isEmpty()) {
            return Storage.<T>getEmpty();
        } else {
            // An empty or null source short-circuits to the shared empty storage before any list
            // is built.
            return Storage.removeFromStorageImpl(storage, CollectionUtil.<T>getListWithoutNull(entries));
        }
    }

    public static <T> Storage<T> removeFromStorage(Storage<T> storage, Collection<T> entries) {
        if ((null == storage) || storage.isEmpty()) {
            return Storage.<T>getEmpty();
        } else {
            return Storage.removeFromStorageImpl(storage, CollectionUtil.<T>getListWithoutNull(entries));
        }
    }

    private static <T> Storage<T> storeImpl(Storage<T> storage, Collection<T> entries) {
        if ((null == storage) || storage.isEmpty()) {
            return Storage.storeImpl(entries);
        } else {
            // Nothing to add returns the same instance without copying.
            if (entries.isEmpty()) {
                return storage;
            } else {
                // New elements are appended after the existing ones, so existing order is kept.
                Collection<T> l = new ArrayList<T>(storage.getEntries());
                if (l.addAll(entries)) {
                    return Storage.store(l);
                } else {
                    return storage;
                }
            }
        }
    }

    private static <T> Storage<T> storeImpl(Collection<T> entries) {
        // Maps the size to a holder and takes elements in iteration order. Example: 4 elements
        // give a Four, while 5 give a Multi whose array has length 5.
        switch (entries.size()) {
            case 0:
                return Storage.<T>getEmpty();
            case 1: {
                Iterator<T> it = entries.iterator();
                return new One<T>(it.next());
            }
            case 2: {
                Iterator<T> it = entries.iterator();
                return new Two<T>(it.next(), it.next());
            }
            case 3: {
                Iterator<T> it = entries.iterator();
                return new Three<T>(it.next(), it.next(), it.next());
            }
            case 4: {
                Iterator<T> it = entries.iterator();
                return new Four<T>(it.next(), it.next(), it.next(), it.next());
            }
            default:
                return new Multi<T>(entries);
        }
    }

    private static <T> Storage<T> removeFromStorageImpl(Storage<T> storage, Collection<T> entries) {
        if (entries.isEmpty()) {
            return storage;
        } else {
            Collection<T> l = new ArrayList<T>(storage.getEntries());
            // removeAll drops every element equal to any listed one, not just the first. When
            // nothing matched, it returns false and the original instance comes back unchanged.
            if (l.removeAll(entries)) {
                return Storage.store(l);
            } else {
                return storage;
            }
        }
    }
    
    private static final class Empty<T> extends Storage<T> {
        private static final long serialVersionUID = 1243579875091L;

        public Empty() {
        }

        @Override
        public Collection<T> getEntries() {
            // A shared immutable empty list, so reading the entries of an empty storage allocates
            // nothing.
            return Collections.emptyList();
        }

        @Override
        public int size() {
            return 0;
        }
    }

    private static final class One<T> extends Storage<T> {
        private static final long serialVersionUID = 943458435928L;

        /**
         * Declared Object and transient. writeObject writes it after the default fields, and
         * readObject must read it back in the same position.
         */
        private transient Object one;

        public One(T one) {
            this.one = one;
        }

        @Override
        public int size() {
            return 1;
        }

        @Override
        public Collection<T> getEntries() {
            // A read-only singleton view over the one element.
            return Collections.singleton((T)one);
        }

        private void writeObject(ObjectOutputStream s) throws IOException {
            s.defaultWriteObject();
            s.writeObject(one);
        }

        private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
            s.defaultReadObject();
            one = s.readObject();
        }
    }

    private static final class Two<T> extends Storage<T> {
        private static final long serialVersionUID = 9816877633636L;

        private transient Object one;
        private transient Object two;

        public Two(T one, T two) {
            this.one = one;
            this.two = two;
        }

        @Override
        public int size() {
            return 2;
        }

        @Override
        public Collection<T> getEntries() {
            // A fresh fixed-size list built on each call. Code that needs to change it first
            // copies it into an ArrayList, as the static methods do.
            return Arrays.asList((T)one, (T)two);
        }

        private void writeObject(ObjectOutputStream s) throws IOException {
            s.defaultWriteObject();
            s.writeObject(one);
            s.writeObject(two);
        }

        private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
            s.defaultReadObject();
            one = s.readObject();
            two = s.readObject();
        }
    }

    private static final class Three<T> extends Storage<T> {
        private static final long serialVersionUID = 9874235678L;

        private transient Object one;
        private transient Object two;
        private transient Object three;

        public Three(T one, T two, T three) {
            this.one = one;
            this.two = two;
            this.three = three;
        }

        @Override
        public int size() {
            return 3;
        }

        @Override
        public Collection<T> getEntries() {
            return Arrays.asList((T)one, (T)two, (T)three);
        }

        private void writeObject(ObjectOutputStream s) throws IOException {
            s.defaultWriteObject();
            s.writeObject(one);
            s.writeObject(two);
            // The write order here must match the read order in readObject, or the elements come
            // back in swapped fields.
            s.writeObject(three);
        }

        private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
            s.defaultReadObject();
            one = s.readObject();
            two = s.readObject();
            three = s.readObject();
        }
    }

    private static final class Four<T> extends Storage<T> {
        private static final long serialVersionUID = 3258462929173489L;

        private transient Object one;
        private transient Object two;
        private transient Object three;
        private transient Object four;

        public Four(T one, T two, T three, T four) {
            this.one = one;
            this.two = two;
            this.three = three;
            this.four = four;
        }

        @Override
        public int size() {
            return 4;
        }

        @Override
        public Collection<T> getEntries() {
            return Arrays.asList((T)one, (T)two, (T)three, (T)four);
        }

        private void writeObject(ObjectOutputStream s) throws IOException {
            s.defaultWriteObject();
            s.writeObject(one);
            s.writeObject(two);
            s.writeObject(three);
            s.writeObject(four);
        }

        private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
            s.defaultReadObject();
            one = s.readObject();
            two = s.readObject();
            three = s.readObject();
            four = s.readObject();
        }
    }

    private static final class Multi<T> extends Storage<T> {
        private static final long serialVersionUID = 947584723623946L;

        private transient Object[] entries;

        public Multi(Collection<T> entries) {
            // toArray copies into a new array, so later changes to the passed collection do not
            // reach this holder.
            this.entries = entries.toArray();
        }

        public Multi(T... entries) {
            assert null != entries;
            // Keeps the given array itself rather than a copy; storeImpl uses only the Collection
            // constructor.
            this.entries = entries;
        }

        @Override
        public int size() {
            return entries.length;
        }

        @Override
        public Collection<T> getEntries() {
            // Arrays.asList is a view backed by the held array, so the list must only be read or
            // copied. The cast to T[] of an Object[] works because of erasure.
            return Arrays.<T>asList((T[])entries);
        }

        private void writeObject(ObjectOutputStream s) throws IOException {
            s.defaultWriteObject();
            // The whole array is written as one object, and readObject casts it back to Object[].
            s.writeObject(entries);
        }

        private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
            s.defaultReadObject();
            entries = (Object[]) s.readObject();
        }
    }
}
