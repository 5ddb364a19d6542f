/*
 * Holds an image file name pattern with its start–end range and a current index, with one shared
 * static instance, keeper, that save and load write to and read from a Properties object; clone
 * also copies files, so copies never share it.
 */
import java.util.Properties;

class ROSFIDSFileParms implements Cloneable
{
    MoiFiles files = new MoiFiles("c:/fids_images/grp1_??????.tif", '?', 0, 9999);
    int fileindex = 0;

    public Object clone()
	{
	try 
	    {
	    ROSFIDSFileParms mi = (ROSFIDSFileParms) super.clone();
	    mi.files = (MoiFiles) files.clone();
	    return mi;
	    }
	catch (CloneNotSupportedException ex)
	    {
	    throw new InternalError();
	    }
	}

    static ROSFIDSFileParms keeper = new ROSFIDSFileParms();

    public static void save(Properties p)
	{
	p.put("File.Names.Pattern", keeper.files.getName());
	p.put("File.Names.Start", Integer.toString(keeper.files.getStart()));
	p.put("File.Names.End", Integer.toString(keeper.files.getEnd()));
	}

    public static void load(Properties p)
	{
	String nam = p.getProperty("File.Names.Pattern", "");
	int st = Integer.parseInt(p.getProperty("File.Names.Start", "0"));
	// Missing keys give an empty pattern with range 0 to 0, fileindex is not restored, and
	// non-numeric values throw NumberFormatException.
	int en = Integer.parseInt(p.getProperty("File.Names.End", "0"));
	keeper.files = new MoiFiles(nam, '?', st, en);
	}
}
