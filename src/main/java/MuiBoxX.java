/*
 * A panel that draws an etched frame, a light line beside a dark one, around its contents, with
 * its label set into a gap in the top line. Style bits in options drop the top, the sides or the
 * bottom; the constructor turns them into the inset and label-size fields that subclasses use to
 * size and place children. Under Swing, paint defers to super.paint and paintComponent calls
 * swingPaint; otherwise paint calls swingPaint, which then paints the children. getGraphics
 * returns null while the display is frozen.
 */
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Toolkit;

/**
 *  Like a picture frame, this panel draws an etched border around its
 *	contents and shows its label in the top line.
 */
class MuiBoxX
	  extends MuiPanel
{
	/*--------Fields------------------------------------------------------------*/


	/* When true, the frame is not drawn and the insets are ignored.
	*/
	protected boolean debug = false ;
	protected String scriptLabel ;
	protected String label ;
	protected int topDescent = 0 ;
	protected int topAscent = 0 ;
	protected int stringWidth = 0 ;
	protected int sideinset = 6 ;
	protected int btminset = 6 ;
	protected int topinset = 2 ;
	protected int toppad = 0 ;
	protected int options ;
	public static final int TOPLESS = 0x010000 ; // Top line is missing.
	public static final int TOPALIGN = 0x020000 ; // Top edge of area still at top even with blank label.
	public static final int BTMLESS = 0x040000 ; // Bottom line is missing.
	/**
	 * SIDELESS spans two bits, and either one being set hides both sides.
	 */
	public static final int SIDELESS = 0x300000 ; // side lines are missing.
	public static final int PREFERREDSIZE = 0x080000; // assures centered

	/*--------Constructors------------------------------------------------------*/


	public MuiBoxX(MoiFrase frase, String label, int style,
		double Yfactor)
	{
		super() ;
		options = style ;
		scriptLabel = label ;
		// scriptLabel keeps the raw text; the shown label is translated with the "box" context
		// when frase is given.
		this.label = frase==null? label : frase.xyz(label,"box") ;
		// Missing sides drop the side inset from 6 to 0, and a missing bottom drops the bottom
		// inset from 6 to 2.
		sideinset = (options&MuiBoxX.SIDELESS)==0 ? 6 : 0 ;
		btminset = (options&MuiBoxX.BTMLESS)==0 ? 6 : 2 ;
		// Extra top padding scales with the input font, e.g. Yfactor 0.5 with a 16-pixel line
		// height gives 8.
		if (Yfactor>0)
			toppad = (int) (Yfactor * Toolkit.getDefaultToolkit().getFontMetrics(
				MuiStyle.inputFont()).getHeight()) ;
		// Label metrics are measured only when a label is shown or TOPALIGN keeps the band;
		// otherwise topAscent is a fixed 6.
		if
		(
			((options&MuiBoxX.TOPALIGN)!=0)
				||
			((this.label!=null)&&(this.label.length()>0))
		)
		{
			FontMetrics fm = getFontMetrics(MuiStyle.dividerFont()) ;
			topDescent = fm.getMaxDescent() ;
			topAscent = fm.getAscent() ;
			if (label!=null) stringWidth = fm.stringWidth(this.label) ;
		}
		else topAscent = 6 ;

	}

	/*--------Window-----------------------------------------------------------*/

	public Graphics getGraphics()
	{
		return MuiAWT.isDisplayFrozen()? null : super.getGraphics() ;
	}

	/*---------Component--------------------------------------------------------*/

	public void paint(Graphics g)
	{
        if ( AwtX.swing() )
        {
           super.paint( g ) ;
        } else {
           swingPaint( g ) ;
        }
    }

    public void paintComponent( Graphics g )
    {
       swingPaint( g ) ;
    }

    protected void swingPaint( Graphics g )
	{
		if (debug) return ;
		int width = getWidth(), height = getHeight() ;
		int x=0,y = 0,toplevel = 0 ;

		// Without a label or TOPALIGN the top line sits at toppad; otherwise it sits mid-label,
		// e.g. ascent 11 gives toppad+6.
		if ((options&MuiBoxX.TOPALIGN)==0 && (label==null || label.length()<=0))
			toplevel = toppad ;
		else
			toplevel = toppad +
				Math.max(y,(1+topAscent)/2);
		Color old = g.getColor();
		Color bright = getBackground().brighter(), dark = getBackground().darker() ;
		g.setColor( bright ) ;
		if ((options&MuiBoxX.TOPLESS)==0)
			g.drawLine(x, toplevel, width-x-1, toplevel) ;
		if ((options&MuiBoxX.SIDELESS)==0)
		{
			g.drawLine(x, toplevel, x, height-y-1) ;
			g.drawLine(width-x-2, height-y-2, width-x-2, toplevel+1) ;
		}
		if ((options&MuiBoxX.BTMLESS)==0)
			g.drawLine(width-x-2, height-y-2, 1, height-y-2) ;
		// The dark lines sit one pixel beside the bright ones, giving the etched look.
		g.setColor( dark);
		if ((options&MuiBoxX.TOPLESS)==0)
			g.drawLine(x+1, toplevel+1, width-x-1, toplevel+1) ;
		if ((options&MuiBoxX.SIDELESS)==0)
		{
			g.drawLine(1, toplevel+1, 1, height-y-1) ;
			g.drawLine(width-x-1, height-y-1, width-x-1, toplevel) ;
		}
		if ((options&MuiBoxX.BTMLESS)==0)
			g.drawLine( width-x-1, height-y-1, 0, height-y-1) ;
		if ((options&MuiBoxX.TOPLESS)==0 && label!=null && label.length()>0)
		{
			// The label starts a tenth of the width in, or a fifteenth without sides, e.g. 300
			// wide gives 30 or 20.
			int labelStart = width/10 ;
			if ((options&MuiBoxX.SIDELESS)!=0) labelStart =  width/15 ;
			if (!MuiStyle.accessibleDefaultFonts)
				g.setFont(MuiStyle.dividerFont()) ;
			// Overdrawing both top lines in the background colour across the measured label width
			// opens the gap for the text.
			g.setColor(getBackground());
			g.drawLine(labelStart,toplevel,
				labelStart+stringWidth,toplevel) ;
			g.drawLine(labelStart,toplevel+1,
				labelStart+stringWidth,toplevel+1) ;
			g.setColor( dark.darker()) ;
			g.drawString(label,labelStart,toplevel+topAscent/2) ;
		}
		g.setColor( old );
		// Without Swing the children are painted here, after the frame.
		if ( !AwtX.swing() )
		{
		   super.paint( g ) ;
		}
	}

	public String getLabel()
	{ return label ; }

	public String getScriptLabel0()
	{ return StringX.sub0string(scriptLabel) ; }
}
