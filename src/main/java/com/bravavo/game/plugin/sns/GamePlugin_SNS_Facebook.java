/*
 * Bridges the game to the Facebook SDK. doAction turns integer tags from the game into login,
 * logout, share, friend queries, invites and likes, and each result goes back through
 * GameDispatcher.postUIMsgFromJava with a numeric message code. Activity lifecycle calls are
 * forwarded to a UiLifecycleHelper, whose status callback drives onSessionStateChange, and that
 * method reacts only while the activity is resumed. Shares are queued in mShareInfos and sent one
 * at a time by doAction_share, either at once when logged in or after login opens the session. The
 * like overlay lives in two view fields that like and doBackPressed create and tear down together.
 */
package com.bravavo.game.plugin.sns;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.LikeView;
import com.facebook.widget.WebDialog;
import com.bravavo.game.GameDispatcher;
import com.bravavo.game.GameService;
import com.bravavo.game.TimerDialog;
import com.bravavo.game.helper.Helper;
import com.bravavo.game.plugin.sns.model.FriendModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GamePlugin_SNS_Facebook extends AbsGamePlugin_sns {
	
	/**
	 * Created in doCreate and cleared in doDestroy; every lifecycle forward checks it for null, so
	 * calls after destroy do nothing.
	 */
	private UiLifecycleHelper uiHelper = null;
	/**
	 * True from the resume call with isBefore false until the pause call with isBefore true;
	 * session state changes that arrive outside that window are ignored.
	 */
	private boolean isResumed = false;
	public static final String TAG = "sns_facebook";
	
	/**
	 * Both view fields are set together by like and cleared together by doBackPressed; a non-null
	 * m_likeView means the overlay is on screen.
	 */
	private LikeView m_likeView = null;
	private RelativeLayout m_rl_web = null;
	
	/**
	 * First-in, first-out queue of pending shares: share appends to it, and doAction_share sends
	 * and removes the head.
	 */
	private List<Item_SNS_Share> mShareInfos = new ArrayList<Item_SNS_Share>();
	
	/**
	 * Shared by the lifecycle helper and by login's open request, so both routes end in
	 * onSessionStateChange.
	 */
	private Session.StatusCallback session_sb_status = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			Log.e(TAG, "login call: " + exception);
			onSessionStateChange(session, state, exception);
		}
	};
	
	/**
	 * On open it reports login and refreshes the user info, friends and invitable friends. On
	 * close it reports logout, shows a toast when an exception came with the change, and clears
	 * the stored token.
	 */
	private void onSessionStateChange(Session session, SessionState state, Exception exception) 
	{
		Log.e(TAG, "onSessionStateChange: " + state.toString());
		if (isResumed) 
		{  
			if (state.isOpened()) 
			{  
				GameDispatcher.postUIMsgFromJava("32", "1");
				getUserInfo(session);
				getGameFriends(session);
	            getCanInviteFriends(session);
				// Shares queued while logged out are sent once the session opens.
				doAction_share(_activity);
			}
			else if (state.isClosed()) 
			{ 
				GameDispatcher.postUIMsgFromJava("32", "0");
				if (exception != null)
				{
					Toast.makeText(_activity, "Facebook connection failed.", Toast.LENGTH_SHORT).show();
										
					if( exception instanceof FacebookOperationCanceledException )
					{
						Log.e(TAG, "onSessionStateChange: cancel");
					}
				}
				
				if(session != null)
					session.closeAndClearTokenInformation();
			}
		}  
	}
	
	@Override
	public boolean doCreate(Activity act, Bundle savedInstanceState)
	{
		// Registers app activation for event logging, using the app ID read from the manifest
		// meta-data key.
		AppEventsLogger.activateApp(act, Helper.getMetaData(act, "com.facebook.sdk.ApplicationId"));
		this._activity = act;
		// The helper is built with the status callback before onCreate is forwarded to it.
		uiHelper = new UiLifecycleHelper(act, session_sb_status);
		uiHelper.onCreate(savedInstanceState);
		return false;
	}
	
	@Override
	public void doDestroy(Activity act){
    	if(uiHelper != null)
    	{
    		uiHelper.onDestroy();
    		uiHelper = null;
    	}
		this._activity = null;
	}
	@Override
	public void doStart(Activity act){
		this._activity  = act;
	}
	@Override
	public void doStop(Activity act){
		this._activity = act;
		
		if(uiHelper != null)
			uiHelper.onStop();
	}
	@Override
	public void doResume(Activity act, boolean isBefore){
		// Acts only on the call with isBefore false.
		if(!isBefore)
		{
			isResumed = true;
			this._activity = act;
			
			if(uiHelper != null){
				Log.e(TAG, "doResume");
				uiHelper.onResume();
			}
		}
	}
	@Override
	public void doPause(Activity act, boolean isBefore){
		// Acts only on the call with isBefore true, clearing isResumed first so that state changes
		// during the pause are dropped.
		if(isBefore)
		{
			isResumed = false;
			this._activity = act;
			
			if(uiHelper != null){
				Log.e(TAG, "doPause");
			}
		}
	}
	@Override
	public void doSaveInstanceState(Activity act, Bundle outState){
		this._activity = act;
		if(uiHelper != null)
			uiHelper.onSaveInstanceState(outState);
	}
	
	@Override
	public boolean doActivityResult(Activity act, int requestCode, int resultCode, Intent data)
	{
		this._activity = act;
		Log.e(TAG, "doActivityResult: " + requestCode + "," + resultCode);
		Log.e(TAG, "Session.getActiveSession(): " + Session.getActiveSession());
		if(uiHelper != null)
		{
			// No dialog callback is supplied, so native dialog results are not reported to the
			// game from here.
			FacebookDialog.Callback dialogCallback = null;

			uiHelper.onActivityResult(requestCode, resultCode, data, dialogCallback);
		}
		// The active session is also given the result directly, because login opens it through
		// Session.Builder rather than through the helper.
		if(Session.getActiveSession() != null)
		{        
            Session.getActiveSession().onActivityResult(act, requestCode, resultCode, data); 
		}
	      
		return false;
	}
	
	@Override
	public String getPluginName(){ return "facebook"; }
	
	@Override
	public void doAction(Activity act, int actTag, String actMsg){
		switch(actTag)
		{
		case IActionTag_SNS.TAG_LOGIN:
			login(act);
			break;
		case IActionTag_SNS.TAG_LOGOUT:
			logout(act);
			break;
		case IActionTag_SNS.TAG_ISLOGIN:
			// Answers at once from the current session state rather than waiting for a callback.
			GameDispatcher.postUIMsgFromJava("32", isLogin() ? "1" : "0");
			break;
		case IActionTag_SNS.TAG_SHARE:
		{
			Log.e("sns share", "share beign: "+ actMsg);
			share(act,actMsg);
		}
		break;
		case IActionTag_SNS.TAG_GETFRIEND:
		{	
			// Friend queries need an open session; when logged out nothing is posted back.
			if(isLogin())
				getGameFriends(Session.getActiveSession());
		}
		break;
		case IActionTag_SNS.TAG_GETCANINVITEFRIEND:
		{
			if(isLogin())
				getCanInviteFriends(Session.getActiveSession());
		}
		break;
		case IActionTag_SNS.TAG_INVITEFRIEND:
		{
			if(isLogin())
			{
				String strInviteInfo = "";
				String strFriends = "";
				 
				try {
					// actMsg must be JSON with the string fields inviteInfo and friends; a missing
					// field throws JSONException, which is printed, and no dialog appears.
					JSONObject js = new JSONObject(actMsg);
					strInviteInfo = js.getString("inviteInfo");
					strFriends = js.getString("friends");
					
					// Every "%gameName%" placeholder is replaced literally by the app name.
					strInviteInfo = strInviteInfo.replace("%gameName%", Helper.getAppName(act));
					
					// The last argument is true when friends has no comma or starts with one; for
					// example, "123" gives true and "1,2" gives false.
					inviteFriendsTogame(Session.getActiveSession(), strFriends, strInviteInfo, strFriends.indexOf(",") <= 0);
					
				} catch (JSONException e) {e.printStackTrace();}
			}
		}
		break;
		case IActionTag_SNS.TAG_LIKE:
		{
			this.like();
		}
		break;
		}
	}
	@Override
	public void setDebugMode(boolean isDebug){ m_bIsDebugMode = isDebug; }
	
	@Override
	public void login(Activity act) {
		if(!isLogin()){
			Log.e(TAG, " session.login");
			ArrayList<String> permissions = new ArrayList<String>(Arrays.asList("email", "user_birthday", "public_profile", "user_friends"));
			boolean bAddPublishPermission = false;
			// publish_actions is requested, and the session is opened for publish, only when
			// checkConfig accepts the key and its configured value is non-empty.
			if(checkConfig(new String[]{"facebook_public_actions"}) && !"".equals(GameService._config.getString("facebook_public_actions"))) 
			{
				bAddPublishPermission = true;
				permissions.add("publish_actions");
			}
			
			// Passes the stored activity rather than act.
			openActiveSession(this._activity, true, permissions, bAddPublishPermission, session_sb_status);
		}
	}
	
    /**
     * Builds a new session, makes it active and opens it with the given permissions and callback.
     * When allowLoginUI is false it opens only if a cached token was loaded, and otherwise returns
     * null; login always passes true.
     */
    private static Session openActiveSession(Activity activity, boolean allowLoginUI,
            ArrayList<String> permissions, boolean publish, Session.StatusCallback callback)
    {
        Session.OpenRequest openRequest = new Session.OpenRequest(activity).setPermissions(permissions).setCallback(callback);
        Session session = new Session.Builder(activity).build();
        if (SessionState.CREATED_TOKEN_LOADED.equals(session.getState()) || allowLoginUI)
        {
            Session.setActiveSession(session);
            if (publish)
            {
                session.openForPublish(openRequest);
            }
            else
            {
                session.openForRead(openRequest);
            }
            return session;
        }
        return null;
    }
 				
	@Override
	public void logout(Activity act) {
		if(isLogin())
		{
			Session session = Session.getActiveSession();
			if(session != null)
				session.closeAndClearTokenInformation();		
						
			// Also clears a session restored from the token cache, so a stored token does not
			// bring the login back.
			if(Session.openActiveSessionFromCache(act) != null){
				Session.openActiveSessionFromCache(act).closeAndClearTokenInformation();
			}
			// Leaves no active session, so isLogin reports false afterwards.
			Session.setActiveSession(null);
		}
	}
	
	@Override
	public boolean isLogin() {
		Session session = Session.getActiveSession();
		boolean b = false;
		if(session != null){
			b = session.isOpened();
		}
		if(session != null )
		{
			Log.e(TAG, " session.isOpened() "+session.isOpened());
		}
		Log.e(TAG, " isLogin() "+b);
		return b;
	}
	
	private GraphUser user;
	
	/**
	 * Posts code 33 with "id@_@name@_@picture". If the session is no longer the active one, or no
	 * user came back, it posts "0" instead.
	 */
	public void getUserInfo(final Session session)
	{
		Request request = Request.newMeRequest(session,
			new Request.GraphUserCallback() {
			  
			  @Override
			  public void onCompleted(GraphUser user, Response response) {
			    if (session == Session.getActiveSession() && user != null) {
			    	FriendModel um = new FriendModel(user);
			    	String strMsg = new String();
			    	String strMsgPer = "@_@";
			    	strMsg += um.getId();
			    	strMsg += (strMsgPer + um.getName());
			    	strMsg += (strMsgPer + um.getPicture());
			    	GameDispatcher.postUIMsgFromJava("33", strMsg);
			    }
			    else
			    {
			    	if(response.getError() != null) {
			    	}
			    	GameDispatcher.postUIMsgFromJava("33", "0");
			    }
			  }
			});
		request.executeAsync();
	}
	
	/**
	 * Replaced on each successful friends response and read only to build the message.
	 */
	List<FriendModel> m_vFriendModel = new ArrayList<FriendModel>();
	
	public void getGameFriends(final Session session)
	{
		Log.e(TAG, " getFriends "+session.isOpened());
		Request request = Request.newMyFriendsRequest(session, 
				new Request.GraphUserListCallback() {
					@Override
					public void onCompleted(List<GraphUser> users,
							Response response) {
						if (users != null) {
							m_vFriendModel.clear();
							for (GraphUser user : users) {
								FriendModel um = new FriendModel(user);
								m_vFriendModel.add(um);
							}
							
							String strMsg = new String();
					    	// The separator starts empty, so no "@_@" comes before the first id.
					    	String strMsgPer = "";
							for( FriendModel fm : m_vFriendModel )
							{
								strMsg += strMsgPer + fm.getId();
								strMsgPer = "@_@";
								strMsg += (strMsgPer + fm.getName());
								strMsg += (strMsgPer + fm.getPicture());
							}
							Log.e(TAG, " getFriends:"+users.size());
							Log.e(TAG, " getFriends onCompleted:"+strMsg);
							GameDispatcher.postUIMsgFromJava("35", strMsg);
						}
						else
						{
							GameDispatcher.postUIMsgFromJava("35", "0");
						}
					}
				});
		request.executeAsync();
	}	
	
	List<FriendModel> m_vCanInviteFriendModel = new ArrayList<FriendModel>();
	
	/**
	 * Uses the same message format as getGameFriends but posts code 36 and keeps its own list.
	 */
	public void getCanInviteFriends(final Session session)
	{
		Log.e(TAG, " getFriends "+session.isOpened());
		Request request = Request.newMyFriendsRequest(session, 
				new Request.GraphUserListCallback() {
					@Override
					public void onCompleted(List<GraphUser> users,
							Response response) {
						if (users != null) {
							m_vCanInviteFriendModel.clear();
							for (GraphUser user : users) {
								FriendModel um = new FriendModel(user);
								m_vCanInviteFriendModel.add(um);
							}
							String strMsg = new String();
					    	String strMsgPer = "";
					    	for( FriendModel fm : m_vCanInviteFriendModel )
							{
								strMsg += strMsgPer + fm.getId();
								strMsgPer = "@_@";
								strMsg += (strMsgPer + fm.getName());
								strMsg += (strMsgPer + fm.getPicture());
							}
					    	Log.e(TAG, " getFriends:"+users.size());
							Log.e(TAG, " getFriends onCompleted:"+strMsg);
					    	GameDispatcher.postUIMsgFromJava("36", strMsg);
						}
						else
						{
							GameDispatcher.postUIMsgFromJava("36", "0");
						}
					}
				});
		// Overrides the graph path of the friends request, so the results come from the
		// invitable_friends edge.
		request.setGraphPath("me/invitable_friends");
		request.executeAsync();
	}
	
	/**
	 * Two tokens invite only the first; more than two are all joined with commas; zero or one
	 * token does nothing. For {"a","b"} only "a" is invited.
	 */
	public void inviteFriendsTogame(Session session, String[] vFriendTokens, String strInviteInfo )
	{
		if(vFriendTokens.length == 2)
		{
			this.inviteFriendsTogame(session, vFriendTokens[0], strInviteInfo, true);
		}
		else if(vFriendTokens.length > 2)
		{
			this.inviteFriendsTogame(session, TextUtils.join(",", vFriendTokens), strInviteInfo, false);
		}
	}
	/**
	 * Shows the apprequests dialog with the message; an empty friend list leaves out the "to"
	 * parameter.
	 */
	public void inviteFriendsTogame(Session session, String FriendLists, String strInviteInfo, boolean isAlone )
	{
		Bundle params = new Bundle();
        params.putString("message", strInviteInfo);
        if (!"".equals(FriendLists)) {
            params.putString("to", FriendLists);
        }
        showInviteDialogWithoutNotificationBar("apprequests", params);
	}
	
	/**
	 * Treats every bundle key but one as a to[i] entry and reads to[0] through to[size-2],
	 * skipping missing ones; a bundle with 3 keys yields at most two ids.
	 */
	private static List<String> fetchInvitedFriends(Bundle values) {
		List<String> friends = new ArrayList<String>();
		int size = values.size();
		int numOfFriends = size - 1;
		if(numOfFriends > 0)
		{
			for (int i = 0; i < numOfFriends; i++) {
				String key = String.format("to[%d]", i);
				String friendId = values.getString(key);
				if (friendId != null) {
					friends.add(friendId);
				}
			}
		}
		return friends;
	}

	/**
	 * Reads the same way as fetchInvitedFriends but keeps nulls for missing keys, and returns null
	 * when the bundle has one key or none.
	 */
	private static String[] fetchInvitedFriendsEx(Bundle values) {
		String[] ss = null;
		
		int size = values.size();
		int numOfFriends = size - 1;
		if(numOfFriends > 0)
		{
			ss = new String[numOfFriends];
			for (int i = 0; i < numOfFriends; i++) {
				String key = String.format("to[%d]", i);
				ss[i] = values.getString(key);
			}
		}
		return ss;
	}
	
	/**
	 * Builds the dialog on the stored activity with the active session and sets the full-screen
	 * flag on its window before show. Results post code 37: "0" on error, or "1," plus the
	 * comma-joined invited ids (for example "1,a,b"), or just "1," when none were read. A null
	 * bundle without an error posts nothing.
	 */
	public void showInviteDialogWithoutNotificationBar(String action, Bundle params) {
		WebDialog dialog = new WebDialog.Builder(_activity, Session.getActiveSession(), action, params).setOnCompleteListener(new WebDialog.OnCompleteListener() {

					@Override
					public void onComplete(Bundle values, FacebookException error) {
						if (error != null) {
							Log.d(TAG, "invite friend false: "+error);
							GameDispatcher.postUIMsgFromJava("37", "0");

						} else {
							if (values != null) {
								Log.d(TAG, "invite friend true");
								Log.d(TAG, values.toString());
								String flInfo = "";
								String[] fl = fetchInvitedFriendsEx(values);
								if(fl != null)
								{
									flInfo = TextUtils.join(",", fl);
								}
								GameDispatcher.postUIMsgFromJava("37","1,"+flInfo);
							}
						}
					}
				}).build();
		
		Window dialog_window = dialog.getWindow();
		dialog_window.setFlags( 
	    		WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	    	    WindowManager.LayoutParams.FLAG_FULLSCREEN );
		
		dialog.show();
	}
	
	@Override
	public void share(Activity act,String jsonInfo)
	{	
		// The item is queued before the login check, so a share made while logged out is sent when
		// onSessionStateChange sees the session open.
		Item_SNS_Share item = new Item_SNS_Share();
		item.parseFromJsonString(jsonInfo);
		mShareInfos.add(item);
		
		if(isLogin())
		{
			doAction_share(act);
		}
		else
		{
			login(act);
		}
		
	}
	
	/**
	 * Request callback for feed and photo posts: it shows a progress dialog while posting, reports
	 * the outcome with code 39, then sends the next queued share.
	 */
	private class Callback_facebookRequest implements Request.Callback{
		
    	TimerDialog dlg_tips = null;
    	
    	Callback_facebookRequest(Activity act)
    	{
    		dlg_tips = new TimerDialog(act);
    		dlg_tips.setTitle("posting...");
    	}
    	
		public void postDlgShow() {
			if(dlg_tips!=null)		dlg_tips.show();
		}
    	
		@Override
		public void onCompleted(Response response) {
			String strDlgInfo = "Posting ";
			// An error counts as a failure unless its code is 341, which is reported as success.
			if (response.getError() != null&& 341!=response.getError().getErrorCode()) {
				Log.e(TAG,strDlgInfo + response.getError().getErrorMessage()+ "["+ response.getError().getErrorCode()+ "]");
				strDlgInfo += "failure!";
				GameDispatcher.postUIMsgFromJava("39", "1");
			}
			else
			{
				strDlgInfo += "success!";
				GameDispatcher.postUIMsgFromJava("39", "0");
			}
			
			Log.e("facebook",strDlgInfo);
			dlg_tips.setTitle(strDlgInfo);
			dlg_tips.setDismis(2000L);
			
			// Chains the queue: each finished post starts the next item, so queued posts go out
			// one after another.
			doAction_share(_activity);
		}
    	
    }

	/**
	 * Sends only the head of the queue. With toFriends set it shows an apprequests dialog;
	 * otherwise it posts to me/photos when uploadImg is non-empty, or else to me/feed. The head is
	 * removed once its dialog or request has started. The dialog path does not start the next
	 * item, so later items wait for the next call.
	 */
	public void doAction_share(Activity act)
	{
		if(mShareInfos.size() > 0)
		{
			Item_SNS_Share item = mShareInfos.get(0);
			
			Log.e("sns share", "item.description:"+item.description);
			Log.e("sns share", "item.uploadImg:"+item.uploadImg);
			//if the friendId is exist and valid, use facebook dialog post
			if(item.toFriends != null && item.toFriends.length > 0)
			{
				Bundle params = new Bundle();
		        params.putString("message", item.description);
	            params.putString("to", TextUtils.join(",", item.toFriends));
		        WebDialog dialog = new WebDialog.Builder(_activity, Session.getActiveSession(), "apprequests", params).setOnCompleteListener(new WebDialog.OnCompleteListener() {

							@Override
							public void onComplete(Bundle values, FacebookException error) {
								if (error != null) {
									Log.d(TAG, "invite friend false: "+error);
									// Dialog results use code 39 like posts do: "1" on error, "0"
									// on completion, and nothing when neither an error nor values
									// came back.
									GameDispatcher.postUIMsgFromJava("39", "1");

								} else {
									if (values != null) {
										Log.d(TAG, "invite friend true");
										Log.d(TAG, values.toString());
										GameDispatcher.postUIMsgFromJava("39", "0");
									}
								}
							}
						}).build();
	            
	            Window dialog_window = dialog.getWindow();
	            dialog_window.setFlags( 
	            		WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	            	    WindowManager.LayoutParams.FLAG_FULLSCREEN );
	            
	            dialog.show();
	                       
			}
			else
			{	
				Callback_facebookRequest cb_request = new Callback_facebookRequest(act);
				// The progress dialog is shown before the request is built, so it also appears
				// when opening the file fails.
				cb_request.postDlgShow();
				Bundle parameters = new Bundle();
		        parameters.putString("message", item.description);
		        
		        
				Request request = null;
		        
				if(!"".equals(item.uploadImg)){
					//upload image!
					File file = new File(item.uploadImg);
					try {
						 try {
							ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file,
							                                           ParcelFileDescriptor.MODE_READ_ONLY);
							// The image is sent as a read-only file descriptor under the picture
							// parameter.
							parameters.putParcelable("picture", descriptor);
							// If the image file cannot be opened, no request is sent and a
							// failure is reported.
							request = new Request(Session.getActiveSession(), "me/photos", parameters, HttpMethod.POST, cb_request);
						} catch (FileNotFoundException e2) {
							e2.printStackTrace();
							GameDispatcher.postUIMsgFromJava("39", "1");
							cb_request.dlg_tips.setTitle("Posting failure!");
							cb_request.dlg_tips.setDismis(2000L);
						}												
					} finally{			
			          }
				}
				else {
					request = new Request(Session.getActiveSession(), "me/feed", parameters, HttpMethod.POST, cb_request);
				}
				// request stays null only when the image file could not be opened.
				if(null!=request) request.executeAsync();
			}
			
			mShareInfos.remove(0);
		}
		
	}
	
	/**
	 * Consumes back presses while the like overlay is shown: it removes the overlay from the
	 * content view, clears both view fields and returns true. Otherwise it returns false.
	 */
	@Override
	public boolean doBackPressed(Activity act)
	{
		boolean b = false;
		if(m_likeView != null)
		 {
	     		 
	     	ViewGroup parent = (ViewGroup)_activity.findViewById(android.R.id.content);
        	
	     	parent.removeView(m_rl_web);
     	
	     	if(m_likeView != null)
	     	{
	     		m_rl_web.removeView(m_likeView);
	     		m_rl_web.destroyDrawingCache();
	     	}
	     		     	 
	     	m_likeView = null;
	     	m_rl_web = null;
	     	     	     	
	     	b = true;
		 }
		
		return b;
	}
	
	/**
	 * The first call shows a LikeView for the app ID, sized from the content view's layout params
	 * and centred in a wrapper layout. Calling again while it is shown posts an og.likes request
	 * instead, and any non-null response posts code 38 with "0".
	 */
	public void like()
	{
		String key = Helper.getMetaData(_activity, "com.facebook.sdk.ApplicationId");
		
		if(m_likeView == null)
		{
			ViewGroup parent = (ViewGroup)_activity.findViewById(android.R.id.content);
        
			m_likeView = new LikeView(_activity);
			m_likeView.setObjectId(key);
			m_likeView.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
			// Copies the content view's layout-param width and height, which may be the
			// match_parent or wrap_content constants rather than pixel sizes.
			m_likeView.getLayoutParams().width = parent.getLayoutParams().width;
			m_likeView.getLayoutParams().height = parent.getLayoutParams().height;
			m_likeView.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.TOP);
			
			m_rl_web = new RelativeLayout(_activity);
        	RelativeLayout.LayoutParams rp_web = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        	rp_web.addRule(RelativeLayout.CENTER_IN_PARENT);
        	m_rl_web.addView(m_likeView);
        
        	parent.addView(m_rl_web,rp_web);  
		}
		else
		{
			Bundle params = new Bundle();
			params.putString("object", "https://www.facebook.com/examplegamepage");
			
		    new Request(
		      Session.getActiveSession(),
		      "/me/og.likes",
		      params,
		      HttpMethod.POST,
		      new Request.Callback() {
		        @Override
		        public void onCompleted(Response response) {
		          if(response!=null){
		            Log.e("facebook like",response.toString());
		            GameDispatcher.postUIMsgFromJava("38", "0");
		          }else{
		            Log.e("facebook like","null");
		          }
		        }
		    }).executeAsync();
		    Log.e("facebook like","will like");
		}
	}
		
}
