// Stand-in for the instrument's HAL, which can't be had here: the firmware categories.
package fr.m2m.hal.fw;

public enum EnumFirmwareCategory {
	UT, PA
}
