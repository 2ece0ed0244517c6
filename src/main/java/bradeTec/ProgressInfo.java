package bradeTec;

/**
 * Receives the progress of a load, also from the loader threads.
 */
public interface ProgressInfo {
	public void setProgressInfo(int done, int total);
}
