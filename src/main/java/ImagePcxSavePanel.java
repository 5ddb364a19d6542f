/*
 * Builds the PCX save-options panel, which offers a bits-per-pixel choice and a save-palette
 * toggle and, for some styles, buffer and file-date controls inherited from the superclass. The
 * constructor seeds the controls from the image and the shared parms, then lays out grouped boxes
 * on a card. The panel's parms object is shared state: getMuiInput copies the palette choice into
 * it and dispose stores it as the class keeper. getJpximfileinfo and getImagePcxParms read the
 * current control values at any later time.
 */
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.GridBagConstraints;

class ImagePcxSavePanel extends ImageFormatSavePanel
	implements MuiInputee
	{
	protected MuiDoxInput dox_bits;
	protected MuiOnInput on_pallete;

	/**
	 * The field initializer runs after the super constructor returns, so this sees the parms
	 * object that was handed to super, either the argument or a copy of the keeper.
	 */
	protected ImagePcxParms parms = (ImagePcxParms)super.parms;
  	/**
  	 * Passes an empty manubtl, so neither keyword test later matches and no I/O controls or I/O
  	 * card are added.
  	 */
  	public ImagePcxSavePanel
		(
		Jpximagedata img4d,
		Jpximagedata imgix,
		ImagePcxParms parms,
		String strubtl
		)
		{ this(img4d,imgix,parms,strubtl,""); }
  	public ImagePcxSavePanel
		(
		Jpximagedata img4d,
		Jpximagedata imgix,
		ImagePcxParms parms,
		String strubtl,
		String manubtl
		)
		{
		// A null parms falls back to a copy of the keeper, so edits stay off the keeper until
		// dispose stores them.
		super(parms != null? parms : ImagePcxParms.getKeeperCopy(),strubtl,manubtl,null,"");
		int pixie_bits;
		MoiFrases frases = new MoiFrases(this.getClass());

		// Rounds the image depth up to a listed choice, for example 3 bits becomes 4 and 5 to 7
		// bits become 8.
		if (img4d.i_bitsused==1)		pixie_bits = 1;
		else if (img4d.i_bitsused==2)	pixie_bits = 2;
		else if (img4d.i_bitsused<=4)	pixie_bits = 4;
		else							pixie_bits = 8;

		// The initial selection is pixie_bits, which matches exactly one of the item values 1, 2,
		// 4 or 8 added below.
		dox_bits = new MuiDoxInput(this,new RefIntVar(pixie_bits),-1,true,0);
		dox_bits.addItem(frases,"1 Bit per Pixie"  ,strubtl+"1 Bit per Pixie"	,1,true);
		dox_bits.addItem(frases,"2 Bits per Pixie" ,strubtl+"2 Bits per Pixie"	,2,true);
		dox_bits.addItem(frases,"4 Bits per Pixie" ,strubtl+"4 Bits per Pixie"	,4,true);
		dox_bits.addItem(frases,"8 Bits per Pixie" ,strubtl+"8 Bits per Pixie"	,8,true);

		// The box starts checked only if the parms request a palette, the image has one pixie and
		// an index image is present; the same image test is passed again as a later argument.
		on_pallete = new MuiOnInput
			(
			this,new RefIntVar(this.parms.s.bmp_palette!=0
				&& img4d.pixies==1 && imgix!=null?1:0),1,1,frases,
			(XXAP.getCompiledVersion()<=0x00000016)?"Save with Palette":"Save w. Palette Data",
			(XXAP.getCompiledVersion()<=0x00000016)?(strubtl+"Save with Palette"):(strubtl+"Save w. Palette Data"),
			true,img4d.pixies==1 && imgix!=null,0
			);

		// Runs only after on_pallete exists, since the override reads it; it pulls the initial
		// palette value into parms.
		getMuiInput(null);

		MuiBoxN box = new MuiBoxN(frases,"Bits"					,new GridBagLayout());
		AwtX.gridBagAdd(box,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.BOTH,dox_bits);

		MuiBoxN box_pal = new MuiBoxN(frases,"Palette"					,new GridBagLayout());
		AwtX.gridBagAdd(box_pal,0,-1,1,1,GridBagConstraints.WEST,GridBagConstraints.BOTH,on_pallete);

		MuiBoxN box_io = new MuiBoxN(frases,"I/O Options"					,new GridBagLayout());
		// The buffer and file-date controls come from the superclass and are placed only when
		// manubtl names them.
		if (manubtl.indexOf("I/OBuffer")>=0) AwtX.gridBagAdd(box_io,2,-1,1,1,GridBagConstraints.EAST,on_bufiodefault);
		if (manubtl.indexOf("I/OBuffer")>=0) AwtX.gridBagAdd(box_io,2,-1,1,1,GridBagConstraints.EAST,ni_bufiosize);
		AwtX.gridBagAdd(box_io,1,-1,1,1,GridBagConstraints.EAST,new Label(""));
		if (manubtl.indexOf("FileDate")>=0) AwtX.gridBagAdd(box_io,0,-1,1,3,GridBagConstraints.EAST,dox_fileDate);

		MuiCard card = new MuiCard(131072);
		// Only XXAP style shows the palette box beside the bits box.
		if (XXAP.isXXAPStyle())
			card.addCard(frases,"PCX What",new MuiGridBagPanel(0xA,1,1.0,1.0,box,box_pal));
		else
			card.addCard(frases,"PCX What",new MuiGridBagPanel(0xA,1,1.0,1.0,box));

		// The I/O card is added only for the listed styles and only if at least one I/O control
		// was requested.
		if (XXAP.isXXAPStyle()||XXAP.isICASStyle()||XXAP.isWatchGuardStyle())
			if (manubtl.indexOf("I/OBuffer")>=0||manubtl.indexOf("FileDate")>=0)
			card.addCard(frases,"PCX I/O"		,box_io);

		swingSetLayout(new GridBagLayout());
		AwtX.gridBagAdd(this,0,-1,1,1,1.0,1.0,GridBagConstraints.EAST,GridBagConstraints.BOTH,card);
		setMuiDisable();
		}
/* -------------------------------------------------------------------------- */
  	public void dispose()
		{
		// Later panels built with null parms start from these settings.
		ImagePcxParms.setKeeper(parms);
		super.dispose();
		}
/* -------------------------------------------------------------------------- */
	public void setActive(boolean active, int appear, int aframe)
		{
		// The state is stored before it is propagated, first to both controls and then to the
		// superclass.
		this.active = active;
		this    .appear = appear;
		commentAppear  = aframe;
		dox_bits  .setActive(active   ,appear);
		on_pallete.setActive(active   ,appear);
		super.setActive(active   ,appear,aframe);
		}
/* -------------------------------------------------------------------------- */
	protected void getMuiInput(Object eventObject)
		{
		// An inactive palette control leaves parms.s.bmp_palette unchanged; the bits choice is not
		// copied here.
		if (on_pallete.getActive()) parms.s.bmp_palette      =  on_pallete.getTheVar().get();

		super.getMuiInput(eventObject);
		}
/* -------------------------------------------------------------------------- */
    public Jpximfileinfo getJpximfileinfo()
		{
		Jpximfileinfo retninfo = new Jpximfileinfo();
		// Only the bit count and the palette flag are filled in; every other field keeps its
		// Jpximfileinfo default.
		retninfo.bmp_biBitCount = dox_bits.getTheVar().get();
		retninfo.bmp_palette    = on_pallete.getTheVar().get();
		return	retninfo;
		}
/* -------------------------------------------------------------------------- */
	public ImagePcxParms getImagePcxParms()
		{
		// The clone is returned with the current bits and palette values, so the caller can change
		// it without touching the panel's parms.
		ImagePcxParms retnparm	=	(ImagePcxParms)parms.clone();
		retnparm.s.bmp_biBitCount =		dox_bits.getTheVar().get();
		retnparm.s.bmp_palette    =		on_pallete.getTheVar().get();
		return	retnparm;
		}
/* -------------------------------------------------------------------------- */
	}
