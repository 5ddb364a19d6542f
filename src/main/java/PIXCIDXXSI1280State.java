/*
 * Capture adjustment state with defaults for pixel format, 12 bits, trigger, frame rate up to 15,
 * 40 MHz clock, line timing and bit packing; clone copies fields via super.clone.
 */
import java.io.Serializable;

class PIXCIDXXSI1280State extends XCAPCaptureAdjustState implements Cloneable, Serializable {
  public int cameraAndPixelFormat = 0;
  public int bits = 12;
  public int trigmode = 99;
  public double framerate = 0;
  public double maxframerate = 15;
  public double camclock = 4.e7;
  public int triginput = 110;
  public int strobe = 110;
  public double linepulses = 800;
  public int minrnl = 525;
  public double hperiod = 3.1075201988812927e-05;
  public int bitpack = 16;

	/**
	 * Sets bayeralg to 27; model 7173 gets cameraAndPixelFormat 1 and any other model gets 67.
	 */
	public PIXCIDXXSI1280State(int model) {
		bayeralg = 27;
		if (model == 7173)
		   cameraAndPixelFormat = 1;
		else
		   cameraAndPixelFormat = 67;
  	}
	
	public Object clone() {
		try {
			return super.clone();
		} catch(CloneNotSupportedException e) {
			throw new InternalError();
		}
	}
}
