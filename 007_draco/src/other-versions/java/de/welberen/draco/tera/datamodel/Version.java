/*
 * Maps a numeric protocol version to the byte size of each configuration record class and to a
 * display name. Version ints keep a family in the upper 16 bits (0x0001 for the V0000–V0005 line,
 * 0x0003 for V3000/V3001) and a step in the lower 16 bits. SNMP_FLAG sets bit 24, so V3000_SNMP is
 * 0x01030000. The size table is built lazily on the first getSize call, and isSnmpVersion asks the
 * loaded data model which variant is active.
 */
package de.welberen.draco.tera.datamodel;

import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.FunctionKeyData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixData;
import de.welberen.draco.tera.datamodel.datacontainer.PortData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;

import java.util.HashMap;
import java.util.Map;

public final class Version {
  
  private static final String V0206 = "V02.06";
  private static final String V0207 = "V02.07";
  private static final String V0208 = "V02.08";
  private static final String V0209 = "V02.09";
  private static final String V0210 = "V02.10";
  private static final String V0211 = "V02.11";
  private static final String V0300 = "V03.00";
  private static final String V0301 = "V03.01";
  private static final String UNKNOWN = "Unknown";
  
	public static final int V0000 = 0x00010000;
	public static final int V0001 = 0x00010001;
	public static final int V0002 = 0x00010002;
	public static final int V0003 = 0x00010003;
	public static final int V0004 = 0x00010004;
	public static final int V0005 = 0x00010005;
		
	public static final int V3000 = 0x00030000;
	public static final int V3001 = 0x00030001;
	
	/**
	 * This flag is ORed onto a V3 value, and getSize and getName treat flagged and unflagged keys
	 * alike.
	 */
	public static final int SNMP_FLAG = 0x01000000;
	
	public static final int V3000_SNMP = SNMP_FLAG | V3000;
	public static final int V3001_SNMP = SNMP_FLAG | V3001;
	
	public static final int LATEST_V2 = V0005;
	public static final int LATEST_V3 = V3001;
	public static final int LATEST_V3_SNMP = V3001_SNMP;
	
	/**
	 * The table is keyed by version int and then by record class, and initVersions fills it when
	 * it is first found empty.
	 */
	private static Map<Integer, Map<Class, Integer>> versions = new HashMap<Integer, Map<Class, Integer>>();
	
	private Version() {
	}

