/*
 * Builds a scaled board drawing whose layout is picked by the which string given to the
 * constructor. The base variants ("mini", "miniH", "miniG", "miniF", "miniHH", "miniGC", "miniGM")
 * create rectangle, header and connector pieces, size the figure through EcapGraphics.makeEG, and
 * place the pieces as child components. For these variants swingPaint then draws the board
 * outline, two filled tabs and the part labels. The "+" variants instead set two whole bodies side
 * by side: a PIXCIMiniDmfrBody or PIXCIEB1MiniGmGcBody on the left and a base-variant
 * PIXCIEB1MiniBody on the right, with padDmfr between them.
 */
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

// PIXCIEB1MiniBody class
//
// EB1 Mini body.

class PIXCIEB1MiniBody extends Ecap {
    /**
     * Set by whichever branch matches which; it stays null when no branch matches, and swingPaint
     * uses it only inside the base-variant branches.
     */
    protected EcapGraphics eg;
    protected Font font;
    /**
     * Each piece field is filled only by the variants that use it; for example ecap_u27 is set
     * only by "miniG", so every other variant leaves it null.
     */
    protected EcapRectangle ecap_u25;
    protected EcapRectangle ecap_u26;
    protected EcapRectangle ecap_u27;
    protected EcapRectangle ecap_j1;
    protected EcapRectangle ecap_j6;
    protected EcapSDR ecap_cl;
    protected EcapDipHeader ecap_sig;
    /**
     * Both the constructor and swingPaint compare this with equals, so a null value throws
     * NullPointerException at the first comparison in the constructor.
     */
    protected String which;

    /**
     * Gap between the two nested bodies in the "+" variants; it is passed through mmceil and added
     * once to the combined width. "miniF" also adds it to its own width, giving mmceil(40)+1
     * instead of mmceil(30)+1.
     */
    protected int padDmfr = 10;
    protected PIXCIMiniDmfrBody ecap_dmfr;
    protected PIXCIEB1MiniGmGcBody ecap_gmgc;
    /**
     * Used only by the "+" variants; each nested instance is built with a base-variant key, so
     * nesting never goes deeper than one level.
     */
    protected PIXCIEB1MiniBody ecap_hh;
    protected PIXCIEB1MiniBody ecap_mini;

    // Constructor.
    public PIXCIEB1MiniBody() {
	// Defaults to scale 2.0 and, through the next constructor, to the "mini" variant.
	this( 2.0 );
    }

    // Constructor.
    public PIXCIEB1MiniBody( double scale ) {
	this( "mini", scale );
    }

