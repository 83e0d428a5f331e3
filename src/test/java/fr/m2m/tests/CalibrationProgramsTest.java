/*
 * Runs the two calibration programs end to end against the HAL folder under GEK_APP_HOME. Each
 * test then checks what a freshly opened calibration manager reports and what the programs printed
 * to System.err. Tests pick the platform, firmware and options through system properties before
 * calling a program's main. Setup empties the folder and captures the error stream; teardown
 * restores the stream and clears those properties.
 */
package fr.m2m.tests;

import fr.m2m.hal.CaptureHalApiProvider;
import fr.m2m.hal.IHAL;
import fr.m2m.hal.calibration.ICalibrationData;
import fr.m2m.hal.calibration.ICalibrationManager;
import fr.m2m.hal.calibration.ICalibrationManager.Type;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.regex.Pattern;

import static org.junit.Assert.*;

public class CalibrationProgramsTest {
	/**
	 * If GEK_APP_HOME is unset, getenv gives null, and the File constructor then resolves "HAL"
	 * against the working directory.
	 */
	private static final File HAL_FOLDER = new File(System.getenv("GEK_APP_HOME"), "HAL");
	/**
	 * These are all the properties the tests set, so restore can clear each one. A property added
	 * to a test must be listed here, or it leaks into later tests.
	 */
	private static final String[] PROPERTIES = {"PLATFORM", "FIRMWARE", "RESET", "UTMODE"};

	private final ByteArrayOutputStream log = new ByteArrayOutputStream();
	private PrintStream originalErr;

	@Before
	public void startFromEmptyHalFolder() {
		// listFiles gives null when the folder does not exist yet, which is treated as already
		// empty. Stored calibration outlives a run in this folder, so without the wipe one test
		// would see another's tables and date.
		File[] files = HAL_FOLDER.listFiles();
		for (File file : files == null ? new File[0] : files) {
			// A file that cannot be deleted fails the test at setup instead of leaving stale
			// calibration behind.
			assertTrue(file.delete());
		}
		originalErr = System.err;
		// The stream is redirected before any program runs, so their error output collects in log
		// for countOccurrences.
		System.setErr(new PrintStream(log, true));
	}

	@After
	public void restore() {
		System.setErr(originalErr);
		for (String property : PROPERTIES) {
			System.clearProperty(property);
		}
	}

	@Test
	public void managerWalksEveryTableAndLeavesDefaults() throws IOException {
		System.setProperty("PLATFORM", "Gekko");
		System.setProperty("FIRMWARE", "PA");
		TestHALCalibrationManager.main(new String[0]);

		// This HAL is opened after main returns, so it reads back what the program left in the
		// folder.
		ICalibrationManager manager = openManager(EnumFirmwareCategory.PA);
		assertTrue(manager.isCalibrated());
		for (Type type : Type.values()) {
			assertDefaultsOnly(manager, type);
		}
		// Under PA firmware both types can be calibrated, and the stub manager gives each two
		// tables. So four tables are each expected to get one stored and one unstored successful
		// set.
		assertEquals(4, countOccurrences("modification status: true (store:true)"));
		assertEquals(4, countOccurrences("modification status: true (store:false)"));
		// No set may be refused, whether stored or not.
		assertFalse(log.toString().contains("status: false"));
	}

	@Test
	public void managerSkipsPaGainUnderUtFirmware() throws IOException {
		System.setProperty("PLATFORM", "Gekko");
		System.setProperty("FIRMWARE", "UT");
		TestHALCalibrationManager.main(new String[0]);

		// Under UT firmware PA_GAIN cannot be calibrated, so no PA_GAIN table may be printed. The
		// single table-count line and the two stored sets then come from UT_GAIN's two tables.
		assertTrue(log.toString().contains("Can be calibrated <PA_GAIN>: false"));
		assertEquals(1, countOccurrences("Calibration table count:"));
		assertFalse(log.toString().contains("PA_GAIN #"));
		assertEquals(2, countOccurrences("(store:true)"));
	}

