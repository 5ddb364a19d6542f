/*
 * Holds the script player's settings as public fields, with defaults set by the no-arg
 * constructor. clone relies on Object.clone, so it makes a shallow copy and a clone shares the
 * same xlateFromTo Vector.
 */
import java.util.Vector;

class MuiScriptPlayOptions implements Cloneable {
    public boolean ignoreMove;
    public boolean ignoreResize;
    public boolean ignoreVisible;
    public boolean closeWhenDone;
    public boolean logTrace;
    public boolean fudgeMatching;
    public boolean runAsync;
    public boolean endWaitAsync;
    public int delayEachAction;
    public int delayEachRepeat;
    public int slowOperation;
    /**
     * Alternating entries: even indexes hold a "translate from" title and the following odd index
     * holds its "translate to".
     */
    public Vector xlateFromTo;
    public boolean renameDialog;
    public boolean autoPlay;
    public boolean ignoreInactive;
    public int repeatScriptCount;

    public MuiScriptPlayOptions()
    {
	ignoreMove = false;
	ignoreResize = false;
	ignoreVisible = false;
	closeWhenDone = false;
	logTrace = false;
	fudgeMatching = true;
	runAsync = false;
	endWaitAsync = true;
	delayEachAction = 0;
	delayEachRepeat = 0;
	slowOperation = 10000;
	xlateFromTo = new Vector();
	renameDialog = false;
	autoPlay = false;
	ignoreInactive = false;
	repeatScriptCount = 0;
    }

    /**
     * Keeps every other default and overrides only slowOperation.
     */
    public MuiScriptPlayOptions(int slowOperation)
    {
	this();
	this.slowOperation = slowOperation;
    }

    @Override
    public Object clone() {
	try {
	    return super.clone();
	} catch (CloneNotSupportedException impossible) {
	    // Cannot occur, because the class implements Cloneable.
	    throw new InternalError();
	}
    }
};
