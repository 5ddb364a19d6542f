/*
 * Holds process-wide static settings, plus a linked list that maps script objects to their thread
 * and thread group. setThreadGroupVectoring adds, updates or clears entries in that list.
 * theProcessThreadGroup and currentThreadIsScript read the entries, and every access locks the
 * head node, which is never replaced.
 */
import java.awt.Image;

/** Global static variables */
class MuiSystem 
{
		public static ThreadGroup theDaemonThreadGroup = null;
		
		public static String theThreadNamePrefix = "";
			
		public static ThreadGroup theMainThreadGroup = null;
		

	/**
	 * Head node, created at class load, so the list is never empty and always has a lock; cleared
	 * entries keep their node with muiScript set to null.
	 */
	private static MuiSystemProcessThreadGroupDope processThreadGroupVector = new MuiSystemProcessThreadGroupDope();

	/**
	 * Returns the group of the first live entry whose thread is the caller or whose group is the
	 * caller's group, or null if none matches.
	 */
	public static ThreadGroup theProcessThreadGroup() 
	{
		synchronized(processThreadGroupVector) 
		{
			for(MuiSystemProcessThreadGroupDope car = processThreadGroupVector ; car!=null ; car=car.car)
				if (car.muiScript != null)
					if (car.scriptThread == Thread.currentThread() || car.vectorGroup == Thread.currentThread().getThreadGroup())
						return car.vectorGroup;
			return null;
		}
	}

	/**
	 * Entries match muiScript by reference: a match is updated, or cleared when scriptThread is
	 * null; otherwise a cleared node is reused before a new one is appended.
	 */
	public static void setThreadGroupVectoring(Object muiScript, Thread scriptThread, ThreadGroup vectorGroup) 
	{
		synchronized(processThreadGroupVector) 
		{
			for(MuiSystemProcessThreadGroupDope car = processThreadGroupVector ; car!=null ; car=car.car)
				if (car.muiScript == muiScript) 
				{
					if (scriptThread == null) 	// it is to remove the entry
					{
						car.muiScript = null;
						car.scriptThread = null;
						car.vectorGroup = null;
					}
					else 
					{
						car.scriptThread = scriptThread;
						car.vectorGroup = vectorGroup;
					}
					return;
				}

			// Ends as the tail node, non-null because the head always exists.
			MuiSystemProcessThreadGroupDope dope = null;
			for(MuiSystemProcessThreadGroupDope car = processThreadGroupVector ; car!=null ; car=car.car) 
			{
				if (car.muiScript == null) 
				{ //found an empty place
					car.muiScript = muiScript;
					car.scriptThread = scriptThread;
					car.vectorGroup = vectorGroup;
					return;
				}
				dope = car;
			}

			// found no free place
			dope.car = dope = new MuiSystemProcessThreadGroupDope();
			dope.car = null;
			dope.muiScript = muiScript;
			dope.scriptThread = scriptThread;
			dope.vectorGroup = vectorGroup;
		}
	}

	public static ThreadGroup theDefaultThreadGroup = null;

	public static MuiBlackBoard theBlackBoard = null;

	public static MuiScriptRecorder theScriptRecorder = null;

	public static MuiErrorLog theErrorLog = new MuiErrorLogNop();

	public static MuiErrorLog theErrorText = new MuiErrorLogNop();

	public static String theDefaultDirectory = null;

	public static String theDefaultScriptDirectory = null;

	public static String theDefaultTempDirectory = null;

	public static Image theIconImage = null;

	public static boolean scriptsUseAWTEvent = false;

	/**
	 * With scriptsUseAWTEvent set, this uses the list test of theProcessThreadGroup; otherwise it
	 * matches the thread name, e.g. prefix "app" needs the name "app-ScriptApply".
	 */
	static final boolean currentThreadIsScript() 
	{
		if (scriptsUseAWTEvent)
		{
			synchronized(processThreadGroupVector) 
			{
				for(MuiSystemProcessThreadGroupDope car = processThreadGroupVector ; car!=null ; car=car.car)
					if (car.muiScript != null)
						if (car.scriptThread == Thread.currentThread() || 
							car.vectorGroup == Thread.currentThread().getThreadGroup())
							return true;
			}
			return false;
		}
		else 
			if (Thread.currentThread().getName().equals(theThreadNamePrefix+"-ScriptApply")) 
				return true;
			else 
				return false;
	}

	public static MuiInputee theShutdown = null;
}
