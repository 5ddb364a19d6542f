/*
 * Builds a column of labelled fields describing an image buffer. It shows dimensions, pixie type
 * and interpretation, bit layout, value range, byte sizes, physical pixel size and aspect ratios,
 * and optionally device chains and access flags. Every field is built once in the constructor from
 * values read out of x3, and from x for the 2-D device rows, wrapped in Ref*Var holders and added
 * to a GridBagLayout; nothing is refreshed afterwards and muiAction ignores input. paletteInfo
 * switches to a palette view: width and height become a single entry count, and the bit-alignment,
 * byte-size and physical-size rows are left out. tag is prefixed to every field's second label
 * string.
 */
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

class PximageInfoPanel extends MuiPanel implements MuiInputee {
	public PximageInfoPanel(boolean paletteInfo, Jpximage x, Jpximage3 x3, boolean deviceInfo) {
		// Delegates with an empty tag, so each field's second label equals its display label.
		this(paletteInfo, x, x3, deviceInfo, "");
	}
	public PximageInfoPanel(boolean paletteInfo, Jpximage x, Jpximage3 x3, boolean deviceInfo, String tag) {
		// Phrase lookup bound to this class; it is passed to every field and also translates the
		// alignment text assembled below.
		MoiFrases frases = new MoiFrases(getClass());
		swingSetLayout(new GridBagLayout());
		if (!paletteInfo) {
			// Width comes from sex and height from sey; both count pixels.
			MuiNumInput w = new MuiNumInput(this, frases, "Image Width", tag+"Image Width", new RefIntVar(x3.imdim.sex), null, new MoiStrLong(10, false), null, MuiStyle.strWidth, false, 3);
			MuiNumInput h = new MuiNumInput(this, frases, "Image Height", tag+"Image Height", new RefIntVar(x3.imdim.sey), null, new MoiStrLong(10, false), null, MuiStyle.strWidth, false, 3);
			w.setUnits(frases, "pixels");
			h.setUnits(frases, "pixels");
			// Every row in this panel is added with the same placement arguments; only the
			// component differs.
			AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, w);
			AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, h);
		} else {
			// Entry count is sex*sey, for example 256 by 1 gives 256; the product is int and wraps
			// past Integer.MAX_VALUE.
			AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new MuiNumInput(this, frases, "Palette/Lut Entries", tag+"Palette/Lut Entries", new RefIntVar(x3.imdim.sex*x3.imdim.sey), null, new MoiStrLong(10, false), null, MuiStyle.strWidth, false, 3));
		}
		MuiNumInput s = new MuiNumInput(this, frases, "Sequence Length", tag+"Sequence Length", new RefIntVar(x3.imdim.sez), null, new MoiStrLong(10, false), null, MuiStyle.strWidth, false, 3);
		s.setUnits(frases, "images");
		AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, s);
		// Only pixieuint picks the label, so any buffer without that flag reads "Floating Point".
		AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new MuiTextInput(this, frases, "Pixie Type", tag+"Pixie Type", new RefStringVar(x3.f.pixieuint?"Unsigned Integer":"Floating Point"), MuiStyle.strWidth, false, 3));
		AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new MuiTextInput(this, frases, "Pixel Interpretation", tag+"Pixel Interpretation", new RefStringVar(Jpximage.hintToString(x3.d.pixelhint)), MuiStyle.strWidth, false, 3));
		AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new MuiNumInput(this, frases, "Pixies per Pixel", tag+"Pixies per Pixel", new RefIntVar(x3.d.pixies), null, new MoiStrLong(10, false), null, MuiStyle.strWidth, false, 3));
		// pixieuint and pixiereal are checked separately, so both groups appear if both flags are
		// set and neither if neither is.
		if (x3.f.pixieuint) {
			AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new MuiNumInput(this, frases, "Bits per Pixie", tag+"Bits per Pixie", new RefIntVar(x3.d.i_bitsused), null, new MoiStrLong(10, false), null, MuiStyle.strWidth, false, 3));
			if (!paletteInfo) {
				String alignStr = "";
				// bits 8-9 of i_bitsxsb hold the justification
				if ((x3.d.i_bitsxsb&0x300)==256) alignStr = frases.xyz("Left Justified");
				if ((x3.d.i_bitsxsb&0x300)==512) alignStr = frases.xyz("Right Justified");
				if (x3.d.i_dirtyread!=0 || x3.d.i_dirtyrite!=0) {
					// A separator goes in only when text already exists, so left justification
					// plus dirty bits reads "Left Justified, Excess Bits Dirty".
					if (alignStr.length() != 0) alignStr += frases.xyz(", ");
					alignStr += frases.xyz("Excess Bits Dirty");				
				}
				if (x3.d.i_endian!=0) {
					if (alignStr.length() != 0) alignStr += frases.xyz(", ");
					alignStr += frases.xyz("Wrong Endian");
				}
				// The field is empty when no justification, dirty or endian condition holds.
				AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new MuiTextInput(this, frases, "Bits Aligned", tag+"Bits Aligned", new RefStringVar(alignStr), MuiStyle.strWidth, false, 3));
			}
		}
		if (x3.f.pixiereal) {
			// Real pixies show their value range as doubles instead of the integer bit rows.
			AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new MuiNumInput(this, frases, "Min Pixie Value", tag+"Min Pixie Value", new RefDblVar(x3.d.r_minvalue), null, new MoiStrDbl(102, 6, MuiStyle.strWidth), null, MuiStyle.strWidth, false, 3));
			AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new MuiNumInput(this, frases, "Max Pixie Value", tag+"Max Pixie Value", new RefDblVar(x3.d.r_maxvalue), null, new MoiStrDbl(102, 6, MuiStyle.strWidth), null, MuiStyle.strWidth, false, 3));
		}
		if (!paletteInfo) {
			// Byte sizes of one pixie and one whole pixel, read from the f part of x3.
			MuiNumInput pixiebytes = new MuiNumInput(this, frases, "Pixie Size", tag+"Pixie Size", new RefIntVar(x3.f.pixiesize), null, new MoiStrLong(10, false), null, MuiStyle.strWidth, false, 3);
			pixiebytes.setUnits(frases, "bytes");
			MuiNumInput pixelbytes = new MuiNumInput(this, frases, "Pixel Size", tag+"Pixel Size", new RefIntVar(x3.f.pixelsize), null, new MoiStrLong(10, false), null, MuiStyle.strWidth, false, 3);
			pixelbytes.setUnits(frases, "bytes");
			AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, pixiebytes);
			AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, pixelbytes);
		}
		if (!paletteInfo) {
			MuiNumInput w = new MuiNumInput(this, frases, "Pixel Width", tag+"Pixel Width", new RefDblVar(x3.h.pixelwidth), null, new MoiStrDbl(102, 6, MuiStyle.strWidth), null, MuiStyle.strWidth, false, 3);
			w.setUnits(frases, Jpximage.unitToString(x3.h.widthunits).toLowerCase());
			MuiNumInput h = new MuiNumInput(this, frases, "Pixel Height", tag+"Pixel Height", new RefDblVar(x3.h.pixelheight), null, new MoiStrDbl(102, 6, MuiStyle.strWidth), null, MuiStyle.strWidth, false, 3);
			h.setUnits(frases, Jpximage.unitToString(x3.h.heightunits).toLowerCase());
			// Only this field's last argument depends on the image, and it is 3 only when the
			// sequence holds more than one image.
			MuiNumInput d = new MuiNumInput(this, frases, "Pixel Depth", tag+"Pixel Depth", new RefDblVar(x3.h.pixeldepth), null, new MoiStrDbl(102, 6, MuiStyle.strWidth), null, MuiStyle.strWidth, false, x3.imdim.sez>1?3:0);
			d.setUnits(frases, Jpximage.unitToString(x3.h.depthunits).toLowerCase());
			// Both aspect-ratio fields start at 0.0 and keep it unless the check below can compute
			// a ratio.
			MuiNumInput pix = new MuiNumInput(this, frases, "Pixel Aspect Ratio", tag+"Pixel Aspect Ratio", new RefDblVar(0.0), null, new MoiStrDbl(102, 6, MuiStyle.strWidth), null, MuiStyle.strWidth, false, 3);
			MuiNumInput img = new MuiNumInput(this, frases, "Image Aspect Ratio", tag+"Image Aspect Ratio", new RefDblVar(0.0), null, new MoiStrDbl(102, 6, MuiStyle.strWidth), null, MuiStyle.strWidth, false, 3);
		// Nonzero pixelwidth and sex prevent division by zero, and matching units keep the ratio
		// unitless; with height 0.012 and width 0.010 the pixel ratio is 1.2, and a 640 by 480
		// image gives 1.2*480/640 = 0.9, in double arithmetic so no integer truncation.
		if (x3.h.pixelwidth != 0 && x3.imdim.sex != 0 && x3.h.heightunits == x3.h.widthunits) {
				pix.setVar(new RefDblVar(MuiPeer.roundToFloatPrecision(x3.h.pixelheight/x3.h.pixelwidth)));
				img.setVar(new RefDblVar(MuiPeer.roundToFloatPrecision(x3.h.pixelheight/x3.h.pixelwidth)*x3.imdim.sey/x3.imdim.sex));
			}
			AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, w);
			AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, h);
			AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, d);
			AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, pix);
			AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, img);
		}
		if (deviceInfo) {
			// x may be null, which leaves out the 2-D rows; x3 is dereferenced throughout, so it
			// must not be null.
			if (x!=null) AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new MuiTextInput(this, frases, "Device(s) 2-D", tag+"Device(s) 2-D", new RefStringVar(Jpximage.getDevnameChain(x)), MuiStyle.strWidth, false, 3));
			AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new MuiTextInput(this, frases, "Device(s) 3-D", tag+"Device(s) 3-D", new RefStringVar(Jpximage.getDevnameChain(x3)), MuiStyle.strWidth, false, 3));
			if (x!=null)	{
				// Each access-flag row calls aeiou with one of 'i', 'b' or 'm' and zeroed
				// remaining arguments, then formats the result with accflagsToString.
				AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new MuiTextInput(this, frases, "Access Flag(s) 2-D: 'i'", tag+"Access Flag(s) 2-D: 'i'", new RefStringVar(Jpximage.accflagsToString(x.aeiou('i', 0, 0, 0L))), MuiStyle.strWidth, false, 3));
				AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new MuiTextInput(this, frases, "Access Flag(s) 2-D: 'b'", tag+"Access Flag(s) 2-D: 'b'", new RefStringVar(Jpximage.accflagsToString(x.aeiou('b', 0, 0, 0L))), MuiStyle.strWidth, false, 3));
				AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new MuiTextInput(this, frases, "Access Flag(s) 2-D: 'm'", tag+"Access Flag(s) 2-D: 'm'", new RefStringVar(Jpximage.accflagsToString(x.aeiou('m', 0, 0, 0L))), MuiStyle.strWidth, false, 3));
			}
			AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new MuiTextInput(this, frases, "Access Flag(s) 3-D: 'i'", tag+"Access Flag(s) 3-D: 'i'", new RefStringVar(Jpximage.accflagsToString(x3.aeiou('i', 0, 0, 0L))), MuiStyle.strWidth, false, 3));
			AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new MuiTextInput(this, frases, "Access Flag(s) 3-D: 'b'", tag+"Access Flag(s) 3-D: 'b'", new RefStringVar(Jpximage.accflagsToString(x3.aeiou('b', 0, 0, 0L))), MuiStyle.strWidth, false, 3));
			AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new MuiTextInput(this, frases, "Access Flag(s) 3-D: 'm'", tag+"Access Flag(s) 3-D: 'm'", new RefStringVar(Jpximage.accflagsToString(x3.aeiou('m', 0, 0, 0L))), MuiStyle.strWidth, false, 3));
		}
	}
	/**
	 * Input from the fields is ignored, so the panel changes no image state.
	 */
	public void muiAction(Object source, Object event, Object action) {

	}
}
