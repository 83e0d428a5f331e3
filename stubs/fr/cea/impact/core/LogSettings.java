// Stand-in for the outside logging library fr.cea.impact.core, which can't be had here:
// only the members that this project calls.
package fr.cea.impact.core;

public class LogSettings {

	public static void printLn(String line) {
		System.err.println(line);
	}

	public static class Chrono {
		private long startNanos;
		private long stopNanos;

		public void start() {
			startNanos = System.nanoTime();
		}

		public void stop() {
			stopNanos = System.nanoTime();
		}

		public String getDeltaMsStr(String prefix) {
			return prefix + " " + (stopNanos - startNanos) / 1_000_000 + " ms";
		}
	}
}
