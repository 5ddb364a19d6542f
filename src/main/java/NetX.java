/*
 * Moves a local file to an FTP server and runs external programs. The first ftpToURL streams the
 * file through a URLConnection. The second writes a command script for the system ftp client and
 * runs it with exec, which polls the process, watches an optional abort callback and a millisecond
 * timeout, and can log the command and its output. Cancel raises JpxerrnoException -4 and timeout
 * raises -24, the codes NetXException calls ERRBREAK and ERRTIMEOUT.
 */
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

class NetX {
	/**
	 * transfer the data in a local file to a ftp URL using the specified
	 * account and password
	 */
	static void ftpToURL(
		Jpxabort abort,
		String sfn,
		String urlstr,
		MoiPOP pop,
		double timeout
	) throws JpxerrnoException, IOException {
		BufferedOutputStream out = null;
		FileInputStream in = null;
		try {
			String str = "ftp://" +
				pop.account + ":" +
				pop.password + "@" +
				urlstr.substring(6) + ";type=i";
			URL url = new URL(str);
			URLConnection urlc = url.openConnection();
			OutputStream os = urlc.getOutputStream();
			out = new BufferedOutputStream(os);
			in = new FileInputStream(sfn);
			long startTime = System.currentTimeMillis();
			byte[] buf = new byte[1024];
			int n = 0;
			while ((n = in.read(buf)) >= 0) {
				// timeout is in seconds and 0 disables it. Both checks run after each read and
				// before its write, so a check that fires leaves that chunk unsent.
				if ((abort != null) && (abort.abortfunc(1, 2) != 0)) {
					throw new JpxerrnoException(-4, "");
				}
				if ((timeout != 0) 
					&& (startTime + timeout*1000. < System.currentTimeMillis())
				) {
					throw new JpxerrnoException(-24, "");
				}
				out.write(buf, 0, n);
			}
		} finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
		}
	}
	/**
	 * transfer the data in a local file to a ftp URL with the command-line
	 * ftp client, using the specified account and password
	 */
	static void ftpToURL(
		MuiErrorContext errctx,
		Jpxabort abort,
		String sfn,
		URL url,
		MoiPOP pop,
		boolean isftp,
		double timeout,
		String str
	) throws TemporaryFileNotCreatableException, FileNotFoundException, IOException, JpxerrnoException {
		// The URL path supplies the directory for the cd command and the remote name for put.
		MoiFile file = new MoiFile(url.getFile());
		FileOutputStream fwtr = null;
		String path = MoiFile.getUniqueTempFilename(str);
		try {
			fwtr = new FileOutputStream(path);
			fwtr.write(
				("open " + url.getHost() + "\n").getBytes()
			);
			// The Windows client reads account and password as two separate lines. On Linux the
			// client runs with -n, so login goes through the user command.
			if (WinPeer.isWindows()) {
				fwtr.write(
					(pop.account + "\n").getBytes()
				);
				fwtr.write(
					(pop.password + "\n").getBytes()
				);
			}
			if (WinPeer.isLinux()) {
				fwtr.write(
					("user " + pop.account + " " + pop.password + "\n").getBytes()
				);
			}
			if ((file.getParent() != null) && (file.getParent().length() != 0)) {
				fwtr.write(
					("cd " + file.getParent().replace('\\', '/') + "\n").getBytes()
				);
			}
			fwtr.write(
				("binary\n").getBytes()
			);
			if (!isftp) {
				fwtr.write(
					("put " + sfn + " " + file.getName() + "\n").getBytes()
				);
			} else {
				// upload under a temporary name, then rename
				fwtr.write(
					("put " + sfn + " " + file.getName() + ".tmp" + "\n").getBytes()
				);
				fwtr.write(
					("rename " + file.getName() + ".tmp" + " " + file.getName() + "\n").getBytes()
				);
			}
			fwtr.write(
				("quit\n").getBytes()
			);
			// Closed and nulled before the client runs, so the script is complete and the finally
			// block skips it.
			fwtr.close();
			fwtr = null;
			// exec takes milliseconds, hence the scaling; the exit code it returns is ignored.
			if (WinPeer.isWindows()) {
				exec(errctx, abort, 
					new String[] {"ftp", "-s:" + path}, false, timeout*1000.
				);
			}
			if (WinPeer.isLinux()) {
				exec(errctx, abort, 
					new String[] {"/bin/sh", "-c", "ftp -v -n -u < " + path}, false, timeout*1000.
				);
			}
		} catch (InterruptedException e) {
			throw new JpxerrnoException(-4, WinPeer.isWindows() ? "ftp.exe" : "ftp");
		} finally {
			// The script holds the password, so it is deleted whether or not the transfer worked.
			if (fwtr != null) {
				fwtr.close();
			}
			(new MoiFile(path)).delete();
		}
	}
	/**
	 * run a program and pipe its output to the log
	 */
	public static int exec(
		MuiErrorContext errctx,
		Jpxabort jpxabort,
		String[] args,
		boolean writelog,
		double timeout
	) throws IOException, InterruptedException, JpxerrnoException {
		// args[0] names the program in every log line, so an empty array is rejected.
		if (args.length == 0) {
			throw new IllegalArgumentException();
		}
		if (writelog) {
			String s = args[0];
			for (int i = 1; i < args.length; i++) {
				s += " \"" + args[i] + "\"";
			}
			MuiSystem.theErrorLog.postLog(errctx, s);
		}
		// open process
		DataInputStream[] is = new DataInputStream[] {null, null};
		long startTime = System.currentTimeMillis();
		try {
			Process proc = Runtime.getRuntime().exec(args);
			is[0] = new DataInputStream(proc.getInputStream());
			is[1] = new DataInputStream(proc.getErrorStream());
			String[] txt = new String[] {"", ""};
			// wait for process to end
			int rc = 0;
			boolean end = false;
			// exitValue throws IllegalThreadStateException while the process is still running. The
			// iteration that sees the exit still checks abort and timeout and drains the output.
			while (!end) {
				try {
					rc = proc.exitValue();
					end = true;
				} catch (IllegalThreadStateException e) {
				}
				// check for cancel
				if ((jpxabort != null) && (jpxabort.abortfunc(1, 2) != 0)) {
					// After destroy the cancel is reported to the caller as the code -4.
					proc.destroy();
					throw new JpxerrnoException(-4, "");
				}
				// check for timeout
				if ((timeout != 0) 
					&& (startTime + timeout < System.currentTimeMillis())
				) {
					proc.destroy();
					throw new JpxerrnoException(-24, "");
				}
				// log any output
				int nlidx = 0;
				for (int i = 0; i < is.length; i++) {
					// Only bytes already buffered are read, so the loop does not block here.
					// Complete lines are logged and removed: for example, text abc, newline, def
					// logs abc and keeps def for the next round.
					if (is[i].available() > 0) {
						byte[] buf = new byte[is[i].available()];
						is[i].readFully(buf);
						txt[i] += (new String(buf)).replace('\r', ' ');
					}
					while ((nlidx = txt[i].indexOf('\n')) >= 0) {
						if (writelog) {
							MuiSystem.theErrorLog.postLog(errctx, args[0] + ": " + txt[i].substring(0, nlidx));
						}
						txt[i] = txt[i].substring(nlidx+1);
					}
				}
			}
			// A trailing line with no newline is logged once the process has ended.
			for (int i = 0; i < is.length; i++) {
				if ((txt[i].length() > 0) && writelog) {
					MuiSystem.theErrorLog.postLog(errctx, args[0] + ": " + txt[i]);
				}
			}
			return rc;
		} finally {
			for (int i = 0; i < is.length; i++) {
				if (is[i] != null) {
					is[i].close();
				}
			}
		}
	}
};
