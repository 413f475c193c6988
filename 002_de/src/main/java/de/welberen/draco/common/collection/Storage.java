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
 * Internal storage class to hold objects efficient and type independent.
 * This class is Immutable. To modify the data you must create a new instance of {@link Storage}.
 * <p>
 * @param <T> the type of the stored entries.
 */
abstract class Storage<T> implements Serializable {

    /**
     * Empty internal storage.
     */
    public static final Storage EMPTY = new Empty();

    /**
     * Gets a collection with all elements of the storage.
     *
     * @return collection of entries, never {@code null}.
     */
    public abstract Collection<T> getEntries();

    /**
     * Gets the number of enries in the storage.
     *
     * @return number of entries.
     */
    public abstract int size();

    /**
     * Checks if the storage has 0 entries.
     *
     * @return {@code true} - if {@link #size()} is 0; {@code false} otherwise.
     */
    public final boolean isEmpty() {
        return 0 == size();
    }

    /**
     * Gets the shared empty storage {@link #EMPTY}.
     *
     * @param <T> the type of the instances.
     * @return the empty storage, never {@code null}.
     */
    public static <T> Storage<T> getEmpty() {
        // One shared instance serves every element type, since it holds no elements.
        return (Storage<T>) Storage.EMPTY;
    }

    /**
     * Gets a new instance of <code>Storage</code> containing all enries of
     * <code>entries</code>. If the collection <code>entries</code> is {@code null} a
     * new instance of {@link #EMPTY} has been created, never {@code null}.
     *
     * @param <T> the type of the instances.
     * @param entries a list with objected of type <code>T</code>.
     * @return a new instance of <code>Storage</code>.
     */
    public static <T> Storage<T> store(Collection<T> entries) {
        return Storage.storeImpl(CollectionUtil.getListWithoutNull(entries));
    }

    /**
     * Gets a new instance of <code>Storage</code> containing all enries of
     * <code>entries</code>. If the array <code>entries</code> is {@code null} a
     * new instance of {@link #EMPTY} has been created, never {@code null}.
     *
     * @param <T> the type of the instances.
     * @param entries a list with objected of type <code>T</code>.
     * @return a new instance of <code>Storage</code>.
     */
    public static <T> Storage<T> store(T... entries) {
        return Storage.storeImpl(CollectionUtil.getListWithoutNull(entries));
    }

    /**
     * Gets a new instance of <code>Storage</code> containing all elements of
     * <code>storage</code> and all entries of <code>entries</code>. If the
     * collection <code>entries</code> is {@code null} this method has no effect.
     * Also if the instance of <code>storage</code> is {@code null} or empty
     * a new instance containing only the data of <code>entries</code> has been returned.
     *
     * @param <T> the entry type.
     * @param storage the data source.
     * @param entries elements to be added to <code>storage</code>.
     * @return modified instance of <code>storage</code> or a new instance,
     * combined with entries in <code>entries</code>.
     */
    public static <T> Storage<T> store(Storage<T> storage, Collection<T> entries) {
        final List<T> clearedEntries = CollectionUtil.getListWithoutNull(entries);

        // A null or empty storage is ignored, and the result is built from the entries alone.
        return null != storage && !storage.isEmpty()
                ? Storage.storeImpl(storage, clearedEntries)
                : Storage.storeImpl(clearedEntries);
    }

    /**
     * Gets a new instance of <code>Storage</code> containing all elements of
     * <code>storage</code> and all entries of <code>entries</code>. If the array
     * <code>entries</code> is {@code null} this method has no effect. Also if the
     * instance of <code>storage</code> is {@code null} or empty a new instance
     * containing only the data of <code>entries</code> has been returned.
     *
     * @param <T> the entry type.
     * @param storage the data source.
     * @param entries elements to be added to <code>storage</code>.
     * @return modified instance of <code>storage</code> or a new instance,
     * combined with entries in <code>entries</code>.
     */
    public static <T> Storage<T> store(Storage<T> storage, T... entries) {
        final List<T> clearedEntries = CollectionUtil.getListWithoutNull(entries);

        return null != storage && !storage.isEmpty()
                ? Storage.storeImpl(storage, clearedEntries)
                : Storage.storeImpl(clearedEntries);
    }

