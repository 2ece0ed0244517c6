/*
 * Builds an About dialog owned by the main frame: an icon on the left, a text column in the middle
 * with a title, contact lines and two clickable link labels, and an Ok button at the bottom that
 * hides it. The constructor only builds and sizes the dialog; showing it is left to the caller.
 */
package bradeTec;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class AboutDlg extends JDialog {

	private static final long serialVersionUID = 3143918154833915939L;

	public AboutDlg(JFrame mainFrame) {
		super(mainFrame, "About Pose Viewer");
		final Container pane = getContentPane();
		pane.setLayout(new BorderLayout(20,0));
		pane.add(new JLabel(ControlActions.loadIcon("poseView.png")), BorderLayout.WEST);
		// The empty label fills the EAST slot so the layout's 20-pixel horizontal gap also
		// separates the text column from the right edge.
		pane.add(new JLabel(""), BorderLayout.EAST);
		Container textPanel = new Container();
		textPanel.setLayout(new BorderLayout(0,20));
		textPanel.add(new JLabel("About Pose Viewer 1.1"),BorderLayout.NORTH);
		Container infoPanel = new Container();
		// Zero rows with one column stacks any number of lines, each given the same height.
		infoPanel.setLayout(new GridLayout(0,1));
		infoPanel.add(new JLabel("(C) 2009-2011 Example Soft - John Doe "));
		infoPanel.add(new JLabel("Example Street 1, "));
		infoPanel.add(new JLabel("PSC 00000, Example Country,"));
		infoPanel.add(new JLabel("ICO 00000000"));
		URLLabel urlLabel;
		infoPanel.add(urlLabel = new URLLabel("maker.example","http://maker.example",true, null));
		urlLabel.setForeground(new Color(0,100,255));
		textPanel.add(infoPanel,BorderLayout.CENTER);
		Container created = new Container();
		created.setLayout(new BorderLayout());
		created.add(new JLabel("Created for "),BorderLayout.WEST);
		(urlLabel=new URLLabel("customer.example","http://customer.example",true, null)).setForeground(new Color(0,100,255));
		created.add(urlLabel,BorderLayout.CENTER);
		textPanel.add(created,BorderLayout.SOUTH);
		Container okArea = new Container();
		okArea.setLayout(new FlowLayout());
		JButton okbut = new JButton("Ok");
		okArea.add(okbut);
		okbut.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Hiding rather than disposing keeps the dialog intact, so its owner can show the
				// same instance again.
				setVisible(false);
				
			}
		});
		pane.add(textPanel,BorderLayout.CENTER);
		pane.add(okArea,BorderLayout.SOUTH);
		// A fixed size is set instead of packing, so the dialog does not grow or shrink with its
		// content.
		setSize(500, 250);
	}

}
