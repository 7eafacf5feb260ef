/*
 * Adapts the JallaRen channel SDK to the IJuHeContainer interface, forwarding init, login, logout,
 * payment, role-data uploads, activity lifecycle events and numbered extension calls. The listener
 * registered in doJuHeChannelInit receives the SDK's login, logout and payment results and relays
 * them to the login or pay callback stored most recently, so init must run before login or pay. A
 * successful login fills the user id and token fields (a logout clears them), which later pay,
 * user-center, role-data and extension calls pass back to the SDK. Role and server fields cached
 * from submitted game data feed the VIP extension calls.
 */
package com.gartavia.container;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import com.jallaren.controller.JallaRenTiktokApi;
import com.jallaren.controller.JallaRenVIPInfoCtrl;
import com.jallaren.interfaces.JallaRenCallBack;
import com.jallaren.interfaces.JallaRenCommonCallBack;
import com.jallaren.interfaces.JallaRenSDKListener;
import com.jallaren.interfaces.JallaRenShareCallBack;
import com.jallaren.interfaces.JallaRenStrCallBack;
import com.jallaren.model.JallaRenStatus;
import com.jallaren.sdk.JallaRenSDK;
import com.gartavia.callback.JuHeCommonCb;
import com.gartavia.callback.JuHeWebResult;
import com.gartavia.callback.OnJuHeAppExitCallBack;
import com.gartavia.callback.OnJuHeChannelLoginCallback;
import com.gartavia.callback.OnJuHeInitCallBack;
import com.gartavia.callback.OnJuHeLogoutCallBack;
import com.gartavia.callback.OnJuHePayCallBack;
import com.gartavia.callback.OnJuHeShiMingCallBack;
import com.gartavia.ctrls.JuHeResCtrl;
import com.gartavia.tools.JuHeAppInfo;
import com.gartavia.tools.JuHeWebParamsTools;
import com.gartavia.utils.JuHeChannelUserInfo;
import com.gartavia.utils.JuHeConstants;
import com.gartavia.utils.JuHeGameData;
import com.gartavia.utils.JuHePayInfo;
import com.gartavia.utils.JuHeWebAction;
import com.gartavia.utils.JuHeXmlTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JuHeSdkContainer_VFive implements IJuHeContainer {
	
	/**
	 * Set by the SDK login-success callback and passed to pay and role-data uploads; null until a
	 * login succeeds and again after a logout.
	 */
	private String userid_jallaren;
	/**
	 * Access token from the latest login success, reused for the user center, pay, account pages,
	 * Tiktok binding and VIP calls.
	 */
	private String accesstoken_jallaren;
	/**
	 * Assigned by both doJuHeChannelInit and onCreate; doJuHeChannelLogin returns without doing
	 * anything while it is still null.
	 */
	private Activity activity;
	/**
	 * Login callback stored by doJuHeChannelLogin; the init listener reports both login and logout
	 * results through it.
	 */
	private OnJuHeChannelLoginCallback lcb;
	/**
	 * Replaced on every doJuHeChannelPay call, so only the latest payment caller hears SDK pay
	 * results; results arriving while it is null are dropped.
	 */
	private OnJuHePayCallBack pcb;

	/**
	 * Role and server values cached from the last submitted game data; the VIP extension calls
	 * read them, so they stay null until doJuHeChannelSubmitGameData runs.
	 */
	private String role_id;
	private String role_name;
	private String role_level;
	private String server_id;
	private String server_name;
	private String role_vip;
	private String role_power;
	
	/**
	 * Reports a fixed adapter version string rather than asking the SDK.
	 */
	public String getJuHeChannelSdkVersion() {
		return "2.1.8";
	}
	
	/**
	 * Stores the activity and registers the one listener that carries every later SDK login,
	 * logout and pay result.
	 */
	public void doJuHeChannelInit(final Activity activity, final OnJuHeInitCallBack icb) {
		this.activity = activity;
		Log.d("kxd", "do jallaren init");
		JallaRenSDK.init(activity, new JallaRenSDKListener() {

			@Override
			public void onInitSuccess(JSONObject jsonObject) {
				Log.d("kxd", "onInitSuccess, jsonObject = " + jsonObject);
				// The SDK's init JSON is only logged; the caller receives null.
				icb.onJuHeInitSuccess(null);
			}

			@Override
			public void onInitFailed(String s, String s1, String s2) {
				Log.d("kxd", "onInitFailed");
				icb.onJuHeInitFailed(s, s1, s2);
			}

			@Override
			public void onLoginSuccess(String userid, final String token) {
				Log.d("kxd", "onLoginSuccess, userid = " + userid);
				// Credentials are stored before the UI work and the login callback, so code run
				// from onJuHeChannelLoginSuccess already sees them.
				userid_jallaren = userid;
				accesstoken_jallaren = token;
				// 登录成功
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Hides any user center already shown, then shows it again with the new
						// token.
						JallaRenSDK.hideUserCenter();
						JallaRenSDK.showUserCenter(accesstoken_jallaren);
						// 查询是否有退款身份
						JallaRenSDK.checkRefund(userid, token, new JallaRenCallBack() {
							@Override
							public void finish(String s) {
								// 显示 v5 公告框接口
								JallaRenSDK.showVFiveNoticeView(token, new JallaRenCallBack() {
									@Override
									public void finish(String s) {
										Log.d("kxd", "公告结束");
									}
								});								
								
							}
						});						
					}
				});
				// Uses a fixed device id and the SDK user id as both user id and user name.
				JuHeChannelUserInfo info = new JuHeChannelUserInfo();
				info.setChannel_deviceid("hyglobalsdk");
				info.setChannel_token(accesstoken_jallaren);
				info.setChannel_userid(userid_jallaren);
				info.setChannel_username(userid_jallaren);	
				lcb.onJuHeChannelLoginSuccess(info);
			}

			@Override
			public void onLoginFailed(String s, String s1, String s2) {
				Log.d("kxd", "onLoginFailed, s = "+s+", s1 = "+s1);
				lcb.onJuHeChannelLoginFailed(s, s1, s2);
			}

			@Override
			public void onLogoutSuccess() {
				Log.d("kxd", "onLogoutSuccess");
				// The logged-out account's id and token are not passed on to later calls.
				userid_jallaren = null;
				accesstoken_jallaren = null;
				// SDK logouts reach the game through the stored login callback; the callbacks
				// given to doJuHeChannelLogout and doJuHeChannelSwitchAccount are never invoked.
				if (lcb != null) {
					lcb.onJuHeChannelLogoutSuccess("channel hyglobalsdk logout");
				}
			}

			@Override
			public void onPaySuccess() {
				Log.d("kxd", "onPaySuccess");
				if (pcb != null) {
					pcb.onJuHePaySuccess("success");
				}
			}

			@Override
			public void onPayFailed(String s, String s1, String s2) {
				Log.d("kxd", "onPayFailed, s = "+s+", s1 = "+s1);
				if (pcb != null) {
					pcb.onJuHePayFailed(s, s1, s2);
				}	
			}
		});
		Log.d("kxd", "do jallaren init 11111111111");
	}

	/**
	 * Starts SDK login and remembers the callback; the result arrives later through the init
	 * listener.
	 */
	public void doJuHeChannelLogin(OnJuHeChannelLoginCallback lcb) {
		if (activity == null) {
			return;
		}
		Log.d("kxd", "do jallaren login");
		this.lcb = lcb;

		// Only the exact value "true" for Only_Third_Login selects the third-party login entry;
		// any other value, or null, falls back to the normal login.
		String loginType = JuHeXmlTools.readJuHeXmlMsg(activity, "channel_config.xml", "Only_Third_Login");
		Log.d("kxd", "loginType = " + loginType);
		if ("true".equals(loginType)) {
			JallaRenSDK.geleilogin();
		} else {
			JallaRenSDK.login();
		}
	}

	/**
	 * Performs only an SDK logout, the same call doJuHeChannelLogout makes.
	 */
	public void doJuHeChannelSwitchAccount(OnJuHeLogoutCallBack lcb) {
		Log.d("kxd", "do jallaren switch");
		JallaRenSDK.logout();
	}

	public void doJuHeChannelLogout(OnJuHeLogoutCallBack lcb) {
		Log.d("kxd", "do jallaren logout");
		JallaRenSDK.logout();
	}

	/**
	 * This and the lifecycle methods below pass the event unchanged to the SDK.
	 */
	public void onPause(Activity activity) {
		JallaRenSDK.onPause(activity);
	}

	@Override
	public void onRestart(Activity activity) {
		JallaRenSDK.onRestart(activity);
	}

	@Override
	public void onResume(Activity activity) {
		JallaRenSDK.onResume(activity);
	}

	@Override
	public void onStart(Activity activity) {
		JallaRenSDK.onStart(activity);
	}

	@Override
	public void onStop(Activity activity) {
		JallaRenSDK.onStop(activity);
	}

	@Override
	public void onDestroy(Activity activity) {
		JallaRenSDK.onDestroy(activity);
	}

	/**
	 * 打开用户中心
	 */
	@Override
	public void doJuHeChannelShowGameCenter() {
		// Uses the stored token, which is null before any login succeeds.
		JallaRenSDK.openUserCenter(activity, accesstoken_jallaren);

	}

	/**
	 * Float show and hide requests only log; the user center is shown from the login-success
	 * callback instead.
	 */
	@Override
	public void doJuHeChannelShowFloat() {
		Log.d("kxd", "do jallaren doChannelShowFloat1");
	}

	@Override
	public void doJuHeChannelShowFloat(Activity activity) {
		Log.d("kxd", "do jallaren doChannelShowFloat2");
	}

	@Override
	public void doJuHeChannelHideFloat() {
		Log.d("kxd", "do jallaren doChannelHideFloat");
	}

	/**
	 * Server selection is ignored and the callback is never called.
	 */
	public void doJuHeChannelChooseServer(String serverid, OnJuHeChannelLoginCallback cb) {

	}

	@Override
	public void doJuHeChannelPay(JuHePayInfo info, OnJuHePayCallBack cb) {
		Log.d("kxd", "do jallaren Pay, pid = "+info.getProductId());
		this.pcb = cb;
		// The aggregation order id is sent both as the third and as the seventh argument; user id
		// and token come from the last login.
		JallaRenSDK.pay(userid_jallaren,accesstoken_jallaren,info.getJuHeOrderId(),info.getProductName(),
			info.getProductId(), info.getProductPrice(), info.getJuHeOrderId(), info.getServerId(), 
			info.getServerName(), info.getRoleId(), info.getRoleName(), info.getRoleLevel());
	}

	@Override
	public void doJuHeChannelSubmitGameData(JuHeGameData juHeGameData, String submitType) {
		Log.d("kxd", "do jallaren SubmitGameData "+submitType);
		Log.d("kxd", "do jallaren SubmitGameData "
		+"role_id=="+juHeGameData.getRoleId()+"/n"
		+"role_name=="+juHeGameData.getRoleName()+"/n"
		+"server_id=="+juHeGameData.getServerId()+"/n"
		+"server_name=="+juHeGameData.getServerName()+"/n"
		+"role_level=="+juHeGameData.getRoleLevel()+"/n"
		+"role_vip=="+juHeGameData.getRoleVip()+"/n"
		+"role_power=="+juHeGameData.getRolePower()+"/n");

		// Cached before dispatch so the VIP extension calls can reuse them, even when submitType
		// matches none of the upload branches.
		role_id = juHeGameData.getRoleId();
		role_name = juHeGameData.getRoleName();
		role_level = juHeGameData.getRoleLevel();
		server_id = juHeGameData.getServerId();
		server_name = juHeGameData.getServerName();
		role_vip = juHeGameData.getRoleVip();
		role_power = juHeGameData.getRolePower();
		// submitType picks the upload; only the login upload also sends VIP level and power, and
		// any other type just updates the cache.
		if(submitType.equals(JuHeConstants.JUHE_DATA_CREATE_ROLE)){
			JallaRenSDK.uploadRoleCreate(
				userid_jallaren, 
				juHeGameData.getRoleId(), 
				juHeGameData.getRoleName(), 
				juHeGameData.getRoleLevel(), 
				juHeGameData.getServerId(), 
				juHeGameData.getServerName(),
				juHeGameData.getRoleCreateTime(),
				null
			);
		}else if(submitType.equals(JuHeConstants.JUHE_DATA_ROLE_LEVELUP)){
			JallaRenSDK.uploadRoleLevelUp(
				userid_jallaren, 
				juHeGameData.getRoleId(), 
				juHeGameData.getRoleName(), 
				juHeGameData.getRoleLevel(), 
				juHeGameData.getServerId(), 
				juHeGameData.getServerName(),
				juHeGameData.getRoleCreateTime(),
				null
			);
		}else if(submitType.equals(JuHeConstants.JUHE_DATA_ROLE_LOGIN)){
			JallaRenSDK.uploadRoleLogin(
				userid_jallaren, 
				juHeGameData.getRoleId(), 
				juHeGameData.getRoleName(), 
				juHeGameData.getRoleLevel(), 
				juHeGameData.getServerId(), 
				juHeGameData.getServerName(),
				juHeGameData.getRoleCreateTime(),
				juHeGameData.getRoleVip(),
				juHeGameData.getRolePower(),
				null
			);
		}
	}

	@Override
	public boolean dispatchKeyEvent(Activity activity, KeyEvent event) {
		// Returns true for every key event without forwarding it to the SDK.
		return true;
	}
        
    

	@Override
	public void doJuHeChannelAppExit(OnJuHeAppExitCallBack juHeAppExitCallBack) {
		// Exit is handed straight back to the game with no channel exit dialog.
		juHeAppExitCallBack.JuHeGameExit();
	}
	
	@Override
	public void onCreate(final Activity activity) {
		// Recording the activity here lets doJuHeChannelLogin pass its null check once onCreate
		// has run.
		this.activity = activity;
		JallaRenSDK.onCreate(activity);
	}

	@Override
	public void onNewIntent(Intent intent) {
		JallaRenSDK.onNewIntent(intent);
		// Each intent goes to both the main SDK and the Tiktok API instance.
		JallaRenTiktokApi.instance().onNewIntent(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		JallaRenSDK.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed(Activity activity) {
		
	}

	@Override
	public void doJuHeChannelShiMing(int paramInt, OnJuHeShiMingCallBack juHeShiMingCallBack) {
		// Real-name verification only logs; the callback is never invoked.
		Log.d("kxd", "ShiMing start");

	}

	@Override
	public void doJuHeChannelExtendsApi(int apiId, JSONObject params, final JuHeCommonCb cb) {
		// Dispatches on apiId; unknown ids hit default, and ids such as 1010, 1015, 1022, 1023,
		// 1024, 1025 and 1026 also finish without calling cb.
		switch (apiId) {
			case 1010:// 自定义事件
				JallaRenSDK.customEvent(activity, params);
				break;
			case 1001:
				String share_url = params.optString("fb_share_url");
				// A share failure passes only the second error string to cb.
				JallaRenSDK.fbShare(activity, share_url, new JallaRenShareCallBack() {
					@Override
					public void onSuccess(JSONObject jsonObject) {
						cb.onJuHeSuccess(null);
					}

					@Override
					public void onFailed(String s, String s1, String s2) {
						cb.onJuHeFail(s1);
					}
				});
				break;
			case 1015:
				JallaRenSDK.jumpToAccountCancellation(activity, accesstoken_jallaren);
				break;
			case 1018://检查游戏是否绑定Tiktok
				// The check is answered through success or failure rather than a value: bound
				// gives success "bind", otherwise failure "not bind".
				if(JallaRenTiktokApi.instance().isBindTiktok())
					cb.onJuHeSuccess("bind");
				else
					cb.onJuHeFail("not bind");
				break;
			case 1019://发起Tiktok授权绑定
				JallaRenTiktokApi.instance().startTiktokAuthForGame(activity, accesstoken_jallaren, new JallaRenStrCallBack() {
					@Override
					public void onSuccess(String s) {
						cb.onJuHeSuccess("bind success");
					}

					@Override
					public void onFailed(String s, String s1, String s2) {
						cb.onJuHeFail("bind fail");
					}
				});
				break;
			case 1022:
				JallaRenSDK.jumpToBindPage(activity, accesstoken_jallaren);
				break;
			case 1020:
				//根据计费点查询价格
				getIapInfo(params, cb);
				break;
			case 1021:
				// Here success means not bound: no third-party binding reports success "unbind",
				// an existing binding reports failure "bind".
				if (!JallaRenStatus.instance().isBindThirdPlatformAccount)
					cb.onJuHeSuccess("unbind");
				else
					cb.onJuHeFail("bind");
				break;
			case 1023://打开客户中心
				JallaRenSDK.jumpToCustomService(activity,accesstoken_jallaren);
				break;
			case 1024:
				JallaRenSDK.showVFiveNoticeV2View();
				break;
			case 1026:
				JallaRenSDK.openOfficialWeb(activity, params.optString("url"));
				break;
			case 1012:
				// Combines role and server fields cached by doJuHeChannelSubmitGameData with
				// vip_level and score from params; the SDK's success JSON is not forwarded.
				JallaRenVIPInfoCtrl.instance().showVIPInfoDialog(activity, accesstoken_jallaren, server_id, server_name,
					role_id, role_name, role_level, params.optString("vip_level"),
					params.optString("score"), new JallaRenCommonCallBack() {
						@Override
						public void onSuccess(JSONObject jsonObject) {
							cb.onJuHeSuccess(null);
						}

						@Override
						public void onFailed(String s, String s1, String s2) {
							cb.onJuHeFail(s1);
						}
					});
				break;
			case 1025:
				JallaRenSDK.showAIHelperView();
				break;
			case 1013:
				// Only success or failure reaches cb; the status JSON from the SDK is not passed
				// on.
				JallaRenVIPInfoCtrl.instance().getVipStatus(activity, accesstoken_jallaren, server_id,
					role_id, new JallaRenCommonCallBack() {
						@Override
						public void onSuccess(JSONObject jsonObject) {
							cb.onJuHeSuccess(null);
						}

						@Override
						public void onFailed(String s, String s1, String s2) {
							cb.onJuHeFail(s1);
						}
					});
				break;
			default:
				break;
		}
	}


	/*
	 * 处理权限申请结果
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Log.d("kxd", "channel onRequestPermissionsResult");
		JallaRenSDK.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	/**
	 * 获得商品的信息
	 * @param cb
	 */
	private void getIapInfo( JSONObject params, JuHeCommonCb cb) {
		JSONArray IAPTypes = params.optJSONArray("ProductIds");
		String productIds = "";
		// For ["a","b","c"] this builds "a,b,c"; the comma is skipped after the last index.
		for (int i = 0; i < IAPTypes.length(); i++) {
			productIds += IAPTypes.optString(i);
			if (i != IAPTypes.length() - 1) {
				productIds += ",";
			}
		}
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("package_id", JuHeAppInfo.instance().getJuHePackageId(activity));
		maps.put("jifei", productIds);
		String param = JuHeWebParamsTools.paramEncode(maps);
		// The query is posted with package_id and the joined list as jifei.
		String url = JuHeConstants.SJJH_SERVER_URL + "/Api/Query/queryJifei";
		JuHeWebAction.getInstance().doJuHePostAction(url, param,
			new JuHeWebResult() {
				@Override
				public void resultJuHe(String result) {
					// A null result is treated as a failed request and reported with the localized
					// juhe_network_weak string.
					if (result == null) {
						//网络连接失败
						String message = JuHeResCtrl.instance()
							.getJuHeString(activity,
								"juhe_network_weak");
						cb.onJuHeFail(message);
					} else {
						try {
							JSONObject json = new JSONObject(result);
							JSONObject data = json.getJSONObject("data");
							//获得Key对应的值
							List<String> IAPTypes = new ArrayList<String>();
							// Each value in data is taken as a store product id; the keys are kept
							// for building the reply.
							Iterator<String> iterator = data.keys();
							while (iterator.hasNext()) {
								String key = iterator.next();
								Object value = data.get(key);

								Log.d("kxd", "Key: " + key + ", Value: " + value);

								IAPTypes.add(value.toString());
							}
							// data is captured by this callback and walked again, so the reply
							// pairs each key with the SDK entry for its value.
							JallaRenSDK.getGoogleIapInfo(activity, IAPTypes, new JallaRenCommonCallBack() {
								@Override
								public void onSuccess(JSONObject jsonObject) {
									Log.d("kxd", "getGoogleIapInfo = " + jsonObject);
									JSONObject resultObj = new JSONObject();
									Iterator<String> keys = data.keys();
									while (keys.hasNext()) {
										String key = keys.next();
										try {
											Object value = data.get(key);
											Log.d("kxd", "Key: " + key + ", Value: " + value.toString() + ", info: " + jsonObject.optJSONObject(value.toString()));
											// optJSONObject yields null when the SDK has no entry
											// for that id, and put with a null value removes the
											// key, so such products are left out of the reply.
											resultObj.put(key, jsonObject.optJSONObject(value.toString()));
										} catch (JSONException e) {
											cb.onJuHeFail("JSONException2");
										}
									}
									cb.onJuHeSuccess(resultObj.toString());
								}

								@Override
								public void onFailed(String s, String s1, String s2) {
									cb.onJuHeFail(s1);
								}
							});
						} catch (JSONException e) {
							// Malformed JSON or a missing data object ends in failure
							// "JSONException1".
							cb.onJuHeFail("JSONException1");
						}
						
						
					}
				}
			});
	}
}
