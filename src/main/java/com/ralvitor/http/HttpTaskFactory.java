/*
 * Turns numeric request ids into task objects and runs batches of them on ThreadPool, sending one
 * HTTP request per batch and passing the parsed results to an IHttpCallback. The sub-URLs of a
 * batch are joined inside an <il> element, URL-encoded and appended to a base URL from HttpConfig.
 * If a file path names an existing file, that file is uploaded as a multipart POST body. The <s>
 * section of the XML response is parsed by HeadParser into HeadInfo, which drives update screens
 * and shared error messages. Each task's own element is then cut out and parsed by that task's
 * handler, and results return through onGetData in task order.
 */
package com.ralvitor.http;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.ralvitor.application.MyApplication;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.tasks.AddOilTask;
import com.ralvitor.http.tasks.AgreementTask;
import com.ralvitor.http.tasks.Bp315DetailTask;
import com.ralvitor.http.tasks.Bp315MainTask;
import com.ralvitor.http.tasks.Bp315MakeTask;
import com.ralvitor.http.tasks.Bp315RankTask;
import com.ralvitor.http.tasks.Bp315RemarkListTask;
import com.ralvitor.http.tasks.Bp315RemarkTask;
import com.ralvitor.http.tasks.BpalMasterDataTask;
import com.ralvitor.http.tasks.ChannelItemInfoTask;
import com.ralvitor.http.tasks.ClearOilsTask;
import com.ralvitor.http.tasks.CorrectPasswordTask;
import com.ralvitor.http.tasks.CorrectmailTask;
import com.ralvitor.http.tasks.DelOilTask;
import com.ralvitor.http.tasks.ForgetMailTask;
import com.ralvitor.http.tasks.Get3DaysWeatherReprotTask;
import com.ralvitor.http.tasks.GetCityListTask;
import com.ralvitor.http.tasks.InqueryTask;
import com.ralvitor.http.tasks.LastMileageTask;
import com.ralvitor.http.tasks.LoginTask;
import com.ralvitor.http.tasks.MakeBpQuestionTask;
import com.ralvitor.http.tasks.MyOrdersTask;
import com.ralvitor.http.tasks.NewsTask;
import com.ralvitor.http.tasks.OilHistAverageTask;
import com.ralvitor.http.tasks.OilsTask;
import com.ralvitor.http.tasks.ProcessOrderTask;
import com.ralvitor.http.tasks.QuestionDetialTask;
import com.ralvitor.http.tasks.RegisterTask;
import com.ralvitor.http.tasks.SchoolDetailTask;
import com.ralvitor.http.tasks.SchoolTagTask;
import com.ralvitor.http.tasks.SearchBpQuestionsTask;
import com.ralvitor.http.tasks.SearchPoiTask;
import com.ralvitor.http.tasks.UnionRsaSignTask;
import com.ralvitor.util.UpdateAct;
import com.ralvitor.util.threads.ThreadPool;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class HttpTaskFactory {

	private static final String TAG = "HttpTaskFactory";
	/**
	 * Maps request ids to task classes. It is filled once in the constructor and only read
	 * afterwards.
	 */
	private Map<Integer, Class<? extends IHttpTask>> taskClasses = new HashMap<Integer, Class<? extends IHttpTask>>();
	/**
	 * Declared volatile so the double-checked locking in getFactory publishes a fully built
	 * instance.
	 */
	private static volatile HttpTaskFactory instance;
	
	
	
	/**
	 * Request ids used as keys of taskClasses. The values are not contiguous (16 to 19 are unused,
	 * and LOGIN is 22), so callers must match them by constant, not by order.
	 */
	public static final int REQUEST_GET_CITY_LIST = 0;
	public static final int BPAL_MASTER_DATA = 1;
	public static final int INQUERY = 2;
	public static final int MY_ORDER = 3;
	public static final int PROCESS_ORDER = 4;
	public static final int SEARCH_BP_QUESTION = 5;
	public static final int MAKE_BP_QUESTION = 6;
	public static final int GET_3DAYS_WEATHER_REPORT = 7;
	public static final int REQUEST_SEARCH_POI=8;
	public static final int OIL_HIST_AVERAGE = 9;
	public static final int ADD_OIL = 10;
	public static final int DEL_OIL = 11;
	public static final int CLEAR_OILS = 12;
	public static final int OILS = 13;
	public static final int LAST_MILEAGE = 14;
	public static final int REGISTER = 15;
	public static final int LOGIN = 22;
	public static final int NEWS=20;
	public static final int CHANNEL_DATA=21;
	public static final int CORRECTMAIL = 23;
	public static final int CORRECTPASSWORD = 24;
	public static final int BPQUESTIONDETAIL=25;  
	public static final int SCHOOLTAG=26;         
	public static final int SCHOOLDETAIL=27;      
	public static final int BP315LIST = 28;
	public static final int BP315RANK = 29;
	public static final int BP315DETAIL = 30;
	public static final int BP315REMARK = 31;
	public static final int BP315MAKE = 32; 
	public static final int BP315REMARKLIST = 33;
	public static final int FORGETMAIL = 34;
	public static final int AGREEMENT = 35;
	public static final int UNION_RSA_SIGN_TASK = 36;
	/**
	 * Upload size limit of 131072 bytes. Larger files are decoded and re-encoded smaller before
	 * upload.
	 */
	private static final int MAX_UPLOAD_IMG_SIZE = 128*1024;
	

	private HttpTaskFactory() {
		initMap();
	}

	private void initMap() {
		taskClasses.put(REQUEST_GET_CITY_LIST, GetCityListTask.class);
		taskClasses.put(BPAL_MASTER_DATA, BpalMasterDataTask.class);
		taskClasses.put(INQUERY, InqueryTask.class);
		taskClasses.put(MY_ORDER, MyOrdersTask.class);
		taskClasses.put(PROCESS_ORDER, ProcessOrderTask.class);
		taskClasses.put(SEARCH_BP_QUESTION, SearchBpQuestionsTask.class);
		taskClasses.put(MAKE_BP_QUESTION, MakeBpQuestionTask.class);
		taskClasses.put(GET_3DAYS_WEATHER_REPORT, Get3DaysWeatherReprotTask.class);
		taskClasses.put(REQUEST_SEARCH_POI, SearchPoiTask.class);
		taskClasses.put(OIL_HIST_AVERAGE, OilHistAverageTask.class);
		taskClasses.put(ADD_OIL, AddOilTask.class);
		taskClasses.put(DEL_OIL, DelOilTask.class);
		taskClasses.put(CLEAR_OILS, ClearOilsTask.class);
		taskClasses.put(OILS,OilsTask.class);
		taskClasses.put(LAST_MILEAGE, LastMileageTask.class);
		taskClasses.put(REGISTER, RegisterTask.class);
		taskClasses.put(LOGIN, LoginTask.class);
		
		taskClasses.put(NEWS, NewsTask.class);
		taskClasses.put(CHANNEL_DATA, ChannelItemInfoTask.class);
		taskClasses.put(CORRECTMAIL,CorrectmailTask.class);
		
		taskClasses.put(CORRECTPASSWORD,CorrectPasswordTask.class);
		
		taskClasses.put(BPQUESTIONDETAIL,QuestionDetialTask.class); 
		taskClasses.put(SCHOOLTAG,SchoolTagTask.class);         
		taskClasses.put(SCHOOLDETAIL,SchoolDetailTask.class);  
		taskClasses.put(BP315LIST, Bp315MainTask.class);
		taskClasses.put(BP315RANK,Bp315RankTask.class);
		taskClasses.put(BP315DETAIL,Bp315DetailTask.class);
		taskClasses.put(BP315REMARK,Bp315RemarkTask.class);
		taskClasses.put(BP315MAKE,Bp315MakeTask.class);
		taskClasses.put(BP315REMARKLIST,Bp315RemarkListTask.class);
	    taskClasses.put(FORGETMAIL,ForgetMailTask.class);
	    taskClasses.put(AGREEMENT, AgreementTask.class);
	    taskClasses.put(UNION_RSA_SIGN_TASK, UnionRsaSignTask.class);

	}
	

	/**
	 * Only the first call on each thread that sees null takes the lock; the second check inside
	 * the lock stops two threads from each building an instance.
	 */
	public static HttpTaskFactory getFactory() {
		if (instance == null) {
			synchronized (HttpTaskFactory.class) {
				if (instance == null) {
					instance = new HttpTaskFactory();
				}
			}
		}
		return instance;
	}

	/**
	 * Builds a fresh task through the registered class's no-argument constructor. An id with no
	 * entry makes get return null, and dereferencing it throws NullPointerException; that and any
	 * reflection failure are caught and logged, so the caller gets null instead of an exception.
	 */
	public IHttpTask<?> createTask(int req) {
		IHttpTask<?> task = null;
		try {
			task = taskClasses.get(req).newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return task;
	}

	/**
	 * 在子线程中添加一个请求任务
	 * 
	 * @param callback
	 * @param tasks
	 */
	public void sendRequest(IHttpCallback callback, IHttpTask<?>... tasks) {
		// A null path means no upload, so Worker sends the request without a body.
		sendRequest(callback, null, tasks);
	}

	/**
	 * 连同文件一起提交
	 * 
	 * @param callback
	 * @param filepath
	 * @param tasks
	 */
	public void sendRequest(IHttpCallback callback, String filepath,
			IHttpTask<?>... tasks) {
		// Passing false for specialPL selects that variant of the base URL in
		// HttpConfig.reqHeadUrl.
		handleRequest(callback, tasks, filepath, false);

	}

	/**
	 * 带参数请求
	 * 
	 * @param callback
	 * @param filepath
	 * @param tasks
	 */
	public void sendRequestOfSpecialPL(IHttpCallback callback, String filepath,
			IHttpTask<?>... tasks) {
		handleRequest(callback, tasks, filepath, true);

	}
	
	
    public void sendRequestOfSpecialPLMaapin(IHttpCallback callback, String filepath,
    		IHttpTask<?>... tasks) {
    	// Uses the five-argument Worker constructor, which always selects
    	// HttpConfig.reqHeadUrlSPMaapin for the base URL.
    	handleRequestMaapin(callback, tasks, filepath, true);
    
    	}

	/**
	 * 请求指定地址的文件,如图片等(直接返回byte[])
	 */
	public void sendRequest(final IHttpCallback callback, final String url) {
		Runnable request = new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				InputStream is = null;
				try {
					// No timeouts are set here, unlike in Worker, so the platform defaults apply.
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.connect();
					is = conn.getInputStream();
					ByteArrayOutputStream bos = new ByteArrayOutputStream(
							is.available());
					byte[] buff = new byte[512];
					int count;
					while ((count = is.read(buff)) > 0) {
						bos.write(buff, 0, count);
					}
					bos.close();
					// The byte array is wrapped as the single element of an Object[], the same
					// shape Worker passes to onGetData.
					if (callback != null)
						callback.onGetData(new Object[]{bos.toByteArray()});
				} catch (Exception e) {
					e.printStackTrace();
					if (callback != null)
						callback.onError(e.getMessage());
				} finally {
					close(is);
					if (conn != null)
						conn.disconnect();
				}
			}
		};

		// The callback runs on the pool thread, not on the caller's thread.
		ThreadPool.getInstance().addTask(request);
	}

	private void handleRequest(IHttpCallback callback, IHttpTask<?>[] tasks,
			String filepath, boolean specialPL) {
		Worker worker = new Worker(callback, tasks, filepath, specialPL);
		ThreadPool.getInstance().addTask(worker);
	}
	
	
	private void handleRequestMaapin(IHttpCallback callback, IHttpTask<?>[] tasks,
			String filepath, boolean specialPL) {
		Worker worker = new Worker(callback, tasks, filepath, specialPL,false);
		ThreadPool.getInstance().addTask(worker);
	}
	

	/**
	 * Performs one batched request on a pool thread. It builds the URL, optionally uploads a file,
	 * checks the HTTP status, parses the <s> header, and then parses one section per task.
	 */
	private static class Worker implements Runnable {
		private IHttpCallback callback;
		private IHttpTask<?>[] tasks;
		private String path;
		private boolean specialPL;
		/**
		 * When true, the base URL comes from HttpConfig.reqHeadUrl with its pl value rewritten;
		 * when false, it comes from reqHeadUrlSPMaapin.
		 */
		private boolean spNotMaapin=true;
        
		public Worker(IHttpCallback callback, IHttpTask<?>[] tasks,
				String filepath, boolean specialPL) {
			super();
			this.callback = callback;
			this.tasks = tasks;
			this.path = filepath;
			this.specialPL = specialPL;
		}
		
		public Worker(IHttpCallback callback, IHttpTask<?>[] tasks,
				String filepath, boolean specialPL,boolean spMaapin) {
			super();
			this.callback = callback;
			this.tasks = tasks;
			this.path = filepath;
			this.specialPL = specialPL;
			// The spMaapin argument is not read; this constructor always clears spNotMaapin.
			this.spNotMaapin =false;
			
		}

		@Override
		public void run() {
			HttpURLConnection conn = null;
			FileInputStream fis = null;
			try {
				String urlStr = getURlString(tasks,spNotMaapin);
				URL url = new URL(urlStr);
				conn = (HttpURLConnection) url.openConnection();
				// Both timeouts are 20 seconds; expiry surfaces as SocketTimeoutException and its
				// own error message below.
				conn.setReadTimeout(20 * 1000);
				conn.setConnectTimeout(20 * 1000);
				
				Log.d(TAG, urlStr);
				// With no path, or with a path to a missing file, no body is written and the
				// connection keeps its default GET method.
				if (!TextUtils.isEmpty(path)) {
					File file = new File(path);
					if(!file.exists()){
						//不存在file对象，则直接提交
					}else{
						conn.setRequestMethod("POST"); // Post方式
						conn.setDoOutput(true);
						conn.setDoInput(true);
						conn.setUseCaches(false); // Post方式不能缓存,需手动设置
						// 设置请求头信息
						final String newLine = "\r\n";
						final String boundaryPrefix = "--";
						// 设置分割线
						final String boundary = "*****";
						conn.setRequestProperty("Connection", "Keep-Alive");
						conn.setRequestProperty("Charset", "UTF-8");
						conn.setRequestProperty("Content-Type",
								"multipart/form-data; boundary=" + boundary);
						
						// 传输内容
						DataOutputStream ds =new DataOutputStream(conn.getOutputStream());
						
						// Writes the opening boundary and the part header for a single form field
						// named image_file. The blank line written next separates the part headers
						// from the file bytes.
						ds.writeBytes(newLine
								+ boundaryPrefix
								+ boundary
								+ newLine
								+ "Content-Disposition: form-data; name=\"image_file\"; filename=\"image_file.png\""
								+ newLine);
						ds.writeBytes(newLine);
	
						if (file.length() > MAX_UPLOAD_IMG_SIZE) {
							// 文件过大时按比例缩小后以PNG上传
							final BitmapFactory.Options options = new BitmapFactory.Options();
							// Worked example: a 600 KB file is 614400 bytes. 614400 / 131072 is 4
							// in integer division, its square root is 2, and adding 1 gives a
							// sample size of 3. A file just over the limit gets 2.
							options.inSampleSize = (int) Math.sqrt((file.length() / MAX_UPLOAD_IMG_SIZE)) + 1;
							// The upload is always PNG, whatever the source format; PNG is
							// lossless, so the quality argument 0 does not lower quality.
							Bitmap bitmap = BitmapFactory.decodeFile(path,options);
							//压缩实例图
							bitmap.compress(Bitmap.CompressFormat.PNG, 0, ds);
							bitmap.recycle();
						} else {
							fis = new FileInputStream(file);
							byte[] buff = new byte[512];
							int count;
							while ((count = fis.read(buff)) >= 0) {
								ds.write(buff, 0, count);
							}
						}
						// The closing boundary carries an extra trailing "--", which ends the
						// multipart body.
						ds.writeBytes(newLine + boundaryPrefix + boundary
								+ boundaryPrefix + newLine);
						ds.flush();
						ds.close();
						
						
					}
				}
				// getResponseCode sends the request if it has not been sent yet. Status 500 and
				// above, or 400 to 499, ends with a fixed onError message; any other code goes on
				// to read the body.
				int code = conn.getResponseCode();
				if (code >= 500) {
					if (callback != null) {
						callback.onError("服务器正在维护中，请稍后再试。");
					}
					return;
				}
				if (code >= 400 && code < 500) {
					if (callback != null) {
						callback.onError("请求失败。");
					}
					return;
				}
				 // Each line is re-joined with "\n", so the text keeps its line structure but not
				 // its original line endings.
				 BufferedReader br = new BufferedReader(new InputStreamReader(
				 	  conn.getInputStream()));
				 StringBuffer sb = new StringBuffer("");
				 String line;
				 while ((line = br.readLine()) != null) {
				 	  sb.append(line).append("\n");
				 }
				 br.close();
				 String response = sb.toString();
				 // One XMLReader parses both the header and every task section, with its content
				 // handler swapped before each parse.
				 XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
				
				//处理<s>///////////////////////
				final String headTag = "<s>";
				final String closeHeadTag = "</s>";
				// Cuts the text from the start of "<s>" through the end of "</s>" so the header
				// can be parsed as its own small document.
				int beg = response.indexOf(headTag);
				int end = response.indexOf(closeHeadTag)+closeHeadTag.length();				
				
				String head = response.substring(beg, end);
				HeadInfo headInfo = new HeadInfo();
				HeadParser headParser = new HeadParser(headInfo);
				xr.setContentHandler(headParser);
				xr.parse(new InputSource(new StringReader(head)));
				
				// headInfo.code is a bit set: the bit with value 2 forces an update, and the bit
				// with value 4 offers an optional one. For example, a header code of "110" parses
				// to 6, which opens the forced update screen and returns.
				if(headInfo.code!=0){
					if((headInfo.code&0x00000002)!=0){
						//强制升级
						Intent intent = new Intent(MyApplication.appContext,UpdateAct.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("force", true);
						intent.putExtra("dldUrl", headInfo.dldUrl);
						intent.putExtra("updInfo", headInfo.updInfo);
						MyApplication.appContext.startActivity(intent);
						// Because this returns, the callback receives neither onGetData nor
						// onError for this batch.
						return;
					}
					// 可选升级，每次运行只提示一次
					if((headInfo.code&0x00000004)!=0&&!notified){
						Intent intent = new Intent(MyApplication.appContext,UpdateAct.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("dldUrl", headInfo.dldUrl);
						intent.putExtra("updInfo", headInfo.updInfo);
						MyApplication.appContext.startActivity(intent);
						notified=true;
					}
					// The mask clears only the optional-update bit. A code of exactly 4 gives 0
					// and goes on to parse the results, while a code of 5 gives 1 and is treated
					// as an error.
					if((headInfo.code&0xFFFFFFFB)!=0){
						// The message is the first non-empty appInfo entry, in index order.
						String message = checkHead(headInfo);
						if (callback != null) {
							// This exact message is dropped without calling onError, so the caller
							// gets no callback. With a null callback the whole block is skipped
							// and parsing continues.
							if(message.length()==19&&message.equals("经纬度不合法，请到地图中设置您的位置！"))
								return;
							callback.onError(message);//对错误的统一响应处理
							return;
						}
					}
				}
				// Each result is stored at its task's index, so objs[i] belongs to tasks[i].
				Object[] objs = new Object[tasks.length];
				for (int i = 0; i < objs.length; i++) {
					IHttpTask<?> task = tasks[i];
					
					// Takes the text from "<label>" up to, but not including, "</label>", then
					// appends the closing label and "</eml>". With the declaration and the <eml>
					// root prepended on the next line, each section parses as a complete document;
					// for the label news, the text ends in "</news></eml>".
					String xml = response.substring(response.indexOf("<" + task.getLabel() + ">"),response.indexOf("</"+task.getLabel()+">"))+"</" + task.getLabel() + "></eml>";
					String document =  "<?xml version=\"1.0\" encoding=\"UTF-8\"?> <eml servername=\"ubuntu\" xmlns=\"http://api.atditu.com/api2\">"+xml;
					AbsHandler<?> parser = task.getParser();
					xr.setContentHandler(parser);
					xr.parse(new InputSource(new StringReader(document)));
					objs[i] = parser.getParseredData();
				}
				if (callback != null) {
					callback.onGetData(objs);
				}
			} catch (UnknownHostException e) {
				e.printStackTrace();
				if (callback != null)
					callback.onError("请检查网络是否正常!");
			} catch (SocketException e) {
				e.printStackTrace();
				if (callback != null)
					callback.onError("请检查网络是否正常!");
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				if (callback != null)
					callback.onError("请求超时，网络不稳定!");
			} catch (Exception e) {
				e.printStackTrace();
				if (callback != null)
					callback.onError("请求失败!");
			} finally {
				// fis is opened only on the small-file upload path; close ignores null.
				close(fis);
				if (conn != null)
					conn.disconnect();
			}
		}
		/**
		 * Returns null if appInfo has no non-empty entry.
		 */
		private String checkHead(HeadInfo headInfo) {
			String message = null;
			for (int i = 0; i < headInfo.appInfo.length; i++) {
				if(!TextUtils.isEmpty(headInfo.appInfo[i])){
					message = headInfo.appInfo[i];
					break;
				}
			}
			return message;
		}

		/**
		 * Appends each task's sub-URL in array order inside <il>...</il>, URL-encodes the whole
		 * string as UTF-8 and adds it to the chosen base URL.
		 */
		private String getURlString(IHttpTask<?>[] tasks,boolean isNotMaapin)
				throws UnsupportedEncodingException {
			StringBuilder sb = new StringBuilder("<il>");
			for (IHttpTask<?> t : tasks) {
				sb.append(t.getSubUrl());
			}
			sb.append("</il>");
			Log.d(TAG, sb.toString());
			// In the true branch, any "&pl=NULL" in the base URL becomes "&pl=maapin"; the false
			// branch uses the base URL as returned.
			return  isNotMaapin?HttpConfig.reqHeadUrl(specialPL).replace("&pl=NULL", "&pl=maapin")+ URLEncoder.encode(sb.toString(), "UTF8"):HttpConfig.reqHeadUrlSPMaapin(specialPL) + URLEncoder.encode(sb.toString(), "UTF8");
					
		}

	}


	/**
	 * Shared by all Workers; records that the optional update screen has already been shown in
	 * this process.
	 */
	private static boolean notified=false;

	/**
	 * Collects header values from the <s> section. sb gathers the text seen since the previous end
	 * tag, and it is cleared at every end tag.
	 */
	private static class HeadParser extends AbsHandler<HeadInfo>{
		
		private HeadInfo headInfo;
		StringBuilder sb = new StringBuilder(); 
		public HeadParser(HeadInfo info){
			this.headInfo = info;
		}
		
		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			if("aps".equals(localName)){
				// A fresh six-slot array is made on each <aps>, so codeN elements need N from 0 to
				// 5 and must come after <aps>.
				headInfo.appInfo = new String[6];
			}
		}
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
				super.characters(ch, start, length);
				sb.append(ch,start,length);
		}
		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			super.endElement(uri, localName, qName);
			if("code".equals(localName)){
				 // code以二进制字符串表示
				 headInfo.code = Integer.parseInt(sb.toString().trim(),2);
			}else if("mt".equals(localName)){
				headInfo.mt=sb.toString().trim();
			}else if(localName.indexOf("code")!=-1){
				// An element such as code3 gives index 3, taken from the characters after the
				// first four.
				int index = Integer.parseInt(localName.substring(4));
				headInfo.appInfo[index]=sb.toString().trim();
			}
			if("download_url".equals(localName)){
				headInfo.dldUrl = sb.toString().trim();
			}else if("code2".equals(localName)||"code3".equals(localName)){
				headInfo.updInfo = sb.toString().trim();
			}
			sb.setLength(0);
		}
		@Override
		public HeadInfo getParseredData() {
			return headInfo;
			
		}
		
	};
	
	/**
	 * A holder filled by HeadParser and read by Worker. dldUrl starts empty, so the update intent
	 * gets an empty string when there is no download_url element.
	 */
	private static class HeadInfo{
		int code;
		String mt;
		String[] appInfo;
		String dldUrl="";
		String updInfo;
	};
	
	
	/**
	 * Closes quietly: null is ignored and an IOException is only logged.
	 */
	private static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
