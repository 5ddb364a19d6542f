// This class encapsulates the externalization aspects of an Analyze Blob.
class AnalyzeBlobJpxip8blob2 extends Jpxip8blob2
{  
	/**
	 * Indices 0 to 25 are fixed blob measures and 26 to 30 are user slots. NVALUE, 31, is the size
	 * of the index space that enumValue, both name methods and the ordering panel's arrays all
	 * share.
	 */
	static int NPREDEFINED = 26;
	static int NUSERDEFINED = 5;
	static int NVALUE = NPREDEFINED + NUSERDEFINED;
	
	Jpximregionscanlist rgn = null;		// Set when accepted
	ImageMapHV mapHV = null;
	
	// Stamps
	String experimentid = "";
	/**
	 * Returned as a string at index 24.
	 */
	String datestamp = "";
	/**
	 * Returned as an integer at index 25.
	 */
	int bufferstamp = 0;
	// User-Defined (Computed)
	RefFlint[] userDefValue = new RefFlint[NUSERDEFINED];

	/**
	 * Fills every user slot with an integer zero, so enumValue never reads a null slot for indices
	 * 26 to 30.
	 */
	public AnalyzeBlobJpxip8blob2()
	{
	  super();
	  
	  for(int j = 0; j< NUSERDEFINED; j++)
		{
		  userDefValue[j] = new RefFlintVar(0L);
		}
	}

	/**
	 * Numeric view of enumValue. The string entries (indices 0 and 24) and out-of-range indices,
	 * which come back null, give 0.0.
	 */
	public double enumDblValue(int ix)
	{
	  RefObj rf = enumValue(ix);
	  if (rf instanceof RefInt) return ((RefInt)rf).get();
	  if (rf instanceof RefDbl) return ((RefDbl)rf).get();
	  return 0.0;
	}
	
	/**
	 * Builds a new wrapper around the current value on each call. Changing the returned object
	 * does not change the blob.
	 */
	public RefObj enumValue(int ix)
	{
	  switch(ix)
		{
		  case 0:
			return new RefStringVar(experimentid);
      case 1:
			return new RefIntVar(histstat.nnn);
      case 2:
			return new RefIntVar(wind.nwx);
	    case 3:
			return new RefIntVar(wind.nwy);
	    case 4:
			return new RefIntVar(wind.xdim());
      case 5: 
			return new RefIntVar(wind.ydim());
	    case 6:
			return new RefDblVar(shapestat.cm_hv.xd);
	    case 7:
			return new RefDblVar(shapestat.cm_hv.yd);
	    case 8:
			return new RefDblVar(shapestat.haxiswidth);
	    case 9:
			return new RefDblVar(shapestat.vaxisheight);
      case 10:
			return new RefDblVar(shapestat.majaxislength);
	    case 11:
			return new RefDblVar(shapestat.majaxisangle);
	    case 12:
			// The minor axis length is the sum of the two widths measured on either side.
			return new RefDblVar(shapestat.minaxiswidth0+shapestat.minaxiswidth1);
	    case 13:
			return new RefDblVar(shapestat.area);
      case 14:
			return new RefDblVar(shapestat.circumference);
	    case 15:
			// Mass is the mean (mom1) times the pixel count; for example, a mean of 12.5 over 40
			// pixels gives 500.
			return new RefDblVar(histstat.mom1*histstat.nnn);
	    case 16:
			return new RefDblVar(shapestat.cm_minradius);
	    case 17:
			return new RefDblVar(shapestat.cm_maxradius);
      case 18:
			return new RefDblVar(shapestat.cm_almoia);
      case 19:
			return new RefDblVar(moments.cmass_x);
      case 20:
			return new RefDblVar(moments.cmass_y);
      case 21:
	    { 
				// least moment of weighted mass inertia angle
				double alwmia = 0.0;
        // Angle = 0.5*atan(2*mu11/(mu20-mu02)), then normalised by MathX.angle02PI. When mu20
        // equals mu02, the angle stays 0. For example, mu20=3, mu02=1 and mu11=1 give atan(1)/2 =
        // pi/8 before normalising.
        double a = moments.cmom[2][0]-moments.cmom[0][2];
        if (a != 0.0)
				{
          a = 2.0*moments.cmom[1][1]/a;
          alwmia = 0.5*Math.atan(a);
          alwmia = MathX.angle02PI(alwmia);
        }
        return new RefDblVar(alwmia);
	    }
      case 22:
			{
			  // Roundness is C*C/(4*pi*A), and a zero area gives 0. A circle of radius 2 has C=4pi
			  // and A=4pi, giving 16pi^2/16pi^2 = 1; less compact shapes score higher.
			  if (shapestat.area == 0.0) return new RefDblVar(0.0);
        return new RefDblVar(shapestat.circumference*shapestat.circumference/(4*Math.PI*shapestat.area));
			}
      case 23:
			{
			  // Elongation is max radius over min radius, and a zero min radius gives 0; for
			  // example, 6 over 2 gives 3.
			  if (shapestat.cm_minradius == 0.0) return new RefDblVar(0.0);
        return new RefDblVar(shapestat.cm_maxradius/shapestat.cm_minradius);
			}
      case 24:
			{
			  return new RefStringVar(datestamp);
			}
      case 25:
			{
			  return new RefIntVar(bufferstamp);
			}
      default:		
			{
			  // User slots always come back as RefDblVar. Integer contents are read with getLong
			  // and widened to double.
			  if (ix >= NPREDEFINED && ix < NPREDEFINED+NUSERDEFINED)
				{
				  if (userDefValue[ix-NPREDEFINED].isInt()) return new RefDblVar(userDefValue[ix-NPREDEFINED].getLong());
				  else return new RefDblVar(userDefValue[ix-NPREDEFINED].getDbl());			  
				}
			}
		}
		// Reached for negative indices and for indices of NVALUE and above.
		return null;
	}
	
