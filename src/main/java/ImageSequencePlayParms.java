/**
 * Playback settings for sequence play: range, repeat, reverse, mode, period, skip and wrap limits.
 * It also holds a static keeper that is loaded at class init and that dialogs copy from and
 * replace. Because the keeper is built with this constructor, the ROS-style check also sets its
 * seqallbuf to 0.
 */
class ImageSequencePlayParms extends MuiParms implements Cloneable {

	int seqstart = 0;
	int seqend = 99999999;
	int seqrepeat = 0;
	int seqreverse = 0;
	int seqmode = 117;
	double seqperiod = 0.0;
	int autorate = 0;
	int seqallbuf = 1;
	int slowmode = 105;
	int seqskip = 0; // number of seq frames to skip
	int ctrlstyle = 0;
	int aoilink = 0;
	int seqwraphigh = 0;
	int seqwraplow = 0;
	int maxwraphigh = 1;
	int minwraplow = 1;
	int starthere = 0;
	
	public ImageSequencePlayParms(){
		if (XXAP.isROSFidsStyle())
			seqallbuf = 0;
	}
	
	public Object clone() {
		return super.clone();
	}

	private static ImageSequencePlayParms keeper = new ImageSequencePlayParms();
	static {
		MuiParms.parmsListAndLoad(keeper);
	}
	public Object getParmsSaveee() {
		return keeper;
	}
	public void setParmsSaveee(Object ip) {
		keeper = (ImageSequencePlayParms)ip;
	}
	static public void setKeeper(ImageSequencePlayParms parms) {
		keeper = parms;
	}
	static public ImageSequencePlayParms getKeeperCopy() {
		return (ImageSequencePlayParms)keeper.clone();
	}
}
