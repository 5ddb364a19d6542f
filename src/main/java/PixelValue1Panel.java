/*
 * Shows one pixel value as rows of number fields, one row per colour model in integer and
 * normalised form, each row with a colour swatch beside it. The inherited PixelValue0Panel creates
 * the fields and fills them from the shared PixelValue pv. This subclass adds the swatches, lays
 * out the grid and repaints every swatch after each change to pv. Clicking a swatch while the
 * panel is active opens a single colour-picker dialog that reports back through muiAction. Picked
 * HSB colours are written into pv, the fields and swatches are refreshed, and the notifee is told.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Point;
import java.awt.GridBagConstraints;

// pixel value panel that also controls the colour swatch canvases

class PixelValue1Panel extends PixelValue0Panel
{	protected int rules;
	/**
	 * Localised texts from the constructor; mesgC is drawn under a CMYK swatch by paint.
	 */
	protected String mesgBP,mesgC;
	/**
	 * Subtitle appended to the parent window title when the picker dialog is built.
	 */
	protected Frase popsubtitle;
	/**
	 * Prefix appended to the parent window's script title when the picker dialog is built.
	 */
	protected String scriptprefix;
	
	/**
	 * Swatches for the integer-format rows; each stays null when the superclass did not create
	 * that row's first field.
	 */
	protected PickPixelValueSwatch cnv_grey;
	protected PickPixelValueSwatch cnv_rgb;
	protected PickPixelValueSwatch cnv_hsb;
	protected PickPixelValueSwatch cnv_yrb;
	protected PickPixelValueSwatch cnv_cmy;
	protected PickPixelValueSwatch cnv_cmyk;
	
	/**
	 * Swatches for the normalised rows, created under the same null rule as the integer swatches.
	 */
	protected PickPixelValueSwatch cnv_fgrey;
	protected PickPixelValueSwatch cnv_frgb;
	protected PickPixelValueSwatch cnv_fhsb;
	protected PickPixelValueSwatch cnv_fyrb;
	protected PickPixelValueSwatch cnv_fcmy;
	protected PickPixelValueSwatch cnv_fcmyk;

	/**
	 * The open picker dialog, or null; read and written under synchronized(this) in muiAction.
	 */
	protected PickPixelValueDialog dlg_pick;
	
	/**
	 * The options string is searched for "NoInt" and "NoFloat" to decide which field groups the
	 * superclass builds; any other text in it is ignored here.
	 */
	public PixelValue1Panel(MuiInputee notifee, PixelValue pv, Frase pst, String sp, int rules, int deprules, String options)
	{	super(notifee,pv,sp,options.indexOf("NoInt")<0,options.indexOf("NoFloat")<0,true);
		this.notifee=notifee;
		this.rules=rules;
		this.scriptprefix=sp;
		popsubtitle=pst;

		// Texts are looked up per runtime class, so a subclass gets its own phrase table.
		MoiFrases frases = new MoiFrases(getClass());
		mesgBP=frases.title("Browse Pixel");
		mesgC=frases.hint("(click)");
		
		// Must run after super(...) has created the fields, because a swatch is made only when the
		// first field of its row exists; the later null checks in layout, updateCnv and paint
		// depend on this pairing.
		if (ni_grey!=null) cnv_grey = new PickPixelValueSwatch(this);
		if (ni_rgb0!=null) cnv_rgb = new PickPixelValueSwatch(this);
		if (ni_hsb0!=null) cnv_hsb = new PickPixelValueSwatch(this);
		if (ni_yrb0!=null) cnv_yrb = new PickPixelValueSwatch(this);
		if (ni_cmy0!=null) cnv_cmy = new PickPixelValueSwatch(this);
		if (ni_cmyk0!=null) cnv_cmyk = new PickPixelValueSwatch(this);

		if (ni_fgrey!=null) cnv_fgrey = new PickPixelValueSwatch(this);
		if (ni_frgb0!=null) cnv_frgb = new PickPixelValueSwatch(this);
		if (ni_fhsb0!=null) cnv_fhsb = new PickPixelValueSwatch(this);
		if (ni_fyrb0!=null) cnv_fyrb = new PickPixelValueSwatch(this);
		if (ni_fcmy0!=null) cnv_fcmy = new PickPixelValueSwatch(this);
		if (ni_fcmyk0!=null) cnv_fcmyk = new PickPixelValueSwatch(this);

		// Each visible row uses the same column order: model label, spacer, swatch, then a label
		// and field pair per channel.
		swingSetLayout( new GridBagLayout());
	
		// Row index increments only for rows that are present, so missing colour models leave no
		// empty rows.
		int row=0;

		// int-format rows
		if (ni_grey!=null)
		{	AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, new MuiLabel(frases ,"Monochrome"   ,2));
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, new Label    (" "                  ));
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, cnv_grey           );
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, new MuiLabel(frases ,"Grey"     ,2));
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, ni_grey            );
			// Two blank cells push Max into column 7, the column that Blu and Bright. take in the
			// three-channel rows, so Max and its field line up under the last channel.
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, new Label    (" "                  ));
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, new Label    (" "                  ));
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, new MuiLabel(frases ,"Max"      ,2));
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, ni_max             );
			row++;
		}
		if (ni_rgb0!=null)
		{	AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, new MuiLabel(frases ,"RGB"      ,2));
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, new Label    (" "                  ));
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, cnv_rgb            );
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, new MuiLabel(frases ,"Red"      ,2));
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, ni_rgb0            );
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, new MuiLabel(frases ,"Grn"      ,2));
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, ni_rgb1            );
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, new MuiLabel(frases ,"Blu"      ,2));
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, ni_rgb2            );
			row++;
		}
		if (ni_hsb0!=null)
		{	AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, new MuiLabel(frases ,"HSB"      ,2));
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, new Label    (" "                  ));
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, cnv_hsb            );
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, new MuiLabel(frases ,"Hue"      ,2));
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, ni_hsb0            );
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, new MuiLabel(frases ,"Sat."     ,2));
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, ni_hsb1            );
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, new MuiLabel(frases ,"Bright."  ,2));
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, ni_hsb2            );
			row++;
		}
		if (ni_yrb0!=null)
		{	AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, new MuiLabel(frases ,"YCrCb"    ,2));
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, new Label    (" "                  ));
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, cnv_yrb            );
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, new MuiLabel(frases ,"Y"        ,2));
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, ni_yrb0            );
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, new MuiLabel(frases ,"Cr"       ,2));
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, ni_yrb1            );
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, new MuiLabel(frases ,"Cb"       ,2));
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, ni_yrb2            );
			row++;
		}
		if (ni_cmy0!=null)
		{	AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, new MuiLabel(frases ,"CMY"      ,2));
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, new Label    (" "                  ));
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, cnv_cmy            );
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, new MuiLabel(frases ,"C"        ,2));
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, ni_cmy0            );
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, new MuiLabel(frases ,"M"        ,2));
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, ni_cmy1            );
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, new MuiLabel(frases ,"Y"        ,2));
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, ni_cmy2            );
			row++;
		}
		if (ni_cmyk0!=null)
		{	AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, new MuiLabel(frases ,"CMYK"     ,2));
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, new Label    (" "                   ));
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, cnv_cmyk            );
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, new MuiLabel(frases ,"C"        ,2));
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, ni_cmyk0            );
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, new MuiLabel(frases ,"M"        ,2));
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, ni_cmyk1            );
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, new MuiLabel(frases ,"Y"        ,2));
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, ni_cmyk2            );
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, new MuiLabel(frases ,"K"        ,2));
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, ni_cmyk3            );
			row++;
		}
		// Normalised rows use the same first four columns, so their swatches and first fields line
		// up with the integer rows above.
		if (ni_fgrey!=null)
		{	AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, new MuiLabel(frases ,"Mono. (Norm.)"   ,2));
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, new Label    (" "                  ));
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, cnv_fgrey           );
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, new MuiLabel(frases ,"Grey"     ,2));
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, ni_fgrey            );
			row++;
		}
		if (ni_frgb0!=null)
		{	AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, new MuiLabel(frases ,"RGB (Norm.)"   ,2));
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, new Label    (" "                  ));
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, cnv_frgb            );
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, new MuiLabel(frases ,"Red"      ,2));
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, ni_frgb0            );
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, new MuiLabel(frases ,"Grn"      ,2));
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, ni_frgb1            );
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, new MuiLabel(frases ,"Blu"      ,2));
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, ni_frgb2            );
			row++;
		}
		if (ni_fhsb0!=null)
		{	AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, new MuiLabel(frases ,"HSB (Norm.)"   ,2));
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, new Label    (" "                  ));
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, cnv_fhsb            );
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, new MuiLabel(frases ,"Hue"      ,2));
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, ni_fhsb0            );
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, new MuiLabel(frases ,"Sat."     ,2));
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, ni_fhsb1            );
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, new MuiLabel(frases ,"Bright."  ,2));
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, ni_fhsb2            );
			row++;
		}
		if (ni_fyrb0!=null)
		{	AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, new MuiLabel(frases ,"YCrCb (Norm.)" ,2));
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, new Label    (" "                  ));
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, cnv_fyrb            );
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, new MuiLabel(frases ,"Y"        ,2));
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, ni_fyrb0            );
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, new MuiLabel(frases ,"Cr"       ,2));
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, ni_fyrb1            );
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, new MuiLabel(frases ,"Cb"       ,2));
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, ni_fyrb2            );
			row++;
		}
		if (ni_fcmy0!=null)
		{	AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, new MuiLabel(frases ,"CMY (Norm.)"  ,2));
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, new Label    (" "                  ));
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, cnv_fcmy            );
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, new MuiLabel(frases ,"C"        ,2));
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, ni_fcmy0            );
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, new MuiLabel(frases ,"M"        ,2));
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, ni_fcmy1            );
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, new MuiLabel(frases ,"Y"        ,2));
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, ni_fcmy2            );
			row++;
		}
		if (ni_fcmyk0!=null)
		{	AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, new MuiLabel(frases ,"CMYK (Norm.)" ,2));
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, new Label    (" "                   ));
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, cnv_fcmyk           );
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, new MuiLabel(frases ,"C"        ,2));
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, ni_fcmyk0           );
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, new MuiLabel(frases ,"M"        ,2));
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, ni_fcmyk1           );
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, new MuiLabel(frases ,"Y"        ,2));
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, ni_fcmyk2           );
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, new MuiLabel(frases ,"K"        ,2));
			AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, ni_fcmyk3           );
			row++;
		}
		
		// An empty label in the row after the last colour model closes off the grid.
		AwtX.gridBagAdd(this,-1,row,1,1,GridBagConstraints.EAST, new Label(""));
		// Fields are filled from pv before the swatch colours are set, matching the order used
		// after every later change.
		setMuiInput();
		updateCnv();
		setSize(600,400);
	}

	/**
	 * Closes any open picker first, so it is not left showing after the panel goes away.
	 */
	@Override public void dispose()
	{	if (dlg_pick!=null) dlg_pick.dispose();
		super.dispose();
	}
	
    /**
     * Draws only the click hint. The painted text goes under the normalised CMYK swatch when it
     * exists, otherwise under the integer one, and is skipped when neither row is shown.
     */
    @Override public void paint(Graphics g)
	{	if (MuiAWT.isDisplayFrozen()) return;				// Don't paint while the display is frozen
		Point p=null;
		Dimension d=null;
		// The normalised row comes later in the grid, so preferring it puts the hint below the
		// lower of the two CMYK swatches.
		if      (cnv_fcmyk!=null) { p = cnv_fcmyk.getLocation(); d = cnv_fcmyk.getSize(); }
		else if (cnv_cmyk !=null) { p = cnv_cmyk .getLocation(); d = cnv_cmyk .getSize(); }
		else return;
		
		g.setFont(MuiStyle.hintFont());
		g.setColor(MuiStyle.foreColor);
		FontMetrics fm=getFontMetrics(MuiStyle.hintFont());
		// The x value centres the text on the swatch's left edge. For example, a 40-pixel-wide
		// hint with the swatch at x=200 starts at 180. The baseline sits two ascents below the
		// swatch's bottom edge.
		g.drawString(mesgC,p.x-fm.stringWidth(mesgC)/2,p.y+d.height+fm.getAscent()*2);
	}
	
	// ------------------------------------------------ notification -----------------------------------------------------
	
	private void updateCnv()
	{	if (cnv_grey !=null) cnv_grey .setBackground(pv.GreytoColor());
		if (cnv_rgb  !=null) cnv_rgb  .setBackground(pv. RGBtoColor());
		if (cnv_hsb  !=null) cnv_hsb  .setBackground(pv. RGBtoColor());
		if (cnv_yrb  !=null) cnv_yrb  .setBackground(pv. RGBtoColor());
		if (cnv_cmy  !=null) cnv_cmy  .setBackground(pv. RGBtoColor());
		if (cnv_cmyk !=null) cnv_cmyk .setBackground(pv. RGBtoColor());
		if (cnv_fgrey!=null) cnv_fgrey.setBackground(pv.GreytoColor());
		if (cnv_frgb !=null) cnv_frgb .setBackground(pv. RGBtoColor());
		if (cnv_fhsb !=null) cnv_fhsb .setBackground(pv. RGBtoColor());
		if (cnv_fyrb !=null) cnv_fyrb .setBackground(pv. RGBtoColor());
		if (cnv_fcmy !=null) cnv_fcmy .setBackground(pv. RGBtoColor());
		if (cnv_fcmyk!=null) cnv_fcmyk.setBackground(pv. RGBtoColor());
	}
	
	/**
	 * After the superclass has taken the new value, the swatches are recoloured so they match the
	 * refreshed fields.
	 */
	@Override public void setPixelValue(PixelValue npv)
    {   super.setPixelValue(npv);
		updateCnv();
	}
	
	/**
	 * Dispatches on the event source. It handles the picker closing, a swatch click, and an HSB
	 * colour chosen in the picker; everything else goes to the superclass.
	 */
	@Override public void muiAction(Object source, Object detail, Object aux)
	{	
		// Treated as the picker reporting that it closed. Dropping the reference makes the next
		// swatch click build a fresh dialog instead of showing a disposed one.
		if (source.equals(dlg_pick))
		{	synchronized(this)
			{	dlg_pick=null;
			}
			return;
		}

		// Swatch clicks are ignored unless setActive last switched the panel on. Only one dialog
		// exists at a time: an existing one is shown again, otherwise a new one is built.
		if (source instanceof PickPixelValueSwatch && active)
		{	synchronized(this)
			{	if (dlg_pick!=null)
					dlg_pick.setVisible(true);
				else
				{	dlg_pick= new PickPixelValueDialog
					(	MuiDialog.parentMuiFrameOf(this), new Frase(MuiWindowX.parentMuiWindowOf(this).getTitle()+MuiDialog.xTcs()+popsubtitle),
						MuiWindowX.parentMuiWindowOf(this).getScriptTitle()+MuiDialog.eTcs()+scriptprefix,this,
						(pv.colorspace.getHint()==1 ? pv.GreytoColor() : pv.RGBtoColor()),
						false,100
					);
					dlg_pick.setVisible(true);
				}
			}
			return;
		}
		else if (source instanceof PixelValueHSBCanvas && detail!=null && detail instanceof Color)
		{	float[] hsb=new float[3];
			Color.RGBtoHSB(((Color)detail).getRed(),((Color)detail).getGreen(),((Color)detail).getBlue(),hsb);
			// fbsh keeps these in reverse order, so brightness goes to index 0 and hue to index 2;
			// pure red (255,0,0) gives fbsh = {1, 1, 0}.
			pv.fbsh[2]=hsb[0];
			pv.fbsh[1]=hsb[1];
			pv.fbsh[0]=hsb[2];
			// pv is told which part was edited before the fields and swatches are refreshed from
			// it.
			pv.pixelValueModified(7);
			setMuiInput();
			updateCnv();
			
			// Listeners receive the whole PixelValue as the detail, after the panel itself is
			// already up to date.
			if (notifee!=null) notifee.muiAction(this,pv,null);		
		}
		else
		{	super.muiAction(source,detail,null);
			updateCnv();
		}
	}
	
	// ------------------------------------------- active/ inactivate ----------------------------------------------------
	
	@Override public void setActive(boolean onoff, int _rules)
	{   active=onoff;
    	// The stored active flag gates swatch clicks in muiAction; each existing channel field
    	// receives the same on/off state and rules.
    	if (ni_grey !=null) ni_grey .setActive(onoff,_rules);
    	if (ni_rgb0 !=null) ni_rgb0 .setActive(onoff,_rules);
    	if (ni_rgb1 !=null) ni_rgb1 .setActive(onoff,_rules);
    	if (ni_rgb2 !=null) ni_rgb2 .setActive(onoff,_rules);
    	if (ni_hsb0 !=null) ni_hsb0 .setActive(onoff,_rules);
    	if (ni_hsb1 !=null) ni_hsb1 .setActive(onoff,_rules);
    	if (ni_hsb2 !=null) ni_hsb2 .setActive(onoff,_rules);
    	if (ni_yrb0 !=null) ni_yrb0 .setActive(onoff,_rules);
    	if (ni_yrb1 !=null) ni_yrb1 .setActive(onoff,_rules);
    	if (ni_yrb2 !=null) ni_yrb2 .setActive(onoff,_rules);
    	if (ni_cmy0 !=null) ni_cmy0 .setActive(onoff,_rules);
    	if (ni_cmy1 !=null) ni_cmy1 .setActive(onoff,_rules);
    	if (ni_cmy2 !=null) ni_cmy2 .setActive(onoff,_rules);
    	if (ni_cmyk0!=null) ni_cmyk0.setActive(onoff,_rules);
    	if (ni_cmyk1!=null) ni_cmyk1.setActive(onoff,_rules);
    	if (ni_cmyk2!=null) ni_cmyk2.setActive(onoff,_rules);
    	if (ni_cmyk3!=null) ni_cmyk3.setActive(onoff,_rules);
    	
    	// The normalised fields follow the same null-checked pattern as the integer ones.
    	if (ni_fgrey !=null) ni_fgrey .setActive(onoff,_rules);
    	if (ni_frgb0 !=null) ni_frgb0 .setActive(onoff,_rules);
    	if (ni_frgb1 !=null) ni_frgb1 .setActive(onoff,_rules);
    	if (ni_frgb2 !=null) ni_frgb2 .setActive(onoff,_rules);
    	if (ni_fhsb0 !=null) ni_fhsb0 .setActive(onoff,_rules);
    	if (ni_fhsb1 !=null) ni_fhsb1 .setActive(onoff,_rules);
    	if (ni_fhsb2 !=null) ni_fhsb2 .setActive(onoff,_rules);
    	if (ni_fyrb0 !=null) ni_fyrb0 .setActive(onoff,_rules);
    	if (ni_fyrb1 !=null) ni_fyrb1 .setActive(onoff,_rules);
    	if (ni_fyrb2 !=null) ni_fyrb2 .setActive(onoff,_rules);
    	if (ni_fcmy0 !=null) ni_fcmy0 .setActive(onoff,_rules);
    	if (ni_fcmy1 !=null) ni_fcmy1 .setActive(onoff,_rules);
    	if (ni_fcmy2 !=null) ni_fcmy2 .setActive(onoff,_rules);
    	if (ni_fcmyk0!=null) ni_fcmyk0.setActive(onoff,_rules);
    	if (ni_fcmyk1!=null) ni_fcmyk1.setActive(onoff,_rules);
    	if (ni_fcmyk2!=null) ni_fcmyk2.setActive(onoff,_rules);
    	if (ni_fcmyk3!=null) ni_fcmyk3.setActive(onoff,_rules);
    }
}