	/**
	 * The short names also become the variable names in eval. Renaming one changes which
	 * identifier an ordering expression must use.
	 */
	static public String enumShortName(int ix)
	{
	  String title = null;
	  switch(ix)
		{
		  case 0:
			title = "ID"; break;
      case 1:
	    title = "Pixels"; break;
      case 2:
	    title = "Window Origin, X"; break;
	    case 3:
	    title = "Window Origin, Y"; break;
	    case 4:
	    title = "Window Width"; break;
      case 5: 
	    title = "Window Height"; break;
	    case 6:
	    title = "Center, H"; break;
	    case 7:
	    title = "Center, V"; break;
	    case 8:
	    title = "Width on H"; break;
	    case 9:
	    title = "Height on V"; break;
      case 10:
	    title = "Major Axis Length"; break;
	    case 11:
	    title = "Major Axis Angle"; break;
	    case 12:
	    title = "Minor Axis Length"; break;
	    case 13:
	    title = "Area"; break;
      case 14:
	    title = "Circumference"; break;
	    case 15:
	    title = "Mass"; break;
	    case 16:
	    title = "Min Radius"; break;
	    case 17:
	    title = "Max Radius"; break;
      case 18:
	    title = "L.M.I."; break;
      case 19:
	    title = "Mass Center, H"; break;
      case 20:
	    title = "Mass Center, V"; break;
      case 21:
	    title = "Mass L.M.I."; break;
      case 22:
			title = "Roundness"; break;
      case 23:
	    title = "Elongation"; break;
      case 24:
	    title = "Date&Time"; break;
      case 25:
	    title = "Buffer"; break;
      default:
	    if (ix >= NPREDEFINED && ix < NPREDEFINED+NUSERDEFINED)
			{
			  title = "User "+Integer.toString((ix-NPREDEFINED)+1);
			}
		}
		return title;
	}
	
