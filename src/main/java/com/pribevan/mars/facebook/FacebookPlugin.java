/*
 * Bridges the game's Mars layer to the Facebook SDK for login, permission checks, link and photo
 * sharing, feed and album posts, friend and game-request lists, app links and app-event logging.
 * The user-facing entry points such as GameRequest or PostPhoto first check the network. They then
 * wrap their work in a FacebookActions object run by FacebookActionsTask: PreAction on the UI
 * thread, DoBackgroundAction on a worker thread, PostAction back on the UI thread. The background
 * step calls RequestExtendedPermission and polls the static FacebookDefine.PermissionRequestState
 * every 10 ms until it leaves STATE_NONE, and the post step acts only on STATE_SUCCESS.
 * TokenSwitch swaps the SDK's application ID and current token between the Mars and game agents,
 * and share results reach the game as MarsMain.SendMessage calls.
 */
package com.pribevan.mars.facebook;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import bolts.AppLinks;

import com.facebook.AccessToken;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.LoginManager;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.PackageManager;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.facebook.GraphApi.FacebookAlbum;
import com.pribevan.mars.facebook.GraphApi.FacebookFriendList;
import com.pribevan.mars.facebook.GraphApi.FacebookGameRequest;
import com.pribevan.mars.facebook.GraphApi.FacebookPost;
import com.pribevan.mars.facebook.GraphApi.FacebookRequestList;
import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.platform.FacebookPlatform;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.ViewMgr;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;

public class FacebookPlugin
{
	/**
	 * Only stored by SetDoubleLogin and returned by GetDoubleLogin; nothing in this class reads it
	 * to change behaviour. Defaults to true.
	 */
	private boolean _doubleLogin = true;
	/**
	 * Created once by InitAppEventLogger; until then every LogEvent overload does nothing.
	 */
	private AppEventsLogger _eventLogger = null;
	//single instance
	private static FacebookPlugin _instance = null;
	/**
	 * Last app-link target resolved by AppLink. It is static, so each call overwrites it, and the
	 * deferred-fetch handler writes it from the thread the SDK calls it on.
	 */
	static private Uri TargetUrl;
	/**
	 * Holds the image bytes of the latest DoSharePhotoWithAPI or DoSharePhotoWithActivity call,
	 * overwriting any earlier image; the activity path hands the image over only through this
	 * field.
	 */
	public static byte[] SharePhotoData = null;
	// one action at a time owns PermissionRequestState, from its background step to the end of its post step
	private static final Semaphore _actionTurn = new Semaphore(1);

	/**
	 * Runs one FacebookActions in three steps: PreAction on the UI thread, DoBackgroundAction on a
	 * worker thread, then PostAction on the UI thread. The Integer result is always 1 and
	 * PostAction never sees it.
	 */
	private class FacebookActionsTask extends AsyncTask<Void, Void, Integer>
	{
		FacebookActions _action;
		private FacebookActionsTask(FacebookActions action)
		{
			_action = action;
		}

		@Override
		protected void onPreExecute()
		{
			_action.PreAction();
		}

		@Override
		protected Integer doInBackground(Void... requset)
		{
			// Taken before the state reset so that another task cannot clear
			// PermissionRequestState while an action is waiting on it. It is uninterruptible, so
			// this thread blocks until the previous action's post step releases it.
			_actionTurn.acquireUninterruptibly();
			// Each action starts from STATE_NONE, so its polling loop waits for a fresh answer
			// instead of seeing the previous action's result.
			FacebookDefine.PermissionRequestState = FacebookDefine.STATE_NONE;
			_action.DoBackgroundAction();
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			_action.PostAction();
			// Cleared again before release so the next holder, and any check made outside a task,
			// don't see this action's outcome.
			FacebookDefine.PermissionRequestState = FacebookDefine.STATE_NONE;
			_actionTurn.release();
		}

	}

	/**
	 * The hooks FacebookActionsTask drives, in the order PreAction, DoBackgroundAction,
	 * PostAction. The steps share data only through PermissionRequestState and the final
	 * parameters they capture.
	 */
	interface FacebookActions
	{
		public void PreAction();
		public void DoBackgroundAction();
		public void PostAction();
	}

	/**
	 * Lazily creates the shared instance without locking. sdkInitialize runs on every call, not
	 * only the first, so each entry point that goes through Instance re-runs SDK initialization
	 * with the Mars context.
	 */
	public static FacebookPlugin Instance()
	{
		if ( _instance == null)
			_instance = new FacebookPlugin();

		FacebookSdk.sdkInitialize(MarsMain.Instance().GetContext());
		return _instance;
	}

	public void SetDoubleLogin(boolean value)
	{
		_doubleLogin = value;
	}

	public boolean GetDoubleLogin()
	{
		return _doubleLogin;
	}

