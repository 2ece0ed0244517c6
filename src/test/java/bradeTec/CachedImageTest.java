package bradeTec;

import static bradeTec.TestImages.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Image;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CachedImageTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	
	private CachedImage image(ImageCache cache, int id) throws Throwable {
		return new CachedImage(cache, TestImages.write(tmp.getRoot(), id+".png", id));
	}

	@Test
	public void droppedImagesComeBackWithTheirPixels() throws Throwable {
		// A 10x10 image counts 400 bytes, and half of 1700 holds two.
		ImageCache cache = new ImageCache(3, 1700);
		CachedImage first = image(cache, 1);
		CachedImage second = image(cache, 2);
		CachedImage third = image(cache, 3);
		final Semaphore loaded = new Semaphore(0);
		ImageLoadNotify ntf = new ImageLoadNotify() {
			@Override
			public void imageLoaded(Image image) {
				loaded.release();
			}
		};
		assertNotNull(third.getImage(ntf));
		// The least recently used was dropped and is made again in the background.
		assertNull(first.getImage(ntf));
		assertTrue(loaded.tryAcquire(10, TimeUnit.SECONDS));
		assertEquals(1, id(first.getImage(ntf)));
		// Without a notify it is made at once.
		assertEquals(2, id(second.getImage(null)));
		
		assertTrue(cache.freeSomeMemory());
		assertTrue(cache.freeSomeMemory());
		assertFalse(cache.freeSomeMemory());
		assertNull(second.getImage(ntf));
		assertTrue(loaded.tryAcquire(10, TimeUnit.SECONDS));
	}
	
	@Test
	public void runningOutOfMemoryFreesTheCacheAndTriesAgain() throws Throwable {
		ImageCache cache = new ImageCache(3, 1 << 20);
		image(cache, 1);
		image(cache, 2);
		final int[] tries = {0};
		CachedImage hungry = new CachedImage(cache, null) {
			@Override
			Image createImage(ImageLoadNotify ntf) throws Throwable {
				tries[0]++;
				throw new OutOfMemoryError();
			}
		};
		try {
			hungry.getImage(null);
			fail();
		} catch (OutOfMemoryError e) {
			// Each freeSomeMemory dropped one of the two, then there was nothing left to drop.
			assertEquals(3, tries[0]);
		}
	}
}
