/*
 * Opens the viewer on the generated test images and checks that Right and Page Down each change
 * the pixels shown. Images are compared as full screenshots of the view.
 */
package bradeTec;

import static org.junit.Assert.assertFalse;

import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Needs a display.
 */
public class PoseViewerTest {
	private PoseViewer frame;
	
	// Paints the view until its image is there: it is made in the background when first asked for.
	private int[] shown() throws Exception {
		for (int i = 0; i < 100; i++) {
			if (frame.view.isShowing()) {
				final BufferedImage shot = new BufferedImage(frame.view.getWidth(), frame.view.getHeight(), BufferedImage.TYPE_INT_RGB);
				SwingUtilities.invokeAndWait(new Runnable() {
					@Override
					public void run() {
						frame.view.paint(shot.getGraphics());
					}
				});
				if (shot.getRGB(shot.getWidth()/2, shot.getHeight()/2) != 0xff000000) {
					return shot.getRGB(0, 0, shot.getWidth(), shot.getHeight(), null, 0, shot.getWidth());
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no image shown");
	}
	
	private void press(final int key) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				// The event goes straight to the view, so the test needs no keyboard focus.
				frame.view.dispatchEvent(new KeyEvent(frame.view, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, key, KeyEvent.CHAR_UNDEFINED));
			}
		});
	}

	@Test
	public void keysShowAnotherImageAndAnotherPose() throws Exception {
		// No arguments makes the frame load test images.
		frame = new PoseViewer(new String[0]);
		frame.setVisible(true);
		int[] first = shown();
		press(KeyEvent.VK_RIGHT);
		int[] turned = shown();
		assertFalse(Arrays.equals(first, turned));
		press(KeyEvent.VK_PAGE_DOWN);
		assertFalse(Arrays.equals(turned, shown()));
		frame.dispose();
	}
}
