/*==============================================================================
Class: xcapliwt

Inside main, passes the arguments on to xcapwnt.
==============================================================================*/

class xcapliwt
{
	/*==========================================================================
	void main(String args[])

	Inside Main, passes the arguments on to xcapwnt.
	==========================================================================*/

	public static void main(String args[])
	{
		// This forwards the arguments unchanged, and xcapwnt then calls xcapwxx.main.
		xcapwnt.main(args);
	}
}
