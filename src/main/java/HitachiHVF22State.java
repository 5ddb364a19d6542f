/*
 * Holds the settings of another camera model as scalar public fields: image controls, shutter and
 * trigger, white balance, gamma and six colour-vector pairs. equals(CameraState) passes only
 * same-class arguments to the typed equals. The typed equals compares the fields it lists and ends
 * with the version string before deferring to CameraState. copy assigns each field from source to
 * destination and then copies the inherited fields. There are no arrays, so plain assignment
 * copies every value by itself.
 */
import java.io.Serializable;

class HitachiHVF22State extends CameraState implements Serializable {

	public String cameraVersion = "";

	/// image stream

	public int cameraType = 0x00;
	public int brightness = 0;
	public int colorbar = 0;
	public int negative = 0;
	public int sharpness = 0;
	public int sharpnesson = 0;	
	public int sharpfreq = 1;
	public int sharplevel = 0;
	public int sharpcrisp = 0;
	public int sharpbalance = 0;
	public int gainmanual = 0;
	/**
	 * A double compared with != in equals, so only an exact match counts.
	 */
	public double gain = 8;
	public int dnr = 0x00;
	public int extinohm = 0;
	public int pixelconceal = 0;
        public int hphase = 0;
        public int saturation = 0;

	/**
	 * Shutter, trigger and polarity modes are character codes, so 'o' is stored as the int 111.
	 */
	public int shuttermode = 'o';
	public int triggermode = 'o';
	public int triggerpolarity = 'n';
	public int flashpulsewidth = 1;
	public int flashpulsedelay = 0;
	public double shutter = 100;

	public int wbmode = 'a';
	public int rgain = 0;
	public int bgain = 0;

	/// internal

	public int shadingmode = 'o';

	public int gammaon = 0; 
	public int gammatotal =  0;
	public int gammaroffset =  0;
	public int gammaboffset =  0;

	/**
	 * Both default to 1 while gammaon starts at 0.
	 */
	public int usegamma = 1;
	public int usehphase = 1;

	/// color video vectors

        public int cvOn = 0;
	/**
	 * Six colours, each with a saturation and hue value, all starting at 0.
	 */
	public int cvredsat = 0;
	public int cvredhue = 0;
	public int cvcynsat = 0;
	public int cvcynhue = 0;
	public int cvgrnsat = 0;
	public int cvgrnhue = 0;
	public int cvmagsat = 0;
	public int cvmaghue = 0;
	public int cvblusat = 0;
	public int cvbluhue = 0;
	public int cvyelsat = 0;
	public int cvyelhue = 0;

	/**
	 * Replaces the inherited timeout, control mode and retry count for this model.
	 */
	public HitachiHVF22State() {
		timeout = 2000;
		ctrlmode = MINUPLOAD;
		retries = 3;
	}

	public boolean equals (CameraState s) {
		if (s instanceof HitachiHVF22State)
			return equals ((HitachiHVF22State) s);
		return false;
	}

