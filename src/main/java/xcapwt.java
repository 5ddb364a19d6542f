/*==============================================================================
Class: xcapwt

Inside main, passes the arguments on to xcapwnt.
==============================================================================*/

class xcapwt
{
	/*==========================================================================
	void main()

	Inside Main, passes the arguments on to xcapwnt.
	==========================================================================*/

	public static void main(String args[])
	{
		// This forwards the arguments unchanged to xcapwnt, which then calls xcapwxx.main.
		xcapwnt.main(args);
	}
}
