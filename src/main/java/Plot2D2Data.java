/*
 * Holds the per-plot values a 2D plot adds to PlotData: series colours, the ordinate range, axis
 * names, abscissa label maps and a window.
 */
import java.awt.Color;

class Plot2D2Data extends PlotData {

	Color[] datacolors;

	RefFlintVar ordMin = new RefFlintVar(0L), ordMax = new RefFlintVar(0L);

	String ordAxisName = "";
	String absAxisName = "";

	Jpxip8plotlabelvalue absAxisLabelMap = null;
	Jpxip8plotlabelstr absAxisLabelStrMap = null;

	ImageMapZI absAxisMapZI = null;

	Jpxywindow wind = new Jpxywindow();

}
