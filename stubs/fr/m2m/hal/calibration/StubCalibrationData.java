// Stand-in for the instrument's HAL, which can't be had here: a calibration table detached
// from the HAL, which sees its values only through setCalibrationTable.
package fr.m2m.hal.calibration;

import java.util.Arrays;

class StubCalibrationData implements ICalibrationData {
	private final ICalibrationManager.Type type;
	private final int tableIdx;
	private double[] data;

	StubCalibrationData(ICalibrationManager.Type type, int tableIdx, double[] data) {
		this.type = type;
		this.tableIdx = tableIdx;
		this.data = data.clone();
	}

	@Override
	public double[] getData() {
		return data;
	}

	@Override
	public void setData(double[] data) {
		this.data = data.clone();
	}

	@Override
	public double getMinCalibrated() {
		return StubCalibrationManager.MIN_DB;
	}

	@Override
	public double getMaxCalibrated() {
		return StubCalibrationManager.MAX_DB;
	}

	@Override
	public String toString() {
		return type + " #" + tableIdx + " [" + getMinCalibrated() + ".." + getMaxCalibrated() + " dB]: " + Arrays.toString(data);
	}
}
