/**
 * Static string tables for the interface, each indexed first by a row and then by position, so
 * callers pick text by fixed indexes and inserting an entry shifts every later index. languages
 * names six choices, but only row 0 of menuTexts holds strings; the other tables hold either a
 * single text block or one row per message state.
 */
public final class TextResources {
	public static final String[] languages = { "ENGLISH", "ESPA\u88bfL",
			"FRAN\u833fIS", "PORTUGU\u851b", "ITALIANO", "DEUTSCH" };
	/**
	 * Derived from the array length, so it is 6 and follows any change to languages.
	 */
	public static final byte languageCount = (byte) languages.length;
	public static final String[][] menuTexts = {
			// Language: 0
			{ "开启声音？", "您确定吗？", "按5键 继续", "菜单", "游戏暂停", "按5键 继续", "继续", "是",
					"否", "确定", "返回", "1-推倒", "选择", "举起", "放下", "重试", "继续", "退出",
					"继续", "返回", "开始", "选项", "退出", "声音：", "开", "关", "规则", "关于",
					"返回", "LANGUAGE", "规则", "关于", "新游戏", "继续", "当前游戏", "将被删除。",
					"继续？", "地图", "主菜单", "社区", "更多精彩", "龙虎榜", "好友推荐", "最新游戏",
					"上传积分", "查看积分", "直接通关", "开启关卡", "上传", "开关卡" },
			// Language: 1
			{},
			// Language: 2
			{},
			// Language: 3
			{},
			// Language: 4
			{},
			// Language: 5
			{} };
	/**
	 * Label and value strings with empty strings as spacers; the e-mail address is split over the
	 * last two entries.
	 */
	public static final String[][] contactTexts = {
			{ "开发商", "Example Studio公司", "", "客服电话", "000-00000000", "", "客服EMAIL",
					"support@games", ".example" } };
	/**
	 * Text is pre-broken into short lines of about seven characters, with empty strings as blank
	 * lines between sections.
	 */
	public static final String[][] storyTexts = {
			{ "游戏简介：", "爱诺克是个小爱", "斯基摩人。他的", "好奇心总是能让",
					"他发现一些新的", "东西。不幸的是", "，一天他不小心", "踏上了一块漂流",
					"的冰川与自己的", "部落失散了。与", "他的企鹅朋友一", "起帮他找到回家",
					"的路。运用你的", "智慧和勇气和企", "鹅们探索这些神", "秘的冰川。爱诺",
					"克的命运就掌握", "在你的手中。", "", "游戏规则：", "帮助爱诺克寻找",
					"回家的路。推倒", "除了胖子企鹅以", "外的所有企鹅才",
					"能过关。你可以", "移动它们但是只", "能推一次。企鹅",
					"王必须是最后一", "个被推倒的。注", "意，每种企鹅都", "有它们自己的习",
					"性。超过游戏规", "定时间，则游戏", "失败。", "", "按键操作：", "按2，4，6，8",
					"和方向键移动", "按1键：推", "按右软键或5键：", "举起或放下企鹅",
					"按左软键：", "弹出菜单", "游戏中按#键可以",
					"获得特别的功能" } };
	/**
	 * Row 0 is the prompt body; rows 1 to 3 are two-line status messages, a leading empty string
	 * leaving the first line blank.
	 */
	public static final String[][] rankTexts = {
			{ "查看一下龙虎榜", "吧，看看有多少", "人的成绩比您更", "发烧，赶超前人",
					"，誓夺第一！玩", "家龙虎榜2元。" },
			{ "短信发送中", "请等待..." },
			{ "", "短信发送成功" },
			{ "", "短信发送失败" } };
	public static final String[][] shareTexts = {
			{ "推荐朋友一起来", "《快乐大脚》", "吧，*号键删除", "。(会有两条信", "息发送，一条直", "接发送给你的朋",
					"友，另一条由服", "务器生成链接后", "发送给你的朋友", "以方便下载，推",
					"荐成功增加额外", "积分20，不收取", "信息费。)" },
			{ "短信发送中", "请等待..." },
			{ "", "短信发送成功" },
			{ "", "短信发送失败" } };
	/**
	 * Rows 0 to 2 are prompt bodies, rows 3 to 5 two-line status messages laid out as in
	 * rankTexts, and row 6 a standalone tip.
	 */
	public static final String[][] helpTexts = {
			{ "游戏太难了？您", "可以选择直接过",
					"关哦，更多的乐", "趣都隐藏在后面",
					"的关卡中哦，试", "试吧！直接通过", "本关2元！" }, { "想要继续挑战吗", "？后面的关卡更",
					"精彩，它将带给", "您无穷的快乐，", "试试吧！开启本", "关2元！" },
			{ "选择‘上传’，", "您的成绩将进行",
					"积分累加并参加", "网站排名，有机",
					"会参加各种活动", "；选择‘返回’",
					"，该积分不做累", "加，继续游戏。",
					"上传积分2元。" },
			{ "短信发送中", "请等待..." },
			{ "", "短信发送成功" },
			{ "", "短信发送失败" },
			{ "游戏中按#键可", "以获得特别的功",
					"能，试试哦！" } };
}
