/*
 * Writes 10 by 10 PNG images filled with one colour taken from an id, and reads the id or all
 * pixels back. Loaded images can then be recognised by value.
 */
package bradeTec;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Writes the small images the tests load; each is filled with its id as colour.
 */
class TestImages {
	
	static File write(File dir, String name, int id) throws IOException {
		BufferedImage image = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		// new Color(int) takes the low 24 bits as red, green and blue, so ids up to 0xffffff stay
		// distinct.
		g.setColor(new Color(id));
		g.fillRect(0, 0, 10, 10);
		File file = new File(dir, name);
		ImageIO.write(image, "png", file);
		return file;
	}
	
	static int id(Image image) {
		// Reads the centre pixel and masks off the alpha byte, giving back the id written.
		return ((BufferedImage)image).getRGB(5, 5) & 0xffffff;
	}
	
	static int[] pixels(Image image) {
		BufferedImage buffered = (BufferedImage)image;
		return buffered.getRGB(0, 0, buffered.getWidth(), buffered.getHeight(), null, 0, buffered.getWidth());
	}
}
