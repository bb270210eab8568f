/*
 * Single-method interface for anything that hands out a GL interface object.
 */
package unnamed;

import javax.microedition.khronos.opengles.GL;

public abstract interface GLProvider
{
    public abstract GL getGL();
}
