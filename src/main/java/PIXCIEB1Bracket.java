import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
This class implements drawings of the PIXCIEB1 bracket.
Connector positions are given in millimeters.
The constructors take true/false arguments which indicate
whether a DB-9 connector is present and whether this is
the "compact" bracket, respectively
*/

class PIXCIEB1Bracket extends EcapPCBracket
{

protected EcapMDR ecap_3mmdr26;  // Base.
protected EcapDB2NB ecap_db;
protected Font font;

/* Offset added to all connector positions. */ 
static final int inset= 0;



public PIXCIEB1Bracket()
{
  this( false );
}

public PIXCIEB1Bracket( boolean db )
{
  this( db, false );
}

public PIXCIEB1Bracket( boolean db, boolean compact )
{
  this( db, compact, null );
}

public PIXCIEB1Bracket( boolean db, boolean compact, String routing )
{
  // The bracket is drawn at scale 2.0. Every connector position below adds inset.
  super( null, 2.0, inset, compact, routing );

  // connectors

  ecap_3mmdr26= new EcapMDR( null, 2.0, 90, 26, true );
  // ecap_db is created only when db is true and stays null otherwise. Every use of it must be
  // guarded by db.
  if( db ) ecap_db= new EcapDB2NB( null, 9, 2.0 );

  // Assign ecaps to this, place them. 

  swingSetLayout( null );

  swingAdd( ecap_3mmdr26 );
  if( db ) swingAdd( ecap_db );

  // The font size is fitted to the string "BASE" within half the width as it stands after the
  // superclass constructor.
  font= findFont( 
    "SansSerif", Font.PLAIN, 
    0, getWidth()/2, "BASE"
    );

  // The compact bracket puts the connector higher, at 23 mm instead of 63 mm.
  if( compact ) {
    ecap_3mmdr26.setLocation( inset+mmrnd(6), inset+mmrnd(23) );
  }
  else {
    ecap_3mmdr26.setLocation( inset+mmrnd(9), inset+mmrnd(63) );
  }

  if( db ) {
    ecap_db.setLocation( inset+mmrnd(8), inset+mmrnd(19) );
  }
}


public void swingPaint( Graphics g )
{
  // The bracket is painted first so the label is drawn on top of it.
  super.swingPaint( g );

  g.setFont( font );

  g.setColor( MuiStyle.foreColor );

  // Draw labels.
  FontMetrics fm= getFontMetrics( font );
  drawCenteredStringBelow( g, fm, "BASE", ecap_3mmdr26 );
}

} /* class PIXCIEB1Bracket */
