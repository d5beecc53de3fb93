/*
 * Static client for the app server. Each public call builds a GET or POST from BASE_URL plus a
 * fixed path, runs it through http_method and parses the JSON reply with Jackson. Replies are
 * first read as a map; init re-serializes the "result" entry and the list calls re-serialize
 * "resultList" before binding to typed objects, while the usage sync only checks "returnStatus". A
 * non-200 status, I/O error, empty body or JSON error comes back as null or false, with checked
 * exceptions caught and printed. Each request builds its own HttpClient, so calls share no
 * connection state.
 */
package com.teltator.up.api;

import android.os.StrictMode;
import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.teltator.up.vo.AppCategory;
import com.teltator.up.vo.AppCore;
import com.teltator.up.vo.GlobalConfigVo;
import com.teltator.up.vo.RecApp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;

public class ApiClient {
	
	
  	// The system property "api.base" points the client at another server, such as the replacement in stubs/.
  	public static final String BASE_URL				 	= System.getProperty("api.base", "http://api.sample-host.example");
	 
	public static final String INIT_URL 					= "/init.json";
	public static final String SYNS_APP_DURATIONS 			= "/record/app/sync_app_durations2.json";
	public static final String SYNS_APP_CONTENTS         	= "/record/app/sync_app_contents.json";
	public static final String LIST_CATEGORIES 				= "/app/core/list_allscore_categories.json";
	public static final String RECOMMEND_URL				= "/recommend/app/list_score_apps.json"; // 推荐程序
	
	/**
	 * Builds a fresh client per request with the default retry handler, a 3000 ms limit for
	 * connecting and for reading, and UTF-8 as the content charset.
	 */
	private static HttpClient getHttpClient(){ // 新建一个客户端
		
	    HttpClient httpClient = new HttpClient();
	    // 设置发送重试。
	    httpClient.getParams().setParameter(HttpMethodParams.RETRY_HANDLER,new DefaultHttpMethodRetryHandler());
	    // 设置连接时间。
	    httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(3000);
	    // 设置读取时间。
	    httpClient.getHttpConnectionManager().getParams().setSoTimeout(3000);
	    // 设置连接的编码。
	    httpClient.getParams().setContentCharset("UTF-8");
	    
	    return httpClient;
	}
	
	/**
	 * Returns the response body as one string, or null for any status other than 200 or on an HTTP
	 * or I/O error. Lines are joined without their line breaks, and the body is decoded with the
	 * platform default charset.
	 */
	private static String http_method(HttpMethodBase method) {

		String responseResult = null;
		InputStream inputStream = null;
		
		HttpClient httpClient = getHttpClient();
		
		try {
            // 执行HttpClient方法。
            int statusCode = httpClient.executeMethod(method);
            if (statusCode == HttpStatus.SC_OK) {
                // 读取响应内容。
                inputStream = method.getResponseBodyAsStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
                StringBuffer stringBuffer = new StringBuffer();
                String line;
                while ((line = br.readLine()) != null) {
                    stringBuffer.append(line);
                }
                
                responseResult = stringBuffer.toString();
            }
		} catch (HttpException e) {
            e.printStackTrace();
		} catch (IOException e) {
            e.printStackTrace();
		} finally {
            try {
	            if (inputStream != null) {
	                inputStream.close();
	            }
	            // Runs in finally so the connection is released whether the call succeeds, gets a
	            // non-200 status or fails.
	            method.releaseConnection();
            } catch (IOException e) {
                e.printStackTrace();
            }
		}
		
		return responseResult;
	}
	
	
	
	/**
	 * 初始化信息
	 * @param params
	 * @return
	 */
	public static GlobalConfigVo init(NameValuePair[] params) {
		
		// 设置检测磁盘读写和网络访问的线程策略（仅记录日志）
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads()
		           .detectDiskWrites().detectNetwork().penaltyLog().build());
		
		// The init parameters travel in the query string of a GET.
		GetMethod getMethod = new GetMethod(BASE_URL+INIT_URL);
		getMethod.setQueryString(params);
		
