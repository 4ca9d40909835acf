/*
 * Builds two fixed lists of DiscoryItemData in its constructor: four entries in appList and
 * seventeen in appPubList. Each entry has a drawable id, a label, a target address and an int
 * type. Most addresses are paths joined to EnvConstants.DEFAULT_SERVER_ADDR_BASE, a few are
 * absolute and some are empty. Callers read the lists through the two getters after construction.
 */
package com.torvetor.fxynapp.home.model;

import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.env.EnvConstants;

import java.util.ArrayList;
import java.util.List;

public class DiscoryDataBuilder {

	/**
	 * Both lists keep insertion order, so the order of the add calls below is the order of the
	 * entries.
	 */
	private List<DiscoryItemData> appList;
	private List<DiscoryItemData> appPubList;

	public DiscoryDataBuilder() {
		appList = new ArrayList<DiscoryItemData>();
		appPubList = new ArrayList<DiscoryItemData>();

		addApp(R.drawable.p01, "补贴发放",
				EnvConstants.DEFAULT_SERVER_ADDR_BASE + "/jeecms/qnzc/index.jhtml", 0);
		addApp(R.drawable.p09, "市场价格",
				EnvConstants.DEFAULT_SERVER_ADDR_BASE + "/jeecms/jghq/index.jhtml", 0);
		// Same path as the entry after it; only the type, 1 here against 0, tells them apart.
		addApp(R.drawable.p17, "专家在线",
				EnvConstants.DEFAULT_SERVER_ADDR_BASE + "/jeecms/gqxx/index.jhtml", 1);
		addApp(R.drawable.p08, "供求对接",
				EnvConstants.DEFAULT_SERVER_ADDR_BASE + "/jeecms/gqxx/index.jhtml", 0);

		// Each entry with an empty address carries type 1, 2, 5 or 6, never 0 or -1.
		addPubApp(R.drawable.p13, "找工作", "", 1);
		addPubApp(R.drawable.p06, "想赚钱",
				EnvConstants.DEFAULT_SERVER_ADDR_BASE + "/jeecms/hyzx/index.jhtml", 0);
		addPubApp(R.drawable.p05, "明星榜",
				EnvConstants.DEFAULT_SERVER_ADDR_BASE + "/jeecms/yzsh/index.jhtml", 0);
		addPubApp(R.drawable.p18, "农友圈", "", 5);
		addPubApp(R.drawable.p02, "农业科技",
				EnvConstants.DEFAULT_SERVER_ADDR_BASE + "/jeecms/nykj/index.jhtml", -1);
		addPubApp(R.drawable.p03, "现代农业",
				EnvConstants.DEFAULT_SERVER_ADDR_BASE + "/jeecms/xdny/index.jhtml", -1);
		addPubApp(R.drawable.p04, "进村入户",
				EnvConstants.DEFAULT_SERVER_ADDR_BASE + "/jeecms/jcrhdlxx/index.jhtml", -1);
		addPubApp(R.drawable.p07, "视频教育",
				EnvConstants.DEFAULT_SERVER_ADDR_BASE + "/jeecms/video/index.jhtml", -1);
		addPubApp(R.drawable.p10, "案例库",
				EnvConstants.DEFAULT_SERVER_ADDR_BASE + "/jeecms/jsalk/index.jhtml", 0);
		addPubApp(R.drawable.p11, "合同范本",
				EnvConstants.DEFAULT_SERVER_ADDR_BASE + "/jeecms/htfb/index.jhtml", 0);
		addPubApp(R.drawable.p12, "政策库",
				EnvConstants.DEFAULT_SERVER_ADDR_BASE + "/jeecms/zck/index.jhtml", 0);
		addPubApp(R.drawable.p14, "展会信息", "", 2);
		addPubApp(R.drawable.p16, "聚焦扶贫",
				EnvConstants.DEFAULT_SERVER_ADDR_BASE + "/jeecms/jjfp/index.jhtml", 0);
		addPubApp(R.drawable.b09, "手机宽带", "http://www.10086.cn/ln/index_240_240.html", 0);
		addPubApp(R.drawable.b03, "快递查询", "http://www.kuaidi100.com/", 0);
		addPubApp(R.drawable.b05, "生活缴费", "https://jiaofei.alipay.com/jiaofei.htm", 0);
		addPubApp(R.drawable.b10, "出行售票", "", 6);

	}

	/**
	 * Fills a fresh item field by field and appends it to appList; addPubApp does the same for
	 * appPubList.
	 */
	public void addApp(int res, String name, String url, int type) {
		DiscoryItemData app = new DiscoryItemData();
		app.imgRes = res;
		app.name = name;
		app.url = url;
		app.type = type;
		appList.add(app);
	}

	public void addPubApp(int res, String name, String url, int type) {
		DiscoryItemData app = new DiscoryItemData();
		app.imgRes = res;
		app.name = name;
		app.url = url;
		app.type = type;
		appPubList.add(app);
	}

	/**
	 * Returns the live list, not a copy, so changes made by the caller also change the builder's
	 * data.
	 */
	public List<DiscoryItemData> getAppList() {
		return appList;
	}

	public List<DiscoryItemData> getAppPubList() {
		return appPubList;
	}
}
