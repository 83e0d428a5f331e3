// Stand-in for the instrument's HAL, which can't be had here: the platforms.
package fr.m2m.hal.platform;

public enum EnumPlatform {
	GEKKO, MANTIS, SALAMANDER, PANTHER
}
