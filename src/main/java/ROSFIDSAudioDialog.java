/*
 * Records, plays and saves audio clips through native WinPeer calls keyed by a handle, and ties
 * each clip to an image file by swapping a .tif or .bmp suffix for .wav. Button presses in
 * muiAction, the public play, record and recordSave calls, and the body of the monitor thread all
 * run while holding the dialog's lock, so handle and mode change under that one lock. setMode is
 * the only place that turns the mode into status text and button enabling. The monitor started by
 * the constructor polls ten times a second until dispose sets its flag, interrupts it and joins
 * it, and only then is the native handle closed.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.io.File;

class ROSFIDSAudioDialog extends MuiDialog implements MuiInputee, Runnable
{
    /**
     * Volatile because dispose reads it from a thread other than the monitor.
     */
    volatile Thread thrdmonitor;
    /**
     * Any nonzero value makes the monitor loop exit at its next check.
     */
    RefInt thrdflag = new RefIntVar(0);
    MuiNumInput ni_position;
    MuiNumInput ni_length;
    MuiNumInput ni_vol;
    MuiTextInput txt_status;
    MuiTextInput txt_filestatus;
    MuiTextInput txt_file;
    MuiTextInput txt_position;
    /**
     * Native audio handle; 0 means no clip is open, and every WinPeer call here except AudioOpen
     * takes it.
     */
    long handle = 0;
    int mode = 0;
    MuiButton btn_play;
    MuiButton btn_abort;
    MuiButton btn_end;
    MuiButton btn_record;
    MuiOnInput on_autoplay;
    EcapVU pic_vu;

    static final int CLOSED = 0;
    static final int RECORDING = 'r';
    static final int PLAYING = 'p';
    static final int WAITFORPLAY = 'P';
    static final int STOPPED = 's';

    /**
     * Set by doEnd when a recording ends without being saved under a name; recordSave then saves
     * under the name it receives.
     */
    boolean waitForSaveName;

    public ROSFIDSAudioDialog(MuiFrame frame, ImageVorkerVideo imagevorker)
	{
	super(frame, "Audio", false, 104);
	txt_position = new MuiTextInput(this, null, "Position", new RefStringVar(""), MuiStyle.intWidth,
				false, 3);
	txt_status = new MuiTextInput(this, null, "Audio Status", new RefStringVar(""), MuiStyle.intWidth,
				false, 3);
	txt_file = new MuiTextInput(this, null, "File", new RefStringVar(""), MuiStyle.intWidth,
				false, 3);
	txt_filestatus = new MuiTextInput(this, null, "File Status", new RefStringVar(""), MuiStyle.intWidth,
				false, 3);

	btn_play = new MuiButton(this, null, "Play/Replay");
	btn_abort = new MuiButton(this, null, "Abort");
	btn_end = new MuiButton(this, null, "End");
	btn_record = new MuiButton(this, null, "Record");

	// Starts at 1, so play opens and starts a clip at once; at 0, play only queues the name in
	// WAITFORPLAY.
	on_autoplay = new MuiOnInput(this, new RefIntVar(1), -1, 1, null, "Auto Play", true, true, 0);
	pic_vu = new EcapVU(this, 4.0, 15.0, 5.0, 0.0, 127.0);

	// Called before layout so that at start only Record is enabled.
	setMode(CLOSED);

	MuiBoxN input1 = new MuiBoxN("", new GridLayout(0,1));
	MuiBoxN info = new MuiBoxN("", new GridBagLayout());

	input1.add(btn_play);
	input1.add(btn_end);
	input1.add(btn_abort);
	input1.add(on_autoplay);

	AwtX.gridBagAdd(info, 0, -1, 1, 1, GridBagConstraints.EAST, txt_status);
	AwtX.gridBagAdd(info, 0, -1, 1, 1, GridBagConstraints.EAST, txt_position);
	AwtX.gridBagAdd(info, 0, -1, 1, 1, GridBagConstraints.EAST, txt_filestatus);
	AwtX.gridBagAdd(info, 0, -1, 1, 1, GridBagConstraints.EAST, txt_file);

	swingSetLayout(new BorderLayout());
	swingAdd("West", new MuiBorderPanel(input1, null, null, null, pic_vu));
	swingAdd("East", info);
	pack();
	setDefaultLocation();
	setVisible(true);

	// A daemon thread, so it does not keep the JVM running on its own.
	thrdmonitor = new Thread(MuiSystem.theDaemonThreadGroup, this, MuiSystem.theThreadNamePrefix + "-AudioClip");
	thrdmonitor.setDaemon(true);
	thrdmonitor.start();
	}

    public void dispose()
	{
	thrdflag.set(1);
	// Skips the join when dispose runs on the monitor thread itself, because a thread joining
	// itself would wait forever.
	if (thrdmonitor != null && thrdmonitor != Thread.currentThread())
	    {
	    try
		{
		thrdmonitor.interrupt();
		thrdmonitor.join();
		}
	    catch (InterruptedException ex)
		{
		}
	    }

        // The handle is closed only after the monitor has stopped, so run cannot use a closed
        // handle.
        if (handle != 0)
	   {
	   WinPeer.AudioClose(handle);
	   handle = 0;
	   }
	super.dispose();
	}

    public synchronized void muiAction(Object source, Object newValue, Object cbi)
	{
 	if (source.equals(btn_record))
	    record(null);
 
 	// In WAITFORPLAY no handle is open yet, so Play first opens the file queued in txt_file;
 	// otherwise it replays the open clip.
 	if (source.equals(btn_play))
	    if (mode == WAITFORPLAY)
		doOpenAndPlay(((RefString) txt_file.getTheVar()).get());
	    else
		doPlay();

	if (source.equals(btn_end))
	    {
	    // The position is read after stopping, so the display shows where the clip ended before
	    // doEnd saves a recording or stops playback.
	    WinPeer.AudioStop(handle);
	    doPosUpdate();
	    doEnd();
	    }

	if (source.equals(btn_abort))
	    {
	    // Abort closes without saving, so an unsaved recording is dropped and the file fields are
	    // cleared.
	    WinPeer.AudioStop(handle);
	    doClose();
	    }
	}

    private void doPosUpdate()
	{
	if (handle != 0)
	    {
	    int positions[] = new int[3];
	    WinPeer.AudioPositions(handle, positions);
	    // Positions come in milliseconds; while playing, the second value is appended, so 1500 and
	    // 4000 show as 1.50/4.00.
	    String s = MuiPeer.doubleToFF(positions[0]/1000.0, 2);
	    if (mode == PLAYING) s += "/" +
		MuiPeer.doubleToFF(positions[1]/1000.0, 2);
	    txt_position.setVar(new RefStringVar(s));
	    }
	}

    private void setMode(int newmode)
	{
	mode = newmode;
	switch (mode)
	    {
	    case CLOSED:
		txt_status.setVar(new RefStringVar(""));
		btn_play.setEnabled(false);
		btn_end.setEnabled(false);
		btn_abort.setEnabled(false);
		btn_record.setEnabled(true);
		pic_vu.setState(0.0);
		break;

	    case RECORDING:
		txt_status.setVar(new RefStringVar("Recording"));
		btn_play.setEnabled(false);
		btn_end.setEnabled(true);
		btn_abort.setEnabled(true);
		btn_record.setEnabled(false);
		break;

	    case PLAYING:
		txt_status.setVar(new RefStringVar("Playing"));
		btn_play.setEnabled(true);
		btn_end.setEnabled(true);
		btn_abort.setEnabled(false);
		btn_record.setEnabled(false);
		pic_vu.setState(0.0);
		break;

	    case WAITFORPLAY:
		txt_status.setVar(new RefStringVar("Wait for Play"));
		btn_play.setEnabled(true);
		btn_end.setEnabled(false);
		btn_abort.setEnabled(false);
		btn_record.setEnabled(true);
		pic_vu.setState(0.0);
		break;

	    case STOPPED:
		txt_status.setVar(new RefStringVar("Stopped"));
		btn_play.setEnabled(true);
		btn_end.setEnabled(false);
		btn_abort.setEnabled(false);
		btn_record.setEnabled(true);
		pic_vu.setState(0.0);
		break;
	    }
	}

    private void doOpenAndPlay(String fileName)
	{
	handle = WinPeer.AudioOpen(fileName);
	// On failure the handle stays 0 and the mode is unchanged.
	if (handle == 0)
	    {
	    ErrLog.postError(this,  new Frase("Can't load multimedia audio: " + fileName));
	    }
	else
	    {
	    txt_file.setVar(new RefStringVar(fileName));
	    txt_filestatus.setVar(new RefStringVar("Loaded"));
	    doPlay();
	    }
	}

    private void doPlay()
	{
	if (handle != 0)
	    {
	    // AudioPlay returning 0 counts as success.
	    if (WinPeer.AudioPlay(handle, -1) == 0) setMode(PLAYING);
	    else ErrLog.postError(this, new Frase("Can't play multimedia audio"));
	    }
	}

    private String doTiffToWave(String fileName)
	{
	if (fileName == null) return null;
	// The whole path is lowercased, so "C:/Img/A_0001.TIF" becomes "c:/img/a_0001.wav"; any other
	// suffix, or null, gives null, which callers take as "ignore".
	fileName = fileName.toLowerCase();
	if (!(fileName.endsWith(".tif") || fileName.endsWith(".bmp"))) return null;
	int len = fileName.length();
	fileName = fileName.substring(0,len-4) + ".wav";
	return fileName;
	}

    private void doEnd()
	{
	if (mode == RECORDING)
	    {
	    // The mode becomes STOPPED here, so the PLAYING check below does not also fire for a
	    // recording.
	    setMode(STOPPED);
	    String fileName = ((RefString) txt_file.getTheVar()).get();
	    // The name comes from record(name) or from recordSave calls made during the recording.
	    if (fileName.length() > 0)
		{
		(new File(fileName)).delete();
		if (WinPeer.AudioSave(handle, fileName) == 0)
		    {
		    txt_filestatus.setVar(new RefStringVar("Saved"));
		    return;
		    }
		// By now any older file of that name has been deleted, and control falls through to "Not
		// Saved" so that a later recordSave can retry.
		ErrLog.postError(this, new Frase("Can't save multimedia audio: " + fileName));
		}
	    // not saved yet; a later recordSave supplies the name
	    txt_filestatus.setVar(new RefStringVar("Not Saved"));
	    waitForSaveName = true;
	    }
	if (mode == PLAYING)
	    setMode(STOPPED);
	}

    private void doClose()
	{
	// Does nothing when no handle is open, which leaves a name queued by WAITFORPLAY in place.
	if (handle != 0)
	    {
	    WinPeer.AudioClose(handle);
	    handle = 0;
	    setMode(CLOSED);

	    txt_position.setVar(new RefStringVar(""));
	    txt_filestatus.setVar(new RefStringVar(""));
	    txt_file.setVar(new RefStringVar(""));
	    waitForSaveName = false;
	    }
	}

    /*
    Monitor loop: while playing or recording, update the position
    display, end the clip once the audio status reports completion,
    and while recording show the input level on the VU meter.
    */

    public void run()
	{
	// Runs at minimum priority so the polling does not compete with the rest of the program.
	Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
	for (;;)
	    {
	    try
		{
		// The interrupt from dispose cuts the sleep short, so the loop reaches this check without
		// waiting out the full 100 ms.
		if (thrdflag.get() != 0) break;
		// The first check avoids taking the lock while idle; the second, under the lock, catches a
		// handle closed by another thread in between.
		if (handle != 0)
		    synchronized (this)
			{
			if (handle != 0 &&
			    (mode == PLAYING || mode == RECORDING))
			    {
			    doPosUpdate();
			    // doEnd sets STOPPED, so later polls skip this clip.
			    if (WinPeer.AudioStatus(handle) > 0) doEnd();
			    if (mode == RECORDING)
				{
				int val[] = new int[1];
				WinPeer.AudioGetLevel(handle, val, 50);
				pic_vu.setState(val[0]);
				}
			    }
			}
		// An interrupt is ignored here and control loops back to the flag check.
		Thread.sleep(100);		// 10Hz reps
		}
	    catch (InterruptedException ex)
		{
		}
	    }
	}

    public synchronized void play(String name)
	{
	name = doTiffToWave(name);
	if (name == null) return;
	File f = new File(name);
	if (!f.exists()) return;
	// Returns when there is no matching .wav or it is already the current file, so repeated calls
	// for one image do not restart playback.
	if (((RefString) txt_file.getTheVar()).get().equals(name)) return;

	// An unsaved recording is closed here and its pending save is lost.
	doEnd();
	doClose();
	if (on_autoplay.getTheVar().get() == 0)
	    {
	    setMode(WAITFORPLAY);
	    txt_file.setVar(new RefStringVar(name));
	    txt_filestatus.setVar(new RefStringVar(""));
	    }
	else
	    {
	    doOpenAndPlay(name);
	    }
	}

    public synchronized void recordSave(String name)
	{
	name = doTiffToWave(name);
	if (name == null) return;

	// While recording with no name yet, the name is only stored, and doEnd saves under it when
	// recording ends.
	if (mode == RECORDING && ((RefString) txt_file.getTheVar()).get().equals("")){
	    txt_file.setVar(new RefStringVar(name));
	    return;
	    }

	if (handle != 0)
	    {
	    // A save happens only after a recording ended unsaved; otherwise the call does nothing.
	    if (waitForSaveName)
		{
		if (WinPeer.AudioSave(handle, name) != 0)
		    {
		    ErrLog.postError(this, new Frase("Can't save multimedia audio"));
		    }
		else
		    {
		    txt_file.setVar(new RefStringVar(name));
		    txt_filestatus.setVar(new RefStringVar("Saved"));
		    waitForSaveName = false;
		    }
		}
	    }
	}

    public synchronized void record(String name)
	{
	doEnd();
	doClose();
	txt_file.setVar(new RefStringVar(""));
	// A null name opens a handle for recording rather than for a file.
	handle = WinPeer.AudioOpen(null);
	if (handle == 0)
	    {
	    ErrLog.postError(this, new Frase("Can't open multimedia audio"));
	    return;
	    }

	if (WinPeer.AudioRecord(handle, 30000) == 0)
	    {
	    setMode(RECORDING);
	    // The converted name is stored so that doEnd saves there; without one, recordSave must
	    // supply a name later.
	    if (name != null && doTiffToWave(name) != null)
		txt_file.setVar(new RefStringVar(doTiffToWave(name)));
	    }
	else
	    {
	    ErrLog.postError(this, new Frase("Can't record multimedia audio"));
	    // Closing on failure resets the mode and fields to CLOSED.
	    doClose();
	    }
	}
}
