/*
 * Draws a text overlay onto the live image and lets the user edit where and how it is drawn. The
 * dialog builds numeric inputs, colour pickers and an on/off control from the shared
 * ROSFIDSTextParms.keeper. Every widget change goes through muiAction, which copies the widget
 * values back, notifies notifee and asks imagevorker to repaint. The dialog registers itself with
 * imagevorker both as painter and as drawer. ipPaint then draws two lines, the overlay text and
 * the current time, and a press or drag on the image moves the origin.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.GridBagConstraints;
import java.util.Date;

class ROSFIDSTextParmsDialog extends MuiDialog 
implements MuiInputee, ImageDrawer, ImagePainter {
    /**
     * May be null; when set, it gets muiAction(this, parms, null) after every widget edit and
     * every origin-moving click.
     */
    MuiInputee   notifee;
    ImageObj     imageobj;
    ImageVorker   imagevorker;
    MuiNumInput  ni_origx;
    MuiNumInput  ni_origy;
    MuiNumInput  ni_width;
    MuiNumInput  ni_height;
    MuiNumInput  ni_hlead;
    MuiNumInput  ni_vlead;
    PickColor    pck_forecolor;
    PickColor    pck_backcolor;
    MuiOnInput   on_useback;
    ROSFIDSTextParms parms;
    
    public ROSFIDSTextParmsDialog
    ( MuiInputee     notifee,
      MuiFrame       muiframe,
      ImageObj      imageobj,
      ImageVorker st,
      int            flags      )
    {
        super( muiframe, "ROS FIDS: Text Setup", false , flags );
        this.notifee = notifee;
        this.imageobj = imageobj;
        this.imagevorker = st;
        // parms is the shared keeper object itself, so every write to parms changes the values
        // seen by any other holder of ROSFIDSTextParms.keeper.
        parms = ROSFIDSTextParms.keeper;
        pck_forecolor    = new PickColor
            (this, null, "Foreground", parms.forecolor );
        pck_backcolor    = new PickColor
            (this, null, "Background", parms.backcolor );
        // Each control holds its own variable seeded from parms; parms is written back only in
        // getMuiInput and idClick.
        on_useback       = new MuiOnInput
            (this, new RefIntVar(parms.useback), -1, 1, null,
             "Use Background", true, true, 
             48 );
        // Character height and width are limited to 8..80 and step by 4, while spacing and origin
        // accept 0..Integer.MAX_VALUE and step by 1.
        ni_height   = new MuiNumInput
            ( this, null, "Char Height", null, new RefIntVar(parms.charheight), 
              new MoiConstraintLong( 8, 80 ), new MoiStrLong(10),
              new MoiIncDecLong( 4 ), MuiStyle.intWidth,
              4259840 );
        ni_width    = new MuiNumInput
            ( this, null, "Char Width", null, new RefIntVar(parms.charwidth), 
              new MoiConstraintLong( 8, 80 ), new MoiStrLong(10),
              new MoiIncDecLong( 4 ), MuiStyle.intWidth,
              4259840 );
        ni_hlead   = new MuiNumInput
            ( this, null, "Char Horz. Spacing", null, new RefIntVar(parms.charhlead), 
              new MoiConstraintLong( 0, Integer.MAX_VALUE ), new MoiStrLong(10),
              new MoiIncDecLong( 1 ), MuiStyle.intWidth,
              4259840 );
        ni_vlead    = new MuiNumInput
            ( this, null, "Char Vert. Spacing", null, new RefIntVar(parms.charvlead), 
              new MoiConstraintLong( 0, Integer.MAX_VALUE ), new MoiStrLong(10),
              new MoiIncDecLong( 1 ), MuiStyle.intWidth,
              4259840 );
        ni_origx    = new MuiNumInput
            ( this, null, "Origin, X", null, new RefIntVar(parms.posx), 
              new MoiConstraintLong( 0, Integer.MAX_VALUE ), new MoiStrLong(10),
              new MoiIncDecLong( 1 ), MuiStyle.intWidth,
              4259840 );
        ni_origy    = new MuiNumInput
            ( this, null, "Origin, Y", null, new RefIntVar(parms.posy), 
              new MoiConstraintLong( 0, Integer.MAX_VALUE ), new MoiStrLong(10),
              new MoiIncDecLong( 1 ), MuiStyle.intWidth,
              4259840 );
        MuiPanel lp = new MuiPanel( new GridBagLayout() );
        AwtX.gridBagAdd( lp, 1,-1,1,3,GridBagConstraints.EAST,  ni_origx );
        AwtX.gridBagAdd( lp, 1,-1,1,3,GridBagConstraints.EAST,  ni_origy );
        AwtX.gridBagAdd( lp, 1,-1,1,3,GridBagConstraints.EAST,  ni_width );
        AwtX.gridBagAdd( lp, 1,-1,1,3,GridBagConstraints.EAST,  ni_height );
        AwtX.gridBagAdd( lp, 1,-1,1,3,GridBagConstraints.EAST,  ni_hlead );
        AwtX.gridBagAdd( lp, 1,-1,1,3,GridBagConstraints.EAST,  ni_vlead );
        AwtX.gridBagAdd( lp, 1,-1,1,3,GridBagConstraints.EAST,  pck_forecolor );
        AwtX.gridBagAdd( lp, 1,-1,1,3,GridBagConstraints.EAST,  pck_backcolor );
        AwtX.gridBagAdd( lp, 1,-1,1,1,GridBagConstraints.EAST,  on_useback    );
        swingSetLayout(new BorderLayout());
        swingAdd("Center", lp );
        pack();
        // Only when flags is 100 is the dialog placed and shown here; for any other value it is
        // packed but left hidden.
        if ( flags == 100 ) {
            setDefaultLocation();
            setVisible(true);
        }
        // Registering as painter makes ipPaint draw the overlay, and registering as drawer routes
        // image clicks to idClick; requestPaint shows the overlay at once.
        imagevorker.addPainter(this);
        imagevorker.requestPaint();
        imagevorker.addDrawer(this);
    }
   
    @Override
    public void dispose() {
        // Unregisters both roles before repainting, so the repaint no longer includes this
        // overlay.
        if ( imagevorker != null ) {
            imagevorker.removeDrawer(this);
            imagevorker.removePainter(this);
            imagevorker.requestPaint();
        }
        super.dispose();
    }
    
    /**
     * Pulls every control's current value into parms, so any edit commits the whole set of values
     * at once.
     */
    void getMuiInput() {
        parms.posx = ((RefInt)ni_origx.getTheVar()).get();
        parms.posy = ((RefInt)ni_origy.getTheVar()).get();
        parms.charwidth = ((RefInt)ni_width.getTheVar()).get();
        parms.charheight = ((RefInt)ni_height.getTheVar()).get();
        parms.charhlead = ((RefInt)ni_hlead.getTheVar()).get();
        parms.charvlead = ((RefInt)ni_vlead.getTheVar()).get();
        parms.useback = on_useback.getTheVar().get();
        parms.backcolor = pck_backcolor.getColor();
        parms.forecolor = pck_forecolor.getColor();
    }
    
    /**
     * Copies the values before notifying, so notifee and the repaint both see the edited parms.
     */
    public void muiAction ( Object source, Object cmds, Object arg ) {
        getMuiInput();
        if ( notifee != null ) {
            notifee.muiAction(this, parms, null);
        }
        imagevorker.requestPaint();
    }
    
    public int ipPaintMode() { return 0; }

    /**
     * Ignores tmpImageObj and paintmode and draws the same way on every call.
     */
    public void ipPaint ( Jpximage tmpJpximage, ImageMapVGA tmpMap, 
            ImageObj tmpImageObj, int paintmode )
    {
        ipPaint(tmpJpximage, tmpMap);
    }
    
    public void ipPaint ( Jpximage tmpJpximage, ImageMapVGA tmpMap ) {
        // Converts the character cell from image units to graphics units; for the spacing, only
        // the converted width is used.
        Dimension gchar = tmpMap.mapItoG(
            new Jpxywindow(0, 0, parms.charwidth, parms.charheight));
        Dimension ghlead = tmpMap.mapItoG(
            new Jpxywindow(0, 0, parms.charhlead, parms.charhlead));
        // The first line is the overlay text, two spaces and sext; the time is drawn on the line
        // below.
        String stime = new Date(System.currentTimeMillis()).toLocaleString();
        String sovly = ROSFIDSParms.keeper.textoverlay+"  ";
        String sext = "# 123456";
        // Pads the first line to the length of the time string, e.g. with a 20-character time and
        // overlay "ABC": "ABC  " (5) plus sext (8) is 13, so 7 spaces are added and the line
        // becomes 20. An overlay that is already longer gets no padding.
        while ( sovly.length()+sext.length() < stime.length() ) {
            sovly += " ";
        }
        sovly += sext;
        try {
            Jpxipl.pxip8_drawchars3 (
                null, tmpJpximage,
                    tmpMap.mapItoVGA(new Jpxy(parms.posx, parms.posy), true),
                    0.,
                sovly, sovly.length(), 
                gchar.width, gchar.height, ghlead.width, 0,
                115, 
                AwtX.toBGR(parms.forecolor, 8),
                parms.useback > 0 
                    ? AwtX.toBGR(parms.backcolor, 8)
                    : null,
                null,  null ); 
            // The second line sits one character height plus vertical spacing lower, e.g. posy 10,
            // height 16, spacing 2 puts it at y 28.
            Jpxipl.pxip8_drawchars3 (
                null, tmpJpximage,
                    tmpMap.mapItoVGA(new Jpxy(parms.posx,
                        parms.posy +1*(parms.charvlead+parms.charheight) ), true),
                    0.,
                stime, stime.length(), 
                gchar.width, gchar.height, ghlead.width, 0,
                115, 
                AwtX.toBGR(parms.forecolor, 8),
                parms.useback > 0 
                    ? AwtX.toBGR(parms.backcolor, 8)
                    : null,
                null,  null ); 
        } catch(JpxerrnoException ex) {
            // A drawing error is logged rather than thrown, so the rest of the paint pass is not
            // interrupted.
            ErrLog.post(this, ex);
        }
    }

    
    public void idClick ( Jpximage jpximage, ImageMapVGA map, 
            Point atMouse, int button )
    {
        // Converts the mouse point to image coordinates; a null result ends the click with no
        // change.
        Jpxy atImage = map.mapVGAtoI(
            new Jpxy(atMouse.x, atMouse.y), false );
        if ( atImage == null ) { return; }
        // Only press and drag move the origin, so dragging drags the text; other mouse events are
        // ignored.
        switch ( button ) {
        case MouseEvent.MOUSE_PRESSED :
        case MouseEvent.MOUSE_DRAGGED :
            parms.posx = atImage.x;
            parms.posy = atImage.y;
            if ( notifee != null ) {
                notifee.muiAction(this, parms, null);
            }
            // Gives the origin inputs fresh variables holding the clicked point; otherwise the
            // next muiAction would copy the old origin back over the click.
            ni_origx.setVar(new RefIntVar(parms.posx));
            ni_origy.setVar(new RefIntVar(parms.posy));
            imagevorker.requestPaint();
        }
    }
        
    /**
     * The drawer callbacks other than idClick do nothing, because the text is drawn through
     * ipPaint.
     */
    public void idDraw( Jpximage image, ImageMapVGA map ) { }
    public void idRemove( Jpximage image, ImageMapVGA map ) { }
    public void idReset(Object impacted, ImageMapVGA map ) { }
        
}