    // Constructor.
    public PIXCIEB1MiniBody( String which, double scale ) {
	super( null, scale );
	this.which = which;

	// Prepare font.
        font = findFont( "Monospaced", Font.PLAIN, mmrnd( 3 ), 
			0, null );

	// The "mini" EB1.
	if( which.equals("mini") ) {
	    // Create pieces.
	    ecap_sig = new EcapDipHeader( null, scale, 10, 0, 6 );
	    // The "mini" connector gets 180 and false, while "miniH" passes 90 and true for the same
	    // arguments.
	    ecap_cl = new EcapSDR( null, scale, 180, 26, false );

	    // Figure size.
	    eg = EcapGraphics.makeEG( 
		mmceil(30) + 1, mmceil(52) + 1, 0, false );
	    // Copies eg's size so that layout and painting share one figure size; this must follow
	    // makeEG.
	    setSize( eg.getSize() );

	    // Place pieces.
	    ecap_sig.setLocation( mmrnd(6), mmrnd(0.5) );
	    ecap_cl.setLocation( mmrnd(4), mmrnd(9) );

	    // Add pieces.
	    swingAdd( ecap_sig );
	    swingAdd( ecap_cl );
	}

	// The "miniH" EB1.
	if( which.equals("miniH") ) {
	    // Create pieces.
	    ecap_u25 = new EcapRectangle( null, scale, 10, 11.5 );
	    ecap_u26 = new EcapRectangle( null, scale, 5, 11.5 );
	    ecap_sig = new EcapDipHeader( null, scale, 10, 90, 6 );
	    // "miniH" adds EcapSDR.planviewHangOver to the figure height and shifts every piece except
	    // the connector down by that amount. The connector stays at y 0, in the band above the
	    // outline, which swingPaint starts at planviewHangOver.
	    ecap_cl = new EcapSDR( null, scale, 90, 26, true );

	    // Figure size.
	    eg = EcapGraphics.makeEG( 
		mmceil(30) + 1, 
		mmceil( 65 + EcapSDR.planviewHangOver) + 
		    1, 0, false );
	    setSize( eg.getSize() );

	    // Place pieces.
	    ecap_u25.setLocation( mmrnd(10), 
		mmrnd(51+EcapSDR.planviewHangOver) );
	    ecap_u26.setLocation( mmrnd(23), 
		mmrnd(48+EcapSDR.planviewHangOver) );
	    ecap_sig.setLocation( mmrnd(24), 
		mmrnd(12+EcapSDR.planviewHangOver) );
	    ecap_cl.setLocation( mmrnd(2.5), mmrnd(0) );

	    // Add pieces.
	    swingAdd( ecap_u25 );
	    swingAdd( ecap_u26 );
	    swingAdd( ecap_sig );
	    swingAdd( ecap_cl );
	}

	// The "miniH+" EB1.
	if( which.equals("miniH+") ) {
	    // Components.
	    ecap_hh = new PIXCIEB1MiniBody( "miniHH", scale );
	    // Both children must exist before sizing, because the combined width (mmceil(padDmfr) plus
	    // both widths) and the height (the larger of the two) are read from their finished sizes.
	    ecap_mini = new PIXCIEB1MiniBody( "miniH", scale );

	    // Figure size.
	    eg = EcapGraphics.makeEG( 
		mmceil(padDmfr) + 
		ecap_hh.getSize().width + 
		ecap_mini.getSize().width,
		Math.max( 
			ecap_hh.getSize().height,
			ecap_mini.getSize().height
		),
		0, false );
	    // ecap_hh is then placed at y = mini height − mmceil(planviewHangOver) − hh height, which
	    // puts its bottom edge mmceil(planviewHangOver) above the bottom of ecap_mini. For
	    // instance, heights of 140 and 56 with a hangover of 10 give y 74.
	    setSize( eg.getSize() );

	    // Place components.
	    ecap_hh.setLocation( 
		mmrnd( 0 ),
		ecap_mini.getSize().height
		-
		mmceil( EcapSDR.planviewHangOver )
		-
		ecap_hh.getSize().height
	    );

	    // Starts the right-hand body after the left body's width plus the gap, so the two never
	    // overlap.
	    ecap_mini.setLocation( 
		mmceil( padDmfr ) + ecap_hh.getSize().width,
		mmrnd( 0 )
	    );

	    // Add components.
	    swingAdd( ecap_hh );
	    swingAdd( ecap_mini );
	}

	// The "miniG" EB1.
	if( which.equals("miniG") ) {
	    // Create pieces.
	    ecap_u27 = new EcapRectangle( null, scale, 17, 12 );
	    ecap_u26 = new EcapRectangle( null, scale, 5, 11 );
	    ecap_sig = new EcapDipHeader( null, scale, 10, 90, 6 );

	    // Figure size.
	    eg = EcapGraphics.makeEG( mmceil(30) + 1, mmceil(50) + 1,
		0, false );
	    setSize( eg.getSize() );

	    // Place pieces.
	    ecap_u27.setLocation( mmrnd(6.5), mmrnd(0.5) );
	    ecap_u26.setLocation( mmrnd(0.5), mmrnd(5.5) );
	    ecap_sig.setLocation( mmrnd(24.5), mmrnd(10) );

	    // Add pieces.
	    swingAdd( ecap_u27 );
	    swingAdd( ecap_u26 );
	    swingAdd( ecap_sig );
	}

	// The "miniG+" EB1.
	if( which.equals("miniG+") ) {
	    // Create components.
	    ecap_dmfr = new PIXCIMiniDmfrBody( "gmdr", scale, "to U27" );
	    // The "+" variants that use a left-hand body read its width and height here. "miniG+"
	    // drops that body by mmrnd(5), while "miniF+" uses mmrnd(10).
	    ecap_mini = new PIXCIEB1MiniBody( "miniG", scale );

	    // Figure size.
	    eg = EcapGraphics.makeEG(
		mmceil(padDmfr) + 
		ecap_dmfr.getSize().width + 
		ecap_mini.getSize().width,
		Math.max(
			ecap_dmfr.getSize().height,
			ecap_mini.getSize().height
		), 0, false );
	    setSize( eg.getSize() );

	    // Place components.
	    ecap_dmfr.setLocation( mmrnd(0), mmrnd(5) );
	    ecap_mini.setLocation( 
		mmceil(padDmfr) + ecap_dmfr.getSize().width, mmrnd(0) );

	    // Add components.
	    swingAdd( ecap_dmfr );
	    swingAdd( ecap_mini );
	}

	// The "miniF" EB1.
	if( which.equals("miniF") ) {
	    // Create pieces.
	    ecap_j1 = new EcapRectangle( null, scale, 17, 5 );
	    ecap_sig = new EcapDipHeader( null, scale, 10, 90, 6 );

	    // Figure size.
	    eg = EcapGraphics.makeEG( 
		mmceil(30+padDmfr) + 1, mmceil(51) + 1, 0, false );
	    setSize( eg.getSize() );

	    // Place pieces.
	    ecap_j1.setLocation( mmrnd(6), mmrnd(6) );
	    ecap_sig.setLocation( mmrnd(24.5), mmrnd(10) );

	    // Add pieces.
	    swingAdd( ecap_j1 );
	    swingAdd( ecap_sig );
	}

	// The "miniF+" EB1.
	if( which.equals("miniF+") ) {
	    // Create components.
	    ecap_dmfr = new PIXCIMiniDmfrBody( "fmdr", scale, "to J1" );
	    ecap_mini = new PIXCIEB1MiniBody( "miniF", scale );

	    // Figure size.
	    eg = EcapGraphics.makeEG(
		mmceil(padDmfr) + 
		ecap_dmfr.getSize().width + 
		ecap_mini.getSize().width,
		Math.max(
			ecap_dmfr.getSize().height,
			ecap_mini.getSize().height
		), 0, false );
	    setSize( eg.getSize() );

	    // Place components.
	    ecap_dmfr.setLocation( mmrnd(0), mmrnd(10) );
	    ecap_mini.setLocation( 
		mmceil(padDmfr) + ecap_dmfr.getSize().width, mmrnd(0) );

	    // Add components.
	    swingAdd( ecap_dmfr );
	    swingAdd( ecap_mini );
	}


	// The "miniHH" EB1.
	if( which.equals("miniHH") ) {
	    // Create pieces.
	    ecap_u25 = new EcapRectangle( null, scale, 10, 11.5 );
	    ecap_u26 = new EcapRectangle( null, scale, 5, 11.5 );

	    // Figure size.
	    eg = EcapGraphics.makeEG( mmceil(30) + 1, mmceil(27) + 1, 
		0, false );
	    setSize( eg.getSize() );

	    // Place pieces.
	    ecap_u25.setLocation( mmrnd(10), mmrnd(10) );
	    ecap_u26.setLocation( mmrnd(22), mmrnd(5) );

	    // Add pieces.
	    swingAdd( ecap_u25 );
	    swingAdd( ecap_u26 );
	}

	// The "miniGC" EB1.
	if( which.equals("miniGC") ) {
	    // Create pieces.
	    ecap_j1 = new EcapRectangle( null, scale, 24, 7 );
	    // "miniGC" and "miniGM" build the header with scale*2/2.54 rather than scale (2.0 gives
	    // about 1.575), so it is drawn at a different scale from the other pieces.
	    ecap_sig = new EcapDipHeader( null, scale*2/2.54, 10, 90, 6 );

	    // Figure size.
	    eg = EcapGraphics.makeEG( mmceil(30) + 1, mmceil(50) + 1,
		0, false );
	    setSize( eg.getSize() );

	    // Place pieces.
	    ecap_j1.setLocation( mmrnd(3), mmrnd(5) );
	    ecap_sig.setLocation( mmrnd(24), mmrnd(15) );

	    // Add pieces.
	    swingAdd( ecap_j1 );
	    swingAdd( ecap_sig );
	}

	// EB1 GC+.
	if( which.equals("miniGC+") ) {
	    // Create components.
	    ecap_mini = new PIXCIEB1MiniBody( "miniGC", scale );
	    // The label argument is drawn beside that body's rectangle by PIXCIEB1MiniGmGcBody. Here
	    // the gmgc body takes the left slot and the base body the right.
	    ecap_gmgc = new PIXCIEB1MiniGmGcBody( "gcms", scale, "J1B" );

	    // Figure size.
	    eg = EcapGraphics.makeEG(
		mmceil(padDmfr) + 
		ecap_gmgc.getSize().width + 
		ecap_mini.getSize().width,
		Math.max(
			ecap_gmgc.getSize().height,
			ecap_mini.getSize().height
		), 0,
		false );
	    setSize( eg.getSize() );

	    // Place components.
	    ecap_gmgc.setLocation( mmrnd(0), mmrnd(5) );
	    ecap_mini.setLocation( 
		mmceil(padDmfr) + ecap_gmgc.getSize().width, mmrnd(0) );

	    // Add components.
	    swingAdd( ecap_gmgc );
	    swingAdd( ecap_mini );
	}

	// The "miniGM" EB1.
	if( which.equals("miniGM") ) {
	    // Create pieces.
	    ecap_j6 = new EcapRectangle( null, scale, 15, 5 );
	    ecap_sig = new EcapDipHeader( null, scale*2/2.54, 10, 90, 6 );

	    // Figure size.
	    eg = EcapGraphics.makeEG( mmceil(30) + 1, mmceil(50) + 1,
		0, false );
	    setSize( eg.getSize() );

	    // Place pieces.
	    ecap_j6.setLocation( mmrnd(7), mmrnd(5) );
	    ecap_sig.setLocation( mmrnd(24), mmrnd(15) );

	    // Add pieces.
	    swingAdd( ecap_j6 );
	    swingAdd( ecap_sig );
	}

	// EB1 GM+.
	if( which.equals("miniGM+") ) {
	    // Create components.
	    ecap_mini = new PIXCIEB1MiniBody( "miniGM", scale );
	    ecap_gmgc = new PIXCIEB1MiniGmGcBody( "gmms", scale, "J6B" );

	    // Figure size.
	    eg = EcapGraphics.makeEG(
		mmceil(padDmfr) + 
		ecap_gmgc.getSize().width + 
		ecap_mini.getSize().width,
		Math.max(
			ecap_gmgc.getSize().height,
			ecap_mini.getSize().height
		), 0,
		false );
	    setSize( eg.getSize() );

	    // Place components.
	    ecap_gmgc.setLocation( mmrnd(0), mmrnd(5) );
	    ecap_mini.setLocation( 
		mmceil(padDmfr) + ecap_gmgc.getSize().width, mmrnd(0) );

	    // Add components.
	    swingAdd( ecap_gmgc );
	    swingAdd( ecap_mini );
	}

    }


