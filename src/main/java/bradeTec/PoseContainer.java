/*
 * Holds a grid of pose images indexed by pose, X-rotation step and Y-rotation step, loads them
 * from numbered files with several threads into one shared ImageCache, and maps viewing angles to
 * the matching stored image. loadImages or loadTestImages must run first: they allocate the image
 * array, the cache and the grid sizes that every lookup and count uses. setXAngles and setYAngles
 * store each range in ascending order plus a reverse flag, and getImageA turns an angle into a
 * fraction of that range and then into an index. Equal start and end angles mean a full 360-degree
 * turn on that axis.
 */
package bradeTec;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

public class PoseContainer {
	private CachedImage [] images = null;
	private int imagesInRotX = 0;
	private int imagesInRotY = 0;
	private float rotXStartAngle = 0.0f;
	private float rotXEndAngle = 0.0f;
	private float rotYStartAngle = 0.0f;
	private float rotYEndAngle = 0.0f;
	private boolean reverseX = false;
	private boolean reverseY = false;
	private ImageCache cache = null;
	
	/**
	 * Loads the share of slots whose flat index leaves remainder loadPos when divided by loadDiv,
	 * so loadDiv loaders running side by side cover every slot once. A failure is kept in
	 * exception instead of thrown, so the caller can read it after join.
	 */
	private class CoreLoader implements Runnable {
		private Throwable exception=null;
		private String baseName;
		private String ext;
		private ImageCache cache;
		private int rotXtot;
		private int rotYcnt;
		private int loadPos;
		private int loadDiv;
		private String zeroes;
		private ProgressInfo progressInfo;
		private File path;
		/**
		 * volatile so a stop() call from the joining thread is seen by the loop without further
		 * locking.
		 */
		private volatile boolean stopNow = false;
	
		@Override
		public void run() {
			exception = null;
			try {
				for (int i=0;i<rotXtot;i++) {
					for (int j=0;j<rotYcnt;j++) {
						if (stopNow) return;
						// Matches getImage: i already combines pose and X step
						// (pose*rotXcnt+rotX), so idx = (pose*rotXcnt+rotX)*rotYcnt+rotY.
						int idx = i*rotYcnt+j;
						String indexStr = Integer.toString(i+1);
						// Pads the 1-based X number to the width of the largest one: with 24 X
						// entries zeroes is "00", i=4 gives "5" and then "05", and j=1 adds 'b',
						// giving baseName + "05b" + ext.
						if (indexStr.length() < zeroes.length()) {
							indexStr = zeroes.substring(indexStr.length())+indexStr;
						}
						String name = baseName+indexStr+Character.toString((char)('a'+j))+ext;
						if (idx % loadDiv == loadPos) {							
							// Slots already filled are skipped, so running a loader a second time
							// only loads what the first run missed.
							if (images[idx] == null) {
								File fname = new File(path, name);
								if (!fname.canRead()) {
									throw new IOException("Cannot read file: "+fname.getName());
								}
								images[idx] = new CachedImage(cache,fname);
								if (progressInfo != null) {
									// Progress counts whole X rows, not single images; only a
									// loader given a ProgressInfo reports.
									progressInfo.setProgressInfo(i, rotXtot);
								}
							}
						}
					}					
				}
			} catch (Throwable e) {
				e.printStackTrace();
				exception = e;
			}		
		}
		
		public CoreLoader(String _baseName, 
                          String _ext, 
                          ImageCache _cache, 
                          int _rotXtot, 
                          int _rotYcnt,
                          int _loadPos,
                          int _loadDiv,
                          String _zeroes,
                          ProgressInfo _progressInfo, 
                          File _path) {
			baseName = _baseName;
			ext = _ext;
			cache = _cache;
			rotXtot = _rotXtot;
			rotYcnt = _rotYcnt;
			loadPos = _loadPos;
			loadDiv = _loadDiv;
			zeroes = _zeroes;
			progressInfo = _progressInfo;
			path = _path;
		}
		
		void setProgress(ProgressInfo dlg) {
			progressInfo = dlg;
		}		
		
		public Throwable getException() {
			return exception;
		}
		
		public void stop() {
			stopNow = true;
		}
	}
	
