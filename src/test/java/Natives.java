/* Loads the native stand-ins built into target/native (java.library.path), by the names that
   xcaplnx.loadLibrarys asks for on this architecture. */
class Natives
{
	static void load(String... names)
	{
		String arch = System.getProperty("os.arch").toUpperCase();
		String suffix = arch.indexOf("AARCH64") >= 0 ? "aarch64" : "x86_64";
		for (String name : names)
			System.loadLibrary(name + "_" + suffix);
	}
}
