/**
* FWLIB specifies the Manufacturers and how to manage them.
*/
class FWLIB
{

/**
 * The only model code that the methods below recognize.
 */
public static final int				_1394 = 1;

public static final int				D_BASLER = 0x0900;

public static final int				D_DVC = 0x0B00;

/**
 * The high byte of a camera code is the manufacturer and the low byte the model. For example,
 * D_DVC_1312M_FW is 0x0BF2, with manufacturer 0x0B00 and model 0x00F2.
 */
public static final int				D_MANUFACTURER_BITS = 0xFF00;

public static final int				D_DVC_1312M_FW = D_DVC+0x00F2;

public static final int				D_DVC_1312C_FW = D_DVC+0x00F3;

public static final int				FW_BASLER_A302F = D_BASLER+0x00FF;

/**
* Converts a model into a human-friendly model name.
* Calls modelName(model, false).
*
* @param model specs the first of four numeric attribute fields
* @see #modelName(int, boolean)
*/
	public static String	modelName(int model)
	{
		return (modelName(model, false));
	}

/**
* Converts a model into a human-friendly model name.
*
* @param model specs the first of four numeric attribute fields
* @param shortname else return a long name
* @see #submodelName(int,int,boolean)
*/
	public static String	modelName(
		int						model,
		boolean					shortname
		)
	{
		// An unrecognized model gives ""; shortname does not change the result.
		String					modelname = "";

		switch (model)
		{
		case _1394:
			modelname = "1394 Video";
			break;
		}
		return (modelname);
	}

/**
* Converts a submodel into a human-friendly submodel name.
* Calls submodelName(model, submodel, true).
*
* @param model specs the first of four numeric attribute fields
* @param submodel specs the second of four numeric attribute fields
* @see #submodelName(int,int,boolean)
* @see #modelName(int)
*/
	public static String submodelName(
		int						model,
		int						submodel
		)
	{
		return (submodelName(model, submodel, true));
	}

/**
* Converts a submodel into a human-friendly submodel name.
*
* @param model specs the first of four numeric attribute fields
* @param submodel specs the second of four numeric attribute fields
* @param shortname else return a long name
* @see #modelName(int,boolean)
*/
	public static String submodelName(
		int						model,
		int						submodel,
		boolean					shortname
		)
	{
		// An unrecognized model or submodel gives ""; shortname is ignored.
		String					subname = "";

		switch (model)
		{
		case _1394:
			switch (submodel)
			{
			case FW_BASLER_A302F:
				subname = "BASLER-A302F";
				break;
			// A bare manufacturer code such as 0x0900 names just the maker. The masked constant is
			// compile-time, so it is a legal case label.
			case D_BASLER&D_MANUFACTURER_BITS:
				subname = "BASLER";
				break;
			case D_DVC&D_MANUFACTURER_BITS:
				subname = "DVC";
				break;
			case D_DVC_1312M_FW:
				subname = "DVC-1312M-FW";
				break;
			case D_DVC_1312C_FW:
				subname = "DVC-1312C-FW";
				break;
			}
			break;
		}
		return (subname);
	}

/**
* Enumerates the models that are recognized.
*
* @param k [0, n-1]
* @return model (-1 means bad k)
* @see #enumSubmodel
*/
	public static int enumModel(int k)
	{
		// Callers walk k from 0 until -1 comes back.
		int[]					models = new int[]
								{
									_1394
								};
		if (k < 0 || k >= models.length)
			return (-1);
		return (models[k]);
	}

/**
* Using listSubmodel(model)
* enumerates the submodels that are recognized.
*
* @param k [0, n-1]
* @return a submodel (-1 means bad k)
*/
	public static int enumSubmodel(int model, int k)
	{
		int[] submodels = listSubmodel(model);
		if (k < 0 || k >= submodels.length)
			return (-1);
		return (submodels[k]);
	}

/**
* Lists the submodels that are recognized.
*
* @param modell specs the first of the four numeric attribute fields
* @return numeric submodels; length=0 means none
*/
	public static int[]		listSubmodel(
		int						modell
		)
	{
		int[]					submodels = new int[0];
		switch (modell)
		{
		case _1394:
			// Entry 0 comes first; submodelName has no case for it and returns "".
			submodels = new int[]
							{
								0,
								FW_BASLER_A302F,
								D_DVC_1312M_FW,
								D_DVC_1312C_FW
							};
			break;
		}
		return (submodels);
	}

/**
* @param model specs the first of the four numeric attribute fields
* @param pid specs the unit's product id
* @param mv specs the unit's machine version
* @return empty or the manufacturer's web site
*/
	public static String submodelURL(
		int						model,
		int						pid,
		int						mv
		)
	{
		String					url = "";
		switch (model)
		{
		case _1394:
			// pid is treated as a camera code; only its high byte picks the site, and mv is not
			// used. For example, pid 0x0BF3 maps to 0x0B00, which is DVC.
			switch (getCameraManufacturer(model, pid))
			{
			case D_BASLER&D_MANUFACTURER_BITS:
				url = "www.basler-mvc.com";
				break;
			case D_DVC&D_MANUFACTURER_BITS:
				url = "www.dvcco.com";
				break;
			}
			break;
		}
		return (url);
	}

/**
* @param model specs the first of the four numeric attribute fields
* @param cameraCode specs the second of the four numeric attribute fields
* @return cameraCode without the manufacturer bits
*/
	public static int		getCameraModel(
		int						model,
		int						cameraCode
		)
	{
		// Any model other than _1394 gives 0.
		int						cameraModel = 0;
		switch (model)
		{
		case _1394:
			// For example, 0x0BF2 becomes 0x00F2.
			cameraModel = (cameraCode&~D_MANUFACTURER_BITS);
			break;
		}
		return (cameraModel);
	}

/**
* @param model specs the first of the four numeric attribute fields
* @param cameraCode specs the second of the four numeric attribute fields
* @return the manufacturer bits of cameraCode
*/
	public static int		getCameraManufacturer(
		int						model,
		int						cameraCode
		)
	{
		int						cameraManufacturer = 0;
		switch (model)
		{
		case _1394:
			cameraManufacturer = (cameraCode&D_MANUFACTURER_BITS);
			break;
		}
		return (cameraManufacturer);
	}


}

/* EOF */
