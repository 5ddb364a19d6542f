/*
 * Receiver of posted log text, as one string or several lines, that also reports its render width
 * and font metrics.
 */
import java.awt.FontMetrics;

/**
* ErrorLogTap.
*/
interface ErrorLogTap
{
	/*
	**	ErrorLog-side
	**
	*/

	public abstract void posted(MuiErrorContext context, String[] stext);

	public abstract void posted(MuiErrorContext context, String text);

	/*
	**	Component-side
	**
	*/

	public abstract int renderWidth();

	public abstract FontMetrics renderFontMetrics();

}

/* EOF */
