/*
 * File filter that accepts file names ending in .st, .msa, .stt or .zip.
 */
package unnamed;

import com.solravia.stoid.Loader;

import java.io.File;
import java.io.FileFilter;

public final class DiskImageFilter implements FileFilter
{
	public DiskImageFilter(Loader loader)
    {
    }

    public final boolean accept(File file)
    {
        // Lowercasing first makes the match ignore case, so DISK.ST and game.Zip both pass.
        return file.getName().toLowerCase().endsWith(".st") || file.getName().toLowerCase().endsWith(".msa") || file.getName().toLowerCase().endsWith(".stt") || file.getName().toLowerCase().endsWith(".zip");
    }
}
