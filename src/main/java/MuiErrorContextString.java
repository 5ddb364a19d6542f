/**
 * Wraps a fixed string as an error context whose title is that string.
 */
class MuiErrorContextString
implements MuiErrorContext
{
	String s;
	public MuiErrorContextString(String s) {this.s=s;}
	public String getErrorContextTitle() {return s;}
}
