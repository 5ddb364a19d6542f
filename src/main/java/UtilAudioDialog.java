/*
 * Runs a non-modal dialog that creates, loads, records, plays and saves one audio clip through
 * native WinPeer calls on a long handle, with a volume input, position and length readouts and a
 * level meter. Button presses and file-dialog results arrive in muiAction, which acts on the clip
 * and then calls setMode to move between mode 0 (no clip), 'o', 's', 'p' and 'r', enabling the
 * buttons each allows. A daemon monitor thread polls every 50 ms to update the readouts. Both
 * threads hold thrdlock while touching handle or mode, and dispose stops the monitor before
 * closing the handle.
 */
import java.awt.BorderLayout;
import java.awt.FileDialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.WindowEvent;
import java.io.File;

class UtilAudioDialog
    extends MuiDialog
    implements MuiInputee, Runnable 
{
    MuiButton           btn_load;
    MuiButton           btn_new;
    MuiButton           btn_save;
    MuiButton           btn_record;
    MuiButton           btn_play;
    MuiButton           btn_stop;
    MuiNumInput         ni_position;
    MuiNumInput         ni_length;
    MuiNumInput         ni_vol;
    /**
     * 0 means no clip is open; each path that closes the clip sets it back to 0, which the monitor
     * checks before any native call.
     */
    long                handle = 0;
volatile Thread         thrdmonitor;
/**
 * Set by dispose; the monitor's loop ends once it reads true.
 */
volatile boolean        thrdflag = false;
/**
 * Guards handle and mode between the monitor's polling, the actions and dispose. It is not the
 * dialog itself, which the window system locks while it holds its tree lock that polling needs.
 */
final Object            thrdlock = new Object();
    int                 mode;
    EcapVU              pic_vu;
    Frase               mesgOpen;
    Frase               mesgRecord;
    Frase               mesgPlay;
    Frase               mesgLoad;
    Frase               mesgSave;
    MuiDialog           dlg_save;
    MuiDialog           dlg_load;

//
//  CONSTRUCTOR
//
    public UtilAudioDialog(MuiFrame host)
    {
    super(host, "Audio Clip", false, 100);
    MoiFrases   lxfe = new MoiFrases(getClass());
    setTitle(lxfe, "Audio Clip");
    mesgOpen        = lxfe.ferror("Can't open multimedia audio");
    mesgRecord      = lxfe.ferror("Can't record multimedia audio");
    mesgPlay        = lxfe.ferror("Can't play multimedia audio");
    mesgLoad        = lxfe.ferror("Can't load multimedia audio");
    mesgSave        = lxfe.ferror("Can't save multimedia audio");
    btn_load        = new MuiButton(this, lxfe, "Load Clip");
    btn_save        = new MuiButton(this, lxfe, "Save Clip");
    btn_new         = new MuiButton(this, lxfe, "New Clip");
    btn_record      = new MuiButton(this, lxfe, "Record Clip");
    btn_play        = new MuiButton(this, lxfe, "Play Clip");
    btn_stop        = new MuiButton(this, lxfe, "Stop Clip");
    ni_position     = new MuiNumInput(this, lxfe, "Position", null,
			new RefIntVar(0), null,
			new MoiStrLongScale(1), null,
			MuiStyle.intWidth, false, 43);
    ni_length       = new MuiNumInput(this, lxfe, "Length", null,
			new RefIntVar(0), null,
			new MoiStrLongScale(1), null,
			MuiStyle.intWidth, false, 43);
    ni_vol          = new MuiNumInput(this, lxfe, "Volume", null,
    			new RefIntVar(100),
    			new MoiConstraintLong(0,100),
    			new MoiStrLong(10),
                        new MoiIncDecLong(5),
			MuiStyle.intWidth,
			4259872);
    ni_vol.setUnits(lxfe, "%");
    pic_vu          = new EcapVU(this, 4.0, 20.0, 5.0, 0.0, 127.0);
    // Starts in mode 0, where only New and Load are enabled.
    setMode(0);
    MuiPanel  ctrpan = new MuiPanel(new GridLayout(0, 1));
    ctrpan.add(btn_new);
    ctrpan.add(btn_load);
    ctrpan.add(btn_record);
    ctrpan.add(btn_play);
    ctrpan.add(btn_stop);
    ctrpan.add(btn_save);
    MuiBoxN        panctr  = new MuiBoxN("", new GridBagLayout());
    AwtX.gridBagAdd(panctr, 0, -1, 1, 1, GridBagConstraints.EAST,
			ni_vol);
    AwtX.gridBagAdd(panctr, 0, -1, 1, 1, GridBagConstraints.EAST,
			ni_position);
    AwtX.gridBagAdd(panctr, 0, -1, 1, 1, GridBagConstraints.EAST,
			ni_length);
    AwtX.gridBagAdd(panctr, 0, -1, 1, 1, GridBagConstraints.EAST,
		GridBagConstraints.HORIZONTAL, pic_vu,
		MuiStyle.getScaledVerticalInsets());
    swingSetLayout(new BorderLayout());
    swingAdd("East", panctr);
    swingAdd("West", ctrpan);
    pack();
    setDefaultLocation();
    setVisible(true);
    // Started last, after every field the monitor reads has been set.
    thrdmonitor = new Thread(MuiSystem.theDaemonThreadGroup,
			this, MuiSystem.theThreadNamePrefix+"-AudioClip");
    thrdmonitor.setDaemon(true);
    thrdmonitor.start();
    }

    /**
     * The case labels cast chars to byte, which keeps these ASCII codes, so setMode('p') matches
     * its case. Mode 'r' leaves the meter alone because the monitor drives it while recording; an
     * unknown value only stores the mode.
     */
    private void  setMode(int newMode)
    {
    mode = newMode;
    switch (mode) {
	case  0:
		btn_record.setEnabled(false);
		btn_play.setEnabled(false);
		btn_stop.setEnabled(false);
		btn_save.setEnabled(false);
		btn_load.setEnabled(true);
		btn_new.setEnabled(true);
		ni_vol.setActive(false, 0);
		pic_vu.setState(0.0);
		break;
	case  (byte) 'o':
	case  (byte) 's':
		btn_record.setEnabled(true);
		btn_play.setEnabled(true);
		btn_load.setEnabled(true);
		btn_save.setEnabled(true);
		btn_new.setEnabled(true);
		btn_stop.setEnabled(false);
		ni_vol.setActive(false, 0);
		pic_vu.setState(0.0);
		break;
	case  (byte) 'p':
		ni_vol.setActive(true, 0);
		btn_load.setEnabled(false);
		btn_stop.setEnabled(true);
		btn_save.setEnabled(false);
		btn_new.setEnabled(false);
		btn_record.setEnabled(false);
		btn_play.setEnabled(false);
		pic_vu.setState(0.0);
		break;
	case  (byte) 'r':
		ni_vol.setActive(false, 0);
		btn_load.setEnabled(false);
		btn_stop.setEnabled(true);
		btn_save.setEnabled(false);
		btn_new.setEnabled(false);
		btn_record.setEnabled(false);
		btn_play.setEnabled(false);
		break;
	default:
		break;
	}
    }

//
//  Overridden methods.
//
    @Override
    public void  dispose()
    {
    // The flag is set before the interrupt, so a woken monitor sees it and leaves its loop. Join
    // is skipped on the monitor thread itself, since a thread cannot wait for itself. The join
    // runs outside the lock, which the monitor may be waiting for.
    thrdflag = true;
    if (thrdmonitor != null && thrdmonitor != Thread.currentThread()) {
	try {
	    thrdmonitor.interrupt();
	    thrdmonitor.join();
	} catch (InterruptedException iex) {
	}
    }
    // Runs after the monitor has been joined, so no poll can use the handle while it closes.
    synchronized (thrdlock) {
	if (handle != 0) {
	    WinPeer.AudioClose(handle);
	    handle = 0;
	}
    }
    super.dispose();
    }

    @Override
    public void  muiAction(Object source, Object actiontag, Object vec_args)
    {
    // The whole action holds the lock, so the monitor never polls a handle that is being closed or
    // replaced.
    synchronized (thrdlock) {
	if (XxapIpr.isDemoMode(true)) {
	    // Ignore.
	} else if (source.equals(ni_vol)) {
	    // Percent to the 0-65535 range in integer arithmetic: 50% becomes 50 × 65535 / 100 =
	    // 32767.
	    WinPeer.AudioSetVolume(handle, 
			(((RefInt) ni_vol.getTheVar()).get() * 65535) / 100);
	} else if (source.equals(btn_new)) {
	    // An open clip is closed and the mode reset first, so if AudioOpen then fails the dialog
	    // stays in mode 0 with no handle.
	    if (handle != 0) {
		WinPeer.AudioClose(handle);
		handle = 0;
		setMode(0);
	    }
	    handle = WinPeer.AudioOpen(null);
	    if (handle == 0)
		ErrLog.postError(this, mesgOpen);
	    else
		setMode('o');
	} else if (source.equals(btn_record)) {
	    // A nonzero result is a failure and leaves the mode unchanged.
	    if (WinPeer.AudioRecord(handle, 30000) != 0)
		ErrLog.postError(this, mesgRecord);
	    else
		setMode('r');
	} else if (source.equals(btn_play)) {
	    if (WinPeer.AudioPlay(handle, (((RefInt) ni_vol.getTheVar()).get() * 65535) / 100) != 0)
		ErrLog.postError(this, mesgPlay);
	    else {
		// posarr[2] is read back as the volume and converted to percent: 32767 × 100 / 65535 gives
		// 49, as integer division drops the fraction.
		int []            posarr = new int[3];
		WinPeer.AudioPositions(handle, posarr);
		ni_vol.setVar(new RefIntVar((posarr[2] * 100) / 65535));
		setMode('p');
	    }
	} else if (source.equals(btn_stop)) {
	    WinPeer.AudioStop(handle);
	    setMode('s');
	} else if (source instanceof MuiDialog
				&& (actiontag == null || actiontag instanceof WindowEvent)) {
	    // Closing a file dialog drops its reference, so the next Load or Save builds a new one.
	    if (source == dlg_load)
		dlg_load = null;
	    if (source == dlg_save)
		dlg_save = null;
	} else if (source.equals(btn_save)) {
	    if (dlg_save != null)
		dlg_save.setVisible(true);
	    else {
		dlg_save = new MuiFileInputDialog(this, this,
			new Frase(getTitle() + xTcs() + MuiFileInputDialog.xltMesgSave),
			getScriptTitle() + eTcs() + MuiFileInputDialog.engMesgSave,
			MuiFileInputDialog.xltMesgFileName, MuiFileInputDialog.engMesgFileName,
			FileDialog.SAVE, "Save",
			".wav", null, MuiSystem.theDefaultDirectory, 
			65536);
	    }
	} else if (source.equals(btn_load)) {
	    if (dlg_load != null)
		dlg_load.setVisible(true);
	    else {
		dlg_load = new MuiFileInputDialog(this, this,
			new Frase(getTitle() + xTcs() + MuiFileInputDialog.xltMesgLoad),
			getScriptTitle() + eTcs() + MuiFileInputDialog.engMesgLoad,
			MuiFileInputDialog.xltMesgFileName, MuiFileInputDialog.engMesgFileName,
			FileDialog.LOAD, "Load",
			".wav", null, MuiSystem.theDefaultDirectory, 
			65536);
	    }
	} else if (source instanceof MuiFileInputDialog
				&& actiontag instanceof Object[]) {
	    // Index 0 holds the chosen button label, matched against the "Load" and "Save" labels the
	    // dialogs were built with, and index 1 the file name.
	    String      fbtn = (String) ((Object[]) actiontag)[0];
	    String      fnam = (String) ((Object[]) actiontag)[1];
	    if (fbtn.equals("Load")) {
		if (handle != 0) {
		    WinPeer.AudioClose(handle);
		    handle = 0;
		    setMode(0);
		}
		handle = WinPeer.AudioOpen(fnam);
		if (handle == 0)
		    ErrLog.postError(this, mesgLoad);
		else
		    setMode('o');		    
	    }
	    // Any existing file is deleted before AudioSave writes the name; a failed delete, as for a
	    // missing file, is ignored.
	    if (fbtn.equals("Save")) {
		(new File(fnam)).delete();
		if (WinPeer.AudioSave(handle, fnam) != 0)
		    ErrLog.postError(this, mesgSave);
	    }
	}
    }
    }

    @Override
    public void  run()
    {
    // Minimum priority lets the 50 ms polling yield to other threads.
    Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
    int []     posarr = new int[3];
    while (!thrdflag) {
	try {
	    // Checked without the lock to avoid locking while no clip is open, then checked again
	    // inside because an action or dispose may have closed the handle in between.
	    if (handle != 0) {
		synchronized (thrdlock) {
		    if (handle != 0) {
			// A positive native status while playing or recording switches to 's'.
			if ((mode == 'p' || mode == 'r')
					&& WinPeer.AudioStatus(handle) > 0)
			    setMode('s');
			WinPeer.AudioPositions(handle, posarr);
			// Raw positions are divided by 100 for display, so 12345 shows as 123.
			ni_position.setVar(new RefIntVar(posarr[0] / 100));
			ni_length.setVar(new RefIntVar(posarr[1] / 100));
			if (mode == 'r') {
			    // Only while recording is the level read into posarr[0] for the meter.
			    WinPeer.AudioGetLevel(handle, posarr, 50);
			    pic_vu.setState(posarr[0]);
			}
		    }
		}
	    }
	    // dispose interrupts this sleep; the exception is swallowed and the loop test then sees
	    // thrdflag.
	    Thread.sleep(50);
	} catch (InterruptedException iex) {
	}
    }
    }
}
