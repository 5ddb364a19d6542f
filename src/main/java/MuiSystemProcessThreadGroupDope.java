/**
 * List node; car links to the next node, null at the tail.
 */
class MuiSystemProcessThreadGroupDope 
{
	MuiSystemProcessThreadGroupDope car;
	Object muiScript;
	Thread scriptThread;
	ThreadGroup vectorGroup;
}
