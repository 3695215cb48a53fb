package com.dordetia.jsoa.sip.media;

import java.util.ArrayList;
import java.util.List;

/**
 * SDP body (RFC 4566) of an INVITE or its answer. It is either parsed from received text or built
 * for the local offer: session lines first, then one MediaDescription per m= line.
 */
public class SessionDescription {
	private final Attributes session = new Attributes();
	private final List<MediaDescription> medias = new ArrayList<MediaDescription>();

	/**
	 * Local description: v=, o=, s=, c= and t= lines for the given address.
	 */
	public SessionDescription(long sessionId, String address) {
		String net = (address.indexOf(':') < 0 ? "IN IP4 " : "IN IP6 ") + address;
		session.lines.add("v=0");
		session.lines.add("o=- " + sessionId + " " + sessionId + " " + net);
		session.lines.add("s=-");
		session.lines.add("c=" + net);
		session.lines.add("t=0 0");
	}

	/**
	 * Parses received SDP text. Throws IllegalArgumentException when it is not SDP.
	 */
	public SessionDescription(String sdp) {
		String[] lines = sdp.trim().split("\r?\n");
		if (!lines[0].trim().startsWith("v=")) {
			throw new IllegalArgumentException("Invalid SDP: " + lines[0]);
		}
		Attributes current = session;
		for (String line : lines) {
			line = line.trim();
			if (line.length() < 2 || line.charAt(1) != '=') {
				if (line.length() == 0) {
					continue;
				}
				throw new IllegalArgumentException("Invalid SDP line: " + line);
			}
			if (line.startsWith("m=")) {
				String[] parts = line.substring(2).split(" +");
				if (parts.length < 3) {
					throw new IllegalArgumentException("Invalid media: " + line);
				}
				String[] port = parts[1].split("/");
				MediaDescription media = addMediaDescription(parts[0], Integer.parseInt(port[0]),
						port.length > 1 ? Integer.parseInt(port[1]) : 1, parts[2]);
				for (int i = 3; i < parts.length; i++) {
					media.formats.add(parts[i]);
				}
				current = media;
			} else {
				current.lines.add(line);
			}
		}
	}

	public MediaDescription addMediaDescription(String type, int port, int portCount, String protocol) {
		MediaDescription media = new MediaDescription(type, port, portCount, protocol);
		medias.add(media);
		return media;
	}

	public MediaDescription[] getMediaDescriptions() {
		return medias.toArray(new MediaDescription[medias.size()]);
	}

	/**
	 * Address of the session-level c= line, or null.
	 */
	public String getAddress() {
		return session.getAddress();
	}

	public String getAttribute(String name) {
		return session.getAttribute(name);
	}

	/**
	 * Gives every media section without its own c= line the session connection (or, without one,
	 * the address of the o= line).
	 */
	public void applyDefaultConnection() {
		String connection = session.get("c=");
		if (connection == null) {
			String origin = session.get("o=");
			if (origin == null) {
				return;
			}
			String[] parts = origin.split(" +");
			connection = parts[parts.length - 3] + " " + parts[parts.length - 2] + " " + parts[parts.length - 1];
		}
		for (MediaDescription media : medias) {
			if (media.getConnection() == null) {
				media.lines.add(0, "c=" + connection);
			}
		}
	}

	public String toSdpString() {
		StringBuilder sb = new StringBuilder();
		session.write(sb);
		for (MediaDescription media : medias) {
			sb.append("m=").append(media.type).append(' ').append(media.port);
			if (media.portCount > 1) {
				sb.append('/').append(media.portCount);
			}
			sb.append(' ').append(media.protocol);
			for (String format : media.formats) {
				sb.append(' ').append(format);
			}
			sb.append("\r\n");
			media.write(sb);
		}
		return sb.toString();
	}

	public String getSdpContent() {
		return toSdpString();
	}

	@Override
	public String toString() {
		return toSdpString();
	}

	/**
	 * The non-m= lines of a session or media section, in order ("c=IN IP4 1.2.3.4",
	 * "a=rtpmap:3 GSM/8000", ...).
	 */
	public static class Attributes {
		final List<String> lines = new ArrayList<String>();

		/**
		 * Value of "a=name:value", "" for a flag "a=name", null when absent.
		 */
		public String getAttribute(String name) {
			String value = get("a=" + name + ":");
			if (value == null && lines.contains("a=" + name)) {
				value = "";
			}
			return value;
		}

		/**
		 * Replaces the attribute; an empty value writes the flag form, null removes it.
		 */
		public void setAttribute(String name, String value) {
			for (int i = lines.size() - 1; i >= 0; i--) {
				String line = lines.get(i);
				if (line.equals("a=" + name) || line.startsWith("a=" + name + ":")) {
					lines.remove(i);
				}
			}
			if (value != null) {
				lines.add("a=" + name + (value.length() == 0 ? "" : ":" + value));
			}
		}

		/**
		 * Rest of the first line that starts with prefix, or null.
		 */
		String get(String prefix) {
			for (String line : lines) {
				if (line.startsWith(prefix)) {
					return line.substring(prefix.length()).trim();
				}
			}
			return null;
		}

		/**
		 * Address of the c= line ("IN IP4 addr[/ttl]"), or null.
		 */
		public String getAddress() {
			String connection = get("c=");
			if (connection == null) {
				return null;
			}
			String[] parts = connection.split(" +");
			return parts.length < 3 ? null : parts[2].split("/")[0];
		}

		void write(StringBuilder sb) {
			for (String line : lines) {
				sb.append(line).append("\r\n");
			}
		}
	}

	/**
	 * One m= section: media type, port, transport and payload formats with their rtpmap/fmtp
	 * attributes.
	 */
	public static class MediaDescription extends Attributes {
		private final String type;
		private final int port;
		private final int portCount;
		private final String protocol;
		private final List<String> formats = new ArrayList<String>();

		MediaDescription(String type, int port, int portCount, String protocol) {
			this.type = type;
			this.port = port;
			this.portCount = portCount;
			this.protocol = protocol;
		}

		public String getType() {
			return type;
		}

		public String getMedia() {
			return type;
		}

		public int getPort() {
			return port;
		}

		public String getProtocol() {
			return protocol;
		}

		public String getTransport() {
			return protocol;
		}

		/**
		 * The numeric formats of the m= line, e.g. {3, 127} for "m=audio 4000 RTP/AVP 3 127".
		 */
		public int[] getPayloadTypes() {
			List<Integer> types = new ArrayList<Integer>();
			for (String format : formats) {
				try {
					types.add(Integer.parseInt(format));
				} catch (NumberFormatException e) {
					// not an RTP payload type
				}
			}
			int[] result = new int[types.size()];
			for (int i = 0; i < result.length; i++) {
				result[i] = types.get(i);
			}
			return result;
		}

		public String getRtpmap(int type) {
			return get("a=rtpmap:" + type + " ");
		}

		public String getRtpMap(int type) {
			return getRtpmap(type);
		}

		public String getFmtp(int type) {
			return get("a=fmtp:" + type + " ");
		}

		/**
		 * The c= value of this section ("IN IP4 addr"), or null when it has none.
		 */
		public String getConnection() {
			return get("c=");
		}

		/**
		 * Adds the payload type to the m= line with its rtpmap and, if given, fmtp line.
		 */
		public void addCodec(int type, String rtpmap, String fmtp) {
			formats.add(String.valueOf(type));
			if (rtpmap != null) {
				lines.add("a=rtpmap:" + type + " " + rtpmap);
			}
			if (fmtp != null) {
				lines.add("a=fmtp:" + type + " " + fmtp);
			}
		}
	}
}
