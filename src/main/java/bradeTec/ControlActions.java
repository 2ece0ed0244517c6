package bradeTec;

import javax.swing.ImageIcon;

public class ControlActions {
	
	/**
	 * An icon from the program's resources, beside this class.
	 */
	public static ImageIcon loadIcon(String name) {
		return new ImageIcon(ControlActions.class.getResource(name));
	}
}
