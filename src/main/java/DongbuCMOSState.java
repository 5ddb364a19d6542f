/*
 * Holds the camera state for the i2c CMOS sensor: its geometry, pixel clock, bus address, two auto
 * flags, and 256-entry tables of register values and used flags. equals compares the two tables
 * first, then the scalar fields, then defers to CameraState. copy writes into the target's
 * existing arrays, while clone gives the copy its own arrays.
 */
import java.io.Serializable;

class DongbuCMOSState extends CameraState implements Serializable
{
public	double	pixelClkFreq		= 1.0;
public	int		resolutionX			= 1024;
public	int		resolutionY			= 1024;
public	int		resolutionBits		= 8;
public	int		videooffsetHorizontal	= 0;
public	int		videooffsetVertical		= 0;
public	int		i2cAddress			= 0x00;


public	int		autoReadReg			= 1;
public	int		autoRiteReg			= 1;


// current i2c register values: index 0 to 255
public	static final int MAXREGISTERS = 256;
/**
 * Indexed by 8-bit register address, so the 256 entries cover addresses 0 through 255.
 */
public  byte[]	regvalue = new byte[MAXREGISTERS];
/**
 * Parallel to regvalue, with one flag per register address.
 */
public  byte[]	regused = new byte[MAXREGISTERS];		// register used flags


public DongbuCMOSState()
{
	super();
	ctrlmode = MINUPLOAD;
}


public boolean equals( CameraState state )
{
    // Any other CameraState subtype compares unequal.
    if( state instanceof DongbuCMOSState )
    {
        return equals( (DongbuCMOSState)state );
    }
    return false;
}

public boolean equals( DongbuCMOSState state )
{
	// Both tables are compared over all MAXREGISTERS entries before the scalar fields are checked.
	if( MuiPeer.byteArrayEqual( regvalue, state.regvalue, MAXREGISTERS ) &&
		MuiPeer.byteArrayEqual( regused, state.regused, MAXREGISTERS ) )
	{
	if( pixelClkFreq				== state.pixelClkFreq &&
		autoReadReg					== state.autoReadReg &&
		autoRiteReg					== state.autoRiteReg &&
		resolutionX					== state.resolutionX &&
		resolutionY					== state.resolutionY &&
		resolutionBits				== state.resolutionBits &&
		videooffsetHorizontal		== state.videooffsetHorizontal &&
		videooffsetVertical			== state.videooffsetVertical &&
		i2cAddress					== state.i2cAddress )
	{
		return super.equals( state );
	}
	}
	return false;
}

public Object clone()
{
	DongbuCMOSState save = (DongbuCMOSState)super.clone();
	// Fresh arrays, so register writes made through the clone don't reach this object.
	save.regvalue				= regvalue.clone();
	save.regused				= regused.clone();
	return save;
}


public void copy( CameraState s1, CameraState s2 )
{
    if( ( s1 instanceof DongbuCMOSState ) &&
        ( s2 instanceof DongbuCMOSState ) )
    {
        copy( (DongbuCMOSState)s1, (DongbuCMOSState)s2 );
    } else
    {
        // Both arguments must be DongbuCMOSState.
        throw new IllegalArgumentException();
    }
}
public void copy( DongbuCMOSState s1, DongbuCMOSState s2 )
{
	// Copies into s2's existing arrays, so any reference already held to s2.regvalue sees the new
	// contents.
	System.arraycopy( s1.regvalue, 0, s2.regvalue, 0, MAXREGISTERS );
	System.arraycopy( s1.regused, 0, s2.regused, 0, MAXREGISTERS );

	s2.autoReadReg				= 		s1.autoReadReg;
	s2.autoRiteReg				= 		s1.autoRiteReg;
	s2.pixelClkFreq				= 		s1.pixelClkFreq;
	s2.resolutionX				= 		s1.resolutionX;
	s2.resolutionY				= 		s1.resolutionY;
	s2.resolutionBits			= 		s1.resolutionBits;
	s2.videooffsetHorizontal	= 		s1.videooffsetHorizontal;
	s2.videooffsetVertical		= 		s1.videooffsetVertical;
	s2.i2cAddress				= 		s1.i2cAddress;

    super.copy( s1, s2 );
}
}
