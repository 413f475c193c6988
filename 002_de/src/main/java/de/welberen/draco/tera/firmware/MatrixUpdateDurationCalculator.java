/*
 * Maps two update types to fixed duration values through the Duration enum; any other type makes
 * the lookup throw.
 */
package de.welberen.draco.tera.firmware;

import de.welberen.draco.tera.datamodel.switchmodel.UpdType;

/**
 * Provides the expected firmware update duration per update type.
 * 
 */
public class MatrixUpdateDurationCalculator {
                
    public enum Duration {
        DSGN_CPU(UpdType.DSGNCPU, 7_000),
        DSGN_IO8(UpdType.DSGNIO8, 26_000);
        
        private final UpdType updType;
        private final int duration;
        
        private Duration(final UpdType updType, final int duration){
            this.updType = updType;
            this.duration = duration;
        }
        
        private UpdType getUpdType(){
            return updType;
        }
        
        private int getDuration() {
            return duration;
        }
        
        /**
         * Scans the constants in order and returns the first match, so DSGNIO8 yields 26_000. A
         * type with no constant throws IllegalArgumentException. A null type finds no match and
         * then fails on getDisplayName when the message is built.
         */
        public static int getDuration(final UpdType updType){
            for (Duration duration : Duration.values()) {
                if(duration.getUpdType() == updType){
                    return duration.getDuration();
                }
            }
            throw new IllegalArgumentException(String.format("UpdType(%s) out of Range", updType.getDisplayName())); // NOI18N
        }
    }
}
