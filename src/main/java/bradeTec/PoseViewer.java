/*
 * Builds the viewer window with a Help menu and a progress bar, then loads the pose set named by
 * the arguments on a separate thread, so the bar can update while files are read. When the load
 * ends, the event thread either swaps the bar for the view or shows the error and exits. The arrow
 * and page keys change pose, rotX and rotY and repaint. Painting asks the loaded container for the
 * image at those angles and passes this frame as the notify, so a dropped image is made again in
 * the background and imageLoaded repaints.
 */
package bradeTec;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * The main frame: loads the pose set named by the arguments off the event thread, then shows
 * the image of the current pose and angles, turned with the keys.
 */
public class PoseViewer extends JFrame implements ProgressInfo, ImageLoadNotify {

	private static final long serialVersionUID = -6403514958210950377L;

	// One of the two is set once its load is done.
	private PoseContainer poses = null;
	private PoseContainer2 grid = null;
	private int pose = 0;
	private float rotX;
	private float rotY;
	private AboutDlg aboutDlg = null;
	private JProgressBar progress = new JProgressBar();
	
	JComponent view = new JComponent() {
		private static final long serialVersionUID = 2840118353208604539L;

		@Override
		protected void paintComponent(Graphics g) {
			// Errors while getting the image are printed, not thrown, so a failed image leaves the
			// view blank instead of breaking the paint.
			try {
				Image image = currentImage();
				// Null while the image is loaded again; imageLoaded repaints.
				if (image != null) {
					// Centres the image: in a 500 wide view a 10 wide image starts at (500-10)/2 =
					// 245. An image wider than the view gets a negative offset and is cut equally
					// on both sides.
					g.drawImage(image, (getWidth()-image.getWidth(null))/2, (getHeight()-image.getHeight(null))/2, null);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	};
	
	public PoseViewer(final String[] args) {
		super("Pose Viewer");
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		JMenuBar menuBar = new JMenuBar();
		JMenu help = new JMenu("Help");
		JMenuItem about = new JMenuItem("About");
		about.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Made once, then only shown again.
				if (aboutDlg == null) {
					aboutDlg = new AboutDlg(PoseViewer.this);
				}
				aboutDlg.setVisible(true);
			}
		});
		help.add(about);
		menuBar.add(help);
		setJMenuBar(menuBar);
		view.setFocusable(true);
		view.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				turn(e.getKeyCode());
			}
		});
		progress.setStringPainted(true);
		getContentPane().add(progress, BorderLayout.NORTH);
		setSize(500, 550);
		// setProgressInfo hands each update back through invokeLater, so the bar repaints while
		// this thread loads.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					load(args);
				} catch (final Throwable e) {
					e.printStackTrace();
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							// A null message falls back to toString, which at least names the
							// exception class.
							JOptionPane.showMessageDialog(PoseViewer.this, e.getMessage() != null ? e.getMessage() : e.toString(),
									"Pose Viewer", JOptionPane.ERROR_MESSAGE);
							// The dialog is modal, so the program ends only once it is closed.
							System.exit(1);
						}
					});
					// Returning here keeps the view from being shown for a set that failed to
					// load.
					return;
				}
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						// The frame is already visible, so validate lays out the swapped
						// component, and requestFocusInWindow lets the view's key listener get the
						// keys.
						getContentPane().remove(progress);
						getContentPane().add(view, BorderLayout.CENTER);
						validate();
						view.requestFocusInWindow();
						repaint();
					}
				});
			}
		}).start();
	}
	
	/**
	 * With no arguments it loads generated test images. "-grid rows cols folder..." makes one pose
	 * per folder. Any other first argument is a folder, followed by a prefix, a suffix, three
	 * counts and four optional angles for PoseContainer.loadImages. Each branch sets the start
	 * angles before it stores the container.
	 */
	private void load(String[] args) throws Throwable {
		if (args.length == 0) {
			PoseContainer test = new PoseContainer();
			test.loadTestImages(2, 12, 3);
			startAt(test.getRotXStartAngle(), test.getRotYStartAngle());
			poses = test;
		} else if (args[0].equals("-grid")) {
			// Missing or non-numeric values throw here and end in the error dialog.
			int rows = Integer.parseInt(args[1]);
			int cols = Integer.parseInt(args[2]);
			PoseContainer2 set = new PoseContainer2();
			for (int i = 3; i < args.length; i++) {
				File[] files = new File(args[i]).listFiles();
				// listFiles gives null when the path is not a folder or cannot be read.
				if (files == null) {
					throw new IOException("Cannot read folder: "+args[i]);
				}
				// File order is name order, so img10.png sorts before img2.png. Names need equal
				// widths of digits to keep their numeric order.
				Arrays.sort(files);
				// Columns are a full turn.
				set.addPose(rows, cols, Arrays.asList(files), new PoseContainer2.PoseFlags(false, false, true, false));
			}
			set.loadImages(this);
			startAt(set.getRotXStartAngle(), set.getRotYStartAngle());
			grid = set;
		} else {
			PoseContainer set = new PoseContainer();
			set.loadImages(new File(args[0]), args[1], args[2], Integer.parseInt(args[3]),
					Integer.parseInt(args[4]), Integer.parseInt(args[5]), this);
			// The angles are read only when all four are given; with 7 to 9 arguments the extra
			// ones are ignored.
			if (args.length >= 10) {
				set.setXAngles(Float.parseFloat(args[6]), Float.parseFloat(args[7]));
				set.setYAngles(Float.parseFloat(args[8]), Float.parseFloat(args[9]));
			}
			startAt(set.getRotXStartAngle(), set.getRotYStartAngle());
			poses = set;
		}
	}
	
	private void startAt(float x, float y) {
		rotX = x;
		rotY = y;
	}
	
	/**
	 * The grid is asked first. Before either load finishes this gives null and nothing is drawn.
	 */
	private Image currentImage() throws Throwable {
		if (grid != null) return grid.getImageA(pose, rotX, rotY, this);
		if (poses != null) return poses.getImageA(pose, rotX, rotY, this);
		return null;
	}
	
	private void turn(int key) {
		switch (key) {
		case KeyEvent.VK_LEFT:
		case KeyEvent.VK_RIGHT:
			// Each press moves one angle step. The container picks the image for the new angle,
			// and nothing here wraps or clamps it.
			float stepX = grid != null ? grid.getAngleStepX(pose) : poses.getAngleStepX();
			rotX += key == KeyEvent.VK_RIGHT ? stepX : -stepX;
			break;
		case KeyEvent.VK_UP:
		case KeyEvent.VK_DOWN:
			float stepY = grid != null ? grid.getAngleStepY(pose) : poses.getAngleStepY();
			rotY += key == KeyEvent.VK_UP ? stepY : -stepY;
			break;
		case KeyEvent.VK_PAGE_DOWN:
			// Clamps to the last pose: with 2 poses, Page Down at pose 1 gives min(2, 1) = 1.
			pose = Math.min(pose+1, (grid != null ? grid.countPoses() : poses.countPoses())-1);
			break;
		case KeyEvent.VK_PAGE_UP:
			pose = Math.max(pose-1, 0);
			break;
		// Other keys return before the repaint.
		default:
			return;
		}
		view.repaint();
	}

	@Override
	public void setProgressInfo(final int done, final int total) {
		// Loader threads call this, so the bar is changed on the event thread.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				progress.setMaximum(total);
				progress.setValue(done);
			}
		});
	}

	@Override
	public void imageLoaded(Image image) {
		// Runs on the thread that made the image again. The new paint asks for the image once more
		// and now gets it.
		view.repaint();
	}

	public static void main(String[] args) {
		new PoseViewer(args).setVisible(true);
	}
}
