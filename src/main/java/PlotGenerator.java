/*
 * Supplies rendered plot images, their plot data, and the drawing canvas.
 */
import java.awt.Canvas;

interface PlotGenerator
{
	Jpximage getPlotImage(int subimageindex, int plotpelsperinch) throws JpxerrnoException;
	PlotData getPlotData();
	PlotData[] getPlotsData();	//used for multirows
	Canvas getCanvas();
}
