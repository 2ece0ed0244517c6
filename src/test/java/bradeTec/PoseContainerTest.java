/*
 * Writes ten rows of two images named walkNNx.png. It loads them as 2 poses of 5 rows and checks
 * picking by index and by angle for plain, reversed and full turn X ranges. It also checks that a
 * missing file stops the load, and that generated test images cover a full turn.
 */
package bradeTec;

import static bradeTec.TestImages.id;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PoseContainerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	
	/**
	 * Counted under a lock, as the load may report from several threads.
	 */
	private int reports = 0;
	private ProgressInfo progress = new ProgressInfo() {
		@Override
		public synchronized void setProgressInfo(int done, int total) {
			reports++;
			// The total is the 10 rows of the set.
			assertEquals(10, total);
		}
	};
	
	// 2 poses of 5 rows make 10 rows, so the row numbers have two digits: walk01a.png..walk10b.png.
	private File writeSet() throws IOException {
		for (int row = 1; row <= 10; row++) {
			for (int col = 0; col < 2; col++) {
				// Colour ids run row by row: walk09b is (9-1)*2 + 1 = 17.
				TestImages.write(tmp.getRoot(), String.format("walk%02d%c.png", row, 'a'+col), (row-1)*2+col);
			}
		}
		return tmp.getRoot();
	}

	@Test
	public void loadsTheNamedFilesAndPicksThemByAngle() throws Throwable {
		PoseContainer poses = new PoseContainer();
		poses.loadImages(writeSet(), "walk", ".png", 2, 5, 2, progress);
		assertTrue(reports > 0);
		assertEquals(2, poses.countPoses());
		// Pose 1, X 3, Y 1 is row 9, column b.
		assertEquals(17, id(poses.getImage(1, 3, 1, null)));
		
		poses.setXAngles(0, 80);
		poses.setYAngles(-45, 45);
		// Five X images from 0 to 80 are 80 / 4 = 20 apart.
		assertEquals(20, poses.getAngleStepX(), 0);
		// X 40 is step 2 of pose 1, which is row 5 + 2 + 1 = 8, and Y -45 is column a, giving id
		// (8-1)*2 = 14.
		assertEquals(14, id(poses.getImageA(1, 40, -45, null)));
		// Past the end of a range stays on the last image.
		assertEquals(9, id(poses.getImageA(0, 200, 90, null)));
		
		poses.setXAngles(80, 0);
		// Reversed, X 0 is the last step: row 5, column a, id 8.
		assertEquals(8, id(poses.getImageA(0, 0, -45, null)));
		
		// A full turn from 90: 20 lies 290 on, in the last fifth.
		poses.setXAngles(90, 90);
		assertEquals(72, poses.getAngleStepX(), 0);
		assertEquals(8, id(poses.getImageA(0, 20, -45, null)));
		// 100 lies 10 past 90, inside the first 72 degree fifth, so row 1, column a, id 0.
		assertEquals(0, id(poses.getImageA(0, 100, -45, null)));
	}
	
	@Test
	public void aMissingFileEndsTheLoad() throws Throwable {
		// Deletes the image of row 7, column b, part of the second pose.
		new File(writeSet(), "walk07b.png").delete();
		try {
			new PoseContainer().loadImages(tmp.getRoot(), "walk", ".png", 2, 5, 2, progress);
			fail();
		} catch (IOException e) {
			assertEquals("Cannot read file: walk07b.png", e.getMessage());
		}
	}
	
	@Test
	public void testImagesShowTheirPoseAndAngles() throws Throwable {
		PoseContainer poses = new PoseContainer();
		poses.loadTestImages(2, 12, 3);
		assertEquals(2, poses.countPoses());
		assertTrue(poses.fullRotateX());
		assertEquals(60, poses.getAngleStepY(), 0);
		// X step is 360 / 12 = 30, so 330 is step 11, and Y 60 is the third of three steps of 60.
		assertArrayEquals(TestImages.pixels(poses.new DebugImage(poses.getCache(), 1, 11, 2).getImage(null)),
				TestImages.pixels(poses.getImageA(1, 330, 60, null)));
		// Stepping once round the full turn shows each of the 12 images.
		Set shown = new HashSet();
		// Twelve steps of 30 cover the turn. The set holds the Image objects themselves, so 12
		// entries means 12 distinct images.
		for (float x = 0; x < 360; x += poses.getAngleStepX()) {
			shown.add(poses.getImageA(0, x, 0, null));
		}
		assertEquals(12, shown.size());
	}
}