	/**
	 * Logs in against the Mars agent. A valid stored Mars token is reused directly; otherwise the
	 * login activity is started with the given permissions and platform. Either way the background
	 * step waits until PermissionRequestState leaves STATE_NONE.
	 */
	public void ForceLogin(final String[] _permission, final int _platform)
	{
		FacebookActions Action_Login = new FacebookActions() {
			@Override
			public void PreAction() {
				// The SDK session is cleared before the background step, yet a valid stored token
				// still works because TokenSwitch reinstalls it from the stored prefs.
				ForceLogOut();
			}

			@Override
			public void DoBackgroundAction()
			{
				try
				{
					// check for marsSDK LogIn
					if ( TokenSwitch(FacebookDefine.FBAPPID_MARSAGENT) == true )
					{
						// Setting SUCCESS here ends the wait loop below at once. The dispatch
						// hands LoginMgr the current token, which is now the stored Mars one, for
						// the given platform.
						FacebookDefine.PermissionRequestState = FacebookDefine.STATE_SUCCESS;
						LoginMgr.Instance().RequestDispatcherSns(_platform, AccessToken.getCurrentAccessToken().getToken());
					}
					else
					{
						// TokenSwitch has just installed the stored Mars token even though it is
						// missing or expired, so logging out again makes the login activity start
						// with no current token.
						ForceLogOut();
						FacebookPlugin.Instance().RequestLoginbyPermission(_permission, _platform);
					}
					// There is no timeout: on the activity path this thread keeps the action turn
					// until something changes the state. An exception inside is only logged, and
					// PostAction still runs.
					while ( FacebookDefine.PermissionRequestState == FacebookDefine.STATE_NONE)
						Thread.sleep(10);
				}
				catch (Exception e)
				{
					UjLog.LogErr(this.getClass().getSimpleName(), e);
				}
			}

			@Override
			public void PostAction() {
			}
		};
		FacebookActionsTask LoginTask = new FacebookActionsTask(Action_Login);
		LoginTask.execute();
	}

	public void ForceLogOut()
	{
		LoginManager.getInstance().logOut();
	}

