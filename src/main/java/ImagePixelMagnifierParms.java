/*
 * Holds the pixel magnifier settings, for example position, zoom, marker shape and contrast
 * processing, each with a default. One static keeper is created and loaded at class
 * initialization, and callers get copies through getKeeperCopy. The instance accessors
 * getParmsSaveee and setParmsSaveee read and replace that static keeper, whichever instance they
 * are called on.
 */
import java.awt.Color;

class ImagePixelMagnifierParms extends MuiParms
	implements Cloneable
	{
	Jpxy	coordpos=new Jpxy(0,0)	;
	int cursorlink	=	1	;
	double zoomratio	=	2.0	;
	int zoomonoff	=	0	;
	int	zoommode	=	'b'	;
	Color shapecolor=Color.orange.darker().darker()	;
	int 	shapethick	=	3	;
	double  shapesize	=	15.0	;
	int 	shapeshow	=	1	;
	int 	shapeshape	=	's'	;
	int 	shapeaspect	=	1	;
	int proconoff	=	0	;
	int procinvert	=	0	;
	int proccont	=	0	;
	/**
	 * Only the three PixelValue fields get their own copies; coordpos and shapecolor remain shared
	 * between a clone and its source.
	 */
	public	Object clone	(){ImagePixelMagnifierParms cloned = (ImagePixelMagnifierParms)super.clone();cloned.contlow	=	(PixelValue)contlow	.clone();cloned.conthigh	=	(PixelValue)conthigh .clone();cloned.contblack	=	(PixelValue)contblack.clone();return cloned;}
	PixelValue contlow	=	new PixelValue(8,32)	;
	PixelValue conthigh	=	new PixelValue(8,224)	;
	PixelValue contblack	=	new PixelValue(8,32)	;
	double 	contgain	=	2.0	;
/* -------------------------------------------------------------------------- */
	private static ImagePixelMagnifierParms keeper = new ImagePixelMagnifierParms();
	/**
	 * Runs once when the class is initialized, so the keeper is loaded before any copy is taken.
	 */
	static
		{
		MuiParms.parmsListAndLoad(keeper);
		}
  public Object getParmsSaveee	(){return keeper;}
  /**
   * Replaces the static keeper, not this instance; a non-matching type throws on the cast.
   */
  public void 	setParmsSaveee	(Object parms){keeper = (ImagePixelMagnifierParms)parms;}
/* -------------------------------------------------------------------------- */
	public	static	void	setKeeper		(ImagePixelMagnifierParms parms){keeper = parms;}
	/**
	 * Each caller gets an independent clone, so edits reach the keeper only through setKeeper or
	 * setParmsSaveee.
	 */
	public	static	ImagePixelMagnifierParms getKeeperCopy(){return (ImagePixelMagnifierParms)keeper.clone();}
	}
