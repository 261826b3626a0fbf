/*
 * Posts user feedback as form parameters through an HttpRequestHelper and returns the text between
 * the content tags of the server's reply. The helper and a SAX parser are created once per
 * instance in the constructor. If parser creation throws, the exception is printed and saxParser
 * stays null.
 */
package com.dramelix.network;

import android.content.Context;

import com.dramelix.SmsHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;

public class FeedbackClient{
	public static boolean enabled = false;
	private String sessionId = "";
	private String userId = "";
	private String imei = "";
	private String imsi = "";
	protected boolean sending;
	protected HttpRequestHelper client;
	protected SAXParser saxParser;
	private Context context;
	
	
	public FeedbackClient(Context ctx){
		this.context = ctx;
		client = new HttpRequestHelper(context);
		try {
			saxParser = SAXParserFactory.newInstance().newSAXParser();
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * 向服务器发送反馈数据
	 * @param params
	 * @throws IOException
	 */
	public String sendFeedback(List<NameValuePair> params)throws IOException{//用户反馈
		// Marks this instance as busy sending, and nothing in this method clears the flag.
		sending = true;
		// The URL must be set on the helper before execute, because execute posts to whatever URI
		// was set last.
		client.setUrl(SmsHelper.onServer("http://sms-server.example/sms?cmd=feedback"));
		HttpResponse response = client.execute(params);
		// A null response means the helper caught a protocol or I/O error, so the caller gets an
		// empty string instead of an exception.
		if(response == null){
			return "";
		}
		InputStream responseText = response.getEntity().getContent();
		Reader reader = new InputStreamReader(responseText, "UTF-8");
		// A single read fills at most 500 chars, and any slots it doesn't fill remain NUL
		// characters inside respTxt.
		char[] bs = new char[500];
		reader.read(bs);
		String respTxt = new String(bs);
		
		// startIndex points just past the opening tag: for "<content>ok</content>" it is 9 and
		// endIndex is 11, giving "ok". Without a closing tag after it, the whole buffer text is
		// returned.
		int startIndex = respTxt.indexOf("<content>")+"<content>".length();
		int endIndex = respTxt.indexOf("</content>");
		if(startIndex>=0&&endIndex>startIndex){
			return respTxt.substring(startIndex, endIndex);
		}
		return respTxt;
	}
}
