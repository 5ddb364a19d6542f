/*
 * Shows a non-modal dialog with the attributes of one image object, split into cards: Image,
 * Palette/Lut, Name, Mapping and Frame. The public constructor calls the protected one to build
 * the widgets and layout, then packs, places and shows the dialog, fills the fields with
 * imageUpdated and registers as a watcher of IO. From then on, eventFromImageObj and
 * eventFromImageViewer close the dialog, rebuild the info cards or refresh the fields, depending
 * on the event's flag bits. dispose unregisters from IO before closing.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;

//  ImageViewer1AttribDialog implements the image attributes window
//
class ImageViewer1AttribDialog extends MuiDialog
					implements MuiInputee, ImageVatcher {

  ImageViewer1 im;
  /**
   * Image object whose name, buffer mapping, stamps and pathnames are shown; the dialog registers
   * with it as a watcher and unregisters in dispose.
   */
  ImageObj IO;
  
  MuiCard card;
  /**
   * Info cards currently in card, kept so buildImageInfo can replace or remove them on a rebuild;
   * box_imagelut is null while no Palette/Lut card is shown.
   */
  MuiBox1  box_image, box_imagelut;
  MuiTextInput txt_mapbuf, txt_mapzi, txt_maphv;
  MuiNumInput ni_time2, ni_time2d, ni_date2;
  MuiBoxN  box_frame;
  MuiFileInput fi_filename;
  MuiTextInput txt_name, txt_description;
  
  MuiStdBtn btn_std;
  

/// PUBLIC

//  (public ImageViewer1AttribDialog constructor)
//  (Calling sequence requires instantiation, pack, setdefloc, and setVisible after call to this)
//
public ImageViewer1AttribDialog (
						  MuiFrame pframe, MuiInputee inputer,
						  ImageViewer1 pim, ImageObj pIO) {
  // The protected constructor only builds widgets and layout; packing, showing and the first fill
  // all happen below.
  this (pframe, inputer, pim, pIO, false);

  // Calling sequence requires instantiation, pack, setdefloc, and setVisible after call to this
  //
  pack();  // MuiDialog method to cause creation of the widgets into MuiDialog panel
  setDefaultLocation();
  setVisible (true);

  // Fields are filled once before registering, with fstamps true so the time and date stamps are
  // loaded too.
  imageUpdated (pIO, true);
  pIO.addVatcher (this);  // register for updates from IO
}

//  (protected ImageViewer1AttribDialog constructor)
//
protected ImageViewer1AttribDialog (
						  MuiFrame pframe, MuiInputee inputer,
						  ImageViewer1 pim, ImageObj pIO, boolean obsolete) {
  // The window title is the viewer title, the eTcs() separator, then "Image Attributes".
  super (pframe, inputer, pim.getTitle()+eTcs()+"Image Attributes",
		 false, 100);

  MoiFrases fr = new MoiFrases (this.getClass());

  this.setSubTitle (pim, fr, "Image Attributes");

  im = pim;
  IO = pIO;

  card = new MuiCard();
  // Runs before the other cards are added, so Image and Palette/Lut come ahead of Name, Mapping
  // and Frame.
  buildImageInfo();  // create and insert image and imagelut cards

  txt_name = new MuiTextInput (this, fr, "Image Name", null, new RefStringVar (pIO.getName()),
						       MuiStyle.strWidth, false, 3);
  // Description starts empty; imageUpdated fills it from OIO.getDescription().
  txt_description = new MuiTextInput (this, fr, "Image Description", null, new RefStringVar (""),
							  MuiStyle.strWidth, false, 3);
  fi_filename = new MuiFileInput (this, null, new RefStringVar(), fr, "Original Pathname", null,
							      null, null, false, MuiStyle.strWidth, 3,
							      6, 65536, null);
  // ni_date2 holds a two-element long stamp, the same array that imageUpdated reads from
  // getTimeStamp.
  ni_date2 = new MuiNumInput (this, fr, pIO.isDigitizer() ? "Date&Time Capture Stamp" : "Date&Time Stamp",
							  "Date Capture Stamp", new RefLongsVar (new long[2]),
							  null, new MoiStrDateX (MuiStyle.dateFormat,true),
							  null, MuiStyle.strWidth*5/10,
							  false, 3);
  ni_time2 = new MuiNumInput (this,  fr, pIO.isDigitizer() ? "Time Capture Stamp" : "Time Stamp", "Time Capture Stamp", new RefDblVar(0.0), null,
							  new MoiStrDblTime (103, 18, MuiStyle.intWidth, 1., 7, 4, 4),
							  null, MuiStyle.strWidth*5/10, 3);
  ni_time2d = new MuiNumInput (this,  fr, "\u0394", "\u0394 Time Capture Stamp", new RefDblVar(0.0), null,
								   new MoiStrDblTime (102, 1, MuiStyle.intWidth, 1., 7, 2, 4),
								   null, MuiStyle.intWidth*4/8, 3);
  ni_time2d.setTip (fr, "For image sequences, difference relative to previous image of sequence.");

  txt_mapbuf = new MuiTextInput (this, fr, "Buffer: B=>B'", null, new RefStringVar (""),
								 MuiStyle.strWidth/2, false, 3);
  txt_mapzi = new MuiTextInput (this, fr, "Intensity: Z=>I", null, new RefStringVar (""),
								MuiStyle.strWidth/2, false, 3);
  txt_maphv = new MuiTextInput (this, fr, "Spatial: XY=>HV", null, new RefStringVar (""),
								MuiStyle.strWidth/2, false, 3);

  // With no explicit close button btn_std stays null. muiAction's source.equals(btn_std) then never
  // matches.
  if (XXAP.guiExplicitCloseButton())  btn_std = new MuiStdBtn (this, 256, 64);

  MuiBoxN box_mapping = new MuiBoxN (fr, "Mapping", new GridBagLayout());
  AwtX.gridBagAdd (box_mapping, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, txt_mapbuf);
  AwtX.gridBagAdd (box_mapping, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, txt_mapzi);
  AwtX.gridBagAdd (box_mapping, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, txt_maphv);
  
  MuiBoxN box_name = new MuiBoxN (fr, "Name", new GridBagLayout());
  AwtX.gridBagAdd (box_name, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, txt_name);
  AwtX.gridBagAdd (box_name, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, txt_description);
  AwtX.gridBagAdd (box_name, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, fi_filename);

  // In the Frame box, gridy RELATIVE with gridx 0 or 1 gives two rows: time and Δ time first, then
  // date beside an empty Label.
  box_frame = new MuiBoxN (fr, "Frame", new GridBagLayout());
  AwtX.gridBagAdd (box_frame, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_time2);
  AwtX.gridBagAdd (box_frame, 1, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_time2d);
  AwtX.gridBagAdd (box_frame, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_date2);
  AwtX.gridBagAdd (box_frame, 1, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, new Label (""));
  
  card.addCard (fr, "Name", box_name);
  card.addCard (fr, "Mapping", box_mapping);
  card.addCard (fr,"Frame", box_frame);

  swingSetLayout (new BorderLayout());
  swingAdd (BorderLayout.CENTER, card);
  // btn_std may be null here when no explicit close button is configured.
  MuiFlowPanel p = new MuiFlowPanel (btn_std);
  swingAdd (BorderLayout.SOUTH, p);
}
  
