package obbetia.logger;

/**
 * Writes to standard output, so that plain Java programs log too.
 */
public class Logger {
	public static void info(String message) {
		System.out.println("[INFO] " + message);
	}

	public static void error(String message) {
		System.out.println("[ERROR] " + message);
	}
}
