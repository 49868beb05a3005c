/*
 * Holds string constants for the app: web page addresses, most formed by appending a path to root
 * when the class initializes, some pointing at outside hosts, plus a few plain key names.
 */
package com.dorvebex.utils;

public class Config {
	/**
	 * Every root-based address below is concatenated once at class initialization, so changing
	 * root changes all of them together; nearbyRoot feeds only the nearby address.
	 */
	private static final String root = "http://app-server.example";
	private static final String nearbyRoot = "http://app-server.example";
	// 违章查询
	public static final String VIOLATION_QUERY = "http://xmitcc.xmjj.gov.cn/vio-wsite/jdcwf/vehicle_violation_query";
	// 附近车位
	public static final String nearby = nearbyRoot + "/car-web/car/carmobile/carmsg/carMap";
	// 义工服务
	public static final String volunteer = root + "/doone-web-app/ljtPublic/volunteer/volunteerService";
	// 公积金
	public static final String GONG_JI_JIN = "http://wscx.xmgjj.gov.cn/xmgjj/bindPage?openId=YOUR_OPEN_ID";
	// 轮渡
	public static final String LUNDU = "http://m.xmferry.com/wx/hb/";
	// 快递
	public static final String KUAI_DI = "http://m.kuaidi100.com/";
	// 公告信息栏
	public static final String INFO_LIST = root + "/doone-web-app/ljtPublic/info/infoContentList";
	// 案例信息栏
	public static final String CASE = root + "/doone-web-app/ljtPublic/case/casePublicList";
	// 资讯栏详情
	public static final String INFO_DETAIL = root + "/doone-web-app/ljtPublic/info/infoContentDetail?id=";
	// 公共的案例详情
	public static final String CASE_PUBLIC_INFO = root + "/doone-web-app/ljtPublic/case/casePublicDetail?id=";
	// 高速路网
	public static final String GAOSU = "http://203.0.113.10/xmgs/web/roadIndex?gzhId=YOUR_GZH_ID";
	// 社保
	public static final String SHE_BAO = "http://203.0.113.11/SBServer/register?wechatId="
			+ "YOUR_WECHAT_ID";

	/**
	 * Shares the volunteer path prefix with volunteer and public_volunteer; only the last segment
	 * differs.
	 */
	public static final String ADD_VOLUNTEER = root + "/doone-web-app/ljtPublic/volunteer/addVolunteerInfo";

	public static final String public_volunteer = root + "/doone-web-app/ljtPublic/volunteer/volunteerList";

	// 节约用水问答
	public static final String SEARCH_WATER = "http://203.0.113.12:8000/Home/SearchWater";
	/**
	 * Unlike the addresses, the SP_ constants and Volunteer_msg are bare key strings; each SP_
	 * value is its name after the prefix, e.g. SP_reportPersonName is "reportPersonName".
	 */
	public static final String SP_reportPersonName = "reportPersonName";
	public static final String SP_reportPersonMobile = "reportPersonMobile";
	public static final String SP_reportPersonMail = "reportPersonMail";
	public static final String SP_byreportPersonAddress1 = "byreportPersonAddress1";
	public static final String SP_byreportPersonName = "byreportPersonName";
	public static final String SP_recordContents = "recordContents";
	public static final String Volunteer_msg = "volunteerMsg";
	/**
	 * Built from root like the other ljtPublic list pages.
	 */
	public static final String law = root + "/doone-web-app/ljtPublic/law/lawList";
}