	/**
	 * Starts one loader per processor plus one, then joins them in order; the first error that is
	 * not an OutOfMemoryError stops and joins the loaders not yet joined and is rethrown.
	 */
	public void loadImages(File path, String baseName, String ext, int poses, int rotXcnt, int rotYcnt, ProgressInfo progressInfo) throws Throwable {
		int totalCnt = poses*rotXcnt*rotYcnt;
		images = new CachedImage[totalCnt];
		int rotXtot = poses*rotXcnt;
		String maxStr = Integer.toString(rotXtot);
		int zeroesLen = maxStr.length();
		String zeroes = "";
		for (int i=0;i<zeroesLen;i++) {
			zeroes += "0";
		}
		Runtime rt = Runtime.getRuntime();
		// Heap still obtainable: what the heap may still grow by (max minus current total) plus
		// what is free in the current heap; this budget sizes the cache.
		long availMemory = rt.maxMemory() - rt.totalMemory()+rt.freeMemory();
		cache =  new ImageCache(totalCnt, availMemory);
				
		int threads = Runtime.getRuntime().availableProcessors()+1;		
		Thread[] threadArr = new Thread[threads];
		CoreLoader[] loaderArr = new CoreLoader[threads];
		
		for (int i=0;i<threads;i++) {
			threadArr[i] = new Thread(loaderArr[i] = 
				new CoreLoader(baseName,ext,cache,rotXtot,rotYcnt,
							i ,threads,zeroes,i==0?progressInfo:null,path));
			threadArr[i].start();
		}
		for (int i=0;i<threads;i++) {
			threadArr[i].join();
			Throwable loadError = loaderArr[i].getException();
			// An OutOfMemoryError is not fatal here; that loader is retried below on this thread
			// once no other loader is running.
			if (loadError != null && !loadError.getClass().equals(OutOfMemoryError.class)) {
				for (int j=i+1;j<threads;j++) {
					loaderArr[j].stop();
					threadArr[j].join();
				}
				throw loadError;
			}
		}		
		// loaders that ran out of memory are run again one by one on this thread
		for (int i=0;i<threads;i++) {
			Throwable loadError = loaderArr[i].getException();
			if (loadError != null) {
				// The retry reports progress even when this loader was not the one first given the
				// ProgressInfo.
				loaderArr[i].setProgress(progressInfo);
				loaderArr[i].run();
				if ((loadError= loaderArr[i].getException())!=null) {
					throw loadError;
				}
			}
		}
		
		imagesInRotX = rotXcnt;
		imagesInRotY = rotYcnt;
	}
	
	/**
	 * Test image built without a file: createImage draws a 300x400 canvas labelled with its pose
	 * and angle indexes.
	 */
	class DebugImage extends CachedImage {
		private int angleX,angleY;
		private int pose;
		
		public DebugImage(ImageCache cache, int pose, int angleX, int angleY) throws Throwable {
			super(cache, null);
			this.angleX = angleX;
			this.angleY = angleY;
			this.pose = pose;
		}
		
		@Override
		Image createImage(ImageLoadNotify obs) throws Throwable {
			BufferedImage img = new BufferedImage(300,400, BufferedImage.TYPE_3BYTE_BGR); 
			Graphics2D g = img.createGraphics();
			g.setColor(new Color(200,180,160));			
			g.fillRect(0, 0, 300, 400);
			g.setColor(Color.BLACK);
			g.drawString("Pose:   "+Integer.toString(pose)+", AngleX: "+Integer.toString(angleX)+", AngleY: "+Integer.toString(angleY), 20, 20);
			return img;
		}
	}
	
	public void loadTestImages(int poses, int rotXcnt, int rotYcnt) throws Throwable {
		int totalCnt = poses*rotXcnt*rotYcnt;
		images = new CachedImage[totalCnt];
		int rotXtot = poses*rotXcnt;
		cache = new ImageCache(totalCnt, Runtime.getRuntime().totalMemory());		
		for (int i=0;i<rotXtot;i++) {
			for (int j=0;j<rotYcnt;j++) {
				int idx = i*rotYcnt+j;
				// i splits into pose i/rotXcnt and X step i%rotXcnt; with rotXcnt 12, i=14 is pose
				// 1, X step 2.
				images[idx] = new DebugImage(cache,i/rotXcnt, i % rotXcnt, j);
			}
		}
		imagesInRotX = rotXcnt;
		imagesInRotY = rotYcnt;
		
		
		// Equal X angles make the X axis a full turn; Y spans -60 to 60 degrees.
		setXAngles(0.0f, 0.0f);
		setYAngles(-60.0f,60.0f);
	}	
	
	public Image getImage(int pose, int rotX, int rotY, ImageLoadNotify ntf) throws Throwable {
		
		// Example: with 12 X steps and 3 Y steps, pose 1, rotX 2, rotY 1 give (12+2)*3+1 = 43.
		int idx = (pose*imagesInRotX+rotX)*imagesInRotY+rotY;
		return images[idx].getImage(ntf);
	}
	
