package com.dordetia.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import com.dordetia.activity.AppTestRunner;
import com.dordetia.db.entity.CallLogs;
import com.dordetia.db.entity.DisasterFILE;
import com.dordetia.db.entity.LocalContacts;
import com.dordetia.domian.BackResult;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The greenDAO tables through DBHelper, as the app's screens and SIP layer store and read them. */
@RunWith(AppTestRunner.class)
public class DBHelperTest {
    private DBHelper db;

    @Before
    public void open() {
        DBHelper.init(RuntimeEnvironment.getApplication());
        db = DBHelper.getInstance();
        db.deleteAllDB();
        BackResult.phone = "2001";
        BackResult.serverback = "127.0.0.1";
    }

    @Test
    public void messageIsStoredUpdatedAndListedByConversation() {
        long first = db.insertInformation("2002", "2002", 1, "text/plain", "hello", 1000L, false, 0, 0, 0, false, null, 0, null);
        long second = db.insertInformation("2002", "2001", 2, "text/plain", "hi back", 2000L, false, 0, 0, 0, true, null, 0, null);
        db.insertInformation("3001", "2003", 1, "text/plain", "group note", 3000L, false, 0, 0, 0, false, null, 1, null);

        db.updateReadById(first, true);
        db.updateInformationSendStatus(second, 5, 480);
        assertTrue(db.getSipInformationById(first).getRead());
        assertEquals(5, (int) db.getSipInformationById(second).getType());

        List<Map<String, Object>> senders = db.getAllSendersByReceiver("2001");
        assertEquals("3001", senders.get(0).get("sender"));
        assertEquals(2, senders.size());
        try (Cursor c = db.getInformationsBySender("2002")) {
            assertEquals(2, c.getCount());
        }
        db.deleteAllInformationBySender("2002");
        assertNull(db.getSipInformationById(first));
    }

    @Test
    public void callLogsAreKeptPerAccountAndPeer() {
        CallLogs log = new CallLogs();
        log.setName("Li");
        log.setNumber("sip:2002@127.0.0.1");
        log.setDate(5000L);
        log.setDuration(12L);
        log.setType(3);
        log.setNewcall(1);
        log.setSipUrl("2001@127.0.0.1");
        long id = db.insertCallLog(log);
        try (Cursor c = db.getCallLogsBySipUrl("2001@127.0.0.1", "2002")) {
            assertTrue(c.moveToFirst());
            assertEquals("Li", c.getString(1));
            assertEquals(12, c.getLong(4));
            assertEquals(3, c.getInt(8));
        }
        try (Cursor c = db.getCallLogsBySipUrl("2009@127.0.0.1")) {
            assertEquals(0, c.getCount());
        }
        db.deleteOneCallLog(id);
        assertNull(db.getCallLogsById(id));
    }

    @Test
    public void localContactsNameLookupSkipsDeletedOnes() {
        LocalContacts c = new LocalContacts();
        c.setNAME("Wang");
        c.setSIPNUMBER("2005");
        c.setADDSIPNUMBER("2001");
        long id = db.insertlocalContacts(c);
        assertEquals("Wang", db.getSipNameBySipNum("2005", "2001"));
        db.updateLocalContactsServerIdById(id, "17");
        assertEquals(id, (long) db.getLocalContactsByServerId(17).getId());
        db.updateLocalContactsStatusById(id, "delcontact");
        assertNull(db.getSipNameBySipNum("2005", "2001"));
    }

    @Test
    public void disasterRecordKeepsItsFiles() {
        long id = db.insertDisasterRecord("104.06", "30.67", 7000L, "flood", "2001", "127.0.0.1", 0, "ev-1");
        db.insertDisasterFile(id, "picture", "/sdcard/a.jpg", null, null, 0);
        db.updateDisasterState(id, 1);
        assertEquals(1, (int) db.getDisasterRecordByEventId("ev-1").getUPLOADSTATUS());
        DisasterFILE f = db.hasDisasterFile("picture/*", "/sdcard/a.jpg");
        assertEquals(id, (long) f.getINFOID());
        assertEquals(1, db.getFilesByDisasterId(id).size());
        try (Cursor c = db.getAllDisasterRecordBySip("2001", "127.0.0.1")) {
            assertEquals(1, c.getCount());
        }
    }
}
