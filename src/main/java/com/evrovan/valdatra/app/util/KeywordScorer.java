/*
 * Decides whether a text looks like a delivery, courier, takeaway or service notice. It adds up
 * the weights of fixed phrases found in the text and compares the sum with a threshold of 100. One
 * shared instance is created lazily through getInstance, and its private constructor loads the
 * weighted phrase list once; isAboveThreshold only reads that list afterwards. Each phrase counts
 * at most once per call, however often it appears, and matching is plain case-sensitive substring
 * search. Callers get only a yes or no answer, never the score itself.
 */
package com.evrovan.valdatra.app.util;

import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class KeywordScorer {
    /**
     * Holds the single shared instance; it stays null until the first getInstance call builds it.
     */
    private static KeywordScorer instance;

    /**
     * Synchronized so that two threads making the first call at once cannot both see null and each
     * build an instance with its own phrase list; after that, every call returns the same object.
     */
    public static synchronized KeywordScorer getInstance() {
        // The null check runs inside the synchronized method, so the constructor and its list
        // loading run at most once per class load.
        if (instance == null) {
            instance = new KeywordScorer();

        }
        return instance;
    }

    /**
     * Static and not final, so one value is shared by the whole class. With weights of 30 and 50,
     * a text reaches it with two 50-point phrases, one 50 plus two 30s (110), or four 30s (120).
     * Three 30s (90) or one 50 plus one 30 (80) fall short.
     */
    private static int threshold = 100; // 阈值

    /**
     * Ordered pairs of phrase and weight, filled only by the constructor. Every weight is
     * positive, so the order decides only where the scan can stop early, never the true or false
     * result.
     */
    private List<Pair<String, Integer>> keywords = new ArrayList<Pair<String, Integer>>();

    // 累加文本中出现的关键词权重，达到阈值即返回 true
    public boolean isAboveThreshold(String token) {
        // TextUtils.isEmpty is true for both null and zero-length text, so such input skips
        // scoring and returns false. Text made only of spaces is not empty and is scanned like any
        // other.
        if (!TextUtils.isEmpty(token)) {
            // Starts at zero on every call, so no score carries over from one text to the next.
            int totalScore = 0;

            // The size is read once before the loop; nothing in this class changes the list after
            // construction, so this bound stays valid for the whole scan.
            int len = keywords.size();
            for (int i = 0; i < len; i++) {
                Pair<String, Integer> keyword = keywords.get(i);
                // String.contains is a case-sensitive substring test, so 打开app does not match
                // 打开APP, and a phrase that appears twice in the text still adds its weight only
                // once. A short phrase can sit inside a longer one and score with it: text
                // containing 餐品已送达 also contains 已送达, giving 50 + 50 = 100 and a true result from
                // that one passage.
                if (token.contains(keyword.first)) {
                    // Each matching phrase adds its full weight; no weight is split or capped.
                    totalScore += keyword.second;
                    // The total never goes down, so once it reaches the threshold the answer
                    // cannot change, and the rest of the list is skipped.
                    if (totalScore >= threshold)
                        break;
                }
            }
            // Reached either through the break or after every phrase has been tried. For example,
            // text holding 谢谢 (30) and 感谢您 (50) totals 80 and returns false, and one more 30-point
            // phrase would bring it to 110 and true.
            return totalScore >= threshold;
        }
        // Null or empty text never counts as reaching the threshold.
        return false;
    }

    /**
     * Private, so the only instance comes from getInstance. It runs once and loads each phrase
     * with a weight of 30 or 50. A new phrase that is a substring of an existing one, or contains
     * one, will score together with it whenever the longer one matches.
     */
    private KeywordScorer() {
        keywords.add(new Pair<String, Integer>("寒风凌冽", 30));
        keywords.add(new Pair<String, Integer>("请注意身体", 30));
        keywords.add(new Pair<String, Integer>("为你送餐", 50));
        keywords.add(new Pair<String, Integer>("暖心的饭菜", 30));
        keywords.add(new Pair<String, Integer>("我的荣幸", 30));
        keywords.add(new Pair<String, Integer>("为我的服务", 50));
        keywords.add(new Pair<String, Integer>("五星好评", 50));
        keywords.add(new Pair<String, Integer>("最大的支持", 30));
        keywords.add(new Pair<String, Integer>("给您送餐", 50));
        keywords.add(new Pair<String, Integer>("5星好评", 50));
        keywords.add(new Pair<String, Integer>("3元奖励", 30));
        keywords.add(new Pair<String, Integer>("为您服务", 30));
        keywords.add(new Pair<String, Integer>("更快更好", 30));
        keywords.add(new Pair<String, Integer>("京东快递", 50));
        keywords.add(new Pair<String, Integer>("百米站", 50));
        keywords.add(new Pair<String, Integer>("地下一层取件", 50));
        keywords.add(new Pair<String, Integer>("包裹多", 50));
        keywords.add(new Pair<String, Integer>("点之前", 30));
        keywords.add(new Pair<String, Integer>("宅急送", 50));
        keywords.add(new Pair<String, Integer>("EMS", 50));
        keywords.add(new Pair<String, Integer>("全峰", 50));
        keywords.add(new Pair<String, Integer>("天天", 50));
        keywords.add(new Pair<String, Integer>("优速", 50));
        keywords.add(new Pair<String, Integer>("如风达", 50));
        keywords.add(new Pair<String, Integer>("百世汇通", 50));
        keywords.add(new Pair<String, Integer>("国通", 50));
        keywords.add(new Pair<String, Integer>("中铁", 50));
        keywords.add(new Pair<String, Integer>("德邦", 50));
        keywords.add(new Pair<String, Integer>("华宇", 50));
        keywords.add(new Pair<String, Integer>("龙邦", 50));
        keywords.add(new Pair<String, Integer>("中邮", 50));
        keywords.add(new Pair<String, Integer>("不在的", 30));
        keywords.add(new Pair<String, Integer>("圆通", 50));
        keywords.add(new Pair<String, Integer>("感谢配合", 50));
        keywords.add(new Pair<String, Integer>("谢谢", 30));
        keywords.add(new Pair<String, Integer>("回馈短信", 50));
        keywords.add(new Pair<String, Integer>("骑手", 50));
        keywords.add(new Pair<String, Integer>("韵达", 50));
        keywords.add(new Pair<String, Integer>("申通", 50));
        keywords.add(new Pair<String, Integer>("中通", 50));
        keywords.add(new Pair<String, Integer>("顺丰", 50));
        keywords.add(new Pair<String, Integer>("手机尾号", 30));
        keywords.add(new Pair<String, Integer>("饿了么", 50));
        keywords.add(new Pair<String, Integer>("下次点餐可用", 50));
        keywords.add(new Pair<String, Integer>("评价可得", 50));
        keywords.add(new Pair<String, Integer>("评价后得", 50));
        keywords.add(new Pair<String, Integer>("5分好评", 50));
        keywords.add(new Pair<String, Integer>("五分好评", 50));
        keywords.add(new Pair<String, Integer>("顾客回访", 50));
        keywords.add(new Pair<String, Integer>("随机抽取", 50));
        keywords.add(new Pair<String, Integer>("收到评价", 50));
        keywords.add(new Pair<String, Integer>("评价短信", 50));
        keywords.add(new Pair<String, Integer>("美团外卖", 50));
        keywords.add(new Pair<String, Integer>("给您放", 30));
        keywords.add(new Pair<String, Integer>("已送达", 50));
        keywords.add(new Pair<String, Integer>("回来记得拿", 50));
        keywords.add(new Pair<String, Integer>("放代收点", 50));
        keywords.add(new Pair<String, Integer>("超市代收", 50));
        keywords.add(new Pair<String, Integer>("放超市了", 30));
        keywords.add(new Pair<String, Integer>("放楼下代收", 50));
        keywords.add(new Pair<String, Integer>("快递放到", 30));
        keywords.add(new Pair<String, Integer>("订单已送到", 50));
        keywords.add(new Pair<String, Integer>("订单完成", 50));
        keywords.add(new Pair<String, Integer>("前台取一下", 50));
        keywords.add(new Pair<String, Integer>("电话无法接通", 30));
        keywords.add(new Pair<String, Integer>("打您电话", 30));
        keywords.add(new Pair<String, Integer>("快递放门口", 50));
        keywords.add(new Pair<String, Integer>("及时取走", 50));
        keywords.add(new Pair<String, Integer>("您点的", 50));
        keywords.add(new Pair<String, Integer>("看到短信后", 50));
        keywords.add(new Pair<String, Integer>("麻烦您", 50));
        // Any text matching this phrase also contains the three-letter 50-point phrase added
        // earlier, so this phrase alone yields 100 and a true result.
        keywords.add(new Pair<String, Integer>("EMS快递", 50));
        keywords.add(new Pair<String, Integer>("邮件已到", 50));
        keywords.add(new Pair<String, Integer>("周一送达", 50));
        keywords.add(new Pair<String, Integer>("致电本机", 50));
        keywords.add(new Pair<String, Integer>("自如维修", 30));
        keywords.add(new Pair<String, Integer>("评价一下", 50));
        keywords.add(new Pair<String, Integer>("报修订单", 30));
        keywords.add(new Pair<String, Integer>("打开自如app", 50));
        keywords.add(new Pair<String, Integer>("取快递", 50));
        keywords.add(new Pair<String, Integer>("当天取件", 50));
        keywords.add(new Pair<String, Integer>("如查件", 50));
        keywords.add(new Pair<String, Integer>("敬请谅解", 30));
        keywords.add(new Pair<String, Integer>("尽快到", 30));
        keywords.add(new Pair<String, Integer>("收发区", 50));
        keywords.add(new Pair<String, Integer>("B1收发", 50));
        keywords.add(new Pair<String, Integer>("百世快递", 50));
        keywords.add(new Pair<String, Integer>("有任何问题", 30));
        keywords.add(new Pair<String, Integer>("客服电话", 50));
        // A two-character phrase like this also matches inside longer wording, so it adds 30 to
        // any text that contains it anywhere.
        keywords.add(new Pair<String, Integer>("配送", 30));
        keywords.add(new Pair<String, Integer>("直接回复", 30));
        keywords.add(new Pair<String, Integer>("业务电话", 30));
        keywords.add(new Pair<String, Integer>("十二点离开", 30));
        keywords.add(new Pair<String, Integer>("顾客你好", 50));
        keywords.add(new Pair<String, Integer>("必胜客骑士", 50));
        keywords.add(new Pair<String, Integer>("楼层和姓名", 50));
        keywords.add(new Pair<String, Integer>("快递柜", 50));
        keywords.add(new Pair<String, Integer>("丰巢柜", 50));
        keywords.add(new Pair<String, Integer>("找同事代取", 50));
        keywords.add(new Pair<String, Integer>("祝您", 30));
        keywords.add(new Pair<String, Integer>("赶快行动吧", 50));
        keywords.add(new Pair<String, Integer>("一定要点", 30));
        keywords.add(new Pair<String, Integer>(" 3元代金券", 30));
        keywords.add(new Pair<String, Integer>("能返", 50));
        keywords.add(new Pair<String, Integer>("的笑脸", 50));
        keywords.add(new Pair<String, Integer>("用餐后请", 30));
        keywords.add(new Pair<String, Integer>("收到了吗", 30));
        keywords.add(new Pair<String, Integer>("我们送您的", 30));
        keywords.add(new Pair<String, Integer>("商家", 30));
        keywords.add(new Pair<String, Integer>("感谢订餐", 50));
        keywords.add(new Pair<String, Integer>("感谢您", 50));
        keywords.add(new Pair<String, Integer>("请您现在", 30));
        keywords.add(new Pair<String, Integer>("服务已完成", 50));
        keywords.add(new Pair<String, Integer>("自如客您好", 30));
        keywords.add(new Pair<String, Integer>("扫码取件", 50));
        keywords.add(new Pair<String, Integer>("未取快递", 50));
        keywords.add(new Pair<String, Integer>("超24小时", 30));
        // Weight 30, so this phrase alone gives 30; it needs at least 70 more from other phrases
        // before the text passes.
        keywords.add(new Pair<String, Integer>("取件码", 30));
        keywords.add(new Pair<String, Integer>("e栈", 50));
        keywords.add(new Pair<String, Integer>("不在家", 30));
        keywords.add(new Pair<String, Integer>("用餐愉快", 50));
        keywords.add(new Pair<String, Integer>("电话没接", 30));
        keywords.add(new Pair<String, Integer>("支付和好评", 50));
        keywords.add(new Pair<String, Integer>("服务调查", 50));
        keywords.add(new Pair<String, Integer>("万分感谢", 50));
        keywords.add(new Pair<String, Integer>("帮我填下", 30));
        keywords.add(new Pair<String, Integer>("工作人员", 30));
        keywords.add(new Pair<String, Integer>("为您派件", 50));
        keywords.add(new Pair<String, Integer>("我是送餐的", 50));
        keywords.add(new Pair<String, Integer>("期待下次", 50));
        keywords.add(new Pair<String, Integer>("为您解决", 50));
        keywords.add(new Pair<String, Integer>("随时联系我", 30));
        keywords.add(new Pair<String, Integer>("如有问题", 30));
        keywords.add(new Pair<String, Integer>("意见和建议", 50));
        keywords.add(new Pair<String, Integer>("进行评价", 50));
        keywords.add(new Pair<String, Integer>("方便的话", 30));
        keywords.add(new Pair<String, Integer>("前来取", 50));
        keywords.add(new Pair<String, Integer>("将退回", 30));
        keywords.add(new Pair<String, Integer>("竭诚为你", 50));
        keywords.add(new Pair<String, Integer>("刚下单", 30));
        keywords.add(new Pair<String, Integer>("有您快件", 50));
        keywords.add(new Pair<String, Integer>("公司规定", 30));
        keywords.add(new Pair<String, Integer>("三天之内", 50));
        keywords.add(new Pair<String, Integer>("逾期退回", 50));
        keywords.add(new Pair<String, Integer>("工作时间", 30));
        keywords.add(new Pair<String, Integer>("请速来", 50));
        keywords.add(new Pair<String, Integer>("你的包裹", 50));
        keywords.add(new Pair<String, Integer>("到货通知", 50));
        keywords.add(new Pair<String, Integer>("收派员", 50));
        keywords.add(new Pair<String, Integer>("代办点", 30));
        keywords.add(new Pair<String, Integer>("注意查收", 50));
        keywords.add(new Pair<String, Integer>("长期不来", 30));
        keywords.add(new Pair<String, Integer>("找同学代取", 50));
        keywords.add(new Pair<String, Integer>("放物业", 50));
        keywords.add(new Pair<String, Integer>("上门取货", 50));
        keywords.add(new Pair<String, Integer>("上门来取", 50));
        keywords.add(new Pair<String, Integer>("分拣", 30));
        // 敬请谅解, added earlier, contains this phrase, so a text with 敬请谅解 scores 30 + 50 = 80 from
        // the pair, still short of 100.
        keywords.add(new Pair<String, Integer>("请谅解", 50));
        keywords.add(new Pair<String, Integer>("飞奔向您", 30));
        keywords.add(new Pair<String, Integer>("快递拥堵", 50));
        keywords.add(new Pair<String, Integer>("感激不尽", 30));
        keywords.add(new Pair<String, Integer>("押运包裹", 50));
        keywords.add(new Pair<String, Integer>("人工客服", 50));
        keywords.add(new Pair<String, Integer>("无论天气", 30));
        keywords.add(new Pair<String, Integer>("免费寄件", 50));
        keywords.add(new Pair<String, Integer>("腾讯达", 50));
        keywords.add(new Pair<String, Integer>("拿一下", 30));
        // This phrase also matches inside 前台取一下, so that longer phrase brings 50 + 30 = 80 on its
        // own.
        keywords.add(new Pair<String, Integer>("取一下", 30));
        keywords.add(new Pair<String, Integer>("评价有礼", 50));
        keywords.add(new Pair<String, Integer>("请给五分", 50));
        keywords.add(new Pair<String, Integer>("请给5分", 50));
        keywords.add(new Pair<String, Integer>("请于", 30));
        keywords.add(new Pair<String, Integer>("快递已到", 50));
        keywords.add(new Pair<String, Integer>("收发室", 30));
        keywords.add(new Pair<String, Integer>("尽快领取", 50));
        keywords.add(new Pair<String, Integer>("提前告知", 30));
        keywords.add(new Pair<String, Integer>("若不在家", 30));
        keywords.add(new Pair<String, Integer>("领取包裹", 50));
        keywords.add(new Pair<String, Integer>("可代取", 50));
        keywords.add(new Pair<String, Integer>("快递号", 30));
        keywords.add(new Pair<String, Integer>("如需帮助", 50));
        keywords.add(new Pair<String, Integer>("代为签收", 50));
        keywords.add(new Pair<String, Integer>("已签收", 50));
        keywords.add(new Pair<String, Integer>("价格低速度快", 50));
        keywords.add(new Pair<String, Integer>("代发国内", 30));
        keywords.add(new Pair<String, Integer>("服务中心", 30));
        keywords.add(new Pair<String, Integer>("带证件", 30));
        keywords.add(new Pair<String, Integer>("中午12点", 30));
        keywords.add(new Pair<String, Integer>("城市100快递", 50));
        keywords.add(new Pair<String, Integer>("打开app", 50));
        keywords.add(new Pair<String, Integer>("可回复短信", 50));
        keywords.add(new Pair<String, Integer>("超时将", 50));
        // Entries like this and the next two match only with their exact digit before 区栈; a text
        // with any other digit there gains nothing from them.
        keywords.add(new Pair<String, Integer>("1区栈", 50));
        keywords.add(new Pair<String, Integer>("2区栈", 50));
        keywords.add(new Pair<String, Integer>("3区栈", 50));
        keywords.add(new Pair<String, Integer>("到期退回", 50));
        keywords.add(new Pair<String, Integer>("享受美食", 30));
        keywords.add(new Pair<String, Integer>("美团一次，美一次", 50));
        keywords.add(new Pair<String, Integer>("请见谅", 50));
        keywords.add(new Pair<String, Integer>("打扰之处", 50));
        keywords.add(new Pair<String, Integer>("评分标准", 30));
        keywords.add(new Pair<String, Integer>("要被扣钱", 30));
        keywords.add(new Pair<String, Integer>("打扰到您", 50));
        keywords.add(new Pair<String, Integer>("不回复", 30));
        keywords.add(new Pair<String, Integer>("非常期待", 30));
        keywords.add(new Pair<String, Integer>("善意之举", 30));
        keywords.add(new Pair<String, Integer>("百忙之中", 30));
        keywords.add(new Pair<String, Integer>("尊敬的顾客", 50));
        keywords.add(new Pair<String, Integer>("及时联系", 50));
        keywords.add(new Pair<String, Integer>("餐品有问题", 50));
        // Matched as written, with this exact symbol between 5 and 评价; a text using 星 or another
        // symbol there does not match this entry.
        keywords.add(new Pair<String, Integer>("5⭐评价", 50));
        keywords.add(new Pair<String, Integer>("前进的动力", 30));
        keywords.add(new Pair<String, Integer>("做的更好", 30));
        keywords.add(new Pair<String, Integer>("星星好评", 50));
        keywords.add(new Pair<String, Integer>("罚款", 30));
        keywords.add(new Pair<String, Integer>("给个好评", 50));
        keywords.add(new Pair<String, Integer>("服务满意", 50));
        keywords.add(new Pair<String, Integer>("餐品已送达", 50));
        // Contains 为您服务 (30), so text with this phrase scores 50 + 30 = 80, still one 30-point
        // phrase short of the threshold.
        keywords.add(new Pair<String, Integer>("继续为您服务", 50));
        // Contains the earlier 50-point phrase 骑手, so text with this phrase scores 50 + 50 = 100
        // and passes without any other match.
        keywords.add(new Pair<String, Integer>("百度外卖骑手", 50));
    }
}
