/*==============================================================================
Class: xcapwnt

Inside main, invokes main inside xcapwxx class.
==============================================================================*/

class xcapwnt
{
	/*==========================================================================
	void main()

	Inside Main, invokes main inside xcapwxx class.
	==========================================================================*/

	public static void main(String args[])
	{
		// This forwards the arguments unchanged to xcapwxx.main, which does all of the startup
		// work.
		xcapwxx.main(args);
	}
}
