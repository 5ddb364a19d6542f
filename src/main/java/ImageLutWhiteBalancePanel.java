/*
 * Builds a panel of per-channel black and bright reference inputs, two balance-mode lists and a
 * gamma input, and turns them into a lookup table for the image's current buffer. The constructor
 * rescales the stored references to the LUT's bit depth, creates widgets bound to copies of the
 * frame parameters and lays them out. Widget changes go through muiAction into getMuiInput, which
 * copies values back into frame.parms, and then into apply, which rebuilds the red, green and blue
 * LUT slices from those parameters. The standard button can start run on a separate thread to
 * measure references from the picked area, push them into the widgets with setMuiInput and call
 * apply.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.event.WindowEvent;
import java.awt.GridBagConstraints;

class ImageLutWhiteBalancePanel extends MuiPanel implements MuiInputee, Runnable {
	ImageLutFrame frame;
	/**
	 * Index 0, 1 and 2 hold the red, green and blue inputs, matching the order of dlbDarkValue and
	 * dlbLightValue.
	 */
	MuiNumInput ni_darkvalue[] = new MuiNumInput[3];
	MuiNumInput ni_lightvalue[] = new MuiNumInput[3];
	MuiNumInput ni_gamma;
	MuiListInput lst_darkmode;
	MuiListInput lst_lightmode;
	MuiDoxInput dox_op;
	MuiStdBtn btn_std;
	AOIDescriptionBox box_aoi;
	/**
	 * Kept while the pick dialog exists so that a later request shows it again; cleared when the
	 * dialog sends a WindowEvent.
	 */
	ImageAOIPickDialog dlg_aoi;
	/**
	 * Area chosen through dlg_aoi; run measures references from the image this builds.
	 */
	ImageAOI1 ipaoi1;
	Frase mesgErr1;

	public ImageLutWhiteBalancePanel(ImageLutFrame f){
		int imax;
		this.frame=f;
		MoiFrases nls=new MoiFrases(getClass());
		mesgErr1=nls.ferror("Reference extraction requires RGB color space");

		ipaoi1=f.imagevorker.getDefaultAOI(8196,false);

		// retrieve image max
		Jpximage ip=null;
		imax=0;
		try {
			ip = frame.imageobj.getLut(frame.imagevorker.getCurrentBuffer());
			if(ip!=null){
				imax=IntX.mask(ip.d.i_bitsused);
				int nb=ip.d.i_bitsused;
				// The stored references were recorded for dlbForBits bits, so they are shifted to
				// the LUT's depth: a value of 200 at 8 bits becomes 800 at 10 bits, and 800 at 10
				// bits becomes 200 at 8 bits.
				if(nb<frame.parms.dlbForBits) {
					frame.parms.dlbDarkValue[0] >>= (frame.parms.dlbForBits-nb);
					frame.parms.dlbDarkValue[1] >>= (frame.parms.dlbForBits-nb);
					frame.parms.dlbDarkValue[2] >>= (frame.parms.dlbForBits-nb);
					frame.parms.dlbLightValue[0] >>= (frame.parms.dlbForBits-nb);
					frame.parms.dlbLightValue[1] >>= (frame.parms.dlbForBits-nb);
					frame.parms.dlbLightValue[2] >>= (frame.parms.dlbForBits-nb);
				}
				if(nb>frame.parms.dlbForBits) {
					frame.parms.dlbDarkValue[0] <<= (nb-frame.parms.dlbForBits);
					frame.parms.dlbDarkValue[1] <<= (nb-frame.parms.dlbForBits);
					frame.parms.dlbDarkValue[2] <<= (nb-frame.parms.dlbForBits);
					frame.parms.dlbLightValue[0] <<= (nb-frame.parms.dlbForBits);
					frame.parms.dlbLightValue[1] <<= (nb-frame.parms.dlbForBits);
					frame.parms.dlbLightValue[2] <<= (nb-frame.parms.dlbForBits);
				}
				// Recording the new depth stops the next panel from shifting the same values
				// again.
				if (nb != frame.parms.dlbForBits) frame.parms.dlbForBits = nb;
				frame.parms.setLutDataFromPximage(ip);
			}
		} finally {
			if(ip!=null) ip.destruct();
		}

		// create widgets
		box_aoi = new AOIDescriptionBox(ipaoi1,"");
		// Each input is bound to a new RefIntVar holding the parameter's current value, so edits
		// reach frame.parms only when getMuiInput reads them back; black references range over
		// 0..imax-1 and bright ones over 0..imax.
		ni_darkvalue[0]=new MuiNumInput(this,nls,"Red Black Reference",null,new RefIntVar(frame.parms.dlbDarkValue[0]),new MoiConstraintLong(0,imax-1),new MoiStrLong(10),new MoiIncDecLong(1),MuiStyle.intWidth,-1069481984);
		ni_darkvalue[1]=new MuiNumInput(this,nls,"Green Black Reference",null,new RefIntVar(frame.parms.dlbDarkValue[1]),new MoiConstraintLong(0,imax-1),new MoiStrLong(10),new MoiIncDecLong(1),MuiStyle.intWidth,-1069481984);
		ni_darkvalue[2]=new MuiNumInput(this,nls,"Blue Black Reference",null,new RefIntVar(frame.parms.dlbDarkValue[2]),new MoiConstraintLong(0,imax-1),new MoiStrLong(10),new MoiIncDecLong(1),MuiStyle.intWidth,-1069481984);
		ni_lightvalue[0]=new MuiNumInput(this,nls,"Red Bright Reference",null,new RefIntVar(frame.parms.dlbLightValue[0]),new MoiConstraintLong(0,imax),new MoiStrLong(10),new MoiIncDecLong(1),MuiStyle.intWidth,-1069481984);
		ni_lightvalue[1]=new MuiNumInput(this,nls,"Green Bright Reference",null,new RefIntVar(frame.parms.dlbLightValue[1]),new MoiConstraintLong(0,imax),new MoiStrLong(10),new MoiIncDecLong(1),MuiStyle.intWidth,-1069481984);
		ni_lightvalue[2]=new MuiNumInput(this,nls,"Blue Bright Reference",null,new RefIntVar(frame.parms.dlbLightValue[2]),new MoiConstraintLong(0,imax),new MoiStrLong(10),new MoiIncDecLong(1),MuiStyle.intWidth,-1069481984);
		// Gamma is kept in hundredths, from 1 to 1000; apply treats 100 as no change.
		ni_gamma=new MuiNumInput(this,nls,"Gamma",null,new RefIntVar(frame.parms.dlbGamma),new MoiConstraintLong(1,1000),new MoiStrLongScale(2),new MoiIncDecLong(10),MuiStyle.intWidth,-1069481984);
		lst_darkmode=new MuiListInput(this,new RefIntVar(frame.parms.dlbDarkMode),nls,"Black Balance to",MuiStyle.intWidth,true,0);
		// The item characters are the values dlbDarkMode takes and match the cases of apply's dark
		// switch.
		lst_darkmode.addItem(nls,"Minimum",'<');
		lst_darkmode.addItem(nls,"Maximum",'>');
		lst_darkmode.addItem(nls,"Average",'a');
		lst_darkmode.addItem(nls,"Min Pixel Value",'0');
		lst_lightmode=new MuiListInput(this,new RefIntVar(frame.parms.dlbLightMode),nls,"Bright Balance to",MuiStyle.intWidth,true,0);
		lst_lightmode.addItem(nls,"Minimum",'<');
		lst_lightmode.addItem(nls,"Maximum",'>');
		lst_lightmode.addItem(nls,"Average",'a');
		lst_lightmode.addItem(nls,"Max Pixel Value",'0');
		// The choice made here decides whether run writes measured values to the bright references
		// ('l') or to the black ones.
		dox_op=new MuiDoxInput(this,new RefIntVar(frame.parms.dlbOp),-1,true,0);
		dox_op.addItem(nls,"Extract Bright Reference",'l',true);
		dox_op.addItem(nls,"Extract Black Reference",'d',true);
		btn_std=new MuiStdBtn(this,5);
		// Reading the widgets back right away makes frame.parms match what the widgets hold before
		// any event arrives.
		getMuiInput();
		setDisable();
		// layout
		MuiBoxN p1=new MuiBoxN(nls,"Reference",new GridBagLayout());
		AwtX.gridBagAdd(p1,0,-1,1,1,GridBagConstraints.EAST,ni_darkvalue[0]);
		AwtX.gridBagAdd(p1,0,-1,1,1,GridBagConstraints.EAST,ni_darkvalue[1]);
		AwtX.gridBagAdd(p1,0,-1,1,1,GridBagConstraints.EAST,ni_darkvalue[2]);
		AwtX.gridBagAdd(p1,0,-1,1,1,GridBagConstraints.EAST,lst_darkmode);
		AwtX.gridBagAdd(p1,0,-1,1,1,GridBagConstraints.EAST,ni_lightvalue[0]);
		AwtX.gridBagAdd(p1,0,-1,1,1,GridBagConstraints.EAST,ni_lightvalue[1]);
		AwtX.gridBagAdd(p1,0,-1,1,1,GridBagConstraints.EAST,ni_lightvalue[2]);
		AwtX.gridBagAdd(p1,0,-1,1,1,GridBagConstraints.EAST,lst_lightmode);
		AwtX.gridBagAdd(p1,0,-1,1,1,GridBagConstraints.EAST,ni_gamma);
		MuiBoxN p2=new MuiBoxN(nls,"Extraction",new BorderLayout());
		p2.add("North",new MuiBox1(nls,"Operations",dox_op));
		p2.add("South",new MuiBorderPanel(box_aoi,null,null,null,btn_std));
		swingSetLayout(new BorderLayout());
		swingAdd("West",p1);
		swingAdd("East",p2);
	}
	private void setDisable() {
	}
	/**
	 * Copies every widget's value into frame.parms; apply and run read only frame.parms, so this
	 * must run before apply whenever a widget changes.
	 */
	private void getMuiInput() {
		frame.parms.dlbDarkValue[0]=((RefInt)ni_darkvalue[0].getTheVar()).get();
		frame.parms.dlbDarkValue[1]=((RefInt)ni_darkvalue[1].getTheVar()).get();
		frame.parms.dlbDarkValue[2]=((RefInt)ni_darkvalue[2].getTheVar()).get();
		frame.parms.dlbLightValue[0]=((RefInt)ni_lightvalue[0].getTheVar()).get();
		frame.parms.dlbLightValue[1]=((RefInt)ni_lightvalue[1].getTheVar()).get();
		frame.parms.dlbLightValue[2]=((RefInt)ni_lightvalue[2].getTheVar()).get();
		frame.parms.dlbGamma=((RefInt)ni_gamma.getTheVar()).get();
		frame.parms.dlbDarkMode=lst_darkmode.getTheVar().get();
		frame.parms.dlbLightMode=lst_lightmode.getTheVar().get();
		frame.parms.dlbOp=dox_op.getTheVar().get();
		}
	/**
	 * Pushes frame.parms into the widgets by giving each one a new RefIntVar; run uses this after
	 * it overwrites references.
	 */
	private void setMuiInput() {
		for(int l=0;l<3;l++) {
			ni_darkvalue[l].setVar(new RefIntVar(frame.parms.dlbDarkValue[l]));
			ni_lightvalue[l].setVar(new RefIntVar(frame.parms.dlbLightValue[l]));
			}
		ni_gamma.setVar(new RefIntVar(frame.parms.dlbGamma));
		lst_darkmode.setVar(new RefIntVar(frame.parms.dlbDarkMode));
		lst_lightmode.setVar(new RefIntVar(frame.parms.dlbLightMode));
		dox_op.setVar(new RefIntVar(frame.parms.dlbOp));
		}
	/**
	 * Rebuilds the LUT of the current buffer from frame.parms. The black and bright targets come
	 * from the modes: the minimum, maximum or integer average of the three channel references, or
	 * 0 and the LUT maximum for the pixel-value modes. Because it is synchronized, it cannot
	 * overlap muiAction or another apply.
	 */
	private synchronized void apply() {
		Jpximage ip=null,ipw=null;
		Object tok=null;
		try {
			ip = frame.imageobj.getLut(frame.imagevorker.getCurrentBuffer());
			if(ip==null) return;
			ipw = new Jpximage();
			tok=frame.imageobj.startLutModify();
			int m=IntX.mask(ip.d.i_bitsused);
			String sm=Integer.toString(m);
			int dark=0,light=0;
			// dark target
			switch(frame.parms.dlbDarkMode) {
			case '0':
				dark=0;
				break;
			case '<':
				dark=Math.min(frame.parms.dlbDarkValue[0],Math.min(frame.parms.dlbDarkValue[1],frame.parms.dlbDarkValue[2]));
				break;
			case '>':
				dark=Math.max(frame.parms.dlbDarkValue[0],Math.max(frame.parms.dlbDarkValue[1],frame.parms.dlbDarkValue[2]));
				break;
			case 'a':
				dark=(frame.parms.dlbDarkValue[0]+frame.parms.dlbDarkValue[1]+frame.parms.dlbDarkValue[2])/3;
				break;
			}
			// light target
			switch(frame.parms.dlbLightMode) {
			case '0':
				light=m;
				break;
			case '<':
				light=Math.min(frame.parms.dlbLightValue[0],Math.min(frame.parms.dlbLightValue[1],frame.parms.dlbLightValue[2]));
				break;
			case '>':
				light=Math.max(frame.parms.dlbLightValue[0],Math.max(frame.parms.dlbLightValue[1],frame.parms.dlbLightValue[2]));
				break;
			case 'a':
				light=(frame.parms.dlbLightValue[0]+frame.parms.dlbLightValue[1]+frame.parms.dlbLightValue[2])/3;
				break;
			}
			// rgb loop
			for(int l=0;l<3;l++) {
				// For channel l the expression is max(0, min(m, (C - darkl + dark) * light /
				// (lightl - darkl + dark))); for example, darkl 10, dark 5, lightl 200 and light
				// 250 give (C-5)*250/195.
				String sd="-"+Integer.toString(frame.parms.dlbDarkValue[l])+"+"+Integer.toString(dark);
				String sl="("+Integer.toString(light)+")"+"/"+"("+Integer.toString(frame.parms.dlbLightValue[l])+sd+")";
				String s="max(0,min("+sm+",( (C"+sd+")*"+sl+")))";
				// A zero divisor leaves the channel unchanged by using the plain expression C.
				if((frame.parms.dlbLightValue[l]-frame.parms.dlbDarkValue[l]+dark)==0) s="C";
				// When pixelhint is 3 the slice bit order is reversed, so channel 0 selects bit 2
				// instead of bit 0.
				ipw.pximage_colorslice(ip,0,(ip.d.pixelhint==3)?(1<<(2-l)):(1<<l),0);
				Jpxipl2.pxip8_lutexp(null,ipw, ipw,s);
				// gamma
				if(frame.parms.dlbGamma!=100) {
					String as="("+Integer.toString(frame.parms.dlbGamma)+"/100.0)";
					s="(v^"+as+")*"+sm+"/("+sm+"^"+as+")";
					Jpxipl2.pxip8_lutexp(null,ipw, ipw,s);
					}
				}
			// Stores ip's LUT data in frame.parms, as the constructor does.
			frame.parms.setLutDataFromPximage(ip);
			} catch(JpxerrnoException ex) {
				ErrLog.post(this,ex);
			} finally {
				if(ip!=null) ip.destruct();
				if(ipw!=null) ipw.destruct();
				// Runs on every exit, including the early return when no LUT exists.
				frame.imageobj.endLutModifyAndNotify(tok);
			}
		}
	/**
	 * Dispatches UI events while holding the panel's lock. A change of operation only updates
	 * frame.parms. Pick-dialog events either forget the closed dialog or take its new area. Any
	 * other input change updates frame.parms and reapplies the LUT. Standard-button codes 1 and 4
	 * start a measurement thread or show the area picker.
	 */
	@Override
	public void muiAction(Object source, Object event, Object obj){ synchronized(this) {
		if(source==dox_op){
			getMuiInput();
			return;
		} else if (source instanceof ImageAOIPickDialog && event instanceof WindowEvent) {
			dlg_aoi=null;
			return;
		} else if (source instanceof ImageAOIPickDialog && event instanceof ImageAOI1) {
			ipaoi1=(ImageAOI1)event;
			box_aoi.setNewAOI(ipaoi1);
			return;
		}
		if (source instanceof MuiInput) {
			getMuiInput();
			apply();
		}
		if(source.equals(btn_std) && (event instanceof Integer)) {
			switch(((Integer)event).intValue()){
			case 1:
				// run executes on a new thread in the process thread group rather than on the
				// thread that delivered the event.
				new Thread(MuiSystem.theProcessThreadGroup(),this).start();
				break;
			case 4:
				if(dlg_aoi!=null)
					dlg_aoi.setVisible(true);
				else
					dlg_aoi=new ImageAOIPickDialog(this,frame, frame.imagevorker,ipaoi1,150995072);
				break;
			}
		}
	}}

