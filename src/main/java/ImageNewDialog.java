/*
 * Collects the settings for a new in-memory image or image sequence, starting from a copy of the
 * last settings kept by ImageNewParms, and creates the image on request. Every input change
 * reaches muiAction, which runs getMuiInput and then setMuiDisable. getMuiInput copies the widget
 * values into the shared parms object, stores that object as the kept defaults and overrides
 * choices that conflict. setMuiDisable then enables only the inputs that matter for the current
 * color space, data type and sequence length. apply reads parms to pick one of four ways of
 * building a MemImageObj, can open a viewer, publishes the image and resets the name field.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class ImageNewDialog extends MuiDialog
implements MuiInputee
{
    //The input stuff.
        protected MuiNumInput   
            ni_bits,
            ni_xdim,
            ni_ydim,
            ni_zdim,
            ni_pixies,
            ni_lutpixies,
            ni_lutbits,
            ni_aspect,
            ni_framerate;
        protected MuiListInput
            lst_color,
            lst_lutcolor,
            lst_lutmode,
            lst_datatype,
            lst_endian,
            lst_justified,
            lst_precision,
            lst_makevorker;
        protected MuiStdBtn
            btn_std;
        protected MuiTextInput
            txt_name,
            txt_desc;
    //Data.
        protected ImageNewParms parms;
        /**
         * Both messages are built once here and posted by getMuiInput whenever it overrides the
         * user's bit depth or color space.
         */
        protected Frase         mesgHSB;
        protected Frase         mesgFIndex;
//Construction.

