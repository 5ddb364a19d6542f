/**
 * Plain holder of eight long memory figures; each stays zero until assigned.
 */
class WinPeerMemoryStatus
{
	long	MemoryLoad;
	long	TotalPhys;
	long	AvailPhys;
	long	TotalPageFile;
	long	AvailPageFile;
	long	TotalVirtual;
	long	AvailVirtual;
	long	AvailExtendedVirtual;
}
