package com.evrovan.valdatra.framework.telephony.region;

import java.util.HashMap;
import java.util.Map;

/**
 * Countries and regions by international calling code.
 */
public class RegionStore {
	private static final String CODES = "1:美国/加拿大,7:俄罗斯,20:埃及,27:南非,30:希腊,31:荷兰,32:比利时,33:法国,34:西班牙,"
			+ "36:匈牙利,39:意大利,40:罗马尼亚,41:瑞士,43:奥地利,44:英国,45:丹麦,46:瑞典,47:挪威,48:波兰,49:德国,"
			+ "51:秘鲁,52:墨西哥,53:古巴,54:阿根廷,55:巴西,56:智利,57:哥伦比亚,58:委内瑞拉,60:马来西亚,61:澳大利亚,"
			+ "62:印度尼西亚,63:菲律宾,64:新西兰,65:新加坡,66:泰国,81:日本,82:韩国,84:越南,86:中国,90:土耳其,91:印度,"
			+ "92:巴基斯坦,93:阿富汗,94:斯里兰卡,95:缅甸,98:伊朗,212:摩洛哥,234:尼日利亚,254:肯尼亚,351:葡萄牙,"
			+ "353:爱尔兰,358:芬兰,380:乌克兰,420:捷克,850:朝鲜,852:香港,853:澳门,855:柬埔寨,856:老挝,880:孟加拉国,"
			+ "886:台湾,960:马尔代夫,966:沙特阿拉伯,971:阿联酋,972:以色列,976:蒙古,977:尼泊尔";
	private static final Map<String, String> names = new HashMap<String, String>();

	static {
		for (String item : CODES.split(",")) {
			String[] pair = item.split(":");
			names.put(pair[0], pair[1]);
		}
	}

	/**
	 * Null for a code that names no country.
	 */
	public RegionCity findByCode(String code) {
		String name = names.get(code);
		return name == null ? null : new RegionCity(code, name);
	}
}
