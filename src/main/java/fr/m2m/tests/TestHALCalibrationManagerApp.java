/*
 * Provides a one-shot tool that either writes or resets the calibration of one gain type, plus the
 * platform-name lookup that TestHALCalibrationManager also calls. main sets up the HAL and opens
 * the firmware the same way as that test, then picks UT_GAIN or PA_GAIN from the UTMODE property
 * and chooses set or reset from RESET. In set mode it marks the calibration date and writes a
 * staircase into each table with the store flag true; in reset mode it resets the date and each
 * table. Every table is printed before and after the change, and the firmware is closed and
 * unselected at the end.
 */
package fr.m2m.tests;

import fr.cea.impact.core.LogSettings;
import fr.m2m.hal.CaptureHalApiProvider;
import fr.m2m.hal.IHAL;
import fr.m2m.hal.calibration.ICalibrationData;
import fr.m2m.hal.calibration.ICalibrationManager;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;

import java.io.File;
import java.io.IOException;

public class TestHALCalibrationManagerApp {
	/**
	 * Maps a PLATFORM value to the platform enum: the three Salamander size variants all give
	 * SALAMANDER, any unlisted name throws UnsupportedOperationException, and a null name makes
	 * the string switch throw NullPointerException.
	 */
	public static EnumPlatform getPlatform(String platformName) {
		switch(platformName) {
		case "Gekko":
			return EnumPlatform.GEKKO;
		case "Mantis":
			return EnumPlatform.MANTIS;
		case "Salamander_64x128":
		case "Salamander_64x64":
		case "Salamander_32x128":
			return EnumPlatform.SALAMANDER;
		case "Panther":
			return EnumPlatform.PANTHER;
		default:
			throw new UnsupportedOperationException();
		}
	}

	public static void main(String[] args) throws IOException {
		IHAL hal = CaptureHalApiProvider.getHAL();

		File gekAppHomeFile = new File(System.getenv("GEK_APP_HOME"));

		EnumPlatform enumPlatform = getPlatform(System.getProperty("PLATFORM"));
		EnumMuxUS enumMuxUs = TestHALSettings.getMuxUs(System.getProperty("PLATFORM"));
		EnumFirmwareCategory enumFirmwareCategory = TestHALSettings.getFirmwareCategory(System.getProperty("FIRMWARE"));

		// Boolean.parseBoolean is true only for "true" in any letter case, so an unset RESET or
		// UTMODE property selects set mode and PA_GAIN.
		boolean resetMode = Boolean.parseBoolean(System.getProperty("RESET"));
		boolean utmode = Boolean.parseBoolean(System.getProperty("UTMODE"));

		File halRootFile = new File(gekAppHomeFile,"HAL");
		hal.initialize(halRootFile, halRootFile, halRootFile, enumPlatform, enumMuxUs);

		LogSettings.Chrono chrono = new LogSettings.Chrono();

		chrono.start();
		hal.selectFirmware(enumFirmwareCategory);
		chrono.stop();
		LogSettings.printLn("SelectFirmware"+chrono.getDeltaMsStr(""));

		chrono.start();
		hal.openFirmware();
		chrono.stop();
		LogSettings.printLn("OpenFirmware"+chrono.getDeltaMsStr(""));

		System.err.println("--------------------------------------------------");

		LogSettings.printLn("System calibrated: "+hal.getCalibrationManager().isCalibrated()+"  date: "+hal.getCalibrationManager().getCalibrationDate());

		// The date action follows the same flag as the table action, so the date is reset along
		// with the tables or set along with the new tables.
		if(resetMode) {
			LogSettings.printLn("Reset calib");
			hal.getCalibrationManager().resetCalibrationDate();
		} else {
			LogSettings.printLn("Do calib");
			hal.getCalibrationManager().setCalibrationDate();
		}

		LogSettings.printLn("System calibrated: "+hal.getCalibrationManager().isCalibrated()+"  date: "+hal.getCalibrationManager().getCalibrationDate());

		ICalibrationManager.Type type = (utmode ? ICalibrationManager.Type.UT_GAIN : ICalibrationManager.Type.PA_GAIN);
		int tableCount = hal.getCalibrationManager().getCalibrationTableCount(type);
		LogSettings.printLn("Calibration table count: "+tableCount);
		// Unlike the walk-through test, canBeCalibrated is not checked, and the loop bound
		// re-queries the table count instead of using tableCount.
		for(int tableIdx=0;tableIdx<hal.getCalibrationManager().getCalibrationTableCount(type);++tableIdx) {
			//Get table
			ICalibrationData calibrationData = hal.getCalibrationManager().getCalibrationTable(type, tableIdx);
			LogSettings.printLn("table #"+tableIdx+": \n"+calibrationData.toString());
			// At least one value is needed, since indexes 0 and length-1 are read directly.
			LogSettings.printLn("Count of table values: "+calibrationData.getData().length+
					" (first value: "+calibrationData.getData()[0]+
					" middle value: "+calibrationData.getData()[calibrationData.getData().length/2]+
					" last value: "+calibrationData.getData()[calibrationData.getData().length-1]+")");

			if(resetMode) {
				//Reset table to default
				boolean status = hal.getCalibrationManager().resetCalibration(type, tableIdx);
				LogSettings.printLn("Calibration table reset status: "+status);

			} else {
				//Set new table
				double[] data = new double[calibrationData.getData().length];
				// Same staircase as the walk-through: an even ramp from min to max calibrated in
				// which each odd index copies the even value before it, e.g. min 0, max 10 and 5
				// values give 0, 0, 5, 5, 10.
				double step = (calibrationData.getMaxCalibrated() - calibrationData.getMinCalibrated())/(data.length-1);
				for(int i=0;i<data.length;++i) {
					data[i] = calibrationData.getMinCalibrated() + i*step;
					data[i] = ((i % 2) == 0 ? data[i] : data[i-1]);
				}
				calibrationData.setData(data);
				// The last argument is true here, unlike phase C of the walk-through; the status
				// is only printed, and the read-back below runs whatever its value.
				boolean status = hal.getCalibrationManager().setCalibrationTable(type, tableIdx, calibrationData, true);
				LogSettings.printLn("Calibration table modification status: "+status);

			}

			//Reload table to check it's been modified
			calibrationData = hal.getCalibrationManager().getCalibrationTable(type, tableIdx);
			LogSettings.printLn("new table #"+tableIdx+": \n"+calibrationData.toString());
			LogSettings.printLn("Count of table values: "+calibrationData.getData().length+
					" (first value: "+calibrationData.getData()[0]+
					" middle value: "+calibrationData.getData()[calibrationData.getData().length/2]+
					" last value: "+calibrationData.getData()[calibrationData.getData().length-1]+")");

		}

		System.err.println("--------------------------------------------------");

		// The firmware is closed before it is unselected, the reverse of the select-then-open
		// order at start-up.
		hal.closeFirmware();
		hal.unselectFirmware();
	}

	/**
	 * Wraps InterruptedException in an unchecked RuntimeException so callers need no throws
	 * clause.
	 */
	private static void sleep(int millis) {
		try { Thread.sleep(millis); }
		catch (InterruptedException e) { throw new RuntimeException(e); }
	}

}
