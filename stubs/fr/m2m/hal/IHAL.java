// Stand-in for the instrument's HAL, which can't be had here: the members that this project calls.
package fr.m2m.hal;

import fr.m2m.hal.calibration.ICalibrationManager;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;

import java.io.File;
import java.io.IOException;

public interface IHAL {
	void initialize(File rootFolder, File configFolder, File calibrationFolder, EnumPlatform platform, EnumMuxUS muxUs);

	void selectFirmware(EnumFirmwareCategory category);

	void openFirmware() throws IOException;

	ICalibrationManager getCalibrationManager();

	void closeFirmware();

	void unselectFirmware();
}