    // swingPaint method
    @Override
    public void swingPaint( Graphics g ) {
	// Prepare to draw.
	g.setColor( MuiStyle.foreColor );
	// Only the base variants have a branch below. The "+" variants match none of them, so they
	// paint no outline or labels of their own.
	g.setFont( font );

	// Prepare to draw.
	FontMetrics metrics = getFontMetrics( font );

	// Paint.
	if( which.equals("mini") ) {
	    // The outline is 30 by 49 from the origin. The two tabs below it span y 49 to 52, which
	    // matches the figure height of mmceil(52)+1, and they run across x 2 to 10.5 and 11.5 to
	    // 27.5 with a gap between.
	    eg.drawThickRect( g, mmrnd(0), mmrnd(0), 
		mmrnd(30), mmrnd(49), true );

	    eg.fillRect( g, mmrnd(2), mmrnd(49), mmrnd(8.5), mmrnd(3) );
	    eg.fillRect( g, mmrnd(11.5), mmrnd(49), mmrnd(16), mmrnd(3) );

	    // Only "mini" places its header label to the right; the other variants use above or below.
	    drawCenteredStringRight( g, metrics, "P4", ecap_sig, 0 );
	}

	if( which.equals( "miniH" ) ) {
	    // The outline starts at planviewHangOver and is 65 high, matching a figure height of
	    // mmceil(65+hangover)+1. The connector band stays outside the outline, and this variant
	    // draws no tabs.
	    eg.drawThickRect( g, mmrnd(0), mmrnd(EcapSDR.planviewHangOver), mmrnd(30), 
			mmrnd(65), true );

	    drawCenteredStringBelow( g, metrics, "P4", ecap_sig );
	    drawCenteredStringAbove( g, metrics, "U25", ecap_u25 );
	    drawCenteredStringAbove( g, metrics, "U26", ecap_u26 );
	}

	if( which.equals( "miniG" ) ) {
	    // An outline 47 high plus tabs 3 high fills the mmceil(50)+1 figure; "miniGC" and "miniGM"
	    // use the same split.
	    eg.drawThickRect( g, mmrnd(0), mmrnd(0), 
			mmrnd(30), mmrnd(47), true );

	    eg.fillRect( g, mmrnd(2), mmrnd(47), mmrnd(8.5), mmrnd(3) );
	    eg.fillRect( g, mmrnd(11.5), mmrnd(47), mmrnd(16), mmrnd(3) );

	    // In this variant the header is labelled "P3", while every other variant labels it "P4".
	    drawCenteredStringBelow( g, metrics, "U27", ecap_u27 );
	    drawCenteredStringBelow( g, metrics, "U26", ecap_u26 );
	    drawCenteredStringBelow( g, metrics, "P3", ecap_sig );
	}

	if( which.equals( "miniF" ) ) {
	    // 48 plus the 3-high tabs gives 51, matching this variant's mmceil(51)+1 height.
	    eg.drawThickRect( g, mmrnd(0), mmrnd(0), 
			mmrnd(30), mmrnd(48), true );

	    eg.fillRect( g, mmrnd(2), mmrnd(48), mmrnd(8.5), mmrnd(3) );
	    eg.fillRect( g, mmrnd(11.5), mmrnd(48), mmrnd(16), mmrnd(3) );

	    drawCenteredStringBelow( g, metrics, "P4", ecap_sig, 0 );
	    drawCenteredStringBelow( g, metrics, "J1", ecap_j1, 0 );
	}

	// miniHH.
	if( which.equals( "miniHH" ) ) {
	    // 24 plus the 3-high tabs gives 27, matching the mmceil(27)+1 height. This is what lets
	    // "miniH+" align this short body against the taller "miniH".
	    eg.drawThickRect( g, mmrnd(0), mmrnd(0), 
			mmrnd(30), mmrnd(24), true );

	    eg.fillRect( g, mmrnd(2), mmrnd(24), 
		mmrnd(8.5), mmrnd(3) );
	    eg.fillRect( g, mmrnd(11.5), mmrnd(24), 
		mmrnd(16), mmrnd(3) );

	    drawCenteredStringAbove( g, metrics, "U25", ecap_u25 );
	    drawCenteredStringAbove( g, metrics, "U26", ecap_u26 );
	}

	if( which.equals( "miniGC" ) ) {
	    eg.drawThickRect( g, mmrnd(0), mmrnd(0), 
			mmrnd(30), mmrnd(47), true );

	    eg.fillRect( g, mmrnd(2), mmrnd(47), mmrnd(8.5), mmrnd(3) );
	    eg.fillRect( g, mmrnd(11.5), mmrnd(47), mmrnd(16), mmrnd(3) );

	    drawCenteredStringAbove( g, metrics, "J1", ecap_j1 );
	    drawCenteredStringBelow( g, metrics, "P4", ecap_sig, 0 );
	}

	if( which.equals( "miniGM" ) ) {
	    eg.drawThickRect( g, mmrnd(0), mmrnd(0), 
			mmrnd(30), mmrnd(47), true );

	    eg.fillRect( g, mmrnd(2), mmrnd(47), mmrnd(8.5), mmrnd(3) );
	    eg.fillRect( g, mmrnd(11.5), mmrnd(47), mmrnd(16), mmrnd(3) );

	    drawCenteredStringAbove( g, metrics, "J6", ecap_j6 );
	    drawCenteredStringBelow( g, metrics, "P4", ecap_sig, 0 );
	}

    }

}
