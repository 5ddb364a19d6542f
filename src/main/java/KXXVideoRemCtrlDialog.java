/*
 * Runs a background thread that polls for a chosen .scr file; each time it appears, its video
 * state is imported and defined for the dialog's unit, observers hear "formatChanged", units with
 * an image object are reconfigured, and the file is deleted. Buttons start, stop or close the
 * watcher. Stopping clears a volatile flag that the loop checks, interrupts the thread and deletes
 * the watched file. dispose and finalize do the same, and a "close" notice from pxlib disposes the
 * dialog.
 */
import java.awt.BorderLayout;
import java.util.Observable;
import java.util.Observer;

class KXXVideoRemCtrlDialog extends MuiDialog implements Runnable, MuiInputee, Observer{
protected Kpxlib pxlib;

protected MuiStdBtn btn_std;
protected MuiFileInput fi_pathname;
protected MuiTextInput txt_status;
protected String mesgWaiting, mesgRunning;

protected VideoImageObj imageobj;

protected volatile Thread thrd;
/**
 * Read by run on every pass; clearing it is what ends the polling loop.
 */
protected volatile boolean thrdflag;


public KXXVideoRemCtrlDialog(MuiFrame p_theframe, Kpxlib p_pxlib, VideoImageObj p_imageobj){
super(p_theframe, p_imageobj.getName()+" "+"Video Remote Control", false, 100);
MoiFrases frases = new MoiFrases(this.getClass());
thrdflag = false;
setNameTitleSpc(p_imageobj.getName(), frases, "Video Remote Control");
imageobj = p_imageobj;
pxlib = p_pxlib;
fi_pathname = new MuiFileInput(
	this, 
	this,
	new RefStringVar(""),
	frases,
	"Wait/Exec/Delete File",
	null,
	null,
	null,
	true,
	MuiStyle.strWidth,
	0,
	1,
	0,
	".scr",
	MuiSystem.theDefaultDirectory);
txt_status = new MuiTextInput(null, frases, "Status", new RefStringVar(""), MuiStyle.intWidth, false, 3);
btn_std = new MuiStdBtn(this, 16418);
mesgWaiting = frases.xyz("Waiting");
mesgRunning = frases.xyz("Running");

swingSetLayout(new BorderLayout());
swingAdd("North", new MuiBox1("", fi_pathname));
swingAdd("Center", new MuiBox1("", new MuiFlowPanel(txt_status)));
swingAdd("South", new MuiBox1("", btn_std));

pack();
reset();
setDefaultLocation();
setVisible(true);
pxlib.addObserver(this);
}

protected void getMuiInput(){
}

protected synchronized void reset(){
btn_std.setForeground1(32, MuiStyle.activityhighlightColor);
btn_std.setForeground1(16384, MuiStyle.foreColor);
fi_pathname.setActive(true, 0);
txt_status.setVar(new RefStringVar(""));
}

protected synchronized void start(){
if (fi_pathname.getTheVar().get().length() == 0){
	MuiSystem.theErrorLog.postError(this,  new Frase(MuiFileInputDialog.xltMesgNoFileName));
	return;
	}
btn_std.setForeground1(16384, MuiStyle.activityhighlightColor);
btn_std.setForeground1(32, MuiStyle.foreColor);
// The disabled file field marks a running watcher; muiAction checks it, so button 16384 does
// nothing while the thread runs.
fi_pathname.setActive(false, 0);
thrdflag = true;
thrd = new Thread(MuiSystem.theDaemonThreadGroup, this, MuiSystem.theThreadNamePrefix+"-VideoRemoteControl");
thrd.setDaemon(true);
thrd.start();
}

protected synchronized void stop1(){
(new MoiFile(fi_pathname.getTheVar().get())).delete();
txt_status.setVar(new RefStringVar(""));
}

/**
 * join waits at most 100 ms, so the thread may still be finishing when this returns; the loop only
 * exits after its next flag check.
 */
protected void stopp(){
Thread thrd = this.thrd;
thrdflag = false;
if (thrd != null && thrd != Thread.currentThread()){
	for (;;){
		thrdflag = false;
		try{
			thrd.interrupt();
			thrd.join(100);
			break;
			}
		catch (InterruptedException err){
			}
		}
	}
}

public void dispose(){
pxlib.deleteObserver(this);
stopp();
stop1();
super.dispose();
}

protected void finalize()throws Throwable{
stopp();
stop1();
super.finalize();
}

public void muiAction(Object source, Object value, Object eventobj){
if (source instanceof MuiInput){
	getMuiInput();
	return;
	}
if (!source.equals(btn_std) || !(value instanceof Integer))return;
switch (((Integer)value).intValue()){
	case 32:
		synchronized (this){
			stopp();
			stop1();
			reset();
			}
		break;
	case 2:
		synchronized (this){
			stopp();
			stop1();
			reset();
			}
		dispose();
		break;
	case 16384:
		synchronized (this){
			if (!fi_pathname.isEnabled())break;
			stopp();
			stop1();
			reset();
			start();
			}
		break;
	default:
		break;
	}
}

public void run(){
// The path is read once, so edits made after start have no effect on this thread.
MoiFile moifile = new MoiFile(fi_pathname.getTheVar().get());
// 4 is one step below Java's normal thread priority of 5.
Thread.currentThread().setPriority(4);
while (thrdflag){
	txt_status.setVar(new RefStringVar(mesgWaiting));
	if (!moifile.exists()){
		sleep(25);
		continue;
		}
	txt_status.setVar(new RefStringVar(mesgRunning));
	try{
		Kpxvidstate state = new Kpxvidstate();
		pxlib.importStateCopy(0, 31232, state, 0, moifile.getAbsolutePath(), null);
		pxlib.defineState(0, 31232+imageobj.getDefineState(), state);
		pxlib.setChanged();
		pxlib.notifyObservers("formatChanged");
		for (int i = 0; i < pxlib.nUnits(); i++)
			if (pxlib.getImageObj(i) != null)pxlib.getImageObj(i).reconfigure();
		}
	catch (JpxerrnoException err){
		ErrLog.post(this, err);
		}
	// The file is deleted even after a failed import, so a bad file is not retried in a loop.
	moifile.delete();
	} 
}

/**
 * Swallows the interrupt, so an interrupt from stopp only cuts the 25 ms wait short and the loop
 * then sees the cleared flag.
 */
protected void sleep(int millisecs){
try {
	Thread.sleep(millisecs);
	} 
catch(InterruptedException e){}
}

public void update(Observable observable, Object obj){
if (observable == pxlib){
	if (obj instanceof String && ((String)obj).equals("close"))dispose();
	}
}
}
