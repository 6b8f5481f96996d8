/*
 * Central singleton of the social and payment layer. It returns what each provider helper's
 * getInstance gives and owns a fixed thread pool that helpers such as AliPayHelper use for
 * background work. It also keeps the share switches and the static submit and share callbacks. It
 * loads two key-value property files from an EGLS folder at the root of external storage.
 * initSystemProp reads egls.prop, records the game activity and package name, and can switch on
 * debug printing; initGameProp reads a per-package player.prop. Until initSystemProp runs,
 * getPackageName and getSysPropFile return null, so it should be called before anything that reads
 * them.
 */
package com.norlavex.socialization.components;

import android.app.Activity;
import android.os.Environment;

import com.norlavex.socialization.alipay.AliPayHelper;
import com.norlavex.socialization.facebook.FacebookHelper;
import com.norlavex.socialization.gash.GashHelper;
import com.norlavex.socialization.google.games.GoogleGamesHelper;
import com.norlavex.socialization.google.play.GooglePlayHelper;
import com.norlavex.socialization.google.signin.GoogleSignInHelper;
import com.norlavex.socialization.interfaces.OnAGSDataSubmitCallback;
import com.norlavex.socialization.interfaces.OnAGSShareCallback;
import com.norlavex.socialization.line.LINEHelper;
import com.norlavex.socialization.mycard.MyCardHelper;
import com.norlavex.socialization.naver.NaverHelper;
import com.norlavex.socialization.onestore.OneStoreHelper;
import com.norlavex.socialization.sina.WeiBoHelper;
import com.norlavex.socialization.tencent.TencentHelper;
import com.norlavex.socialization.twitter.TwitterHelper;
import com.norlavex.socialization.wechat.WeChatHelper;
import com.norlavex.support.utils.FileUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AGSHelper
{
	
	/**
	 * Static, so a callback set through the singleton is shared process-wide and replaced by each
	 * later setter call.
	 */
	public static OnAGSDataSubmitCallback	onAGSDataSubmitCallback;
	public static OnAGSShareCallback		onAGSShareCallback;
	
	//===========================================
	//	Constants
	//===========================================
	private final int						fixedThreadCount	= Runtime.getRuntime().availableProcessors();
	
	//===========================================
	//	Variables
	//===========================================
	private static AGSHelper				instance			= null;
	
	/**
	 * Sized once, in the constructor, to the processor count seen at that time.
	 */
	private ExecutorService					fixedExecutorService;
	
	/**
	 * Static and null until initSystemProp sets it from the game activity.
	 */
	private static String					packageName			= null;
	/**
	 * Created lazily by getSysPropData and getGamePropData, so those getters never return null.
	 */
	private HashMap<String, String>			sysPropData;
	private File							sysPropFile;
	private HashMap<String, String>			gamePropData;
	private File							gamePropFile;
	private Activity						gameActivity		= null;
	
	/**
	 * All share switches and the Google sign-in flag start false and change only through the
	 * setters below.
	 */
	private boolean							isSignInWithGoogle	= false;
	private boolean							isOpenWechatShare	= false;
	private boolean							isOpenQQShare		= false;
	private boolean							isOpenWeiboShare	= false;
	private boolean							isOpenFacebookShare	= false;
	private boolean							isOpenLINEShare		= false;
	private boolean							isOpenTwitterShare	= false;
	private boolean							isOpenNaverCafeShare	= false;
	
	//===========================================
	//	Launch
	//===========================================
	private AGSHelper()
	{
		fixedExecutorService = Executors.newFixedThreadPool(fixedThreadCount);
	}
	
	//===========================================
	//	Singleton Getter
	//===========================================
	public synchronized static AGSHelper getInstance()
	{
		// The class lock guards creation, so concurrent first calls still get one instance and one
		// thread pool.
		if (instance == null)
		{
			instance = new AGSHelper();
		}
		
		return instance;
	}
	
	//===========================================
	//	Core Getter
	//===========================================
	public AliPayHelper getAliPayHelper()
	{
		return AliPayHelper.getInstance();
	}
	
	public FacebookHelper getFacebookHelper()
	{
		return FacebookHelper.getInstance();
	}
	
	/**
	 * The same pool serves every caller, for example AliPayHelper's payment requests, so
	 * long-running tasks there hold up others once all threads are busy.
	 */
	public ExecutorService getFixedExecutorService()
	{
		return fixedExecutorService;
	}
	
	public HashMap<String, String> getGamePropData()
	{
		if (gamePropData == null)
			gamePropData = new HashMap<String, String>();
		return gamePropData;
	}
	
	public File getGamePropFile()
	{
		return gamePropFile;
	}
	
	public GashHelper getGashHelper()
	{
		return GashHelper.getInstance();
	}
	
	public GoogleGamesHelper getGoogleGamesHelper()
	{
		return GoogleGamesHelper.getInstance();
	}
	
	public GooglePlayHelper getGooglePlayHelper()
	{
		return GooglePlayHelper.getInstance();
	}
	
	public GoogleSignInHelper getGoogleSignInHelper()
	{
		return GoogleSignInHelper.getInstance();
	}
	
	public LINEHelper getLINEHelper()
	{
		return LINEHelper.getInstance();
	}
	
	public MyCardHelper getMyCardHelper()
	{
		return MyCardHelper.getInstance();
	}
	
	public NaverHelper getNaverHelper()
	{
		return NaverHelper.getInstance();
	}
	
	public OneStoreHelper getOneStoreHelper()
	{
		return OneStoreHelper.getInstance();
	}
	
	public String getPackageName()
	{
		return packageName;
	}
	
	public HashMap<String, String> getSysPropData()
	{
		if (sysPropData == null)
			sysPropData = new HashMap<String, String>();
		return sysPropData;
	}
	
	public File getSysPropFile()
	{
		return sysPropFile;
	}
	
	public TencentHelper getTencentHelper()
	{
		return TencentHelper.getInstance();
	}
	
	public TwitterHelper getTwitterHelper()
	{
		return TwitterHelper.getInstance();
	}
	
	public WeChatHelper getWeChatHelper()
	{
		return WeChatHelper.getInstance();
	}
	
	public WeiBoHelper getWeiBoHelper()
	{
		return WeiBoHelper.getInstance();
	}
	
	//===========================================
	//	Core Functions
	//===========================================
	public void initGameProp(Activity activity)
	{
		
		// Both init methods build the same EGLS folder under the external storage root and create
		// it when absent.
		String eglsPathString = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "EGLS";
		File eglsPathFile = new File(eglsPathString);
		if (eglsPathFile != null && !eglsPathFile.exists())
			eglsPathFile.mkdirs();
		
		StringBuilder playerPathSb = new StringBuilder();
		playerPathSb.append(eglsPathFile.getAbsolutePath());
		playerPathSb.append(File.separator);
		// Each game gets its own subfolder, named by AGSTools.enCode applied to its package name.
		playerPathSb.append(AGSTools.enCode(activity.getPackageName()));
		String playerPathString = playerPathSb.toString();
		File playerPathFile = new File(playerPathString);
		if (playerPathFile != null && !playerPathFile.exists())
			playerPathFile.mkdirs();
		
		StringBuilder gamePropFilePathString = new StringBuilder();
		gamePropFilePathString.append(playerPathFile.getAbsolutePath());
		gamePropFilePathString.append(File.separator);
		gamePropFilePathString.append("player.prop");
		gamePropFile = new File(gamePropFilePathString.toString());
		// A failed create is only printed; the check below then skips loading, leaving the game
		// map empty.
		if (gamePropFile != null && !gamePropFile.exists())
		{
			try
			{
				gamePropFile.createNewFile();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		
		// FileUtil.loadPropFile fills the map returned by getGamePropData, the same instance later
		// callers see.
		if (gamePropFile.exists() && gamePropFile.isFile())
		{
			FileUtil.loadPropFile(gamePropFile, getGamePropData());
		}
		if (getGamePropData() != null && getGamePropData().size() > 0)
		{
			
		}
	}
	
	/**
	 * 設定遊戲客戶端Activity並載入系統設定檔
	 * 
	 * @param activity
	 *            遊戲客戶端Activity
	 */
	public void initSystemProp(Activity activity)
	{
		// Stores the activity and its package name first, so getPackageName works even if the
		// property file cannot be created.
		gameActivity = activity;
		packageName = gameActivity.getPackageName();
		
		String eglsPathString = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "EGLS";
		File eglsPathFile = new File(eglsPathString);
		if (eglsPathFile != null && !eglsPathFile.exists())
			eglsPathFile.mkdirs();
		
		StringBuilder sysPropFilePathString = new StringBuilder();
		sysPropFilePathString.append(eglsPathFile.getAbsolutePath());
		sysPropFilePathString.append(File.separator);
		sysPropFilePathString.append("egls.prop");
		// egls.prop sits directly in the EGLS folder and is shared by all games, unlike the
		// per-package player.prop.
		sysPropFile = new File(sysPropFilePathString.toString());
		if (sysPropFile != null && !sysPropFile.exists())
		{
			try
			{
				sysPropFile.createNewFile();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		
		if (sysPropFile.exists() && sysPropFile.isFile())
			FileUtil.loadPropFile(sysPropFile, getSysPropData());
		
		if (getSysPropData() != null && getSysPropData().size() > 0)
		{
			try
			{
				// parseBoolean gives true only for the text "true" in any letter case; a missing
				// key yields null and so false.
				boolean isStatus = Boolean.parseBoolean(getSysPropData().get(AGSGlobal.SDK_PROP_NAME_LOG_PRINT));
				// Only turns printing on; a false or missing value leaves the current AGSTester
				// setting as it is.
				if (isStatus)
					AGSTester.setPrint(isStatus);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns true only on ConnectionResult.SUCCESS. For any other status it returns false, first
	 * showing Google's error dialog over the activity when the user can resolve the problem, with
	 * 9000 as the request code.
	 */
	public boolean isGooglePlayServicesAvailable(Activity activity)
	{
		GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
		int status = googleApiAvailability.isGooglePlayServicesAvailable(activity);
		if (status != ConnectionResult.SUCCESS)
		{
			if (googleApiAvailability.isUserResolvableError(status))
			{
				googleApiAvailability.getErrorDialog(activity, status, 9000).show();
			}
			return false;
		}
		return true;
	}
	
	public boolean isOpenFacebookShare()
	{
		return isOpenFacebookShare;
	}
	
	public boolean isOpenLINEShare()
	{
		return isOpenLINEShare;
	}
	
	public boolean isOpenNaverCafeShare()
	{
		return isOpenNaverCafeShare;
	}
	
	public boolean isOpenQQShare()
	{
		return isOpenQQShare;
	}
	
	public boolean isOpenTwitterShare()
	{
		return isOpenTwitterShare;
	}
	
	public boolean isOpenWechatShare()
	{
		return isOpenWechatShare;
	}
	
	public boolean isOpenWeiboShare()
	{
		return isOpenWeiboShare;
	}
	
	public boolean isSignInWithGoogle()
	{
		return isSignInWithGoogle;
	}
	
	//===========================================
	//	Callbacks
	//===========================================
	public void setOnAGSDataSubmitCallback(OnAGSDataSubmitCallback callback)
	{
		onAGSDataSubmitCallback = callback;
	}
	
	public void setOnAGSShareCallback(OnAGSShareCallback callback)
	{
		onAGSShareCallback = callback;
	}
	
	//===========================================
	//	Setter
	//===========================================
	public AGSHelper setOpenFacebookShare(boolean state)
	{
		// Each share setter returns the singleton so calls can be chained, e.g.
		// getInstance().setOpenQQShare(true).setOpenLINEShare(false).
		isOpenFacebookShare = state;
		
		return instance;
	}
	
	public AGSHelper setOpenLINEShare(boolean state)
	{
		isOpenLINEShare = state;
		
		return instance;
	}
	
	public AGSHelper setOpenNaverCafeShare(boolean state)
	{
		isOpenNaverCafeShare = state;
		
		return instance;
	}
	
	public AGSHelper setOpenQQShare(boolean state)
	{
		isOpenQQShare = state;
		
		return instance;
	}
	
	public AGSHelper setOpenTwitterShare(boolean state)
	{
		isOpenTwitterShare = state;
		
		return instance;
	}
	
	public AGSHelper setOpenWechatShare(boolean state)
	{
		isOpenWechatShare = state;
		
		return instance;
	}
	
	public AGSHelper setOpenWeiboShare(boolean state)
	{
		isOpenWeiboShare = state;
		
		return instance;
	}
	
	/**
	 * Unlike the share setters, this one returns nothing and cannot be chained.
	 */
	public void setSignInWithGoogle(boolean state)
	{
		isSignInWithGoogle = state;
	}
	
}
