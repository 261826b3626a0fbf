/*
 * Fetches face images for names from a server and keeps two database records: a name-to-local-file
 * path and, per version number, a comma-separated list of names that came back without an image.
 * updataImageVerdata compares the server version with the stored one and, when it is newer, feeds
 * the stored list through getJSONData in batches of ten. getJSONData sends one Volley request,
 * downloads each returned file, saves its path, and rewrites the no-image list and the stored
 * version. getFaceName answers lookups from the database and queues unknown names in mStack; a
 * Handler, posted to by a Timer, drains that queue into a background FaceImageLoadTask while on
 * Wi-Fi.
 */
package com.dramelix.update;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dramelix.SmsHelper;
import com.dramelix.telephony.settings.AppInfo;
import com.dramelix.network.ResourceDownloader;
import com.dramelix.os.SmsDatabaseHelper;
import com.dramelix.util.AvatarLoader;
import com.dramelix.util.AvatarLoader.FaceNameResult;
import com.dramelix.util.AvatarLoader.LoadRequest;
import com.dramelix.util.FaceImageLoadTask;
import com.dramelix.util.StoragePathUtil;
import com.dramelix.util.WordHistory;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaceImageDownLoad {
	private static FaceImageDownLoad sInstance;
	private Context mContext;
	/**
	 * Version from the most recent server response; every later database write for that response
	 * uses it.
	 */
	private static int mVer;
	/**
	 * Replaced with a fresh 200-slot array on each response and filled by list position.
	 */
	private static String[] mImageUrlList;
	public String mName;
	/**
	 * Names waiting for an on-demand download, capped at 1000 by getFaceName.
	 */
	WordHistory mStack = new WordHistory();
	/**
	 * Working store for the names that updataImageVerdata splits into batches.
	 */
	WordHistory mUpdataStack = new WordHistory();
	private static FileDownloader loader;
	private static RequestQueue sQueue;
	/**
	 * One entry per getFaceName call, pairing a name with its LoadRequest so that getImageParam
	 * can find it once the download completes.
	 */
	private ArrayList<CallbackData> callbackDataArray = new ArrayList<CallbackData>();
	private ArrayList<String> strArray = new ArrayList<String>();
	UpdateCallback mCallback;
	public AvatarLoader.LoadRequest mParam;
	
	private static class CallbackData {
		String name;
		LoadRequest param;

		public CallbackData() {
		}
	}
	/**存放图片地址  **/
	private static class FaceImageData {
		 String sname;
		 String pic;
		 String file;
	}
	
    private FaceImageDownLoad(Context context){ 
        mContext = context;
   }
    
    /**
     * Lazily created singleton bound to the application context.
     */
    public static FaceImageDownLoad getInstance(){		

    	if (sInstance  == null) {
    		 sInstance = new FaceImageDownLoad(SmsHelper.getAppContext());
		}
		
		return sInstance;     
    }
    
    /**
     * Static and never cleared, so it holds every accepted entry from every response; a batch name
     * found here is treated as having an image.
     */
    static ArrayList<FaceImageData> mfaceImageData = new ArrayList<FaceImageData>();
    /**
     * 检测图片的版本更新
     */
	public  boolean updataImageVerdata(){
        
        // Makes a blocking HTTP call, so it must run off the main thread. It returns true for any
        // 200 reply, even when no update is needed, and false on other codes or any exception.
        AppInfo appInfo = AppInfo.getInstance(SmsHelper.getAppContext());
        int oldVer = appInfo.getFaceImageVersion();
        String url = SmsHelper.onServer("http://images.example/api/headver.php?f=smsAndroid&v="+oldVer);
		try{
            URL _url = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) _url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("GET");
            if (conn.getResponseCode() == 200){
    		    byte[] bytes = ResourceDownloader.readBytes(conn.getInputStream());
                JSONObject jsonObject = new JSONObject(new String(bytes));
                int newVer = jsonObject.getInt("ver");
                // Only a newer server version triggers re-fetching the names stored as having no
                // image under the old version.
                if(newVer>oldVer){
                	// 向数据库查询取出url
                	String stringResult = SmsDatabaseHelper.getDefaultInstance().getFaceNotExistImage(oldVer);
                	String[] snameArray;
                	if(!TextUtils.isEmpty(stringResult)){
                		snameArray = stringResult.split(",");
                		for (int i = 0; i < snameArray.length; i++) {
                    		mUpdataStack.pushHead(snameArray[i]);
							
						}
                    	WordHistory stack = mUpdataStack;
                    	// Splits the names into full batches of ten plus a remainder. With 23
                    	// names: number 2 and mod 3, so batches of 10, 10 and 3, and only the
                    	// first is flagged isFirst. With 7 names, the single remainder batch is
                    	// the first.
                    	int mod = stack.size%10;
            			int	number = stack.size/10;

                    	for(int j =0 ;j<number;j++){
                			 ArrayList<String> mListName =new ArrayList<String>();
                             for(int i = 0 ;i<10;i++){
                            	 mListName.add(mUpdataStack.peekHead());
                            	 mUpdataStack.popHead();
                             }
                     		Boolean  isFirst = false;
                    		if(j==0){
                         		 isFirst = true;
                         		 getJSONData(mListName,oldVer,isFirst,true);
                    		 }else{
                         		 getJSONData(mListName,oldVer,isFirst,true);
                    		 }
                		}
                		
                		// With an exact multiple of ten, this list is empty and getJSONData
                		// returns at once.
                		ArrayList<String> mListName =new ArrayList<String>();
                        for(int i = 0 ;i<mod;i++){
                       	 mListName.add(mUpdataStack.peekHead());
                       	 mUpdataStack.popHead();
                        }
                        Boolean  isFirst = false;
                		if(number == 0){
                    		 isFirst = true;
                    		 getJSONData(mListName,oldVer,isFirst,true);
                		}else{
                			 getJSONData(mListName,oldVer,isFirst,true);
                		}
                	}
                }		
                return true;
            }else{
                
                return false;
            }       
        }catch (Exception e) {
            e.printStackTrace();
        }
         return false;
    }
	/**
	 * 下载图片 存放于本地
	 */	
	public void getJSONData(ArrayList<String> listName ,int oldVer,final boolean isFirst,final boolean isUpdate) throws UnsupportedEncodingException{
		StringBuilder  sname= new StringBuilder();
		// An empty list sends no request.
		if(listName.size() == 0){
			return;
		}else{
			for (int i = 0; i < listName.size()-1; i++) {
				sname.append(listName.get(i));
				sname.append(",");
			}
			sname.append(listName.get(listName.size()-1));
		}
		
		Log.e("FaceBook", "sname: " + sname.toString());
		// Both the names and the version are URL-encoded as UTF-8.
		String headpicUrl = SmsHelper.onServer("http://images.example/api/headpic.php?")+"sname="+URLEncoder.encode(sname.toString(), "utf-8")+"&f=smsandroid"+"&v="+URLEncoder.encode(String.valueOf(oldVer), "utf-8");
		Log.e("FaceBook", "headpicUrl: " + headpicUrl);
		final int ver = oldVer;
		final  ArrayList<String> listBackName = listName;
		RequestQueue mQueue = getRequestQueue();
		// Asynchronous: the listeners run when Volley delivers the reply. A failed request reaches
		// the empty error listener and changes neither the database nor the stored version.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.GET, headpicUrl,null,
		        new Response.Listener<JSONObject>() {
		            @Override
		            public void onResponse(JSONObject response) {
		            	Context context = SmsHelper.getAppContext();
		                try {
		                	mImageUrlList = new String[200];
		                	mVer = response.getInt("ver");
		                	AppInfo appInfo = AppInfo.getInstance(context);
	                		JSONArray ImageDataJsonArray= response.getJSONArray("list");
	                		Log.e("FaceBook", "ImageDataJsonArray: " + ImageDataJsonArray.toString());
	                		for (int i = 0; i < ImageDataJsonArray.length(); i++) {
	                			 JSONObject objectTwo = ImageDataJsonArray.getJSONObject(i);
	                			 FaceImageData imageData = new FaceImageData();
			                     imageData.sname = objectTwo.getString("sname");
	                			 imageData.pic=objectTwo.getString("pic");
	                			 imageData.file=objectTwo.getString("file");
	                			 // Canonical-path check: an entry whose file name resolves outside
	                			 // the image icon directory is skipped. It is then not added to
	                			 // mfaceImageData, so its name stays in the no-image list.
	                			 if (!isInDirectory(String.valueOf(StoragePathUtil.getImageIconDirectory(context)), imageData.file)) {
	                				 continue;
	                			 }
			                     mImageUrlList[i] = objectTwo.getString("pic");

	                			 mfaceImageData.add(imageData);
		                		 loader = new FileDownloader(SmsHelper.getAppContext());
		                		 loader.downloadAsync(imageData.pic,imageData.sname,imageData.file, new FileDownloader.DownloadCallback() {
									@Override
									public void onComplete(String imageTag) {
										String filename = StoragePathUtil.getImageIconDirectory(context) + File.separator + imageData.file;
					                     SmsDatabaseHelper.getDefaultInstance().saveFaceImagePath(imageData.sname, filename);
					                     // On the lookup path only, the finished file is handed to
					                     // AvatarLoader with the LoadRequest recorded for that
					                     // name.
					                     if (!isUpdate){ 
					                    	 String filePath = getFaceImagePath(imageData.sname);
					                    	 if(filePath!= null){
					                   			 AvatarLoader.getInstance().loadFaceImage(imageData.sname, filePath, getImageParam(imageData.sname));
					                    	 }
					                     }
										
									}
		                		 });
			        		}
	                		
	                		
	                		// 向数据库添加图片版本
		                     if(isUpdate){
	                    		 String updateData = null;
	                    		 String newImageUrl = null;
	                    		 String updataTwo = null;
	                    		 StringBuilder builder =  new StringBuilder();
	                    		 // Only the first batch of an update moves the stored version, so
	                    		 // later batches see the same new version.
	                    		 if (isFirst) {
	                        		 appInfo.setFaceImageVersion(mVer);
								}
	                    			// Builds the names from this batch that no response has
	                    			// returned. For the batch a,b,c with only a returned, this
	                    			// gives "b,c".
	                    			if(mfaceImageData.size()==0){
	                                 	for (int i = 0; i < listBackName.size()-1; i++) {
	                        				builder.append(listBackName.get(i));
	                        				builder.append(",");
	                        			}
	                        			builder.append(listBackName.get(listBackName.size()-1));
	                        			updataTwo =builder.toString();
	                        		}else{
	                        			ArrayList<String> TemporyList = new ArrayList<String>();;
	                        			TemporyList.addAll(listBackName);
	                        			for (int i = 0; i < listBackName.size(); i++) {
											String iterator = listBackName.get(i);
											for (FaceImageData data : mfaceImageData) {
												if (iterator.equals(data.sname)) {
													TemporyList.remove(iterator);
												}
											}
										}
	                        			for (Iterator<String> iterator = TemporyList.iterator(); iterator.hasNext();) {
	                        				String name = iterator.next();
	                        				builder.append(name).append(",");
	                        			}
	                        			updateData = builder.toString();
	                        			updataTwo = updateData;
	                        			if (updateData.endsWith(","))
	    									updataTwo =  updateData.substring(0, updateData.length()-1);
	                     
	                        		}
	                    		 // Later batches prepend the list already stored for the new
	                    		 // version. With "x" stored, the example above becomes "x,b,c".
	                    		 if (!isFirst) {
	                        		 newImageUrl= SmsDatabaseHelper.getDefaultInstance().getFaceNotExistImage(mVer);
	                        		 if(newImageUrl!=null){
	                        			updataTwo =newImageUrl+","+updataTwo; 
	                        		 } 
	                        	
								}
	                    		 
	                    		 if(updataTwo.length()>0){
	                        		 SmsDatabaseHelper.getDefaultInstance().updateFaceNotExist(mVer,updataTwo);
	                    		 }
	                     	}else{
	                     		 // Lookup path: the list is read for the version sent in the
	                     		 // request, but written under the version from the response.
	                     		 String newImageUrl= SmsDatabaseHelper.getDefaultInstance().getFaceNotExistImage(ver);
	                     		 String updataTwo = null;
	                    		 String updateData = null;
	                    		 StringBuilder builder =  new StringBuilder();
	                    		 if(mfaceImageData.size()==0){
	                    			 for (int i = 0; i < listBackName.size()-1; i++) {
	                    				 builder.append(listBackName.get(i));
	                    				 builder.append(",");
	                    			 }
	                    			 builder.append(listBackName.get(listBackName.size()-1));
	                    			 updataTwo =builder.toString();
	                    		 }else{ 
									ArrayList<String> temporyList = new ArrayList<String>();
									temporyList.addAll(listBackName);
	                    			for (int i = 0; i < listBackName.size(); i++) {
	                    		        String iterator = listBackName.get(i);
	                    				for (FaceImageData data : mfaceImageData) {
											if (iterator.equals(data.sname)) {
												temporyList.remove(iterator);
											}
										}
									}
	                    			for (Iterator<String> iterator = temporyList.iterator(); iterator.hasNext();) {
	                    				String name = iterator.next();
	                    				builder.append(name).append(",");
	                    			}
	                    			updateData = builder.toString();
	                    			updataTwo = updateData;
	                    			if (updateData.endsWith(","))
	        							updataTwo =  updateData.substring(0, updateData.length()-1);
								}
	                    		
	                        	 // With no stored list, a new one is saved along with the version
	                        	 // and the check time, but only when some name got no image.
	                        	 if (newImageUrl == null) {
	                        		 if(updataTwo.length()>0){
	                            		 appInfo.setFaceImageVersion(mVer);
	                            		 // 保存图片地址
		                        		 SmsDatabaseHelper.getDefaultInstance().saveFaceNotExist(mVer, updataTwo);
		                        		 appInfo.setFaceImageCheckTime(System.currentTimeMillis());
	                        		 }
								}else{
		                        		 if(updataTwo.length()>0){
		                            		 // Merges this request's names ahead of the existing
		                            		 // list.
		                            		 newImageUrl = updataTwo+","+newImageUrl;
		                        		 }
		                        		 //更新图片地址
			                        	if(newImageUrl.length()>0){
		                            			 if(isUpdate){
				                            		 appInfo.setFaceImageVersion(mVer);
		                            			 }
		                        		 SmsDatabaseHelper.getDefaultInstance().updateFaceNotExist(mVer,newImageUrl);
			                        	}
								}
	                     	}
                    		
			            } catch (JSONException e) {
			                // A malformed reply stops processing; downloads started for earlier
			                // entries still finish.
			                e.printStackTrace();
			            }
		            }
		        }, new Response.ErrorListener() {
		            @Override
		            public void onErrorResponse(VolleyError error) {
		            }
		        });

		mQueue.add(jsonObjectRequest);
		
	}
	
	 
	 /**
	  * Runs the lookup path: downloaded files go to AvatarLoader and the no-image list is merged
	  * instead of versioned in batches.
	  */
	 public void getJSONData(ArrayList<String> listName,int oldVer)throws UnsupportedEncodingException{
		 getJSONData(listName,oldVer,false,false);
	 }

	 /**
	  * One shared queue, created on first use; it is synchronized so concurrent first calls build
	  * only one queue.
	  */
	 private static synchronized RequestQueue getRequestQueue() {
		 if (sQueue == null) {
			 sQueue = Volley.newRequestQueue(SmsHelper.getAppContext());
		 }
		 return sQueue;
	 }

	 /**
	  * Both paths are canonicalised, so "../" segments or links that resolve outside the directory
	  * return false. The added separator means a base of /a/icons does not accept /a/icons2/x; the
	  * base itself and any IOException also return false.
	  */
	 private static boolean isInDirectory(String directory, String name) {
		 try {
			 File base = new File(directory).getCanonicalFile();
			 File target = new File(base, name).getCanonicalFile();
			 return target.getPath().startsWith(base.getPath() + File.separator);
		 } catch (IOException e) {
			 return false;
		 }
	 }
	 /** 保存图片的路径 **/
	  public  String  getFaceImagePath(String name){
			String filePath = SmsDatabaseHelper.getDefaultInstance().getFaceImagePath(
					name);
			if (filePath == null) {
				return null;
			}
			
			return filePath;
		}

	  public   String getFaceImageName(){
		  return mName;
	  }

	    /**
	     * Returns the LoadRequest from the earliest getFaceName call for this name, or null when
	     * the name was never requested.
	     */
	    public LoadRequest getImageParam(String name){
	    	if (callbackDataArray!=null) {
	    		for (CallbackData next : callbackDataArray) {
					if (next.name!=null&&next.name.equals(name)) {
						return next.param; 
					}
				}
			}
	    	
	    	return  null;
	    }
	//	返回faceImage路径  有可能从网络下载
		@SuppressLint("HandlerLeak")
		public synchronized FaceNameResult getFaceName(String name, LoadRequest param){

			FaceNameResult result = new FaceNameResult();
			CallbackData callbackData = new CallbackData();
			// 获取版本号
			int	oldVer = AppInfo.getInstance(SmsHelper.getAppContext()).getFaceImageVersion();
			
		    String filePath = SmsDatabaseHelper.getDefaultInstance().getFaceImagePath(name);
			
			if (filePath != null ) {
				if(new File(filePath).exists()){
					result.status = 1;
					result.name = filePath;
					
					return result;
				}else{
					// A stale path is deleted. filePath stays non-null, so the no-image check
					// below is skipped and the name is queued.
					SmsDatabaseHelper.getDefaultInstance().deleteFaceImagePath(name);
					result.status = 0;
					result.name = null;
				}
			}if(filePath == null) {
				 String faceNotExistImage= SmsDatabaseHelper.getDefaultInstance().getFaceNotExistImage(oldVer);
				 if (faceNotExistImage!=null) {
					 String[] listName = faceNotExistImage.split(",");
					 for (String decription: listName) {
						 if (decription.equals(name)) {
							result.status = 1;
							result.name =  null;
							return result;
						 }
					 }
				}
				 result.status = 0;
				 result.name =  null;   
			}
			
    		mStack.pushHead(name);
    		// Keeps the queue at 1000 names by dropping from the tail.
    		if (mStack.size>1000) {
				mStack.popTail();
			}
			
    		mName = name;
			
			callbackData.name = mName;
			callbackData.param = param;
			callbackDataArray.add(callbackData);

			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
					{
						strArray = new ArrayList<String>();
						int size = mStack.size;
			    		// Takes at most 8 names per drain. They are removed from mStack even when
			    		// no download starts because Wi-Fi is off.
			    		if (mStack.size>8) {
			    			size = 8;
			    		}
			    		else {
			    			size = mStack.size;
						}
			    		for (int i = 0; i < size; i++) {
							strArray.add( mStack.peekHead());
							mStack.popHead();
						}
							WordHistory stack = mStack;
						
							int stackSize = stack.size;
							
							int arraySize = strArray.size();
			    		 ConnectivityManager connMgr =(ConnectivityManager)SmsHelper.getAppContext().
			    	                getSystemService(Context.CONNECTIVITY_SERVICE);
			    	        NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			      	        // Downloads only on Wi-Fi that is connected or connecting.
			      	        if (networkInfo!=null&& networkInfo.isConnectedOrConnecting() && strArray.size()>0) {
		    	        	startDownload(strArray);			
		    	        	}	
					}

					default:
						break;
					}
					super.handleMessage(msg);
				}
				
				  private void startDownload(ArrayList<String> strArray) {
					  if (strArray!=null) {
						  // Task results come back through FaceHandler to mCallback on this
						  // Handler's thread.
						  FaceHandler faceHandler = new FaceHandler(mCallback);
						  FaceImageLoadTask task = new FaceImageLoadTask(mContext, faceHandler,strArray);
						  new Thread(task).start();
					  }
					}
			};

			TimerTask task = new TimerTask() {              
			     public void run() {                
			         Message message = new Message();                
			         message.what = 1;                
			         handler.sendMessage(message);              
			     }          
			};          
			Timer timer = new Timer();          
			// The Timer thread only posts message 1 after 5 ms; the queue is drained on the
			// Handler's thread, not inside getFaceName.
			timer.schedule(task, 5);
			
			return result;
		}

	
		 static class FaceHandler extends Handler{
			 private UpdateCallback callback;
			 FaceHandler( UpdateCallback callback){
				 this.callback = callback;
			 }
	    @Override
		public void handleMessage(Message msg) {
			// Each message's obj must be a String, and callback must be non-null when a message
			// arrives.
			callback.onReceive((String)msg.obj);
		}
	    }	
	   
}
