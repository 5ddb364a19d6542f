/*
 * Callbacks through which a table gets the value, headings, colour and width for cell i, j.
 */
import java.awt.Color;

interface MuiTableData 
{
	String coordToValue(MuiTable mt, int i, int j);

	String coordToHeading(MuiTable mt, int i, int j);

	String coordToScriptHeading(MuiTable mt, int i, int j);

	Color coordToColor(MuiTable mt, int i, int j, String s);

	int coordToWidth(MuiTable mt, int i, int j, int width);
}
