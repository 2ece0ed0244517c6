package bradeTec;

import java.awt.Image;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the loaded images of a container within half of availMemory; the other half is left for
 * the rest of the program. Past that the least recently used images are dropped, and their
 * CachedImage makes them again when asked.
 */
public class ImageCache {
	private LinkedHashMap images;
	private long maxMemory;
	private long usedMemory = 0;
	
	public ImageCache(int count, long availMemory) {
		// Access order, so the first entry is the least recently used.
		images = new LinkedHashMap(count, 0.75f, true);
		maxMemory = availMemory / 2;
	}
	
	synchronized Image get(CachedImage owner) {
		return (Image)images.get(owner);
	}
	
	synchronized void put(CachedImage owner, Image image) {
		Image old = (Image)images.put(owner, image);
		if (old != null) {
			usedMemory -= sizeOf(old);
		}
		usedMemory += sizeOf(image);
		// The newest image stays even when it alone passes the limit.
		while (usedMemory > maxMemory && images.size() > 1) {
			dropOldest();
		}
	}
	
	/**
	 * Drops the older half of the images held, at least one.
	 */
	public synchronized boolean freeSomeMemory() {
		if (images.isEmpty()) return false;
		for (int i = (images.size()+1)/2; i > 0; i--) {
			dropOldest();
		}
		return true;
	}
	
	private void dropOldest() {
		Iterator iter = images.entrySet().iterator();
		Map.Entry oldest = (Map.Entry)iter.next();
		usedMemory -= sizeOf((Image)oldest.getValue());
		iter.remove();
	}
	
	// Four bytes a pixel, the most a loaded image takes.
	private static long sizeOf(Image image) {
		return 4L*image.getWidth(null)*image.getHeight(null);
	}
}