//  (PUBLIC dispose)
//
public void dispose() {
  if (IO != null)  IO.removeVatcher (this);  // unregister from IO updates
  super.dispose();
}
  

//  (protected imageUpdated)
//
protected void imageUpdated (final ImageObj OIO, boolean fstamps) {
  // Refreshes every text and number field from OIO and the viewer; when fstamps is false the stamp
  // fields keep their old values.
  int bfi = 0;
  ImageMapBf mapBf = OIO.getMapBf();
  // Shows where logical buffer 0 lands, e.g. "0 => 3"; a missing or identity buffer mapping shows
  // "None".
  txt_mapbuf.setVar (new RefStringVar ((mapBf != null && !mapBf.isIdentityMapping()) ? ("0 => " + mapBf.mapLogicalToPhysical (0)) : "None"));
  ImageMapZI mapZI = im.getMapZI();
  ImageMapHV mapHV = im.getMapHV();
  txt_mapzi.setVar (new RefStringVar (mapZI != null ? ("0 => "+ mapZI.mapZtoI(0)) : "None"));
  txt_maphv.setVar (new RefStringVar (mapHV != null ? ("0,0 => "+ mapHV.mapXYtoHV(0., 0.).xd +","+ mapHV.mapXYtoHV(0., 0.).yd) : "None"));
  // The viewer's logical current buffer is turned into a physical index before stamps and pathname
  // are read; e.g. current buffer 2 mapped to 5 reads buffer 5.
  bfi = im.getCurrentBuffer();
  if (mapBf != null)  bfi = mapBf.mapLogicalToPhysical (bfi);
  if (fstamps) {
	long[] ts = OIO.getTimeStamp (bfi);
	if (ts != null) {
	  // Combines the two stamp parts as .001*ts[0] + 1e-12*ts[1]; e.g. {1500, 250000000} gives 1.5
	  // + 0.00025 = 1.50025.
	  ni_time2.setVar (new RefDblVar (.001*ts[0] + 1.e-12*ts[1]));
	  ni_date2.setVar (new RefLongsVar (ts));

	  long[] ts2;
	  // Δ is this buffer's combined stamp minus that of buffer bfi-1, e.g. 1.75 - 1.5 = 0.25; it
	  // is 0 for buffer 0 or when the previous stamp is missing.
	  if (bfi > 0 && (ts2=OIO.getTimeStamp (bfi-1)) != null)
		ni_time2d.setVar (new RefDblVar (.001*ts[0] + 1.e-12*ts[1] - (.001*ts2[0] + 1.e-12*ts2[1])));
	  else ni_time2d.setVar (new RefDblVar (0.));
	} else {
	  // With no stamp, all three stamp fields are reset to zero.
	  ni_time2.setVar (new RefDblVar (0.));
	  ni_date2.setVar (new RefLongsVar (new long[2]));
	  ni_time2d.setVar (new RefDblVar (0.));
	}
  }
  // If getPathname throws IllegalArgumentException for this buffer, the pathname field is blanked.
  try {
	fi_filename.setVar (new RefStringVar (OIO.getPathname (bfi)));
  } catch (IllegalArgumentException e) {fi_filename.setVar (new RefStringVar (""));}
  txt_name.setVar (new RefStringVar (OIO.getName()));
  txt_description.setVar (new RefStringVar (OIO.getDescription()));
}
  

