class PIXCIDXXSV9001Adjust
	extends XCAPCaptureAdjustPanel
	implements MuiInputee
{
	/**
	 * Supplies fixed white balance, color matrix and analog gain presets for each mode index on
	 * top of PIXCIDXXWhiteBalance3Panel.
	 */
	class WhiteBalance9M001Panel
	extends PIXCIDXXWhiteBalance3Panel
	{
		/**
		 * Starts false and is set only through okToExportCameraToFormat(); nothing shown clears
		 * it.
		 */
		boolean okToExportCameraToFormat = false;

		public WhiteBalance9M001Panel(CameraControlPanel ccpanel,
				Kpxlib kpxlib,
				VideoImageObj vortvid00,
				ImageVorkerVideo vortvid01,
				PIXCIDXXWhiteBalanceParms vparms,
				int options)
		{
			// Bit 0x1000 is always added to the caller's options.
			super(ccpanel, kpxlib, vortvid00, vortvid01, vparms, options | 0x1000);
		}

		protected void okToExportCameraToFormat()
		{
			okToExportCameraToFormat = true;
		}
		
		@Override
		protected boolean
		enumModeParms(
				int index, PIXCIDXXWhiteBalanceParms.WBC wbc)
		{
			int pxmode;
			int camera;
			int format;
			
			// -1 from indexToTriplet means the index has no entry. The enumeration ends with false
			// before any field of wbc is touched.
			if (indexToTriplet(index) == -1)
				return false;
			// the triplet packs pixel mode, camera mode and bayer format into one int
			pxmode = (indexToTriplet(index) >> 16) & 0x00ff;
			camera = (indexToTriplet(index) >> 8) & 0x00ff;
			format = (indexToTriplet(index) >> 0) & 0x00ff;
			wbc.vidimage = new Kpxvidimage();
			// Without braces this test governs only the format switch. With bit 0x200 set, or for
			// a format outside 0 to 4, bp.arg[0] keeps whatever the fresh Kpxvidimage holds.
			if ((options & 0x200) == 0)
			switch (format) {
			case 0:
				wbc.vidimage.bp.arg[0] = 27;
				break;
			case 1:
				wbc.vidimage.bp.arg[0] = 51;
				break;
			case 2:
			 	wbc.vidimage.bp.arg[0] = 15;
				break;
			case 3:
				wbc.vidimage.bp.arg[0] = 18;
				break;
			case 4:
				wbc.vidimage.bp.arg[0] = 0;
				break;
			}

			// Reset before the switch so that only the odd keys end up with cs.mode 1.
			wbc.vidimage.cs.mode = 0;
			// The key is pxmode * _ncqmodes() + camera, so the format byte never selects a preset.
			// Keys 2 to 7 come in pairs: each odd key repeats the even key below it and only adds
			// cs.mode = 1. Any other key falls to the identity default, yet the method still
			// returns true.
			switch (pxmode*_ncqmodes()+camera) {
			case 2:
				wbc.vidimage.cs.order = 1;
				wbc.vidimage.wb.mode = 3;
				wbc.vidimage.wb.brightreference[0][0] = 3752;
				wbc.vidimage.wb.brightreference[0][1] = 4249;
				wbc.vidimage.wb.brightreference[0][2] = 4552;
				wbc.vidimage.wb.brighttarget[0][0] = 4104;
				wbc.vidimage.wb.brighttarget[0][1] = 4136;
				wbc.vidimage.wb.brighttarget[0][2] = 4200;
				wbc.vidimage.wb.darkreference[0][0] = 0;
				wbc.vidimage.wb.gamma[0][0] = 1000;
				// Only rows and columns 1 to 3 carry coefficients, and column 4 is set to zero in
				// every row.
				wbc.ccintorgb[1][1] =  0.913060188293457;
				wbc.ccintorgb[1][2] =  0.16481414437294006;
				wbc.ccintorgb[1][3] = -0.09871100634336472;
				wbc.ccintorgb[1][4] =  0.0;
				wbc.ccintorgb[2][1] = -0.2909007668495178;
				wbc.ccintorgb[2][2] =  1.5897233486175537;
				wbc.ccintorgb[2][3] = -0.29103735089302063;
				wbc.ccintorgb[2][4] =  0.0;
				wbc.ccintorgb[3][1] =  0.014785661362111568;
				wbc.ccintorgb[3][2] = -0.5673654675483704;
				wbc.ccintorgb[3][3] =  1.5671429634094238;
				wbc.ccintorgb[3][4] =  0.0;
				// Saturation is 100 for every key, including the default.
				wbc.saturation = 100;
				break;
			case 3:
				wbc.vidimage.cs.mode = 1;
				wbc.vidimage.cs.order = 1;
				wbc.vidimage.wb.mode = 3;
				wbc.vidimage.wb.brightreference[0][0] = 3752;
				wbc.vidimage.wb.brightreference[0][1] = 4249;
				wbc.vidimage.wb.brightreference[0][2] = 4552;
				wbc.vidimage.wb.brighttarget[0][0] = 4104;
				wbc.vidimage.wb.brighttarget[0][1] = 4136;
				wbc.vidimage.wb.brighttarget[0][2] = 4200;
				wbc.vidimage.wb.darkreference[0][0] = 0;
				wbc.vidimage.wb.gamma[0][0] = 1000;
				wbc.ccintorgb[1][1] =  0.913060188293457;
				wbc.ccintorgb[1][2] =  0.16481414437294006;
				wbc.ccintorgb[1][3] = -0.09871100634336472;
				wbc.ccintorgb[1][4] =  0.0;
				wbc.ccintorgb[2][1] = -0.2909007668495178;
				wbc.ccintorgb[2][2] =  1.5897233486175537;
				wbc.ccintorgb[2][3] = -0.29103735089302063;
				wbc.ccintorgb[2][4] =  0.0;
				wbc.ccintorgb[3][1] =  0.014785661362111568;
				wbc.ccintorgb[3][2] = -0.5673654675483704;
				wbc.ccintorgb[3][3] =  1.5671429634094238;
				wbc.ccintorgb[3][4] =  0.0;
				wbc.saturation = 100;
				break;
			case 4:
				wbc.vidimage.cs.order = 1;
				wbc.vidimage.wb.mode = 3;
				wbc.vidimage.wb.brightreference[0][0] = 3976;
				wbc.vidimage.wb.brightreference[0][1] = 4172;
				wbc.vidimage.wb.brightreference[0][2] = 4265;
				wbc.vidimage.wb.brighttarget[0][0] = 4094;
				wbc.vidimage.wb.brighttarget[0][1] = 4126;
				wbc.vidimage.wb.brighttarget[0][2] = 4190;
				wbc.vidimage.wb.darkreference[0][0] = 0;
				wbc.vidimage.wb.gamma[0][0] = 1000;
				wbc.ccintorgb[1][1] =  1.1536431312561035;
				wbc.ccintorgb[1][2] = -0.14004488289356232;
				wbc.ccintorgb[1][3] = -0.03464061766862869;
				wbc.ccintorgb[1][4] =  0.0;
				wbc.ccintorgb[2][1] = -0.40494588017463684;
				wbc.ccintorgb[2][2] =  1.5862089395523071;
				wbc.ccintorgb[2][3] = -0.17413128912448883;
				wbc.ccintorgb[2][4] =  0.0;
				wbc.ccintorgb[3][1] = -0.014523418620228767;
				wbc.ccintorgb[3][2] = -0.585588812828064;
				wbc.ccintorgb[3][3] =  1.6185801029205322;
				wbc.ccintorgb[3][4] =  0.0;
				wbc.saturation = 100;
				break;
			case 5:
				wbc.vidimage.cs.mode = 1;
				wbc.vidimage.cs.order = 1;
				wbc.vidimage.wb.mode = 3;
				wbc.vidimage.wb.brightreference[0][0] = 3976;
				wbc.vidimage.wb.brightreference[0][1] = 4172;
				wbc.vidimage.wb.brightreference[0][2] = 4265;
				wbc.vidimage.wb.brighttarget[0][0] = 4094;
				wbc.vidimage.wb.brighttarget[0][1] = 4126;
				wbc.vidimage.wb.brighttarget[0][2] = 4190;
				wbc.vidimage.wb.darkreference[0][0] = 0;
				wbc.vidimage.wb.gamma[0][0] = 1000;
				wbc.ccintorgb[1][1] =  1.1536431312561035;
				wbc.ccintorgb[1][2] = -0.14004488289356232;
				wbc.ccintorgb[1][3] = -0.03464061766862869;
				wbc.ccintorgb[1][4] =  0.0;
				wbc.ccintorgb[2][1] = -0.40494588017463684;
				wbc.ccintorgb[2][2] =  1.5862089395523071;
				wbc.ccintorgb[2][3] = -0.17413128912448883;
				wbc.ccintorgb[2][4] =  0.0;
				wbc.ccintorgb[3][1] = -0.014523418620228767;
				wbc.ccintorgb[3][2] = -0.585588812828064;
				wbc.ccintorgb[3][3] =  1.6185801029205322;
				wbc.ccintorgb[3][4] =  0.0;
				wbc.saturation = 100;
				break;
			case 6:
				wbc.vidimage.cs.order = 1;
				wbc.vidimage.wb.mode = 3;
				wbc.vidimage.wb.brightreference[0][0] = 4162;
				wbc.vidimage.wb.brightreference[0][1] = 4154;
				wbc.vidimage.wb.brightreference[0][2] = 3969;
				wbc.vidimage.wb.brighttarget[0][0] = 4120;
				wbc.vidimage.wb.brighttarget[0][1] = 4152;
				wbc.vidimage.wb.brighttarget[0][2] = 4088;
				wbc.vidimage.wb.darkreference[0][0] = 0;
				wbc.vidimage.wb.gamma[0][0] = 1000;
				wbc.ccintorgb[1][1] =  0.8476073145866394;
				wbc.ccintorgb[1][2] =  0.3286302983760834;
				wbc.ccintorgb[1][3] = -0.18174847960472107;
				wbc.ccintorgb[1][4] =  0.0;
				wbc.ccintorgb[2][1] = -0.46130868792533875;
				wbc.ccintorgb[2][2] =  1.7701343297958374;
				wbc.ccintorgb[2][3] = -0.2898292541503906;
				wbc.ccintorgb[2][4] =  0.0;
				wbc.ccintorgb[3][1] = -0.09669580310583115;
				wbc.ccintorgb[3][2] = -1.0197705030441284;
				wbc.ccintorgb[3][3] =  2.0331051349639893;
				wbc.ccintorgb[3][4] =  0.0;
				wbc.saturation = 100;
				break;
			case 7:
				wbc.vidimage.cs.mode = 1;
				wbc.vidimage.cs.order = 1;
				wbc.vidimage.wb.mode = 3;
				wbc.vidimage.wb.brightreference[0][0] = 4162;
				wbc.vidimage.wb.brightreference[0][1] = 4154;
				wbc.vidimage.wb.brightreference[0][2] = 3969;
				wbc.vidimage.wb.brighttarget[0][0] = 4120;
				wbc.vidimage.wb.brighttarget[0][1] = 4152;
				wbc.vidimage.wb.brighttarget[0][2] = 4088;
				wbc.vidimage.wb.darkreference[0][0] = 0;
				wbc.vidimage.wb.gamma[0][0] = 1000;
				wbc.ccintorgb[1][1] =  0.8476073145866394;
				wbc.ccintorgb[1][2] =  0.3286302983760834;
				wbc.ccintorgb[1][3] = -0.18174847960472107;
				wbc.ccintorgb[1][4] =  0.0;
				wbc.ccintorgb[2][1] = -0.46130868792533875;
				wbc.ccintorgb[2][2] =  1.7701343297958374;
				wbc.ccintorgb[2][3] = -0.2898292541503906;
				wbc.ccintorgb[2][4] =  0.0;
				wbc.ccintorgb[3][1] = -0.09669580310583115;
				wbc.ccintorgb[3][2] = -1.0197705030441284;
				wbc.ccintorgb[3][3] =  2.0331051349639893;
				wbc.ccintorgb[3][4] =  0.0;
				wbc.saturation = 100;
				break;
			// Bright reference and target are not set here, so the copy loop below spreads
			// whatever the fresh Kpxvidimage holds.
			default:
				wbc.vidimage.cs.mode = 0;
				wbc.vidimage.cs.order = 1;
				wbc.vidimage.wb.mode = 0;
				wbc.vidimage.wb.gamma[0][0] = 1000;
				wbc.saturation = 100;
				setIdentity(wbc.ccintorgb);
				break;
			}
			// csintorgb gets the preset matrix only when a white balance mode was chosen. The
			// default case sets identity on ccintorgb alone and leaves csintorgb as it was.
			if (wbc.vidimage.wb.mode != 0)
			{
				LinearAlgebra.copy(wbc.ccintorgb, wbc.csintorgb);
			}
			// copy the first set of white balance values to both sets
			for (int i = 0; i < 2; i++)
			{
				// The switch sets only channel 0 of gamma and darkreference, so the chained
				// assignment spreads it to all three channels of both sets. brighttarget and
				// brightreference already have three channels, and only set 0 is copied into set
				// 1. For i = 0 these copies rewrite set 0 with its own values.
				wbc.vidimage.wb.gamma[i][1] = wbc.vidimage.wb.gamma
						[i][2] = wbc.vidimage.wb.gamma[i][0]
						= wbc.vidimage.wb.gamma[0][0];
				wbc.vidimage.wb.darkreference[i][1] = wbc.vidimage.wb.darkreference
						[i][2] = wbc.vidimage.wb.darkreference[i][0]
						= wbc.vidimage.wb.darkreference[0][0];
				wbc.vidimage.wb.brighttarget[i][0] = wbc.vidimage.wb.brighttarget[0][0];
				wbc.vidimage.wb.brighttarget[i][1] = wbc.vidimage.wb.brighttarget[0][1];
				wbc.vidimage.wb.brighttarget[i][2] = wbc.vidimage.wb.brighttarget[0][2];
				wbc.vidimage.wb.brightreference[i][0] = wbc.vidimage.wb.brightreference[0][0];
				wbc.vidimage.wb.brightreference[i][1] = wbc.vidimage.wb.brightreference[0][1];
				wbc.vidimage.wb.brightreference[i][2] = wbc.vidimage.wb.brightreference[0][2];
			}
			return true;
		}
		
		@Override
		@SuppressWarnings(value = { "deprecation" })
		protected CameraState
		enumModeCamera(
				int index)
		{
			int pxmode;
			int camera;
			int format;

			// Built before the -1 check; for an index without a triplet it is dropped and null is
			// returned.
			SiliconVideo9001State camerastate = new SiliconVideo9001State(false, false, 
					false, false, false, false, false, false);
			if (indexToTriplet(index) == -1)
				return null;
			// format is decoded but no gain depends on it.
			pxmode = (indexToTriplet(index) >> 16) & 0x00ff;
			camera = (indexToTriplet(index) >> 8) & 0x00ff;
			format = (indexToTriplet(index) >> 0) & 0x00ff;
			// Keys outside 2 to 7 give null here, though enumModeParms returns true for the same
			// index with identity settings.
			switch (pxmode*_ncqmodes()+camera) {
			case 2:
			case 3:
				// 1023.0 / 1000 gives 1.023. In every case entries 0 and 3 hold the same gain.
				camerastate.anagainrgb[0] = 1023.0 / 1000;
				camerastate.anagainrgb[1] = 5.46;
				camerastate.anagainrgb[2] = 2.766;
				camerastate.anagainrgb[3] = 1023.0 / 1000;
				camerastate.enableColorGain = 0;
				break;
			case 4:
			case 5:
				camerastate.anagainrgb[0] = 1023.0 / 1000;
				camerastate.anagainrgb[1] = 7.044;
				camerastate.anagainrgb[2] = 3.522;
				camerastate.anagainrgb[3] = 1023.0 / 1000;
				camerastate.enableColorGain = 0;
				break;
			case 6:
			case 7:
				camerastate.anagainrgb[0] = 1.938;
				camerastate.anagainrgb[1] = 9.542;
				camerastate.anagainrgb[2] = 1023.0 / 1000;
				camerastate.anagainrgb[3] = 1.938;
				camerastate.enableColorGain = 0;
				break;
			default:
				return null;
			}
			return camerastate;
		}
	}

	/**
	 * Reuses the parent's constructor and export flag but replaces both preset tables with its own
	 * values.
	 */
	class WhiteBalance9T001Panel
	extends WhiteBalance9M001Panel
	{
		public WhiteBalance9T001Panel(CameraControlPanel ccpanel,
				Kpxlib kpxlib,
				VideoImageObj vortvid00,
				ImageVorkerVideo vortvid01,
				PIXCIDXXWhiteBalanceParms vparms,
				int options)
		{
			// The superclass constructor ORs in 0x1000 again; OR-ing a bit that is already set
			// changes nothing.
			super(ccpanel, kpxlib, vortvid00, vortvid01, vparms, options | 0x1000);
		}

		/**
		 * Same decoding and copying steps as the parent; only the numbers per key differ, and
		 * paired keys share code by falling through.
		 */
		@Override
		protected boolean enumModeParms(
				int index, PIXCIDXXWhiteBalanceParms.WBC wbc)
		{
			int pxmode;
			int camera;
			int format;

			if (indexToTriplet(index) == -1)
				return false;
			pxmode = (indexToTriplet(index) >> 16) & 0x00ff;
			camera = (indexToTriplet(index) >> 8) & 0x00ff;
			format = (indexToTriplet(index) >> 0) & 0x00ff;
			wbc.vidimage = new Kpxvidimage();
			if ((options & 0x200) == 0)
			switch (format) {
			case 0:
				wbc.vidimage.bp.arg[0] = 27;
				break;
			case 1:
				wbc.vidimage.bp.arg[0] = 51;
				break;
			case 2:
			 	wbc.vidimage.bp.arg[0] = 15;
				break;
			case 3:
				wbc.vidimage.bp.arg[0] = 18;
				break;
			case 4:
				wbc.vidimage.bp.arg[0] = 0;
				break;
			}

			wbc.vidimage.cs.mode = 0;
			switch (pxmode*_ncqmodes()+camera) {
			// Fall-through is deliberate. Key 3 sets cs.mode to 1 and then takes every value of
			// key 2, so a break here would leave key 3 with no white balance or matrix. The same
			// holds for 5 into 4 and 7 into 6.
			case 3:
				wbc.vidimage.cs.mode = 1;
			case 2:
				wbc.vidimage.cs.order = 1;
				wbc.vidimage.wb.mode = 3;
				wbc.vidimage.wb.brightreference[0][0] = 4027;
				wbc.vidimage.wb.brightreference[0][1] = 4094;
				wbc.vidimage.wb.brightreference[0][2] = 4249;
				wbc.vidimage.wb.brighttarget[0][0] = 4122;
				wbc.vidimage.wb.brighttarget[0][1] = 4090;
				wbc.vidimage.wb.brighttarget[0][2] = 4026;
				wbc.vidimage.wb.darkreference[0][0] = 0;
				wbc.vidimage.wb.gamma[0][0] = 1000;
				// Each coefficient in this table is an exact multiple of 1/4096; for example,
				// 1.2744140625 is 5220/4096.
				wbc.ccintorgb[1][1] =  1.274414062500000;
				wbc.ccintorgb[1][2] = -0.246337890625000;
				wbc.ccintorgb[1][3] = -0.044433593750000;
				wbc.ccintorgb[1][4] = 0;
				wbc.ccintorgb[2][1] = -0.407958984375000;
				wbc.ccintorgb[2][2] =  1.824951171875000;
				wbc.ccintorgb[2][3] = -0.409667968750000;
				wbc.ccintorgb[2][4] = 0;
				wbc.ccintorgb[3][1] = -0.043701171875000;
				wbc.ccintorgb[3][2] = -0.854492187500000;
				wbc.ccintorgb[3][3] =  1.903320312500000;
				wbc.ccintorgb[3][4] = 0;
				wbc.saturation = 100;
				break;
			case 5:
				wbc.vidimage.cs.mode = 1;
			case 4:
				wbc.vidimage.cs.order = 1;
				wbc.vidimage.wb.mode = 3;
				wbc.vidimage.wb.brightreference[0][0] = 4161;
				wbc.vidimage.wb.brightreference[0][1] = 4129;
				wbc.vidimage.wb.brightreference[0][2] = 4062;
				wbc.vidimage.wb.brighttarget[0][0] = 4102;
				wbc.vidimage.wb.brighttarget[0][1] = 4134;
				wbc.vidimage.wb.brighttarget[0][2] = 4198;
				wbc.vidimage.wb.darkreference[0][0] = 0;
				wbc.vidimage.wb.gamma[0][0] = 1000;
				wbc.ccintorgb[1][1] =  1.555419921875000;
				wbc.ccintorgb[1][2] = -0.637695312500000;
				wbc.ccintorgb[1][3] =  0.053955078125000;
				wbc.ccintorgb[1][4] = 0;
				wbc.ccintorgb[2][1] = -0.576904296875000;
				wbc.ccintorgb[2][2] =  1.777099609375000;
				wbc.ccintorgb[2][3] = -0.180419921875000;
				wbc.ccintorgb[2][4] = 0;
				wbc.ccintorgb[3][1] = -0.132324218750000;
				wbc.ccintorgb[3][2] = -0.938476562500000;
				wbc.ccintorgb[3][3] =  2.043701171875000;
				wbc.ccintorgb[3][4] = 0;
				wbc.saturation = 100;
				break;
			case 7:
				wbc.vidimage.cs.mode = 1;
			case 6:
				wbc.vidimage.cs.order = 1;
				wbc.vidimage.wb.mode = 3;
				wbc.vidimage.wb.brightreference[0][0] = 4143;
				wbc.vidimage.wb.brightreference[0][1] = 4111;
				wbc.vidimage.wb.brightreference[0][2] = 3900;
				wbc.vidimage.wb.brighttarget[0][0] = 4126;
				wbc.vidimage.wb.brighttarget[0][1] = 4094;
				wbc.vidimage.wb.brighttarget[0][2] = 4030;
				wbc.vidimage.wb.darkreference[0][0] = 0;
				wbc.vidimage.wb.gamma[0][0] = 1000;
				wbc.ccintorgb[1][1] =  1.124511718750000;
				wbc.ccintorgb[1][2] = -0.030761718750000;
				wbc.ccintorgb[1][3] = -0.102783203125000;
				wbc.ccintorgb[1][4] = 0;
				wbc.ccintorgb[2][1] = -0.584472656250000;
				wbc.ccintorgb[2][2] =  2.014160156250000;
				wbc.ccintorgb[2][3] = -0.413330078125000;
				wbc.ccintorgb[2][4] = 0;
				wbc.ccintorgb[3][1] = -0.273681640625000;
				wbc.ccintorgb[3][2] = -1.442871093750000;
				wbc.ccintorgb[3][3] =  2.654296875000000;
				wbc.ccintorgb[3][4] = 0;
				wbc.saturation = 100;
				break;
			default:
				wbc.vidimage.cs.mode = 0;
				wbc.vidimage.cs.order = 1;
				wbc.vidimage.wb.mode = 0;
				wbc.vidimage.wb.gamma[0][0] = 1000;
				wbc.saturation = 100;
				setIdentity(wbc.ccintorgb);
				break;
			}
			if (wbc.vidimage.wb.mode != 0)
			{
				LinearAlgebra.copy(wbc.ccintorgb, wbc.csintorgb);
			}
			// copy the first set of white balance values to both sets
			for (int i = 0; i < 2; i++)
			{
				wbc.vidimage.wb.gamma[i][1] = wbc.vidimage.wb.gamma
						[i][2] = wbc.vidimage.wb.gamma[i][0]
						= wbc.vidimage.wb.gamma[0][0];
				wbc.vidimage.wb.darkreference[i][1] = wbc.vidimage.wb.darkreference
						[i][2] = wbc.vidimage.wb.darkreference[i][0]
						= wbc.vidimage.wb.darkreference[0][0];
				wbc.vidimage.wb.brighttarget[i][0] = wbc.vidimage.wb.brighttarget[0][0];
				wbc.vidimage.wb.brighttarget[i][1] = wbc.vidimage.wb.brighttarget[0][1];
				wbc.vidimage.wb.brighttarget[i][2] = wbc.vidimage.wb.brighttarget[0][2];
				wbc.vidimage.wb.brightreference[i][0] = wbc.vidimage.wb.brightreference[0][0];
				wbc.vidimage.wb.brightreference[i][1] = wbc.vidimage.wb.brightreference[0][1];
				wbc.vidimage.wb.brightreference[i][2] = wbc.vidimage.wb.brightreference[0][2];
			}
			return true;
		}

		@Override
		protected CameraState
		enumModeCamera(
				int index)
		{
			int pxmode;
			int camera;
			int format;

			SiliconVideo9001State camerastate = new SiliconVideo9001State(false, false, 
					false, false, false, false, false, false);
			if (indexToTriplet(index) == -1)
				return null;
			pxmode = (indexToTriplet(index) >> 16) & 0x00ff;
			camera = (indexToTriplet(index) >> 8) & 0x00ff;
			format = (indexToTriplet(index) >> 0) & 0x00ff;
			// Entries 0 and 3 hold 1.023 in every case here, unlike the parent, where keys 6 and 7
			// use 1.938.
			switch (pxmode*_ncqmodes()+camera) {
			case 2:
			case 3:
				camerastate.anagainrgb[0] = 1023.0 / 1000;
				camerastate.anagainrgb[1] = 4.217;
				camerastate.anagainrgb[2] = 3.522;
				camerastate.anagainrgb[3] = 1023.0 / 1000;
				camerastate.enableColorGain = 0;
				break;
			case 4:
			case 5:
				camerastate.anagainrgb[0] = 1023.0 / 1000;
				camerastate.anagainrgb[1] = 5.46;
				camerastate.anagainrgb[2] = 3.522;
				camerastate.anagainrgb[3] = 1023.0 / 1000;
				camerastate.enableColorGain = 0;
				break;
			case 6:
			case 7:
				camerastate.anagainrgb[0] = 1023.0 / 1000;
				camerastate.anagainrgb[1] = 6.547;
				camerastate.anagainrgb[2] = 1023.0 / 1000;
				camerastate.anagainrgb[3] = 1023.0 / 1000;
				camerastate.enableColorGain = 0;
				break;
			default:
				return null;
			}
			return camerastate;
		}
	}

}
