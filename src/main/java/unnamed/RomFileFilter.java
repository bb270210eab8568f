/*
 * File filter passing names that end in .rom or .img, compared after lowercasing so that case does
 * not matter.
 */
package unnamed;

import com.solravia.stoid.Loader;

import java.io.File;
import java.io.FileFilter;

public final class RomFileFilter implements FileFilter
{

    public RomFileFilter(Loader loader)
    {
    }

    public final boolean accept(File file)
    {
        return file.getName().toLowerCase().endsWith(".rom") || file.getName().toLowerCase().endsWith(".img");
    }

}
