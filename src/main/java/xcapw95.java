/*==============================================================================
Class: xcapw95

Inside main, invokes main inside xcapwxx class.
==============================================================================*/

class xcapw95
{
	/*==========================================================================
	void main(String args[])

	Inside Main, invokes main inside xcapwxx class.
	==========================================================================*/

	public static void main(String args[])
	{
		// This forwards the arguments unchanged to xcapwxx.main, which does all of the startup
		// work.
		xcapwxx.main(args);
	}
}
