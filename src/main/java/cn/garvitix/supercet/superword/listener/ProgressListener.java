/*
 * Callback that receives a progress value as an int.
 */
package cn.garvitix.supercet.superword.listener;

public interface  ProgressListener {
   public void updateProgress(int progress);
}
