import java.util.Observer;

class PIXCIDXXWhiteBalance2Panel
extends MuiPanel
implements MuiInputee,ImageVatcher,Observer,Runnable
{
	protected VideoImageObj imageobj;
	protected int options;

	protected MuiNumInput ni_wbblackabsvalue[];
	protected MuiNumInput ni_wbblackrelvalue[];
	protected MuiNumInput ni_liblackabsvalue[];
	protected MuiNumInput ni_liblackrelvalue[];
	protected MuiNumInput ni_wbwhitevalue[];
	protected MuiNumInput ni_wbwhitetarget[];
	protected MuiNumInput ni_wbblackabstarget[];
	protected MuiNumInput ni_wbblackreltarget[];
	protected MuiFlip flp_wbblackvalue[];
	protected MuiFlip flp_wbblacktarget[];
	protected MuiFlip flp_liblackvalue[];

	protected MuiListInput lst_wbblacktarget;
	protected MuiListInput lst_liblacktarget;
	protected MuiListInput lst_wbwhitetarget;
	protected MuiNumInput ni_gamma;
	protected MuiNumInput ni_saturation;
	protected MuiNumInput ni_brightness;
	protected MuiListInput lst_wbmode;

	protected MuiButton btn_blackbal;
	protected MuiButton btn_whitebal;
	protected MuiButton btn_colorbal;
	protected MuiButton btn_autoaoi;
	protected MuiListInput lst_aoisample;
	protected MuiListInput lst_hysteresis;
	protected MuiNumInput ni_updatetime;
	protected MuiNumInput ni_updatefield;
	protected MuiOnBtnInput on_auto;
	protected MuiOnInput on_useCS;
	protected MuiOnInput on_useWB;
	protected MuiOnInput on_useNO;
	protected MuiListInput lst_bayeralg;

	protected MuiNumInput ni_intoRGB[][];
	protected MuiNumInput ni_fromRGB[][];

	protected MuiButton btn_newcustom;
	protected MuiButton btn_delcustom;
	protected MuiButton btn_dupcustom;

	protected MuiFlip flp_custom;
	protected MuiFlip flp_btn;
	protected MuiFlip flp_body;

	protected MuiButton btn_wbblackabsvalue;
	protected MuiButton btn_wbblackrelvalue;
	protected MuiButton btn_liblackabsvalue;
	protected MuiButton btn_liblackrelvalue;

	protected String mesgCustom;
	protected Thread thrd_colorbalance;

	protected boolean simplestyle;

	protected PIXCIDXXWhiteBalanceParms parms;

	protected
	synchronized
	void buildModeList(){
		MoiFrases frases = new MoiFrases(getClass());
		lst_wbmode.removeAll();
		// Predefined modes get ids from 10000 up in name order, and the list ends at the first
		// index whose name is null.
		for (int i=0; enumModeName(i)!=null; i++)
			lst_wbmode.addItem(frases,enumModeName(i),10000+i);
		for (int i=0; i<parms.wbclist.size(); i++) {
			PIXCIDXXWhiteBalanceParms.WBC wbc=(PIXCIDXXWhiteBalanceParms.WBC)
			parms.wbclist.elementAt(i);
			// In simple style only one custom entry, with id 1, is listed, however many customs
			// exist; otherwise custom i gets id 1+i.
			if (simplestyle) {
				lst_wbmode.addItem(null,mesgCustom,1);
				break;
			}else
				lst_wbmode.addItem(null,mesgCustom+" "+wbc.customid,1+i);
		}
	}

	protected
	void setMuiDisable(){

		// modes from 10000 up are the predefined ones
		boolean customactive =
			parms.wbmode<10000 ||
			(simplestyle && parms.wbmode!=10000);
		boolean autoactive = customactive && parms.theWbc.auto!=0;
		// While the color balance thread runs, the mode list and nearly every input are disabled
		// so settings can't change under it.
		boolean discapture = thrd_colorbalance!=null;

		if (!customactive && !simplestyle) {
			flp_custom.setFlip('s');
			flp_btn.setFlip(" ");
			flp_body.setFlip("n");
		}else{
			if (flp_custom!=null) flp_custom.setFlip('c');
			// The button page is only switched when it is blank or shows the page for the other
			// auto state, so any other page the user picked is kept.
			if (flp_btn.getLastKey().equals(" ") ||
			(autoactive && flp_btn.getLastKey().equals("ca")) ||
			(!autoactive && flp_btn.getLastKey().equals("aa")))
				flp_btn.setFlip(autoactive ? "aa":"ca");
		}

		lst_wbmode.setActive(!discapture,0);

		for (int i=0; i<3; i++) {
			if (ni_wbblackabsvalue[i]!=null)
				ni_wbblackabsvalue[i].setActive(
				!discapture && customactive &&
				parms.theWbc.vidimage.wb.mode!=0,4);
			if (ni_wbblackrelvalue[i]!=null)
				ni_wbblackrelvalue[i].setActive(
				!discapture && customactive &&
				parms.theWbc.vidimage.wb.mode!=0,4);
			if (ni_wbwhitevalue[i]!=null)
				ni_wbwhitevalue[i].setActive(
				!discapture && customactive &&
				parms.theWbc.vidimage.wb.mode!=0,4);
			if (ni_wbwhitetarget[i]!=null)
				ni_wbwhitetarget[i].setActive(
				!discapture && customactive &&
				parms.theWbc.vidimage.wb.mode!=0,4);
			if (ni_wbblackabstarget[i]!=null)
				ni_wbblackabstarget[i].setActive(
				!discapture && customactive &&
				parms.theWbc.vidimage.wb.mode!=0,4);
			if (ni_wbblackreltarget[i]!=null)
				ni_wbblackreltarget[i].setActive(
				!discapture && customactive &&
				parms.theWbc.vidimage.wb.mode!=0,4);
			if (ni_liblackabsvalue[i]!=null)
				ni_liblackabsvalue[i].setActive(
				!discapture && customactive &&
				parms.theWbc.vidimage.no.mode!=0,4);
			if (ni_liblackrelvalue[i]!=null)
				ni_liblackrelvalue[i].setActive(
				!discapture && customactive &&
				parms.theWbc.vidimage.no.mode!=0,4);
		}

		if (btn_wbblackabsvalue!=null)
			btn_wbblackabsvalue.setActive(
			!discapture && customactive &&
			parms.theWbc.vidimage.wb.mode!=0,0);
		if (btn_wbblackrelvalue!=null)
			btn_wbblackrelvalue.setActive(
			!discapture && customactive &&
			parms.theWbc.vidimage.wb.mode!=0,0);
		if (lst_wbblacktarget!=null)
			lst_wbblacktarget.setActive(
			!discapture && customactive &&
			parms.theWbc.vidimage.wb.mode!=0,
			4);
		if (lst_wbwhitetarget!=null)
			lst_wbwhitetarget.setActive(
			!discapture && (customactive||autoactive) &&
			parms.theWbc.vidimage.wb.mode!=0,
			4);
		if (btn_liblackabsvalue!=null)
			btn_liblackabsvalue.setActive(
			!discapture && customactive &&
			parms.theWbc.vidimage.no.mode!=0,0);
		if (btn_liblackrelvalue!=null)
			btn_liblackrelvalue.setActive(
			!discapture && customactive &&
			parms.theWbc.vidimage.no.mode!=0,0);
		if (lst_aoisample!=null)
			lst_aoisample.setActive(
			!discapture && autoactive,0);
		if (lst_hysteresis!=null)
			lst_hysteresis.setActive(
			!discapture && autoactive,0);
		if (ni_updatetime!=null)
			ni_updatetime.setActive(
			!discapture && autoactive,0);
		if (ni_updatefield!=null)
			ni_updatefield.setActive(
			!discapture && autoactive,0);
		if (btn_autoaoi!=null)
			btn_autoaoi.setActive(
			!discapture && autoactive,0);

		// The color space grids are indexed [row][column], with 3 rows and 4 columns.
		for (int x=0; x<4; x++) {
			for (int y=0; y<3; y++) {
				if (ni_intoRGB!=null && ni_intoRGB[y][x]!=null)
					ni_intoRGB[y][x].setActive(
					!discapture && customactive &&
					parms.theWbc.vidimage.cs.mode!=0,4);
				if (ni_fromRGB!=null && ni_fromRGB[y][x]!=null)
					ni_fromRGB[y][x].setActive(
					!discapture && customactive &&
					parms.theWbc.vidimage.cs.mode!=0,4);
			}
		}
					

		// Options bit 4 keeps auto off, whatever the mode.
		on_auto.setActive(
		!discapture && customactive &&
		(options&4)==0,0);

		ni_gamma.setActive(!discapture && customactive,4);

		// Options bit 0x100 disables black balance only; white and color balance stay governed by
		// the mode and auto state.
		btn_blackbal.setActive(
		!discapture && customactive && !autoactive &&
		(options&0x100)==0,0);
		btn_whitebal.setActive(
		!discapture && customactive && !autoactive,0);
		btn_colorbal.setActive(
		!discapture && customactive && !autoactive,0);

		// A new custom can only be made from a predefined mode, and only when enumAllowCustom
		// allows it for that mode's index counted from 10000.
		btn_newcustom.setActive(
		!customactive &&
		enumAllowCustom(parms.wbmode-10000),0);
		btn_delcustom.setActive(!discapture && customactive,0);
		btn_dupcustom.setActive(!discapture && customactive,0);

		if (on_useCS!=null) on_useCS.setActive(
			!discapture && customactive && !simplestyle,0);
		if (on_useWB!=null) on_useWB.setActive(!discapture && customactive,0);
		if (on_useNO!=null) on_useNO.setActive(!discapture && customactive,0);

		if (lst_bayeralg!=null) lst_bayeralg.setActive(!discapture && customactive,0);

		if (ni_saturation!=null) ni_saturation.setActive(!discapture && customactive,4);
		if (ni_brightness!=null) ni_brightness.setActive(!discapture && customactive,4);

		// negative black levels are stored as relative values
		for (int i=0; i<ni_wbblackabsvalue.length; i++) {
			if (flp_wbblackvalue[i]!=null)
				if (parms.theWbc.vidimage.wb.darkreference[0][i]>=0)
					flp_wbblackvalue[i].setFlip('a');
				else
					flp_wbblackvalue[i].setFlip('r');
			if (flp_wbblacktarget[i]!=null)
				if (parms.theWbc.vidimage.wb.darktarget[0][i]>=0)
					flp_wbblacktarget[i].setFlip('a');
				else
					flp_wbblacktarget[i].setFlip('r');
		}
		// The LI black flips use the sign of no.black, not the white balance levels.
		for (int i=0; i<ni_liblackabsvalue.length; i++) {
			if (flp_liblackvalue[i]!=null)
				if (parms.theWbc.vidimage.no.black[0][i]>=0)
					flp_liblackvalue[i].setFlip('a');
				else
					flp_liblackvalue[i].setFlip('r');
		}
	}

	private
	void setMuiInput2(){
		// Rebinds only the white reference and target fields and leaves black levels, gamma and
		// the other inputs as they are.
		for (int i=0; i<ni_wbwhitevalue.length; i++) {
			if (ni_wbwhitevalue[i]!=null)
				ni_wbwhitevalue[i].setVar(new RefIntVar(
					parms.theWbc.vidimage.wb.brightreference[0][i]));
			if (ni_wbwhitetarget[i]!=null)
				ni_wbwhitetarget[i].setVar(new RefIntVar(
					parms.theWbc.vidimage.wb.brighttarget[0][i]));
		}
	}

	protected
	void setMuiInput(){
		if (ni_gamma!=null) ni_gamma.setVar(new RefIntVar(
			parms.theWbc.vidimage.wb.gamma[0][0]));
		if (ni_saturation!=null) ni_saturation.setVar(new RefIntVar(
			parms.theWbc.saturation));
		if (ni_brightness!=null) ni_brightness.setVar(new RefIntVar(
			parms.theWbc.brightness));
		// The black target list and the LI black target list are both bound to
		// parms.blacktargetmode, so changing one changes the other.
		if (lst_wbblacktarget!=null) lst_wbblacktarget.setVar(new RefIntVar(
			parms.blacktargetmode));
		if (lst_wbwhitetarget!=null) lst_wbwhitetarget.setVar(new RefIntVar(
			parms.brighttargetmode));
		if (lst_liblacktarget!=null) lst_liblacktarget.setVar(new RefIntVar(
			parms.blacktargetmode));
		for (int x=0; x<4; x++) {
			for (int y=0; y<3; y++) {
				// Panel cell [y][x] is bound to matrix element [1+y][1+x]; row 0 and column 0 of
				// csintorgb and csfromrgb are never bound here.
				if (ni_intoRGB!=null && ni_intoRGB[y][x]!=null)
					ni_intoRGB[y][x].setVar(new RefDblVar(parms.theWbc.csintorgb[1+y][1+x]));
				if (ni_fromRGB!=null && ni_fromRGB[y][x]!=null)
					ni_fromRGB[y][x].setVar(new RefDblVar(parms.theWbc.csfromrgb[1+y][1+x]));
			}
		}

		lst_wbmode.setVar(new RefIntVar(parms.wbmode));
		on_auto.setVar(new RefIntVar(parms.theWbc.auto));

		int mask = 0;
		// Without an image object the mask stays 0, so every relative and absolute conversion
		// below divides or multiplies by 0.
		if (imageobj!=null) {
			mask = IntX.mask(imageobj.getImageData().i_bitsused);
		}

		// negative values hold a relative level, in percent scaled by 65536
		for (int i=0; i<ni_wbblackabsvalue.length; i++) {
			if (ni_wbwhitevalue[i]!=null)
				ni_wbwhitevalue[i].setVar(new RefIntVar(
					parms.theWbc.vidimage.wb.brightreference[0][i]));
			if (ni_wbwhitetarget[i]!=null)
				ni_wbwhitetarget[i].setVar(new RefIntVar(
					parms.theWbc.vidimage.wb.brighttarget[0][i]));
			// A non-negative level is absolute, and its percent is 100*v/mask. For example, 51
			// with a mask of 255 shows 20.0%.
			if (parms.theWbc.vidimage.wb.darkreference[0][i]>=0) {
				if (ni_wbblackabsvalue[i]!=null)
					ni_wbblackabsvalue[i].setVar(new RefIntVar(
						parms.theWbc.vidimage.wb.darkreference[0][i]));
				if (ni_wbblackrelvalue[i]!=null)
					ni_wbblackrelvalue[i].setVar(new RefDblVar(
						100.*parms.theWbc.vidimage.wb.darkreference[0][i]/mask));
			}else{
				if (ni_wbblackabsvalue[i]!=null)
					ni_wbblackabsvalue[i].setVar(new
					RefIntVar(IntX.round((double)mask*
						(-parms.theWbc.vidimage.wb.darkreference[0][i]-1)/6553600.)));
				if (ni_wbblackrelvalue[i]!=null)
					ni_wbblackrelvalue[i].setVar(new
					RefDblVar((-parms.theWbc.vidimage.wb.darkreference[0][i]-1)/65536.));
			}
			if (parms.theWbc.vidimage.wb.darktarget[0][i]>=0) {
				if (ni_wbblackabstarget[i]!=null)
					ni_wbblackabstarget[i].setVar(new RefIntVar(
						parms.theWbc.vidimage.wb.darktarget[0][i]));
				if (ni_wbblackreltarget[i]!=null)
					ni_wbblackreltarget[i].setVar(new RefDblVar(
						100.*parms.theWbc.vidimage.wb.darktarget[0][i]/mask));
			}else{
				if (ni_wbblackabstarget[i]!=null)
					ni_wbblackabstarget[i].setVar(new
					RefIntVar(IntX.round((double)mask*
						(-parms.theWbc.vidimage.wb.darktarget[0][i]-1)/6553600.)));
				if (ni_wbblackreltarget[i]!=null)
					ni_wbblackreltarget[i].setVar(new
					RefDblVar((-parms.theWbc.vidimage.wb.darktarget[0][i]-1)/65536.));
			}
		}
		for (int i=0; i<ni_liblackabsvalue.length; i++) {
			if (parms.theWbc.vidimage.no.black[0][i]>=0) {
				if (ni_liblackabsvalue[i]!=null)
					ni_liblackabsvalue[i].setVar(new RefIntVar(
						parms.theWbc.vidimage.no.black[0][i]));
				if (ni_liblackrelvalue[i]!=null)
					ni_liblackrelvalue[i].setVar(new RefDblVar(
						100.*parms.theWbc.vidimage.no.black[0][i]/mask));
			}else{
				if (ni_liblackabsvalue[i]!=null)
					ni_liblackabsvalue[i].setVar(new
					RefIntVar(IntX.round((double)mask*
						(-parms.theWbc.vidimage.no.black[0][i]-1)/6553600.)));
				if (ni_liblackrelvalue[i]!=null)
					ni_liblackrelvalue[i].setVar(new
					RefDblVar((-parms.theWbc.vidimage.no.black[0][i]-1)/65536.));
			}
		}

		if (on_useCS!=null) on_useCS.setVar(new RefIntVar(parms.theWbc.vidimage.cs.mode));
		if (on_useWB!=null) on_useWB.setVar(new RefIntVar(parms.theWbc.vidimage.wb.mode));
		if (on_useNO!=null) on_useNO.setVar(new RefIntVar(parms.theWbc.vidimage.no.mode));
		if (lst_bayeralg!=null) lst_bayeralg.setVar(new RefIntVar(parms.theWbc.vidimage.bp.arg[0]));
	}


}
