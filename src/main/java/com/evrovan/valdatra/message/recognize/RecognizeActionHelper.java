/*
 * Turns a recognition result for an SMS either into a pop-up activity launch or into an inline
 * action view. getRecognizeIntent asks the Recognizer for a result, maps its JSON info to a
 * ResponseWholeEntity and builds an Intent for RecognizePopActivity only when the first intent's
 * category is train, flight or vericode. submitRecognize runs that work on the TaskExecutor
 * through RecognizeTask. RecognizeResultHandler starts a non-null Intent, and on a null one falls
 * back to SmsPromptLauncher. getRecognizeView instead builds a view synchronously from an already
 * cached result and picks its buttons by category.
 */
package com.evrovan.valdatra.message.recognize;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evrovan.valdatra.app.ui.uiutil.DensityUtil;
import com.evrovan.valdatra.app.util.DialUtil;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.task.BackgroundTask;
import com.evrovan.valdatra.core.task.TaskExecutor;
import com.evrovan.valdatra.core.util.ClipboardUtil;
import com.evrovan.valdatra.framework.acts.JsonMapper;
import com.evrovan.valdatra.framework.acts.schemes.SchemeIntents;
import com.evrovan.valdatra.framework.recognize.Recognizer;
import com.evrovan.valdatra.framework.recognize.cache.CachedRecognizeResult;
import com.evrovan.valdatra.framework.recognize.entity.RecognizeIntentEntity;
import com.evrovan.valdatra.framework.recognize.entity.ResponseWholeEntity;
import com.evrovan.valdatra.framework.telephony.model.CallerInfo;
import com.evrovan.valdatra.framework.telephony.callstore.CallInfoCache;
import com.evrovan.valdatra.message.prompt.SmsPromptLauncher;
import com.dramelix.bean.MsgNode;

import org.json.JSONObject;

public class RecognizeActionHelper {
	private static RecognizeActionHelper sharedInstance;
	
	/**
	 * These four services and the context are captured when the instance is constructed;
	 * getInstance replaces the instance when the locator's context no longer matches the one
	 * captured here.
	 */
	private TaskExecutor taskExecutor = ServiceLocator.getInstance().getService(TaskExecutor.class);
	private CallInfoCache contactResolver = ServiceLocator.getInstance().getService(CallInfoCache.class);
	private Context context = ServiceLocator.getInstance().getContext();
	private Recognizer recognizeService = ServiceLocator.getInstance().getService(Recognizer.class);
	
	String pendingText = "";
	
	/**
	 * The callback receives the caller's handle together with the first intent entity once
	 * parseRecognizeView has mapped a result; getRecognizeView passes no callback, so that path
	 * never calls it.
	 */
	public static interface IntentParseCallback {
		void onIntentParsed(long handle,RecognizeIntentEntity entity);
	}
	
	/** The helper of the running Application, whose services and context it keeps. */
	public static final synchronized RecognizeActionHelper getInstance() {
		// This is a reference comparison, so a different context object from the locator makes a
		// fresh helper, and all services and the context are fetched again.
		if (sharedInstance == null || sharedInstance.context != ServiceLocator.getInstance().getContext()) {
			sharedInstance = new RecognizeActionHelper();
		}
		return sharedInstance;
	}
	
	private RecognizeActionHelper() {
	}
	
