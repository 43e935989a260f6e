package obbetia.android;

import java.io.IOException;

import obbetia.logger.Logger;

public class AndroidUtils {
	/**
	 * Runs the command and waits for it to end.
	 */
	public static void execCmd(String command) {
		try {
			Runtime.getRuntime().exec(command).waitFor();
		} catch (IOException e) {
			Logger.error("could not run [" + command + "]: " + e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
