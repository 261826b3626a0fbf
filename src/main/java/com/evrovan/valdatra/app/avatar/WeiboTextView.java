/*
 * Extends TextView with a static table that maps smiley names to drawable resource IDs, built once
 * when the class loads; both constructors only pass their arguments to TextView.
 */
package com.evrovan.valdatra.app.avatar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sg.valdatra.R;

import java.util.HashMap;

public class WeiboTextView extends TextView {
	
	private int lastIndex = 0 ;
	private int count = 0 ;
	
	/**
	 * Parallel to SMILEY_RES_IDS: the name at index i pairs with the ID at the same index. Adding,
	 * removing or reordering an entry therefore needs the same change in both arrays.
	 */
	private static final String [] SMILEY_NAMES = new String[]{"兔子","熊猫","给力","神马","浮云","织","围观","呵呵","嘻嘻","哈哈","爱你", "晕","泪","馋嘴","抓狂","哼","可爱","怒","汗","害羞","睡觉","钱", "偷笑","酷","衰","吃惊","闭嘴","鄙视","挖鼻屎","花心","鼓掌", "悲伤","思考","生病","亲亲","怒骂","太开心","懒得理你","右哼哼","左哼哼","嘘","委屈","吐","可怜", "打哈气","做鬼脸","失望","顶","疑问","书呆子","困","感冒","拜拜","黑线","阴险","愤怒","男孩儿", "女孩儿","猪头","握手","耶","good","弱","不要","ok","赞","来","haha","拳头","最差","月亮", "太阳","微风","沙尘暴","下雨","雪","雪人","落叶","心","伤心","爱心传递","互粉","萌","囧", "威武", "奥特曼", "帅","喜","围脖","温暖帽子","手套","绿丝带","红丝带","蛋糕","咖啡","西瓜", "冰棍","干杯","蜡烛","鲜花","汽车","飞机","自行车","礼物","照相机","手机","风扇","话筒","钟", "足球","电影","音乐","实习"};
	/**
	 * Must have at least as many entries as SMILEY_NAMES. Otherwise the static loop reads past its
	 * end and class initialization fails with an exception.
	 */
	private static final Integer[] SMILEY_RES_IDS = new Integer[]{R.drawable.tuzi,R.drawable.xiongmao,R.drawable.geili,R.drawable.shenma,R.drawable.fuyun,R.drawable.zhi,R.drawable.weiguan,R.drawable.hehe,R.drawable.xixi,R.drawable.haha,R.drawable.aini,R.drawable.yun,R.drawable.lei,R.drawable.chanzui,R.drawable.zhuakuang,R.drawable.heng,R.drawable.keai,R.drawable.nu,R.drawable.han,R.drawable.haixiu,R.drawable.shuijiao,R.drawable.qian,R.drawable.touxiao,R.drawable.ku,R.drawable.shuai,R.drawable.chijing,R.drawable.bizui,R.drawable.bishi,R.drawable.wabishi,R.drawable.huaxin,R.drawable.guzhang,R.drawable.beishang,R.drawable.sikao,R.drawable.shengbing,R.drawable.qinqin,R.drawable.numa,R.drawable.taikaixin,R.drawable.landelini,R.drawable.youhengheng,R.drawable.zuohengheng,R.drawable.xu,R.drawable.weiqu,R.drawable.tu,R.drawable.kelian,R.drawable.dahaqi,R.drawable.zuoguilian,R.drawable.shiwang,R.drawable.ding,R.drawable.yiwen,R.drawable.shudaizi,R.drawable.kun,R.drawable.ganmao,R.drawable.baibai,R.drawable.heixian,R.drawable.yinxian,R.drawable.fennu,R.drawable.nanhaier,R.drawable.nvhaier,R.drawable.zhutou,R.drawable.woshou,R.drawable.ye,R.drawable.good,R.drawable.ruo,R.drawable.buyao,R.drawable.ok,R.drawable.zan,R.drawable.lai,R.drawable.haha2,R.drawable.quantou,R.drawable.zuicha,R.drawable.yueliang,R.drawable.taiyang,R.drawable.weifeng,R.drawable.shachenbao,R.drawable.xiayu,R.drawable.xue,R.drawable.xueren,R.drawable.luoye,R.drawable.xin,R.drawable.shangxin,R.drawable.aixinchuandi,R.drawable.hufen,R.drawable.meng,R.drawable.jiong,R.drawable.v5,R.drawable.aoteman,R.drawable.shuai2,R.drawable.xi,R.drawable.weibo,R.drawable.wennuanmaozi,R.drawable.shoutao,R.drawable.lvsidai,R.drawable.hongsidai,R.drawable.dangao,R.drawable.kafei,R.drawable.xigua,R.drawable.bingun,R.drawable.ganbei,R.drawable.lazhu,R.drawable.xianhua,R.drawable.qiche,R.drawable.feiji,R.drawable.zixingche,R.drawable.liwu,R.drawable.zhaoxiangji,R.drawable.shouji,R.drawable.fengshan,R.drawable.huatong,R.drawable.zhong,R.drawable.zuqiu,R.drawable.dianying,R.drawable.yinyue,R.drawable.shixi};
	/**
	 * Keyed by smiley name, for example SMILEY_NAMES[0] "兔子" maps to R.drawable.tuzi, the first
	 * ID.
	 */
	private static final HashMap SMILEY_MAP = new HashMap<String, Integer>() ;
	static {
		// Bounded by the name array's length. If a name were repeated, only the later ID would be
		// kept, because put overwrites the earlier value.
		for(int i=0;i<SMILEY_NAMES.length;i++) { 
			SMILEY_MAP.put(SMILEY_NAMES[i], SMILEY_RES_IDS[i]) ;
		}
	}
	
	/**
	 * Constructors used when the view is inflated from XML attributes, optionally with a default
	 * style.
	 */
	public WeiboTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public WeiboTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