	/**
	 * The category string becomes extra_pop_style, and the title is built per category: vericode
	 * uses the sender address, while train and flight join the number followed by "," and the
	 * status followed by "!". For example, num "G12" and stat "delayed" give "G12,delayed!". Any
	 * other category leaves the title empty.
	 */
	private Intent buildPopIntent(RecognizeIntentEntity intent, MsgNode node) {
		Intent recognizeIntent = new Intent(ServiceLocator.getInstance()
				.getContext(), RecognizePopActivity.class);
		// The intent may be started from the locator's context rather than from an Activity, which
		// Android only allows with FLAG_ACTIVITY_NEW_TASK.
		recognizeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		recognizeIntent
				.putExtra("extra_sms_thread_id",
						String.valueOf(node.threadId));
		recognizeIntent.putExtra(
				"msg_node",
				(Parcelable) node);
		String cate = intent.cate;
		StringBuilder title = new StringBuilder();
		if ("vericode"
				.equalsIgnoreCase(cate)) {
			title.append(node.address);
			recognizeIntent.putExtra(
					"extra_number_info",
					intent.belongs);
			recognizeIntent
					.putExtra(
							"extra_number_recognize_content",
							intent.vericode);
		} else {
			boolean isTrain = "train"
					.equalsIgnoreCase(cate);
			boolean isFlight = "flight"
					.equalsIgnoreCase(cate);
			// Only train and flight add the departure, arrival and time extras; the vericode
			// branch adds number info and the code instead.
			if (isTrain || isFlight) {
				// 车次号和航班号拼接为标题
				if (!TextUtils.isEmpty(intent.num))
					title.append(intent.num
							+ (isTrain ? ""
									: "") + ",");
				if (!TextUtils.isEmpty(intent.stat))
					title.append(intent.stat + "!");
				recognizeIntent
						.putExtra(
								"extra_start_from",
								intent.start);
				recognizeIntent
						.putExtra(
								"extra_arrived",
								intent.arrive);
				recognizeIntent
						.putExtra(
								"extra_start_time",
								intent.time);
			}
		}
		recognizeIntent
				.putExtra(
						"extra_pop_style",
						intent.cate);
		recognizeIntent.putExtra(
				"extra_title",
				title.toString());
		return recognizeIntent;
	}
	
	/**
	 * Only the first entry of the intent array is rendered. A response that carries num_info but
	 * no intent array gives null.
	 */
	private View buildViewFromResponse(String content,
			ResponseWholeEntity response,boolean isComplete) {
		if (response != null && response.intent != null) {
			return buildRecognizeView(content, response.num_info,
					response.intent[0], isComplete);
		}
		return null;
	}
	
