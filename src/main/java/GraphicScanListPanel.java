/*
 * Builds the control panel for a scan-list graphic and handles mouse editing of that graphic on a
 * displayed image. The constructor places inherited controls in two grid-bag panels, leaving out
 * each group whose topmask bit is set, then calls hook. A press or drag while op is 109 moves the
 * graphic's origin, notifies the notifee, refreshes the inputs and redraws an XOR outline. idDraw
 * and idRemove work as a pair, so each outline that is drawn is later erased by drawing it again.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.MouseEvent;

class GraphicScanListPanel extends GraphicObjPanel
    {
    GraphicScanList graphic;
    
    MuiPanel pan1;
    MuiPanel pan2;

    MuiOnInput on_fill;
    MuiOnInput on_mask;

    public GraphicScanListPanel
	(
	GraphicScanList graphic,
	MuiInputee inputee, ImageObj imageobj, ImageVorker imagevorker, 
	ImageMapHV maphv, long topmask, String title, String hidekey
	)
	{
	super
	     (
	     graphic,
	     inputee, imageobj, imagevorker, null,
	     topmask & ~(1 | 2),
	     title, hidekey
	     );
	this.graphic = graphic;

        new MoiFrases(getClass());
	
	setMuiInput();
	
	setDisable();

	//

        pan1 = new MuiPanel(new GridBagLayout());

	// Each control group is added only when its topmask bit is clear; a set bit leaves that group
	// out of the panel.
	if ((topmask & 0x40000L) == 0L)
	    AwtX.gridBagAdd(pan1, 0,-1, 1,1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, on_interact, MuiStyle.getScaledVerticalInsets(0, 50));

	if ((topmask & 0x800000L) == 0L)
	    AwtX.gridBagAdd(pan1, 0,-1, 1,1, GridBagConstraints.WEST,                            on_visible);

	if ((topmask & 0x200000L) == 0L)
	    AwtX.gridBagAdd(pan1, 0,-1, 1,3, GridBagConstraints.WEST,                            dox_op);

	if ((topmask & 0x80000L) == 0L)
	    {
	    AwtX.gridBagAdd(pan1, 0,-1, 1,1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, btn_mark,    MuiStyle.getScaledVerticalInsets(50));
	    AwtX.gridBagAdd(pan1, 0,-1, 1,1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, btn_markseq);
	    }

	//

        pan2 = new MuiPanel(new GridBagLayout());
	
	if ((topmask & 0x4000000L) == 0L)
	    {
	    // The units controls are added only if the superclass created them, so either one may be
	    // absent.
	    if (txt_units != null)
		AwtX.gridBagAdd(pan2, 0,-1, 1,1, GridBagConstraints.EAST, txt_units);
	    if (lst_units != null)
		AwtX.gridBagAdd(pan2, 0,-1, 1,1, GridBagConstraints.EAST, lst_units);
	    }

	if ((topmask & 0x400000L) == 0L)
	    {
	    AwtX.gridBagAdd(pan2, 0,-1, 1,1, GridBagConstraints.EAST, ni_origx);
	    AwtX.gridBagAdd(pan2, 0,-1, 1,1, GridBagConstraints.EAST, ni_origy);
	    }

	if ((topmask & 0x10000L) == 0L)
	    {
	    AwtX.gridBagAdd(pan2, 0,-1, 1,1, GridBagConstraints.EAST, pck_color);
	    }

        //

        swingSetLayout(new BorderLayout());
	
	// With this bit set, pan2 goes below pan1; otherwise pan2 sits to the right of pan1.
	if ((topmask & 0x2000000L) != 0L)
	    {
	    swingAdd(BorderLayout.CENTER, pan1);
	    swingAdd(BorderLayout.SOUTH, pan2);
	    }
	else
	    {
	    swingAdd(BorderLayout.CENTER, pan1);
	    swingAdd(BorderLayout.EAST, pan2);
	    }

	hook();
	}
    
    void setDisable()
	{
	// Marking is enabled only when an image object exists and is read-write.
	btn_mark   .setEnabled(imageobj != null && imageobj.isReadWrite());
	btn_markseq.setEnabled(imageobj != null && imageobj.isReadWrite());
	super.setDisable();
	}

    void setMuiInput()
	{
	super.setMuiInput();
	}

    public void muiAction(Object obj, Object obj2, Object obj3)
	{
	// The third argument is replaced by null before the call is passed on.
	super.muiAction(obj, obj2, null);
	}

    //
    
    public void idClick(Jpximage image, ImageMapVGA imagemapvga, Point point, int clicktype)
	{
	if(!isShowing())
	    return;
        if(interact == 0)
            return;
	
	// Display coordinates are mapped to image coordinates, then to HV coordinates when an HV map
	// is set; a null mapping result ends the click with no change.
	Jpxy jpxy = imagemapvga.mapVGAtoI(new Jpxy(point.x, point.y), false);
	if(jpxy == null)
	    return;
	Jpxyd jpxyd = 
	    	 (mapHV != null)
	    	 ?mapHV.mapXYtoHV(jpxy)
	    	 :new Jpxyd(jpxy.x, jpxy.y);

	switch(clicktype)
	    {
	// mouse pressed or dragged
	case MouseEvent.MOUSE_PRESSED:
	case MouseEvent.MOUSE_DRAGGED:
	    if(op == 109)
		{
		// The origin moves to the click point; setMuiInput then shows the new values, and idDraw
		// erases the old outline before drawing the moved one.
		graphic.setOrigin(new Jpxyd(jpxyd.xd, jpxyd.yd));
		if(notifee != null)
		    notifee.muiAction(this, graphic, null);
		setMuiInput();
		idDraw(image, imagemapvga);
		}
	    break;
	    }
	}

    //

    private GraphicScanList outline = null;
    
    public void idDraw(Jpximage image, ImageMapVGA imagemapvga)
	{
	idRemove(image, imagemapvga);
	// The outline is a clone, so the later erase redraws exactly what was drawn here, even after
	// the graphic's origin has changed.
	outline = (GraphicScanList)graphic.clone();
	if (image != null)
	    {
	    outline.renderOnVGA(image, imagemapvga, mapHV, 120, XORpixel);
	    }
	}

    public void idRemove(Jpximage image, ImageMapVGA imagemapvga)
	{
	if(outline != null)
	    {
	    // Drawing the same shape again in XOR mode restores the pixels underneath it.
	    if(image != null)
	        outline.renderOnVGA(image, imagemapvga, mapHV, 120, XORpixel);
	    outline = null;
	    }
	}

    public void idReset(Object tool, ImageMapVGA imagemapvga)
	{
	// Drops the outline without redrawing it, so a later idRemove will not XOR it again.
	outline = null;
	}
    
    public void ipPaint(Jpximage image, ImageMapVGA imagemapvga)
	{
	graphic.renderOnVGA(image, imagemapvga, mapHV);
	}

    public boolean isBeingEdited()
	{
	return false;
	}
    }
