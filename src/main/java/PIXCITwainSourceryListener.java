/**
** Callback for PIXCITwainSourceryDialog.
**/


interface PIXCITwainSourceryListener
{

/**
** Called when twainsource connects to this application.
** @param dialog calling dialog.
**/

public abstract void sourceryConnected(
	PIXCITwainSourceryDialog dialog,
	int buffered);

/**
** Called when twainsource disconnects from this application.
**/

public abstract void sourceryDisconnected(
	PIXCITwainSourceryDialog dialog);

}

// eof
