	/**Device information. */
	class Kxcdevinfo
		implements Cloneable
	{
		/**
		 * Nested info that KxcdevinfoPanel reads for model, units, memory size and driver strings.
		 */
		Kpxdevinfo s;
		short revlevel, virq, pcibus;
		short fpgalevel, pcblevel;
		short cam0code, cam1code;
		short sibid;
		Jpciconfig pciconfig;
		Jpciexpressconfig pciexpressconfig;
		Jpcipowermanagementconfig pcipowermanagementconfig;
		
		//*------------------------------------------------
		/**
		Construct.  
		*/
		Kxcdevinfo ()
		{
			// Allocates every nested object so that clone and the panel can dereference them
			// without null checks.
			s = new Kpxdevinfo ();
			this.pciconfig = new Jpciconfig ();
			this.pciexpressconfig = new Jpciexpressconfig ();
			this.pcipowermanagementconfig = new Jpcipowermanagementconfig ();
		}

		/**Clone device info. 
		@return Clone.
		@see Object#clone
		*/
		@Override
		public Object clone () 
		{
			try
			{
				final Kxcdevinfo clone = (Kxcdevinfo)super.clone ();
				// Each nested object is cloned separately so the copy shares no mutable parts with
				// the original.
				clone.s = (Kpxdevinfo)this.s.clone ();
				clone.pciconfig = (Jpciconfig)this.pciconfig.clone ();
				clone.pciexpressconfig = (Jpciexpressconfig)this.pciexpressconfig.clone ();
				clone.pcipowermanagementconfig = (Jpcipowermanagementconfig)this.pcipowermanagementconfig.clone ();
				return clone;
			}
			catch (CloneNotSupportedException e)
			{
				// super.clone only throws this for a class that is not Cloneable, and this class
				// implements Cloneable.
				throw new InternalError (); // not supported.
			}
		}	
	}
