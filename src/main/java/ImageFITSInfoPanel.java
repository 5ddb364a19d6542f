/*
 * Builds the information panel for a FITS image. The base panel lays out the format, dimension,
 * pixie and all three pixel-size rows. This constructor then appends header values: subfile
 * position, dates, object, origin, observer, and comment and history text, followed by BITPIX,
 * NAXIS, data range, scaling and color-packing rows. Each value is read from the Jpximfileinfo
 * once, when the panel is built.
 */
import java.awt.GridBagConstraints;

class ImageFITSInfoPanel extends ImageFileInfoPanel {

	public ImageFITSInfoPanel(Jpximfileinfo i, int subfile, boolean showFormat, int ver) {
		// Passes the long format name only when showFormat is set; a null format makes the base
		// panel skip its Format row. The mask 1|2|4 = 7 asks for the pixel width, height and depth
		// rows.
		super (i, showFormat ? "FITS (Flexible Image Transport System)" : null, PIXELWIDTH|PIXELHEIGHT|PIXELDEPTH);
		MoiFrases moi = new MoiFrases (getClass());
		// The subfile index arrives zero-based and is shown one-based, so subfile 0 displays as 1.
		AwtX.gridBagAdd (this, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL,
			new MuiNumInput (this, moi, "Subfile", new RefIntVar(subfile+1),
				new MoiStrLong (10, false), MuiStyle.strWidth, 3));
		AwtX.gridBagAdd (this, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL,
			new MuiNumInput (this, moi, "Subfiles", new RefIntVar(i.fits_subfiles),
				new MoiStrLong (10, false), MuiStyle.strWidth, 3));
		AwtX.gridBagAdd (this, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL,
			new MuiTextInput (this, moi, "Date", null,
				new RefStringVar(i.fits_date), new MoiStrTextHex (1, 0x61), MuiStyle.strWidth, false, 3));
		AwtX.gridBagAdd (this, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL,
			new MuiTextInput (this, moi, "Date-Obs", null,
				new RefStringVar(i.fits_date_obs), new MoiStrTextHex (1, 0x61), MuiStyle.strWidth, false, 3));
		AwtX.gridBagAdd (this, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL,
			new MuiTextInput (this, moi, "Object", null,
				new RefStringVar(i.fits_object), new MoiStrTextHex (1, 0x61), MuiStyle.strWidth, false, 3));
		AwtX.gridBagAdd (this, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL,
			new MuiTextInput (this, moi, "Origin", null,
				new RefStringVar(i.fits_origin), new MoiStrTextHex (1, 0x61), MuiStyle.strWidth, false, 3));
		AwtX.gridBagAdd (this, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL,
			new MuiTextInput (this, moi, "Observer", null,
				new RefStringVar(i.fits_observer), new MoiStrTextHex (1, 0x61), MuiStyle.strWidth, false, 3));
		AwtX.gridBagAdd (this, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL,
			new MuiTextAreaInput (this, moi, "Comment", null, new RefStringVar(i.fits_comment),
				new MoiStrTextHex (1, 0x61, '\n'), 2, MuiStyle.strWidth, false, 3));
		AwtX.gridBagAdd (this, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL,
			new MuiTextAreaInput (this, moi, "History", null, new RefStringVar(i.fits_history),
				new MoiStrTextHex (1, 0x61, '\n'), 2, MuiStyle.strWidth, false, 3));

		// With ver equal to 2 the remaining rows get 1 as their first grid coordinate instead of
		// the 0 used above; any other ver keeps 0.
		int row = ver == 2 ? 1 : 0;

		// Builds the axis text as the axis count, a space, then each axis length joined by x;
		// fits_naxis = {2, 640, 480} with zero high words gives "2 640x480". A count of zero or
		// less skips the loop and leaves just the count and a space.
		String naxisStr = Integer.toString(i.fits_naxis[0]) + " ";
		for (int ii=0; ii<i.fits_naxis[0]; ii++) {
			if (ii != 0) {
				naxisStr += "x";
				}
			// Each axis length is split across two arrays: the low 16 bits come from fits_naxis
			// and the high 16 bits from fits_naxishi, both at index ii+1, so low 0x0010 with high
			// 0x0001 gives 65552. Both arrays need at least fits_naxis[0]+1 entries.
			naxisStr += (i.fits_naxis[ii+1]&0xFFFF) | ((i.fits_naxishi[ii+1]&0xFFFF)<<16);
			}
		AwtX.gridBagAdd (this, row, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL,
			new MuiNumInput (this, moi, "BITPIX", new RefIntVar(i.fits_bitpix),
				new MoiStrLong (10, false), MuiStyle.strWidth, 3));
		AwtX.gridBagAdd (this, row, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL,
			new MuiTextInput (this, moi, "NAXIS", null,
				new RefStringVar(naxisStr), new MoiStrTextHex (1, 0x61), MuiStyle.strWidth, false, 3));
		AwtX.gridBagAdd (this, row, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL,
			new MuiNumInput (this, moi, "DATAMIN", new RefDblVar(i.fits_datamin),
				new MoiStrDbl (102, 6, MuiStyle.strWidth), MuiStyle.strWidth, 3));
		AwtX.gridBagAdd (this, row, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL,
			new MuiNumInput (this, moi, "DATAMAX", new RefDblVar(i.fits_datamax),
				new MoiStrDbl (102, 6, MuiStyle.strWidth), MuiStyle.strWidth, 3));
		AwtX.gridBagAdd (this, row, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL,
			new MuiNumInput (this, moi, "BZERO", new RefDblVar(i.fits_bzero),
				new MoiStrDbl (102, 6, MuiStyle.strWidth), MuiStyle.strWidth, 3));
		AwtX.gridBagAdd (this, row, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL,
			new MuiNumInput (this, moi, "BSCALE", new RefDblVar(i.fits_bscale),
				new MoiStrDbl (102, 6, MuiStyle.strWidth), MuiStyle.strWidth, 3));
		// Left blank for single-pixie images; otherwise only bit 0 of fits_colorpacked picks Yes
		// or No, using the texts the base constructor already stored.
		AwtX.gridBagAdd (this, row, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL,
			new MuiTextInput (this, moi, "COLOR PACKED", null,
				new RefStringVar(i.d.pixies == 1 ? "" : (i.fits_colorpacked & 1)!=0 ? mesgYes : mesgNo), new MoiStrTextHex (1, 0x61), MuiStyle.strWidth, false, 3));
		}
	}
