/**
 * Adds no methods; it only marks a watcher of video viewers.
 */
interface ImageVatcherVideo
	extends ImageVatcher
{
}

/* end of file */