	/**
	 * A null argument or a null version on either side throws NullPointerException; the inherited
	 * fields are checked only after all of these match.
	 */
	public boolean equals (HitachiHVF22State s) {
		if (
			cameraType != s.cameraType ||
			brightness != s.brightness ||
			saturation != s.saturation ||
			negative != s.negative ||
			sharpness != s.sharpness ||
			sharpfreq != s.sharpfreq ||
			sharplevel != s.sharplevel ||
			sharpbalance != s.sharpbalance ||
			sharpcrisp != s.sharpcrisp ||
			sharpnesson != s.sharpnesson ||
			gainmanual != s.gainmanual ||
			gain != s.gain ||
			dnr != s.dnr ||
			hphase != s.hphase ||
			extinohm != s.extinohm ||
			pixelconceal != s.pixelconceal ||
		
			shuttermode != s.shuttermode ||
			triggermode != s.triggermode ||
			triggerpolarity != s.triggerpolarity ||
			flashpulsewidth != s.flashpulsewidth ||
			flashpulsedelay != s.flashpulsedelay ||
			shutter != s.shutter ||

			wbmode != s.wbmode ||
			rgain != s.rgain ||
			bgain != s.bgain ||
			shadingmode != s.shadingmode ||
			gammaon != s.gammaon ||
			gammatotal != s.gammatotal ||
			gammaroffset != s.gammaroffset ||
			gammaboffset != s.gammaboffset ||
			usegamma != s.usegamma ||
			usehphase != s.usehphase ||
			
                        cvOn != s.cvOn ||
			cvredsat != s.cvredsat ||
			cvredhue != s.cvredhue ||
			cvcynsat != s.cvcynsat ||
			cvcynhue != s.cvcynhue ||
			cvgrnsat != s.cvgrnsat ||
			cvgrnhue != s.cvgrnhue ||
			cvmagsat != s.cvmagsat ||
			cvmaghue != s.cvmaghue ||
			cvblusat != s.cvblusat ||
			cvbluhue != s.cvbluhue ||
			cvyelsat != s.cvyelsat ||
			cvyelhue != s.cvyelhue ||
			
			!cameraVersion.equals(s.cameraVersion)
		)
			return false;
		return super.equals (s);
	}

	public void copy (CameraState ss, CameraState ds) {
		if (ss instanceof HitachiHVF22State && ds instanceof HitachiHVF22State)
			copy ((HitachiHVF22State) ss, (HitachiHVF22State) ds);
		else
			throw new IllegalArgumentException();
	}

	/**
	 * Strings and ints are copied by assignment, so d shares no mutable objects with s.
	 */
	public void copy (HitachiHVF22State s, HitachiHVF22State d) {
		d.cameraType = s.cameraType;
		d.cameraVersion = s.cameraVersion;
		d.brightness = s.brightness;
		d.saturation = s.saturation;
		d.colorbar = s.colorbar;
		d.negative = s.negative;
		d.sharpness = s.sharpness;
		d.sharpfreq = s.sharpfreq;
		d.sharplevel = s.sharplevel;
		d.sharpbalance = s.sharpbalance;
		d.sharpcrisp = s.sharpcrisp;
		d.sharpnesson = s.sharpnesson;		
		d.gainmanual = s.gainmanual;
		d.gain = s.gain;
		d.dnr = s.dnr;
		d.hphase = s.hphase;
		d.extinohm = s.extinohm;
		d.pixelconceal = s.pixelconceal;
	
		d.shuttermode = s.shuttermode;			
		d.triggermode = s.triggermode;
		d.triggerpolarity = s.triggerpolarity;
		d.flashpulsewidth = s.flashpulsewidth;
		d.flashpulsedelay = s.flashpulsedelay;
		d.shutter = s.shutter;

		d.wbmode = s.wbmode;
		d.rgain = s.rgain;
		d.bgain = s.bgain;
		
		d.shadingmode = s.shadingmode;
		d.gammaon = s.gammaon;
		d.gammatotal = s.gammatotal;
		d.gammaroffset = s.gammaroffset;
		d.gammaboffset = s.gammaboffset;
		d.usegamma = s.usegamma;
		d.usehphase = s.usehphase;

		d.cvOn = s.cvOn;
		d.cvredsat = s.cvredsat;
		d.cvredhue = s.cvredhue;
		d.cvcynsat = s.cvcynsat;
		d.cvcynhue = s.cvcynhue;
		d.cvgrnsat = s.cvgrnsat;
		d.cvgrnhue = s.cvgrnhue;
		d.cvmagsat = s.cvmagsat;
		d.cvmaghue = s.cvmaghue;
		d.cvblusat = s.cvblusat;
		d.cvbluhue = s.cvbluhue;
		d.cvyelsat = s.cvyelsat;
		d.cvyelhue = s.cvyelhue;

		// The inherited fields are copied last.
		super.copy (s, d);
	}

}
