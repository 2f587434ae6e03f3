/*
 * Hosts a Cocos2d-x game: before the base activity starts it unpacks a config zip from the assets
 * into the app's files folder, then lets GameService set up plugins and forwards the lifecycle and
 * result callbacks to it. init builds the screen as a FrameLayout holding a text field, the GL
 * surface and a full-screen logo on top, which the handler removes on Msg_RemoveLogoView. One
 * AdMob interstitial lives in static state; it is loaded at startup, shown by showAd on the main
 * thread, and loaded again after each close or a show attempt that finds it not ready.
 */
package com.bravavo.game;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.bravavo.game.helper.Helper;
import com.bravavo.game.plugin.ad.ITag_Ad;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipInputStream;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class GameActivity extends Cocos2dxActivity{

	
	/**
	 * Name handed to Helper.isUpdateFoldByNewVersion, whose result decides whether the unpacked
	 * config folder is deleted and rebuilt.
	 */
	static final String strStoreInfo = "v.data";
	
	
	static final String FILECODING = "UTF-8";
	
	
	public final static int Msg_RemoveLogoView = 1;
	
	/**
	 * Set in onCreate and again in init; the static ad methods use it as their Context, so it must
	 * be set before they run.
	 */
	public static GameActivity sActivity = null;
	
    private static ImageView mImageView = null;
    
    
    public static InterstitialAd mInterstitialAd = null;
    
    
	/**
	 * Created with no Looper argument, so messages are handled on the thread that built the
	 * activity, which lets hide_logo change the view tree even when the message is sent from
	 * another thread.
	 */
	Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {   
			switch (msg.what) {
			    case Msg_RemoveLogoView:
			    	hide_logo();
			    	break;
			    default:
			    	break;
			}
			
        	super.handleMessage(msg);
        }
	};


	@Override
    protected void onCreate(final Bundle savedInstanceState) {
		
		sActivity = this; 
		GameDispatcher.init(this);
		
		Helper.echo_hashKey(this);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		
    	// Config unpacking runs before super.onCreate so the files exist by the time the base
    	// activity sets up; when the helper reports a newer version, the old folder is deleted and
    	// unpacked again.
    	boolean bIsDel = Helper.isUpdateFoldByNewVersion(this,strStoreInfo);
    	
    	refreshZipFile("cfg.zip",  "/game_cfg/", bIsDel);

    	super.onCreate(savedInstanceState);
    	
    	List<String> _list = getGamePluginNameList();
       
    	// The check keeps a recreated activity from initialising plugins twice; in this base class
    	// the name list is null.
    	if(!GameService.hasInitPlugin()){
    		GameService.initPlugin(_list);
    	}
    	GameService.onCreate(this,savedInstanceState);
    	
        // Last, because creating the ad reads sActivity and GameService._config, which
        // GameMainActivity sets before calling this method.
        requestNewInterstitial();

	}
	
	/**
	 * Callable from any thread: the work is posted through GameDispatcher to the main thread,
	 * where a loaded ad is shown and otherwise a new load starts, so that call shows nothing and a
	 * later one must find the ad ready.
	 */
	public static void showAd()
	{
		GameDispatcher.runOnMainThread(new Runnable() {
					
					@Override
					public void run() 
					{
						Log.d("admob","XXXXXXXXX------ad");
						if (mInterstitialAd != null && mInterstitialAd.isLoaded())
						{
							Log.d("admob","XXXXXXXXX------ad_isloaded");
							mInterstitialAd.show();
						}
						else
						{
							Log.e("admob","XXXXXXXXX------ad_is_not_loaded---toRequestNewAd");
							requestNewInterstitial();
						}
					}

				});
	}
	
	private static void requestNewInterstitial() {
		
		
		if(mInterstitialAd == null)
		{
			createNewInterstitialAd();
		}
		
		if(mInterstitialAd != null)
		{
			final AdRequest adRequest = new AdRequest.Builder().build();
			mInterstitialAd.loadAd(adRequest); // Start loading the ad in the background.
		}
	}
	
	
	/**
	 * The ad unit id comes from the game config under ITag_Ad.Tag_AD_admob; the listener only
	 * logs, except onAdClosed, which starts the next load so a later showAd can display at once.
	 */
	private static void createNewInterstitialAd()
	{
		mInterstitialAd = new InterstitialAd(sActivity);
		mInterstitialAd.setAdUnitId(GameService._config.getString(ITag_Ad.Tag_AD_admob));
		
		mInterstitialAd.setAdListener(new AdListener() {
		  @Override
		  public void onAdLoaded() {
		    Log.d("admob","Google Play Services interstitial ad loaded successfully.");
		  }

		  @Override
		  public void onAdOpened() {
		    Log.d("admob","Showing Google Play Services interstitial ad.");
		  }

		  @Override
		  public void onAdFailedToLoad(int errorCode) {
		    Log.d("admob","Google Play Services interstitial ad failed to load.");

			String errorMsg = "Unknow error";
			switch (errorCode) 
			{
			case AdRequest.ERROR_CODE_INVALID_REQUEST:
				errorMsg = "The ad request is invalid";
				break;
			case AdRequest.ERROR_CODE_NETWORK_ERROR:
				errorMsg = "Network error";
				break;
			case AdRequest.ERROR_CODE_NO_FILL:
				errorMsg = "The ad request is successful, but no ad was returned due to lack of ad inventory.";
				break;
			default:
				break;
			}
			
			Log.e("admob","failed to receive ad : " + errorCode + " , " + errorMsg);

		  }

		  @Override
		  public void onAdLeftApplication() {
		    Log.d("admob","Google Play Services interstitial ad clicked.");
		  }

		  @Override
		  public void onAdClosed() {
			  // Load the next ad once this one is closed
			  requestNewInterstitial();
		  }
		});
	}
	 
	
	/**
	 * Names passed to GameService.initPlugin; subclasses override it, and GameMainActivity returns
	 * an empty list.
	 */
	public List<String> getGamePluginNameList(){
		return null;
	}
	
	/**
	 * Replaces the base layout with a FrameLayout whose children stack in add order: the
	 * Cocos2dxEditText, the GL view above it and the logo on top, so the logo covers the game
	 * until hide_logo removes it.
	 */
	@Override
	public void init() {
		sActivity = this;
		ViewGroup.LayoutParams framelayout_params =
			new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mFrameLayout = new FrameLayout(this);
		mFrameLayout.setLayoutParams(framelayout_params);

		ViewGroup.LayoutParams edittext_layout_params =
			new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		Cocos2dxEditText edittext = new Cocos2dxEditText(this);
		edittext.setLayoutParams(edittext_layout_params);

		mFrameLayout.addView(edittext);

		mGLSurfaceView = onCreateView();
		mFrameLayout.addView(mGLSurfaceView);

		// Logo shown over the GL view until hide_logo() is called
		mImageView = getLoadLogoImg();
		if (mImageView != null)
			mFrameLayout.addView(mImageView);
		
		// On emulators the config chosen in onCreateView is replaced by 8-bit RGBA with a 16-bit
		// depth buffer and no stencil.
		if (isAndroidEmulator()) 
		{
			mGLSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		} 

		mGLSurfaceView.setCocos2dxRenderer(new GameRenderer(this));
		mGLSurfaceView.setCocos2dxEditText(edittext);
		setContentView(mFrameLayout);
	}
	

	/**
	 * Offers the back key to GameService.onBackPressed first and lets the base view handle it only
	 * when that returns false.
	 */
	class GameGLSurfaceView extends Cocos2dxGLSurfaceView{

		public GameGLSurfaceView(Context context) {
			super(context);
			initView();
		}

		public GameGLSurfaceView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
		
		@Override
		public boolean onKeyDown(final int pKeyCode, final KeyEvent pKeyEvent) {
			
			if(KeyEvent.KEYCODE_BACK == pKeyCode){
				if(GameService.onBackPressed(GameActivity.this)){
					return true;
				}else{
					return super.onKeyDown(pKeyCode, pKeyEvent);
				}
			}
			return super.onKeyDown(pKeyCode, pKeyEvent);
		}

	}

	/**
	 * Never returns null: on any failure, such as a missing logo_game raw resource, it logs and
	 * returns an ImageView with no image.
	 */
	protected ImageView getLoadLogoImg(){

    	ImageView pImg = new ImageView(this);
    	 
    	 try {
			BufferedInputStream bis = new BufferedInputStream
					(getResources().openRawResource(
							getResources().getIdentifier("logo_game", "raw", getPackageName())));
			
			Bitmap bm = BitmapFactory.decodeStream(bis);
			
			DisplayMetrics dm = new DisplayMetrics();
			
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			
			Matrix matrix = new Matrix();
			
			// Width and height scale independently to fill the screen, so the aspect ratio can
			// change; a 480x800 bitmap on a 1080x1920 display scales by 2.25 and 2.4.
			matrix.postScale(dm.widthPixels*1.0f  / bm.getWidth(),dm.heightPixels*1.0f / bm.getHeight());
						
			Bitmap resizeBmp = Bitmap.createBitmap(bm,0,0,bm.getWidth(), bm.getHeight(), matrix, true);
			
			
			pImg.setImageBitmap(resizeBmp);
			
		} catch (Exception e) {
			e.printStackTrace(); 
			System.out.println("==========game logo  not found======");
			
		}
    	
    	return pImg;
    }
    public String getResString_mailChoice()
	{
		return "Select the mail application";
	}
	
	/**
	 * Removes the logo once; clearing the field makes repeat calls do nothing. It changes the view
	 * tree, so it must run on the UI thread, as the handler does.
	 */
	public void hide_logo()
	{
		 if(mImageView != null)
		 {
			mFrameLayout.removeView(mImageView);
			mImageView = null;
		 }	
	}
	
	/**
	 * Extracts a zip from the assets into a folder under the files dir,
	 * deleting the existing folder first if requested.
	 * 
	 * @param zipFile asset name of the zip
	 * @param folderPath target folder relative to the files dir
	 * @param isDel whether to delete the existing folder first
	 */
	public void refreshZipFile(String zipFile,String folderPath,boolean isDel)
	{
		// /data/data/package_name/files
 		File file = getFilesDir();
		String path = file.getAbsolutePath();
		
		File fp = new File(path + folderPath);
		
		if(isDel && fp.exists())
		{
			Helper.deleteDir(fp);
			fp = new File(path + folderPath);			
		}
		
		// Unpacking happens only when the folder is absent, so an existing folder is kept unless
		// isDel is true; if the zip cannot be read, the new empty folder stays and later calls
		// skip unpacking too.
		if(!fp.exists())
		{
			fp.mkdir();
			
			AssetManager am = getResources().getAssets();
			
			try 
			{
				ZipInputStream zis = new ZipInputStream(am.open(zipFile));
				
		        Helper.unZipFile(zis, path + folderPath, FILECODING);
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
	}
	

	/**
	 * The default surface asks for RGB565 color, a 16-bit depth buffer and an 8-bit stencil
	 * buffer.
	 */
	@Override
	public Cocos2dxGLSurfaceView onCreateView() {

    	Cocos2dxGLSurfaceView glSurfaceView = new GameGLSurfaceView(this);
    	glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
	
		return glSurfaceView;
	}
	
    @Override
    protected void onStart() {
    	super.onStart();
    	GameService.onStart(this);
    }
    

    /**
     * GameService gets the call twice, with true before the base class resumes and false after;
     * onPause follows the same pattern.
     */
    @Override
    protected void onResume() {
    	GameService.onResume(this,true);
    	super.onResume();
    	GameService.onResume(this,false);
    }

    @Override
    protected void onPause() {
    	GameService.onPause(this,true);
    	super.onPause();
    	GameService.onPause(this,false);
    }
    
    
    @Override
    protected void onStop() {
    	super.onStop();
    	GameService.onStop(this);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	GameService.onSaveInstanceState(this,outState);
        super.onSaveInstanceState(outState);
    }
	
	@Override
    public void onDestroy() {
    	super.onDestroy();
    	GameService.onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        GameService.onNewIntent(this, intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GameService.onActivityResult(this, requestCode, resultCode, data);
    }

}
