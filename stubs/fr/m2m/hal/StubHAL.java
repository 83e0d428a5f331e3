// Stand-in for the instrument's HAL, which can't be had here: keeps its settings and opens
// a calibration manager whose state lives in a file of the calibration folder.
package fr.m2m.hal;

import fr.m2m.hal.calibration.ICalibrationManager;
import fr.m2m.hal.calibration.StubCalibrationManager;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;

import java.io.File;
import java.io.IOException;

class StubHAL implements IHAL {
	private File rootFolder;
	private File configFolder;
	private File calibrationFolder;
	private EnumPlatform platform;
	private EnumMuxUS muxUs;
	private EnumFirmwareCategory category;
	private StubCalibrationManager calibrationManager;

	@Override
	public void initialize(File rootFolder, File configFolder, File calibrationFolder, EnumPlatform platform, EnumMuxUS muxUs) {
		this.rootFolder = rootFolder;
		this.configFolder = configFolder;
		this.calibrationFolder = calibrationFolder;
		this.platform = platform;
		this.muxUs = muxUs;
	}

	@Override
	public void selectFirmware(EnumFirmwareCategory category) {
		this.category = category;
	}

	@Override
	public void openFirmware() throws IOException {
		if (category == null) {
			throw new IllegalStateException("No firmware selected");
		}
		calibrationManager = new StubCalibrationManager(category, new File(calibrationFolder, "calibration.properties"));
	}

	@Override
	public ICalibrationManager getCalibrationManager() {
		if (calibrationManager == null) {
			throw new IllegalStateException("Firmware not open");
		}
		return calibrationManager;
	}

	@Override
	public void closeFirmware() {
		calibrationManager = null;
	}

	@Override
	public void unselectFirmware() {
		category = null;
	}
}
