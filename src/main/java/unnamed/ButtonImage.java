/*
 * Decodes an image file into a bitmap, wraps it in a drawable, and caches its size and half-size
 * for placing a button on screen. The left and top fields stay 0 and bounds stays an empty Rect
 * after construction.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

import com.solravia.stoid.GamePad;

public final class ButtonImage
{

    public BitmapDrawable drawable = null;

    private Bitmap bitmap = null;

    public Rect bounds = null;

    public int left = 0;

    public int top = 0;

    public int width = 0;

    public int height = 0;

    public int halfWidth = 0;

    public int halfHeight = 0;


	public ButtonImage(GamePad pad, Resources resources, String path)
	{
	
	    // The path must name a decodable image: decodeFile returns null otherwise, and the size
	    // reads below would then throw.
	    this.bitmap = BitmapFactory.decodeFile(path);
	    this.drawable = new BitmapDrawable(resources, this.bitmap);
	    this.width = this.bitmap.getWidth();
	    // Dividing by 2.0 and then casting truncates, so a width of 31 gives a halfWidth of 15.
	    this.halfWidth = (int)(this.width / 2.0F);
	    this.height = this.bitmap.getHeight();
	    this.halfHeight = (int)(this.height / 2.0F);
	    this.bounds = new Rect();
	}
}
