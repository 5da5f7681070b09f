/*
 * Defines integer result codes used by the app and the server's replies, and maps many of them to
 * user-facing Chinese messages through a static HashMap that is filled once, during class
 * initialisation. getErrorMsg looks a code up in that map. It returns null for any code that was
 * never put, such as SUCCESS_CODE, DATABASE_HANDLE_FAILED_CODE, UPDATE_NOT_NEED,
 * MASTER_IS_OLDER_VERSION, MASTER_PARSU_STATUS_IS_RELEASED and MASTER_IS_NOT_MUSIC. Several
 * constants share a value, so for that key the map keeps only the message from whichever put runs
 * last. A few messages come from Android string resources, which ties class initialisation to the
 * application object.
 */
package com.minonix.pudding.model.data;

import com.minonix.pudding.GlobalApplication;
import com.minonix.pudding.xiaocan.R;

import java.util.HashMap;
import java.util.Map;

public class ErrorCodeData {
	/**
	 * 成功
	 */
	public final static int SUCCESS_CODE = 0;
	/**
	 * 未知错误
	 */
	public final static int UNKNOWN_ERROR_CODE = -1;
	/**
	 * 服务器出错
	 */
	public final static int SERVER_WENT_WRONG_CODE_OTHER = 500;

	/**
	 * token过期或无效
	 */
	public final static int TOKEN_IS_INVALIDATE_OR_TIMEOUT_CODE = -602;
	/**
	 * This code has no map entry, so getErrorMsg(-102) returns null.
	 */
	public final static int TOKEN_IS_HAS_OTHERS_LOGIN_CODE = -102;
	/**
	 * Shares the value -2 with DB_NOT_CONNECT_CODE. The DB_NOT_CONNECT_MSG put runs later in the
	 * static block, so getErrorMsg(-2) yields DB_NOT_CONNECT_MSG, never SERVER_WENT_WRONG_MSG.
	 */
	public final static int SERVER_WENT_WRONG_CODE = -2;
	/**
	 * Because it equals SERVER_WENT_WRONG_CODE, a switch cannot use both constants as case labels:
	 * duplicate case values do not compile.
	 */
	public final static int DB_NOT_CONNECT_CODE = -2;
	/**
	 * {@value}数据库处理失败
	 */
	public final static int DATABASE_HANDLE_FAILED_CODE = -3;
	/**
	 * Neither this nor DATABASE_HANDLE_FAILED_CODE (-3) is put into the map, so a lookup of either
	 * returns null.
	 */
	public final static int UPDATE_NOT_NEED = -4;
	public final static int DB_NOT_HAVE_DATA_CODE = -5;
	/**
	 * 发送短信失败
	 */
	public final static int SEND_SMS_FAILED_CODE = -40;
	/**
	 * 验证码失效或超时
	 */
	public final static int VALID_TIMEOUT_OR_NOTRIGHT_CODE = -30;
	public final static int API_TOO_OLD_MUST_UPDATE_CODE = -50; // api版本过旧，必须升级
	public final static int API_OLD_NEED_UPDATE_CODE = -51; // api版本已升级，建议升级
	public final static int PHONE_NOT_REGISTED_CODE = -110; // 用户没有注册
	/**
	 * Same value -12 as CHECK_PARAM_FAIL_CODE. The CHECK_PARAM_FAIL_MSG put comes later, so
	 * getErrorMsg(-12) returns that message and never PHONE_TYPE_ERROR_MSG.
	 */
	public final static int PHONE_TYPE_ERROR_CODE = -12; // 电话号码错误
	public final static int CHECK_PARAM_FAIL_CODE = -12; // 请输入正确的手机号
	public final static int PHONE_PWD_NOT_MATCH_CODE = -111; // 密码错误
	public final static int USER_IS_AREADY_BINDED_CODE = -214;// 绑定时，该用户已绑定改主控
	public final static int PHONE_REGISTED_CODE = -115;// 手机号已经被注册
	public final static int AREADY_ALLOWED_OR_DENY_BIND_CODE = -216;// 已经同意/拒绝了绑定
	public final static int DEVICE_CODE_NOT_EXIST_CODE = -215;// 设备号不存在，设备号不匹配
	public final static int MASTER_IS_OFFLINE_CODE = -321; // 主控离线
	public final static int THIS_MSG_HAS_HANDLED_CODE = -319; // 消息已经被处理过
	public final static int PHONE_IS_NOT_CHANGED_CODE = -136; // 更新的手机号不能是自己的
	/**
	 * Same value -135 as LEAST_TWO_CHAR_CODE_1, whose entry maps -135 to LEAST_TWO_CHAR_MSG, so
	 * this code has no message of its own.
	 */
	public final static int UPDATE_DB_FAIL_CODE = -135; // 更新数据库失败
	public final static int LEAST_TWO_CHAR_CODE = -302;// 至少2个字符
	public final static int LEAST_TWO_CHAR_CODE_1 = -135;// 至少2个字符
	public final static int DEVICE_NOT_BIND_MC_CODE = -303; // 运动传感器没有绑定过小灿
	public final static int USER_NOT_BIND_WITH_MC_CODE = -312; // 用户没有绑定此小灿
	public static final int INVALIDATE_QR_INFO_CODE = -364;//扫描的不是小灿的二维码
	public static final int MC_NOT_FOUND_CODE = -306; //序列号不存在
	public static final int NET_BAD_CODE = -502; // 网络连接异常
	public static final int UNSUPPORT_CARD_TYPE_CODE = -370;
	public static final int ALEADY_BIND_MAINCTRL_CODE = -314;//该用户已经绑定过该小灿
    // 设置模式名不存在
    public static final int SETTING_MODE_NOT_EXISTS_CODE = -250;
    // 此号已经被邀请过了
    public static final int SOME_ONE_HAD_INVITED_HIM_IN_DAY_CODE = -212;
    // 不是这个设备的发起人，没有权限
    public static final int YOU_NOT_REMOVE_AUTHORITY_CODE = -211;
    // 该设备没有被该用户所绑定，无需解除绑定或无需同意绑定
    public static final int OTHER_NOT_BIND_THIS_DEVICE_CODE = -210;
    // 发送邀请失败
    public static final int INVITE_FAILED_CODE = -213;
    // 其他定位器正在执行命令
    public static final int LOCATOR_PROCESSING_COMMAND_CODE = -230;
    public static final int INVITE_TOO_MANY_TIMES_CODE = -320;
    /**
     * Not a map key, so getErrorMsg(-9999) returns null.
     */
    public static final int MASTER_IS_OLDER_VERSION = -9999;
    /**
     * 小灿资料已经被删除
     * */
    public static final int MASTER_PARSU_STATUS_IS_RELEASED = -392; 
    /**
     * Neither this code nor MASTER_PARSU_STATUS_IS_RELEASED has a map entry, so looking up -535 or
     * -392 returns null.
     */
    public static final int MASTER_IS_NOT_MUSIC = -535;
    /**没有更多数据*/
    public static final int NOT_HAVE_MORE_DATA_CODE = -1000;
    /**
     * Reachable only through code 500, because the -2 entry is replaced by DB_NOT_CONNECT_MSG.
     */
    private static final String SERVER_WENT_WRONG_MSG = "服务器异常，请稍后再试";
    private static final String DB_NOT_CONNECT_MSG = "服务器出错啦，请稍后再试";
    private static final String DB_NOT_HAVE_DATA_MSG = "数据库查询没有找到符合条件的数据";
    private static final String UNKNOWN_ERROR_MSG = "出错啦，请重新操作";
    
