/*
 * Shows text with a hand cursor, optionally underlined through HTML, and asks the desktop to
 * browse url on each click.
 */
package bradeTec;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * A link: shows text, and opens url in the desktop's browser when clicked.
 */
public class URLLabel extends JLabel {

	private static final long serialVersionUID = -2017390613540214427L;

	public URLLabel(String text, final String url, boolean underlined, Icon icon) {
		super(underlined ? "<html><u>"+text+"</u></html>" : text, icon, LEADING);
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				try {
					// Failures, such as a malformed url or a desktop that cannot browse, are
					// printed, and the click has no other effect.
					Desktop.getDesktop().browse(new URI(url));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}
}
