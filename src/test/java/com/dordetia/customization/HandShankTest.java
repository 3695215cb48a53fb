package com.dordetia.customization;

import android.os.Parcel;
import com.dordetia.activity.AppTestRunner;
import com.dordetia.activity.ShellRun;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The H232 handset (pref openHandShank, device h232ComName) pressing group PTT, and the group state relayed back. */
@RunWith(AppTestRunner.class)
public class HandShankTest {
    /** The group call states (request 5: id, serial, 2, state, group) the handset received, as "state group". */
    private static List<String> groupStates(File device) throws Exception {
        List<String> states = new ArrayList<>();
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(device.toPath()));
        for (int n; b.remaining() >= 4 && b.remaining() - 4 >= (n = b.getInt(b.position())); ) {
            byte[] frame = new byte[n];
            b.getInt();
            b.get(frame);
            Parcel p = Parcel.obtain();
            p.unmarshall(frame, 0, n);
            p.setDataPosition(0);
            if (p.readInt() == 5 && p.readInt() > 0 && p.readInt() == 2) states.add(p.readString() + " " + p.readString());
            p.recycle();
        }
        return states;
    }

    @Test
    public void handsetPttTakesTheFloorAndHearsTheGroupState() throws Exception {
        ShellRun run = new ShellRun();
        try {
            File handset = File.createTempFile("h232", ".dev");
            run.prefs.edit().putBoolean("openHandShank", true)
                    .putString("h232ComName", handset.getPath()).commit();
            run.session("1003", "pass1003");
            ShellRun.await("the group joined, free", () -> groupStates(handset).contains("5 9002"));

            Parcel apply = Parcel.obtain(); // the handset's group call apply (1006), no values
            apply.writeInt(1006);
            apply.writeInt(0);
            byte[] f = apply.marshall();
            try (FileOutputStream out = new FileOutputStream(handset, true)) {
                out.write(ByteBuffer.allocate(4 + f.length).putInt(f.length).put(f).array());
            }
            ShellRun.await("the floor at the server", () -> "1003".equals(run.server.talker("9002")));
            ShellRun.await("talking relayed to the handset", () -> groupStates(handset).contains("3 9002"));
        } finally {
            run.stop();
        }
    }
}
