/*
 * Provides the base panel of labelled fields stacked in a grid-bag layout for an image file. One
 * constructor pair describes a plain File by a Format placeholder, its byte size and its
 * modification time. The other pair describes a Jpximfileinfo by an optional format name,
 * dimensions, pixie count and type, and pixel interpretation. It also shows bits per pixie for
 * unsigned data and pixel sizes chosen by bit flags. Subclasses call the second pair and append
 * their own rows after it.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;

class ImageFileInfoPanel extends MuiPanel implements MuiInputee {

	/**
	 * Delegates with isFormat true, so the Format row is shown.
	 */
	public ImageFileInfoPanel (File f) {
		this (f, true);
		}

	public ImageFileInfoPanel (File f, boolean isFormat) {
		MoiFrases moi = new MoiFrases (getClass());
		swingSetLayout (new GridBagLayout());
		// When requested, the format is shown as the translated word Unknown, since a bare File
		// carries no format information.
		if (isFormat)
			AwtX.gridBagAdd(this, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, 
				GridBagConstraints.VERTICAL, new MuiTextInput (this, moi, "Format",
					new RefStringVar(moi.xyz("Unknown")), MuiStyle.strWidth, false, 3));
		AwtX.gridBagAdd(this, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL,
			new MuiNumInput (this, moi, "File Size",
				new RefLongVar(f.length()), new MoiStrLongBytes(2, 991, 1, 1), MuiStyle.strWidth, 3));
		AwtX.gridBagAdd(this, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL,
			new MuiNumInput (this, moi, "File Date",
				new RefLongVar(f.lastModified()), new MoiStrDateX(MuiStyle.dateFormat),
				MuiStyle.strWidth, 3));
		}

	/**
	 * Translated Yes and No texts for subclasses' rows; only the Jpximfileinfo constructors set
	 * them, so they stay null after the File constructors.
	 */
	protected String mesgYes, mesgNo;

	public ImageFileInfoPanel (Jpximfileinfo i, String format) {
		// Passes 0 for showPixelSize, so no pixel-size rows are added.
		this (i, format, 0);
	}

	/**
	 * Bit flags for showPixelSize, combined with OR; for example PIXELWIDTH|PIXELDEPTH = 5 shows
	 * the width and depth rows but not the height row.
	 */
	public static final int
		PIXELWIDTH = 1,
		PIXELHEIGHT = 2,
		PIXELDEPTH = 4;
	
	public ImageFileInfoPanel (Jpximfileinfo i, String format, int showPixelSize) {
		MoiFrases moi = new MoiFrases (getClass());

		mesgYes = moi.xyz("Yes");
		mesgNo = moi.xyz("No");

		swingSetLayout (new GridBagLayout());
		if (format != null)
			AwtX.gridBagAdd(this, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST,
				GridBagConstraints.VERTICAL, new MuiTextInput (this, moi, "Format",
					new RefStringVar(format), MuiStyle.strWidth, false, 3));
		AwtX.gridBagAdd(this, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL,
			new MuiNumInput (this, moi, "Image Width",
				new RefIntVar(i.imdim.sex), new MoiStrLong (10, false), MuiStyle.strWidth, 3));
		AwtX.gridBagAdd(this, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL,
			new MuiNumInput (this, moi, "Image Height",
				new RefIntVar(i.imdim.sey), new MoiStrLong (10, false), MuiStyle.strWidth, 3));
		AwtX.gridBagAdd(this, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST,
			GridBagConstraints.VERTICAL, new MuiNumInput (this, moi, "Pixies per Pixel",
				new RefIntVar(i.d.pixies), new MoiStrLong (10, false), MuiStyle.strWidth, 3));
		AwtX.gridBagAdd(this, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL,
			new MuiTextInput (this, moi, "Pixie Type",
				new RefStringVar((i.d.isUint()) ? "Unsigned Integer" : "Floating Point"),
				MuiStyle.strWidth, false, 3));
		AwtX.gridBagAdd(this, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL,
			new MuiTextInput (this, moi, "Pixel Interpretation",
				new RefStringVar(Jpximage.hintToString(i.d.pixelhint)),
				MuiStyle.strWidth, false, 3));
		// Bits per pixie is listed only for unsigned integer data; floating-point images skip this
		// row.
		if (i.d.isUint())
			AwtX.gridBagAdd(this, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST,
				GridBagConstraints.VERTICAL, new MuiNumInput (this, moi, "Bits per Pixie",
				new RefIntVar(i.d.i_bitsused), new MoiStrLong (10, false), MuiStyle.strWidth, 3));

		if ((showPixelSize & PIXELWIDTH) != 0) {
			MuiNumInput n = new MuiNumInput (this, moi, "Pixel Width",
					new RefDblVar(i.h.pixelwidth),
					new MoiStrDbl (102, 6, MuiStyle.strWidth), MuiStyle.strWidth, 3);
			// The unit name is lowercased before it is attached as the field's units.
			n.setUnits (moi, Jpximage.unitToString(i.h.widthunits).toLowerCase());
			AwtX.gridBagAdd (this, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST,
				GridBagConstraints.VERTICAL, n);
			}

		if ((showPixelSize & PIXELHEIGHT) != 0) {
			MuiNumInput n = new MuiNumInput (this, moi, "Pixel Height",
					new RefDblVar(i.h.pixelheight),
					new MoiStrDbl (102, 6, MuiStyle.strWidth), MuiStyle.strWidth, 3);
			n.setUnits (moi, Jpximage.unitToString(i.h.heightunits).toLowerCase());
			AwtX.gridBagAdd (this, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST,
				GridBagConstraints.VERTICAL, n);
			}

		if ((showPixelSize & PIXELDEPTH) != 0) {
			MuiNumInput n = new MuiNumInput (this, moi, "Pixel Depth",
					new RefDblVar(i.h.pixeldepth),
					new MoiStrDbl (102, 6, MuiStyle.strWidth), MuiStyle.strWidth, 3);
			n.setUnits (moi, Jpximage.unitToString(i.h.depthunits).toLowerCase());
			AwtX.gridBagAdd (this, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST,
				GridBagConstraints.VERTICAL, n);
			}

		}

	/**
	 * Ignores every widget event from the fields this panel creates.
	 */
	public void muiAction (Object source, Object attr, Object value) {}
	}
