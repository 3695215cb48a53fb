// Stand-in for the serial-port helper built on the android-serialport-api JNI (not available on a JVM
// host). The port path is opened as a plain file (a tty, pty, FIFO or regular file): a reader thread
// hands every chunk read to onDataReceived, waiting for more data at end of file; sends append to it.
package com.dordetia.jsoa.gps;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidParameterException;

public abstract class SerialHelper {
	private String sPort = "";
	private int iBaudRate = 9600;
	private InputStream mInputStream;
	private OutputStream mOutputStream;
	private ReadThread mReadThread;

	public SerialHelper() {
	}

	public void setPort(String sPort) {
		this.sPort = sPort;
	}

	/** Kept for the device; a plain file has no line speed. */
	public void setBaudRate(int iBaud) {
		this.iBaudRate = iBaud;
	}

	public void open() throws SecurityException, IOException, InvalidParameterException {
		if (sPort == null || sPort.length() == 0 || iBaudRate <= 0) {
			throw new InvalidParameterException();
		}
		File device = new File(sPort);
		if (device.exists() && (!device.canRead() || !device.canWrite())) {
			throw new SecurityException();
		}
		mInputStream = new FileInputStream(device);
		mOutputStream = new FileOutputStream(device, true);
		mReadThread = new ReadThread();
		mReadThread.start();
	}

	public void close() {
		if (mReadThread != null) {
			mReadThread.interrupt();
			mReadThread = null;
		}
		try {
			if (mInputStream != null) {
				mInputStream.close();
			}
			if (mOutputStream != null) {
				mOutputStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		mInputStream = null;
		mOutputStream = null;
	}

	private void send(byte[] bOutArray) {
		if (mOutputStream == null) {
			return;
		}
		try {
			mOutputStream.write(bOutArray);
			mOutputStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Sends text written as hex digits, two per byte ("0a" = newline). */
	public void sendHex(String sHex) {
		byte[] bytes = new byte[sHex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(sHex.substring(2 * i, 2 * i + 2), 16);
		}
		send(bytes);
	}

	public void sendTxt(String sTxt) {
		send(sTxt.getBytes());
	}

	/** There is no periodic sender here, so there is nothing to stop. */
	public void stopSend() {
	}

	protected abstract void onDataReceived(ComBean ComRecData);

	private class ReadThread extends Thread {
		@Override
		public void run() {
			byte[] buffer = new byte[512];
			while (!isInterrupted()) {
				try {
					InputStream in = mInputStream;
					if (in == null) {
						return;
					}
					int size = in.read(buffer);
					if (size > 0) {
						try {
							onDataReceived(new ComBean(sPort, buffer, size));
						} catch (RuntimeException e) {
							// a handler that fails loses that chunk, not the port
							e.printStackTrace();
						}
					}
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
			}
		}
	}
}
