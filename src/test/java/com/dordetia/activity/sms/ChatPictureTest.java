package com.dordetia.activity.sms;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import com.dordetia.activity.AppTestRunner;
import com.dordetia.activity.LoggedInApp;
import com.dordetia.activity.R;
import com.dordetia.image.select.GridViewSelectActivity;
import com.dordetia.image.select.ImageMedia;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;

/**
 * A picture from the picker is scaled, sent up by FTP and offered to the other user. Robolectric's BitmapFactory.decodeFile
 * needs java.io opened to it on JDK 17 (--add-opens java.base/java.io=ALL-UNNAMED, in surefire's argLine).
 */
@RunWith(AppTestRunner.class)
public class ChatPictureTest {
    private final LoggedInApp app = new LoggedInApp();

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void pictureFromThePickerGoesUpByFtpAndIsOffered() throws Exception {
        app.loggedIn();
        app.main.startActivity(new Intent(app.main, ExpertChartActivity.class).putExtra("sender", "1004"));
        Activity chat = app.open(ExpertChartActivity.class);
        chat.findViewById(R.id.chat_more_img).performClick();
        chat.findViewById(R.id.select_pic).performClick();
        Intent pick = Shadows.shadowOf(chat).getNextStartedActivityForResult().intent;
        assertTrue(pick.getComponent().getClassName().equals(GridViewSelectActivity.class.getName()));
        File jpg = new File(System.getProperty("java.io.tmpdir"), "scene-" + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ArrayList<ImageMedia> picked = new ArrayList<>();
        picked.add(new ImageMedia("1", jpg.getPath()));
        Shadows.shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("com.dordetia.jsoa.selected_media", picked));
        String offer = app.peerGot("MESSAGE");
        assertNotNull("no picture offer", offer);
        assertTrue(offer, offer.startsWith("MESSAGE $$f{") && offer.contains(".jpg"));
    }
}