	/**
	 * Uses the same index mapping as enumShortName and returns null outside 0 to 30.
	 */
	static public String enumLongName(int ix)
	{
	  String title = null;
	  switch(ix)
		{
		  case 0:
			title = "Experiment ID"; break;
      case 1:
	    title = "Number of Pixels"; break;
      case 2:
	    title = "Enclosing Window Origin, X"; break;
	    case 3:
	    title = "Enclosing Window Origin, Y"; break;
	    case 4:
	    title = "Enclosing Window Width, X"; break;
      case 5: 
	    title = "Enclosing Window Height, Y"; break;
	    case 6:
	    title = "Center of Uniform Mass, H"; break;
	    case 7:
	    title = "Center of Uniform Mass, V"; break;
	    case 8:
	    title = "Width, Projected on H"; break;
	    case 9:
	    title = "Height, Projected on V"; break;
      case 10:
	    title = "Major Axis Length, H,V"; break;
	    case 11:
	    title = "Major Axis Angle, H,V"; break;
	    case 12:
	    title = "Minor Axis Length, H,V"; break;
	    case 13:
	    title = "Area, H,V"; break;
      case 14:
	    title = "Circumference, H,V"; break;
	    case 15:
	    title = "Mass"; break;
	    case 16:
	    title = "Min Radius from Center of Uniform Mass, H,V"; break;
	    case 17:
	    title = "Max Radius from Center of Uniform Mass, H,V"; break;
      case 18:
	    title = "Least Moment of Uniform Mass Inertia, H,V"; break;
      case 19:
	    title = "Center of Weighted Mass, H"; break;
      case 20:
	    title = "Center of Weighted Mass, V"; break;
      case 21:
	    title = "Least Moment of Weighted Mass Inertia, H,V"; break;
      case 22:
			title = "Roundness"; break;
      case 23:
	    title = "Elongation"; break;
      case 24:
	    title = "Date&Time Stamp"; break;
      case 25:
	    title = "Image Buffer Stamp"; break;
      default:
	    if (ix >= NPREDEFINED && ix < NPREDEFINED+NUSERDEFINED)
			{
			  title = "User-Defined "+Integer.toString((ix-NPREDEFINED)+1);
			}
		}
		return title;
	}
	
	/**
	 * Builds a name/value table from every numeric fixed measure: 24 of the 26, since 0 and 24 are
	 * strings. User slots are not included. The arrays have 27 entries, so the ones after the last
	 * filled entry stay null.
	 */
	public RefFlint eval(String algstr)
	{
	  RefFlintVar[] atoval = new RefFlintVar[NPREDEFINED+1];
		String[] atoid = new String[NPREDEFINED+1];
	  int j = 0;
	  for(int ii=0; ii<NPREDEFINED; ii++) 
		{
		  RefObj rf = enumValue(ii);
			if (!(rf instanceof RefStringVar))
			{
			  atoval[j] = new RefFlintVar(rf);
				// Identifiers are the lowercased short names with spaces, commas and dots removed.
				// For example, "Window Origin, X" becomes windoworiginx and "Mass L.M.I." becomes
				// masslmi.
				atoid[j] = enumShortName(ii).toLowerCase();
				atoid[j] = StringX.removeChar(atoid[j], ' ');
				atoid[j] = StringX.removeChar(atoid[j], ',');
				atoid[j] = StringX.removeChar(atoid[j], '.');
				j++;
			}
		}

		RefFlintVar eval = new RefFlintVar(0L);
		try
		{
			String wk = algstr;
			// In the 'b' number format, occurrences of the trimmed MoiStrLong.xMesgBases text are
			// replaced with the literal word base before parsing.
			if (MuiStyle.atonumFormat == 'b')
			{
			  wk = StringX.replace(wk, MoiStrLong.xMesgBases.trim(), "base");
			}
		  // The result is written into eval, which starts as integer 0. If parsing throws, the
		  // error is posted and eval is returned as it stands.
		  Jpxipl2.algexpfton(wk, eval, atoid, atoval, MuiStyle.atonumFormat);
		}
	  catch (JpxerrnoException e)
		{
		  ErrLog.post(null, e);
		}

	  return eval;
	}

}
