package com.dordetia.data;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dordetia.activity.AppTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Version comparison behind the update checks. */
@RunWith(AppTestRunner.class)
public class UpgradeUtilTest {
    @Test
    public void comparesByNumberWithinTheSamePrefix() {
        assertTrue(UpgradeUtil.isNewerVersion("cma-app-2.0.0", "cma-app-1.2.3"));
        assertFalse(UpgradeUtil.isNewerVersion("cma-app-1.2.3", "cma-app-2.0.0"));
        assertTrue(UpgradeUtil.isNewerVersion("cma-app-1.2.3.1", "cma-app-1.2.3"));
        assertFalse(UpgradeUtil.isNewerVersion("cma-app-1.2.3", "cma-app-1.2.3"));
        assertFalse(UpgradeUtil.isNewerVersion("cma-other-2.0.0", "cma-app-1.2.3"));
        // firmware and config names use "_"
        assertTrue(UpgradeUtil.isNewerVersion("T1_conf_1.10", "T1_conf_1.9", "_"));
        assertFalse(UpgradeUtil.isNewerVersion("T1_app_1.10", "T1_conf_1.9", "_"));
    }
}