public
ImageNewDialog(
//    ----------
    MuiFrame            frame)
{
    super(frame, "New Image", false, 100);
    MoiFrases frases = new MoiFrases(getClass());
    setTitle(frases, "New Image");
    mesgHSB = frases.ferror(
        "HSB images currently only support 8 bits per pixie"
    );
    mesgFIndex = frases.ferror(
        "Float data type float and Index+Palette color space"
        +" are incompatible"
    );

    // The dialog edits a clone, so the kept defaults change only when getMuiInput hands this
    // object back through setKeeper.
    parms = ImageNewParms.getKeeperCopy();

//Setup style number entry.
    ni_xdim = new MuiNumInput(this, frases, "Image Width (X)", 
        null, new RefIntVar(parms.dim.x),
        new MoiConstraintLong(1, Integer.MAX_VALUE),
        new MoiStrLong(10), new MoiIncDecLong(1),
        MuiStyle.strWidth, -2143223808);
    ni_ydim = new MuiNumInput(this, frases, "Image Height (Y)", 
        null, new RefIntVar(parms.dim.y),
        new MoiConstraintLong(1, Integer.MAX_VALUE),
        new MoiStrLong(10), new MoiIncDecLong(1),
        MuiStyle.strWidth, -2143223808);
    ni_zdim = new MuiNumInput(this, frases, "Sequence Length",
        null, new RefIntVar(parms.dimz),
        new MoiConstraintLong(1, Integer.MAX_VALUE),
        new MoiStrLong(10), new MoiIncDecLong(1),
        MuiStyle.strWidth, -2143223808);
    // Bit depth may range from 1 to 32 when okObscureRD is true and from 1 to 16 otherwise; the
    // palette bit depth below uses the same limits.
    ni_bits = new MuiNumInput(this, frases, "Bits per Pixie",
        null, new RefIntVar(parms.bits),
        new MoiConstraintLong(1, XXAP.okObscureRD() ? 32 : 16),
        new MoiStrLong(10), new MoiIncDecLong(1),
        MuiStyle.strWidth, -2143223808);
    ni_lutbits = new MuiNumInput(this, frases, "Palette Bits per Pixie",
        null, new RefIntVar(parms.lutbits),
        new MoiConstraintLong(1, XXAP.okObscureRD() ? 32 : 16),
        new MoiStrLong(10), new MoiIncDecLong(1),
        MuiStyle.strWidth, -2143223808);
    // This field is for display only: it starts at 0 with no constraint or step, and getMuiInput
    // replaces its value with the chosen color space's maximum slice count.
    ni_pixies = new MuiNumInput(this, frases, "Pixies per Pixel", 
        new RefIntVar(0),
        new MoiStrLong(10),
        MuiStyle.strWidth, 11);
    // The name starts as a fresh default name, and apply resets it to a new default after each
    // attempt.
    txt_name = new MuiTextInput(this, frases, "Image Name", 
        new RefStringVar(ImageObj.defImageName()), 
        MuiStyle.strWidth, true, 524296);
    txt_desc = new MuiTextInput(this, frases, "Description", 
        new RefStringVar(""), 
        MuiStyle.strWidth, true, 524296);
    // The item values are the characters 'u' and 'f', which later code compares as ints; floating
    // point is offered only when okObscureRD is true.
    lst_datatype = new MuiListInput(this, new RefIntVar(parms.datatype),
        frases, "Data Type", MuiStyle.strWidth, true, 0);
        lst_datatype.addItem(frases, "Unsigned Integer", 'u');
        if (XXAP.okObscureRD()) {
            lst_datatype.addItem(frases, "Floating Point", 'f');
        }
        lst_datatype.fixVar();
    lst_endian = new MuiListInput(this, new RefIntVar(parms.endian),
        frases, "Data Order", MuiStyle.strWidth, true, 0);
        lst_endian.addItem(frases, "Native Endian", 0);
        lst_endian.addItem(frases, "Wrong Endian", 2048);
        lst_endian.fixVar();
    lst_justified = new MuiListInput(this, new RefIntVar(parms.justified),
        frases, "Data Justified", MuiStyle.strWidth, true, 0);
        lst_justified.addItem(frases, "Right", 512);
        lst_justified.addItem(frases, "Left", 256);
        lst_justified.fixVar();
    lst_precision = new MuiListInput(this, new RefIntVar(parms.precision),
        frases, "Data Precision", MuiStyle.strWidth, true, 0);
        lst_precision.addItem(frases, "Single", 16);
        lst_precision.addItem(frases, "Double", 32);
        lst_precision.fixVar();
    lst_makevorker = new MuiListInput(this, new RefIntVar(parms.makevorker),
        frases, "Create Image Viewer", MuiStyle.strWidth, true, 0);
        lst_makevorker.addItem(frases, "No", 0);
        lst_makevorker.addItem(frases, "Yes", 1);
        lst_makevorker.fixVar();

    lst_color = new MuiListInput(this, new RefIntVar(parms.hint),
        frases, "Color Space", MuiStyle.strWidth, true, 0);
        // Walks the color spaces by index and stops at the first one whose hint is 0. It lists
        // only spaces for which isAllSlices holds, and hint 33 only when okObscureRD is true.
        for (int i = 0; ; i++) {
            ColorSpace cspace = ColorSpace.enumColor(i);
            if (cspace.getHint() == 0) break;
            if (
              (XXAP.okObscureRD() || (cspace.getHint() != 33))
              && cspace.isAllSlices()
            ) {
                lst_color.addItem(frases, cspace.toString(), cspace.getHint());
            }
        }
        lst_color.fixVar();
    lst_lutcolor = new MuiListInput(this, new RefIntVar(parms.luthint),
        frases, "Palette Color Space", MuiStyle.strWidth, true, 0);
        // Uses the same walk for the palette list, but leaves out hints 1, 4, 17 and 36, so 17,
        // the hint that turns on the palette inputs, can never be its own palette color space.
        for (int i = 0; ; i++) {
            ColorSpace cspace = ColorSpace.enumColor(i);
            if (cspace.getHint() == 0) break;
            if (
                cspace.getHint() != 4
                && cspace.getHint() != 36
                && cspace.isAllSlices()
                && cspace.getHint() != 17
                && cspace.getHint() != 1
            ) {
                lst_lutcolor.addItem(frases, cspace.toString(), cspace.getHint());
            }
        }
        lst_lutcolor.fixVar();
    lst_lutmode = new MuiListInput(this, new RefIntVar(parms.lutmode),
        frases, "Sequence's Palette", MuiStyle.strWidth, true, 0);
        lst_lutmode.addItem(frases, "Common to All",
            1);
        lst_lutmode.addItem(frases, "Unique to Each",
            2);
        lst_lutmode.fixVar();
    // Like the pixies field, this is display only; getMuiInput fills it from the palette color
    // space's slice count.
    ni_lutpixies = new MuiNumInput(this, frases, 
        "Palette Pixies per Pixel", new RefIntVar(0),
        new MoiStrLong(10), 
        MuiStyle.strWidth, 8);
    // Aspect ratio is limited to 0.01 through 100 and steps by 0.1.
    ni_aspect = new MuiNumInput(this, frases, "Pixel Aspect Ratio",
        "Aspect Ratio",
        new RefDblVar(parms.aspectratio),
        new MoiConstraintDbl(1.0/100, 100),
        new MoiStrDbl(102, 2, MuiStyle.strWidth),
        new MoiIncDecDbl(0.1),
        MuiStyle.strWidth, -2143223808);

    // Rate may be 0 through 1e9 and steps by 1; setMuiDisable enables it only for sequences longer
    // than one frame.
    ni_framerate = new MuiNumInput(this, frases, "Sequence Rate",
        null, new RefDblVar(parms.framerate),
        new MoiConstraintDbl(0, 1000000000),
        new MoiStrDblFreq(102, 2, MuiStyle.strWidth, 1.0,
            131078,
            131072,
            131072),
        new MoiIncDecDbl(1),
        MuiStyle.strWidth, -2143223808);
        
        btn_std = new MuiStdBtn(this, 11);
    
    // getMuiInput must run first, because setMuiDisable reads parms and the two pixie displays
    // only get their values in getMuiInput; kept settings that conflict are also corrected here,
    // before the dialog is shown.
    getMuiInput();
    setMuiDisable();

//Arrange inputs.
    MuiBoxN specs = new MuiBoxN(frases, "Specifications", 
        new GridBagLayout());
    AwtX.gridBagAdd(specs, 0, -1, 1, 1, 
        GridBagConstraints.EAST, ni_xdim);
    AwtX.gridBagAdd(specs, 0, -1, 1, 1, 
        GridBagConstraints.EAST, ni_ydim);
    AwtX.gridBagAdd(specs, 0, -1, 1, 1, 
        GridBagConstraints.EAST, ni_zdim);
    AwtX.gridBagAdd(specs, 0, -1, 1, 1, 
        GridBagConstraints.EAST, ni_pixies);
    AwtX.gridBagAdd(specs, 0, -1, 1, 1, 
        GridBagConstraints.EAST, ni_bits);
    AwtX.gridBagAdd(specs, 0, -1, 1, 1, 
        GridBagConstraints.EAST, lst_datatype);
   // The endian, justification, precision and viewer inputs are laid out only when okObscureRD is
   // true; otherwise the widgets still exist and still feed their kept values into parms.
   if (XXAP.okObscureRD()) {
    AwtX.gridBagAdd(specs, 0, -1, 1, 1, 
        GridBagConstraints.EAST, lst_endian);
    AwtX.gridBagAdd(specs, 0, -1, 1, 1, 
        GridBagConstraints.EAST, lst_justified);
    AwtX.gridBagAdd(specs, 0, -1, 1, 1, 
        GridBagConstraints.EAST, lst_precision);
    AwtX.gridBagAdd(specs, 0, -1, 1, 1, 
        GridBagConstraints.EAST, lst_makevorker);
   }
    AwtX.gridBagAdd(specs, 0, -1, 1, 1, 
        GridBagConstraints.EAST, lst_color);
    AwtX.gridBagAdd(specs, 0, -1, 1, 1, 
        GridBagConstraints.EAST, lst_lutcolor,
        MuiStyle.getScaledVerticalInsets());
    AwtX.gridBagAdd(specs, 0, -1, 1, 1, 
        GridBagConstraints.EAST, lst_lutmode);
    AwtX.gridBagAdd(specs, 0, -1, 1, 1, 
        GridBagConstraints.EAST, ni_lutbits);
    AwtX.gridBagAdd(specs, 0, -1, 1, 1, 
        GridBagConstraints.EAST, ni_lutpixies);
    AwtX.gridBagAdd(specs, 0, -1, 1, 1, 
        GridBagConstraints.EAST, ni_aspect,
        MuiStyle.getScaledVerticalInsets());
    AwtX.gridBagAdd(specs, 0, -1, 1, 1, 
        GridBagConstraints.EAST, ni_framerate);
    AwtX.gridBagAdd(specs, 0, -1, 1, 1, 
        GridBagConstraints.EAST, txt_name);
    AwtX.gridBagAdd(specs, 0, -1, 1, 1, 
        GridBagConstraints.EAST, txt_desc);
    swingSetLayout(new BorderLayout());
    swingAdd("Center", specs);
        
    swingAdd("South", btn_std);

    pack();
    setDefaultLocation();
    setVisible(true);
}
//MuiInputee.

