/*
 * Builds PoseContainer2 sets of several grid shapes from files whose pixel colour is their id. It
 * checks the progress count, picking by index and by angle, and the effect of the pose flags. It
 * also checks that an unreadable file stops loadImages with an IOException.
 */
package bradeTec;

import static bradeTec.TestImages.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PoseContainer2Test {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	
	/**
	 * Keeps the last done count reported; after a full load it equals the number of files.
	 */
	private int lastDone = 0;
	private ProgressInfo progress = new ProgressInfo() {
		@Override
		public void setProgressInfo(int done, int total) {
			lastDone = done;
		}
	};
	
	/**
	 * Ids run from firstId upward, each in its own file imgN.png.
	 */
	private List files(int firstId, int count) throws IOException {
		List files = new ArrayList();
		for (int i = firstId; i < firstId+count; i++) {
			files.add(TestImages.write(tmp.getRoot(), "img"+i+".png", i));
		}
		return files;
	}

	@Test
	public void posesOfDifferentGridsPickTheirImages() throws Throwable {
		PoseContainer2 grid = new PoseContainer2();
		grid.addPose(2, 3, files(0, 6), new PoseContainer2.PoseFlags(false, false, true, false));
		grid.addPose(1, 4, files(6, 4), new PoseContainer2.PoseFlags(true, false, true, false));
		grid.addPose(4, 1, files(10, 4), new PoseContainer2.PoseFlags(false, false, false, true));
		grid.loadImages(progress);
		// 6 + 4 + 4 = 14 files loaded in all.
		assertEquals(14, lastDone);
		assertEquals(3, grid.countPoses());
		// Ids 0 to 5 in a 2 by 3 grid: index 1, 1 gives 1*3 + 1 = 4.
		assertEquals(4, id(grid.getImage(0, 1, 1, null)));
		assertEquals(8, id(grid.getImage(1, 2, 0, null)));
		// Columns a full turn in steps of 120, rows -90..90.
		assertEquals(120, grid.getAngleStepX(0), 0);
		// 250 lies in the third 120 degree column and 45 in the upper of the two rows, giving 1*3
		// + 2 = 5.
		assertEquals(5, id(grid.getImageA(0, 250, 45, null)));
		// An angle of 0 on the border of the two rows picks the upper row: 1*3 + 0 = 3.
		assertEquals(3, id(grid.getImageA(0, 0, 0, null)));
		// Reversed columns start with the last.
		assertEquals(9, id(grid.getImageA(1, 0, 0, null)));
		// A full turn of rows starts at -90 too.
		assertEquals(10, id(grid.getImageA(2, 0, -90, null)));
	}
	
	@Test
	public void anUnreadableFileEndsTheLoad() throws Throwable {
		List poseFiles = files(0, 3);
		File bad = new File(tmp.getRoot(), "bad.png");
		FileWriter out = new FileWriter(bad);
		out.write("no image");
		out.close();
		poseFiles.add(bad);
		PoseContainer2 grid = new PoseContainer2();
		grid.addPose(2, 2, poseFiles, new PoseContainer2.PoseFlags(false, false, true, false));
		try {
			// The fourth file of the 2 by 2 grid cannot be read, so the load throws an IOException
			// naming it.
			grid.loadImages(progress);
			fail();
		} catch (IOException e) {
			assertEquals("Cannot read file: bad.png", e.getMessage());
		}
	}
}
