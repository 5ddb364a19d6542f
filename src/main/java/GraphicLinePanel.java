/*
 * Edits a line graphic both through numeric fields and by mouse on an image view. The constructor
 * builds the fields and lays them out according to bits in flags. setMuiInput copies the line's
 * start, end, derived middle and delta, angle, length and thickness into the fields, and muiAction
 * writes an edited field back to the line. idClick turns a mouse press followed by drags into
 * draw, rotate, slide or shift edits. After each mouse edit it notifies the notifee, refreshes the
 * fields and redraws a preview that idDraw and idRemove keep as a cloned copy.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.MouseEvent;

class GraphicLinePanel extends GraphicObjPanel {
	/**
	 * These bits sit far above the other flag masks tested in the constructor, so callers can OR
	 * them into the same flags value; a set bit hides the matching control.
	 */
	public static final long
		NOROTATEMODE		= 0x0001000000000000L,
		NOSTART				= 0x0002000000000000L,
						NOMID				= 0x0004000000000000L,
						NOEND				= 0x0008000000000000L,
						NODELTA				= 0x0010000000000000L,
						NOLENGTH			= 0x0020000000000000L;	// avoid conflict!
								
	
	MuiDoxInput			dox_rotmode;
	/**
	 * The starting value matches the "Rotate @ Middle" item added below, so rotation pivots on the
	 * line's middle until the user or setRotateMode picks another mode.
	 */
	int					rotmode			= 109;
	
	/**
	 * This is the same object that is passed to super; it is kept here under its line type so
	 * start, end, angle and length can be reached without casts.
	 */
	GraphicLine			graphic;
	MuiNumInput			ni_midx, ni_midy, ni_sposx, ni_sposy, ni_eposx, ni_eposy,
						ni_angle, ni_dx, ni_dy, ni_length, ni_thickness;				
	MuiPanel			pan1, pan2;
	
	
	public GraphicLinePanel(GraphicLine graphic, MuiInputee inputee, ImageObj obj, ImageVorker vorker, ImageMapHV hv, long flags, String group, String pfx) {
		super(graphic, inputee, obj, vorker, hv, flags, group, pfx);
		this.graphic			= graphic;
		MoiFrases fr			= new MoiFrases(getClass());
		
		// click operations
		dox_op.addItem(		fr, "Click & Draw",			pfx+"Click & Draw",			0,	 true);
		dox_op.addItem(		fr, "Click & Rotate",		pfx+"Click & Rotate",		114,	 true);
		dox_op.addItem(		fr, "Click & Slide",		pfx+"Click & Slide",		115,	 true);
		dox_op.addItem(		fr, "Click & Shift",		pfx+"Click & Shift",		83,	 true);
		// This selects the "Click & Draw" item (value 0) at start, and it also resets the op field
		// to 0.
		dox_op.setVar(		new RefIntVar(op=0));
		
		// click rotate modes
		dox_rotmode				= new MuiDoxInput(this, new RefIntVar(rotmode), -1, true, 0);
		dox_rotmode.addItem(	fr, "Rotate @ Start",		pfx+"Rotate @ Start",		115, true);
		dox_rotmode.addItem(	fr, "Rotate @ End",			pfx+"Rotate @ End",			101, true);
		dox_rotmode.addItem(	fr, "Rotate @ Middle",		pfx+"Rotate @ Middle",		109, true);
		
		// Each position field holds a copy of one coordinate; muiAction reads it back and passes
		// it to a setter on graphic rather than relying on shared storage.
		ni_sposx	= new MuiNumInput(this, fr, "Start, "+X(),	pfx+"Start, X,H",	new RefDblVar(this.graphic.origin.xd),	new MoiConstraintDbl(-Float.MAX_VALUE, +Float.MAX_VALUE), new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(1.0), MuiStyle.intWidth, 0x420000 | muiNumInputOptions);
		ni_sposy	= new MuiNumInput(this, fr, "Start, "+Y(),	pfx+"Start, Y/V",	new RefDblVar(this.graphic.origin.yd),	new MoiConstraintDbl(-Float.MAX_VALUE, +Float.MAX_VALUE), new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(1.0), MuiStyle.intWidth, 0x440000 | muiNumInputOptions);
		ni_eposx	= new MuiNumInput(this, fr, "End, "+X(),	pfx+"End, X,H",		new RefDblVar(this.graphic.end.xd),		new MoiConstraintDbl(-Float.MAX_VALUE, +Float.MAX_VALUE), new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(1.0), MuiStyle.intWidth, 0x420000 | muiNumInputOptions);
		ni_eposy	= new MuiNumInput(this, fr, "End, "+Y(),	pfx+"End, Y/V",		new RefDblVar(this.graphic.end.yd),		new MoiConstraintDbl(-Float.MAX_VALUE, +Float.MAX_VALUE), new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(1.0), MuiStyle.intWidth, 0x440000 | muiNumInputOptions);		
		// setMuiInput, called below, reloads every field from graphic, so these first values are
		// replaced before the panel is shown.
		ni_midx		= new MuiNumInput(this, fr, "Mid, "+X(),	pfx+"Mid, X/H",		new RefDblVar(this.graphic.origin.xd+this.graphic.end.xd/2), new MoiConstraintDbl(-Float.MAX_VALUE, +Float.MAX_VALUE), new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(1.0), MuiStyle.intWidth, 0x420000 | muiNumInputOptions);
		ni_midy		= new MuiNumInput(this, fr, "Mid, "+Y(),pfx+"Mid, Y/V",		new RefDblVar(this.graphic.origin.yd+this.graphic.end.yd/2), new MoiConstraintDbl(-Float.MAX_VALUE, +Float.MAX_VALUE), new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(1.0), MuiStyle.intWidth, 0x440000 | muiNumInputOptions);
		
		ni_dx		= new MuiNumInput(this, fr, "Delta, "+X(), 	pfx+"Delta, X/H",	new RefDblVar(this.graphic.origin.xd+this.graphic.end.xd/2), new MoiConstraintDbl(-Float.MAX_VALUE, +Float.MAX_VALUE), new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(1.0), MuiStyle.intWidth, 0x40410000 | muiNumInputOptions);
		ni_dy 		= new MuiNumInput(this, fr, "Delta, "+Y(), 	pfx+"Delta, Y/V",	new RefDblVar(this.graphic.origin.yd+this.graphic.end.yd/2), new MoiConstraintDbl(-Float.MAX_VALUE, +Float.MAX_VALUE), new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(1.0), MuiStyle.intWidth, 0x40410000 | muiNumInputOptions);
		
		ni_angle	= new MuiNumInput(this, fr, "Angle", 		pfx+"Angle",		new RefDblVar(this.graphic.angle), new MoiConstraintDblAngle(-Math.PI*2, +Math.PI*2), new MoiStrDblAngle(2, MuiStyle.intWidth, true, true), new MoiIncDecDblAngle(MathX.toRadians(5.0)), MuiStyle.intWidth, 0x40410000 | muiNumInputOptions);
		ni_length	= new MuiNumInput(this, fr, "Length",		pfx+"Length",		new RefDblVar(this.graphic.length), new MoiConstraintDbl(-Float.MAX_VALUE, +Float.MAX_VALUE), new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(1.0), MuiStyle.intWidth,  0x40410000 | muiNumInputOptions);
		// Thickness is an int field bounded by 1 and 1001; unlike the other fields it is edited
		// directly on graphic in muiAction.
		ni_thickness= new MuiNumInput(this, fr, "Thickness",	pfx+"Thickness",	new RefIntVar(this.graphic.thickness), new MoiConstraintLongOdd(1, 1001, true), new MoiStrLong(10), new MoiIncDecLong(2), MuiStyle.intWidth,  0x40410000 | muiNumInputOptions);
		
		// setMuiInput must run after every field exists, because it calls setVar on each of them
		// with no null checks.
		setMuiInput();
		setDisable();
		
		// component placements
		pan1			= new MuiPanel(new GridBagLayout());
		if((flags & 0x40000L) == 0)	AwtX.gridBagAdd(pan1, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, on_interact, MuiStyle.getScaledVerticalInsets(0, 50));
												if((flags & 0x800000L) == 0)	AwtX.gridBagAdd(pan1, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.WEST, on_visible);
												if((flags & 0x200000L)== 0)	AwtX.gridBagAdd(pan1, 0, GridBagConstraints.RELATIVE, 1, 3, GridBagConstraints.WEST, dox_op);
		if((flags & NOROTATEMODE) == 0)	AwtX.gridBagAdd(pan1, 0, GridBagConstraints.RELATIVE, 1, 3, GridBagConstraints.WEST, dox_rotmode);
		if((flags & 0x80000L) == 0)	AwtX.gridBagAdd(pan1, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, btn_mark, MuiStyle.getScaledVerticalInsets(50));
												if((flags & 0x80000L) == 0)	AwtX.gridBagAdd(pan1, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, btn_markseq);
		
		pan2			= new MuiPanel(new GridBagLayout());
		if(txt_type		!= null)				AwtX.gridBagAdd(pan2, 1, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, txt_type);
		
		if((flags & 0x4000000L) == 0) { // exceptional (no foreign panel)
			if(txt_units	!= null)				AwtX.gridBagAdd(pan2, 1, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, txt_units);
			if(lst_units	!= null)				AwtX.gridBagAdd(pan2, 1, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_units);
		}
		
		if((flags & 0x400000L) == 0) {
			AwtX.gridBagAdd(pan2, 1, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_origx);		
			AwtX.gridBagAdd(pan2, 1, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_origy);			
		}
		
		if((flags & NOSTART) == 0) {
			AwtX.gridBagAdd(pan2, 1, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_sposx);		
			AwtX.gridBagAdd(pan2, 1, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_sposy);			
		}
		
		if((flags & NOMID) == 0) {
			AwtX.gridBagAdd(pan2, 1, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_midx);		
			AwtX.gridBagAdd(pan2, 1, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_midy);			
		}
		
		if((flags & NOEND) == 0) {
			AwtX.gridBagAdd(pan2, 1, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_eposx);		
			AwtX.gridBagAdd(pan2, 1, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_eposy);			
		}
		
		if((flags & NODELTA) == 0) {
			AwtX.gridBagAdd(pan2, 1, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_dx);		
			AwtX.gridBagAdd(pan2, 1, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_dy);			
		}
		
		if((flags & 0x8000L) == 0)			AwtX.gridBagAdd(pan2, 1, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_angle);		
		if((flags & NOLENGTH) == 0)			AwtX.gridBagAdd(pan2, 1, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_length);		
		if((flags & 0x10000L) == 0)			AwtX.gridBagAdd(pan2, 1, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, pck_color);
		if((flags & 0x1000000L) != 0)		AwtX.gridBagAdd(pan2, 1, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_thickness);			
		
		// The 0x2000000L bit stacks the field column below the controls; when it is clear the
		// fields go to the right of the controls.
		swingSetLayout(new BorderLayout());
		
		if((flags & 0x2000000L) != 0) {
			
			swingAdd("Center", 	pan1);
			swingAdd("South", 	pan2);
			
		} else {
			swingAdd("Center", 	pan1);
			swingAdd("East", 	pan2);
			
		}
		
		hook();
	}
	
	
	/**
	 * The thickness field can only be edited when mouse interaction is off. The rotate-mode box is
	 * enabled only while interacting with "Click & Rotate" (op 114) selected. The mark buttons
	 * require a read-write image object.
	 */
	@Override void setDisable() {
		
		if(ni_thickness != null) ni_thickness.setActive(interact == 0, 0);
		
		dox_rotmode.setActive(interact != 0 && op == 114, 0);
		btn_mark.setEnabled(imageobj != null && imageobj.isReadWrite());
		btn_markseq.setEnabled(imageobj != null && imageobj.isReadWrite());
		
		super.setDisable();
	}
	
	
	/**
	 * The derived values are computed fresh on each call. For example, a start of (2, 4) and an
	 * end of (6, 10) give a middle of (4, 7) and a delta of (4, 6). super runs last, after this
	 * panel's own fields are loaded.
	 */
	@Override void setMuiInput() {
		
		ni_midx.setVar(new RefDblVar((graphic.origin.xd + graphic.end.xd) / 2));
		ni_midy.setVar(new RefDblVar((graphic.origin.yd + graphic.end.yd) / 2));
		ni_dx.setVar(new RefDblVar(graphic.end.xd - graphic.origin.xd));
		ni_dy.setVar(new RefDblVar(graphic.end.yd - graphic.origin.yd));
		
		ni_sposx.setVar(new RefDblVar(graphic.origin.xd));
		ni_sposy.setVar(new RefDblVar(graphic.origin.yd));
		ni_eposx.setVar(new RefDblVar(graphic.end.xd));
		ni_eposy.setVar(new RefDblVar(graphic.end.yd));
		
		ni_angle.setVar(new RefDblVar(graphic.angle));
		ni_length.setVar(new RefDblVar(graphic.length));
		ni_thickness.setVar(	new RefIntVar(graphic.thickness));

		super.setMuiInput();
	}
	
	
	/**
	 * Each coordinate pair is applied as a unit, so editing either X or Y sends both current
	 * values to the matching setter. Angle and length pass rotmode as well, so the pivot comes
	 * from the rotate-mode box. Any source not matched here is read as a change of rotate mode.
	 */
	@Override public void muiAction(Object source, Object arg0, Object arg1) {
		
		if(source.equals(ni_sposx) || source.equals(ni_sposy)) {
			   
			Jpxyd		offset			= new Jpxyd();
			offset.xd						= ((RefDbl) ni_sposx.getTheVar()).get();
			offset.yd						= ((RefDbl) ni_sposy.getTheVar()).get();
			graphic.setStart(offset);
			
		} else if(source.equals(ni_eposx) || source.equals(ni_eposy)) {
			   
			Jpxyd		offset			= new Jpxyd();
			offset.xd						= ((RefDbl) ni_eposx.getTheVar()).get();
			offset.yd						= ((RefDbl) ni_eposy.getTheVar()).get();
			graphic.setEnd(offset);
			
		} else if(source.equals(ni_midx) || source.equals(ni_midy)) {
			   
			Jpxyd		offset			= new Jpxyd();
			offset.xd						= ((RefDbl) ni_midx.getTheVar()).get();
			offset.yd						= ((RefDbl) ni_midy.getTheVar()).get();
			graphic.setMiddle(offset);
			
		} else if(source.equals(ni_dx) || source.equals(ni_dy)) {
			   
			Jpxyd		offset			= new Jpxyd();
			offset.xd						= ((RefDbl) ni_dx.getTheVar()).get();
			offset.yd						= ((RefDbl) ni_dy.getTheVar()).get();
			graphic.setDelta(offset);
			
		} else if(source.equals(ni_angle) || source.equals(ni_length)) {
			
			double angle					= ((RefDbl)	ni_angle.getTheVar()).get();
			double length					= ((RefDbl)	ni_length.getTheVar()).get();
			graphic.setAngleLength(angle, length, rotmode);
			
		} else if(source.equals(ni_thickness)) {
		
			graphic.thickness				= ((RefInt)	ni_thickness.getTheVar()).get();
			
		} else { // must to be rotatemode
			rotmode							= dox_rotmode.getTheVar().get();
		
		}
		
		// The base class gets the same source and arg0 but always receives null as the last
		// argument.
		super.muiAction(source, arg0, null);
	}


	/**
	 * This is the previous mouse position in image or HV coordinates. Each drag moves the line
	 * only by the step since this point and then stores the new position, so movement builds up
	 * without drifting.
	 */
	private		Jpxyd				lastPoint = new Jpxyd();
	/**
	 * Handles events only while the panel is showing and interaction is on. A press or drag
	 * outside the mapped image returns early, leaving lastPoint unchanged.
	 */
	@Override public 		void					idClick(Jpximage jpximage, ImageMapVGA vga, Point vgamouse, int cmd) {
		if(!isShowing()) 									return;
		if(interact == 0)							return;
			
		Jpxy						jpxy = vga.mapVGAtoI(new Jpxy(vgamouse.x, vgamouse.y), false);
		if(jpxy==null)										return;
	
		Jpxyd						jpxyd;
		// With an HV mapping the line is edited in mapped coordinates; without one, the image
		// pixel coordinates are used directly.
		if(mapHV!=null) jpxyd			= mapHV.mapXYtoHV(jpxy);
		else			jpxyd			= new Jpxyd(jpxy.x, jpxy.y);
					
		switch(cmd) {
	  	case MouseEvent.MOUSE_PRESSED:	// mouse pressed
	  		// Draw mode puts both ends on the pressed point, giving a zero-length line that the
	  		// following drags stretch. The other modes only record the press point as the base for
	  		// the next drag step.
	  		if(op == 0) {
	  			graphic.setOrigin(jpxyd);
	  			graphic.setEnd(jpxyd);
	  			if(notifee!=null)					notifee.muiAction(this, graphic, null);
	  			setMuiInput();
	  			idDraw(jpximage, vga);
	  		} else lastPoint					= jpxyd;
	  		break;
	  	case MouseEvent.MOUSE_DRAGGED:	// mouse dragged
	  		if(op == 0) {
	  			graphic.setEnd(jpxyd);
	  			if(notifee!=null)					notifee.muiAction(this, graphic, null);
	  			setMuiInput();
	  			idDraw(jpximage, vga);
	  			
	  		} else if(op == 109) {
	  			graphic.setOrigin(graphic.origin.xd + jpxyd.xd - lastPoint.xd, 
	  							  graphic.origin.yd + jpxyd.yd - lastPoint.yd);
	  			lastPoint										= jpxyd;
	  			if(notifee!=null)					notifee.muiAction(this, graphic, null);
	  			setMuiInput();
	  			idDraw(jpximage, vga);
	  			
	  		} else if(op == 115) {
	  			// move along the line's direction
						double angle1=MathX.atan20(jpxyd.yd-lastPoint.yd, jpxyd.xd-lastPoint.xd);
						// length1 is the part of the mouse step that lies along the line. For
						// example, with graphic.angle 0 and a step of length 5 whose angle1 has
						// cosine 0.6, length1 is 3 and the origin moves by (3, 0).
						double length1=MathX.hypot(jpxyd.yd-lastPoint.yd, jpxyd.xd-lastPoint.xd)*Math.cos(angle1-graphic.angle);
						double dx=length1*Math.cos(graphic.angle);
						double dy=length1*Math.sin(graphic.angle);
						
				graphic.setOrigin(graphic.origin.xd+dx, graphic.origin.yd+dy);
	  			lastPoint							= jpxyd;
	  			if(notifee!=null)					notifee.muiAction(this, graphic, null);
	  			setMuiInput();
	  			idDraw(jpximage, vga);
	  			
	  		} else if(op == 83) {
	  			// move perpendicular to the line's direction
						double angle1=MathX.atan20(jpxyd.yd-lastPoint.yd, jpxyd.xd-lastPoint.xd);
						// With graphic.angle 0, dx becomes 0 and dy equals 5·sin(angle1) for a
						// step of length 5. If the sine is 0.8, the origin moves by (0, 4), so
						// only the part of the step across the line is applied.
						double length1=MathX.hypot(jpxyd.yd-lastPoint.yd, jpxyd.xd-lastPoint.xd)*Math.cos(angle1+Math.PI/2-graphic.angle);
						double dx=-length1*Math.cos(graphic.angle+Math.PI/2);
						double dy=-length1*Math.sin(graphic.angle+Math.PI/2);
						
				graphic.setOrigin(graphic.origin.xd+dx, graphic.origin.yd+dy);
	  			lastPoint							= jpxyd;
	  			if(notifee!=null)					notifee.muiAction(this, graphic, null);
	  			setMuiInput();
	  			idDraw(jpximage, vga);
	  			
	  		} else if(op == 114) {
	  			
	  			// Each case adds to the line's angle the change, between lastPoint and the current
	  			// point, in the mouse's direction as seen from the pivot. The pivot is the end,
	  			// the start or the midpoint. The length stays the same, and rotmode tells
	  			// setAngleLength which point to hold fixed.
	  			switch(rotmode) {
	  			case 101:
		  			// Both vectors point from the mouse toward the end point; negating both shifts
		  			// the two angles by the same amount, so their difference still measures the
		  			// turn around the end.
		  			graphic.setAngleLength(	graphic.angle + 
		  									MathX.atan20(-(jpxyd.yd -graphic.end.yd), -(jpxyd.xd  -graphic.end.xd)) - 
		  									MathX.atan20(-(lastPoint.yd-graphic.end.yd), -(lastPoint.xd -graphic.end.xd)), 
		  									graphic.length, rotmode);
	  				break;
	  			case 115:
		  			graphic.setAngleLength(	graphic.angle + 
		  									MathX.atan20(jpxyd.yd -graphic.origin.yd, jpxyd.xd -graphic.origin.xd) -
		  									MathX.atan20(lastPoint.yd-graphic.origin.yd, lastPoint.xd-graphic.origin.xd), 
		  									graphic.length, rotmode);
	  				break;
	  			case 109:
		  			graphic.setAngleLength(	graphic.angle + 
		  									MathX.atan20(jpxyd.yd -(graphic.origin.yd+graphic.end.yd)/2, 
		  												 jpxyd.xd -(graphic.origin.xd+graphic.end.xd)/2) -
		  									MathX.atan20(lastPoint.yd-(graphic.origin.yd+graphic.end.yd)/2, 
		  												 lastPoint.xd-(graphic.origin.xd+graphic.end.xd)/2), 
		  									graphic.length, rotmode);
	  				break;
	  			}
	  			
	  			lastPoint							= jpxyd;
	  			if(notifee!=null)					notifee.muiAction(this, graphic, null);
	  			setMuiInput();
	  			idDraw(jpximage, vga);
	  		}
	  		break;
	  		}
	}
	
	
					private			GraphicLine renderedCopy = null;
	
	/**
	 * The old preview is removed first, and a clone is stored so the same outline can be drawn
	 * again later even after graphic has changed.
	 */
	@Override public 				void					idDraw(Jpximage jpximage, ImageMapVGA vga) {
		
		idRemove(jpximage, vga);
		
		renderedCopy						= (GraphicLine) graphic.clone();
		
		if(jpximage != null) renderedCopy.renderOnVGA(jpximage, vga, mapHV, 120, XORpixel);	
	}
	/**
	 * The stored copy is rendered again with the same arguments used in idDraw and then dropped,
	 * so a second call does nothing.
	 */
	@Override public 				void					idRemove(Jpximage jpximage, ImageMapVGA vga) {
	
		
		if(renderedCopy != null) {
			if(jpximage != null) renderedCopy.renderOnVGA(jpximage, vga, mapHV, 120, XORpixel);
			renderedCopy						= null;
		}

	}
	
	/**
	 * Paints the live line itself, without the extra arguments used for the preview drawing.
	 */
	@Override public 				void					ipPaint(Jpximage jpximage, ImageMapVGA vga) {
		graphic.renderOnVGA(jpximage, vga, mapHV);
	}
	
	/**
	 * Forgets the preview without drawing it, so the next idRemove or idDraw leaves the display
	 * alone instead of redrawing an outline that may no longer be there.
	 */
	@Override public 				void					idReset(Object source, ImageMapVGA vga) {
		
		renderedCopy = null;
	}
	
	
	/**
	 * Updates both the field used by the mouse handlers and the variable shown in the rotate-mode
	 * box, so the two stay in step.
	 */
	public 			void					setRotateMode(int _rotmode)		{	rotmode	= _rotmode;
																			dox_rotmode.setVar(new RefIntVar(rotmode));
	}
	
}
