/*
 * Polls one line of a video image for SMPTE VITC time code and fires once the decoded time reaches
 * a target hour, minute, second and frame. setSmpteParm must supply the image object, buffer,
 * line, target time and pixel frequency before fired is called, since fired reads all of them.
 * Each fired call decodes the line afresh, shows a waiting or decode-failure message in the status
 * field, and keeps hit set until arm or disarm clears it.
 */
import java.awt.BorderLayout;

class TriggerSmpte
extends MuiPanel
implements Trigger, MuiInputee {

    protected boolean hit = false;		// true once the trigger time
					// has been reached, until the
					// next call to arm/disarm
    protected Jpxip8smptevitc vitc = new Jpxip8smptevitc();
    protected int hour, min, sec, frame;
    /**
     * Image line that carries VITC, and the pixel frequency passed to the decoder.
     */
    protected int imageline, pixfreq;

    protected MuiTextInput txt_status;	// status field
    protected ImageObj io;		// the image object to
					// get the image from
    protected int buffer;		// the buffer number
					// of the image object
    // localizable strings
    protected String mesgWait;
    protected String mesgNoVITC;

    public TriggerSmpte(int width) {
	this(width, false);
    }
    public TriggerSmpte(int width, boolean showVariables) {
	this(width, showVariables, "");
    }
    public TriggerSmpte(int width, boolean showVariables, String id) {
	MoiFrases fraseScope = new MoiFrases(getClass());
	txt_status = new MuiTextInput(
		this, fraseScope, "Status",
		id + "SMPTE Status",
		new RefStringVar(""), width == 0 ? MuiStyle.strWidth : width,
		false, 0xb  | (showVariables?32:0)	);
	mesgWait = fraseScope.xyz("Awaiting trigger time");
	mesgNoVITC = fraseScope.xyz("Can't decode SMPTE VITC");
	swingSetLayout(new BorderLayout());
	swingAdd("Center", txt_status);
    }

    public void setSmpteParm(	// set info about image
	    ImageObj io, int buffer,
	    int imageline,
	    int hour, int min, int sec, int frame, int pixfreq
    ) {
	this.io = io;
	this.buffer = buffer;
	this.imageline = imageline;
	this.hour = hour;
	this.min = min;
	this.sec = sec;
	this.frame = frame;
	this.pixfreq = pixfreq;
    }

    public void arm() {
	hit = false;
    }

    public void disarm() {
	hit = false;
	txt_status.setVar(new RefStringVar(""));
    }

    public boolean fired() {
	Jpximage image = null;


	try {
	    image = io.getFilteredPximage(1, 1, buffer);
	    // restrict the window to the single image line carrying VITC
	    image.wind.nwy = imageline;
	    image.wind.sey = imageline + 1;
	    image.wind.nwx = 0;
	    image.wind.sex = image.imdim.sex;
	    image.xwind(image.wind, 115);

	    // A result of 1 means a time was decoded and compared; 0 shows the decode-failure message;
	    // any other result leaves both the status and hit unchanged.
	    int r = Jpxipl.pxip8_smptevitcdecode(null, image, pixfreq, 2, vitc);
	    if (r == 1) {
		txt_status.setVar(new RefStringVar(mesgWait));
		// Compares hours, then minutes, seconds and frames in order, so a target of 01:02:03:10
		// fires on 01:02:04:00 even though its frame count is lower.
		if (
		    vitc.hours > hour || (vitc.hours == hour && (vitc.minutes > min || (vitc.minutes == min &&
		    (vitc.seconds > sec || (vitc.seconds == sec && vitc.frames >= frame)))))
		) {
		    hit = true;
		}
	    } else if (r == 0) {
		txt_status.setVar(new RefStringVar(mesgNoVITC));
	    }
	} catch (JpxerrnoException e) {
	    ErrLog.post(null, e);
	} finally {
	    // The filtered image is released on every path, including after a decode exception, which
	    // is only logged.
	    if (image != null)
		image.destruct();
	}

	return hit;
    }

    public void destruct() {		//(internal)

    }

    public void muiAction(
	Object parm0, Object parm1, Object parm2
    ) {
    }
}
