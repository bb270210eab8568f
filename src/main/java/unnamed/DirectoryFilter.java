/*
 * File filter that passes only directories, so a listing keeps subfolders and drops plain files.
 */
package unnamed;

import com.solravia.stoid.Loader;

import java.io.File;
import java.io.FileFilter;

public final class DirectoryFilter implements FileFilter
{

    public DirectoryFilter(Loader loader)
    {
    }

    public final boolean accept(File file)
    {
        return file.isDirectory();
    }
}
