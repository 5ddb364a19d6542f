/*
 * Builds the TGA save-options panel as cards: a bits selector, a palette on/off input, and
 * optional I/O buffer and file-date controls picked by substrings of opts. The palette input
 * starts on only when parms enable it, the image has one pixie and a paletteable image exists. It
 * can be used only under those last two conditions. getJpximfileinfo and getImageTgaParms read the
 * live controls, and dispose stores parms as the keeper.
 */
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.GridBagConstraints;

class	ImageTgaSavePanel	extends	ImageFormatSavePanel	implements MuiInputee
	{

	protected	MuiDoxInput		dox_bits;
	protected	MuiOnInput		on_pallete;
	/**
	 * This initializer runs after the super constructor, so it sees the keeper copy used when
	 * parms is null.
	 */
	protected	ImageTgaParms	parms = (ImageTgaParms)super.parms;

	public	ImageTgaSavePanel(
		Jpximagedata		imagedata,
		Jpximagedata		imagedataPaletteable,
		ImageTgaParms parms,
		String				dup
		)
		{
		// An empty opts adds neither I/O nor file-date controls, so no I/O card is made.
		this(imagedata,imagedataPaletteable,parms,dup,"");
		}
	public	ImageTgaSavePanel(
		Jpximagedata		imagedata,
		Jpximagedata		imagedataPaletteable,
		ImageTgaParms parms,
		String				dup,
		String				opts
		)
		{
		super(parms!=null ? parms : ImageTgaParms.getKeeperCopy(),dup,opts,null,"");

	    MoiFrases		frases = new MoiFrases(getClass());

		// The selector offers only one choice, 8.
		dox_bits = new MuiDoxInput(this,new RefIntVar(8),-1,true,0);
    	dox_bits.addItem(frases,"8 Bits per Pixie",dup+"8 Bits per Pixie",8,true);

    	// Example: with bmp_palette 1, pixies 1 and a paletteable image, it starts at 1; with
    	// pixies 3 it starts at 0 and cannot be used.
    	on_pallete
			= new MuiOnInput(this,
			new RefIntVar(   (this.parms.s.bmp_palette!=0)
						  && (imagedata.pixies == 1)
						  && (imagedataPaletteable != null)
						  ?	1 : 0
			   			  ),
			1,1,
			frases,((XXAP.getCompiledVersion() <= 22)
				   	? "Save with Palette"
				   	: "Save w. Palette Data"),
					((XXAP.getCompiledVersion() <= 22)
					? dup+"Save with Palette"
					: dup+"Save w. Palette Data"),
					true,
			  	    imagedata.pixies == 1 && imagedataPaletteable != null,0
			  );

		getMuiInput(null);


		MuiBoxN 	pnlBits = new  MuiBoxN(frases,"Bits",new GridBagLayout());
    	AwtX.gridBagAdd(pnlBits,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.BOTH,dox_bits);

		MuiBoxN 	pnlPalette = new  MuiBoxN(frases,"Palette",new GridBagLayout());
    	AwtX.gridBagAdd(pnlPalette,0,-1,1,1,GridBagConstraints.WEST,GridBagConstraints.BOTH,on_pallete);

		MuiBoxN		pnlIO = new MuiBoxN(frases,"I/O Options",new GridBagLayout());
		// The buffer controls come from the base class and appear only when opts contains
		// "I/OBuffer".
		if	(opts.indexOf("I/OBuffer") >= 0)
			{
			AwtX.gridBagAdd(pnlIO,2,-1,1,1,GridBagConstraints.EAST,on_bufiodefault);
			AwtX.gridBagAdd(pnlIO,2,-1,1,1,GridBagConstraints.EAST,ni_bufiosize);
			}
		AwtX.gridBagAdd(pnlIO,1,-1,1,1,GridBagConstraints.EAST,new Label(""));

		if	(opts.indexOf("FileDate") >= 0)
			{
			AwtX.gridBagAdd(pnlIO,0,-1,1,3,GridBagConstraints.EAST,dox_fileDate);
			}

		MuiCard	card = new MuiCard(131072);

		// The palette box appears only in XXAP style.
		if	(XXAP.isXXAPStyle())
			{
			card.addCard(frases,"TGA What",new MuiGridBagPanel(10,1,1.0,1.0,
	   			pnlBits,pnlPalette
	   				));
			}
		else
			{
			card.addCard(frases,"TGA What",new MuiGridBagPanel(10,1,1.0,1.0,
	   			pnlBits
	   				));
			}
		// The I/O card is added only for the three styles, and only when at least one I/O option
		// was requested.
		if	(   (   (XXAP.isXXAPStyle())
				 || (XXAP.isICASStyle())
				 || (XXAP.isWatchGuardStyle())
				)
			 && (   (opts.indexOf("I/OBuffer") >= 0)
			     || (opts.indexOf("FileDate") >= 0)
			    )
			)
			{
			card.addCard(frases,"TGA I/O",pnlIO);
	   		}

		swingSetLayout(new GridBagLayout());
    	AwtX.gridBagAdd(this,0,-1,1,1,1.0,1.0,GridBagConstraints.EAST,GridBagConstraints.BOTH,card);

		setMuiDisable();
		}
	public void dispose()
    	{
		ImageTgaParms.setKeeper(parms);
		super.dispose();
    	}
	public void	setActive(boolean active,int andDescendants,int commentAppend)
		{
		// The state is stored, then pushed to this panel's own controls before the base class
		// handles the rest.
		this.active = active;
		this.appear = andDescendants;
		this.commentAppear = commentAppend;

    	dox_bits.setActive(active,andDescendants);
    	on_pallete.setActive(active,andDescendants);
		super.setActive(active,andDescendants,commentAppend);
	    }
    protected void getMuiInput(Object source)
    	{
    	// An inactive palette input leaves the saved bmp_palette unchanged.
    	if	(on_pallete.getActive())	parms.s.bmp_palette		= on_pallete.getTheVar().get();
    	super.getMuiInput(source);
    	}
    public Jpximfileinfo	getJpximfileinfo()
    	{
		Jpximfileinfo		fileinfo = new Jpximfileinfo();

		// A fresh fileinfo is built from the current controls on each call.
		fileinfo.bmp_biBitCount	= dox_bits.getTheVar().get();
	    fileinfo.bmp_palette		= on_pallete.getTheVar().get();

    	return fileinfo;
    	}
    public ImageTgaParms	getImageTgaParms()
    	{
				// A clone is returned, so the panel's own parms are not changed by the caller.
				ImageTgaParms parmsOut = (ImageTgaParms)parms.clone();

				parmsOut.s.bmp_biBitCount	= dox_bits.getTheVar().get();
				parmsOut.s.bmp_palette		= on_pallete.getTheVar().get();

	    return parmsOut;
    	}
	}
