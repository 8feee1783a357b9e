/*
 * Holds one module's pixels as four parallel channel arrays of equal length, and swaps whole
 * pixels so AnimatedSprite can mirror a module before encoding it as PNG.
 */
package hello;

final class PixelBuffer
{
    byte[] alpha;
    byte[] red;
    byte[] green;
    byte[] blue;

    public PixelBuffer(AnimatedSprite p, int size)
    {
        alpha = new byte[size];
        red = new byte[size];
        green = new byte[size];
        blue  = new byte[size];            	
    }

    /**
     * Moves all four channels together so a pixel's colour and alpha stay matched; both indices
     * must be below the constructor's size.
     */
    public final void swapPixels(int a, int b)
    {
    	byte sw;
    	 // swap color values
		sw = alpha[a];
		alpha[a] = alpha[b];
		alpha[b] = sw;

        sw = red[a];
        red[a] = red[b];
        red[b] = sw;
        
        sw = green[a];
        green[a] = green[b];
        green[b] = sw;
        
        sw = blue[a];
        blue[a] = blue[b];
        blue[b] = sw;       
    }

}