private void
getMuiInput()
//-----------
{
    // Copies each list and numeric input into parms; the casts to RefInt or RefDbl match the var
    // types each numeric input was built with.
    parms.hint = 
        lst_color.getTheVar().get();
    parms.luthint = 
        lst_lutcolor.getTheVar().get();
    parms.lutmode = 
        lst_lutmode.getTheVar().get();
    parms.datatype = 
        lst_datatype.getTheVar().get();
    parms.endian = 
        lst_endian.getTheVar().get();
    parms.justified = 
        lst_justified.getTheVar().get();
    parms.precision = 
        lst_precision.getTheVar().get();
    parms.makevorker = 
        lst_makevorker.getTheVar().get();
    parms.dim.x = 
        ((RefInt)ni_xdim.getTheVar()).get();
    parms.dim.y = 
        ((RefInt)ni_ydim.getTheVar()).get();
    parms.dimz = 
        ((RefInt)ni_zdim.getTheVar()).get();
    parms.bits = 
        ((RefInt)ni_bits.getTheVar()).get();
    parms.lutbits = 
        ((RefInt)ni_lutbits.getTheVar()).get();
    parms.aspectratio = 
        ((RefDbl)ni_aspect.getTheVar()).get();
    parms.framerate = 
        ((RefDbl)ni_framerate.getTheVar()).get();
    
    // From here on the keeper and this dialog share one object, so the corrections below also
    // reach the kept defaults, and the next dialog starts from a clone of them.
    ImageNewParms.setKeeper(parms);

    ColorSpace cspace = new ColorSpace(parms.hint);
    // A color space whose maximum slice count is 3, for example, shows 3 pixies per pixel.
    ni_pixies.setVar(
        new RefIntVar(cspace.getMaxSliceCount())
    );
    ColorSpace lutcspace = new ColorSpace(parms.luthint);
    ni_lutpixies.setVar(
        new RefIntVar(lutcspace.getMaxSliceCount())
    );

//Fix conflicting requirements.
  if (parms.hint == 35
   && parms.bits != 8) {
      // With hint 35 any bit depth other than 8 is replaced by 8, and the bits input gets a new
      // var so its display matches parms.
      parms.bits = 8;
      ni_bits.setVar(
          new RefIntVar(parms.bits)
      );
      ErrLog.postError(this, mesgHSB);
  }
  // With hint 19 the bit depth is clamped to 4 through 14; 16 becomes 14 and 2 becomes 4.
  if (parms.hint == 19
   && (parms.bits < 4 || parms.bits > 14)) {
      if (parms.bits < 4) parms.bits = 4;
      if (parms.bits > 14) parms.bits = 14;
      ni_bits.setVar(
          new RefIntVar(parms.bits)
      );
      ErrLog.postError(this, mesgHSB);
  }
  // Float data with hint 17 falls back to hint 1, and setMuiDisable runs right away so the palette
  // inputs turn off for the new hint.
  if (parms.datatype == 'f'
   && parms.hint == 17) {
      parms.hint = 1;
      lst_color.setVar(
          new RefIntVar(parms.hint)
      );
      setMuiDisable();
      ErrLog.postError(this, mesgFIndex);
  }
}