/**
 * Measures references from the picked area. The image must have pixelhint 67 and three pixies, or
 * mesgErr1 is reported. For each channel slice, the first mass-center output divided by the
 * window's pixel count becomes the bright or black reference, depending on dlbOp; an empty window
 * leaves the value unchanged. The button stays disabled until the finally block re-enables it.
 */
public void run() {
	// Demo and lite modes skip the measurement entirely.
	if(XxapIpr.isDemoMode(true) || XxapIpr.isLiteMode(true)) return;
	Jpximage ip=null,ipw=null;
	Object tok=null;
	try {
		btn_std.setActive(false,0);
		tok=frame.imageobj.startAccess();
		ip = ipaoi1.build();
		if(ip.d.pixelhint!=67||ip.d.pixies!=3) {
			ErrLog.postError(this,mesgErr1);
			return;
			}
		ipw = new Jpximage();
		for(int l=0;l<3;l++) {
			double ix[]={0},iy[]={0},im[]={0};
			ipw.pximage_colorslice(ip,0,1<<l,0);
			Jpxipl.pxip8_masscenter(null,ipw, ix,iy,im);
			int np=ipw.wind.xdim()*ipw.wind.ydim();
			if(np!=0) {
				ix[0]/=(double)np;
				if(frame.parms.dlbOp=='l') {
					// The cast truncates the measured value toward zero.
					frame.parms.dlbLightValue[l]=(int)ix[0];
				} else {
					frame.parms.dlbDarkValue[l]=(int)ix[0];
				}
			}
		}
		// setMuiInput must come before apply so the widgets show the measured values.
		setMuiInput();
		apply();
		} catch(JpxerrnoException ex) {
			ErrLog.post(this,ex);
		} finally {
			if(ip!=null) ip.destruct();
			if(ipw!=null) ipw.destruct();
			frame.imageobj.endAccess(tok);
			btn_std.setActive(true,0);
	}
}
/**
 * Ignores reset and rebuilds the LUT from the current frame.parms.
 */
public void implement(boolean reset) {
// Applies whatever reset is.
apply();
}
}
