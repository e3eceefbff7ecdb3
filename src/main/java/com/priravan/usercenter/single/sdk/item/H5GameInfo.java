package com.priravan.usercenter.single.sdk.item;

/**
 * H5游戏的信息资料
 *
 */
public class H5GameInfo {
	
	/**
	 * These are the values for screenOrientation. An unset field is 0, so a game starts in
	 * portrait unless it is set to 1.
	 */
	public final static int LANDSCAPE = 1;//游戏启动为横屏
	public final static int PORTRAIT = 0;//游戏启动为竖屏
	
	/**
	 * These are the values for fullScreen. The field is 0 by default, so a game is not full screen
	 * unless it is set.
	 */
	public final static int FULLSCREEN = 1;//全屏
	public final static int NO_FULLSCREEN = 0;

	private String gameName;//游戏名字
	
	private String iconUrl;//游戏图片的URL路径
	private String gameUrl;//游戏的URL路径
	private String title;//游戏标题
	
	private int openType;//是否加载效果为弹窗 默认为0 表示不是弹窗   1表示弹窗
	private int screenOrientation; //游戏屏幕切换是否为 横屏  默认为 0, 表示不是横屏， 1 表示 横屏
	private int fullScreen; //是否全屏  默认为 0 表示否全屏  1 表示全屏
	
	/**
	 * A fresh object holds 0 here, which matches none of the three sources.
	 */
	private int fromPath; //服务器是将用于跟踪来源路径 来自 悬浮窗 1  来自 H5列表 2  来自 H5推送 3
	
	/**
	 * 获取游戏名字
	 * @return
	 */
	public String getGameName() {
		return gameName;
	}
	/**设置游戏名字*/
	public void setGameName(String gameName) {
		this.gameName = gameName;
	}
	/**获取是否为弹窗  0 表示否   1 表示是弹窗*/
	public int getOpenType() {
		return openType;
	}
	/**设置是否为弹窗  0 表示否   1 表示是弹窗*/
	public void setOpenType(int openType) {
		this.openType = openType;
	}
	/**获取H5游戏的缩略图 的URL 路径*/
	public String getIconUrl() {
		return iconUrl;
	}
	/**设置H5游戏的缩略图 的URL 路径*/
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	/**获取H5游戏的URL路径*/
	public String getGameUrl() {
		return gameUrl;
	}
	/**设置H5游戏的URL路径*/
	public void setGameUrl(String gameUrl) {
		this.gameUrl = gameUrl;
	}
	/**获取屏幕方向  0 竖屏  1 横屏*/
	public int getScreenOrientation() {
		return screenOrientation;
	}
	/**设置屏幕方向  0 竖屏  1 横屏*/
	public void setScreenOrientation(int screenOrientation) {
		this.screenOrientation = screenOrientation;
	}
	/**获取是否全屏*/
	public int getFullScreen() {
		return fullScreen;
	}
	/**设置是否全屏*/
	public void setFullScreen(int fullScreen) {
		this.fullScreen = fullScreen;
	}
	/**获取游戏的标题*/
	public String getTitle() {
		return title;
	}
	/**设置游戏标题*/
	public void setTitle(String title) {
		this.title = title;
	}
	

	public int getFromPath() {
		return fromPath;
	}
	
	/**
	 * 服务器是将用于跟踪来源路径 来自 悬浮窗 1  来自 H5列表 2  来自 H5推送 3
	 */
	public void setFromPath(int fromPath) {
		this.fromPath = fromPath;
	}
	
}
