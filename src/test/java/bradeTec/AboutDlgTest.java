/*
 * Opens an AboutDlg and gathers every component in it. It checks for a label with a real icon and
 * for the expected texts, clicks the first link and waits for the opened address to appear in the
 * file named by BROWSE_LOG. Last, it checks that OK hides the dialog and that it can be shown
 * again.
 */
package bradeTec;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;

import org.junit.Test;

/**
 * Needs a display, and the browser stand-in of stubs/ that the build points the desktop at.
 */
public class AboutDlgTest {
	
	/**
	 * Depth first: each component is added before its own children.
	 */
	private static void collect(Container parent, List found) {
		for (Component child : parent.getComponents()) {
			found.add(child);
			if (child instanceof Container) collect((Container)child, found);
		}
	}

	@Test
	public void showsItsTextsOpensItsLinksAndShowsAgain() throws Exception {
		File browsed = new File(System.getenv("BROWSE_LOG"));
		// Removes the log of an earlier run, so only this click can make the check pass.
		browsed.delete();
		AboutDlg dlg = new AboutDlg(new JFrame());
		dlg.setVisible(true);
		List found = new ArrayList();
		collect(dlg.getContentPane(), found);
		String texts = "";
		boolean icon = false;
		URLLabel link = null;
		JButton ok = null;
		for (Object c : found) {
			if (c instanceof JLabel) {
				texts += ((JLabel)c).getText()+"\n";
				icon |= ((JLabel)c).getIcon() != null && ((JLabel)c).getIcon().getIconWidth() > 0;
			}
			// The first link found is clicked. ok ends as the last button found.
			if (c instanceof URLLabel && link == null) link = (URLLabel)c;
			if (c instanceof JButton) ok = (JButton)c;
		}
		assertTrue(icon);
		assertTrue(texts.contains("About Pose Viewer 1.1"));
		assertTrue(texts.contains("customer.example"));
		
		// A single left click at (2, 2) in the label, which reaches its MouseAdapter directly.
		link.dispatchEvent(new MouseEvent(link, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 2, 2, 1, false, MouseEvent.BUTTON1));
		String opened = "";
		// Browsing runs outside this thread, so the log is polled up to 100 times at 100 ms, about
		// 10 seconds in all.
		for (int i = 0; i < 100 && !opened.contains("http://maker.example"); i++) {
			Thread.sleep(100);
			if (browsed.exists()) opened = new String(Files.readAllBytes(browsed.toPath()));
		}
		assertTrue(opened.contains("http://maker.example"));
		
		ok.doClick();
		assertFalse(dlg.isVisible());
		dlg.setVisible(true);
		assertTrue(dlg.isVisible());
		dlg.dispose();
	}
}
