/*
 * Backs a list view with an in-memory list of strings. Callers clear the list and add names. Each
 * row is a Loader text view showing the string at its position, and row ids are just the
 * positions.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solravia.stoid.Loader;

import java.util.ArrayList;
import java.util.List;

public final class FileListAdapter extends BaseAdapter
{
    private List items;

    private Loader loader;

    private Context context;

    public FileListAdapter(Loader loader, Context context)
    {

        super();

        items = new ArrayList();
        this.loader = loader;
        this.context = context;
    }

    public final void clearItems()
    {
        // Neither clearItems nor addItem sends a change notification to the list view.
        this.items.clear();
    }

    public final void addItem(String item)
    {
        this.items.add(item);
    }

    public final int getCount()
    {
        return this.items.size();
    }

    public final Object getItem(int position)
    {
        // List.get throws IndexOutOfBoundsException for any position outside 0 to getCount() - 1.
        return items.get(position);
    }

    public final long getItemId(int position)
    {
        return position;
    }

    public final View getView(int position, View convertView, ViewGroup parent)
    {
	    Loader.FileListTextView textView;
	    // Reuses a recycled row when the list view offers one; the cast expects every recycled
	    // view to be a FileListTextView.
	    if(convertView == null)
	    {
	        textView = this.loader.new FileListTextView(this.context);
	    }
	    else
	    {
	        textView = (Loader.FileListTextView)convertView;
	    }
	
	    textView.setText((String)this.items.get(position));
	    return textView;
    }
}
