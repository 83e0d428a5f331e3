// Stand-in for the instrument's HAL, which can't be had here: working tables in memory, stored
// tables and the calibration date in a properties file that outlives the run, as the
// instrument's memory would.
package fr.m2m.hal.calibration;

import fr.m2m.hal.fw.EnumFirmwareCategory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

public class StubCalibrationManager implements ICalibrationManager {
	static final double MIN_DB = 0;
	static final double MAX_DB = 80;
	private static final int TABLE_COUNT = 2;
	private static final String DATE_KEY = "date";

	private final EnumFirmwareCategory category;
	private final File file;
	private final Properties stored = new Properties();
	private final Map<String, double[]> working = new HashMap<>();

	public StubCalibrationManager(EnumFirmwareCategory category, File file) throws IOException {
		this.category = category;
		this.file = file;
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				stored.load(in);
			}
		}
	}

	@Override
	public boolean isCalibrated() {
		return stored.containsKey(DATE_KEY);
	}

	@Override
	public Date getCalibrationDate() {
		String millis = stored.getProperty(DATE_KEY);
		return millis == null ? null : new Date(Long.parseLong(millis));
	}

	@Override
	public void setCalibrationDate() throws IOException {
		stored.setProperty(DATE_KEY, Long.toString(System.currentTimeMillis()));
		save();
	}

	@Override
	public void resetCalibrationDate() throws IOException {
		stored.remove(DATE_KEY);
		save();
	}

	@Override
	public boolean canBeCalibrated(Type type) {
		return type == Type.UT_GAIN || category == EnumFirmwareCategory.PA;
	}

	@Override
	public int getCalibrationTableCount(Type type) {
		return canBeCalibrated(type) ? TABLE_COUNT : 0;
	}

	@Override
	public boolean hasCalibration(Type type, int tableIdx) {
		return stored.containsKey(key(type, tableIdx));
	}

	@Override
	public ICalibrationData getCalibrationTable(Type type, int tableIdx) {
		double[] table = working.computeIfAbsent(key(type, tableIdx), k -> storedOrDefault(type, tableIdx));
		return new StubCalibrationData(type, tableIdx, table);
	}

	@Override
	public boolean setCalibrationTable(Type type, int tableIdx, ICalibrationData data, boolean store) throws IOException {
		double[] values = data.getData();
		if (values.length != valueCount(type)) {
			return false;
		}
		for (double value : values) {
			if (!(value >= MIN_DB && value <= MAX_DB)) {
				return false;
			}
		}
		working.put(key(type, tableIdx), values.clone());
		if (store) {
			stored.setProperty(key(type, tableIdx), Arrays.stream(values).mapToObj(Double::toString).collect(Collectors.joining(",")));
			save();
		}
		return true;
	}

	@Override
	public boolean reloadCalibration(Type type, int tableIdx) {
		working.put(key(type, tableIdx), storedOrDefault(type, tableIdx));
		return true;
	}

	@Override
	public boolean resetCalibration(Type type, int tableIdx) throws IOException {
		stored.remove(key(type, tableIdx));
		save();
		working.put(key(type, tableIdx), new double[valueCount(type)]);
		return true;
	}

	private static int valueCount(Type type) {
		return type == Type.UT_GAIN ? 8 : 16;
	}

	private static String key(Type type, int tableIdx) {
		return type + "." + tableIdx;
	}

	private double[] storedOrDefault(Type type, int tableIdx) {
		String texts = stored.getProperty(key(type, tableIdx));
		if (texts == null) {
			return new double[valueCount(type)];
		}
		return Arrays.stream(texts.split(",")).mapToDouble(Double::parseDouble).toArray();
	}

	private void save() throws IOException {
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			stored.store(out, "Stand-in HAL calibration");
		}
	}
}
