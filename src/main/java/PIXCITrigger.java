/**
** PIXCI(R) specific methods of a trigger,
** as extensions of the base interface.
**
**/


interface PIXCITrigger
	extends Trigger
{

// --------------------------------------------------------------------

/**
** Test if interrupt-based trigger.
**
** Returns true if an interrupt-based trigger.
**/

abstract boolean isTrigIrq();

// --------------------------------------------------------------------

}

// eof
