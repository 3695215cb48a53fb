/*
 * Stand-in for android.net.rtp.AudioCodec (Android framework, absent from the SDK 35 class jar):
 * the RTP audio codecs the platform offers and the lookup of a codec from an SDP rtpmap.
 */
package android.net.rtp;

public class AudioCodec {
	public static final AudioCodec GSM = new AudioCodec(3, "GSM/8000", null);
	public static final AudioCodec GSM_EFR = new AudioCodec(96, "GSM-EFR/8000", null);
	private static final AudioCodec PCMU = new AudioCodec(0, "PCMU/8000", null);
	private static final AudioCodec PCMA = new AudioCodec(8, "PCMA/8000", null);
	private static final AudioCodec AMR = new AudioCodec(97, "AMR/8000", null);

	private static final AudioCodec[] CODECS = {GSM_EFR, AMR, GSM, PCMU, PCMA};

	public final int type;
	public final String rtpmap;
	public final String fmtp;

	private AudioCodec(int type, String rtpmap, String fmtp) {
		this.type = type;
		this.rtpmap = rtpmap;
		this.fmtp = fmtp;
	}

	public static AudioCodec[] getCodecs() {
		return CODECS.clone();
	}

	/**
	 * The codec for an SDP payload: matched by encoding name and clock rate of the rtpmap (one
	 * channel), or by static payload type when there is no rtpmap. Null when unsupported.
	 */
	public static AudioCodec getCodec(int type, String rtpmap, String fmtp) {
		if (type < 0 || type > 127) {
			return null;
		}
		for (AudioCodec codec : CODECS) {
			if (rtpmap != null) {
				String clue = rtpmap.trim().toUpperCase();
				if (clue.equals(codec.rtpmap) || clue.equals(codec.rtpmap + "/1")) {
					return new AudioCodec(type, rtpmap, fmtp);
				}
			} else if (type < 96 && type == codec.type) {
				return new AudioCodec(type, codec.rtpmap, fmtp);
			}
		}
		return null;
	}
}
