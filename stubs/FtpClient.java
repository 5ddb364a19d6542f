/*
 * Stand-in for the JDK's former internal FTP client class, which SunXFtpClient extends and which
 * the JDK no longer offers in that form. A small working client over java.net.Socket: only the
 * members that SunXFtpClient calls, speaking plain FTP (RFC 959) with passive data connections
 * in binary mode.
 */

import java.io.BufferedReader;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Socket;

class FtpClient
{
	/** Default FTP control port. */
	public static final int FTP_PORT = 21;

	private Socket			server;
	private BufferedReader	serverInput;
	private PrintStream		serverOutput;
	/** Last reply, all its lines, each ended by a newline. */
	private String			lastReply = null;
	private int				lastReplyCode = -1;
	/** A data transfer's final reply is still to be read (its stream wasn't closed). */
	private boolean			transferPending = false;

	/** Opens the control connection to host on the FTP port and reads the greeting. */
	public void openServer(String host) throws IOException
	{
		openServer(host, FTP_PORT);
	}

	/** Opens the control connection to host:port and reads the greeting. */
	public void openServer(String host, int port) throws IOException
	{
		if (server != null)
			closeServer();
		server = new Socket(host, port);
		serverInput = new BufferedReader(new InputStreamReader(server.getInputStream(), "ISO-8859-1"));
		serverOutput = new PrintStream(server.getOutputStream(), true, "ISO-8859-1");
		if (readReply() / 100 != 2)
			throw new IOException("FTP server not ready: " + lastReply);
	}

	/** Sends QUIT and closes the control connection. */
	public void closeServer() throws IOException
	{
		if (server == null)
			return;
		try {
			endTransfer();
			serverOutput.print("QUIT\r\n");
			serverOutput.flush();
			readReply();
		} catch (IOException e) {
			// The connection is closed below in any case.
		} finally {
			Socket s = server;
			server = null;
			s.close();
		}
	}

	/** Sends cmd and returns the reply code; the reply stays for getResponseString. */
	protected int issueCommand(String cmd) throws IOException
	{
		if (server == null)
			throw new IOException("FTP server not open");
		endTransfer();
		serverOutput.print(cmd + "\r\n");
		serverOutput.flush();
		return readReply();
	}

	/** Last reply of the server, with its code. */
	public String getResponseString()
	{
		return lastReply;
	}

	/** Listing of the current remote directory (LIST), read from the data connection. */
	protected InputStream list() throws IOException
	{
		return new DataInputStream(openData("TYPE A", "LIST"));
	}

	/** Contents of the remote file (RETR), in binary mode. */
	protected InputStream get(String filename) throws IOException
	{
		return new DataInputStream(openData("TYPE I", "RETR " + filename));
	}

	/** Stream that stores the remote file (STOR), in binary mode. */
	protected OutputStream put(String filename) throws IOException
	{
		return new DataOutputStream(openData("TYPE I", "STOR " + filename));
	}

	/*
	 * Reads one reply, single or multi-line ("123-" ... "123 "), and returns its code.
	 */
	private int readReply() throws IOException
	{
		StringBuilder reply = new StringBuilder();
		String line = serverInput.readLine();
		if (line == null)
			throw new IOException("FTP connection closed");
		reply.append(line).append('\n');
		if (line.length() >= 4 && line.charAt(3) == '-') {
			String end = line.substring(0, 3) + " ";
			do {
				line = serverInput.readLine();
				if (line == null)
					throw new IOException("FTP connection closed");
				reply.append(line).append('\n');
			} while (!line.startsWith(end));
		}
		lastReply = reply.toString();
		try {
			lastReplyCode = Integer.parseInt(lastReply.substring(0, 3));
		} catch (RuntimeException e) {
			lastReplyCode = -1;
		}
		return lastReplyCode;
	}

	/*
	 * Sets the type, opens a passive data connection and sends cmd over the control one.
	 */
	private Socket openData(String type, String cmd) throws IOException
	{
		if (issueCommand(type) / 100 != 2)
			throw new IOException(lastReply);
		if (issueCommand("PASV") != 227)
			throw new IOException(lastReply);
		// 227 Entering Passive Mode (h1,h2,h3,h4,p1,p2)
		int open = lastReply.indexOf('('), close = lastReply.indexOf(')', open + 1);
		if (open < 0 || close < 0)
			throw new IOException(lastReply);
		String[] f = lastReply.substring(open + 1, close).split(",");
		if (f.length != 6)
			throw new IOException(lastReply);
		String host = f[0].trim() + "." + f[1].trim() + "." + f[2].trim() + "." + f[3].trim();
		int port = Integer.parseInt(f[4].trim()) * 256 + Integer.parseInt(f[5].trim());
		Socket data = new Socket(host, port);
		int code = issueCommand(cmd);
		if (code != 125 && code != 150) {
			data.close();
			throw new IOException(lastReply);
		}
		transferPending = true;
		return data;
	}

	/*
	 * Reads the final reply of a transfer whose stream was left open, so that the next reply read
	 * belongs to the next command.
	 */
	private void endTransfer() throws IOException
	{
		if (transferPending) {
			transferPending = false;
			readReply();
		}
	}

	/*
	 * Data streams: closing one closes the data connection and reads the transfer's final reply.
	 */
	private class DataInputStream extends FilterInputStream
	{
		private final Socket data;

		DataInputStream(Socket data) throws IOException
		{
			super(data.getInputStream());
			this.data = data;
		}

		@Override
		public void close() throws IOException
		{
			data.close();
			endTransfer();
		}
	}

	private class DataOutputStream extends FilterOutputStream
	{
		private final Socket data;

		DataOutputStream(Socket data) throws IOException
		{
			super(data.getOutputStream());
			this.data = data;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException
		{
			out.write(b, off, len);
		}

		@Override
		public void close() throws IOException
		{
			flush();
			data.close();
			endTransfer();
		}
	}
}
