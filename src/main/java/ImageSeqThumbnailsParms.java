/*
 * Holds settings for a thumbnail view of image buffers and sequences: grid sizing, display
 * options, overlay flags, frame color and thickness, flip, mirror and resize choices, and buffer
 * selection. The constructor builds time and date formatters from MuiStyle formats plus a
 * GraphicText object. A static keeper, registered with MuiParms.parmsListAndLoad at class load, is
 * cloned by getKeeperCopy and replaced by setKeeper.
 */
import java.awt.Color;

class ImageSeqThumbnailsParms extends MuiParms implements Cloneable {
	// thumbnail grid size parms
	int minsize	= 32;
	int autosize	= 1;
	int thumbsize	= 32;

	int bufferlink	= 1;

	int seqbuflink	= 0;

	// display options: scroll bars and menubar
	int dispScrollbars	= 1;
	int dispMenubar = 1;

	int dispScan=120;

	int    overlayIndex=1;
	int overlayDate=0;
	int overlaySeqIndex=0;
	int overlayTime=0;
	Color frameColor = new Color (0, 0, 0);
	int frameThick	= 2;

	int borderthick	= 2;

	// image manipulation prefs
	int imageFlip		= 0;
	int imageMirror		= 0;
	int imageResize	= 98;


	int buffer	= 0;
	int seqbufstrt	= 0;
	int seqbufend	= 0;

	int bufferMark	= 1;
	int bufferClick = 1;
	int seqMark	= 0;
	int seqClick= 0;

	MoiStrDateX moiStrTimeX=null;
	MoiStrDateX moiStrDateX=null;
	GraphicText graphicText=null;

	public ImageSeqThumbnailsParms() {
		moiStrTimeX=new MoiStrDateX(MuiStyle.timeFormat, 't');
		moiStrDateX=new MoiStrDateX(MuiStyle.dateFormat);
		graphicText=
		new GraphicText(new Jpxyd(10.0, 10.0),"",
				8,
				8,
				1,
				2,
				0.0,
				true,
				false);

	}//ctor for ImageSeqThumbnailsParms



	public Object clone() {
		ImageSeqThumbnailsParms copy;
		copy=(ImageSeqThumbnailsParms)super.clone();
		// These lines make the copy reference its own clones of the three helper objects instead
		// of the ones the original holds.
		copy.graphicText = (GraphicText)graphicText.clone();
		copy.moiStrDateX = (MoiStrDateX)moiStrDateX.clone();
		copy.moiStrTimeX = (MoiStrDateX)moiStrTimeX.clone();
		return copy;
	}


	private static ImageSeqThumbnailsParms keeper = new ImageSeqThumbnailsParms();

	static {
		MuiParms.parmsListAndLoad(keeper);
	}

	public Object getParmsSaveee() {
		return keeper;
	}

	public void setParmsSaveee(Object obj) {
		keeper = (ImageSeqThumbnailsParms) obj;
	}

	public static void setKeeper(ImageSeqThumbnailsParms myparms) {
		keeper = myparms;
	}

	public static ImageSeqThumbnailsParms getKeeperCopy() {
		return (ImageSeqThumbnailsParms) keeper.clone();
	}

}
