/*
 * Downloads a URL into a local file over HttpURLConnection, either quietly or while posting
 * progress messages to a Handler. Both methods close the stream, the file and the connection in
 * finally, and pass every error up to the caller.
 */
package cn.garvitix.supercet.view;

import android.os.Handler;
import android.os.Message;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

public class NetDownUtil {
	/**
	 * This one shared field is replaced on each send, so it only points to the latest message.
	 */
	public static Message msg;
	static DecimalFormat decimalFormat = new DecimalFormat("0");
	
	/**
	 * Progress messages use what 11, arg1 the total length, arg2 the bytes read so far and obj the
	 * whole percentage.
	 */
	public static boolean ApkDown(String remoteUrl,String localUrl,Handler handler) throws Exception{
		URL myurl = new URL(remoteUrl);
		HttpURLConnection conn = (HttpURLConnection) myurl.openConnection();
		InputStream is = null;
		FileOutputStream fs = null;
		try {
			conn.connect();
			is = conn.getInputStream();
			fs = new FileOutputStream(localUrl);
		
			int contentLen = conn.getContentLength();
			// The buffer size only caps how much one read can return.
			byte[] buffer = new byte[8048000];
			int len = 0;
			int stepSize = 0;
			int progress = 0;
			while((len = is.read(buffer)) != -1){
				progress += len;
				fs.write(buffer, 0, len);
				double x_double = Double.valueOf(contentLen+"");
				double y_double = Double.valueOf(progress+"");
				// The percentage is rounded to a whole number; for example, 260 of 1000 bytes
				// gives 26.
				double d = y_double/x_double*100.00;
				int result = Integer.valueOf(decimalFormat.format(d));
				// 进度为偶数且有变化，或已完成时通知; without a content length (-1) only the end is told
				if(contentLen > 0 && (result%2 == 0 && stepSize != result || result==100)){
					msg = new Message();
					msg.what = 11;
					msg.arg1 = contentLen;
					msg.arg2 = progress;
					msg.obj = result;
					handler.sendMessage(msg);
					stepSize = result;
				}
				fs.flush();
			}
			// When the server gives no length, a single final message reports the byte count as
			// both total and progress.
			if(contentLen <= 0){
				msg = new Message();
				msg.what = 11;
				msg.arg1 = progress;
				msg.arg2 = progress;
				msg.obj = 100;
				handler.sendMessage(msg);
			}
		} finally {
			if(is != null)
				is.close();
			if(fs != null)
				fs.close();
			conn.disconnect();
		}
		// The result is always false, so callers learn of success only through the messages or the
		// absence of an exception.
		return false;
	}
	
	/**下载
	 * 
	 * @param remoteUrl
	 * @param localUrl
	 * @throws Exception
	 */
	public static void down(String remoteUrl, String localUrl) throws Exception{
		URL myurl = new URL(remoteUrl);
		HttpURLConnection conn = (HttpURLConnection) myurl.openConnection();
		InputStream is = null;
		FileOutputStream fs = null;
		try {
			conn.connect();
			is = conn.getInputStream();
			fs = new FileOutputStream(localUrl);
			// Unlike ApkDown, this copies in 1 KB reads and reports no progress.
			byte[] buffer = new byte[1024];
			int len = 0;
			while((len = is.read(buffer)) != -1){
				fs.write(buffer, 0, len);
				fs.flush();
			}
		} finally {
			if(is != null)
				is.close();
			if(fs != null)
				fs.close();
			conn.disconnect();
		}
	}
}
