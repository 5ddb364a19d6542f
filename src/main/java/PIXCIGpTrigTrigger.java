/**
 * Trigger on a general-purpose input: arm programs the input's counting edge through pxlib, fired
 * polls the live capture status and latches hit until disarm, and getEncoding packs delay,
 * command, input index and polarity into one integer.
 */
class PIXCIGpTrigTrigger
		implements	PIXCITrigger
		{
		protected boolean		hit;
		protected VideoImageObj	imageobj;
		protected Kpxlib		pxlib;
		protected int			captop;
		protected boolean		rising;
		protected int			delayfields;
		protected int			bit;
		protected int			polarity;

		public PIXCIGpTrigTrigger(Kpxlib pxlib,
				VideoImageObj imageobj,
				int captop,
				boolean rising,
				int bit, int polarity,
				int delayfields)
			{
			this.pxlib = pxlib;
			this.imageobj = imageobj;
			this.captop = captop;
			this.rising = rising;
			this.delayfields = delayfields;
			this.bit = bit;
			this.polarity = polarity;
			}


	public void	destruct()
		{
		}


	public void	arm()
		{
		pxlib.setGptrigCountCount(
				imageobj.getUnitID(),
				31232 + imageobj.getDefineState(),
				0, rising);
		}


	public void	disarm()
		{
		hit = false;
		}

		
	public boolean	fired()
		{
		try	{
			int cap = pxlib.getLiveStatus(
					imageobj.getVideoControlMap(),
					0, 4104);
			// Once set, hit stays true across calls until disarm, and an exception leaves it
			// unchanged.
			if ((captop & PIXCISeqCaptureParms.ISTRIGSTART) != 0
					&& cap == 113)
				hit = true;
			if ((captop & PIXCISeqCaptureParms.ISTRIGSTOP) != 0
					&& cap == 0)
				hit = true;
			}
		catch (JpxerrnoException e)
			{
			}

		return	(hit);
		}


	public int	getEncoding(int command)
		{
		int trigindex = 0;

		//  Index of the lowest set bit.
		int bt = bit;
		// With bit 0 the index stays 0.
		while (bt != 0
				&& (bt & 1) != 1)
			{
			bt = bt >>> 1;
			trigindex++;
			}

		int encoding;

		switch (polarity)
			{
			case 48: 
				// E.g. delayfields 2, command 115, bit 4 (trigindex 2), polarity 48: 512 | 128 | 2
				// | 0x20 = 674.
				encoding =
					(delayfields << 8)
					| (command == 115
							? 128
							: 192)
					| trigindex
					| 0x20;
				break;

			case 49: 
				encoding =
					(delayfields << 8)
					| (command == 115
							? 128
							: 192)
					| trigindex
					| 0x10;
				break;

			case 116:
				encoding =
					(delayfields << 8)
					| (command == 115
							? 128
							: 192)
					| trigindex
					| 0;
				break;

			default:
				// Here the index is added to 8 rather than combined with a flag bit.
				encoding =
					(delayfields << 8)
					| (command == 115
							? 128
							: 192)
					| (trigindex + 8);
				break;

			}
		return	(encoding);
		}


	public boolean	isTrigIrq()
		{
		return	(true);
		}

		}
