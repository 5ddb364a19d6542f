/**
 *  Interface implemented by GUI elements that can record their state as a script.
 */
interface MuiScriptSnap
{
	/**
	 *  Create a script that when played back should set the GUI status.
	 *
	 *  @param recorder the recorder to post the script records to
	 *  @param mode the snap mode
	 */
	abstract void scriptSnap(MuiScriptRecorder recorder, int mode);

}  //  End interface
