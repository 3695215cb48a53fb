package com.dordetia.activity.sms;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import com.dordetia.activity.AppTestRunner;
import com.dordetia.activity.LoggedInApp;
import com.dordetia.activity.R;
import com.dordetia.activity.filetransport.FileViewActivity;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;

/** A file picked in the chat goes up to the server by FTP and is then offered to the other user. */
@RunWith(AppTestRunner.class)
public class ChatFileTest {
    private final LoggedInApp app = new LoggedInApp();

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void fileFromTheBrowserGoesUpByFtpAndIsOffered() throws Exception {
        app.loggedIn();
        app.main.startActivity(new Intent(app.main, ExpertChartActivity.class).putExtra("sender", "1004"));
        Activity chat = app.open(ExpertChartActivity.class);
        chat.findViewById(R.id.chat_more_img).performClick();
        chat.findViewById(R.id.choose_file).performClick();
        Intent pick = Shadows.shadowOf(chat).getNextStartedActivityForResult().intent;
        assertTrue(pick.getComponent().getClassName().equals(FileViewActivity.class.getName()));
        File f = new File(System.getProperty("java.io.tmpdir"), "report-" + System.nanoTime() + ".txt");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write("field report".getBytes("UTF-8"));
        }
        Shadows.shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("filepath", f.getPath()));
        String offer = app.peerGot("MESSAGE");
        assertNotNull("no file offer", offer);
        assertTrue(offer, offer.startsWith("MESSAGE $$f{") && offer.contains(f.getName()));
        assertTrue(new File(app.ftpRoot, "1001/opt/pic/" + f.getName()).exists());

    }
}
