/*
 * Keeps poses whose images lie in one shared file list, each pose a block of rows by columns with
 * its own direction and full-turn flags. addPose appends a pose and its File entries; loadImages
 * then loads every entry into one CachedImage array sharing an ImageCache, using a small pool of
 * threads. getImage and getImageA map a pose plus indexes or angles to a slot in that array, so
 * they need loadImages to have run. Angle ranges are fixed at X 0 to 0 and Y -90 to 90, and the
 * angle setters change nothing.
 */
package bradeTec;

import java.awt.Image;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PoseContainer2 {
	
	public static class PoseFlags {
		boolean reversedCol;
		boolean reversedRow;
		boolean fullRotCol;
		boolean fullRotRow;
		
		public PoseFlags(boolean reversedCol, boolean reversedRow,
				boolean fullRotCol, boolean fullRotRow) {
			this.reversedCol = reversedCol;
			this.reversedRow = reversedRow;
			this.fullRotCol = fullRotCol;
			this.fullRotRow = fullRotRow;
		}
		
		public PoseFlags(PoseFlags flags) {
			this(flags.reversedCol, flags.reversedRow, flags.fullRotCol, flags.fullRotRow);
		}
	}
	
	/**
	 * startImage is the offset of the pose's first file in the shared list and countImages its
	 * file count.
	 */
	static class PoseInfo extends PoseFlags {
		public int startImage;
		public int countImages;
		public int rows;
		public int cols;
		
		public PoseInfo(PoseFlags flags, int startImage, int countImages, int rows, int cols) {
			super(flags);
			this.startImage = startImage;
			this.countImages = countImages;
			this.rows = rows;
			this.cols = cols;
		}		
	}

	List poses = null;
    List imageFileNames = null;
	private ImageCache cache;
	private CachedImage [] images = null;
	
	/**
	 * Loads one file into its array slot on its own thread; a failure is kept rather than thrown
	 * so the loading loop can read it after join.
	 */
	public class LoadImageThread implements Runnable {
		private int index;
		private Throwable exception;
		private File file;
		private ImageCache cache;
		
		Thread thread = null;
		
		/**
		 * Each call makes a fresh Thread, since a Java thread cannot be started twice.
		 */
		public void start(int index, File file, ImageCache cache) {
			thread = new Thread(this);
			this.index = index;
			this.exception = null;
			this.file = file;
			this.cache = cache;
			thread.start();
		}
		public void restart() {
			exception = null;
			thread = new Thread(this);
			thread.start();
		}
		
		/**
		 * A loader that was never started has no thread, so joining it returns at once.
		 */
		public void join() throws InterruptedException {
			if (this.thread != null)
				this.thread.join();
		}
		
		@Override
		public void run() {
			try {
				// Slots already loaded are skipped, which lets a repeated pass load only what is
				// still missing.
				if (images[index] == null) {
					images[index] = new CachedImage(cache, file);
				}
			} catch (Throwable e) {
				exception = e;
			}
		}
		
		public boolean isExceptional() {
			if (exception != null) return true;return false;
		}
		
		public Throwable getException() {
			return exception;
		}
	}
	
	void addPose(int rows, int cols, List imageFileNames, PoseFlags flags) {
		if (this.imageFileNames == null) {
			this.imageFileNames = new ArrayList();
		}
		if (poses == null) {
			poses = new ArrayList();
		}
		// The new pose starts where the list currently ends: a first pose of 12 files starts at 0,
		// the next one at 12. Entries must be File objects, as loadImages casts them.
		poses.add(new PoseInfo(flags,
				this.imageFileNames.size(),
				imageFileNames.size(),
				rows, cols));
		this.imageFileNames.addAll(imageFileNames);
	}
	
	public void loadImages(ProgressInfo progressInfo) throws Throwable {
		Runtime rt = Runtime.getRuntime();
		
		// Heap the JVM can still use: growth room up to the maximum plus free space in the current
		// heap, which becomes the cache budget.
		long availMemory = rt.maxMemory() - rt.totalMemory()+rt.freeMemory();
		
		int processors = rt.availableProcessors();
		int threads = processors+2;
		int totalCnt = imageFileNames.size();
		cache =  new ImageCache(totalCnt, availMemory);
		
		images = new CachedImage[totalCnt];

		
		// after a failed load the whole pass is repeated with one thread fewer
		for (boolean rep=true;rep;) {
			rep = false;
			LoadImageThread [] activeThreads = new LoadImageThread[threads];
			for (int i = 0; i<threads;i++) {
				activeThreads[i] = new LoadImageThread();
			}
			
			
			int idx = 0;
		    Iterator iter = imageFileNames.iterator();		    
		    int threadIdx = 0;
		    int running = threads;
		    // Round-robin over the slots: each visit joins that loader, then hands it the next
		    // file. running starts at the thread count because every slot is joined once before
		    // its first file; it rises with each start, and the loop ends when no file is left and
		    // none is running.
		    while (iter != null && iter.hasNext() || running > 0) {
		    	LoadImageThread loader = activeThreads[threadIdx];
		    	threadIdx = (threadIdx+1) % threads;
		    	if (loader == null) continue;
		    	loader.join();
		    	if (loader.isExceptional()) {
		    		Throwable error = loader.getException();
		    		if (threads > 1) {
		    			// With more than one thread a failure stops new files being handed out;
		    			// the remaining loaders finish and the pass repeats. With a single thread
		    			// the error is thrown.
		    			iter = null;
		    			rep = true;
		    			running--;
		    			continue;
		    		}		    		
		    		else throw error;
		    	}
		    	running--;
		    	if (iter != null && iter.hasNext()) {
		    		File f = (File)iter.next();		    	
			    	loader.start(idx++, f, cache);
		    		running++;
		    	}
		    	
		    	// progressInfo is used without a null check; idx counts files handed out, not
		    	// files finished.
		    	progressInfo.setProgressInfo(idx, totalCnt);
		    }
			if (rep) threads--;
		}
	}
	public Image getImage(int pose, int rotX, int rotY, ImageLoadNotify ntf) throws Throwable {
		PoseInfo posedef = (PoseInfo)poses.get(pose);
		// Row-major within the pose: startImage 10, 4 columns, row 2, column 1 give 10+8+1 = 19.
		int index = posedef.startImage+posedef.cols*rotY+rotX;
		return images[index].getImage(ntf);
	}
	public int countPoses() {
		return poses.size();
	}
	
	public int countRotX(int pose) {
		PoseInfo posedef = (PoseInfo)poses.get(pose);
		return posedef.cols;
	}
	public int countRotY(int pose) {
		PoseInfo posedef = (PoseInfo)poses.get(pose);
		return posedef.rows;
	}
	
	public void setXAngles(float from, float to) {
	}
	
	public void setYAngles(float from, float to) {
	}
	
	public float getRotYStartAngle() {
		return -90.0f;
	}	
	
	public float getRotYEndAngle() {
		return 90.0f;
	}
	
	public float getRotXStartAngle() {
		return 0.0f;
	}
	
	public float getRotXEndAngle() {
		return 0.0f;
	}	
	
	
	public Image getImageA(int pose, float xrot, float yrot, ImageLoadNotify ntf) throws Throwable {
		
		PoseInfo pinfo = (PoseInfo)poses.get(pose);
		
		float relx;
		// Full turn: the angle is shifted by the start and wrapped into 0..360 before becoming a
		// fraction; otherwise the fraction of the fixed range is clamped below 1, e.g. Y 0 degrees
		// over -90..90 with 5 rows gives 0.5 and row 2.
		if (pinfo.fullRotCol) {
			xrot -= getRotXStartAngle();
			xrot -= Math.floor(xrot/360.0f)*360.0;			
			relx = xrot / 360.0f;
		} else {
			relx= (xrot - getRotXStartAngle())/(getRotXEndAngle() - getRotXStartAngle());
			if (relx <0.0f) relx = 0.0f;
			if (relx >=1.0f) relx = 0.9999999f;
		}
		float rely;
		if (pinfo.fullRotRow) {
			yrot -= getRotYStartAngle();
			yrot -= Math.floor(yrot/360.0f)*360.0;
			rely = yrot / 360.0f;
		} else {
			rely = (yrot- getRotYStartAngle())/(getRotYEndAngle() - getRotYStartAngle());
			if (rely < 0.0f) rely = 0.0f;
			if (rely >=1.0f) rely = 0.9999999f;
		}
		int irotx = (int)Math.floor(relx*pinfo.cols);
		int iroty = (int)Math.floor(rely*pinfo.rows);	

		// Reversed flags mirror the index, so 0 becomes count-1.
		if (pinfo.reversedCol) {
			irotx = pinfo.cols - 1 - irotx;
		}
		if (pinfo.reversedRow) {
			iroty = pinfo.rows - 1 - iroty;
		}
		
		return getImage(pose,irotx,iroty, ntf);
	}
	public boolean fullRotateX(int pose) {
		PoseInfo pinfo = (PoseInfo)poses.get(pose);
		return pinfo.fullRotCol;
	}
	
	public boolean fullRotateY(int pose) {
		PoseInfo pinfo = (PoseInfo)poses.get(pose);
		return pinfo.fullRotRow;
	}
	
	public float getAngleStepX(int pose) {
		float angleRange = 360.0f;
		if (!fullRotateX(pose)) {
			angleRange = getRotXEndAngle() - getRotXStartAngle();
		}
		// With fewer than two images the whole range is returned as one step.
		return countRotX(pose) < 2 ? angleRange : angleRange / (countRotX(pose));
	}
	
	public float getAngleStepY(int pose) {		
		float angleRange = 360.0f;
		if (!fullRotateY(pose)) {
			angleRange = getRotYEndAngle() - getRotYStartAngle();
		}	
		return countRotY(pose) < 2 ? angleRange : angleRange / (countRotY(pose));
	}
	
	public boolean freeSomeMemory() {
		return cache.freeSomeMemory();
	}
	
	public ImageCache getCache() {
		return cache;
	}
	public long size() {
		return 0;
	}
}
