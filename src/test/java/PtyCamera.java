/*
 * Starts python3 on a temporary script made of TERMINAL followed by the caller's camera script,
 * and keeps the process and the slave terminal's path for tests to open. The constructor also
 * loads the libraries and sets the daemon thread group, so a test that uses it needs no setup of
 * its own. Tests stop the process themselves.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
 * A camera played on a pseudo-terminal by a small python process, which prints the terminal's
 * name first; the camera controls reach it through the program's own RS-232 path
 * (RS232SerialControl, UtilPeer.rs232* on termios). The script given answers on master, the
 * raw camera end of the terminal, with os, sys and select imported.
 */
class PtyCamera
{
	/**
	 * Sets the master raw so the camera script sees bytes exactly as they were sent. The flush
	 * lets the first line reach readLine at once.
	 */
	static final String TERMINAL =
		  "import os, pty, sys, tty, select\n"
		+ "master, slave = pty.openpty()\n"
		+ "tty.setraw(master)\n"
		+ "print(os.ttyname(slave), flush=True)\n";

	final Process process;
	final String pty;

	PtyCamera(String script, String... args) throws Exception
	{
		xcaplnx.loadLibrarys(true, true);
		MuiSystem.theDaemonThreadGroup = new ThreadGroup("daemons");
		File file = File.createTempFile("camera", ".py");
		try (FileWriter w = new FileWriter(file)) { w.write(TERMINAL + script); }
		List<String> command = new ArrayList<String>(Arrays.asList("python3", file.getPath()));
		// Extra arguments become the script's sys.argv[1] onward; SerialControlTest passes its log
		// file this way.
		command.addAll(Arrays.asList(args));
		process = new ProcessBuilder(command).start();
		// Blocks until the script prints the slave's name, which is the path the port opens.
		pty = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
	}

	/* Opens the control's serial channel on this camera's terminal. */
	void connect(CameraControlRS232 control)
	{
		SerialControlParms port = control.getRS232Parms();
		port.open = 1;
		// The path goes in behind a leading \001 character, the same form that
		// RaptorFalconControlTest writes by hand.
		port.port = "\001" + pty;
		control.rs232open(port, true);
	}
}
