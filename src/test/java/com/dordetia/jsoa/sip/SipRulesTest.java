package com.dordetia.jsoa.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dordetia.activity.AppTestRunner;
import com.dordetia.jsoa.sip.core.DigestCalculator;
import com.dordetia.jsoa.sip.media.SessionDescription;
import java.security.NoSuchAlgorithmException;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The rules the SIP jobs rest on: the login digest and the SDP of calls. */
@RunWith(AppTestRunner.class)
public class SipRulesTest {
    @Test
    public void digestFollowsRfc2617WithAndWithoutQop() throws Exception {
        DigestCalculator d = new DigestCalculator();
        d.calculate("testrealm@host.com", "Mufasa", "/dir/index.html", "dcd98b7102dd2f0e8b11d0f600bfb0c093",
                "Circle Of Life", "GET", "0a4f113b", "MD5");
        assertEquals("6629fae49393a05397450978507c4ef1", d.getResponse());
        d.calculate("dispatch", "1003", "sip:127.0.0.1", "abc", "pass1003", "REGISTER", null, null);
        assertEquals("cfd2c27ec850f29b953c3db73847dc16", d.getResponse());
    }

    @Test(expected = NoSuchAlgorithmException.class)
    public void digestRefusesOtherAlgorithms() throws Exception {
        new DigestCalculator().calculate("r", "u", "sip:x", "n", "p", "REGISTER", null, "SHA-256");
    }

    @Test
    public void sdpOfferIsParsedAndBuilt() {
        SessionDescription peer = new SessionDescription("v=0\r\no=- 1 1 IN IP4 10.0.0.9\r\ns=-\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\n"
                + "m=audio 40000 RTP/AVP 3 101\r\na=rtpmap:3 GSM/8000\r\na=rtpmap:101 telephone-event/8000\r\n"
                + "m=video 40002 RTP/AVP 114\r\na=rtpmap:114 H264/90000\r\n");
        SessionDescription.MediaDescription audio = peer.getMediaDescriptions()[0];
        assertEquals("audio", audio.getType());
        assertEquals(40000, audio.getPort());
        assertEquals("GSM/8000", audio.getRtpmap(3));
        assertEquals(114, peer.getMediaDescriptions()[1].getPayloadTypes()[0]);
        assertNull(audio.getConnection());
        assertEquals("127.0.0.1", peer.getAddress());

        SessionDescription local = new SessionDescription(7, "127.0.0.1");
        local.addMediaDescription("audio", 5004, 1, "RTP/AVP").addCodec(0, "PCMU/8000", null);
        SessionDescription back = new SessionDescription(local.toSdpString());
        assertEquals(5004, back.getMediaDescriptions()[0].getPort());
        assertEquals("PCMU/8000", back.getMediaDescriptions()[0].getRtpmap(0));
    }

    @Test(expected = IllegalArgumentException.class)
    public void textThatIsNotSdpIsRefused() {
        new SessionDescription("hello");
    }
}
