/**
 * Plain holder of processor and paging figures; each starts at zero.
 */
class WinPeerSystemInfo
{
	int	ProcessorArchitecture;
	int	PageSize;
	int	NumberOfProcessors;
	long	ActiveProcessorMask;
	int	ProcessorType;
	int	AllocationGranularity;
	int	ProcessorLevel;
	int	ProcessorRevision;
}
