/*
 * Builds the bracket sketch with no input and clicks one of its connectors.
 */
import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The bracket sketch that the board information dialog shows, made without a multiplexer input.
 */
public class PIXCISV8BracketTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	@Test
	public void clickOnConnectorOfSketchWithoutInput()
	{
		PIXCISV8Bracket bracket = new PIXCISV8Bracket();
		// Passes bnc1 as the source with a null event and object, and the test passes only if
		// muiAction throws nothing.
		bracket.muiAction(bracket.bnc1, null, null);
	}
}