//  (PRIVATE buildImageInfo)
//
private void buildImageInfo() {
  // Builds fresh Image and Palette/Lut info panels from raw copies of the image and its lut, swaps
  // them into card, and keeps them in box_image and box_imagelut.
  Jpximage pximage = null;
  Jpximage3 pximage3 = null;
  Jpximage3 psImLut = null;
  MuiBox1 newbox_image = null;
  MuiBox1 newbox_imagelut = null;
  MoiFrases fr = new MoiFrases (this.getClass());

  try {
	// The raw objects are fetched at index 0, and the finally block destructs each one that was
	// obtained.
	pximage = IO.getRawPximage ((short)0, (short)0);
	pximage3 = IO.getRawPximage3 (0);
	// okObscureRD picks whether the info panel is wrapped in a MuiScrollPanel; the same flag is
	// also passed to the panel.
	if (XXAP.okObscureRD()) {
	  newbox_image = new MuiBox1 (fr, "Image", new MuiScrollPanel
								  (new PximageInfoPanel (false, pximage, pximage3,
														 XXAP.okObscureRD(), "")));
	} else {
	  newbox_image = new MuiBox1 (fr, "Image", new PximageInfoPanel
								  (false, pximage, pximage3,
								   XXAP.okObscureRD(), ""));
	}
	
	// A Palette/Lut card is built only when IO reports a lut.
	if (IO.hasLut()) {
	  psImLut = IO.getLut();
	  if (XXAP.okObscureRD()) {
		newbox_imagelut = new MuiBox1 (fr, "Palette/Lut", new MuiScrollPanel
									   (new PximageInfoPanel (true, null, psImLut,
															  XXAP.okObscureRD(), "Lut ")));
	  } else {
		newbox_imagelut = new MuiBox1 (fr, "Palette/Lut", new PximageInfoPanel
									   (true, null, psImLut, XXAP.okObscureRD(), "Lut "));
	  }
	}
  } catch (JpxerrnoException xerr) {
	// ignored; the info boxes stay empty
  } finally {
	if (pximage != null)  pximage.destruct();
	if (pximage3 != null)  pximage3.destruct();
	if (psImLut != null)  psImLut.destruct();
  }
  
  // On the first call box_image is null and the card is added; on rebuilds the old card is
  // replaced.
  if (box_image != null)
	card.replaceCard ("Image", box_image, newbox_image);
  else card.addCard (fr,"Image", newbox_image);
  
  // Covers the four lut cases: replace, remove when the lut is gone, add when it appears, or
  // nothing when there is no lut before or after.
  if (box_imagelut != null) {
	if (newbox_imagelut != null) {
	  card.replaceCard ("Palette/Lut", box_imagelut, newbox_imagelut);
	} else card.removeCard ("Palette/Lut", box_imagelut);
  } else if (newbox_imagelut != null) {
	card.addCard (fr, "Palette/Lut", newbox_imagelut);
  }
  
  // Remembered so the next rebuild replaces these exact cards.
  box_image = newbox_image;
  box_imagelut = newbox_imagelut;
}


//  (public MuiInput.muiAction)
//
public void muiAction (Object source, Object action, Object data) {
  // Only action 256 from btn_std closes the dialog; every other source is ignored.
  if (source.equals (btn_std) && action instanceof Integer) {
	switch (((Integer)action).intValue()) {
	 case 256: this.dispose(); break;
	}
  }
}

  
//  (public ImageVatcher.eventFromImageObj)
//
public void eventFromImageObj (ImageObj mIO, ImageObjEvent event, int bi) {
  // The bit tests run in priority order and only the first match acts: 0x100 or 0x800 closes, 0x40
  // rebuilds the info cards, and 1, 2 or 4 refreshes the fields.
  if ((event.flags & (0x100|0x800)) != 0) {
	this.dispose();
  } else if ((event.flags & 0x40) != 0) {
	buildImageInfo();
	// The layout is redone because buildImageInfo may have swapped cards.
	this.invalidate(); this.validate();
  } else if ( (event.flags & (2|1|4)) != 0)
	imageUpdated (mIO, true);
}

  
//  (public ImageVatcher.eventFromImageViewer)
//
public void eventFromImageViewer (ImageObj mIO, ImageVorker vdrk, ImageObjEvent event, int bi) {
  // Viewer events refresh the fields only when flag bit 8 is set.
  if ((event.flags & 8) != 0)
	imageUpdated (mIO, true);
}

}  // class ImageViewer1AttribDialog
