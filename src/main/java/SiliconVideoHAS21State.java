/*
 * Holds the settings of another camera model as public fields: size limits, register-access modes,
 * pixel clock, area of interest, video mode, frame period, exposure, gain and offset, NDR
 * parameters and readout. equals and copy each cover every field declared here and then finish
 * with CameraState's version, and the constructor switches the inherited ctrlmode to MINUPLOAD.
 */
import java.io.Serializable;

/**
 * Defines the state of a <code>SiliconVideoHAS21Camera</code>.
 */
class SiliconVideoHAS21State extends CameraState implements Serializable {
    public int MAXWIDTH=1024, MAXHEIGHT=1024; // standard values
    public int MODWIDTH=8,    MINWIDTH=8;
    public int MODHEIGHT=2,   MINHEIGHT=2;
    public int ID = 0;
    public int autoRiteReg = 1;
    public int autoReadReg = 1;
    public double pixelClkFreq = 40.0;  
    public int aoiLeft  = 0;
    public int aoiTop   = 0;
    /**
     * Field initializers run in declaration order, so aoiWidth and aoiHeight start at 1024 from
     * MAXWIDTH and MAXHEIGHT; later changes to the limits do not resize the area of interest.
     */
    public int aoiWidth = MAXWIDTH;
    public int aoiHeight= MAXHEIGHT;
    public int videoMode = 67;
	public double framePeriod = 75.3664;
	
  // exposure manual
    public double exposure   =10.0; // ms
    
  // input modes
    public int rawGain = 0;
    public double dbGain = 0;
    /**
     * Evaluated once by MathX.interpolateXtoY when the object is built; later changes to rawGain
     * or dbGain do not recompute it here.
     */
    public double pgaOffset = MathX.interpolateXtoY(60, 32, 63, 0.3, 0.8); // interpolate acc to gain
  // ndr modes
    public double ndrBlack  = 1.75; // ndr params
    public double ndrOffset = 0.0;
    public int readout = 100;
	public int aps = 1;

    /**
     * Runs the CameraState constructor first and then overwrites the inherited ctrlmode, so each
     * new state starts with MINUPLOAD.
     */
    public SiliconVideoHAS21State() {
		super();
		ctrlmode = MINUPLOAD;
    }
  //----------------------------------------------------------------------------
  // EQUAL
  //----------------------------------------------------------------------------
    public boolean equals(CameraState obj) {
        // Objects of this class or a subclass go to the typed overload; other states and null give
        // false.
        if (obj instanceof SiliconVideoHAS21State) return equals((SiliconVideoHAS21State)obj);
        else return false;
    }
    /**
     * Every field declared in this class is compared, doubles with ==, before super.equals; a null
     * obj throws NullPointerException.
     */
    public boolean equals(SiliconVideoHAS21State obj) {
        return    this.autoRiteReg    ==obj.autoRiteReg
               && this.autoReadReg    ==obj.autoReadReg
			   && this.pixelClkFreq   ==obj.pixelClkFreq
			   && this.aoiLeft        ==obj.aoiLeft
			   && this.aoiWidth       ==obj.aoiWidth
			   && this.aoiTop         ==obj.aoiTop
			   && this.videoMode      ==obj.videoMode
			   && this.aoiHeight      ==obj.aoiHeight
			   && this.framePeriod    ==obj.framePeriod
			   && this.exposure       ==obj.exposure
			   && this.rawGain        ==obj.rawGain
			   && this.dbGain         ==obj.dbGain
			   && this.pgaOffset      ==obj.pgaOffset
			   && this.ndrBlack       ==obj.ndrBlack
			   && this.ndrOffset      ==obj.ndrOffset
			   && this.aps            ==obj.aps
			   && this.readout        ==obj.readout
               && this.ID			  ==obj.ID
               && this.MAXWIDTH       ==obj.MAXWIDTH
               && this.MAXHEIGHT      ==obj.MAXHEIGHT
               && this.MODWIDTH       ==obj.MODWIDTH
               && this.MINWIDTH       ==obj.MINWIDTH
			   && this.MODHEIGHT      ==obj.MODHEIGHT
			   && this.MINHEIGHT      ==obj.MINHEIGHT
               && super.equals(obj);
    }
  //----------------------------------------------------------------------------
  // COPY
  //----------------------------------------------------------------------------
    public void copy(CameraState ssrc, CameraState sdst) {
        // Throws IllegalArgumentException unless both arguments are instances of this class, which
        // also rejects null.
        if (!(ssrc instanceof SiliconVideoHAS21State &&
              sdst instanceof SiliconVideoHAS21State)) throw new IllegalArgumentException();
        copy((SiliconVideoHAS21State)ssrc,(SiliconVideoHAS21State)sdst);
    }
    /**
     * Assigns every field declared here, all of them primitives, then the superclass fields; the
     * body never reads this.
     */
    public void copy(SiliconVideoHAS21State src, SiliconVideoHAS21State dst) {
      // copy data
		dst.MAXWIDTH    =   src.MAXWIDTH;
		dst.MAXHEIGHT   =   src.MAXHEIGHT;
		dst.MODWIDTH    =   src.MODWIDTH;	 
		dst.MINWIDTH    =   src.MINWIDTH;   
		dst.MODHEIGHT   =   src.MODHEIGHT; 
		dst.MINHEIGHT   =   src.MINHEIGHT;   
        dst.autoReadReg =   src.autoReadReg;
        dst.autoRiteReg =   src.autoRiteReg;
		dst.pixelClkFreq=   src.pixelClkFreq;
		dst.aoiLeft     =   src.aoiLeft;
		dst.aoiWidth    =   src.aoiWidth;
		dst.aoiTop      =   src.aoiTop;
		dst.aoiHeight   =   src.aoiHeight;
		dst.exposure    =   src.exposure;
		dst.videoMode   =   src.videoMode;
		dst.framePeriod =   src.framePeriod;
		dst.ID          =   src.ID;
		dst.rawGain     =   src.rawGain;
		dst.dbGain      =   src.dbGain;
		dst.pgaOffset   =   src.pgaOffset;
		dst.ndrBlack    =   src.ndrBlack;
		dst.ndrOffset   =   src.ndrOffset;
		dst.aps         =   src.aps;
		dst.readout     =   src.readout;
        super.copy(src,dst);
	}
}
