/*
 * Panel of JPEG load options: a resize mode choice, plus date and I/O-buffer inputs. Depending on
 * the style check, these go on cards or in a single box.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;

/** JPEG Load Options */

class ImageJPEGLoadPanel
	extends ImageFormatLoadPanel
	implements MuiInputee
{

protected MuiDoxInput dox_resizemode;
protected ImageJPEGParms parms;
protected Jpximfileinfo fileinfo;

/**
 * Both parameters are ignored; the method only re-points parms at the object super holds, cast to
 * ImageJPEGParms.
 */
private void fixParms(
	Jpximagedata p_imagedata,
	Jpximagedata p_thumbdata)
{
	parms = (ImageJPEGParms) super.parms;
}
public ImageJPEGLoadPanel(
	Jpximagedata p_imagedata,
	Jpximagedata p_thumbdata,
	ImageJPEGParms p_parms)
{
	// This constructor only sets parms and builds no widgets, so dox_resizemode stays null.
	super(p_parms != null ? p_parms : ImageJPEGParms.getKeeperCopy());
	fixParms(p_imagedata,p_thumbdata);
}
public ImageJPEGLoadPanel(
	Jpximagedata p_imagedata,
	Jpximagedata p_thumbdata,
	Jpximfileinfo p_fileinfo,
	ImageJPEGParms p_parms,
	String p_siofix,
	String p_options)
{
	super(
		p_parms != null ? p_parms : ImageJPEGParms.getKeeperCopy(),
		p_siofix,
		p_options);
	fileinfo = p_fileinfo;
	fixParms(p_imagedata,p_thumbdata);
	MoiFrases mystr = new MoiFrases(getClass());

	// The resize choice is bound to loadresizemode and offers 98 (bilinear) and 110 (nearest
	// neighbor).
	dox_resizemode = new MuiDoxInput(
		this,
		new RefIntVar(parms.loadresizemode),
		-1,
		true,
		0);
	
	dox_resizemode.addItem(mystr, "Resize: Bilinear", p_siofix+"Resize: Bilinear", 98, true);
	dox_resizemode.addItem(mystr, "Resize: Nearest Neighbor", p_siofix+"Resize: Nearest Neighbor", 110, true);
	dox_resizemode.fixVar();

	getMuiInput();
	// In the card layout the How card is always added. The Time and I/O cards are added only when
	// p_options contains "TimeStamp" or "I/OBuffer", so p_options must be non-null on this path.
	if (XXAP.isXXAPStyle()) {
		MuiPanel howpanel = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(howpanel,0,-1,1,1,
			1.0,1.0,
			GridBagConstraints.EAST,
			GridBagConstraints.BOTH,
			new MuiBox1(mystr,"Resize",dox_resizemode,524288));
		MuiPanel timepanel = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(timepanel,0,-1,1,1,
			1.0,1.0,
			GridBagConstraints.EAST,
			GridBagConstraints.BOTH,
			new MuiBox1(mystr,"Date&Time",dox_setDate,524288));
		MuiBoxN iopanel = new MuiBoxN(mystr,"I/O Options", new GridBagLayout());
		AwtX.gridBagAdd(iopanel,0,-1,1,0,
			GridBagConstraints.EAST,
			on_bufiodefault);
		AwtX.gridBagAdd(iopanel,0,-1,1,0,
			GridBagConstraints.EAST,
			ni_bufiosize);
		MuiCard card = new MuiCard(131072);
		card.addCard(mystr,"JPEG How",howpanel);
		if (p_options.indexOf("TimeStamp") >= 0)
			card.addCard(mystr,"JPEG Time",timepanel);
		if (p_options.indexOf("I/OBuffer") >= 0)
			card.addCard(mystr,"JPEG I/O",iopanel);
		swingSetLayout(new GridBagLayout());
		AwtX.gridBagAdd(this,0,-1,1,1,
			1.0,1.0,
			GridBagConstraints.EAST,
			GridBagConstraints.BOTH,
			card);
	}else {
		dox_resizemode.setLayout(new GridLayout(2,1));
		
		swingSetLayout(new GridBagLayout());
		AwtX.gridBagAdd(this,0,-1,1,2,
			GridBagConstraints.WEST,
			GridBagConstraints.BOTH,
			new MuiBox1(mystr,"JPEG Options",dox_resizemode));
	}
	setMuiDisable();
}
public void dispose() {
	// Stores the panel's parms as the keeper, so a later panel opened without parms starts from
	// them.
	ImageJPEGParms.setKeeper(parms);
	super.dispose();
}
protected void buildSetDateItems(
	ImageFormatParms p_parms,
	MoiFrases p_mystr,
	String p_siofix)
{
	// Code 116 matches the dateStyle that ImageJPEGParms sets in its constructor.
	dox_setDate.addItem(
		p_mystr,
		"Set from JPEG Date&Time Comment",
		p_siofix + "Image's Date&Time Stamp: Set from Date&Time Comment",
		116,
		true);
}
protected void setMuiDisable() {
	super.setMuiDisable();
}
protected void getMuiInput() {
	parms.loadresizemode = dox_resizemode.getTheVar().get();
	super.getMuiInput();
}
public ImageJPEGParms getImageJPEGParms() {
	// Returns a clone, so the caller's changes do not reach this panel's parms.
	return (ImageJPEGParms) parms.clone();
}

}
