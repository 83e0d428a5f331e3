// Stand-in for the instrument's HAL, which can't be had here: hands out the stand-in HAL.
package fr.m2m.hal;

public class CaptureHalApiProvider {
	public static IHAL getHAL() {
		return new StubHAL();
	}
}
