	/**Device information of a 1394 video unit: the common device info, and the vendor and
	model names that the camera reports. */
	class Kfwdevinfo
	{
		Kpxdevinfo s;
		String devicevendor = "";
		String devicemodel = "";

		//*------------------------------------------------
		/**
		Construct.  
		*/
		Kfwdevinfo ()
		{
			// Created here so readers such as the panel can use s before anything fills it.
			s = new Kpxdevinfo ();
		}
	}
