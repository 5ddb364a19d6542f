import java.awt.Component;

/**
 *  Interface for recording window events as script lines.
 */
interface MuiScriptRecorder
{
	/**
	 *  No values posted
	 */
	public abstract void post(Component parent, String type, String label);

	/**
	 *  Post one value
	 */
	public abstract void post(Component parent, String type, String label, Object value);

	/**
	 *  Post two values
	 */
	public abstract void post(Component parent, String type, String label, Object value1, Object value2);

	/**
	 *  Post three values
	 */
	public abstract void post(Component parent, String type, String label, Object value1, Object value2, Object value3);

	/**
	 *  @return whether increment/decrement values are recorded as relative
	 */
	public abstract boolean isIncDecRelative();

	/**
	 *  @return whether file browsing is recorded as interactive
	 */
	public abstract boolean isFileBrowseInteractive();

	/**
	 *  @return whether file entries are recorded by name only
	 */
	public abstract boolean isFileEntryNameOnly();

}  //  End interface
