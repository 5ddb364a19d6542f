/*
 * Draws a fixed-size board figure, 38 by 30 plus the connector hangover, whose contents depend on
 * which. "gmms" places a 15x5 rectangle and "gcms" a 24x7 one, and both add a centred cable
 * connector and two small headers. swingPaint draws the outline below the hangover band and writes
 * the caller's label left of the rectangle in the larger font. It then labels the two headers in
 * the smaller second font.
 */
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

// PIXCIEB1MiniGmGcBody class
//
// EB1Mini Grabber Body

class PIXCIEB1MiniGmGcBody extends Ecap {
    protected EcapGraphics eg;
    protected Font font;
    protected Font font2;
    protected EcapRectangle ecap_j1b;
    protected EcapRectangle ecap_j6b;
    protected EcapMDR ecap_cl;
    protected EcapTipHeader ecap_pocl;
    protected EcapSipHeader ecap_12v;
    /**
     * Text supplied by the caller and drawn beside ecap_j6b or ecap_j1b.
     */
    protected String label;
    protected String which;

    // Constructor.
    public PIXCIEB1MiniGmGcBody( String which, double scale, String label ) {
	super( null, scale );
	this.label = label;
	this.which = which;

	// Prepare font.
        font = findFont( "Monospaced", Font.PLAIN, mmrnd( 3 ), 
			0, null );
        font2 = findFont( "Monospaced", Font.PLAIN, mmrnd( 2.5 ), 
			0, null );

	// Figure size.
        eg = EcapGraphics.makeEG( mmceil(38)+1, 
	    mmceil(30+EcapMDR.planviewHangOver)+1, 0, false );
	// The size is set before which is checked, so every instance has the same size whatever which
	// holds.
	setSize( eg.getSize() );

	// EB1mini GM.
	if( which.equals("gmms") ) {
	    // Create components.
	    ecap_cl = new EcapMDR( null, scale, 90, 26, true, true );
	    ecap_j6b = new EcapRectangle( null, scale, 15, 5 );
	    // This three-pin header uses scale*2/2.54 (about 1.575 for scale 2.0), unlike the other
	    // pieces.
	    ecap_pocl = new EcapTipHeader( null, scale*2/2.54, 3, 90 );
	    ecap_12v = new EcapSipHeader( null, scale, 1, 0 );

	    // Add components.
	    swingAdd( ecap_j6b );
	    swingAdd( ecap_cl );
	    swingAdd( ecap_pocl );
	    swingAdd( ecap_12v );

	    // Place components.
	    ecap_j6b.setLocation( mmrnd(14), mmrnd(24+EcapMDR.planviewHangOver) );
	    // Centres the connector horizontally; for instance, a width of 76 for mmrnd(38) and a
	    // connector width of 50 give x 13.
	    ecap_cl.setLocation( (mmrnd(38)-ecap_cl.getSize().width)/2, mmrnd(0) );
	    ecap_pocl.setLocation( mmrnd(28), mmrnd(17+EcapMDR.planviewHangOver) );
	    ecap_12v.setLocation( mmrnd(35), mmrnd(12+EcapMDR.planviewHangOver) );
	}

	// EB1mini GC.
	if( which.equals("gcms") ) {
	    // Create components.
	    ecap_cl = new EcapMDR( null, scale, 90, 26, true, true );
	    ecap_j1b = new EcapRectangle( null, scale, 24, 7 );
	    ecap_pocl = new EcapTipHeader( null, scale*2/2.54, 3, 90 );
	    ecap_12v = new EcapSipHeader( null, scale, 1, 0 );

	    // Add components.
	    swingAdd( ecap_j1b );
	    swingAdd( ecap_cl );
	    swingAdd( ecap_pocl );
	    swingAdd( ecap_12v );

	    // Place components.
	    ecap_j1b.setLocation( mmrnd(10), mmrnd(22+EcapMDR.planviewHangOver) );
	    ecap_cl.setLocation( (mmrnd(38)-ecap_cl.getSize().width)/2, mmrnd(0) );
	    ecap_pocl.setLocation( mmrnd(28), mmrnd(17+EcapMDR.planviewHangOver) );
	    ecap_12v.setLocation( mmrnd(35), mmrnd(12+EcapMDR.planviewHangOver) );
	}

    }

    // swingPaint method
    @Override
    public void swingPaint( Graphics g ) {
	// Prepare to draw.
	g.setColor( MuiStyle.foreColor );
	g.setFont( font );
	FontMetrics metrics = getFontMetrics( font );

	// Paint.
	eg.drawThickRect( g, mmrnd(0), mmrnd( EcapMDR.planviewHangOver ), mmrnd(38), 
			    mmrnd(30), true );

	// Labels.
	if( which.equals("gmms") ) {
	    drawCenteredStringLeft( g, metrics, label, ecap_j6b, 0 );
	}
	if( which.equals("gcms") ) {
	    drawCenteredStringLeft( g, metrics, label, ecap_j1b, 0 );
	}

	// Prepare to draw.
	g.setFont( font2 );
	// The metrics must be fetched again after the font switch, so that the header labels are
	// measured against font2 rather than font.
	metrics = getFontMetrics( font2 );

	drawCenteredStringLeft( g, metrics, "gnd/pocl", ecap_pocl, 0 );
	drawCenteredStringLeft( g, metrics, "pocl 12v", ecap_12v, 0 );

    }

}