	/**
	 * Registers ten version keys: the six entries V0000–V0005, plus V3000 and V3001 each under a
	 * plain and an SNMP key. Only the V3 tables include MatrixData. No size shrinks from one
	 * version to the next, for example SystemData goes 268, 348, 372, 540.
	 */
	private static void initVersions() {
		
		Map<Class, Integer> v0000 = new HashMap<Class, Integer>();
		v0000.put(SystemData.class, 268);
		v0000.put(CpuData.class, 104);
		v0000.put(ConsoleData.class, 240);
		v0000.put(ExtenderData.class, 76);
		v0000.put(UserData.class, 176);
		v0000.put(FunctionKeyData.class, 8);
		v0000.put(PortData.class, 20);
		versions.put(V0000, v0000);
		
		Map<Class, Integer> v0001 = new HashMap<Class, Integer>();
		v0001.put(SystemData.class, 268);
		v0001.put(CpuData.class, 104);
		v0001.put(ConsoleData.class, 240);
		v0001.put(ExtenderData.class, 76);
		v0001.put(UserData.class, 176);
		v0001.put(FunctionKeyData.class, 8);
		v0001.put(PortData.class, 20);
		versions.put(V0001, v0001);
		
		Map<Class, Integer> v0002 = new HashMap<Class, Integer>();
		v0002.put(SystemData.class, 268);
		v0002.put(CpuData.class, 104);
		v0002.put(ConsoleData.class, 272);
		v0002.put(ExtenderData.class, 76);
		v0002.put(UserData.class, 208);
		v0002.put(FunctionKeyData.class, 8);
		v0002.put(PortData.class, 20);
		versions.put(V0002, v0002);
		
		Map<Class, Integer> v0003 = new HashMap<Class, Integer>();
		v0003.put(SystemData.class, 268);
		v0003.put(CpuData.class, 104);
		v0003.put(ConsoleData.class, 272);
		v0003.put(ExtenderData.class, 76);
		v0003.put(UserData.class, 208);
		v0003.put(FunctionKeyData.class, 8);
		v0003.put(PortData.class, 20);
		versions.put(V0003, v0003);
		
		Map<Class, Integer> v0004 = new HashMap<Class, Integer>();
		v0004.put(SystemData.class, 348);
		v0004.put(CpuData.class, 104);
		v0004.put(ConsoleData.class, 304);
		v0004.put(ExtenderData.class, 96);
		v0004.put(UserData.class, 240);
		v0004.put(FunctionKeyData.class, 8);
		v0004.put(PortData.class, 20);
		versions.put(V0004, v0004);

		Map<Class, Integer> v0005 = new HashMap<Class, Integer>();
		v0005.put(SystemData.class, 372);
		v0005.put(CpuData.class, 104);
		v0005.put(ConsoleData.class, 304);
		v0005.put(ExtenderData.class, 96);
		v0005.put(UserData.class, 240);
		v0005.put(FunctionKeyData.class, 8);
		v0005.put(PortData.class, 20);
		versions.put(V0005, v0005);
		
		Map<Class, Integer> v3000 = new HashMap<Class, Integer>();
		v3000.put(SystemData.class, 372);
		v3000.put(CpuData.class, 104);
		v3000.put(ConsoleData.class, 304);
		v3000.put(ExtenderData.class, 96);
		v3000.put(UserData.class, 240);
		v3000.put(FunctionKeyData.class, 8);
		v3000.put(MatrixData.class, 60);
		v3000.put(PortData.class, 20);
		versions.put(V3000, v3000);
		// The SNMP key shares the same map instance as the plain key.
		versions.put(V3000_SNMP, v3000);
		
		Map<Class, Integer> v3001 = new HashMap<Class, Integer>();
		v3001.put(SystemData.class, 540);
		v3001.put(CpuData.class, 104);
		v3001.put(ConsoleData.class, 304);
		v3001.put(ExtenderData.class, 96);
		v3001.put(UserData.class, 276);
		v3001.put(FunctionKeyData.class, 8);
		v3001.put(MatrixData.class, 60);
		v3001.put(PortData.class, 20);
		versions.put(V3001, v3001);
		versions.put(V3001_SNMP, v3001);
		
	}

	// without a loaded model the SNMP version is assumed
	public static boolean isSnmpVersion() {
		
		// The model is fetched from the WindowManager lookup on every call, and nothing is cached.
		final TeraConfigDataModel model = WindowManager.getInstance().getLookup().lookup(TeraConfigDataModel.class);
		return (model == null) || model.getConfigMetaData().isSnmpVersion();
	}
	
	public static int getSize(int version, Class clazz) {
		
		// Lazy initialization: the first call fills the table, and later calls skip this because
		// the map then stays non-empty.
		if (versions.isEmpty()) {
			initVersions();
		}
		
		final Map<Class, Integer> type = versions.get(version);
		
		// An unknown version yields 0, for example getSize(0x00020000, SystemData.class). A known
		// version returns its entry, for example getSize(V3001_SNMP, SystemData.class) is 540. The
		// stored Integer is unboxed, so clazz must have an entry for that version, and MatrixData
		// has one only under the V3 keys.
		return (type != null) ? type.get(clazz) : 0;
	}
	
	public static String getName(int version) {
		
		// Flagged and unflagged V3 values share a name. V0005 yields "V02.11", and V0000 has no
		// case, so it returns "Unknown".
		switch (version) {
			case V0001:
				return V0206;
			case V0002:
				return V0207;
			case V0003:
				return V0208;
			case V0004:
				return V0209;
			case V0005:
				return V0211;
			case V3000: 
			case V3000_SNMP: 
				return V0300;
			case V3001:
			case V3001_SNMP: 
				return V0301;
				
			default:
				return UNKNOWN;
		}
	}

}