/**
 * Each input is enabled only when parms make it meaningful: palette inputs need hint 17, and the
 * sequence palette mode also needs more than one frame. Bit depth and justification apply to
 * integer data and precision to float. The palette pixies display is never enabled.
 */
private void
setMuiDisable()
//-------------
{
//Color palette stuff.
        ni_lutpixies.setActive(
            false, parms.hint == 17
                ? 3
                : 0
        );
    ni_lutbits.setActive(parms.hint == 17, 0);
    lst_lutcolor.setActive(parms.hint == 17, 0);
    lst_lutmode.setActive(
        parms.hint == 17 && parms.dimz > 1, 0);
//Data stream stuff.
    ni_bits.setActive(parms.datatype != 'f', 0);
    lst_justified.setActive(parms.datatype != 'f', 0);
    lst_precision.setActive(parms.datatype == 'f', 0);
//Animation stuff.
    ni_framerate.setActive(parms.dimz > 1, 0);
}

/**
 * Builds the image only from parms, which getMuiInput has already corrected; the name and
 * description are read straight from their text inputs.
 */
private synchronized void
apply()
//-----
{
    MuiWaitCursor waiter = null;
    try {
        // Script threads get no wait cursor; when one is shown, the finally block disposes of it
        // even if creation throws.
        if (!MuiSystem.currentThreadIsScript()) {
            waiter = new MuiWaitCursor (this, 100);
        }

        ColorSpace cspace = new ColorSpace(parms.hint);
        ColorSpace lutcspace = new ColorSpace(parms.luthint);
        Jpxyz dim = new Jpxyz(parms.dim.x, parms.dim.y, parms.dimz);
        ImageObj image;
        // The palette branch passes the bit depth along with the palette's color space hint, slice
        // count, bit depth and lutmode, with lutmode combined with 0x1000.
        if (parms.hint == 17) {
            image = new MemImageObj(
                 ((RefString)txt_name.getTheVar()).get(),
                 ((RefString)txt_desc.getTheVar()).get(),
               0,
                 dim,
                 parms.bits,
               0,
                 parms.luthint, lutcspace.getMaxSliceCount(), parms.lutbits,
                 parms.lutmode | 0x1000,
                 parms.aspectratio,
                 parms.framerate,
               4098);
        } else
        if (parms.datatype == 'f') {
            // The float branch passes the precision choice in place of a bit depth; bits, endian
            // and justification are not used.
            image = new MemImageObj(
                 ((RefString)txt_name.getTheVar()).get(),
                 ((RefString)txt_desc.getTheVar()).get(),
                 parms.precision,
                 dim,
                 0.0, 
                 parms.hint, cspace.getMaxSliceCount(),
                 parms.aspectratio,
                 parms.framerate,
               4098);
        } else
        if (parms.endian == 0
         && parms.justified == 512) {
            // Native-endian, right-justified integer data uses the simplest constructor, which
            // takes only the bit depth and color space.
            image = new MemImageObj(
                 ((RefString)txt_name.getTheVar()).get(),
                 ((RefString)txt_desc.getTheVar()).get(),
               0,
                 dim,
                 parms.bits,
                 parms.hint, cspace.getMaxSliceCount(),
                 parms.aspectratio,
                 parms.framerate,
               4098);
        } else {
            // Any other combination of endian and justification builds an explicit data descriptor
            // from the default datatype for the bit depth. The chosen justification is written
            // only if the descriptor's i_bitsxsb is not already 768, but the endian choice is
            // always written.
            Jpximagedata idata = new Jpximagedata(
                 Jpximage.defaultDatatype(parms.bits),
                 parms.bits, cspace.getMaxSliceCount(), parms.hint);
            if (idata.i_bitsxsb != 768) {
                idata.i_bitsxsb = parms.justified;
            }
            idata.i_endian = parms.endian;
            // The aspect ratio is narrowed to float and passed as both of the first two values.
            Jpximagehints ihints = new Jpximagehints(
                 (float)parms.aspectratio, (float)parms.aspectratio,
                 0.0F,
                 114,
                 114,
                 0);
            image = new MemImageObj(
                 ((RefString)txt_name.getTheVar()).get(),
                 ((RefString)txt_desc.getTheVar()).get(),
                 dim,
                 idata,
                 ihints,
               4098);
        }
        // The viewer is created only when makevorker is 1, which is its kept default.
        if (parms.makevorker == 1) {
            image.makeVorker(XXAP.theMainFrameApparent, null, "");
        }
        image.setAsPublic();

        // In demo builds the new image is filled with a pattern: patternalign for single-slice
        // color spaces and testpattern for the rest.
        if (XXAP.isDemoVersion()) {
            Object modifyuid = null;
            Jpximage rawimage = null;
          try {
            modifyuid = image.startModify();
            rawimage = image.getRawPximage(0, 0);

            if (cspace.getMaxSliceCount() == 1) {
                Jpxipl.pxip8_patternalign(null, rawimage, 0);
            } else {
                Jpxipl.pxip8_testpattern(null, rawimage,
                    0, 75);
            }
          } catch (JpxerrnoException e) {
            ErrLog.post(this, e);
          } finally {
            // The finally block releases the raw image and ends the modify session even if the
            // pattern call throws.
            if (rawimage != null) {
                rawimage.destruct();
            }
            image.endModifyAndNotify(modifyuid);
          }
        }
        
        // These lines are skipped when creation throws, so only names and descriptions that were
        // actually used go into the history.
        txt_name.addHistory();
        txt_desc.addHistory();
    } catch (JpxerrnoException e) {
        ErrLog.post(this, e);
    } finally {
        if (waiter != null) waiter.dispose();
    }
    // This line is outside the try, so the name is reset to a new default whether or not creation
    // succeeded.
    txt_name.setVar(new RefStringVar(ImageObj.defImageName()));
}

@Override
public void
muiAction(Object caller, Object action, Object param)
//-------------------------------------------------
{
	// Any input change re-reads all values and updates which inputs are enabled before any button
	// is handled.
	if (caller instanceof MuiInput) {
	    getMuiInput(); setMuiDisable();
    }
    // Button code 2 closes the dialog, 1 creates an image and leaves the dialog open, and 8 closes
    // it and then creates an image from the parms already captured.
    if (caller.equals(btn_std) && action instanceof Integer) {
        switch (((Integer)action).intValue()) {
        case 2:
            dispose();
            break;
        case 1:
            apply();
            break;
        case 8:
            dispose();
            apply();
            break;
        }
    }
}

}
// EOF ImageNewDialog.java
