/*
 * Plays one pronunciation clip, from an http URL or a local file, through a single static
 * MediaPlayer shared by a singleton controller. startAudio resets the player, sets the source and
 * prepares it asynchronously; the prepared callback starts playback. When progress is enabled,
 * that callback also starts a Timer that posts MSG_CURRENT_TIME to the handler every second. The
 * completion listener replays the clip until it has sounded three times. The timer needs a
 * handler, which only getInstance(context, handler) supplies, and only when that call creates the
 * singleton. releaseAudio and releaseMedia end both the player and the singleton.
 */
package cn.garvitix.supercet.superword.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Mp3播放控制器
 */
public class Mp3AudioController {
    private Context mContext = null;
	/**
	 * Static and shared by every caller; releaseAudio, releaseMedia and a playback error null it, and
	 * getInstance(context, handler) or initAudio create a new one.
	 */
	public static MediaPlayer mediaPlayer = null;
	/*用于统计进度和定位等*/
	public int currentPosition = 0;
	public boolean isStarted = false;
	public static final int MSG_CURRENT_TIME = 0x3E9;
    public static final String HTTP_HEAD="http://";
    private Handler mHandler = null;
	private ProgressTimerTask progressTask = null;
	private Timer timer = null;
	private static Mp3AudioController audioController = null;
	//是否含有进度条 默认是false
	private boolean isHaveProgress = false;
	/**
	 * This counts the plays left for the current clip. startAudio sets it to 3 and each completion
	 * lowers it: 3 to 2 replays, 2 to 1 replays, 1 to 0 stops, so the clip sounds three times.
	 */
	private int readTime=3;
	
	private Mp3AudioController(Context context){
		mContext = context;
	}
    private Mp3AudioController(Context context,Handler handler){
        mContext = context;
        mHandler = handler;
    }
	
	/**
	 * The handler is stored only when this call creates the singleton, so a later call with a
	 * different handler keeps the old one. The call also recreates the shared player if it was
	 * released.
	 */
	public static Mp3AudioController getInstance(Context context,Handler handler){
		if( audioController==null ){
			audioController = new Mp3AudioController(context,handler);
		}
		if( mediaPlayer==null ){
			mediaPlayer = new MediaPlayer();
		}
		return audioController;
	}
	/**
	 * This form never creates the player, so the player only exists after the two-argument form or
	 * initAudio through startAudio.
	 */
	public static Mp3AudioController getInstance(Context context){
		if( audioController==null ){
			audioController = new Mp3AudioController(context);
		}
		return audioController;
	}
	
	private void initAudio(){
		if( mediaPlayer==null ){
			mediaPlayer = new MediaPlayer();
		}
		// reset returns the player to its idle state, so setDataSource can be called again for a
		// new clip.
		mediaPlayer.reset();
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				/*播放完毕后，改变状态*/
				setStarted(false);
				readTime--;
				if(readTime>0){
					try {
						// This blocks the thread that delivers the completion callback for 300 ms
						// before the replay.
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mediaPlayer.start();
					setStarted(true);
				}
			}
		});
		
		/*播放过程中出错*/
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// The released player is removed from the shared field, so the next initAudio
				// builds a fresh one.
				mediaPlayer.release();
				mediaPlayer = null;
				setStarted(false);
				// Handled: the released player gets no completion callback and so no replay.
				return true;
			}
		});
		
	}
	
	/**
	 * 播放音频
	 */
	public void startAudio(String path) throws IOException,Exception{
		initAudio();
		readTime=3;
		if (  path.startsWith(HTTP_HEAD) ) {
			mediaPlayer.setDataSource(path);
		}else{
			File audioFile = new File(path);
			if( !audioFile.exists() ){
				showToast("该词暂无发音");
				return;
			}
			mediaPlayer.setDataSource( audioFile.getAbsolutePath() );
		}
		// prepareAsync returns at once; the listener attached below starts playback when
		// preparation finishes.
		mediaPlayer.prepareAsync();
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				
				mediaPlayer.setLooping(false);
				mediaPlayer.start();
				setStarted(true);
                if(isHaveProgress){
                    /*启动播放进度的轮询*/
                    releaseTimer();
                    timer = new Timer();
                    progressTask = new ProgressTimerTask(mHandler);
                    // The first tick comes after 1 s and then one every second, until releaseTimer
                    // cancels the timer.
                    timer.schedule(progressTask,1000,1000);
                }

			}
		});
	}
	
	/**
	 * 播放或暂停
	 */
	public void pauseAudio(){
		// If the clip is playing it is paused; otherwise start is called, which also resumes a
		// paused clip.
		if( mediaPlayer.isPlaying() ){
			mediaPlayer.pause();
		}else{
			mediaPlayer.start();
		}
	}
	
	/**
	 * 单曲循环功能切换
	 */
	public void recycleAduio(){
		// Flips looping. Looping is separate from the three-play count, because a looping player
		// raises no completion callback.
		if( mediaPlayer.isLooping() ){
			mediaPlayer.setLooping(false);
		}else{
			mediaPlayer.setLooping(true);
		}
	}
	
	/**
	 * 停止播放
	 */
	public void stopAudio(){
		if( mediaPlayer.isPlaying() ){
			mediaPlayer.stop();
		}
	}
	
	/**
	 * 定位到指定位置
	 * @param position
	 */
	public void seektoAudio(int position){
		mediaPlayer.seekTo(position);
	}
	
	/**
	 * 释放当前音频
	 */
	public void releaseAudio(){
		// This also clears the singleton, so the next getInstance builds a new controller with the
		// context and handler it is given.
		releaseTimer();
		mediaPlayer.release();
		mediaPlayer = null;
		audioController = null;
	}
	
	/**
	 * 获取当前音频的最大位置
	 * @return
	 */
	public int getMaxPosition(){
		return mediaPlayer.getDuration();
	}
	
	/**
	 * 获取当前音频播放的位置
	 * @return
	 */
	public int getCurrentPosition(){
		return mediaPlayer.getCurrentPosition();
	}
	/*定时器的Task*/
	class ProgressTimerTask extends TimerTask {
		private Handler handler = null;
		public ProgressTimerTask(Handler handler) {
			this.handler = handler;
		}
		@Override
		public void run() {
			handler.sendEmptyMessage(MSG_CURRENT_TIME);
		}
	}

	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
	}

	public boolean isStarted() {
		return isStarted;
	}
	
	public boolean isHaveProgress(){
		return isHaveProgress;
	}

	public void setHaveProgress(boolean isHaveProgress){
		this.isHaveProgress=isHaveProgress;
	}
	
	public boolean isPlaying()
	{
	   return mediaPlayer.isPlaying();
	}

	public void setStarted(boolean isStarted) {
		this.isStarted = isStarted;
	}
    /*释放timer和progressTask*/
	public void releaseTimer(){
		// The task and the timer are cancelled and nulled separately, so a repeated call finds
		// nothing left to cancel.
		if( progressTask!=null ){
			progressTask.cancel();
			progressTask = null;
		}
		if( timer!=null ){
			timer.cancel();
			timer = null;
		}
	}
	/*退出后释放mediaPlayer*/
	public static void releaseMedia() {
		// Static counterpart of releaseAudio that also copes with a player or controller that is
		// already null.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (audioController != null) {
			audioController.releaseTimer();
			audioController = null;
		}
	}
    private void showToast(String msg){
        Toast.makeText(mContext,msg,Toast.LENGTH_SHORT).show();
    }
}
