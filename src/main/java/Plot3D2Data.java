class Plot3D2Data extends PlotData
{
	/**
	 * There is one entry per axis, in X, Y, Z order.
	 */
	Jpxip8plotlabelvalue[]	axislabelmap = {null, null, null};
		// Value labels for each axis.
	Jpxip8plotlabelstr[]			axislabelstrmap = {null, null, null};
		// String labels for each axis.

	int	axislabelindexrange2;

	double  imageaspectratio = 1.0;
	// This is the aspect ratio of the image the data is based upon.

	double  zscalemin = 0.;
	/**
	 * The default Z scale runs from 0 to 255.
	 */
	double  zscalemax = 255.;

	public  String[] axislabel  = {"X", "Y", "Z"};

	public Plot3D2Data ()
		{
		}

}
