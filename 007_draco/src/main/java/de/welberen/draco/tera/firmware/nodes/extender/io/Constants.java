/*
 * Describes the IO-board firmware kinds, each with a numeric id, a name that also forms its update
 * file name, and a level id, plus a lookup from id back to the kind.
 */
package de.welberen.draco.tera.firmware.nodes.extender.io;

public interface Constants {
    
    public static enum IOBoardFirmware {
        EXTCON(1, "EXTCON", 1),
        HIDCON(2, "HIDCON", 2),
        EXTCPU(3, "EXTCPU", 1),
        HIDCPU(4, "HIDCPU", 2);
        
        private int id;
        /**
         * Shared across kinds: EXTCON and EXTCPU use level 1, HIDCON and HIDCPU use level 2.
         */
        private int levelId;
        private String name;
        
        private IOBoardFirmware(int id, String name, int levelId) {
            this.id = id;
            this.name = name;
            this.levelId = levelId;
        }
        
        public int getId() {
            return id;
        }
        
        public int getLevelId() {
            return levelId;
        }
        
        /**
         * For example, HIDCPU gives "HIDCPU.UPD".
         */
        public String getFileName() {
            return name+".UPD";
        }
        
        public String getName() {         
            return name;
        }
        
        /**
         * Scans values() linearly; an unknown id such as 5 throws IllegalArgumentException rather
         * than returning null.
         */
        public static IOBoardFirmware valueOf(final int id) {
            for(IOBoardFirmware level : values()){
                if(level.getId() == id){
                    return level;
                }
            }
            throw new IllegalArgumentException(String.format("ID(%d) out of Range", id));
        }     
    }

    public static final byte IOBOARD_EXT_LEVEL2 = 100;

}
