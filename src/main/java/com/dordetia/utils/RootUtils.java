/*
 * Checks for root access and runs shell commands by starting "su" and writing lines to its
 * standard input.
 */
package com.dordetia.utils;

import java.io.DataOutputStream;

public class RootUtils {

  /**
   * Returns true only if "su" starts, accepts "exit" and ends with exit code 0. If "su" cannot be
   * started, its IOException is caught and the result is false. The call blocks until the process
   * ends.
   */
  public static boolean isDeviceRooted() {
    Process process = null;
    DataOutputStream os = null;
    boolean result = false;

    try {
      process = Runtime.getRuntime().exec("su");
      os = new DataOutputStream(process.getOutputStream());
      os.writeBytes("exit\n");
      os.flush();
      process.waitFor();
      if (process.exitValue() == 0) {
        result = true;
      }
    } catch (Exception e) {
      result = false;
    } finally {
      try {
        if (os != null) {
          os.close();
          process.destroy();
        }
      } catch (Exception e) {
        // nothing
      }
    }
    return result;
  }

  /**
   * Sends the command and then "exit" to one su shell, and returns true only when that shell exits
   * with code 0. Any exception while starting, writing or waiting gives false.
   */
  public static boolean runRootCommand(String command) {
    Process process = null;
    DataOutputStream os = null;
    boolean result = true;
    try {
      process = Runtime.getRuntime().exec("su");
      os = new DataOutputStream(process.getOutputStream());
      os.writeBytes(command + "\n");
      os.writeBytes("exit\n");
      os.flush();
      result = process.waitFor() == 0;
    } catch (Exception e) {
      result = false;
    } finally {
      try {
        if (os != null) {
          os.close();
        }
        process.destroy();
      } catch (Exception e) {
        // nothing
      }
    }
    return result;
  }
}