    private static final String SEND_SMS_FAILED_MSG = "发送短信失败";
    private static final String VALID_TIMEOUT_OR_NOTRIGHT_MSG = "验证码超时或无效，请重新获取";
    private static final String API_TOO_OLD_MUST_UPDATE_MSG = "api版本过旧已经完全不再兼容，也不再提供服务，必须升级app";
    private static final String API_OLD_NEED_UPDATE_MSG = "api版本已经升级，部分功能还可以使用，建议升级app";
    private static final String PHONE_NOT_REGISTED_MSG = "手机号没有注册";
    /**
     * It is put under -12 but then replaced by CHECK_PARAM_FAIL_MSG, so getErrorMsg never returns
     * this text.
     */
    private static final String PHONE_TYPE_ERROR_MSG = "电话号码错误";
    private static final String CHECK_PARAM_FAIL_MSG = "请输入正确的手机号";

    private static final String PHONE_PWD_NOT_MATCH_MSG = "您输入的密码有误";
    private static final String PHONE_REGISTED_MSG = "该手机已经注册，请直接登陆";
    private static final String USER_IS_AREADY_BINDED_MSG = "该用户已经绑定过此设备，不需要重复绑定";
    private static final String SOME_ONE_HAD_INVITED_HIM_IN_DAY_MSG = "此号已经被邀请过了，不需要重复操作";
    private static final String YOU_NOT_REMOVE_AUTHORITY_MSG = "你没有解绑其他人的权限";
    private static final String OTHER_NOT_BIND_THIS_DEVICE_MSG = "该用户没有绑定该设备";
	private static final String INVITE_FAILED_MSG = "发送邀请失败";
	private static final String AREADY_ALLOWED_OR_DENY_BIND_MSG = "您已经同意/拒绝了绑定，不需要重复操作";
	private static final String SETTING_MODE_NOT_EXISTS_MSG = "模块名不存在";
	/**
	 * Read from Android resources while the class initialises. GlobalApplication.mApp must be set
	 * before ErrorCodeData is first touched; if the call on it throws, initialisation fails with
	 * ExceptionInInitializerError and later uses of the class fail as well. The text is resolved
	 * once for the locale of that moment and kept for the life of the process.
	 */
	private static final String MASTER_IS_OFFLINE_MSG = GlobalApplication.mApp.getResources().getString(R.string.master_off_line);
	private static final String NET_BAD_MSG = "网络连接异常";
	
