/**
 * Implemented by components replaying a script step; applyToComponent returns NOTME, BADOBJ,
 * INACTIVE or APPLIED.
 */
interface MuiScriptListener {
	public final static int NOTME = -2;
	public final static int BADOBJ = -1;
    public final static int INACTIVE = 0;
    public final static int APPLIED = 1;

    public int applyToComponent(String code, String script0, int script0fudge, Object[] params, int numparams);
}
