import java.awt.Point;

//	GraphicObjPanel class is used to provide MUI 
//	to modify GraphicObj graphic objects.  It implements user 
//	interface for interactive graphic drawing or 
//	just for views provided by taglist.
//	GraphicObjPanel uses:
//	to ImageObj in order to create a vatcher 
//	to send ImageObjEvents. 
	
class GraphicObjPanel extends MuiPanel 
	implements MuiInputee, 
	ImageDrawer, ImagePainter, ImageVatcher 
		// implements drawing into viewer 
		// in order add inself as drawer/painter 
{ 	// options for constructor, byte values
	/**
	 * Bits 0x01 to 0x10 choose how the HV map is taken and which ImageObj events are watched. Bits
	 * from 0x100 up shape the widgets. All of them share one long options value.
	 */
	public static final int INITMAPHV = 0x01; // options use initial mapHV 
	public static final int VATCHMAPHV = 0x02; // keep vatching mapHV
	public static final int VATCHRESOLUTION = 0x04; // vatch pximage resolution
	public static final int VATCHDOPE = 0x08; // vatch pximage dope
	public static final int OPTIONMAPHV = 0x10; // MapHV units as a list
	public static final long DEFAULTINVISIBLE = 0x100L; 
	public static final long DEFAULTINTERACT = 0x200L; 
	public static final long NOTIFYFORMAT = 0x400L;
	public static final long LABELOVER = 0x800L;
	public static final long INTEGERMODE = 0x1000L; // no decimals in origin fields
	public static final long SHOWTYPE = 0x2000L; // show type name
	public static final long CLICKMOVE = 0x4000L;
	public static final long NOANGLE = 0x8000L;  // no angle
	public static final long NOCOLOR = 0x10000L; // no color
	public static final long NOFILL = 0x20000L; // no Fill option
	public static final long NOINTERACT = 0x40000L;// no Interact checkbox
	public static final long NOMARK = 0x80000L;// no markImage buttons
	public static final long NONEGATIVE = 0x100000L;
	public static final long NOOP = 0x200000L; // no op option
	public static final long NOORIGIN = 0x400000L; // no origin fields
	public static final long NOVISIBLE = 0x800000L; // no Visibility checkbox
	public static final long YESTHICKNESS = 0x1000000L;
	public static final long ONECOL = 0x2000000L;
	public static final long NOHVUNITS = 0x4000000L; // no HV Units
	public static final long NOOTHER = 0x8000000L;

// Instance Variables	
	int visible = 1; 
	int interact = 0;
	int op = 109; 	

	int[] XORpixel; 
	// for drawing, drawing into drawer uses this 

	GraphicObj graphic;
	 	// graphic object to draw, set, and modify
	
	ImageMapHV mapHV; // for obtaining position 
		// null for none
	MuiInputee notifee; 
		// receiver of change notifications
	
	ImageObj imageobj; 
	ImageVorker imagevorker; 
	
	// MUI input for graphic drawing
	MuiNumInput ni_origx;
	MuiNumInput ni_origy;
	MuiTextInput txt_units; // additional for Map HV
	MuiTextInput txt_type; // type name
	MuiListInput lst_units; // additional for Map HV
	MuiOnInput on_visible;
	MuiOnBtnInput on_interact; 
	PickColor pck_color;
	MuiDoxInput dox_op;
	MuiButton btn_mark; // mark image 
	MuiButton btn_markseq; // mark sequence
	
// Get Methods
	
	// get the graphicobj being drawn into ROI, not the copy 
	GraphicObj getTheGraphicObj() { return graphic; } 

	// gets a copy of the graphic
	GraphicObj getGraphicObj() { return (GraphicObj) graphic.clone(); } 

	String X()
	{ long lm = options;
	  // With INITMAPHV or VATCHMAPHV set, the origin is shown in map H/V units, so the labels read
	  // "H" and "V" instead of "X" and "Y".
	  if ((lm&(INITMAPHV|VATCHMAPHV)) == 0) { return "X"; }
	  else { return "H"; }
	}
	
	String Y()
	{ long lm = options;
	  if ((lm&(INITMAPHV|VATCHMAPHV)) == 0) { return "Y"; }
      else { return "V"; }
	}

// Constructor
	
	long options;	
	int muiNumInputOptions = 0;
	 // needs ImageVatcher methods if VATCHRESOLUTION|VATCHDOPE

	/* Label keys, after namePrefix :
	 * "Click & Move" : dox_op
	 * "Origin, X/H" ni_origx
	 * "Origin, Y/V" ni_origy
	 * "Mark Image" btn_mark
	 * "Mark Image Sequence" btn_markseq
	 * "HV Units" : txt or lst_units
	 * "Type" txt_type
	 * "Visible" : on_visible
	 * "Interact" : on_interact
	 * "Color" : pck_color
	 */
	public GraphicObjPanel(
		GraphicObj grobj, 
		MuiInputee notifee, 
		ImageObj imageobj, ImageVorker imagevorker, 
		ImageMapHV mapHV, 
		long options, 
		String labelGroup,
		String namePrefix)
	{ 
	  this.notifee = notifee; 
	  this.imageobj = imageobj; 
	  this.imagevorker = imagevorker; 
	  this.graphic = grobj;
	  this.options = options;
	  this.mapHV = mapHV; // may be replaced by the viewer's mapHV
	  // INITMAPHV replaces the mapHV argument with the viewer's map, so imagevorker must then be
	  // non-null.
	  if ((options&INITMAPHV) != 0) 
		  { this.mapHV = imagevorker.getMapHV(); }
	  // This must run before on_visible and on_interact are built, because their RefIntVar takes
	  // the current value once.
	  if ((options&DEFAULTINVISIBLE) != 0)
		  { visible = 0;
		    interact = 0;
		  }
	  // muiNumInputOptions must be complete before the color and origin inputs below are created,
	  // since each reads it at construction.
	  if ((options&NOTIFYFORMAT) != 0)
	  	{ muiNumInputOptions |= 0x2000000;
	  }
	  if ((options&LABELOVER) != 0)
	  	{ muiNumInputOptions |= 0x20;
	  }
		MoiFrases moiframes = 
			new MoiFrases(this.getClass());
			// translate using this translator 
		
		dox_op = new MuiDoxInput(
			this, 
			new RefIntVar(op), 
			-1, 
			true, 
			0);
		dox_op.addItem(moiframes, "Click & Move", namePrefix+"Click & Move", 
			 109, true); 
		on_visible = new MuiOnInput(this,
			new RefIntVar(visible), -1, 1, 
			moiframes, "Overlay Visible", namePrefix+"Visible", 
			true, true, 0);
		on_interact = new MuiOnBtnInput(this,
				new RefIntVar(interact), -1, 1, 
				moiframes, "Interact", namePrefix+"Interact", 
				true, true, 0);
		this.pck_color = new PickColor(this, // this always notifier 
			moiframes, 
			"Color", namePrefix+"Color", 
			graphic.color, true, 
			muiNumInputOptions);
		// Float range bounds are kept as doubles, so an origin entered here still fits in a float.
		double minVal = -Float.MAX_VALUE;
		double maxVal = Float.MAX_VALUE;
		// INTEGERMODE gives 0 decimals in the origin fields, otherwise 2. The two origin inputs
		// differ only in 0x420000 and 0x440000.
		ni_origx = new MuiNumInput(this, // this always notifier
				moiframes, 
				"Origin, "+X(),
				namePrefix+"Origin, X/H",
				new RefDblVar(graphic.origin.xd), 
				new MoiConstraintDbl(minVal,maxVal), 
				new MoiStrDbl(102, 
					(options&INTEGERMODE) != 0 ? 0 : 2, 
					MuiStyle.intWidth), 
				new MoiIncDecDbl(1),
				MuiStyle.intWidth, 
				0x420000 | muiNumInputOptions
				);
		ni_origy = new MuiNumInput(this, // this always notifier
				moiframes, 
				"Origin, "+Y(), 
				namePrefix+"Origin, Y/V",
				new RefDblVar(graphic.origin.yd), 
				new MoiConstraintDbl(minVal,maxVal), 
				new MoiStrDbl(102, 
					(options&INTEGERMODE) != 0 ? 0 : 2, 
					MuiStyle.intWidth), 
				new MoiIncDecDbl(1),
				MuiStyle.intWidth, 
				0x440000 | muiNumInputOptions
				);	
		btn_mark = new MuiButton(this, // this always notifier
			moiframes, 
			"Mark Image", 
			namePrefix+"Mark Image",
			0, 64);
		btn_markseq = new MuiButton(this, // this always notifier
			moiframes, 
			"Mark Sequence", 
			namePrefix+"Mark Image Sequence", 
			0, 64);
		// A units widget exists only when the map is initialised or watched. OPTIONMAPHV picks a
		// list (lst_units) over a read-only text (txt_units).
		if ((options&(INITMAPHV|VATCHMAPHV)) != 0)
			{ if ((options&OPTIONMAPHV) == 0)
			  { txt_units = new MuiTextInput(this, 
				moiframes, 
				"HV Units", namePrefix+"HV Units", 
				// use inited this.mapHV, even if null 
				new RefStringVar( 
				   this.mapHV != null ? this.mapHV.getUnits() : ""), 
				   MuiStyle.intWidth, false, 11); 
			  }
		 	  else 
			  { lst_units = new MuiListInput(this,	
				new RefIntVar(88), 
				moiframes, 
				"HV Units", namePrefix+"HV Units", 				
				MuiStyle.intWidth, true, 0);				
				// use inited this.mapHV, even if null 
				
				lst_units.addItem(moiframes, "Pixel X/Y", 88);
				// Item 72 "Map H/V" is offered only when a map exists. Otherwise the list stays on
				// 88, "Pixel X/Y".
				if (this.mapHV != null)
				{ lst_units.addItem(null, this.mapHV.getUnits(), "Map H/V", 72);
				  lst_units.updateVar(72);
				}
			  }
			}
		 if ((options&SHOWTYPE) != 0)
		 {
			 	txt_type = new MuiTextInput(this, 
						moiframes, 
						"Type", namePrefix+"Type", 
						new RefStringVar(grobj.getTypeName()), 
						   MuiStyle.intWidth, false, 11); 
		 }
			
		  // Only a watching option registers this panel. dispose removes it at most once, under
		  // the same three bits.
		  if ((options&(VATCHMAPHV|VATCHRESOLUTION|VATCHDOPE)) != 0) 
			  { this.imageobj.addVatcher(this);
			  }		
		}
	
	/**
	 * Shares the monitor with the visible/interact handling, so hooks are not changed while the
	 * panel is being torn down. With no imagevorker only super.dispose runs.
	 */
	public void dispose()
	{ synchronized (this) // disposers synchronized 
	  { if (imagevorker != null)
	  	{ 
		  this.unhook();
	  	  imagevorker.requestPaint();
		  if ((this.options&VATCHMAPHV) != 0) 
			{ this.imageobj.removeVatcher(this); }
		  else if ((this.options&VATCHRESOLUTION) != 0) 
		 	{ this.imageobj.removeVatcher(this); }
		  else if ((this.options&VATCHDOPE) != 0)
		 	{ this.imageobj.removeVatcher(this); }
	 	}
	  }
      super.dispose();
      }
			 
// Methods

	void hook() // for interactive 
	{ if (interact == 1) 
		{ imagevorker.addDrawer(this); 
		  XORpixel = imagevorker.getDrawerPixel();
		}
	  else if (visible != 0) 
		{ imagevorker.addPainter(this); 
	  	  imagevorker.requestPaint();
		}
	}
	
	/**
	 * The drawer is always removed. A repaint is requested only if the panel really was a painter.
	 */
	void unhook()
	{ imagevorker.removeDrawer(this); 
	  if (imagevorker.isPainter(this))
		{ imagevorker.removePainter(this);
	  	  imagevorker.requestPaint();
		}
	}

	/**
	 * A hidden, non-interactive graphic requests nothing.
	 */
	void redraw()
	{ if (interact != 0) 
		{ imagevorker.requestDraw(this); } 	
	  else if (visible != 0) 
		{ imagevorker.requestPaint(); } 
	  // not paint if not visible 
	}
	
	/**
	 * Color and visibility are locked while interacting. The op choice is usable only then.
	 */
	void setDisable()
	{ dox_op.setActive(interact != 0,0);	
	  pck_color.setActive(interact == 0,0);
	  on_visible.setActive(interact == 0,0);
	}		
	
	void resetClicks(int oldop, int newop)
	{ ; 
	}
	
	void resetClicks()
	{ ; 
	}
	
	/**
	 * Rebinds the origin fields to the graphic's current origin after it was moved or converted to
	 * another map.
	 */
	void setMuiInput() 
	{ if (ni_origx != null) // created 
		{ ni_origx.setVar(new RefDblVar(graphic.origin.xd));
	 	  ni_origy.setVar(new RefDblVar(graphic.origin.yd));
		}
	}
	
	// InputControl and Input 
	
	// MUI Action
	public void muiAction(Object item, Object detail, Object parms)
	{ // MUI Logic
	  ImageMapHV maphv;
	  int detailInt;
	  // lst_units is null unless OPTIONMAPHV was given, so the null test must come first.
	  if (lst_units != null && item.equals(lst_units))
		{ // if OptionMapHV 
		  maphv = imagevorker.getMapHV();
		  // this.mapHV is old map, get new one
		  detailInt = lst_units.getTheVar().get(); 
		  // removeItem throws IllegalArgumentException when no 72 entry exists. That case is
		  // ignored so the entry can be rebuilt from the current map.
		  try { lst_units.removeItem(72); }
		  catch (IllegalArgumentException iae) {} 
		  if (maphv != null) 
			{ lst_units.addItem(null, maphv.getUnits(), "Map H/V", 
				72); 
			}		// sets ListInput var to val of selected item
		  lst_units.updateVar(detailInt); 
		  // Any selection other than 72 means pixel units, so a null map is passed on.
		  if (detailInt != 72) { maphv = null; }
  		  // The old map goes first so the graphic can convert its coordinates from the old units
  		  // to the new.
  		  graphic.setNewMapHV(this.mapHV, maphv);    
  		  this.mapHV = maphv;
  	  	  this.setMuiInput();
  		  this.redraw();
		}
	  else if (item.equals(btn_markseq)) 
		{ if (imageobj != null) 
		  	{ on_visible.setVar(new RefIntVar(0));
		  	  muiAction(on_visible, null, null);
		  	  new Mark(this,'s').start();
			}
		}
	  else if (item.equals(btn_mark))
		{ if (imageobj != null) 
			{ on_visible.setVar(new RefIntVar(0));
			  muiAction(on_visible, null, null);
			  // start new thread
			  new Mark(this,'1').start();
			}
		}
	  else if (item.equals(pck_color)) 
		{ graphic.color = pck_color.getColor();
		  this.redraw();
  	  	  if (notifee != null) 
  		  	{ notifee.muiAction(this, graphic, null); } 
		}
	  else if (item.equals(dox_op))
		{ int ops = op;
		  op = dox_op.getTheVar().get();
		  this.resetClicks(ops, op);
		  this.setDisable();
		}		
	  else if (item.equals(on_interact) || item.equals(on_visible))
		{ int i = interact;
		  synchronized (this) // disposers synchronized 
		  { interact = on_interact.getTheVar().get();
			visible = on_visible.getTheVar().get();
		  	// Turning interact on forces visible on. Turning it off leaves visible as it is.
		  	if (item.equals(on_interact)) // change on visible automatically 
			{ if (visible == 0) 
			  { visible = 1; // select on interact will select visible
		   	  on_visible.setVar(new RefIntVar(visible));
			  }
			}
		  	// Unhook then hook, so the panel ends up registered as exactly one of drawer or
		  	// painter, or as neither.
		  	unhook();
		  	hook(); 
	        if (interact != 0)
		      { imagevorker.requestDraw(this); }
		    this.setDisable();
		    this.resetClicks();
		  }
  	  if (i != interact)
		  if (notifee != null) 
  		  	{ notifee.muiAction(this, graphic, null); } // change in active
		}
	  else
		{ if (item.equals(ni_origx) || item.equals(ni_origy))
		  synchronized (this) 
		  { Jpxyd oPt = new Jpxyd();
		    oPt.xd = ((RefDbl)ni_origx.getTheVar()).get();
		    oPt.yd = ((RefDbl)ni_origy.getTheVar()).get();
		    graphic.setOrigin(oPt);
		  }	  
  	      // Any numeric input resyncs, redraws and notifies, even one outside the origin pair.
  	      if (item instanceof MuiNumInput)
		  { this.setMuiInput();
	  	    this.redraw();
  	  	    if (notifee != null) 
  		  	  { notifee.muiAction(this, graphic, null); } 
		  }
		}
	 
	} 
	
	// imagePaint () capability 	
	// ImagePaint Logic
	public void ipPaint(Jpximage pxim, ImageMapVGA imageMapVGA, 
			ImageObj imageObj, int bufGroup) 
	{ ipPaint(pxim, imageMapVGA); } // calls other 
	public void ipPaint(Jpximage img, ImageMapVGA imageMapVGA) // not bufGroup
	{ return; }	
	public int ipPaintMode( ) // doesn't paint onto Jpximage 
	{ return 0; }
	
	// imageDraw () capability 	
	public void idClick(Jpximage img, ImageMapVGA imageMapVGA,
							java.awt.Point pt, int id)
	{ return; }
	
	public void idDraw(Jpximage img, ImageMapVGA imageMapVGA) 
	{ return; }
	
	public void idRemove(Jpximage img, ImageMapVGA imageMapVGA) 
	{ return; }
	
	public void idReset(Object regionOfInterest, ImageMapVGA imageMapVGA)
	{ return; }

//// ImageObjEvent Logic
public void syncToGraphicObj() 
{ setMuiInput(); // which does nothing if ni_origx null 
  redraw();
}
public void syncToGraphicObj(int val) 
{ setMuiInput(); // which does nothing if ni_origx null 
  // Value 4 refreshes the fields but skips the redraw.
  if (val == 4) 
	  { return; }
  redraw();
}
public boolean isBeingEdited() { return false; } // default panel
	
// Accessor Methods
public boolean beingInteractive() { return (interact != 0); }

/**
 * Unlike the checkbox path, this neither forces visible with interact nor notifies the notifee.
 */
public void setVisibleInteract(boolean visible, boolean interact)
{ this.visible = (visible ? 1 : 0); 
  this.interact = (interact ? 1 : 0); 
  on_visible.setVar(new RefIntVar(this.visible)); 
  on_interact.setVar(new RefIntVar(this.interact)); 
  unhook(); 
  hook();
  setDisable();
  resetClicks();
}

public boolean getVisible() { return (visible != 0); }
public ImageMapHV getGraphicMapHV() { return this.mapHV; }

/**
 * graphicObj needs at least one slot. mapHV may be null when the map is not wanted.
 */
public void getGraphicObj(GraphicObj[] graphicObj, ImageMapHV[] mapHV)
{ graphicObj[0] = (GraphicObj) graphic.clone();
  if (mapHV != null) {  mapHV[0] = this.mapHV; }
}

// ImageObjEvent logic 
// ImageObjEvent requires ImageVatcher implements 

	protected void imageObjResolutionUpdated () 
		{} // for subclasses 
			
	public void eventFromImageObj( 
		ImageObj img, 
		ImageObjEvent e,
		int bufGroup)
	{ if ((e.flags&(0x100|0x800)) != 0)
		{ dispose(); }
	  else if ((e.flags&0x40) != 0)
		{ imageObjResolutionUpdated (); }
	}
	public void eventFromImageViewer( 
		ImageObj img, // not used 
		ImageVorker imageVorker, // not used
		ImageObjEvent e, 
		int bufGroup // not used 
		  )
	{ 
	  // Matches the whole flags value against 8, not a single bit.
	  switch (e.flags)
	  {
	   case 8:
		if ((options&(VATCHMAPHV)) != 0) 
		  { if ((options&OPTIONMAPHV) == 0)
			{ ImageMapHV maphv = this.imagevorker.getMapHV(); 
			  graphic.setNewMapHV(this.mapHV, maphv); // sets .mapHV 
			  mapHV = maphv;
			  if (txt_units != null)
			  txt_units.setVar(new RefStringVar((mapHV == null) ? "" : mapHV.getUnits()));
			}
		   else 
		   { ImageMapHV maphv = imagevorker.getMapHV();
			 // The current list selection is kept across the rebuild of entry 72.
			 int detailInt = lst_units.getTheVar().get(); 
			 try { lst_units.removeItem(72); }
			 catch (IllegalArgumentException iae) {} 
			 if (maphv != null)
	 		 {lst_units.addItem(null, maphv.getUnits(), "Map H/V", 72); }			 	
	  		 lst_units.updateVar(detailInt); 
			 if (detailInt != 72) { maphv = null; }
  			 graphic.setNewMapHV(this.mapHV, maphv); // sets .mapHV 
  			 mapHV = maphv;
  		   }
  		   this.setMuiInput();
  		   this.redraw();
		}
	   break;
	  }
	} 

// Mark 
class Mark extends Thread
{ GraphicObjPanel p;
  int mode;
  /**
   * mode is 's' for every buffer in the default AOI sequence, or '1' for the current buffer.
   */
  public Mark(GraphicObjPanel p, int mode)
  { super(MuiSystem.theProcessThreadGroup(), null, 
  		MuiSystem.theThreadNamePrefix+"-GraphicObj.Mark"); 
    this.p = p; 
	this.mode = mode; // 's'=sequence of buffers, '1' current buffer
	}
	public void run()
	{ ImageAOISeq aoiseq;
	  Jpxabort jpxabort = null;
	  Object token = null;
	  Jpxyzwindow imdim3;
	  Jpximage overlay = null;
	  
      try
      {
		// The button stays disabled while marking. The outer finally enables it again.
		if (this.mode == 's')
			{ btn_markseq.setEnabled(false); 
			}		
		else { btn_mark.setEnabled(false); }
		aoiseq = imagevorker.getDefaultAOISeq();
	    imdim3 = imageobj.getImdim3();
		// jpxabort may be null. Processing then runs without an abort check or title display.
		jpxabort = XxapIpr.aJpxabortNotPopon(
			MuiWindowX.parentMuiWindowOf(
			this.p
			)
			);
		if (jpxabort != null)
		  { jpxabort.startProcessing(
			MuiWindowX.parentMuiWindowOf(this.p) == null ? null 
			: 
			MuiWindowX.parentMuiWindowOf(this.p)
		    		.getTitle());				
		  }

	  // The token is always handed to endModifyAndNotify in the finally below, even when rendering
	  // fails.
	  token = imageobj.startModify();
	  if (mode == '1') 
		{ try
		  { overlay = imageobj.getRawPximage(0, 
			  imagevorker.getCurrentBuffer());
			GraphicObjPanel.this.graphic.renderOnImage(overlay, GraphicObjPanel.this.mapHV);						
	  	  }
	      finally 
		  { if (overlay != null) { overlay.destruct(); } }
	    }
		else // s
		{
		// Inclusive range: buffer 3 to bufend 5 marks 3 buffers. A nonzero abortfunc ends the loop
		// early.
		for (int bufIx = aoiseq.buffer;
			bufIx <= aoiseq.bufend
			&& (jpxabort == null || jpxabort.abortfunc(bufIx, imdim3.sez) == 0);
			bufIx++)
		{ // reget every time to ensure it doesn't become invalid 
		  try
		  { overlay = imageobj.getRawPximage(
				0,
				bufIx);
			GraphicObjPanel.this.graphic.renderOnImage(overlay, GraphicObjPanel.this.mapHV,
				GraphicObjPanel.this.imageobj, bufIx);			
	  	  }
	      finally 
		  { if (overlay != null) { overlay.destruct(); } }
						
		} // for
		} // else 's' not '1'		
      }
	  finally
	  { imageobj.endModifyAndNotify(token);
		if (jpxabort != null) { jpxabort.endProcessing(); }
		if (mode == 's') 						
			{ btn_markseq.setEnabled(true);
			}		
		else { btn_mark.setEnabled(true); }
		setDisable();
	  }
	} // run
} // Mark	
} // class GraphicObjPanel
