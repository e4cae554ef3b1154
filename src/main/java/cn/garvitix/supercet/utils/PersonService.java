/*
 * Wraps the account endpoints (login, user lookup, registration, activation). Each method packs
 * its fields into a string map and sends it as a POST through UrlUtils.getHttpData, with an
 * anonymous fastjson TypeReference so the JSON reply parses into the matching Result type.
 */
package cn.garvitix.supercet.utils;

import cn.garvitix.supercet.InfoApp;
import cn.garvitix.supercet.bean.Person;
import cn.garvitix.supercet.bean.Result;
import cn.garvitix.wanxue.encryption.SessionKey;

import com.alibaba.fastjson.TypeReference;

import java.util.HashMap;
import java.util.Map;

public class PersonService {
	
	/**
	 * The password goes out exactly as the Person holds it, and deviceId passes through the
	 * varargs slot to become a deviceId request header.
	 */
	public static Result<Person> Login(Person person,String deviceId) throws Exception{
		Map<String,String> maps = new HashMap<String,String>();
		maps.put("username", person.getUsername());
		maps.put("password", person.getPassword());
		return (Result<Person>)
				UrlUtils.getHttpData(UrlUtils.LOGIN, maps, "post", new TypeReference<Result<Person>>(){}.getType(),deviceId);
	}
	
	public static Result<Person> userExist(String username) throws Exception{
		Map<String,String> maps = new HashMap<String,String>();
		maps.put("username", username);
		return (Result<Person>)
				UrlUtils.getHttpData(UrlUtils.USEREXIST, maps, "post", new TypeReference<Result<Person>>(){}.getType());
		
	}
	
	public static Result<String> register(Person person,String code) throws Exception{
		String username = person.getUsername();
		String password = person.getPassword();
		String grade = person.getGradeID();
		String phone = person.getPhone();
		String region = person.getRegionID();
		
		Map<String,String> maps = new HashMap<String,String>();
		// The code is optional: a null code leaves the field out of the form.
		if(code!=null){
			maps.put("code", code);
		}
		maps.put("username", username);
		// Unlike Login, registration sends the password after SessionKey.encrypt.
		maps.put("password", SessionKey.encrypt(password));
		maps.put("gradeID", grade);
		maps.put("phone", phone);
		maps.put("regionID", region);
		maps.put("version", "AppCET");
		return (Result<String>)
				UrlUtils.getHttpData(UrlUtils.REGISTER, maps, "post", new TypeReference<Result<String>>(){}.getType());
	}
	
	public static Result<String> active(String code) throws Exception{
		Map<String,String> maps = new HashMap<String,String>();
		// Needs a logged-in InfoApp.USER; if it is null this throws NullPointerException before
		// any request is sent.
		maps.put("username", InfoApp.USER.getUsername());
		maps.put("code", code);
		return (Result<String>)
				UrlUtils.getHttpData(UrlUtils.ACTIVE, maps, "post", new TypeReference<Result<String>>(){}.getType());
	}
}
