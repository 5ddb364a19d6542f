/**
 * Callback methods.
 *
*/
interface JalgexpextVarvaluefunc {
	/**
	 * Passes the argument count together with four fixed numeric slots.
	 */
	public int valueFunc
	(
		int stamp,
		// name
		RefFlintsVar varName,
		// args
		int numArgs, double v1, double v2, double v3, double v4
	);
}
