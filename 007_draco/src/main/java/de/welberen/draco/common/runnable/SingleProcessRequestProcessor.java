package de.welberen.draco.common.runnable;

import de.welberen.draco.common.feature.ProcessIDable;
import de.welberen.draco.common.lookup.LookupModifiable;

import java.util.HashMap;
import java.util.Map;

import org.openide.util.RequestProcessor;

/**
 * This class retrieves a RequestProcessor for Threadsafe processing from the given context.
 * This processor will never process asynchronously with other processor calls that use the
 * same ProcessID in their context.
 *
 */
public final class SingleProcessRequestProcessor {
   
   /**
    * One processor per ID, kept for the life of the class. Entries are never removed.
    */
   private static final Map<Integer, RequestProcessor> map = new HashMap<>();

   private SingleProcessRequestProcessor() {
   }
   
   /**
    * Returns null when the lookup holds no ProcessIDable.
    */
   public static synchronized RequestProcessor getDefault(final LookupModifiable lm) {
      final ProcessIDable processIDable = lm.getLookup().lookup(ProcessIDable.class);
      
      RequestProcessor rp = null;
      if (processIDable != null) {
         final int id = processIDable.getId();
         if (!map.containsKey(id)) {
            // A RequestProcessor created with only a name runs its tasks one at a time, so all
            // calls with the same ID run in sequence. The thread name is the ID.
            rp = new RequestProcessor(String.valueOf(id));
            map.put(id, rp);
         } else {
            rp = map.get(id);
         }
      }
      
      return rp;
   }

}
