/*
 * Holds the settings for the NxN pixel peek view, for example data mode, number formats, color
 * space, coordinates, sequence range, graph options and display colors. A single static keeper is
 * built and loaded at class initialization, and getKeeperCopy hands out clones of it. The clone
 * copies the mutable helper objects so that a copy can be edited apart from the keeper. The Font
 * and Color fields have no initializer and start null.
 */
import java.awt.Color;
import java.awt.Font;

class ImagePixelPeekNxNParms extends MuiParms
	implements Cloneable
	{
	static final	int	MODE_XY	=	3;
	static final	int	MODE_XB	=	5;
	static final	int	MODE_BY	=	6;
	/**
	 * Starts at MODE_XY, one of the three mode constants declared above.
	 */
	int	dataMode	= MODE_XY	;
	MoiStrLong moistrlong= new MoiStrLong(10,true)	;
	MoiStrDbl moistrdbl= new MoiStrDbl((int)'f',2,MuiStyle.intWidth);
	ColorSpace	colorspace	=	new ColorSpace(1)	;
	int	cs4iwtcs	=	1	;
	Jpxyz	coordpos	=	new Jpxyz(0,0,0)	;
	int cursorlink	=	1	;
	int	bufferlink	=	1	;
	int	seqbuflink	=	0	;
	int	seqbufstrt	=	0	;
	int seqbufend	=	0	;
	/**
	 * Character-coded fields such as this one, graphlog and dispPixies store a char literal as an
	 * int.
	 */
	int	mapMode	=	'z'	;
	int	seqstack	=	0	;
	String highlightexp	=	""	;
	int defaultFont	=	1	;
	int defaultColor	=	1	;
	int pixelColor	=	0	;
	int showPeekWindow	=	0	;
	int showImageCursor	=	0	;
	int graph	=	0	;
	int graphdelta=0;
	int graphlog	=	'l'	;
	int graphvert	=	'h'	;
	int graphscale	=	0	;
	int dispCoordinates	=	1	;
	int dispScrollbars	=	1	;
	int dispMenubar	=	1	;
	int dispPixies	=	'v'	;
	int dispHorzPad	=	1	;
	int markcoord	=	'u'	;
	/**
	 * Null until set elsewhere, both here and in the Color fields below.
	 */
	Font	font;
	Color colorbar;
	Color colorback;
	Color colorfore;
	Color colordata1;
	Color colordata2;
	Color colordata3;
	Color colordata4;
	Color colorhighlight;
	Color colorcursor;
	Color colorwindow;
/* -------------------------------------------------------------------------- */
	public	synchronized Object clone	(){ImagePixelPeekNxNParms cloned = (ImagePixelPeekNxNParms)super.clone();cloned.coordpos	=	(Jpxyz)coordpos	.clone(); cloned.colorspace	=	(ColorSpace)colorspace	.clone();
		cloned.moistrlong = (MoiStrLong)moistrlong.clone();cloned.moistrdbl = (MoiStrDbl)moistrdbl.clone();
		return cloned;}
/* -------------------------------------------------------------------------- */
	private	static	ImagePixelPeekNxNParms keeper = new ImagePixelPeekNxNParms();
	/**
	 * Loads the keeper once when the class is initialized.
	 */
	static
		{
		MuiParms.parmsListAndLoad(keeper);
		}
  public Object getParmsSaveee	(){return keeper;}
  /**
   * Replaces the static keeper; a non-matching type throws on the cast.
   */
  public void 	setParmsSaveee	(Object parms){keeper = (ImagePixelPeekNxNParms)parms;}
/* -------------------------------------------------------------------------- */
	public	static	void	setKeeper		(ImagePixelPeekNxNParms parms){keeper = parms;}
	/**
	 * Each caller gets a separate clone of the keeper.
	 */
	public	static	ImagePixelPeekNxNParms getKeeperCopy(){return (ImagePixelPeekNxNParms)keeper.clone();}
	}