	//--------------------------------------------------------------------------
	//Mars-fbsdk plugin
	//--------------------------------------------------------------------------
	public void AppInvite(final String appLinkUrl, final String previewImageUrl)
	{
		// Without a network nothing is started and the caller gets no callback.
		if (NetMgr.Instance().NetworkDetect() == false) return;

		// The launch is posted to the UI thread, so the method may be called from any thread.
		MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
			public void run()
			{
				Intent intent = new Intent();
				intent.setClass(MarsMain.Instance().GetActivity(), FacebookAppInviteActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("appLinkUrl", appLinkUrl);
				bundle.putString("previewImageUrl", previewImageUrl);
				intent.putExtras(bundle);

				MarsMain.Instance().GetActivity().startActivity(intent);
			}
		});
	}

	/**
	 * Opens the game-request screen with a message once the game agent holds public_profile and
	 * user_friends.
	 */
	public void GameRequest(final String message)
	{
		if (NetMgr.Instance().NetworkDetect() == false) return;

		FacebookActions Action_Read = new FacebookActions()
		{
			@Override
			public void PreAction()
			{
				// When no friend list is cached yet, fetching it and the invite ID starts in
				// PreAction, before the permission step rather than after it.
				if(FacebookFriendList.GetFriendList() == null)
				{
					FacebookPlatform.RequestFriendList();
					FacebookGameRequest.GetInviteID();
				}
			}

			@Override
			public void DoBackgroundAction()
			{
				try
				{
					// check for FacebookGame LogIn
					FacebookPlugin.Instance().RequestExtendedPermission(FacebookDefine.TYPE_READ, new String[]{"public_profile", "user_friends"});
					while (FacebookDefine.PermissionRequestState == FacebookDefine.STATE_NONE)
						Thread.sleep(10);
				}
				catch (Exception e)
				{
					UjLog.LogErr(this.getClass().getSimpleName(), e);
				}
			}

			@Override
			public void PostAction()
			{
				// Only a full grant opens the activity; any other state ends the call silently.
				if (FacebookDefine.PermissionRequestState == FacebookDefine.STATE_SUCCESS)
				{
					MarsMain.Instance().GetActivity().runOnUiThread(new Runnable()
					{
						public void run()
						{
							Intent intent = new Intent();
							intent.setClass(MarsMain.Instance().GetActivity(), FacebookGameRequestActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("message", message);
							intent.putExtras(bundle);

							MarsMain.Instance().GetActivity().startActivity(intent);
						}
					});
				}

			}
		};
		FacebookActionsTask ReadTask = new FacebookActionsTask(Action_Read);
		ReadTask.execute();
	}

	/**
	 * Shares a link post with the game agent once publish_actions is held. With allowUserEdit the
	 * post goes through FacebookSharerActivity; otherwise it goes directly through ShareApi.
	 */
	public void Sharer(final String title, final String appLinkUrl, final String previewImageUrl, final String description, final boolean allowUserEdit)
	{
		if (NetMgr.Instance().NetworkDetect() == false) return;

		FacebookActions Action_Publish = new FacebookActions()
		{
			@Override
			public void PreAction()
			{
			}

			@Override
			public void DoBackgroundAction()
			{
				try
				{
					// check for FacebookGame LogIn
					FacebookPlugin.Instance().RequestExtendedPermission(FacebookDefine.TYPE_PUBLISH, new String[]{"publish_actions"});
					while(FacebookDefine.PermissionRequestState == FacebookDefine.STATE_NONE)
						Thread.sleep(10);
				}
				catch (Exception e)
				{
					UjLog.LogErr(this.getClass().getSimpleName(), e);
				}
			}

			@Override
			public void PostAction()
			{
				if (FacebookDefine.PermissionRequestState == FacebookDefine.STATE_SUCCESS)
				{
					if (allowUserEdit == true)
					{
						DoSharerWithActivity(title, appLinkUrl, previewImageUrl, description);
					}
					else
					{
						DoSharerWithAPI(title, appLinkUrl, previewImageUrl, description);
					}
				}
			}
		};

		FacebookActionsTask publishTask = new FacebookActionsTask(Action_Publish);
		publishTask.execute();
	}

	/**
	 * Shares image bytes as a photo once publish_actions is held. The editable path needs the
	 * "com.facebook.katana" package: if it is missing, PackageManager.InstallAPP is called for it
	 * and the method returns without sharing, so the caller must call again later.
	 */
	public void SharePhoto (final byte[] imagedata, final boolean allowUserEdit)
	{
		if (NetMgr.Instance().NetworkDetect() == false) return;

		if (allowUserEdit == true)
		{
			if (PackageManager.VerificateApp("com.facebook.katana") == false)
			{
				PackageManager.InstallAPP("com.facebook.katana");
				return;
			}
		}
		FacebookActions Action_SharerPhoto = new FacebookActions()
		{
			@Override
			public void PreAction()
			{
			}

			@Override
			public void DoBackgroundAction()
			{
				try
				{
					// check for FacebookGame LogIn
					FacebookPlugin.Instance().RequestExtendedPermission(FacebookDefine.TYPE_PUBLISH, new String[]{"publish_actions"});
					while(FacebookDefine.PermissionRequestState == FacebookDefine.STATE_NONE)
						Thread.sleep(10);
				}
				catch (Exception e)
				{
					UjLog.LogErr(this.getClass().getSimpleName(), e);
				}
			}

			@Override
			public void PostAction()
			{
				if (FacebookDefine.PermissionRequestState == FacebookDefine.STATE_SUCCESS)
				{
					if (allowUserEdit == true)
					{
						DoSharePhotoWithActivity(imagedata);
					}
					else
					{
						DoSharePhotoWithAPI(imagedata);
					}
				}
			}
		};
		FacebookActionsTask publishTask = new FacebookActionsTask(Action_SharerPhoto);
		publishTask.execute();
	}

	//--------------------------------------------------------------------------
	//Facebook-sdk plugin
	//--------------------------------------------------------------------------
	public String AppLink()
	{
		// The empty string is the result for no network, no link and a caught exception alike, so
		// callers cannot tell these cases apart.
		if (NetMgr.Instance().NetworkDetect() == false) return "";

		// App links are looked up under the game agent's application ID.
		FacebookSdk.setApplicationId(FacebookDefine.FACEBOOK_GAME_APP_ID);
		try
		{
			// A link in the launching intent takes priority; the deferred fetch below runs only
			// when the intent carries none.
			TargetUrl = AppLinks.getTargetUrlFromInboundIntent(MarsMain.Instance().GetContext(), MarsMain.Instance().GetActivity().getIntent());
			if ( TargetUrl != null )
			{
				TargetUrl.getQueryParameter("referral");
			}
			else
			{
				// the caller gets the deferred link once the fetch has answered
				final CountDownLatch fetched = new CountDownLatch(1);
				// The handler counts down whether or not data came back, so a null answer also
				// releases the await below.
				AppLinkData.fetchDeferredAppLinkData(MarsMain.Instance().GetContext(),
						new AppLinkData.CompletionHandler() {
							@Override
							public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
								if (appLinkData != null)
								{
									TargetUrl = appLinkData.getTargetUri();
									UjLog.LogInfo("App Link Target URL: " + TargetUrl.toString());
								}
								fetched.countDown();
							}
						});
				// Blocks with no timeout. If the thread is interrupted, the catch logs it and the
				// method returns whatever TargetUrl holds.
				fetched.await();
			}

		}
		catch ( Exception e )
		{
			UjLog.LogErr(this.getClass().getSimpleName(), e);
		}
		// Example: an intent linking to a target URI returns that URI's string, and no link
		// anywhere returns "".
		return TargetUrl != null ? TargetUrl.toString() : "";
	}

	/**
	 * Only starts FacebookLoginActivity with the permissions and platform. It does not touch
	 * PermissionRequestState, so ending a caller's wait is left to whatever handles the login
	 * result.
	 */
	public void RequestLoginbyPermission(final String[] permission, final int platform)
	{
		// request Facebook LogIn
		try
		{
			MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
				public void run()
				{
					Intent intent = new Intent();
					intent.setClass(MarsMain.Instance().GetActivity(), FacebookLoginActivity.class);
					Bundle bundle = new Bundle();
					bundle.putStringArray("permission",permission);
					bundle.putInt("platform",platform);
					intent.putExtras(bundle);

					MarsMain.Instance().GetActivity().startActivity(intent);
				}
			});
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}

	/**
	 * Decides whether the game agent already holds every requested permission. If it does,
	 * STATE_SUCCESS is set at once, which ends the caller's polling loop. Otherwise STATE_NONE is
	 * set, the user is logged out, and RequestExtendedPermissionActivity is opened with the type
	 * and permissions, leaving that flow to change the state.
	 */
	public void RequestExtendedPermission ( final int type, final String[] permissions)
	{
		// TokenSwitch loads the stored game token. A missing or expired token makes the check
		// false even when every permission appears in it.
		boolean permissionCheck = TokenSwitch(FacebookDefine.FBAPPID_GAMEAGENT);

		// One missing permission is enough to fail, but the loop keeps going, so
		// HasContainPermission logs each missing one. With an empty array the result is just the
		// token's validity.
		for (String permission : permissions)
		{
			if (HasContainPermission(permission, FacebookDefine.FBAPPID_GAMEAGENT) == false)
			{
				permissionCheck = false;
			}
		}

		if (permissionCheck)
		{
			FacebookDefine.PermissionRequestState = FacebookDefine.STATE_SUCCESS;
			// -1 means no bind is pending. A pending bind is reported to the Mars agent as a
			// success and then cleared, so it is reported only once.
			if (LoginMgr.Instance().GetBindMode() != -1)
			{
				MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_BIND_SUCCESS, new String[]{LoginMgr.Instance().GetPlayerID(), Integer.toString(16)});
				LoginMgr.Instance().SetBindMode(-1);
			}
		}
		else
		{
			// The reset matters when an action makes a second request, as PostPhoto does: the
			// earlier answer must not end the next wait.
			FacebookDefine.PermissionRequestState = FacebookDefine.STATE_NONE;
			UjLog.LogInfo("[RequestExtendedPermission permissionCheck = false , ForceLogOut]");
			// Logging out first makes the activity start without the token that failed the check.
			ForceLogOut();
			try
			{
				MarsMain.Instance().GetActivity().runOnUiThread(new Runnable()
				{
					public void run()
					{
						Intent intent = new Intent();
						intent.setClass(MarsMain.Instance().GetActivity(), RequestExtendedPermissionActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("type", type);
						bundle.putStringArray("permission", permissions);
						intent.putExtras(bundle);

						MarsMain.Instance().GetActivity().startActivity(intent);
					}
				});
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

	}

	/**
	 * Same check as the two-argument form, plus an isLogin flag. On success with isLogin it
	 * reports login success to the Mars agent with the stored access token, session and pass key,
	 * shows a toast and messages ViewMgr. On failure it passes isLogin to the activity. It never
	 * touches the bind mode.
	 */
	public void RequestExtendedPermission ( final int type, final String[] permissions, final boolean isLogin)
	{
		boolean permissionCheck = TokenSwitch(FacebookDefine.FBAPPID_GAMEAGENT);

		for (String permission : permissions)
		{
			if (HasContainPermission(permission, FacebookDefine.FBAPPID_GAMEAGENT) == false)
			{
				permissionCheck = false;
			}
		}

		if (permissionCheck)
		{
			// Logined
			FacebookDefine.PermissionRequestState = FacebookDefine.STATE_SUCCESS;
			if (isLogin)
			{
				String replyToken = LoginMgr.Instance().GetAccessToken();
				String replySession = LoginMgr.Instance().GetLoginSession();
				String replyPassKey = LoginMgr.Instance().GetPassKey();

				MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_SUCCESS, new String[]{replyToken, replySession, replyPassKey});
				UjTools.SafeToast(UjTools.GetStringResource("LoginSuccess"));
				ViewMgr.Instance().SendMessageToViewMgr(0, null);
			}
		}
		else
		{
			FacebookDefine.PermissionRequestState = FacebookDefine.STATE_NONE;
			UjLog.LogInfo("[RequestExtendedPermission permissionCheck = false , ForceLogOut]");
			ForceLogOut();
			try
			{
				MarsMain.Instance().GetActivity().runOnUiThread(new Runnable()
				{
					public void run()
					{
						Intent intent = new Intent();
						intent.setClass(MarsMain.Instance().GetActivity(), RequestExtendedPermissionActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("type", type);
						bundle.putStringArray("permission", permissions);
						bundle.putBoolean("isLogin", isLogin);
						intent.putExtras(bundle);

						MarsMain.Instance().GetActivity().startActivity(intent);
					}
				});
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Tells whether the current token belongs to the given agent's app and lists the permission. A
	 * token for the other app is swapped via TokenSwitch first, so this method can change the
	 * SDK's application ID and current token as a side effect. Expiry is not checked here.
	 */
	public boolean HasContainPermission(String permission,int Agent)
	{
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		String _appId = "";

		switch (Agent)
		{
			case FacebookDefine.FBAPPID_MARSAGENT:
				_appId = FacebookDefine.FACEBOOK_MARS_APP_ID;
				break;

			case FacebookDefine.FBAPPID_GAMEAGENT:
				_appId =FacebookDefine.FACEBOOK_GAME_APP_ID;
				break;

			default:
				break;
		}

		// Example: asking about the game agent while the Mars token is current loads the stored
		// game token and re-reads it before the permission test.
		if (accessToken != null && accessToken.getApplicationId().equals(_appId) == false)
		{
			TokenSwitch(Agent);
			accessToken = AccessToken.getCurrentAccessToken();
		}

		// Logged only when a token exists; with no token the method returns false without logging.
		if (accessToken != null && accessToken.getPermissions().contains(permission) == false)
		{
			UjLog.LogErr("[HasContainPermission Error] Permission:[" + permission +"] not found in :" + Arrays.toString(accessToken.getPermissions().toArray()));
		}
		// The app ID is tested again because the token stored for the agent may itself belong to
		// another app.
		return accessToken != null && accessToken.getPermissions().contains(permission) && accessToken.getApplicationId().equals(_appId);
	}

	/**
	 * Posts link content through ShareApi without UI, under the game application ID. Each outcome
	 * goes to the Facebook agent tagged SHARER_API: the post ID on success, the tag alone on
	 * cancel, the message on error. An authorization error also logs the user out.
	 */
	public void DoSharerWithAPI(final String title, final String appLinkUrl, final String previewImageUrl, final String description)
	{
		try
		{
			FacebookSdk.setApplicationId(FacebookDefine.FACEBOOK_GAME_APP_ID);
			ShareLinkContent linkContent = new ShareLinkContent.Builder()
					.setContentTitle(title)
					.setContentUrl(Uri.parse(appLinkUrl))
					.setImageUrl(Uri.parse(previewImageUrl))
					.setContentDescription(description)
					.build();

			ShareApi.share(linkContent, new FacebookCallback<Sharer.Result>()
			{
				@Override
				public void onSuccess(Sharer.Result result)
				{
					UjLog.LogInfo("DoSharerWithAPI onSuccess result: " + result.getPostId());
					MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT, FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG,new String[]{FacebookPlatform.SHARER_API,result.getPostId()});
				}

				@Override
				public void onCancel()
				{
					UjLog.LogInfo("DoSharerWithAPI onCancel");
					MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT, FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONCANCEL_MSG,new String[]{FacebookPlatform.SHARER_API});
				}

				@Override
				public void onError(FacebookException exception)
				{
					UjLog.LogErr(exception.getMessage());
					MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT, FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG,new String[]{FacebookPlatform.SHARER_API,exception.getMessage()});
					if ( exception instanceof FacebookAuthorizationException )
					{
						FacebookPlugin.Instance().ForceLogOut();
					}
				}
			});
		}
		catch ( Exception e )
		{
			// Errors thrown while building or starting the share are reported through the same
			// error message, using the exception's toString.
			e.printStackTrace();
			MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT, FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG,new String[]{FacebookPlatform.SHARER_API,e.toString()});
		}
	}

	/**
	 * Only launches FacebookSharerActivity with the four link fields; this method sends no result
	 * message.
	 */
	public void DoSharerWithActivity(final String title, final String appLinkUrl, final String previewImageUrl, final String description)
	{
		MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {

			@Override
			public void run()
			{
				Intent intent = new Intent();
                intent.setClass(MarsMain.Instance().GetActivity(), FacebookSharerActivity.class);
                Bundle bundle = new Bundle();
				bundle.putString("title", title);
				bundle.putString("appLinkUrl", appLinkUrl);
				bundle.putString("previewImageUrl", previewImageUrl);
				bundle.putString("description", description);
                intent.putExtras(bundle);
                MarsMain.Instance().GetActivity().startActivity(intent);
			}
		});
	}

	/**
	 * Photo share without UI: decodes the bytes to a bitmap and posts it, reporting results tagged
	 * SHAREPHOTO_API the same way DoSharerWithAPI does. It does not set the application ID first,
	 * so it uses whichever ID is current. Null bytes are only logged, and no message reaches the
	 * game.
	 */
	public void DoSharePhotoWithAPI(final byte[] imagedata)
	{
		try
		{
			if(imagedata == null)
			{
				UjLog.LogErr("DoSharePhotoWithAPI Image byte is null");
				return;
			}

			SharePhotoData = imagedata;
			Bitmap image = BitmapFactory.decodeByteArray(SharePhotoData, 0, SharePhotoData.length);
			SharePhoto photo = new SharePhoto.Builder()
					.setBitmap(image)
					.build();

			SharePhotoContent content = new SharePhotoContent.Builder()
					.addPhoto(photo)
					.build();

			ShareApi.share(content, new FacebookCallback<Sharer.Result>() {
				@Override
				public void onSuccess(Sharer.Result result)
				{
					UjLog.LogInfo("DoSharePhotoWithAPI onSuccess result: " + result.getPostId());
					MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT, FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG,new String[]{FacebookPlatform.SHAREPHOTO_API,result.getPostId()});
				}

				@Override
				public void onCancel()
				{
					UjLog.LogInfo("DoSharePhotoWithAPI onCancel");
					MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT, FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONCANCEL_MSG,new String[]{FacebookPlatform.SHAREPHOTO_API});
				}

				@Override
				public void onError(FacebookException exception)
				{
					UjLog.LogErr(exception.getMessage());
					MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT, FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG,new String[]{FacebookPlatform.SHAREPHOTO_API,exception.getMessage()});
					if ( exception instanceof FacebookAuthorizationException )
					{
						FacebookPlugin.Instance().ForceLogOut();
					}
				}
			});
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT, FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG,new String[]{FacebookPlatform.SHAREPHOTO_API,e.toString()});
		}
	}

	/**
	 * Passes the image to FacebookSharePhotoActivity only through SharePhotoData, which must be
	 * set before the launch; the intent's bundle is empty. Null bytes are logged and nothing
	 * starts.
	 */
	public void DoSharePhotoWithActivity(final byte[] imagedata)
	{
		if(imagedata == null)
		{
			UjLog.LogErr("DoSharePhotoWithAPI Image byte is null");
			return;
		}
		SharePhotoData = imagedata;
		MarsMain.Instance().GetActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Intent intent = new Intent();
				intent.setClass(MarsMain.Instance().GetActivity(), FacebookSharePhotoActivity.class);
				Bundle bundle = new Bundle();
				intent.putExtras(bundle);
				MarsMain.Instance().GetActivity().startActivity(intent);
			}
		});
	}

	/**
	 * Fetches the friend list once public_profile and user_friends are held.
	 */
	public void GetFriendLists()
	{
		if (NetMgr.Instance().NetworkDetect() == false) return;

		FacebookActions GetFriendList = new FacebookActions()
		{
			@Override
			public void PreAction()
			{
			}

			@Override
			public void DoBackgroundAction()
			{
				try
				{
					FacebookPlugin.Instance().RequestExtendedPermission(FacebookDefine.TYPE_READ, new String[]{"public_profile", "user_friends"});
					while(FacebookDefine.PermissionRequestState == FacebookDefine.STATE_NONE)
						Thread.sleep(10);
				}
				catch (Exception e)
				{
					UjLog.LogErr(this.getClass().getSimpleName(), e);
				}
			}

			@Override
			public void PostAction()
			{
				if (FacebookDefine.PermissionRequestState == FacebookDefine.STATE_SUCCESS)
				{
					// The token is checked again in PostAction before the request. If user_friends
					// is missing, the PermissionError toast shows instead.
					if ( HasContainPermission("user_friends", FacebookDefine.FBAPPID_GAMEAGENT) == false )
					{
						UjTools.SafeToast( UjTools.GetStringResource("PermissionError") );
					}
					else
					{
						FacebookFriendList.RequestFriendList();
					}
				}
			}
		};

		FacebookActionsTask publishTask = new FacebookActionsTask(GetFriendList);
		publishTask.execute();
	}

	/**
	 * Posts a photo to an album. It needs public_profile and user_photos first, then
	 * publish_actions, and asks for each group only when it is missing.
	 */
	public void PostPhoto(final String Album, final byte[] picture, final String msg)
	{
		if (NetMgr.Instance().NetworkDetect() == false) return;

		FacebookActions Action_PostPhoto = new FacebookActions() {
			
			@Override
			public void PreAction() {
			}
			
			@Override
			public void DoBackgroundAction() {
				try
				{
					// Example: a token that already holds both read permissions goes straight to
					// the publish request; otherwise the read request runs and is waited on first.
					if(HasContainPermission("public_profile", FacebookDefine.FBAPPID_GAMEAGENT) && HasContainPermission("user_photos", FacebookDefine.FBAPPID_GAMEAGENT))
					{
						FacebookPlugin.Instance().RequestExtendedPermission(FacebookDefine.TYPE_PUBLISH, new String[]{"publish_actions"});
					}
					else
					{
						FacebookPlugin.Instance().RequestExtendedPermission(FacebookDefine.TYPE_READ, new String[]{"public_profile", "user_photos"});
						while (FacebookDefine.PermissionRequestState == FacebookDefine.STATE_NONE)
							Thread.sleep(10);

						// Without user_photos the action stops here. The state left by the read
						// request stays, and PostAction's own check blocks the post.
						if ( HasContainPermission("user_photos", FacebookDefine.FBAPPID_GAMEAGENT) == false )
						{
							return ;
						}

						// This second request sets the state to SUCCESS or NONE itself, so the
						// wait below does not pass on the read request's SUCCESS.
						FacebookPlugin.Instance().RequestExtendedPermission(FacebookDefine.TYPE_PUBLISH, new String[]{"publish_actions"});
					}
					// Shared wait for whichever publish request ran.
					while(FacebookDefine.PermissionRequestState == FacebookDefine.STATE_NONE)
						Thread.sleep(10);
				}
				catch (Exception e)
				{
					UjLog.LogErr(this.getClass().getSimpleName(), e);
				}
			}
			
			@Override
			public void PostAction() {
				
				// Both publish_actions and user_photos must be on the current token; a SUCCESS
				// state from an earlier request is not enough by itself.
				if(FacebookDefine.PermissionRequestState == FacebookDefine.STATE_SUCCESS){
					//check permission again
					if ( HasContainPermission("publish_actions", FacebookDefine.FBAPPID_GAMEAGENT) == false || HasContainPermission("user_photos", FacebookDefine.FBAPPID_GAMEAGENT) == false )
                    {
						UjTools.SafeToast(UjTools.GetStringResource("PermissionError"));
                    }
					else
					{
						FacebookAlbum.PostPhoto(Album,picture,msg);
					}
				}
			}
		} ;

		FacebookActionsTask publishTask = new FacebookActionsTask(Action_PostPhoto);
		publishTask.execute();

	}

	/**
	 * Posts a feed message with link, picture, description, name and caption once publish_actions
	 * is held, asking for public_profile first when it is missing.
	 */
	public void PostMessage(final String msg,final String link,final String pic,final String decrip,final String name, final String Caption )
	{
		if (NetMgr.Instance().NetworkDetect() == false) return;

		FacebookActions Action_PostMessage = new FacebookActions() {
			
			@Override
			public void PreAction() {
			}
			
			@Override
			public void DoBackgroundAction() {
				try
				{
					if(HasContainPermission("public_profile", FacebookDefine.FBAPPID_GAMEAGENT))
					{
						FacebookPlugin.Instance().RequestExtendedPermission(FacebookDefine.TYPE_PUBLISH, new String[]{"publish_actions"});
					}
					else
					{
						FacebookPlugin.Instance().RequestExtendedPermission(FacebookDefine.TYPE_READ, new String[]{"public_profile"});
						while(FacebookDefine.PermissionRequestState == FacebookDefine.STATE_NONE)
							Thread.sleep(10);

						// If public_profile is still missing, no publish request is made, and the
						// wait below ends at once on the read request's state. If that state is
						// SUCCESS, PostAction finds no publish_actions and shows the
						// PermissionError toast.
						if( HasContainPermission("public_profile", FacebookDefine.FBAPPID_GAMEAGENT) )
						{
							FacebookPlugin.Instance().RequestExtendedPermission(FacebookDefine.TYPE_PUBLISH, new String[]{"publish_actions"});
						}
					}
					while(FacebookDefine.PermissionRequestState == FacebookDefine.STATE_NONE)
						Thread.sleep(10);
				}
				catch (Exception e)
				{
					UjLog.LogErr(this.getClass().getSimpleName(), e);
				}
			}
			
			@Override
			public void PostAction() {
				if(FacebookDefine.PermissionRequestState == FacebookDefine.STATE_SUCCESS)	
				{
					if (HasContainPermission("publish_actions", FacebookDefine.FBAPPID_GAMEAGENT) == false)
                    {
						UjTools.SafeToast( UjTools.GetStringResource("PermissionError") );
                    }
					else
					{
						FacebookPost.PostMessage(msg, link, pic, decrip, name, Caption);
					}
				}
			}
		} ;
		
		FacebookActionsTask publishTask = new FacebookActionsTask(Action_PostMessage);
		publishTask.execute();

	}

	/**
	 * Opens FacebookGameRequestActivity with the title, message and repeatInvite flag once the
	 * read permissions are held. Unlike GameRequest it does not preload the friend list, and the
	 * extras go straight on the intent rather than into a bundle.
	 */
	public void ShowFacebookInviteFriends(final String title, final String message, final boolean repeatInvite)
	{
		if (NetMgr.Instance().NetworkDetect() == false) return;

		FacebookActions Action_GameRequest = new FacebookActions() {
			@Override
			public void PreAction() {
			}

			@Override
			public void DoBackgroundAction() {
				try
				{
					FacebookPlugin.Instance().RequestExtendedPermission(FacebookDefine.TYPE_READ, new String[]{"public_profile","user_friends"});
					while(FacebookDefine.PermissionRequestState == FacebookDefine.STATE_NONE)
						Thread.sleep(10);
				}
				catch (Exception e)
				{
					UjLog.LogErr(this.getClass().getSimpleName(), e);
				}
			}

			@Override
			public void PostAction()
			{
				if (FacebookDefine.PermissionRequestState != FacebookDefine.STATE_SUCCESS)
					return;
				MarsMain.Instance().GetActivity().runOnUiThread(new Runnable()
				{
					public void run() {
						Intent intent = new Intent();
						intent.setClass(MarsMain.Instance().GetActivity(), FacebookGameRequestActivity.class);
						intent.putExtra("title", title);
						intent.putExtra("message", message);
						intent.putExtra("repeatInvite", repeatInvite);
						MarsMain.Instance().GetActivity().startActivity(intent);
					}
				});
			}
		};
		FacebookActionsTask gameRequestTask = new FacebookActionsTask(Action_GameRequest);
		gameRequestTask.execute();
	}
	
	/**
	 * Fetches pending game requests through FacebookRequestList once user_friends is confirmed on
	 * the token.
	 */
	public void GetGameRequestList()
	{
		if (NetMgr.Instance().NetworkDetect() == false) return;

		FacebookActions GetGameRequestList = new FacebookActions() {

			@Override
			public void PreAction() {
			}

			@Override
			public void DoBackgroundAction() {
				try
				{
					FacebookPlugin.Instance().RequestExtendedPermission(FacebookDefine.TYPE_READ, new String[]{"public_profile", "user_friends"});
					while(FacebookDefine.PermissionRequestState == FacebookDefine.STATE_NONE)
						Thread.sleep(10);
				}
				catch (Exception e)
				{
					UjLog.LogErr(this.getClass().getSimpleName(), e);
				}
			}

			@Override
			public void PostAction() {
				if(FacebookDefine.PermissionRequestState == FacebookDefine.STATE_SUCCESS) {
					if (HasContainPermission("user_friends", FacebookDefine.FBAPPID_GAMEAGENT) == false)
						UjTools.SafeToast(UjTools.GetStringResource("PermissionError"));	//user deny access friend list
					else {
						FacebookRequestList.GetRequestList();
					}
				}
			}
		} ;
		FacebookActionsTask getRequestListTask = new FacebookActionsTask(GetGameRequestList);
		getRequestListTask.execute();
	}

	/**
	 * Installs the given agent's application ID and its stored token as the SDK's current ones,
	 * then reports whether that token exists and is unexpired. An agent matching neither case
	 * changes nothing and only reports on the current token.
	 */
	boolean TokenSwitch (int Agent)
	{
		switch ( Agent )
		{
			case FacebookDefine.FBAPPID_MARSAGENT:
				FacebookSdk.setApplicationId(FacebookDefine.FACEBOOK_MARS_APP_ID);
				AccessToken.setCurrentAccessToken(FacebookPrefs.Instance().GetToken(FacebookDefine.FACEBOOK_TOKEN_LOGIN, ""));
				break;

			case FacebookDefine.FBAPPID_GAMEAGENT:
				FacebookSdk.setApplicationId(FacebookDefine.FACEBOOK_GAME_APP_ID);
				AccessToken.setCurrentAccessToken(FacebookPrefs.Instance().GetToken(FacebookDefine.FACEBOOK_TOKEN_GAME, ""));
				break;

			default:
				break;
		}

		return AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired();
	}

	/**
	 * activateApp runs on every call, but the logger is built only on the first, so repeated calls
	 * keep the same logger.
	 */
	public void InitAppEventLogger()
	{
		AppEventsLogger.activateApp(MarsMain.Instance().GetActivity().getApplication());

		if(_eventLogger == null)
			_eventLogger = AppEventsLogger.newLogger(MarsMain.Instance().GetContext());
	}

	/**
	 * Dropped silently until InitAppEventLogger has created the logger; the other overloads behave
	 * the same way.
	 */
	public void LogEvent(String eventName)
	{
		if(_eventLogger != null)
			_eventLogger.logEvent(eventName);
	}

	public void LogEvent(String eventName, double valueToSum)
	{
		if(_eventLogger != null)
			_eventLogger.logEvent(eventName, valueToSum);
	}

	public void LogEvent(String eventName, Bundle params)
	{
		if(_eventLogger != null)
			_eventLogger.logEvent(eventName, params);
	}

	public void LogEvent(String eventName, double valueToSum, Bundle params)
	{
		if(_eventLogger != null)
			_eventLogger.logEvent(eventName, valueToSum, params);
	}
}