	/**
	 * Most categories are matched case-insensitively, but call_remainder and flight need an exact
	 * match. Most branches only set a title and a runnable and fall through to one action view,
	 * which is built only when the title is non-empty; otherwise the method returns null. recharge
	 * returns its two-button row early, and call_remainder returns a caller view early once a
	 * caller is known.
	 */
	@SuppressWarnings("deprecation")
	private View buildRecognizeView(String content, JSONObject number_info,
			final RecognizeIntentEntity entity,boolean isComplete) {
	    String title="";
		// 预检查名字
		Pair numPair = null; 
		// A CallerInfo taken from num_info stays in info and serves as the fallback for
		// call_remainder when the lookup by missed number finds nothing.
		if(number_info != null) {
			numPair = contactResolver.parsePairFromJson(number_info,
					content, 0L);
		}
		CallerInfo info = null;
		if(numPair != null && numPair.first != null) {
			info = (CallerInfo)numPair.first; 
		}
		
		Runnable runnable = null;
		if ("express".equalsIgnoreCase(entity.cate)) {
			if(!TextUtils.isEmpty(entity.express_num)) {
			  title = "";
			  runnable = new InnLinkAction("inn://app.search.new_main.SearchMainActivity#"+"inn://app.search.express.ExpressDetailActivity" + "?number=" + entity.express_num.trim(), "");
			}else {
				title = "";
				runnable = new InnLinkAction("inn://app.search.new_main.SearchMainActivity#"+"inn://app.search.express.SearchExpressActivity", "sms_CONTENT_CKD_CKD");
			}
		}
		else if("repay".equalsIgnoreCase(entity.cate)) {
			title = "";
			runnable = new InnLinkAction("inn://app.search.new_main.SearchMainActivity#"+"inn://app.search.new_main.action.YPPayAction?type=repay", "sms_CONTENT_XYK_HK");
		}
		else if("recharge".equalsIgnoreCase(entity.cate)) {
			final String btn1Title =title;
			final InnLinkAction btn1Action = new InnLinkAction("inn://app.search.new_main.SearchMainActivity#"+"inn://app.search.charge.ChargePhoneActivity", "sms_CONTENT_CHF");
			View btn1View = RecognizeViewFactory.createActionView(btn1Title, context, btn1Action);
			final String btn2Title = "";
			final InnLinkAction btn2Action = new InnLinkAction("inn://app.search.new_main.SearchMainActivity#"+"inn://app.search.new_main.action.YPPayAction?type=ll", "sms_CONTENT_CLL");
			View btn2View = RecognizeViewFactory.createActionView(btn2Title, context, btn2Action);
			
			final LinearLayout container_ll = new LinearLayout(context);
			View divider = new View(context);
			divider.setBackgroundColor(Color.parseColor("#e5e5e5"));
			container_ll.setOrientation(LinearLayout.HORIZONTAL);
			
			// The row is 36dp high. Both buttons share one params object with weight 1, so they
			// split the width equally, while the unweighted divider keeps its fixed 0.5dp width.
			int viewContainerHeight = DensityUtil.dpToPx(context, 36.0f);
			final android.widget.LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, viewContainerHeight);
			
			int width = DensityUtil.dpToPx(context, 0.5);
			final android.widget.LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(width, viewContainerHeight);
			
			// The weight is set on the shared params before either addView, so both buttons get
			// it.
			containerParams.weight = 1.0f;
			container_ll.addView(btn1View, containerParams);
			container_ll.addView(divider, dividerParams);
			container_ll.addView(btn2View, containerParams);
			return container_ll;
		}
		else if("cinema_ticket".equalsIgnoreCase(entity.cate)) {
			title = "";
			runnable = new InnLinkAction("inn://app.search.new_main.SearchMainActivity#" + "http://tuan.evrovan.com/dianyingpiao/m/",
					"sms_CONTENT_DYP_KDY",
					"");
		} else if ("vericode".equalsIgnoreCase(entity.cate)) {
			// The vericode action counts a pingback, copies the code to the clipboard and shows a
			// short toast.
			title = RecognizePopActivity.copyCodeLabel;
			runnable = new Runnable() {
				@Override
				public void run() {
					PingbackService.getInst().increamentPingBackCount("sms_VC_COPYINAPP");
					ClipboardUtil.copyText(entity.vericode, context);
					Toast.makeText(context, "验证码已复制", Toast.LENGTH_SHORT).show();
				}
			};
		}
		else if("call_remainder".equals(entity.cate)) {
			// A caller found by the missed number replaces any CallerInfo taken from num_info, and
			// only a successful lookup counts the pingback.
			Pair nameNumberPair = contactResolver.findPairByNumber(entity.missed_phone, 0L);
			if(nameNumberPair != null && nameNumberPair.first != null) {
				info = (CallerInfo)nameNumberPair.first; 
				PingbackService.getInst().increamentPingBackCount("sms_CONTENT_LJ_SF");
			}
			title = "";
			final String in = "" + entity.missed_phone;
			runnable = new Runnable() {
				@Override
				public void run() {
					PingbackService.getInst().increamentPingBackCount("sms_CONTENT_LJ_HB");
					DialUtil.dial(context, entity.missed_phone);
				}
			};
			// With a known caller, the dial runnable goes on a caller view; without one, the empty
			// title means no view is built further down.
			if(info != null) {
				return RecognizeViewFactory.createCallerView(info, context, "回拨电话", runnable);
			}
		}
		else if("flight".equals(entity.cate)) {
			title = RecognizePopActivity.checkInLabel;
			runnable = new InnLinkAction("inn://app.search.new_main.SearchMainActivity#" + "http://m.ctrip.com/webapp/flight/#checkin",
					"",
					"");
		}
        View innLinkView = null;
		if(!TextUtils.isEmpty(title)) {
			innLinkView = RecognizeViewFactory.createActionView(title, context, runnable);
		}
		return innLinkView;
	}
	
	/**
	 * Returns null when the recognizer gives no result, when there is no intent entry, when the
	 * first category is not a pop-up one, or when parsing throws. A response carrying only
	 * num_info passes the first check but fails the length check.
	 */
	public Intent getRecognizeIntent(MsgNode node) {
		CachedRecognizeResult recognizeResult = recognizeService.recognize(node.address,
				node.body, 6L);

		try {
			if (recognizeResult != null) {
				ResponseWholeEntity whole = JsonMapper.fromJson(
						ResponseWholeEntity.class,
						new JSONObject(recognizeResult.getInfo()));
				if (whole != null && (whole.intent != null || whole.num_info != null)) {
				    int length = whole.intent == null ? 0 : whole.intent.length;
					if (length < 1)
					    return null;
					
					RecognizeIntentEntity intent = whole.intent[0];
					boolean isTrain = "train"
							.equalsIgnoreCase(intent.cate);
					boolean isFlight = "flight"
							.equalsIgnoreCase(intent.cate);
					boolean isVericode = "vericode"
							.equalsIgnoreCase(intent.cate);
					if (isTrain || isFlight || isVericode) {
						return buildPopIntent(intent, node);
					}
				}
			}
		} catch (Exception e) {
			// Parsing or mapping failures are only logged; the null that follows makes
			// RecognizeTask report an error.
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * Runs on the caller's thread with handle 0 and no callback.
	 */
	public View getRecognizeView(String content, CachedRecognizeResult cachedEntity) {
		return parseRecognizeView(0L, content, cachedEntity, true, null);
	}
	
	private View parseRecognizeView(long handle, String content, CachedRecognizeResult cachedEntity,
			boolean isComplete, IntentParseCallback callback) {
		View recognizeIntentView = null;
		if (cachedEntity != null) {
			ResponseWholeEntity whole = null;
			try {
				// Any JSON or mapping exception is logged, and the method then returns whatever
				// view was built, which is null if building never finished.
				whole = JsonMapper.fromJson(ResponseWholeEntity.class, new JSONObject(cachedEntity.getInfo()));
				
				if (whole != null && (whole.intent != null || whole.num_info != null)) {
				    recognizeIntentView = buildViewFromResponse(content, whole, true);
					if (callback != null)
						callback.onIntentParsed(handle, whole.intent[0]);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return recognizeIntentView;
	}
	
	/**
	 * doWork runs getRecognizeIntent on the executor's thread. onCompletion then passes the Intent
	 * to deliverResult, which informs the listener and carries startTime along.
	 */
	class RecognizeTask extends BackgroundTask {
		private long startTime;
		private final RecognizeListener listener;
		private MsgNode node;
		
		public RecognizeTask(RecognizeListener listener,long startTime,final MsgNode node) {
			this.startTime = startTime;
			this.listener = listener;
			this.node = node;
		}

		@Override
		protected Object doWork() throws Exception {
			return buildIntent();
		}

		@Override
		protected void onCompletion(Object result, Throwable exception, boolean cancelled) {
			Intent intent = (Intent) result;
			deliverResult(intent, exception, cancelled);
		}

		protected Intent buildIntent() throws Exception {
			return getRecognizeIntent(node);
		}
		
		protected void deliverResult(Intent intent, Throwable exception, boolean cancelled) {
			// The base completion runs first, with the Intent as result, before the listener hears
			// of it.
			super.onCompletion(intent, exception, cancelled);
			// The exception and cancelled arguments are not inspected, so only a null Intent leads
			// to onError, which passes the node along so a prompt can be shown for it.
			if (intent != null)
				try {
					if (listener != null)
						listener.onResult(intent,startTime);
				} catch (Exception e) {
					e.printStackTrace();
				}
			else {
				if(listener != null) 
					listener.onError("not availible", startTime,node);
			}
		}
	}
	
	/**
	 * The current time is taken as the task's start time and is handed back to the listener with
	 * the result.
	 */
	public void submitRecognize(final MsgNode node) {
		taskExecutor.submit(new RecognizeTask(new RecognizeResultHandler(), 
				System.currentTimeMillis(),node));
	}
	
	class RecognizeResultHandler implements RecognizeListener {
		
		@Override
		public void onResult(Object result, long startTime) {
			// Only Intent results are launched, and any failure to start the activity is silently
			// ignored.
			if(result instanceof Intent) {
				try {
					context.startActivity((Intent)result);
				}catch (Exception e) {
				}
				return;
			}
		}

		@Override
		public void onError(String error, long startTime,final MsgNode node) {
			try {
				// Runs when no pop-up intent could be built: the ordinary SMS prompt is shown for
				// the node instead.
				SmsPromptLauncher.getInstance().showPrompt(node);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * A button action that turns its url into an Intent through SchemeIntents. The two-argument
	 * constructor leaves title null, which run treats the same as an empty title.
	 */
	class InnLinkAction implements Runnable {
		String url;
		String pingbackKey;
		String title;
		
		public InnLinkAction(String url, String pingbackKey,String title) {
			super();
			this.url = url;
			this.pingbackKey = pingbackKey;
			this.title = title;
		}

		public InnLinkAction(String url, String pingbackKey) {
			super();
			this.url = url;
			this.pingbackKey = pingbackKey;
		}

		@Override
		public void run() {
			Intent intent = SchemeIntents.buildIntentFromUri(url, TextUtils.isEmpty(title) ? "" : title);
			// The flag is added only for an Application context, since starting an activity from a
			// non-Activity context requires a new task.
			if(context instanceof Application) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
			// The pingback is counted only after startActivity returns, so a launch that throws is
			// not counted.
			PingbackService.getInst().increamentPingBackCount(pingbackKey);
		}
		
	}
	
}
