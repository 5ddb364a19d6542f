/**
* FWLIBDVC1300FireWireSerialControl extends KxclibFireWireSerialControl
* with writes into the camera control bytes.
*/
class FWLIBDVC1300FireWireSerialControl
	extends KxclibFireWireSerialControl
{
	private int							unit;
	private Kpxlib						pxlib;

	public FWLIBDVC1300FireWireSerialControl(Kpxlib pxlib, int iunit)
	{
		super(pxlib, iunit);
		unit = iunit;
		this.pxlib = pxlib;
	}

	public int ioctlwrite(int arg, int[] values)
		throws SerialControlException
	{
		try
		{

			// arg 1312 changes nothing and still returns 0.
			if (arg != 1312)
			{
				VideoImageObj image = pxlib.getImageObj(unit);

				if (image != null)
				{
					// Store the value into camcntl at offset arg-0x500, then reapply the state
					Kpxvidstate vidstate = new Kpxvidstate();
					// Get, patch, define and apply must run in this order so the new bytes reach
					// the video adjustment.
					pxlib.getState(0, 31232+(image.getDefineState()), vidstate);
					// Writes values[0] as 4 little-endian bytes; arg must be at least 0x500, so
					// arg 0x504 writes at offset 4.
					IntX.toBytesLE(values[0], 4, vidstate.camcntl.cntldata8, arg-0x0500);
					pxlib.defineState(0, 31232+(image.getDefineState()), vidstate);
					pxlib.setVideoAdjust(image.getVideoControlMap(), 0, 31232+(image.getDefineState()), null);
				}
			}
		}
		catch (JpxerrnoException ex)
		{
			ErrLog.post(null, ex);
		}

		// Always returns 0, even after a JpxerrnoException has been logged.
		return (0);
	}


}

/* EOF */
