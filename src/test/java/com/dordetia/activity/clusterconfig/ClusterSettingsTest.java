package com.dordetia.activity.clusterconfig;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import com.dordetia.activity.AppTestRunner;
import com.dordetia.activity.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The cluster settings screens (nothing in the app opens the first one): their rows open the next screens. */
@RunWith(AppTestRunner.class)
public class ClusterSettingsTest {
    @Test
    public void rowsOpenThePublicAndProfessionalScreens() {
        Activity hub = Robolectric.buildActivity(ClusterSettings.class).setup().get();
        hub.findViewById(R.id.rl_public_cluster_setting).performClick();
        assertEquals(AdvanceConfigs.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        hub.findViewById(R.id.rl_prof_cluster_setting).performClick();
        assertEquals(ProfesionalClusterSettings.class.getName(),
                shadowOf(hub).getNextStartedActivity().getComponent().getClassName());

        Activity prof = Robolectric.buildActivity(ProfesionalClusterSettings.class).setup().get();
        prof.findViewById(R.id.ll_titlebar_control).performClick();
        assertEquals(true, prof.isFinishing());
    }
}
