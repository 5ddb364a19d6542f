/**
 * Only a title can be read from a context.
 */
interface MuiErrorContext
/* a handle/context, usually a string, with which an error can be
	passed around.
*/
{
	public abstract String getErrorContextTitle();
}