    /**
     * Replaces an element <code>what</code> from <code>storage</code> with
     * an other element <code>withWhat</code>. If withWhat is {@code null} the
     * element <code>what</code> has been removed from <code>storage</code>. If
     * storage is {@code null} or empty this method returns a new instance of
     * {@link Storage} filled with <code>withWhat</code>.
     * <p>
     * If <code>withWhat</code> is {@code null}, this method removes instances
     * contained in the storage from <code>storage</code>. if <code>what</code>
     * is <code>null</code> <code>withWhat</code> has been add to <code>storage</code>.
     *
     * @param storage the input data, object won't be modified, may be {@code null}
     * @param what the instance to be removed, may be {@code null}
     * @param withWhat the instance to be added, may be {@code null}
     * @return a new instance of {@code Storage} or the same instance if nothing
     * changed on the storage object.
     */
    public static <T> Storage<T> replaceInStorage(Storage<T> storage, T what, T withWhat) {
        Storage<T> newStorage;
        if (null == storage || storage.isEmpty()) {
            // On an empty storage, what is ignored. Only withWhat decides between EMPTY and a One.
            newStorage = null == withWhat ? Storage.<T>getEmpty() : Storage.store(withWhat);
            return newStorage;
        }

        if (null == withWhat) {
            newStorage = Storage.removeFromStorage(storage, what);
        } else if (null == what) {
            newStorage = Storage.<T>store(storage, withWhat);
        } else {
            // Copied because the entry views are immutable or fixed-size. remove drops only the
            // first equal element.
            final Collection<T> storageEntries = new ArrayList<T>(storage.getEntries());
            if (storageEntries.remove(what)) {
                if (storageEntries.add(withWhat)) {
                    newStorage = Storage.store(storageEntries);
                } else {
                    newStorage = storage;
                }
            } else {
                // When what is not present, withWhat is still appended, so the storage grows by
                // one.
                newStorage = Storage.store(storage, Collections.singletonList(withWhat));
            }
        }
        return newStorage;
    }

    /**
     * Removes all entries of <code>entries</code> from <code>storage</code>. If
     * <code>storage</code> is {@code null} or empty the empty storage is returned.
     *
     * @param <T> the type of elements inside the storage.
     * @param storage the storage to read data from and to be modified,
     * may be {@code null}.
     * @param entries elements to be removed from <code>storage</code>, may be null.
     * @return modified instance of <code>storage</code> if data has been removed,
     * and <code>entries</code> is not null otherwise the same instance of <code>storage</code>.
     */
    public static <T> Storage<T> removeFromStorage(Storage<T> storage, T... entries) {
        // A null or empty storage always yields EMPTY, whatever entries holds.
        return null != storage && !storage.isEmpty()
                ? Storage.removeFromStorageImpl(storage, CollectionUtil.getListWithoutNull(entries))
                : Storage.<T>getEmpty();
    }

    /**
     * Removes all entries of <code>entries</code> from <code>storage</code>. If
     * <code>storage</code> is {@code null} or empty the empty storage is returned.
     *
     * @param <T> the type of elements inside the storage.
     * @param storage the storage to read data from and to be modified,
     * may be {@code null}.
     * @param entries elements to be removed from <code>storage</code>, may be null.
     * @return modified instance of <code>storage</code> if data has been removed,
     * and <code>entries</code> is not {@code null}; otherwise the instance of <code>storage</code>.
     */
    public static <T> Storage<T> removeFromStorage(Storage<T> storage, Collection<T> entries) {
        return null != storage && !storage.isEmpty()
                ? Storage.removeFromStorageImpl(storage, CollectionUtil.getListWithoutNull(entries))
                : Storage.<T>getEmpty();
    }

    /**
     * This method will only be called if <code>storage</code> is not null.
     *
     * @param <T> the entries type.
     * @param storage input data.
     * @param entries new related data, never null.
     * @return a new instance of <code>Storage</code> containing data from
     * both callee.
     */
    private static <T> Storage<T> storeImpl(Storage<T> storage, Collection<T> entries) {
        Storage<T> newStorage;

        if (null == storage || storage.isEmpty()) {
            newStorage = Storage.storeImpl(entries);
            return newStorage;
        }

        if (entries.isEmpty()) {
            newStorage = storage;
            return newStorage;
        }

        // Copied because getEntries views cannot grow. Duplicates are kept, not merged.
        final Collection<T> storageEntries = new ArrayList<T>(storage.<T>getEntries());
        if (storageEntries.addAll(entries)) {
            newStorage = Storage.store(storageEntries);
        } else {
            newStorage = storage;
        }
        return newStorage;
    }

    /**
     * Gets a new instance of <code>Storage</code> containing all enries of
     * <code>entries</code>. If the collection <code>entries</code> is empty
     * {@link #EMPTY} is returned.
     *
     * @param <T> the type of the instances.
     * @param entries a list with objected of type <code>T</code>, never null.
     * @return a new instance of <code>Storage</code>.
     */
    private static <T> Storage<T> storeImpl(Collection<T> entries) {
        // Size picks the class: 1 to 4 entries use fixed fields and 5 or more use Multi. Iterator
        // order is kept, so 3 entries give Three(first, second, third).
        if (entries.isEmpty()) {
            return Storage.<T>getEmpty();
        }
        final Iterator<? extends T> iterator = entries.iterator();
        switch (entries.size()) {
            case 1:
                return new One(iterator.next());
            case 2:
                return new Two(iterator.next(), iterator.next());
            case 3:
                return new Three(iterator.next(), iterator.next(), iterator.next());
            case 4:
                return new Four(iterator.next(), iterator.next(), iterator.next(), iterator.next());
            default:
                return new Multi(entries);
        }
    }