    private static final String TOKEN_IS_INVALIDATE_OR_TIMEOUT_MSG = "token过期或无效";
    private static final String DEVICE_CODE_NOT_EXIST_MSG = "绑定的设备号不存在，请确认绑定的设备号是否正确";
    private static final String THIS_MSG_HAS_HANDLED_MSG = "这条消息已经被处理过了";
    private static final String ALEADY_BIND_MAINCTRL_MSG = "该用户已经绑定过该小灿";
    private static final String PHONE_IS_NOT_CHANGED_MSG = "更新的手机号不能是当前手机号";
    private static final String UNSUPPORT_CARD_TYPE_MSG = "不支持此身份验证类型";
    private static final String LEAST_TWO_CHAR_MSG = "名称至少为2个字符";
    private static final String DEVICE_NOT_BIND_MC_MSG = "您没有绑定该运动传感器";
    private static final String USER_NOT_BIND_WITH_MC_MSG = "您没有绑定此小灿";
    private static final String INVALIDATE_QR_INFO_MSG = "无效二维码，请确认您扫的是否是小灿的二维码";
	private static final String MC_NOT_FOUND_MSG = "小灿序列号不存在";
    private static final String LOCATOR_PROCESSING_COMMAND_MSG = "定位器当前正在执行命令，稍后重试";
    /**
     * This message is declared here, but its code MASTER_NOT_SUPPORT_ROTATE is declared further
     * down; it is a compile-time constant, so the order does not matter.
     */
    private static final String MASTER_NOT_SUPPORT_ROTATE_MSG = "请插入电源后，再控制小灿转动";
  
    /**
     * This message has the same resource dependency and one-time locale resolution as
     * MASTER_IS_OFFLINE_MSG.
     */
    private static final String HANDLE_TOO_OFTEN_MSG = GlobalApplication.mApp.getResources().getString(R.string.handle_often);
	private static final String INVITE_TOO_MANY_TIMES_MSG = "邀请太频繁,请等会再试";
	/**
	 * Resource-backed like MASTER_IS_OFFLINE_MSG; the map stores it under
	 * MASTER_IS_ON_DORMANC_PAST (-10000).
	 */
	private static final String MASTER_IS_ON_DORMANC_PAST_MSG = GlobalApplication.mApp.getResources().getString(R.string.play_error_code_master_is_on_dormanc_past);
	private static final String  NOT_HAVE_MORE_DATA_MSG = "没有更多数据";
	
