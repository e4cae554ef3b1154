/*
 * Sends HTTP requests to a REST backend, parses the JSON replies into Result objects and logs the
 * user in on demand. Under a class-wide lock, getHttpData picks a user (InfoApp.USER or a cached
 * one), builds a sig header, fetches through connect and retries on application errors. On a
 * validation code it logs in again and repeats the call once through getData. LoadingPerson
 * performs the login and stores the session key and time in InfoApp, and every later sig is built
 * from them.
 */
package cn.garvitix.supercet.utils;

import cn.garvitix.supercet.InfoApp;
import cn.garvitix.supercet.bean.Person;
import cn.garvitix.supercet.bean.ResponseCode;
import cn.garvitix.supercet.bean.Result;
import cn.garvitix.supercet.view.NetUtils;
import cn.garvitix.wanxue.encryption.SessionKey;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UrlUtils {
	
	public static String BASEURL = "http://app.example/data/rest/";
	
	/**
	 * Retry bound: getHttpData parses up to COUNT replies, and connect makes up to COUNT+1
	 * attempts for each reply.
	 */
	public static final int COUNT = 3;
	
	public static final String LOGIN = "wanxue/outer/login";//登录
	public static final String LOADING = "client/outer/loading";//打开日志
	public static final String BIGCATEGORY = "self/inner/getSubjectsTree";//获取题库分类
	public static final String LEARNSORT = "self/inner/getSubjectContentsSort";//获取具体类
	public static final String LEARN = "self/inner/getSubjectContents";//获取类下具体内容
	public static final String HEADLINE = "headlines/inner/getHeadline";//获取头条
	public static final String NOTICE = "notice/inner/getNotice";//获取公告
	public static final String COURSE = "course/inner/getCourse";//获取视频列表
	public static final String VERSION = "update/outer/checkVersion";//升级更新
	
	public static final String ACTIVE = "wanxue/inner/active";//激活账号
	
	public static final String YEAR = "wanxue/outer/findGrade";//年级列表
	public static final String AREA = "wanxue/outer/findRegion";//地区列表

	public static final String PHONEVALIDATA = "wanxue/outer/sendMessage";//验证码
	
	public static final String USEREXIST = "wanxue/outer/findUser";//判断用户受否存在
	public static final String REGISTER = "wanxue/outer/register";//注册
	
	public static final String NEWNOTICENUM = "notice/inner/getNextCount";//通知新公告数量
	
	/**
	 * Full URLs for which getHttpData tries no cached login when no user is set; initUrl builds
	 * the list once.
	 */
	public static List<String> urls = null;
	
	static CacheUtils<Person> cacheUtils = null;
	
	private static synchronized void initUrl(){
		if(urls==null){
			urls = new ArrayList<String>();
			urls.add(BASEURL+LOGIN);
			urls.add(BASEURL+VERSION);
			urls.add(BASEURL+YEAR);
			urls.add(BASEURL+AREA);
			urls.add(BASEURL+PHONEVALIDATA);
			urls.add(BASEURL+USEREXIST);
			urls.add(BASEURL+REGISTER);
			urls.add(BASEURL+LOADING);
		}
		
	}
	
	/**
	 * Only for URLs outside that list: reads the person stored under "person", forces a fresh
	 * login with it and returns the cached object, whose username then signs the request.
	 */
	private static Person getCachePerson(Person person,String url) throws Exception{
		if(!urls.contains(url)){
			if(cacheUtils==null){
				cacheUtils = new CacheUtils<Person>();
			}
			person = cacheUtils.getCacheOne("person");
			if(person != null){
				autoLogin("post",person,true);
			}
		}
		return person;
	}
	
	/**
	 * Reads the whole UTF-8 body line by line, dropping line breaks, then lets fastjson build an
	 * object of the given type.
	 */
	private static Result<?> getResult(InputStream inputStream,Type type) throws Exception{
		BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
		String data;
		StringBuilder builder = new StringBuilder();
		while(true){
			data = br.readLine();
			if(data==null){
				break;
			}
			builder.append(data);
		}
		String resultData = builder.toString();
		br.close();
		return JSON.parseObject(resultData, type);
	}
	
	public static Result getHttpData(String url,Map<String,String> map,String requestType,Type type,String... deviceId) throws Exception{
		url = BASEURL+url;
		InputStream inputStream = null;
		// Must run before getCachePerson, which reads urls.
		initUrl();
		Result<?> result = null;
		synchronized (UrlUtils.class) {//加锁，异步改同步
			Person person = InfoApp.USER;
			if(person==null){
				person = getCachePerson(person,url);
			}
			
			Map<String,String> preperty = new HashMap<String,String>();
			if(person!=null){
				long time = InfoApp.time;
				String key = InfoApp.key;
				// For example, user "amy", key "k" and time 12345 give "amy|k|12345" before
				// SessionKey.setSig transforms it.
				String sig = person.getUsername()+"|"+key+"|"+time;
				sig = SessionKey.setSig(sig);
				preperty.put("sig", sig);
			}
			if(deviceId!=null&&deviceId.length>0){
				preperty.put("deviceId", deviceId[0]);
			}
			
			/**
			 * 返回应用异常时重新连接
			 */
			for(int i=0;i<COUNT;i++){
				inputStream = connect(url, map, requestType, inputStream,
						preperty);
				
				// connect returns null only when every attempt threw.
				if(inputStream==null){
					throw new SocketException();
				}
				
				result = getResult(inputStream, type);
				
				Integer code = result.getCode();
				// Any code other than the application error ends the loop, and a registration
				// never repeats. If all three replies are errors, result keeps the third.
				if(!ResponseCode.APPLICATIONERROR.getCode().equals(code) ||
						url.equals(BASEURL+REGISTER)){
					break;
				}else{
					System.out.println("返回result 应用异常,尝试重新连接"+(i+1)+"次");
				}
			}
			
			
			Integer code = result.getCode();
			// A validation code with a known user clears InfoApp.USER, logs in again and repeats
			// the request once through getData, whose reply is returned whatever its code.
			if(ResponseCode.VALIDATA.getCode().equals(code) && person!=null){
				//重新登录后再次请求
				InfoApp.USER = null;
				autoLogin(requestType,person,true);
				result = getData(url, map, requestType, type,
						deviceId);
			}
		}
		
		return result;
	}

	/**
	 * Tries up to four times and stops at the first call that does not throw. It uses POST when
	 * requestType is "post" in any case, and GET otherwise; the passed-in stream is only
	 * overwritten.
	 */
	public static InputStream connect(String url, Map<String, String> map,
			String requestType, InputStream inputStream,
			Map<String, String> preperty) {
		boolean isSuccess;
		for(int i=0;i<COUNT+1;i++){
			try {
				if("post".equalsIgnoreCase(requestType)){
					inputStream = NetUtils.requestData(url, map,preperty);
				}else{
					inputStream = NetUtils.requestGet(url, map,preperty);
				}
				isSuccess = true;
			} catch (Exception e) {
				//请求出现异常时，重新尝试连接3次
				isSuccess = false;
				inputStream = null;
				System.out.println("尝试重新请求"+(i+1)+"次");
			}
			//注册请求不重复发送,否则服务端会重复注册数据
			if(url.equals(BASEURL+REGISTER)||isSuccess){
				break;
			}
		}
		return inputStream;
	}
	
	
	/**
	 * With isLoading true it always logs in; otherwise it logs in only for a non-null person not
	 * marked online. Returns the argument, while the freshly loaded user goes to InfoApp.USER.
	 */
	public static Person autoLogin(String type,Person person,boolean isLoading) throws Exception{
		if(isLoading){
			LoadingPerson(person,type);
		}else if(person!=null){
			boolean isOnline = person.getIsOnline();
			if(!isOnline){
				LoadingPerson(person, type);
			}
		}
		return person;
	}

	/**
	 * Posts the credentials through getHttp, so no sig or deviceId header is sent. On success the
	 * decrypted sig is split on '|'; only a two-part value such as "k|12345" sets InfoApp.key to
	 * "k" and InfoApp.time to 12345.
	 */
	private static Person LoadingPerson(Person person,String type)
			throws Exception {
		Map<String,String> maps = new HashMap<String,String>();
		maps.put("username", person.getUsername());
		maps.put("password", person.getPassword());
		String data = getHttp(LOGIN, maps, type);
		Result<Person> result = JSON.parseObject(data,new TypeReference<Result<Person>>(){}.getType());
		Integer code = result.getCode();
		if(ResponseCode.SUCCESS.getCode().equals(code)){
			Person loaded = result.getInfo();
			InfoApp.USER = loaded;
			person = loaded;
			person.setIsOnline(true);
			if(loaded!=null){
				String sig = loaded.getSig();
				String[] parts = SessionKey.decrypt(sig).split("\\|");
				if(parts.length==2){
					long time = Long.parseLong(parts[1]);
					InfoApp.time = time;
					InfoApp.key = parts[0];
				}
			}
		}
		return person;
	}
	
	/**
	 * Always uses requestData with no extra headers, whatever type holds, and returns the raw body
	 * without line breaks.
	 */
	public static String getHttp(String url,Map<String,String> map,String type) throws Exception{
		url = BASEURL+url;
		Map<String,String> preperty = new HashMap<String,String>();
		InputStream inputStream = NetUtils.requestData(url, map,preperty);
		BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
		String data;
		StringBuilder builder = new StringBuilder();
		while(true){
			data = br.readLine();
			if(data==null){
				break;
			}
			builder.append(data);
		}
		br.close();
		
		return builder.toString();
	}
	
	/**
	 * Expects url already prefixed with BASEURL, as getHttpData passes it; signs like getHttpData
	 * and makes a single request with no retries.
	 */
	public static Result<?> getData(String url,Map<String,String> map,String requestType,Type type,String... deviceId) throws Exception{
		Person person = InfoApp.USER;
		System.out.println("person"+person);
		autoLogin(requestType, person, false);
		
		Map<String,String> preperty = new HashMap<String,String>();
		if(person!=null){
			long time = InfoApp.time;
			String key = InfoApp.key;
			String sig = person.getUsername()+"|"+key+"|"+time;
			sig = SessionKey.setSig(sig);
			preperty.put("sig", sig);
		}
		if(deviceId!=null&&deviceId.length>0){
			preperty.put("deviceId", deviceId[0]);
		}
		
		InputStream inputStream = null;
		if("post".equalsIgnoreCase(requestType)){
			inputStream = NetUtils.requestData(url, map,preperty);
		}else{
			inputStream = NetUtils.requestGet(url, map,preperty);
		}
        
        return getResult(inputStream, type);
	}

}
