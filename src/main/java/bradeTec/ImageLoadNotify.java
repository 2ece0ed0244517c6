package bradeTec;

import java.awt.Image;

/**
 * Told when an image that had been dropped from memory is loaded again, so that whoever asked
 * for it can repaint.
 */
public interface ImageLoadNotify {
	public void imageLoaded(Image image);
}
