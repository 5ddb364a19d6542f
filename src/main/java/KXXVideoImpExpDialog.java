/*
 * Lets the user export the video setup of the units to one .fmt file, or import such a file back
 * into them, with the operation picked by a two-item selector. The constructor builds the
 * controls, shows the dialog and registers it as an observer of pxlib. Operation changes and pxlib
 * notifications rerun setMuiDisable, which reads unit 0's camera control mode to enable or clear
 * the serial-command options. Button presses reach muiAction, which calls apply to write or read
 * the file and may then dispose, which removes the observer.
 */
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Observable;
import java.util.Observer;

class KXXVideoImpExpDialog extends MuiDialog implements MuiInputee, Observer{
Kpxlib pxlib;
VideoImageObj imageobj;
MuiFileInput fi_pathname;
MuiStdBtn btn_std;
MuiDoxInput dox_op;
MuiOnInput on_savecamlinkserial, on_savei2cserial, on_savespiserial,
			on_loadcamlinkserial, on_loadi2cserial, on_loadspiserial;
boolean doexport;

public KXXVideoImpExpDialog(MuiFrame p_theframe, Kpxlib p_pxlib, VideoImageObj p_imageobj, boolean p_doexport){
super(p_theframe, p_imageobj.getName()+" "+"Video Setup Import/Export", false, 100);
MoiFrases frases = new MoiFrases(this.getClass());
String nm = p_imageobj.getName();
// Cuts the name before the board unit noun, but only when the noun is found past the start: with
// name "Cam Unit 1" and noun "Unit" the index is 4 and the title uses "Cam"; a match at index 0
// leaves the name whole.
if (nm.indexOf(p_pxlib.getBoardUnitNoun()) > 0)
	nm = nm.substring(0, nm.indexOf(p_pxlib.getBoardUnitNoun())).trim();
setNameTitleSpc(nm, frases, "Video Setup Import/Export");
this.init(p_pxlib, p_imageobj, p_doexport, frases);
}

private void init(Kpxlib p_pxlib, VideoImageObj p_imageobj, boolean p_doexport, MoiFrases frases){
imageobj = p_imageobj;
pxlib = p_pxlib;
// The selector value is 101 for the export item and 105 for the import item; apply switches on the
// same two values.
dox_op = new MuiDoxInput(this, new RefIntVar(p_doexport ? 101 : 105), -1, true, 0);
dox_op.addItem(frases, "Export Video Setup", 101, p_doexport);
dox_op.addItem(frases, "Import Video Setup", 105, !p_doexport);
on_savecamlinkserial = new MuiOnInput(this, new RefIntVar(1), 1, 1, frases, "Include Camera Link Serial Commands", true, true, 16);
on_savei2cserial = new MuiOnInput(this, new RefIntVar(1), 1, 1, frases, "Include I\u00b2C Commands", true, true, 16);
on_savespiserial = new MuiOnInput(this, new RefIntVar(1), 1, 1, frases, "Include SPI Commands", true, true, 16);
on_loadcamlinkserial = new MuiOnInput(this, new RefIntVar(1), 1, 1, frases, "Include Camera Link Serial Commands", true, true, 16);
on_loadi2cserial = new MuiOnInput(this, new RefIntVar(1), 1, 1, frases, "Include I\u00b2C Commands", true, true, 16);
on_loadspiserial = new MuiOnInput(this, new RefIntVar(1), 1, 1, frases, "Include SPI Commands", true, true, 16);
fi_pathname = new MuiFileInput(
	this,
	this,
	new RefStringVar(""),
	frases,
	MuiStyle.allowFileBrowselessEntry() ? "File Name" : "",
	"File Name",
	frases,
	"Import/Export Video Setup",
	MuiStyle.allowFileBrowselessEntry(),
	MuiStyle.strWidth,
	0,
	p_doexport ? 1 : 0,
	MuiStyle.allowFileBrowselessEntry() ? 0 : 65536,
	".fmt", 
	MuiSystem.theDefaultDirectory);

if (MuiStyle.allowFileBrowselessEntry())
	btn_std = new MuiStdBtn(this, 11);
else btn_std = new MuiStdBtn(this, 10);

// Must run after the option inputs exist, since it enables or clears them.
setMuiDisable();

MuiBoxN boxOps = new MuiBoxN(frases, "Operations", new BorderLayout());
boxOps.add("Center", dox_op);
MuiBoxN boxParams = new MuiBoxN(frases, "Parameters", new GridBagLayout());
// The file field is left out only for an export without browseless entry; apply then asks for the
// path with a file dialog.
if (!p_doexport || MuiStyle.allowFileBrowselessEntry())AwtX.gridBagAdd(boxParams, 0, -1, 1, 1, GridBagConstraints.WEST, fi_pathname);

if (p_doexport){
	AwtX.gridBagAdd(boxParams, 0, -1, 1, 1, GridBagConstraints.WEST, on_savecamlinkserial, MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd(boxParams, 0, -1, 1, 1, GridBagConstraints.WEST, on_savei2cserial);
	AwtX.gridBagAdd(boxParams, 0, -1, 1, 1, GridBagConstraints.WEST, on_savespiserial);
	}
swingSetLayout(new BorderLayout());
swingAdd("West", boxOps);
if (!p_doexport || MuiStyle.allowFileBrowselessEntry())swingAdd("Center", boxParams);
swingAdd("South", btn_std);
pack();
setDefaultLocation();
setVisible(true);
pxlib.addObserver(this);
// Import without browseless entry opens the browser at once; a cancelled browse leaves the path
// empty, which muiAction answers by closing the dialog.
if (!p_doexport && (!MuiStyle.allowFileBrowselessEntry()))fi_pathname.doBrowse();
}

public void dispose(){
pxlib.deleteObserver(this);
super.dispose();
}

private void getMuiInput(){
}

/**
 * Only unit 0's state is read; if that read throws or unit 0 has no image object, all three modes
 * stay false and every option is cleared to 0.
 */
private void setMuiDisable(){
boolean camlinkserialmode, i2cserialmode, spiserialmode;
VideoImageObj tempimageobj;
camlinkserialmode = i2cserialmode = spiserialmode = false;
try{
	tempimageobj = pxlib.getImageObj(0);
	if (tempimageobj != null){
		Kpxvidstate state = new Kpxvidstate();
		pxlib.getState(0, 31232 + tempimageobj.getDefineState(), state);
		// camera control modes: 4 Camera Link serial, 2 I2C, 5 SPI
		camlinkserialmode = state.camcntl.cntlmode == 4;
		i2cserialmode = state.camcntl.cntlmode == 2;
		spiserialmode = state.camcntl.cntlmode == 5;
		}
	}
catch (JpxerrnoException err){}
on_savecamlinkserial.setActive(camlinkserialmode, 0);
on_savei2cserial.setActive(false, i2cserialmode ? 3 : 0);
on_savespiserial.setActive(false, spiserialmode ? 3 : 0);
if (!camlinkserialmode)on_savecamlinkserial.updateVar(0);
if (!i2cserialmode)on_savei2cserial.updateVar(0);
if (!spiserialmode)on_savespiserial.updateVar(0);
}

private void apply(){
VideoImageObj tempimageobj;
String pathname = fi_pathname.getTheVar().get(), cmnts;
// An empty path falls back to a file dialog, whose mode is 0 for import (105) and 1 for anything
// else; an empty answer posts an error and nothing is done.
if (pathname.length() == 0)pathname = MuiFileDialog.askFileName(getFrame(), fi_pathname.getBrowseTitle(),
	MuiSystem.theDefaultDirectory, dox_op.getTheVar().get() == 105 ? 0 : 1,
	".fmt");
if (pathname.length() == 0){
	ErrLog.postNoFileName(this);
	return;
	}
try{
	Kpxvidstate state = new Kpxvidstate();
	// The button stays inactive while the file is worked on and is turned back on in the finally
	// block, even when an error ends the work.
	btn_std.setActive(false, 0);
	switch (dox_op.getTheVar().get()){
		case 101:
			int i;
			cmnts = "";
			Frame theframe = AwtX.mainFrameOf(this);
			// The file comment starts with the main frame title, with the registered-sign
			// character spelled "(r)", then adds the library and driver ids; a failed device query
			// is ignored, so the export still goes on with the title alone.
			if (theframe != null)cmnts = StringX.replace(theframe.getTitle(), "\u00ae", "(r)");
			try{
				Kpxdevinfo devinfo = new Kpxdevinfo();
				pxlib.getDevInfo(1 << imageobj.getUnitID(), 0, devinfo);
				cmnts += "\n" + devinfo.libraryid;
				cmnts += "\n" + devinfo.driverid;
				}
			catch (JpxerrnoException err){}
			for (i = 0; i < pxlib.nUnits(); i++){
				tempimageobj = pxlib.getImageObj(i);
				// Unit 0 is always tried; later units stop the loop at the first missing image
				// object or one whose define state is 0.
				if (tempimageobj == null || (i != 0 && tempimageobj.getDefineState() == 0))break;
				pxlib.getState(0, 31232 + tempimageobj.getDefineState(), state);
				if (state.camcntl.cntlmode == 4){
					if (on_savecamlinkserial.getTheVar().get() == 0){
						// With the Camera Link option cleared, an empty camera-control record
						// replaces the one read, so no serial commands reach the file.
						state.camcntl = new Kpxcamcntl();
						}
					}
				// The first unit truncates the file ("w") and each later unit appends ("a"), so
				// one file holds all exported units in order.
				pxlib.exportStateCopy(0, 31232 + tempimageobj.getDefineState(), state, 0, pathname, (i == 0) ? "w" : "a", cmnts, null);
				fi_pathname.addHistory(pathname);
				}
			break;
		case 105:
			for (i = 0; i < pxlib.nUnits(); i++){
				tempimageobj = pxlib.getImageObj(i);
				if (tempimageobj == null || (i != 0 && tempimageobj.getDefineState() == 0))break;
				try{
					pxlib.importStateCopy(0, 31232 + tempimageobj.getDefineState(), state, 0, pathname, null);
					pxlib.defineState(0, 31232 + tempimageobj.getDefineState(), state);
					fi_pathname.addHistory(pathname);
					}
				catch (JpxerrnoException err1){
					ErrLog.post(this, err1);
					continue;
					}
				if (state.camcntl.cntlmode == 2
						|| state.camcntl.cntlmode == 5){
					try{
						pxlib.setCameraConfig(tempimageobj.getVideoControlMap(), 0, 0, state);
						}
					catch (JpxerrnoException err2){
						ErrLog.post(this, err2);
						}
					}
				if (state.camcntl.cntlmode == 4){
					// The unit's video control map goes into the last slot of rsvd2 before
					// observers get the camera-control record, so they can tell which unit it
					// belongs to.
					state.camcntl.rsvd2[state.camcntl.rsvd2.length-1] = tempimageobj.getVideoControlMap();
					pxlib.setChanged();
					pxlib.notifyObservers(state.camcntl);
					}
				else if (state.camcntl.cntlmode == 2
					|| state.camcntl.cntlmode == 5){
					state.camcntl.rsvd2[state.camcntl.rsvd2.length-1] = tempimageobj.getVideoControlMap();
					pxlib.setChanged();
					pxlib.notifyObservers(state.camcntl);
					}
				}
			// Sent once after all units are done, followed by reconfiguring every unit that has an
			// image object.
			pxlib.setChanged();
			pxlib.notifyObservers("formatChanged");
			for (i = 0; i < pxlib.nUnits(); i++){
				tempimageobj = pxlib.getImageObj(i);
				if (tempimageobj != null)tempimageobj.reconfigure();
				}
			break;
		default:
			break;
		}
	}
catch (JpxerrnoException err){
	ErrLog.post(this,err);
	}
finally{
	btn_std.setActive(true, 0);
	}
}

public void muiAction(Object source, Object value, Object eventobj){
if (source == fi_pathname && !doexport
		&& !MuiStyle.allowFileBrowselessEntry() && fi_pathname.getTheVar().get().length() == 0){
	dispose();
	return;
	}
if (source.equals(dox_op)){
	getMuiInput();
	setMuiDisable();
	}
else if (source instanceof MuiInput)getMuiInput();
if (source.equals(btn_std) && value instanceof Integer)
	switch (((Integer)value).intValue()){
		// Value 8 applies then closes, 1 applies and keeps the dialog open, 2 only closes.
		case 8:apply();dispose();break;
		case 2:dispose();break;
		case 1:apply();break;
		}
}

public void update(Observable observable, Object obj){
if (observable == pxlib){
	// Any other notification from pxlib only refreshes the option enablement.
	if (obj instanceof String && ((String)obj).equals("close"))dispose();
	else setMuiDisable();
	}
}
}
