package dralarel.basics;

import java.util.Random;

/**
 * What the program runs on and as: the platform, the device that the data file was set up on
 * (its generated id and the number the user gave it) and the program's mode.
 */
public class AppMode {
	private static final String OS = System.getProperty("os.name", "").toLowerCase();
	private static int deviceId;
	private static int deviceNo = 1;
	private static int mode;

	/** 2 on Windows, 4 on macOS, 1 elsewhere. */
	public static int getPlatform() {
		return OS.startsWith("windows") ? 2 : OS.startsWith("mac") ? 4 : 1;
	}

	/** 4 is the mode of the program's own maintenance runs; the program runs in mode 0. */
	public static int getMode() {
		return mode;
	}

	/** The device number, which makes the keys of new records unique between devices. */
	public static String getInstanceId() {
		return String.format("%02d", deviceNo);
	}

	public static int getNumber() {
		return deviceNo;
	}

	public static void setDeviceNo(int number) {
		deviceNo = number;
	}

	public static String getLabel() {
		return Messages.localize("Device", "Gerät");
	}

	public static int generateDeviceId() {
		return 100000 + new Random().nextInt(900000);
	}

	public static void setDeviceId(int id) {
		deviceId = id;
	}

	public static String getDeviceIdString() {
		return Integer.toString(deviceId);
	}

	/** The id of this installation that the sync server knows it by. */
	public static String getSystemId(Callback context) {
		return getDeviceIdString() + "-" + getInstanceId();
	}

	/** The web site of the program. */
	public static String getBaseUrl() {
		return "https://sync-server.example/";
	}

	/** The variant of the program: its platform. */
	public static int getVariant() {
		return getPlatform();
	}

	/** Touch screens are not supported: the desktop texts are used. */
	public static boolean isTouchMode() {
		return false;
	}
}
