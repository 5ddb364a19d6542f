/** shows AOI in readable descriptive form
*/
class AOIDescriptionBox extends MuiBox1 {
    private AOIDescriptionCanvas cnv_aoi;

    //constructor -----------------------------------

    //new MuiBox1 with initial parameters
    public AOIDescriptionBox (ImageAOI aoi, String msgkey, int width) {
	// Both constructors build the same box; only this one passes a field width, while the other
	// lets the canvas size itself to its text.
	super ("AOI", null);

	//canvas
	cnv_aoi = new AOIDescriptionCanvas (aoi, msgkey, width);

	//add canvas to box
	add (cnv_aoi);
    }

    //new MuiBox1 with initial parameters
    public AOIDescriptionBox (ImageAOI aoi, String msgkey) {
	super ("AOI", null);

	//canvas
	cnv_aoi = new AOIDescriptionCanvas (aoi, msgkey);

	//add canvas to box
	add (cnv_aoi);
    }

    //set new AOI
    public void setNewAOI (ImageAOI aoi) {

	//change canvas
	cnv_aoi.setNewAOI (aoi);
    }
}
