/*
 * Static helpers for the SNMP panel that turn module ids into positions. getLevel1 folds an id
 * into the range 1..ports, and getModuleDataIndex chooses between a swapped and an unchanged index
 * based on chassis type and firmware date.
 */
package de.welberen.draco.tera.common.snmp;

import de.welberen.draco.tera.datamodel.SwitchModuleData;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;

import java.time.LocalDate;

final class SnmpPanelUtils {
	
	/**
	 * The cutoff for the two chassis types whose rotation depends on firmware: only a date
	 * strictly after it rotates.
	 */
	private static final LocalDate SNMP_ROTATE_MODULE_DATE = LocalDate.of(2021, 10, 19);

	private SnmpPanelUtils() {
	
	}

	static int getLevel1(final ModuleData moduleData, final int ports) {
		final int level1;

		// With 6 ports, id 4 stays 4, id 12 gives 6 and id 7 gives 1. Ids of zero or below pass
		// through unchanged, and a ports value of zero throws on the remainder once the id is
		// positive.
		if (moduleData.getOId() <= ports) {
			level1 = moduleData.getOId();
		} else {
			// if the port is mod 0, take ports. eg. port 12 on 6 port device
			if (moduleData.getOId() % ports == 0) {
				level1 = ports;
			} else {
				// take mod, eg. port 7 on a 6 port device is port1
				level1 = moduleData.getOId() % ports;
			}
		}
		return level1;
	}
	
	// swaps neighbouring module indices on chassis types that report them rotated
	static int getModuleDataIndex(final SwitchModuleData switchModuleData, final TeraConstants.TeraVersion chassis, final int moduleDataOId) {
		// Reads the firmware date of module 0, which must exist and carry a date even for chassis
		// types whose decision ignores it.
		final LocalDate snmpVersionDate = switchModuleData.getModuleData(0).getFirmwareDate();
		// Since && binds tighter than ||, the date test applies only to the first two types; all
		// the other listed types always rotate.
		final boolean mustRotate = (TeraConstants.TeraVersion.MATL6BP == chassis || TeraConstants.TeraVersion.MATX6BP == chassis)
				&& snmpVersionDate.isAfter(SNMP_ROTATE_MODULE_DATE)
				|| TeraConstants.TeraVersion.MATP6BP == chassis
				|| TeraConstants.TeraVersion.MATP2BP == chassis
				|| TeraConstants.TeraVersion.MATC6BP == chassis
				|| TeraConstants.TeraVersion.MATC2BP == chassis
				|| TeraConstants.TeraVersion.MATH6BP == chassis
				|| TeraConstants.TeraVersion.MATH2BP == chassis
				|| TeraConstants.TeraVersion.MATP6BPM == chassis;

		if (mustRotate) {
			if (moduleDataOId == 5) {
				return moduleDataOId + 1;
			} else {
				// Pairs swap: 1 becomes 2, 2 becomes 1, 3 becomes 4 and 4 becomes 3; 5 becomes 6,
				// the same result the odd rule gives.
				return (moduleDataOId % 2 == 0) ? moduleDataOId - 1 : moduleDataOId + 1;
			}
		}

		return moduleDataOId;
	}
	
}
