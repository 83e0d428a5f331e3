// Stand-in for the instrument's HAL, which can't be had here: one calibration table.
package fr.m2m.hal.calibration;

public interface ICalibrationData {
	double[] getData();

	void setData(double[] data);

	double getMinCalibrated();

	double getMaxCalibrated();
}
