/*
 * Turns platform and firmware names, given as text, into the HAL's multiplexer and
 * firmware-category enums. Names must match the listed cases exactly, and any other name is
 * rejected with UnsupportedOperationException.
 */
package fr.m2m.tests;

import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.platform.EnumMuxUS;

public class TestHALSettings {
	public static EnumMuxUS getMuxUs(String platformName) {
		// Only the Salamander sizes have a multiplexer. Unknown names throw
		// UnsupportedOperationException.
		switch(platformName) {
		case "Gekko":
		case "Mantis":
		case "Panther":
			return EnumMuxUS.NONE;
		case "Salamander_64x128":
			return EnumMuxUS.MUX_64X128;
		case "Salamander_64x64":
			return EnumMuxUS.MUX_64X64;
		case "Salamander_32x128":
			return EnumMuxUS.MUX_32X128;
		default:
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Matching is case-sensitive, so "pa" throws. Because both methods switch on a String, a null
	 * name throws NullPointerException.
	 */
	public static EnumFirmwareCategory getFirmwareCategory(String firmwareName) {
		switch(firmwareName) {
		case "UT":
			return EnumFirmwareCategory.UT;
		case "PA":
			return EnumFirmwareCategory.PA;
		default:
			throw new UnsupportedOperationException();
		}
	}
}
