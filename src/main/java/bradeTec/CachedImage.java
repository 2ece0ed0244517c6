package bradeTec;

import java.awt.Image;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * One image of a pose set. The cache may drop it; getImage then makes it again.
 */
public class CachedImage {
	private ImageCache cache;
	private File file;
	// Set while a background load runs, so only one is started.
	private boolean loading = false;
	
	public CachedImage(ImageCache cache, File file) throws Throwable {
		this.cache = cache;
		this.file = file;
		// Without a file nothing is made until it is asked for.
		if (file != null) {
			cache.put(this, load(null));
		}
	}
	
	/**
	 * With a notify a dropped image is made in the background: null is returned meanwhile and
	 * the notify is called when the image is ready.
	 */
	public synchronized Image getImage(final ImageLoadNotify ntf) throws Throwable {
		Image image = cache.get(this);
		if (image != null) return image;
		if (ntf == null) {
			image = load(null);
			cache.put(this, image);
			return image;
		}
		if (!loading) {
			loading = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					Image image = null;
					try {
						image = load(ntf);
						cache.put(CachedImage.this, image);
					} catch (Throwable e) {
						e.printStackTrace();
					}
					synchronized (CachedImage.this) {
						loading = false;
					}
					if (image != null) {
						ntf.imageLoaded(image);
					}
				}
			}).start();
		}
		return null;
	}
	
	private Image load(ImageLoadNotify ntf) throws Throwable {
		while (true) {
			try {
				return createImage(ntf);
			} catch (OutOfMemoryError e) {
				// Tries again while the cache still had images to drop.
				if (!cache.freeSomeMemory()) throw e;
			}
		}
	}
	
	Image createImage(ImageLoadNotify ntf) throws Throwable {
		Image image = ImageIO.read(file);
		if (image == null) {
			// ImageIO gives null for a file it has no reader for.
			throw new IOException("Cannot read file: "+file.getName());
		}
		return image;
	}
}