	private static final String THE_SAME_CHAT_ALREADY_EXIST_MSG = "小灿已收录相同的问题和答案";
	public static final int THE_SAME_CHAT_ALREADY_EXIST_CODE = -345;
	
	/**
	 * This code is positive 10000, while MASTER_IS_ON_DORMANC_PAST is -10000, so the two are
	 * separate keys with separate messages.
	 */
	public static final int HANDLE_TOO_OFTEN_CODE = 10000;//操作太快，一会儿再试吧
	/**
	 * 主控待机（休眠）状态，播放出错时的错误码
	 */
	public static final int MASTER_IS_ON_DORMANC_PAST = -10000;
	
	/**
	 * 未插电源时不支持控制小灿转动
	 */
	public static final int MASTER_NOT_SUPPORT_ROTATE = -10001;
	
	/**
	 * Static fields initialise in textual order, so every message string above, the
	 * resource-backed ones included, is already set when the static block below fills this map.
	 * The field is private and only the static block writes to it, so after class initialisation
	 * it is only read.
	 */
	private static Map<Integer, String> errCodeAndMsgMap = new HashMap<Integer, String>();
	static {
		// Puts for a shared value overwrite each other. Keys -2, -12 and -135 each end up with the
		// last message put for them in this block.
		errCodeAndMsgMap.put(SERVER_WENT_WRONG_CODE, SERVER_WENT_WRONG_MSG);
		errCodeAndMsgMap.put(PHONE_NOT_REGISTED_CODE, PHONE_NOT_REGISTED_MSG);
		errCodeAndMsgMap.put(PHONE_TYPE_ERROR_CODE, PHONE_TYPE_ERROR_MSG);
		errCodeAndMsgMap.put(PHONE_PWD_NOT_MATCH_CODE, PHONE_PWD_NOT_MATCH_MSG);
		errCodeAndMsgMap.put(USER_IS_AREADY_BINDED_CODE, USER_IS_AREADY_BINDED_MSG);
		errCodeAndMsgMap.put(VALID_TIMEOUT_OR_NOTRIGHT_CODE, VALID_TIMEOUT_OR_NOTRIGHT_MSG);
		errCodeAndMsgMap.put(PHONE_REGISTED_CODE, PHONE_REGISTED_MSG);
		errCodeAndMsgMap.put(AREADY_ALLOWED_OR_DENY_BIND_CODE, AREADY_ALLOWED_OR_DENY_BIND_MSG);
		errCodeAndMsgMap.put(DEVICE_CODE_NOT_EXIST_CODE, DEVICE_CODE_NOT_EXIST_MSG);
		errCodeAndMsgMap.put(SOME_ONE_HAD_INVITED_HIM_IN_DAY_CODE, SOME_ONE_HAD_INVITED_HIM_IN_DAY_MSG);
		errCodeAndMsgMap.put(TOKEN_IS_INVALIDATE_OR_TIMEOUT_CODE, TOKEN_IS_INVALIDATE_OR_TIMEOUT_MSG);
		errCodeAndMsgMap.put(OTHER_NOT_BIND_THIS_DEVICE_CODE, OTHER_NOT_BIND_THIS_DEVICE_MSG);
		errCodeAndMsgMap.put(YOU_NOT_REMOVE_AUTHORITY_CODE, YOU_NOT_REMOVE_AUTHORITY_MSG);
		errCodeAndMsgMap.put(INVITE_FAILED_CODE, INVITE_FAILED_MSG);
		errCodeAndMsgMap.put(LOCATOR_PROCESSING_COMMAND_CODE, LOCATOR_PROCESSING_COMMAND_MSG);
		errCodeAndMsgMap.put(SETTING_MODE_NOT_EXISTS_CODE, SETTING_MODE_NOT_EXISTS_MSG);
		errCodeAndMsgMap.put(UNKNOWN_ERROR_CODE, UNKNOWN_ERROR_MSG);
		// Replaces the -2 entry made at the start of this block, because DB_NOT_CONNECT_CODE
		// equals SERVER_WENT_WRONG_CODE.
		errCodeAndMsgMap.put(DB_NOT_CONNECT_CODE, DB_NOT_CONNECT_MSG);
		errCodeAndMsgMap.put(DB_NOT_HAVE_DATA_CODE, DB_NOT_HAVE_DATA_MSG );
		errCodeAndMsgMap.put(SEND_SMS_FAILED_CODE, SEND_SMS_FAILED_MSG);
		errCodeAndMsgMap.put(LEAST_TWO_CHAR_CODE, LEAST_TWO_CHAR_MSG);
		// -135 is also UPDATE_DB_FAIL_CODE, so that code also reads as the two-character-name
		// message.
		errCodeAndMsgMap.put(LEAST_TWO_CHAR_CODE_1, LEAST_TWO_CHAR_MSG);
		errCodeAndMsgMap.put(MASTER_IS_OFFLINE_CODE, MASTER_IS_OFFLINE_MSG);
		errCodeAndMsgMap.put(ALEADY_BIND_MAINCTRL_CODE, ALEADY_BIND_MAINCTRL_MSG);
		errCodeAndMsgMap.put(THIS_MSG_HAS_HANDLED_CODE, THIS_MSG_HAS_HANDLED_MSG);
		
		errCodeAndMsgMap.put(PHONE_IS_NOT_CHANGED_CODE, PHONE_IS_NOT_CHANGED_MSG);
		errCodeAndMsgMap.put(USER_NOT_BIND_WITH_MC_CODE, USER_NOT_BIND_WITH_MC_MSG);
		errCodeAndMsgMap.put(DEVICE_NOT_BIND_MC_CODE, DEVICE_NOT_BIND_MC_MSG);
		// Overwrites the -12 entry that PHONE_TYPE_ERROR_CODE put earlier.
		errCodeAndMsgMap.put(CHECK_PARAM_FAIL_CODE, CHECK_PARAM_FAIL_MSG);
		errCodeAndMsgMap.put(INVALIDATE_QR_INFO_CODE, INVALIDATE_QR_INFO_MSG);
		errCodeAndMsgMap.put(MC_NOT_FOUND_CODE, MC_NOT_FOUND_MSG);
		errCodeAndMsgMap.put(UNSUPPORT_CARD_TYPE_CODE, UNSUPPORT_CARD_TYPE_MSG);
		errCodeAndMsgMap.put(NET_BAD_CODE, NET_BAD_MSG);
		errCodeAndMsgMap.put(API_TOO_OLD_MUST_UPDATE_CODE, API_TOO_OLD_MUST_UPDATE_MSG);
		errCodeAndMsgMap.put(API_OLD_NEED_UPDATE_CODE, API_OLD_NEED_UPDATE_MSG);
		errCodeAndMsgMap.put(INVITE_TOO_MANY_TIMES_CODE, INVITE_TOO_MANY_TIMES_MSG);
		errCodeAndMsgMap.put(NOT_HAVE_MORE_DATA_CODE, NOT_HAVE_MORE_DATA_MSG);
		errCodeAndMsgMap.put(THE_SAME_CHAT_ALREADY_EXIST_CODE, THE_SAME_CHAT_ALREADY_EXIST_MSG);
		// A second key for SERVER_WENT_WRONG_MSG, and the only one left that returns it.
		errCodeAndMsgMap.put(SERVER_WENT_WRONG_CODE_OTHER, SERVER_WENT_WRONG_MSG);
		// Stores the resource-backed text read at class initialisation, not a fresh lookup.
		errCodeAndMsgMap.put(HANDLE_TOO_OFTEN_CODE, HANDLE_TOO_OFTEN_MSG);
		errCodeAndMsgMap.put(MASTER_NOT_SUPPORT_ROTATE, MASTER_NOT_SUPPORT_ROTATE_MSG);
		errCodeAndMsgMap.put(MASTER_IS_ON_DORMANC_PAST, MASTER_IS_ON_DORMANC_PAST_MSG);
	}
	/**
	 * The int is boxed to an Integer key. Codes without an entry return null; getErrorMsg(0) for
	 * SUCCESS_CODE is one example, so a caller that shows the result must handle null.
	 */
	public static String getErrorMsg(int code) {
		return errCodeAndMsgMap.get(code);
	}
	
}
