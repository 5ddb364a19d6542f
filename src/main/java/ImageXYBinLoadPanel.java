/*
 * Builds the load-options panel for raw binary images, with choices for image or palette data,
 * packing, file offset and per-image pad. Each control is bound to a RefIntVar seeded from parms.
 * getMuiInput copies the control values back into parms. The layout differs between XXAP style and
 * other styles. dispose stores parms as the shared keeper, so a later panel built without parms
 * starts from the last settings.
 */
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

class ImageXYBinLoadPanel extends ImageFormatLoadPanel
    implements MuiInputee
{
    /**
     * This typed view of super.parms is assigned in fixParms. Both constructors must call fixParms
     * before anything reads it.
     */
    protected ImageXYBinParms parms;
	  
    /**
     * In CView style, loading is forced to image data and unpacked, overriding whatever the keeper
     * held.
     */
    private void fixParms(Jpximagedata imageData0, Jpximagedata paletteData0)
    {
		parms = (ImageXYBinParms) super.parms;
		if (XXAP.isCViewStyle())
		{
			parms.loadData = 0;
			parms.packing = 0;
		}
    }		
    
    /**
     * This constructor only prepares parms and builds no controls, so getMuiInput must not be
     * called on an instance made this way.
     */
    public ImageXYBinLoadPanel(Jpximagedata imageData0, Jpximagedata paletteData0, ImageXYBinParms parms0)
    {
        // A null parms0 falls back to a clone of the keeper, so edits here do not touch the keeper
        // until dispose.
        super(parms0 != null? parms0: ImageXYBinParms.getKeeperCopy());
        
        fixParms(imageData0, paletteData0);
    }

    public ImageXYBinLoadPanel(Jpximagedata imageData0, Jpximagedata paletteData0, ImageXYBinParms parms0,
                                String framePrefix, String options, boolean savePad)
    {
        super(parms0 != null? parms0: ImageXYBinParms.getKeeperCopy(), framePrefix, options);
                        
        fixParms(imageData0, paletteData0);

		MoiFrases F0 = new MoiFrases(getClass());

        // Palette loading is allowed only for single-pixie images that come with palette data.
        // Otherwise the choice is forced to 0 here and item 1 is disabled below.
        if (imageData0.pixies != 1 || paletteData0 == null)
        	parms.loadData = 0;
		// Value 0 means image and 1 means palette, matching the loadData != 0 test in
		// ImageXYBinIO.load.
		dox_palette = new MuiDoxInput(this, new RefIntVar(parms.loadData), -1, true, 0);
		dox_palette.addItem(F0, "Load Image Data",   framePrefix + "Load Image Data",   0, true);
		dox_palette.addItem(F0, "Load Palette Data", framePrefix + "Load Palette Data", 1, true);
        if (imageData0.pixies != 1 || paletteData0 == null)
            dox_palette.setActive1(false, 1);
		dox_palette.fixVarActive();

		// The item values 0, 109 and 108 go straight into parms.packing, which ImageXYBinIO maps
		// to unpacked, mode 3 and mode 2.
		dox_pack = new MuiDoxInput(this, new RefIntVar(parms.packing), -1, true, 0);
		dox_pack.addItem(F0, "Unpacked",            framePrefix + "Unpacked",            0,   true);
		dox_pack.addItem(F0, "Packed: MSB to LSB",  framePrefix + "Packed: MSB to LSB",  109, true);
		dox_pack.addItem(F0, "Packed: LSB to MSB",  framePrefix + "Packed: LSB to MSB",  108, true);
		dox_pack.fixVarActive();
        
        // The offset is limited to 0 through Integer.MAX_VALUE, shown in base 10, and stepped by
        // 1.
        ni_skip = new MuiNumInput(this, F0, "File Offset", framePrefix + "File Offset", 
                                  new RefIntVar(parms.skip), 
                                  new MoiConstraintLong(0, Integer.MAX_VALUE), 
                                  new MoiStrLong(10),
                                  new MoiIncDecLong(1),
                                  3 * MuiStyle.intWidth/4, 4259840);
        ni_skip.setUnits(null, MoiStrLongBytes.xMesgByte);

        ni_skip2 = new MuiNumInput(this, F0, "Image Pad", framePrefix + "Image Pad", 
                                  new RefIntVar(parms.skip2), 
                                  new MoiConstraintLong(0, Integer.MAX_VALUE), 
                                  new MoiStrLong(10),
                                  new MoiIncDecLong(1),
                                  3 * MuiStyle.intWidth/4, 4259840);
        ni_skip2.setUnits(null, MoiStrLongBytes.xMesgByte);

        // Once all controls exist, their current values are copied into parms before layout.
        getMuiInput();
        
		// XXAP style puts the boxes on cards. The Binary Time card appears only if options
		// contains "TimeStamp", and the Binary I/O card only if it contains "I/OBuffer".
		if (XXAP.isXXAPStyle())
		{
			MuiBoxN wrap = new MuiBoxN(F0, "File Formatting",  new GridBagLayout());
			AwtX.gridBagAdd(wrap, 0,-1, 1,1, 1.0,1.0, GridBagConstraints.WEST,GridBagConstraints.BOTH, dox_pack);
			AwtX.gridBagAdd(wrap, 0,-1, 1,1, 1.0,1.0, GridBagConstraints.EAST,GridBagConstraints.BOTH, ni_skip, MuiStyle.getScaledVerticalInsets(50));
			// The pad field is shown only when savePad is true. parms.skip2 is still read from it
			// either way.
			if (savePad)
				AwtX.gridBagAdd(wrap, 0,-1, 1,1, 1.0,1.0, GridBagConstraints.EAST,GridBagConstraints.BOTH, ni_skip2);

			MuiBoxN wrap2 = new MuiBoxN(F0, "File Data",  new GridBagLayout());
			AwtX.gridBagAdd(wrap2, 0,-1, 1,1, GridBagConstraints.WEST,GridBagConstraints.BOTH, dox_palette);

			MuiPanel wrap3 = new MuiPanel(new GridBagLayout());
			AwtX.gridBagAdd(wrap3, 0,-1, 1,1, 1.0,1.0, GridBagConstraints.EAST,GridBagConstraints.BOTH, wrap);
			AwtX.gridBagAdd(wrap3, 1,-1, 1,1, 1.0,1.0, GridBagConstraints.EAST,GridBagConstraints.BOTH, wrap2);

			MuiBoxN wrap4 = new MuiBoxN(F0, "Date&Time",  new GridBagLayout());
			AwtX.gridBagAdd(wrap4, 0,-1, 1,2, GridBagConstraints.EAST,GridBagConstraints.BOTH, dox_setDate);

			MuiBoxN wrap5 = new MuiBoxN(F0, "I/O Options",  new GridBagLayout());
			AwtX.gridBagAdd(wrap5, 0,-1, 1,0, GridBagConstraints.EAST, on_bufiodefault);
			AwtX.gridBagAdd(wrap5, 0,-1, 1,0, GridBagConstraints.EAST, ni_bufiosize);

			MuiCard wrap6 = new MuiCard(131072);
			wrap6.addCard(F0, "Binary How", wrap3);
			if (options.indexOf("TimeStamp") >= 0)
				wrap6.addCard(F0, "Binary Time", wrap4);
			if (options.indexOf("I/OBuffer") >= 0)
				wrap6.addCard(F0, "Binary I/O", wrap5);

			swingSetLayout(new GridBagLayout());
			AwtX.gridBagAdd(this, 0,-1, 1,1, 1.0,1.0, GridBagConstraints.EAST,GridBagConstraints.BOTH, wrap6);
		}
		else
		{  
			MuiBoxN wrap = new MuiBoxN(F0, "File Formatting",  new GridBagLayout());
			if (XXAP.isXXAPStyle())
			    AwtX.gridBagAdd(wrap, 0,-1, 1,1, GridBagConstraints.WEST,GridBagConstraints.BOTH, dox_pack);
			AwtX.gridBagAdd(wrap, 0,-1, 1,1, GridBagConstraints.EAST, ni_skip, MuiStyle.getScaledVerticalInsets(50));
			if (savePad)
				AwtX.gridBagAdd(wrap, 0,-1, 1,1, GridBagConstraints.EAST, ni_skip2);

			MuiBoxN wrap2 = new MuiBoxN(F0, "File Data",  new GridBagLayout());
			AwtX.gridBagAdd(wrap2, 0,-1, 1,1, GridBagConstraints.WEST,GridBagConstraints.BOTH, dox_palette);

			swingSetLayout(new GridBagLayout());
			AwtX.gridBagAdd(this, 0,-1, 1,1, GridBagConstraints.EAST,GridBagConstraints.BOTH, wrap);
			if (XXAP.isXXAPStyle())
				AwtX.gridBagAdd(this, 0,-1, 1,1, GridBagConstraints.EAST,GridBagConstraints.BOTH, wrap2);
		}
		
		setMuiDisable();
    }

    /**
     * The panel's own parms object, not a copy, becomes the keeper. getKeeperCopy clones it on the
     * next use.
     */
    public void dispose()
    { 
		ImageXYBinParms.setKeeper(parms);
        super.dispose();
    }
       
    protected void setMuiDisable()
    {
        super.setMuiDisable();
    }
    
    protected MuiDoxInput dox_palette, 
    					  dox_pack;
    protected MuiNumInput ni_skip, ni_skip2;
						  
    /**
     * The skip controls are read through a RefInt cast, while the choice controls use get
     * directly.
     */
    protected void getMuiInput()
    {
		parms.packing = dox_pack.getTheVar().get(); 
		parms.loadData = dox_palette.getTheVar().get(); 
        parms.skip = ((RefInt)ni_skip.getTheVar()).get();
        parms.skip2 = ((RefInt)ni_skip2.getTheVar()).get();
        
        super.setMuiDisable();
    }
    
    /**
     * A clone is returned so the caller cannot change the panel's live parms.
     */
    public ImageXYBinParms getImageXYBinParms()
    {
        return (ImageXYBinParms) parms.clone();
    }

}
