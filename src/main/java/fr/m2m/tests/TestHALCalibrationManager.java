/*
 * Runs a console walk-through of the HAL calibration manager for the platform and firmware named
 * by the PLATFORM and FIRMWARE system properties, with HAL files under GEK_APP_HOME/HAL. After
 * initializing the HAL and timing firmware selection and opening, it sets, resets and sets the
 * calibration date again, printing the state after each change. Then, for each calibration type
 * that can be calibrated and each of its tables, it reads the table, writes a staircase of values
 * without and then with the store flag, reloads and resets it, and prints the first, middle and
 * last values after every step. The firmware is opened before any calibration call and is closed,
 * then unselected, at the end.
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

public class TestHALCalibrationManager {

	public static void main(String[] args) throws IOException {
		// Every later call in main goes through this one HAL instance, which initialize configures
		// before any firmware is selected.
		IHAL hal = CaptureHalApiProvider.getHAL();
		
		// System.getenv returns null when GEK_APP_HOME is unset, and the File constructor then
		// throws NullPointerException, so the variable must be set before running.
		File gekAppHomeFile = new File(System.getenv("GEK_APP_HOME"));
		
		// The same PLATFORM string feeds both the platform lookup and the mux lookup; the platform
		// lookup throws UnsupportedOperationException for names it does not list.
		EnumPlatform enumPlatform = TestHALCalibrationManagerApp.getPlatform(System.getProperty("PLATFORM"));
		EnumMuxUS enumMuxUs = TestHALSettings.getMuxUs(System.getProperty("PLATFORM"));
		EnumFirmwareCategory enumFirmwareCategory = TestHALSettings.getFirmwareCategory(System.getProperty("FIRMWARE"));

		File halRootFile = new File(gekAppHomeFile,"HAL");
		// The HAL root directory is passed for all three File arguments.
		hal.initialize(halRootFile, halRootFile, halRootFile, enumPlatform, enumMuxUs);

		LogSettings.Chrono chrono = new LogSettings.Chrono();
				
		// Each start/stop pair brackets a single call, so the logged delta covers only that call.
		chrono.start();
		hal.selectFirmware(enumFirmwareCategory);
		chrono.stop();
		LogSettings.printLn("SelectFirmware"+chrono.getDeltaMsStr(""));
		
		chrono.start();
		hal.openFirmware();
		chrono.stop();
		LogSettings.printLn("OpenFirmware"+chrono.getDeltaMsStr(""));

		System.err.println("--------------------------------------------------");
		
		// State is printed before and after each date change so the output shows how isCalibrated
		// and getCalibrationDate respond to set and reset; the sequence ends with the date set
		// before the table loop starts.
		LogSettings.printLn("System calibrated: "+hal.getCalibrationManager().isCalibrated()+"  date: "+hal.getCalibrationManager().getCalibrationDate());
		
		LogSettings.printLn("Do calib");
		hal.getCalibrationManager().setCalibrationDate();
		LogSettings.printLn("System calibrated: "+hal.getCalibrationManager().isCalibrated()+"  date: "+hal.getCalibrationManager().getCalibrationDate());
		
		LogSettings.printLn("Reset calib");
		hal.getCalibrationManager().resetCalibrationDate();
		LogSettings.printLn("System calibrated: "+hal.getCalibrationManager().isCalibrated()+"  date: "+hal.getCalibrationManager().getCalibrationDate());

		LogSettings.printLn("Do calib");
		hal.getCalibrationManager().setCalibrationDate();
		LogSettings.printLn("System calibrated: "+hal.getCalibrationManager().isCalibrated()+"  date: "+hal.getCalibrationManager().getCalibrationDate());

		
    	// Every calibration type is visited; a type for which canBeCalibrated is false is reported
    	// and skipped before any of its tables is touched.
    	for(ICalibrationManager.Type type:ICalibrationManager.Type.values()) {
    		System.err.println();
    		
    		LogSettings.printLn("Can be calibrated <"+type+">: "+hal.getCalibrationManager().canBeCalibrated(type));
    		if(!hal.getCalibrationManager().canBeCalibrated(type)) {
    			continue;
    		}

    		LogSettings.printLn("Calibration table count: "+hal.getCalibrationManager().getCalibrationTableCount(type));

    		// The bound calls getCalibrationTableCount on every iteration rather than reusing the
    		// value logged above.
    		for(int tableIdx=0;tableIdx<hal.getCalibrationManager().getCalibrationTableCount(type);++tableIdx) {
    			System.err.println("------------------------------------------------------------");

    			LogSettings.printLn("Is calibrated <"+type+">: "+hal.getCalibrationManager().hasCalibration(type, tableIdx));
    			
    			System.err.println("- A] ------------");

    			//Get table
    			ICalibrationData calibrationData = hal.getCalibrationManager().getCalibrationTable(type, tableIdx);
    			LogSettings.printLn("table #"+tableIdx+": \n"+calibrationData.toString());
    			// The first, middle and last reads need at least one value, since an empty array
    			// throws ArrayIndexOutOfBoundsException at index 0; the middle index is length/2,
    			// e.g. 2 for both 4 and 5 values.
    			LogSettings.printLn("Count of table values: "+calibrationData.getData().length+
    					" (first value: "+calibrationData.getData()[0]+
    					" middle value: "+calibrationData.getData()[calibrationData.getData().length/2]+
    					" last value: "+calibrationData.getData()[calibrationData.getData().length-1]+")");

    			System.err.println("- B] ------------");

    			//Modify table
    			LogSettings.printLn("Table modifications...");
    			double[] data = new double[calibrationData.getData().length];
    			// Spacing for an even ramp from the minimum to the maximum calibrated value across
    			// the table, e.g. min 0, max 10 and 5 values give a step of 2.5.
    			double step = (calibrationData.getMaxCalibrated() - calibrationData.getMinCalibrated())/(data.length-1);
    			for(int i=0;i<data.length;++i) {
    				data[i] = calibrationData.getMinCalibrated() + i*step;
    				// Each odd index copies the even value just before it, turning the ramp into
    				// steps: the 0, 2.5, 5, 7.5, 10 example becomes 0, 0, 5, 5, 10, and with 4
    				// values from 0 to 9 it becomes 0, 0, 6, 6, so the last value reaches the
    				// maximum only for odd lengths.
    				data[i] = ((i % 2) == 0 ? data[i] : data[i-1]);
    			}
    			// The staircase goes into the object read in phase A, which phase C then passes to
    			// setCalibrationTable; the array itself is kept for reuse in phase E.
    			calibrationData.setData(data);

    			//Check modifications are ok
    			LogSettings.printLn("table #"+tableIdx+": \n"+calibrationData.toString());
    			LogSettings.printLn("Count of table values: "+calibrationData.getData().length+
    					" (first value: "+calibrationData.getData()[0]+
    					" middle value: "+calibrationData.getData()[calibrationData.getData().length/2]+
    					" last value: "+calibrationData.getData()[calibrationData.getData().length-1]+")");

    			// Phase C writes the table with the last argument false, labelled store:false in
    			// the log, then reads it back from the manager so the output shows which values it
    			// returns after that write.
    			System.err.println("- C] ------------");

    			//Set new table
    			boolean status = hal.getCalibrationManager().setCalibrationTable(type, tableIdx, calibrationData, false);
    			LogSettings.printLn("Calibration table modification status: "+status+" (store:false)");

    			//Reload table to check it's been modified
    			calibrationData = hal.getCalibrationManager().getCalibrationTable(type, tableIdx);
    			LogSettings.printLn("new table #"+tableIdx+": \n"+calibrationData.toString());
    			LogSettings.printLn("Count of table values: "+calibrationData.getData().length+
    					" (first value: "+calibrationData.getData()[0]+
    					" middle value: "+calibrationData.getData()[calibrationData.getData().length/2]+
    					" last value: "+calibrationData.getData()[calibrationData.getData().length-1]+")");

    			System.err.println("- D] ------------");

    			//Reload calibration (through HAL API)
    			LogSettings.printLn("Reload calibration table...");
    			// Phase D asks the manager to reload this table, and the read-back that follows
    			// shows which values it now returns in place of the phase C write.
    			status = hal.getCalibrationManager().reloadCalibration(type, tableIdx);
    			LogSettings.printLn("Calibration table reset status: "+status);

    			//Reload table to check it's been reset
    			calibrationData = hal.getCalibrationManager().getCalibrationTable(type, tableIdx);
    			LogSettings.printLn("new table #"+tableIdx+": \n"+calibrationData.toString());
    			LogSettings.printLn("Count of table values: "+calibrationData.getData().length+
    					" (first value: "+calibrationData.getData()[0]+
    					" middle value: "+calibrationData.getData()[calibrationData.getData().length/2]+
    					" last value: "+calibrationData.getData()[calibrationData.getData().length-1]+")");
    			System.err.println("------------------------------------------------------------");

    			System.err.println("- E] ------------");
    			
    			//Set new table (same values as the modified one)
    			calibrationData.setData(data);
    			// calibrationData now holds the object read back in phase D, so the staircase
    			// array kept from phase B is applied to it before writing with the last argument
    			// true.
    			status = hal.getCalibrationManager().setCalibrationTable(type, tableIdx, calibrationData, true);
    			LogSettings.printLn("Calibration table modification status: "+status+" (store:true)");

    			//Reload table to check it's been modified
    			calibrationData = hal.getCalibrationManager().getCalibrationTable(type, tableIdx);
    			LogSettings.printLn("new table #"+tableIdx+": \n"+calibrationData.toString());
    			LogSettings.printLn("Count of table values: "+calibrationData.getData().length+
    					" (first value: "+calibrationData.getData()[0]+
    					" middle value: "+calibrationData.getData()[calibrationData.getData().length/2]+
    					" last value: "+calibrationData.getData()[calibrationData.getData().length-1]+")");
    			
    			System.err.println("- F] ------------");
    			
    			//Reset table to default        			
    			LogSettings.printLn("Restore default table...");
    			// Phase F calls resetCalibration after the phase E write, and the read-back that
    			// follows shows the values left after the reset.
    			status = hal.getCalibrationManager().resetCalibration(type, tableIdx);
    			LogSettings.printLn("Calibration table reset status: "+status);

    			//Reload table to check it's been reset
    			calibrationData = hal.getCalibrationManager().getCalibrationTable(type, tableIdx);
    			LogSettings.printLn("new table #"+tableIdx+": \n"+calibrationData.toString());
    			LogSettings.printLn("Count of table values: "+calibrationData.getData().length+
    					" (first value: "+calibrationData.getData()[0]+
    					" middle value: "+calibrationData.getData()[calibrationData.getData().length/2]+
    					" last value: "+calibrationData.getData()[calibrationData.getData().length-1]+")");
    			
    			System.err.println("------------------------------------------------------------");
    		}
    	}

    	System.err.println("--------------------------------------------------");

		// The firmware is closed before it is unselected, the reverse of the select-then-open
		// order used at start-up.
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
