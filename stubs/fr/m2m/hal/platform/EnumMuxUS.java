// Stand-in for the instrument's HAL, which can't be had here: the ultrasound multiplexer,
// one value for each Salamander size and one for no multiplexer.
package fr.m2m.hal.platform;

public enum EnumMuxUS {
	NONE, MUX_64X128, MUX_64X64, MUX_32X128
}
