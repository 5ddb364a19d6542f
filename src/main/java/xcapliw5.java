/*==============================================================================
Class: xcapliw5

Inside main, passes the arguments on to xcapw95.
==============================================================================*/

class xcapliw5
{
	/*==========================================================================
	void main(String args[])

	Inside Main, passes the arguments on to xcapw95.
	==========================================================================*/

	public static void main(String args[])
	{
		// This forwards the arguments unchanged, and xcapw95 then calls xcapwxx.main.
		xcapw95.main(args);
	}
}
