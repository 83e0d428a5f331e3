// Stand-in for the instrument's HAL, which can't be had here: the calibration API that this
// project calls.
package fr.m2m.hal.calibration;

import java.io.IOException;
import java.util.Date;

public interface ICalibrationManager {
	enum Type {
		UT_GAIN, PA_GAIN
	}

	boolean isCalibrated();

	Date getCalibrationDate();

	void setCalibrationDate() throws IOException;

	void resetCalibrationDate() throws IOException;

	boolean canBeCalibrated(Type type);

	int getCalibrationTableCount(Type type);

	boolean hasCalibration(Type type, int tableIdx);

	ICalibrationData getCalibrationTable(Type type, int tableIdx);

	boolean setCalibrationTable(Type type, int tableIdx, ICalibrationData data, boolean store) throws IOException;

	boolean reloadCalibration(Type type, int tableIdx);

	boolean resetCalibration(Type type, int tableIdx) throws IOException;
}