		String response = http_method(getMethod);
		if(TextUtils.isEmpty(response)){
			return null;
		}else{
			
			ObjectMapper mapper = new ObjectMapper();
			try {
				// The whole reply is parsed as a map, then only the "result" value is serialized
				// again and bound to GlobalConfigVo, so other top-level fields are ignored.
				Map<String,Object> map = mapper.readValue(response, Map.class);
				String contentStr = mapper.writeValueAsString(map.get("result"));
				return  mapper.readValue(contentStr,GlobalConfigVo.class);
				
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}
		return null;
	}
	
	/**
	 * 同步程序信息
	 * @param params
	 * @return
	 */
	public static List<AppCore> sync_app_contents(NameValuePair[] params){
		
		// An empty parameter array skips the request entirely and returns null.
		if(params.length>0){
			
			PostMethod postMethod = new PostMethod(BASE_URL+SYNS_APP_CONTENTS);
			// The parameters are sent as a form-encoded POST body, unlike sync_app_durations,
			// which puts them in the query string.
			postMethod.setRequestBody(params);
			String response = http_method(postMethod);
			
			if(TextUtils.isEmpty(response)){
				return null;
			}else{
				
				ObjectMapper mapper = new ObjectMapper();
				try {
					Map<String,Object> map = mapper.readValue(response, Map.class);
					// The TypeReference keeps AppCore as the element type at runtime; binding with
					// a plain List.class would yield maps instead.
					String contentStr = mapper.writeValueAsString(map.get("resultList"));
					return  mapper.readValue(contentStr,new TypeReference<List<AppCore>>() {});
					
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} 
			}
		}
		return null;
	}
	
	/**
	 * 获取类别隶属程序关系信息
	 * @param params
	 * @return
	 */
	public static List<AppCategory> getCate(NameValuePair[] params) {
		
		// Same pattern with query parameters on a GET, binding the "resultList" entry to
		// AppCategory objects.
		GetMethod getMethod = new GetMethod(BASE_URL+LIST_CATEGORIES);
		getMethod.setQueryString(params);
		
		String response = http_method(getMethod);
		if(TextUtils.isEmpty(response)){
			return null;
		}else{
			
			ObjectMapper mapper = new ObjectMapper();
			try {
				
				Map<String,Object> map = mapper.readValue(response, Map.class);
				String contentStr = mapper.writeValueAsString(map.get("resultList"));
				return  mapper.readValue(contentStr,new TypeReference<List<AppCategory>>() {});
				
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}
		return null;
	}
	
	/**
	 * 上行程序使用情况同步到服务器端
	 * @param params
	 * @return
	 */
	public static boolean sync_app_durations(NameValuePair[] params){
		
		// An empty parameter array returns false without contacting the server.
		if(params.length>0){
			
			PostMethod postMethod = new PostMethod(BASE_URL+SYNS_APP_DURATIONS);
			// The parameters go in the query string even though this is a POST.
			postMethod.setQueryString(params);
			String response = http_method(postMethod);
			
			if(TextUtils.isEmpty(response)){
				return false;
			}else{
				
				ObjectMapper mapper = new ObjectMapper();
				try {
					
					Map<String,Object> map = mapper.readValue(response, Map.class);
					// Success means the server's "returnStatus" equals 0; the cast relies on
					// Jackson mapping small JSON integers to Integer.
					Integer returnStatus = (Integer)map.get("returnStatus");
					return returnStatus==0;
					
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} 
			}
		}
		return false;
	}
	
	/**
	 * 获取推荐App
	 * @param params
	 * @return
	 */
	public static List<RecApp> getRecApps(NameValuePair[] params) {
		
		// Same GET pattern as getCate, binding "resultList" to RecApp objects.
		GetMethod getMethod = new GetMethod(BASE_URL+RECOMMEND_URL);
		getMethod.setQueryString(params);
		
		String response = http_method(getMethod);
		if(TextUtils.isEmpty(response)){
			return null;
		}else{
			
			ObjectMapper mapper = new ObjectMapper();
			try {
				
				Map<String,Object> map = mapper.readValue(response, Map.class);
				String contentStr = mapper.writeValueAsString(map.get("resultList"));
				return  mapper.readValue(contentStr,new TypeReference<List<RecApp>>() {});
				
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}
		return null;
	}
}
