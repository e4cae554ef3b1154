/*
 * Loads a subject's contents on a new thread and reports through a BaseActivity.MyHandler. SUCCESS
 * carries the list and subject id in the bundle, FAIL puts the response description in obj, and
 * NONET carries the subject id.
 */
package cn.garvitix.supercet;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import cn.garvitix.supercet.bean.Code;
import cn.garvitix.supercet.bean.Content;
import cn.garvitix.supercet.bean.ResponseCode;
import cn.garvitix.supercet.bean.Result;
import cn.garvitix.supercet.bean.Type;

import java.util.ArrayList;

public class MainDAO {
	
	public static void getContentsByType(final Type type,final BaseActivity.MyHandler handler){
		final String subjectId=type.getSujectId();
		
		new Thread(){
			@Override
			public void run() {
				Message msg=new Message();
				try {
					Result<Content> result=Content.getSimple(null,"self/inner/getSubjectContentsSort",null,subjectId,"5");
					if (result.getCode().equals(ResponseCode.SUCCESS.getCode())) {
						ArrayList<Content> list=(ArrayList<Content>) result.getInfos();
						// Uses the message's own Bundle; the one-argument sendMyMessage keeps it
						// because it never calls setData.
						Bundle data=msg.getData();
						data.putSerializable(Intent.EXTRA_SUBJECT, list);
						data.putString(Intent.EXTRA_TEXT,subjectId);
						msg.what = Code.SUCCESS.getStauts();
						handler.sendMyMessage(msg);
					}else {
						msg.what = Code.FAIL.getStauts();
						msg.obj = result.getDesc();
						handler.sendMyMessage(msg);
					}
				} catch (Exception e) {
					
					// Any exception, not only a network error, is reported as NONET.
					Bundle data=msg.getData();
					data.putString(Intent.EXTRA_TEXT,subjectId);
					msg.what = Code.NONET.getStauts();
					handler.sendMyMessage(msg);
					e.printStackTrace();
				
				}
				
			}
		}.start();
		
		
	}

}
