package com.dordetia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import com.dordetia.activity.AppTestRunner;
import com.dordetia.domian.JsoaConst;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The device config file on external storage, read as the app reads it at start. */
@RunWith(AppTestRunner.class)
public class CmaCustomConfigManagerTest {
    @Test
    public void theConfigFileSetsDefaultsAndSettingsOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File f = new File(JsoaConst.DEFAULT_SDCARD, "cma_local_files/cma_config.txt");
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), ("{\"SOS-broadcast\":{\"down\":\"com.zdzt.SOS\",\"sos-number\":\"1001\"},"
                + "\"Account-Info\":{\"username\":\"1003\",\"server\":\"127.0.0.1\"},\"isUploadVideo\":\"true\","
                + "\"apkConfigVersionName\":\"cfg_1_1.0.0.1\"}").getBytes(StandardCharsets.UTF_8));

        CmaCustomConfigManager.getInstance().loadConfig(app);
        SharedPreferences sp = app.getSharedPreferences("com.dordetia.jsoa_preferences", 0);
        assertEquals("1001", CmaCustomDefaultConfig.strSosNumber);
        assertEquals("com.zdzt.SOS", CmaCustomDefaultConfig.strActionSos);
        assertEquals("cfg_1_1.0.0.1", JsoaConst.apkConfigVersionName);
        assertEquals("1003", sp.getString("username", null));
        assertTrue(sp.getBoolean("isUploadVideo", false));

        // the same file again leaves settings changed since alone
        sp.edit().putString("username", "1004").commit();
        CmaCustomConfigManager.getInstance().loadConfig(app);
        assertEquals("1004", sp.getString("username", null));
    }
}
