/*
 * Delivers one file as a base64 attachment over a plain SMTP conversation: sendMail parses the
 * server string, opens the socket and walks the fixed order greeting, HELO, MAIL FROM, one RCPT TO
 * per recipient, DATA, message, ".", QUIT. command writes one CRLF-terminated line and then calls
 * reply, which reads a reply of one or more lines and throws IOException unless its three-digit
 * code is the expected one, so any refusal ends the whole send.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Sends a file as an e-mail attachment to an SMTP server, in the plain protocol (RFC 5321) with a
 * MIME multipart body (RFC 2045/2046).
 */
class SMTP {

	/**
	 * Send the file sfn, of MIME type ctype, from 'from' (shown as fromname) to the recipients in
	 * 'to' (separated by commas, semicolons or spaces). The server is "host" or "host:port"; port
	 * 25 by default. text, if not null, is sent as a first, plain text part. The abort is checked
	 * once per block of the file, as NetX.ftpToURL does.
	 */
	static void sendMail(
		Jpxabort abort,
		String server,
		String to,
		String from,
		String fromname,
		String subject,
		String text,
		String sfn,
		String ctype
	) throws JpxerrnoException, IOException {
		// The port comes from the text after the last colon, so "host:587" gives port 587 and host
		// "host"; a colon at index 0 stays in the host, and a non-numeric port throws
		// NumberFormatException.
		String host = server.trim();
		int port = 25;
		int p = host.lastIndexOf(':');
		if (p > 0) {
			port = Integer.parseInt(host.substring(p+1).trim());
			host = host.substring(0, p).trim();
		}
		// The socket is closed in the finally below on every path, including a refused reply.
		Socket sock = new Socket(host, port);
		FileInputStream in = null;
		try {
			BufferedReader rd = new BufferedReader(new InputStreamReader(sock.getInputStream(), "ISO-8859-1"));
			OutputStream out = sock.getOutputStream();
			String local;
			// If the local name cannot be resolved, HELO announces "localhost" instead of failing.
			try { local = InetAddress.getLocalHost().getHostName(); }
			catch (IOException e) { local = "localhost"; }

			// The server speaks first, so its 220 greeting must be read before HELO is sent.
			reply(rd, 220);
			command(out, rd, "HELO " + local, 250);
			command(out, rd, "MAIL FROM:<" + from + ">", 250);
			// Empty tokens are skipped, so "a, b;c" gives three RCPT TO commands; any recipient
			// answered with other than 250 aborts the send.
			StringTokenizer st = new StringTokenizer(to, ",; \t");
			while (st.hasMoreTokens())
				command(out, rd, "RCPT TO:<" + st.nextToken() + ">", 250);
			// 354 means the server now takes message text until a line holding only a period.
			command(out, rd, "DATA", 354);

			// Headers, then the parts. A boundary never appears in base64 text.
			String boundary = "=_part_" + Long.toHexString(System.currentTimeMillis());
			String name = new File(sfn).getName();
			StringBuffer head = new StringBuffer();
			head.append("From: \"" + fromname + "\" <" + from + ">\r\n");
			head.append("To: " + to + "\r\n");
			head.append("Subject: " + subject + "\r\n");
			head.append("Date: " + new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US).format(new Date()) + "\r\n");
			head.append("MIME-Version: 1.0\r\n");
			head.append("Content-Type: multipart/mixed; boundary=\"" + boundary + "\"\r\n\r\n");
			if (text != null) {
				head.append("--" + boundary + "\r\n");
				head.append("Content-Type: text/plain\r\n\r\n");
				// Lines end in CR LF; a line that starts with a period gets a second one (RFC 5321
				// 4.5.2).
				String t = text.replace("\r\n", "\n").replace("\n", "\r\n");
				if (t.startsWith(".")) t = "." + t;
				head.append(t.replace("\r\n.", "\r\n..")).append("\r\n");
			}
			head.append("--" + boundary + "\r\n");
			head.append("Content-Type: " + ctype + "; name=\"" + name + "\"\r\n");
			head.append("Content-Transfer-Encoding: base64\r\n");
			head.append("Content-Disposition: attachment; filename=\"" + name + "\"\r\n\r\n");
			// Headers and the text part go out in one write without a flush; the base64 lines
			// follow on the same stream.
			out.write(head.toString().getBytes("ISO-8859-1"));

			// 57 bytes of file make one 76 character base64 line.
			Base64.Encoder enc = Base64.getEncoder();
			in = new FileInputStream(sfn);
			byte[] buf = new byte[57];
			int n;
			// readFully returns 57 for every full block and fewer only at the end of the file, so
			// base64 padding appears only on the last line; 0 ends the loop.
			while ((n = readFully(in, buf)) > 0) {
				// The abort is checked before each block is written, so an abort leaves DATA
				// unfinished and the finally closes the socket without QUIT.
				if ((abort != null) && (abort.abortfunc(1, 2) != 0)) {
					throw new JpxerrnoException(-4, "");
				}
				byte[] blk = buf;
				// Only the short final block is copied, so the encoder never sees leftover bytes
				// from the previous block.
				if (n < buf.length) {
					blk = new byte[n];
					System.arraycopy(buf, 0, blk, 0, n);
				}
				out.write(enc.encode(blk));
				out.write("\r\n".getBytes("ISO-8859-1"));
			}
			// The closing boundary ends in two dashes; the "." line then ends DATA, and 250 means
			// the server accepted the message.
			out.write(("--" + boundary + "--\r\n").getBytes("ISO-8859-1"));
			command(out, rd, ".", 250);
			command(out, rd, "QUIT", 221);
		} finally {
			if (in != null) {
				in.close();
			}
			sock.close();
		}
	}

	private static int readFully(FileInputStream in, byte[] buf) throws IOException {
		int n = 0, k;
		// One read may return fewer bytes than asked, so this loops until the buffer is full or
		// read returns 0 or -1 at end of file.
		while (n < buf.length && (k = in.read(buf, n, buf.length - n)) > 0)
			n += k;
		return n;
	}

	private static void command(OutputStream out, BufferedReader rd, String cmd, int expect) throws IOException {
		out.write((cmd + "\r\n").getBytes("ISO-8859-1"));
		// Flushed before reading so the server has the whole command while reply waits.
		out.flush();
		reply(rd, expect);
	}

	/**
	 * Reads one reply, of one or more lines ("250-..." continues, "250 ..." ends), and throws with
	 * the server's text unless its code is the expected one.
	 */
	private static void reply(BufferedReader rd, int expect) throws IOException {
		String line, text = "";
		do {
			line = rd.readLine();
			if (line == null) throw new IOException("SMTP: connection closed");
			// Only the text after the code and its separator is kept; a line of four characters or
			// fewer adds nothing.
			text += (text.length() > 0 ? " " : "") + (line.length() > 4 ? line.substring(4) : "");
		} while (line.length() > 3 && line.charAt(3) == '-');
		int code;
		// A final line shorter than three characters or with a non-numeric code becomes an
		// IOException carrying that line.
		try { code = Integer.parseInt(line.substring(0, 3)); }
		catch (RuntimeException e) { throw new IOException("SMTP: " + line); }
		if (code != expect) throw new IOException("SMTP " + code + ": " + text);
	}
}