    /**
     * The storage <code>storage</code> must contain the entries, other wise
     * the removal has no effect.
     *
     * @param <T> the type of the instances.
     * @param storage the input data, never {@code null}.
     * @param entries the data to be removed from <code>storage</code>.
     * @return the new storage instance contains all elements except
     * <code>entries</code>, or the same instance of <code>storage</code>.
     */
    private static <T> Storage<T> removeFromStorageImpl(Storage<T> storage, Collection<T> entries) {

        if (entries.isEmpty()) {
            return storage;
        }

        final Collection<T> storageEntries = new ArrayList<T>(storage.<T>getEntries());

        // removeAll drops every occurrence of each equal element. When nothing matched, the same
        // instance is returned.
        return storageEntries.removeAll(entries)
                ? Storage.store(storageEntries)
                : storage;
    }

    /**
     * Empty storage.
     */
    private static final class Empty<T> extends Storage<T> {

        private static final long serialVersionUID = 1243579875091L;

        @Override
        public Collection<T> getEntries() {
            return Collections.<T>emptyList();
        }

        @Override
        public int size() {
            return 0;
        }
    }

    /**
     * Storage to handle one object of type <code>&lt;T&gt;</code>.
     *
     * @param <T> the type of the entry.
     */
    private static final class One<T> extends Storage<T> {

        private static final long serialVersionUID = 943458435928L;
        /**
         * Transient and written by hand. The order of writes in writeObject must match the order
         * of reads in readObject.
         */
        private transient Object one;

        One(T one) {
            super();
            this.one = one;
        }

        @Override
        public int size() {
            return 1;
        }

        @Override
        public Collection<T> getEntries() {
            return Collections.<T>singleton((T) one);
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

    /**
     * Storage to handle two objects of type <code>&lt;T&gt;</code>.
     *
     * @param <T> the type of the entry.
     */
    private static final class Two<T> extends Storage<T> {

        private static final long serialVersionUID = 9816877633636L;
        /**
         * Written and read in the order one, two.
         */
        private transient Object one;
        private transient Object two;

        Two(T one, T two) {
            super();
            this.one = one;
            this.two = two;
        }

        @Override
        public int size() {
            return 2;
        }

        @Override
        public Collection<T> getEntries() {
            return Arrays.asList((T) one, (T) two);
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

    /**
     * Storage to handle three objects of type <code>&lt;T&gt;</code>.
     *
     * @param <T> the type of the entry.
     */
    private static final class Three<T> extends Storage<T> {

        private static final long serialVersionUID = 9874235678L;
        private transient Object one;
        private transient Object two;
        private transient Object three;

        Three(T one, T two, T three) {
            super();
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
            return Arrays.asList((T) one, (T) two, (T) three);
        }

        private void writeObject(ObjectOutputStream s) throws IOException {
            s.defaultWriteObject();
            s.writeObject(one);
            s.writeObject(two);
            s.writeObject(three);
        }

        private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
            s.defaultReadObject();
            one = s.readObject();
            two = s.readObject();
            three = s.readObject();
        }
    }

    /**
     * Storage to handle four objects of type <code>&lt;T&gt;</code>.
     *
     * @param <T> the type of the entry.
     */
    private static final class Four<T> extends Storage<T> {

        private static final long serialVersionUID = 3258462929173489L;
        private transient Object one;
        private transient Object two;
        private transient Object three;
        private transient Object four;

        Four(T one, T two, T three, T four) {
            super();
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
            return Arrays.asList((T) one, (T) two, (T) three, (T) four);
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

    /**
     * Multiple entries storage implementation.
     *
     * @param <T> the type of the entry.
     */
    private static final class Multi<T> extends Storage<T> {

        private static final long serialVersionUID = 947584723623946L;

        private transient Object[] entries;

        Multi(Collection<T> collection) {
            super();
            // toArray returns a new array, so later changes to the collection do not reach this
            // storage.
            this.entries = collection.toArray();
        }

        Multi(T... collection) {
            super();
            assert null != collection;
            // The caller's array is kept without a copy, so it must not be changed afterwards.
            this.entries = collection;
        }

        @Override
        public int size() {
            return entries.length;
        }

        @Override
        public Collection<T> getEntries() {
            // A fixed-size view backed by the internal array. Calling set on it would change this
            // storage, so callers only read it.
            return (Collection<T>) Arrays.asList(entries);
        }

        private void writeObject(ObjectOutputStream s) throws IOException {
            s.defaultWriteObject();
            s.writeObject(entries);
        }

        private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
            s.defaultReadObject();
            // Reads back the array written by writeObject. Its length sets size().
            entries = (Object[]) s.readObject();
        }
    }
}
