/*
 * Creates or removes a small three-line config file at the root of external storage.
 * createAEConfigFile deletes any existing copy before writing the fixed content, and write
 * failures are only printed, so the caller is never told about them.
 */
package android.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

public class AudioDebugUtils {
  private static final String AELOG_CONFIG_FILE = Environment.getExternalStorageDirectory().getPath() + "/aelog.config";

  private static final String AELOG_CONFIG_CONTENT = "Enabled 1\nDumpMask 3\nAll 3\n";

  public static void createAEConfigFile() {
    File configFile = new File(AELOG_CONFIG_FILE);

    if(configFile.exists()) {
      configFile.delete();
    }
    try (FileOutputStream fos= new FileOutputStream(configFile)) {
      byte[] buf = AELOG_CONFIG_CONTENT.getBytes();
      fos.write(buf);
      fos.close();
    }  
    catch(Exception e){  
      e.printStackTrace();  
    } 
  }

  public static void deleteAEConfigFile() {
    File configFile = new File(AELOG_CONFIG_FILE);

    if(configFile.exists()) {
      configFile.delete();
    }
  }

}