	public int countPoses() {
		return images.length /(imagesInRotX * imagesInRotY);
	}
	public int countRotX() {
		return imagesInRotX;
	}
	public int countRotY() {
		return imagesInRotY;
	}
	public void setXAngles(float from, float to) {
		// A descending range is stored ascending with the reverse flag set; equal negative angles
		// also set it, so (-10,-10) keeps start=end=-10 but mirrors the full-turn image order.
		if ((from > to) || ((from == to) && (from < 0.0f))) {
			reverseX = true;
			rotXStartAngle = to;
			rotXEndAngle = from;
		} else {
			reverseX = false;
			rotXStartAngle = from;
			rotXEndAngle = to;
		}
	}
	
	public void setYAngles(float from, float to) {
		if ((from > to) || ((from == to) && (from < 0.0f))) {
			reverseY = true;
			rotYStartAngle = to;
			rotYEndAngle = from;
		} else {
			reverseY = false;
			rotYStartAngle = from;
			rotYEndAngle = to;
		}
	}
	
	public float getRotXStartAngle() {
		return rotXStartAngle;
	}
	
	public float getRotXEndAngle() {
		return rotXEndAngle;
	}	
	
	public float getRotYStartAngle() {
		return rotYStartAngle;
	}	
	
	public float getRotYEndAngle() {
		return rotYEndAngle;
	}
	
	public Image getImageA(int pose, float xrot, float yrot, ImageLoadNotify ntf) throws Throwable {
		
		float relx;
		// Full turn: the angle is shifted by the start and wrapped into 0..360, e.g. start 0 and
		// xrot -30 become 330, relx 0.9167, and with 12 images index 11.
		if (rotXStartAngle == rotXEndAngle) {
			xrot -= rotXStartAngle;
			xrot -= Math.floor(xrot/360.0f)*360.0;			
			relx = xrot / 360.0f;
		} else {
			relx= (xrot - rotXStartAngle)/(rotXEndAngle - rotXStartAngle);
			if (relx <0.0f) relx = 0.0f;
			// Clamping below 1 keeps floor(relx*count) at most count-1; with -60..60 and 3 images,
			// 0 degrees gives 0.5 and index 1, while 60 degrees gives index 2.
			if (relx >=1.0f) relx = 0.9999999f;
		}
		float rely;
		if (rotYStartAngle == rotYEndAngle) {
			yrot -= rotYStartAngle;
			yrot -= Math.floor(yrot/360.0f)*360.0;
			rely = yrot / 360.0f;
		} else {
			rely = (yrot- rotYStartAngle)/(rotYEndAngle - rotYStartAngle);
			if (rely < 0.0f) rely = 0.0f;
			if (rely >=1.0f) rely = 0.9999999f;
		}
		int irotx = (int)Math.floor(relx*imagesInRotX);
		int iroty = (int)Math.floor(rely*imagesInRotY);	

		// Reversal mirrors the index, so 0 becomes count-1.
		if (reverseX) {
			irotx = imagesInRotX - 1 - irotx;
		}
		if (reverseY) {
			iroty = imagesInRotY - 1 - iroty;
		}
		
		return getImage(pose,irotx,iroty, ntf);
	}
	public boolean fullRotateX() {
		if (rotXStartAngle == rotXEndAngle) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean fullRotateY() {
		if (rotYStartAngle == rotYEndAngle) {
			return true;
		} else {
			return false;
		}
	}
	
	public float getAngleStepX() {
		float angleRange = 360.0f;
		int steps = imagesInRotX;
		if (rotXStartAngle != rotXEndAngle) {
			angleRange = rotXEndAngle - rotXStartAngle;
			// The ends of the range fall on the first and last image, so -60..60 with 3 images
			// steps 60. A full turn ends where it starts, so 12 images step 30.
			steps--;
		}
		// With one image the range case leaves zero steps, so the whole range is returned instead
		// of dividing by zero.
		return steps < 1 ? angleRange : angleRange / steps;
	}
	
	public float getAngleStepY() {		
		float angleRange = 360.0f;
		int steps = imagesInRotY;
		if (rotYStartAngle != rotYEndAngle) {
			angleRange = rotYEndAngle - rotYStartAngle;
			steps--;
		}	
		return steps < 1 ? angleRange : angleRange / steps;
	}
	
	public boolean freeSomeMemory() {
		return cache.freeSomeMemory();
	}
	
	public ImageCache getCache() {
		return cache;
	}
	public long size() {
		return images.length;
	}
}
