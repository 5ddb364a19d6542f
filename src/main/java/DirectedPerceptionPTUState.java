import java.io.Serializable;

/**
 * Holds pan-tilt limits, targets and positions. Degree fields are absolute positions; speed fields
 * are in encoder ticks per second.
 */
class DirectedPerceptionPTUState extends CameraState implements Serializable
{
public			String  version  	= "";		// camera control version
public			String  environ  	= "";		// camera control environment

public			double  panspeedmax		= 0.0;	// encoder ticks per second
public			double  panspeedmin		= 0.0;	// encoder ticks per second
public			double  tiltspeedmax	= 0.0;	// encoder ticks per second
public			double  tiltspeedmin	= 0.0;	// encoder ticks per second


public			double  panpositionmax	= 0.0;	// unit degrees absolute position
public			double  panpositionmin	= 0.0;	// unit degrees absolute position
public			double  tiltpositionmax	= 0.0;	// unit degrees absolute position
public			double  tiltpositionmin	= 0.0;	// unit degrees absolute position

public			double  panresolution	= 0.0;	// unit degrees
public			double  tiltresolution	= 0.0;	// unit degrees

public			double  refresh			= 100.0;// position update rate (msec)
/**
 * Used as a 0/1 flag stored in an int.
 */
public			int     autorefresh		= 0;	// (T,F) auto refresh on

public			double	pantarget		= 0.0;	// unit degrees absolute position
public			double	tilttarget		= 0.0;	// unit degrees absolute position

public			double	panposition		= 0.0;	// unit degrees absolute position
public			double	tiltposition	= 0.0;	// unit degrees absolute position

/**
 * Plain ints, unlike the double speed limits above, so a copy or compare needs no rounding here.
 */
public			int     panspeed		= 2000;	// unit encoder ticks per second
public			int     tiltspeed		= 2000;	// unit encoder ticks per second



public boolean equals( CameraState state )
{
    // The cast makes overload resolution pick the typed equals below. Without it this method would
    // call itself forever.
    if( state instanceof DirectedPerceptionPTUState )
    {
        return equals( (DirectedPerceptionPTUState)state );
    }
    // Any other CameraState subclass, or null, is never equal.
    return false;
}




/**
 * Strings are compared first, so a null version or environ on this object throws. Every field must
 * match exactly with ==, then the base class decides.
 */
public boolean equals( DirectedPerceptionPTUState state )
{
    if( version.equals( state.version ) && environ.equals( state.environ ) )
    {
        // Doubles use exact ==, so values that differ only by rounding count as different, and NaN
        // never matches itself.
        if( panspeedmax     == state.panspeedmax	&&
            panspeedmin     == state.panspeedmin	&&
            tiltspeedmax	== state.tiltspeedmax   &&
            tiltspeedmin	== state.tiltspeedmin   &&

            panpositionmax  == state.panpositionmax &&
            panpositionmin  == state.panpositionmin &&
            tiltpositionmax	== state.tiltpositionmax &&
            tiltpositionmin	== state.tiltpositionmin &&

            panresolution   == state.panresolution  &&
            tiltresolution  == state.tiltresolution &&
            refresh			== state.refresh        &&
            autorefresh		== state.autorefresh    &&
            panspeed		== state.panspeed       &&
            tiltspeed		== state.tiltspeed      &&

            pantarget		== state.pantarget      &&
            tilttarget		== state.tilttarget     &&
            panposition     == state.panposition    &&
            tiltposition	== state.tiltposition )
        {
            return super.equals( state );
        }
    }
    return false;
}


/**
 * Both arguments must be this type, or IllegalArgumentException is thrown. Data flows from s1 into
 * s2.
 */
public void copy( CameraState s1, CameraState s2 )
{
    if( ( s1 instanceof DirectedPerceptionPTUState ) &&
        ( s2 instanceof DirectedPerceptionPTUState ) )
    {
        copy( (DirectedPerceptionPTUState)s1, (DirectedPerceptionPTUState)s2 );
    } else
    {
        throw new IllegalArgumentException();
    }
}
/**
 * Copies every field from s1 into s2. A field added to this class must also be added here and in
 * equals.
 */
public void copy( DirectedPerceptionPTUState s1, DirectedPerceptionPTUState s2 )
{

    s2.version  	= s1.version;		// pan-tilt control version
    s2.environ  	= s1.environ;		// pan-tilt control environment

    s2.panspeedmax	= s1.panspeedmax;	// encoder ticks per second
    s2.panspeedmin	= s1.panspeedmin;	// encoder ticks per second
    s2.tiltspeedmax	= s1.tiltspeedmax;	// encoder ticks per second
    s2.tiltspeedmin	= s1.tiltspeedmin;	// encoder ticks per second

    s2.panpositionmax	= s1.panpositionmax;	// unit degrees absolute position
    s2.panpositionmin	= s1.panpositionmin;	// unit degrees absolute position
    s2.tiltpositionmax	= s1.tiltpositionmax;	// unit degrees absolute position
    s2.tiltpositionmin	= s1.tiltpositionmin;	// unit degrees absolute position

    s2.panresolution	= s1.panresolution;	// unit degrees
    s2.tiltresolution	= s1.tiltresolution;	// unit degrees

    s2.refresh		= s1.refresh;		// position update rate (msec)
    s2.autorefresh	= s1.autorefresh;	// (T,F) auto refresh on

    s2.pantarget	= s1.pantarget;		// unit degrees absolute position
    s2.tilttarget	= s1.tilttarget;	// unit degrees absolute position

    s2.panposition	= s1.panposition;	// unit degrees absolute position
    s2.tiltposition	= s1.tiltposition;	// unit degrees absolute position

    s2.panspeed		= s1.panspeed;		// unit encoder ticks per second
    s2.tiltspeed	= s1.tiltspeed;		// unit encoder ticks per second

    // The base-class fields are copied last, after this class's own fields.
    super.copy( s1, s2 );

}
}
