/*
 * Hands out sequential long IDs starting at 0 from one shared instance, advancing the counter
 * under the instance's lock.
 */
package de.welberen.draco.common.util;

public final class UniqueKeyGenerator {
    private static final UniqueKeyGenerator INSTANCE = new UniqueKeyGenerator();
    private long id = 0;
    
    private UniqueKeyGenerator() { // private for singleton
    }
    
    public static UniqueKeyGenerator getInstance() {
        return INSTANCE;
    }
    
    public synchronized long generateID() {
        return id++;
    }
}
