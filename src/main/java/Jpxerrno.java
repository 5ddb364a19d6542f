/**
 * Library error codes as negative constants, running contiguously from -1 to -64. They are not
 * declared in numeric order: -9 comes before -3, for example. PXERNOPTION and PXERNOOPTION both
 * equal -6, so a value cannot be mapped back to a single name, and any switch over these codes can
 * list -6 only once. Zero is not one of the codes, and JpxerrnoException relies on that to mark a
 * message that does not come from a code. When adding a code, take the next unused negative value
 * rather than reusing one, or existing callers will report the wrong message. The mesg method is
 * native, so its library must be loaded before it is first called; otherwise the JVM throws
 * UnsatisfiedLinkError. That also applies to building a JpxerrnoException from a code.
 */
class Jpxerrno
{

   /* Error codes are defined as symbolic constants. */
   static final int
/* Obvious errors: unspecified error; out of mem; internal err   */
   PXERROR		= (-1) ,
   PXERMALLOC		= (-2) ,
   PXERLOGIC		= (-5) ,
   PXERSEARCH		= (-9) ,
/* Really bad error; require reboot.  A Bad Day.                   */
   PXERHARD		= (-3) ,
/* User-specified break                                            */
   PXERBREAK		= (-4) ,
/* Requested Pixblox option isn't available                        */
   PXERNOPTION		= (-6) ,
   PXERNOOPTION 	= (-6) , /* #define-equate the use of earlier spelling */
/* DOS I/O: open/close fail; too many files open                   */
   PXERDOSIO		= (-7) ,
/* Requested driver is not installed                               */
   PXERDRIVER		= (-8) ,
/* Filesystem supports neither files nor directories               */
   PXERFILEFORM		= (-10) ,
/* Illegal mode                                                    */
   PXERNOMODE		= (-11) ,
/* Item (or filetype, or user, or ...) not found                   */
   PXERNOITEM		= (-12) ,
   PXERNOFILE		= (-13) ,
/* File already exists																						*/
   PXERNEWFILE		= (-14) ,
/* File too large to have one section                              */
   PXERTOOBIG		= (-15) ,
/* Ill-formed algebraic or subroutine expression                   */
   PXERBADEXP		= (-16) ,
/* Math error: divide by 0, overflow, illegal trieg limit, etc     */
   PXERMATHOP		= (-17) ,
/* Bad function parm: ill-formed subroutine                        */
   PXERBADPARM		= (-18) ,
/* Requested data doesn't exist                                    */
   PXERNODATA		= (-19) ,
/* Requested operation cannot be attempted in the current context  */
   PXERNOTNOW		= (-20) ,
/* Requested color cannot be specified on this system              */
   PXERNOCOLOR		= (-21) ,
/* Device I/O error: 0xC format out-of-order, FIFO overflow/underflow */
   PXERDEVIO		= (-22) ,
/* File or device is already open and shouldn't be                 */
   PXERISOPEN		= (-23) ,
/* Time limit exceeded (generic; often device driver specific)      */
   PXERTIMEOUT		= (-24) ,
/* File or device is already closed and shouldn't be               */
   PXERNOTOPEN		= (-25) ,
/* System failed to allocate requested amount of device memory                */
   PXERNODEVMEM		= (-26) ,
   PXERNOFEATURE	= (-27) ,
/* Unimplemented Stub function
   (operator should not encounter this underlying pixlib,
   require underlying support library for the client-side
   API).																		 */
   PXERFUNCSTUB		= (-28) ,
   PXERNOKEY 		= (-29) ,
/* Attempt to set or access an invalid trigger.														  */
   PXERTRIGGER 		= (-30) ,
/* Provided buffer too small.																				*/
   PXERTOOSMALL 	= (-31) ,
/* Illegal units provided.																					*/
   PXERUNITS 		= (-32) ,
/* Attempt to remap a linear condition into a nonlinear form.             */
   PXERVIDFORM 		= (-33) ,
/* Compressed data cannot be mapped as specified.													  */
   PXERCOMPRESS		= (-34) ,
/* Extra space required                                                   */
   PXERMORESPACE 	= (-35),
/* It is too late to perform this operation successfully.                */
   PXERTOOLATE 		= (-36),
/* A locking/synchronization resource not available.																*/
   PXERNORESOURCE 	= (-37) ,
/* An operation needing an image source, sink, metafile 				  */
/* or library data module has encountered a missing module file.         */
   PXERNOMODULE 	= (-38) ,
/* An operation needing an image source, sink, metafile 				  */
/* or library data module has encountered a missing function.         */
   PXERNOFUNCTION 	= (-39) ,
/* An operation needing an image source, sink, metafile                */
/* or library data module has encountered ill-formed sisof classes.       */
   PXERBADSTRUCT 	= (-40) ,
/* A generic streams or streams object operation has failed to             */
/* proceed because one or more objects in operation 	                  */
/* has not been chained properly.  								  */
   PXERBADCHAIN 	= (-41) ,
/* You have attempted to get exclusive access to a resource that                */
/* is busy, be it a file, a time-shared device, etc.                     */
   PXERRESOURCEBUSY 	= (-42) ,
/* You've encountered a "hard" devfault.												  */
   PXERDEVFAULT 		= (-43) ,
/* An OS call to resource specified parameters has failed. Error code          */
/* returned by OS call, if any, is passed back in ptr struct.          */
   PXEROPSYS 		= (-44) ,
/* Space limitations in the appropriate buffer prohibit      
 * completion of the reqested operation.                    					  */
	PXERBUFFERSPACE = (-45),
/* Entity's state has changed (such as size of file fstat'd)*/
	PXERSTATECHANGED = (-46),
/* Operation requires different hardware.										*/
  PXERWRONGHARDWARE = (-47),
/* The requested mode is unsupported by the X11 connection,   
 * or the connection is not a mapping X11 connection.  
 * 																							*/
  PXERX11NOMODE = (-48),
/* The X11 automation has encountered a non-recoverable error.   									  
 * 																							*/
  PXERX11ERROR = (-49),
/* The requested operation is sensible but and not available by the software				  	  
 *	for some reason; a software version restriction or runtime key.  							*/
  PXERNOFEATSOFTVERS = (-50),
/* The reason the failure occured cannot be determined.											*/
  PXERUNKNOWNERROR = (-51),
/* The requested operation's dimension is not supported by the hardware.												*/
  PXERBADDIM = (-52),
/* The VidDev or PixCon or other object is not correctly setup to support
   the requested action.  The associated documentation defines the correct
   procedure to get "clocking". */
  PXERNOVIDSTATE = (-53),
/* A version-checked driver has a version mismatch with the corresponding
   internals (hardware designed for another vers, old broken software, etc). */
  PXERDRIVERBADVERS = (-54),
  /* A special need driver (such as locals.x11) is not present. */
  PXERDRIVERNOTFOUND = (-55),
  /* An operation needs specific operating system twiddling / configuration,
   * but it's not happening.  */
  PXERNOOPERSYS = (-56),

/* Explicit open file failure, if specific info can be gathered.
   Otherwise, DOSIO is used.*/
  PXEROPENFILE = (-57),
  /* Addendum to handle the 3264 error-code conversion process */
  PXERTHUNK3264 = (-58),
  /* There's no camera with the requested id */
  PXERNOCAMERAID = (-59),

  /* The operation cannot be saved because the queueing buffer is full.				  			*/
	PXERLISTFULL = (-60),
  PXERBUFFERSPACEBIG = (-61),
  PXERTHREADS = (-62),
  PXERDATAENCODE = (-63),
  PXERCORRUPT = (-64);


   /* Returns the message text for an error code. */
   public static native String mesg
   (
      int pxerror
   );
}
