/*
 * Builds the save-options panel for raw binary images, with an image-or-palette choice, packing,
 * and optional I/O buffer and file date controls, arranged on cards. Controls are bound to
 * RefIntVars seeded from parms. getMuiInput copies them back into parms and then into the
 * superclass. getJpximfileinfo passes saveData and packing on in file-info fields. dispose stores
 * parms as the shared keeper.
 */
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.GridBagConstraints;

class ImageXYBinSavePanel extends ImageFormatSavePanel
    implements MuiInputee
{
    protected ImageXYBinParms parms;
		  
    /**
     * In CView style, saving is forced to image data and unpacked.
     */
    private void fixParms(Jpximagedata imageData0, Jpximagedata paletteData0)
    {
		parms = (ImageXYBinParms) super.parms;
		if (XXAP.isCViewStyle())
		{
			parms.saveData = 0;
			parms.packing = 0;
		}
    }		
    
    public ImageXYBinSavePanel(Jpximagedata imageData0, Jpximagedata paletteData0, ImageXYBinParms parms0)
    {
        super(parms0 != null? parms0: ImageXYBinParms.getKeeperCopy());
        
        fixParms(imageData0, paletteData0);
    }

    public ImageXYBinSavePanel(Jpximagedata imageData0, Jpximagedata paletteData0, ImageXYBinParms parms0, String savePrefix)
    {
		// An empty options string means no "I/OBuffer" or "FileDate" controls are added to the I/O
		// box.
		this(imageData0, paletteData0, parms0, savePrefix, "");
    }

    public ImageXYBinSavePanel(Jpximagedata imageData0, Jpximagedata paletteData0, ImageXYBinParms parms0,
                                String framePrefix, String options)
    {
        super(parms0 != null? parms0: ImageXYBinParms.getKeeperCopy(), framePrefix, options, null, "");
        fixParms(imageData0, paletteData0);

		MoiFrases F0 = new MoiFrases(getClass());

        // Palette saving needs a single-pixie image with palette data. Otherwise saveData is
        // forced to 0 and item 1 is disabled.
        if (imageData0.pixies != 1 || paletteData0 == null)
        	parms.saveData = 0;
		dox_palette = new MuiDoxInput(this, new RefIntVar(parms.saveData), -1, true, 0);
		dox_palette.addItem(F0, "Save Image Data",   framePrefix + "Save Image Data",   0, true);
		dox_palette.addItem(F0, "Save Palette Data", framePrefix + "Save Palette Data", 1, true);
        if (imageData0.pixies != 1 || paletteData0 == null)
            dox_palette.setActive1(false, 1);
		dox_palette.fixVar();
		
		// The item values 0, 109 and 108 are the packing codes that ImageXYBinIO.save tests.
		dox_pack = new MuiDoxInput(this, new RefIntVar(parms.packing), -1, true, 0);
		dox_pack.addItem(F0, "Unpacked",            framePrefix + "Unpacked",            0,   true);
		dox_pack.addItem(F0, "Packed: MSB to LSB",  framePrefix + "Packed: MSB to LSB",  109, true);
		dox_pack.addItem(F0, "Packed: LSB to MSB",  framePrefix + "Packed: LSB to MSB",  108, true);
		dox_pack.fixVar();
        
        // parms0 is null here, and that null is passed on to the superclass getMuiInput.
        getMuiInput(null);
        
        MuiBoxN wrap2 = new MuiBoxN(F0, "File Data",  new GridBagLayout());
        AwtX.gridBagAdd(wrap2, 0,-1, 1,1, GridBagConstraints.WEST,GridBagConstraints.BOTH, dox_palette);
        
        MuiBoxN wrap3 = new MuiBoxN(F0, "File Formatting",  new GridBagLayout());
        AwtX.gridBagAdd(wrap3, 0,-1, 1,1, GridBagConstraints.WEST,GridBagConstraints.BOTH, dox_pack);
        
   		MuiBoxN wrap4 = new MuiBoxN(F0, "I/O Options",  new GridBagLayout());
   		if (options.indexOf("I/OBuffer") >= 0)
   		{
            AwtX.gridBagAdd(wrap4, 2,-1, 1,1, GridBagConstraints.EAST, on_bufiodefault);
            AwtX.gridBagAdd(wrap4, 2,-1, 1,1, GridBagConstraints.EAST, ni_bufiosize);
   		}
        AwtX.gridBagAdd(wrap4, 1,-1, 1,1, GridBagConstraints.EAST, new Label(""));
   		if (options.indexOf("FileDate") >= 0)
   			AwtX.gridBagAdd(wrap4, 0,-1, 1,3,  GridBagConstraints.EAST, dox_fileDate);
        
        MuiCard wrap5 = new MuiCard(131072);
        if (XXAP.isXXAPStyle())
			wrap5.addCard(F0, "Binary What", new MuiGridBagPanel(10, 1, 1.0,1.0, wrap2));
		wrap5.addCard(F0, "Binary How", new MuiGridBagPanel(10, 1, 1.0,1.0, wrap3));
		// The I/O card is added only in these styles, and only when at least one of its option
		// controls was requested.
		if ((XXAP.isXXAPStyle() || XXAP.isICASStyle() || XXAP.isWatchGuardStyle()) && 
				(options.indexOf("I/OBuffer") >= 0 || options.indexOf("FileDate") >= 0))
			wrap5.addCard(F0, "Binary I/O", wrap4);
        
        swingSetLayout(new GridBagLayout());
        AwtX.gridBagAdd(this, 0,-1, 1,1, 1.0,1.0, GridBagConstraints.EAST,GridBagConstraints.BOTH, wrap5);

		setMuiDisable();
    }

    public void dispose()
    { 
		ImageXYBinParms.setKeeper(parms);
        super.dispose();
    }

    /**
     * The state is stored before the choice controls are updated. The superclass then receives the
     * same values.
     */
    public void setActive(boolean active0, int fileActive0, int typeActive0)
    {
        active = active0;
        appear = fileActive0;
        commentAppear = typeActive0;

		dox_palette.setActive(active, fileActive0);
		dox_pack.setActive(active, fileActive0);
        super.setActive(active, fileActive0, typeActive0);
    }
    
    protected MuiDoxInput dox_palette, 
    					  dox_pack;
						  
    protected void getMuiInput(Object parms0)
    {
		parms.packing = dox_pack.getTheVar().get(); 
		parms.saveData = dox_palette.getTheVar().get(); 
        
        super.getMuiInput(parms0);
    }
    
    /**
     * The fields are reused to carry format settings: for example, packing 108 puts 108 in
     * tiff_compression, and palette saving puts 1 in bmp_palette.
     */
    public Jpximfileinfo getJpximfileinfo()
    {
        Jpximfileinfo fi = new Jpximfileinfo();
        fi.bmp_palette = parms.saveData;
        fi.tiff_compression = parms.packing;
        return fi; 
    }
    
    /**
     * A clone is returned so later edits by the caller leave the panel's parms unchanged.
     */
    public ImageXYBinParms getImageXYBinParms()
    {
        return (ImageXYBinParms) parms.clone();
    }

}