	@Test
	public void appStoresSteppedTablesOfTheChosenType() throws IOException {
		System.setProperty("PLATFORM", "Salamander_64x64");
		System.setProperty("FIRMWARE", "PA");
		System.setProperty("UTMODE", "true");
		TestHALCalibrationManagerApp.main(new String[0]);

		ICalibrationManager manager = openManager(EnumFirmwareCategory.PA);
		assertTrue(manager.isCalibrated());
		for (int tableIdx = 0; tableIdx < manager.getCalibrationTableCount(Type.UT_GAIN); ++tableIdx) {
			assertTrue(manager.hasCalibration(Type.UT_GAIN, tableIdx));
			ICalibrationData table = manager.getCalibrationTable(Type.UT_GAIN, tableIdx);
			double[] data = table.getData();
			// Each table is expected to rise from the minimum in steps held over pairs of values.
			// With the stub's 8 UT_GAIN values over 0 to 80 dB, step is 80/7. Because i - i % 2
			// rounds i down to even, the values are 0, 0, 22.86, 22.86, 45.71, 45.71, 68.57,
			// 68.57.
			double step = (table.getMaxCalibrated() - table.getMinCalibrated()) / (data.length - 1);
			for (int i = 0; i < data.length; ++i) {
				// The 1e-9 tolerance absorbs rounding when the program computes the same values in
				// a different order.
				assertEquals(table.getMinCalibrated() + (i - i % 2) * step, data[i], 1e-9);
			}
		}
		// With UTMODE true the program calibrates UT_GAIN, so PA_GAIN must stay unstored and zero.
		assertDefaultsOnly(manager, Type.PA_GAIN);
	}

	@Test
	public void appResetRestoresDefaultsAndClearsTheDate() throws IOException {
		System.setProperty("PLATFORM", "Salamander_64x64");
		System.setProperty("FIRMWARE", "PA");
		TestHALCalibrationManagerApp.main(new String[0]);
		// The first run, without RESET, must leave a stored PA_GAIN table so the reset has
		// something to undo.
		assertTrue(openManager(EnumFirmwareCategory.PA).hasCalibration(Type.PA_GAIN, 0));

		// PLATFORM and FIRMWARE are still set from the first run, so the second run differs only
		// by RESET.
		System.setProperty("RESET", "true");
		TestHALCalibrationManagerApp.main(new String[0]);

		ICalibrationManager manager = openManager(EnumFirmwareCategory.PA);
		// A reset must clear the calibration date as well as the tables.
		assertFalse(manager.isCalibrated());
		assertDefaultsOnly(manager, Type.PA_GAIN);
	}

	@Test
	public void settingsMapPlatformsAndRejectUnknownNames() {
		EnumMuxUS noMux = TestHALSettings.getMuxUs("Gekko");
		assertEquals(noMux, TestHALSettings.getMuxUs("Mantis"));
		assertEquals(noMux, TestHALSettings.getMuxUs("Panther"));
		// The three Salamander sizes must map to three different multiplexers, none of them the
		// value used for the other platforms.
		HashSet<EnumMuxUS> salamanderMuxes = new HashSet<>(Arrays.asList(TestHALSettings.getMuxUs("Salamander_64x128"),
				TestHALSettings.getMuxUs("Salamander_64x64"), TestHALSettings.getMuxUs("Salamander_32x128")));
		assertEquals(3, salamanderMuxes.size());
		assertFalse(salamanderMuxes.contains(noMux));

		// An unknown platform name, and likewise an unknown firmware name, must propagate
		// UnsupportedOperationException out of main.
		System.setProperty("PLATFORM", "Unknown");
		System.setProperty("FIRMWARE", "PA");
		assertThrows(UnsupportedOperationException.class, () -> TestHALCalibrationManager.main(new String[0]));
		System.setProperty("PLATFORM", "Gekko");
		System.setProperty("FIRMWARE", "Unknown");
		assertThrows(UnsupportedOperationException.class, () -> TestHALCalibrationManagerApp.main(new String[0]));
	}

	/**
	 * Opens a fresh HAL on the shared folder with the given category. GEKKO and no multiplexer are
	 * fixed here, whatever platform the program was run with.
	 */
	private static ICalibrationManager openManager(EnumFirmwareCategory category) throws IOException {
		IHAL hal = CaptureHalApiProvider.getHAL();
		hal.initialize(HAL_FOLDER, HAL_FOLDER, HAL_FOLDER, EnumPlatform.GEKKO, EnumMuxUS.NONE);
		hal.selectFirmware(category);
		hal.openFirmware();
		return hal.getCalibrationManager();
	}

	private static void assertDefaultsOnly(ICalibrationManager manager, Type type) {
		for (int tableIdx = 0; tableIdx < manager.getCalibrationTableCount(type); ++tableIdx) {
			// Here hasCalibration false means nothing is stored for that table.
			assertFalse(manager.hasCalibration(type, tableIdx));
			double[] data = manager.getCalibrationTable(type, tableIdx).getData();
			// new double[n] is all zeros, and a delta of 0 demands exact equality.
			assertArrayEquals(new double[data.length], data, 0);
		}
	}

	private int countOccurrences(String text) {
		// Pattern.quote makes the parentheses and colons in the text literal. A limit of -1 keeps
		// trailing empty pieces, so a match at the very end still counts. For example, "a!b!"
		// split on "!" gives three pieces, so two matches.
		return log.toString().split(Pattern.quote(text), -1).length - 1;
	}
}
