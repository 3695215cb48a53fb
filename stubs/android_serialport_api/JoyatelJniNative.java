// Stand-in for the device vendor's JNI library that opens its control device and powers the GPS/serial
// UART. A plain machine has neither, so the calls only track that order: 0 = done, -1 = device not open.
package android_serialport_api;

public class JoyatelJniNative {
	private static boolean deviceOpen = false;

	public static synchronized int OpenDevice() {
		deviceOpen = true;
		return 0;
	}

	public static synchronized int GpsUartOn() {
		return deviceOpen ? 0 : -1;
	}
}
