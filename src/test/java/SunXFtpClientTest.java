/*
 * Each test starts its own single-connection FTP server on a free local port, connects the client
 * to it and makes one call. The server thread answers MKD and TYPE with 250, PASV with the port of
 * a data socket it already holds open, and RETR by sending four bytes over that socket between a
 * 150 and a 226 reply; anything else gets 500.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Test;

/*
 * The FTP client against a small server on this machine that knows MKD and a passive RETR, whose
 * file holds "data".
 */
public class SunXFtpClientTest
{
	static int serve() throws Exception
	{
		// Port 0 lets the system choose a free port, which is returned so that the client can
		// connect after the thread has started.
		ServerSocket listen = new ServerSocket(0);
		Thread server = new Thread(() -> {
			try (Socket s = listen.accept(); ServerSocket data = new ServerSocket(0)) {
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
				PrintStream out = new PrintStream(s.getOutputStream(), true, "ISO-8859-1");
				out.print("220 ready\r\n");
				// Ends on QUIT or when the client closes the control connection; readLine drops
				// the CRLF that ends each command.
				for (String cmd; (cmd = in.readLine()) != null && !cmd.equals("QUIT");) {
					// The PASV reply splits the data port into a high and a low byte: port 40000,
					// for example, is given as 156,64, since 156 * 256 + 64 = 40000.
					if (cmd.startsWith("MKD ") || cmd.startsWith("TYPE "))
						out.print("250 done\r\n");
					else if (cmd.equals("PASV"))
						out.print("227 Passive (127,0,0,1," + data.getLocalPort() / 256 + "," + data.getLocalPort() % 256 + ")\r\n");
					else if (cmd.startsWith("RETR ")) {
						out.print("150 sending\r\n");
						// The data socket is accepted only once RETR arrives, so the client must
						// already have connected after PASV; closing it ends the transfer before
						// 226 is sent.
						try (Socket d = data.accept(); OutputStream o = d.getOutputStream()) {
							o.write("data".getBytes("ISO-8859-1"));
						}
						out.print("226 sent\r\n");
					} else
						out.print("500 unknown\r\n");
				}
				out.print("221 bye\r\n");
				listen.close();
			} catch (Exception e) {
			}
		});
		// A daemon, so a server left waiting in accept or readLine never keeps the JVM running.
		server.setDaemon(true);
		server.start();
		return listen.getLocalPort();
	}

	@Test
	public void mkdirCreatesTheDirectory() throws Exception
	{
		SunXFtpClient ftp = new SunXFtpClient();
		ftp.openServer("127.0.0.1", serve());
		assertTrue(ftp.getResponseString(), ftp.mkdir("new"));
		ftp.closeServer();
	}

	@Test
	public void downloadAfterAnAbortGetsTheFile() throws Exception
	{
		SunXFtpClient ftp = new SunXFtpClient();
		ftp.openServer("127.0.0.1", serve());
		File file = File.createTempFile("ftp", ".bin");
		// The abort comes before any transfer, and the download that follows must still succeed
		// and write the file's four bytes.
		ftp.abortUploadDownload();
		assertTrue(ftp.downloadFile(1024, "file", file.getPath()));
		assertEquals("data", new String(Files.readAllBytes(file.toPath()), "ISO-8859-1"));
		ftp.closeServer();
		file.delete();
	}
}
