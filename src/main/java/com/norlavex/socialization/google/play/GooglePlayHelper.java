/*
 * Drives Google Play billing for the game and reports each finished purchase to a pay-center
 * server. checkState reads the app metadata and, when the pay channel, public key and server type
 * all fit, builds the notify URL, stores the activity and creates the IabHelper; requestPurchase,
 * onActivityResult, checkUnFinishedPurchase and disposeWhenFinished do nothing until that has
 * succeeded. requestPurchase launches GooglePlayActivity and onActivityResult forwards its result,
 * while checkUnFinishedPurchase queries owned purchases, consumes one and saves it to the local
 * GooglePlay table before sending it. sendPurchaseNotify posts the order on a pool thread and
 * deletes the row when the server answers 200; on another code or an error it keeps the row and
 * replays stored rows through checkUnFinishedPurchaseInDB.
 */
package com.norlavex.socialization.google.play;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.norlavex.socialization.components.AGSGlobal;
import com.norlavex.socialization.components.AGSHelper;
import com.norlavex.socialization.components.AGSTester;
import com.norlavex.socialization.components.AGSTools;
import com.norlavex.support.base.Constants;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FileUtil;
import com.norlavex.support.utils.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 功能： Google支付Helper
 * 
 */


public class GooglePlayHelper
{
	/**
	 * Single shared instance, created lazily by the synchronized getInstance.
	 */
	private static GooglePlayHelper instance = null;
	
	// Google支付Helper
	private IabHelper iabHelper = null;
	
	// 游戏Activity
	private Activity gameActivity = null;
	
	// Google服务器公钥
	private String publicKey = null;
	
	// Google支付商品ID
	private String currentSku = null;
	
	// 支付结束通知Url
	private String notifyUrl = null;
	
	// Google请求Code
	private int currentRequestCode = -1;
	
	// Google AppId
	private String googleAppId = null;
	
	/**
	 * True only after checkState found a GooglePlay channel, a non-empty public key and a server
	 * type of zero or more; isReady returns it and the public entry points check it first.
	 */
	private boolean checkState = false;
	
	// 库中订单补发进行中
	private final AtomicBoolean isCheckingInDB = new AtomicBoolean(false);
	
	// 查询己购买的所有商品的查询结束监听器
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
	{
		// Consumes at most one owned purchase per query: the loop stops at the first SKU whose
		// purchase is non-null and passes verifyDeveloperPayload, and the consume result arrives
		// in mConsumeFinishedListener. Every path that consumes nothing, whether a failed query,
		// an empty list, no match or an exception, falls back to replaying stored rows.
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory)
		{
			AGSTester.printDebug("[GooglePlayHelper - onQueryInventoryFinished()]");
			
			if (result.isFailure())
			{
				LogUtil.toast(gameActivity, "BS001");
				checkUnFinishedPurchaseInDB();
			}
			else
			{
				List<String> ownedSkuList = inventory.getAllOwnedSkus();
				if (ownedSkuList != null && ownedSkuList.size() > 0)
				{
					try
					{
						for (int index = 0; index < ownedSkuList.size(); index++)
						{
							// currentSku is a shared field, so each pass overwrites it; after the
							// loop it holds the consumed SKU or the last one tried.
							currentSku = ownedSkuList.get(index);
							
							Purchase purchase = inventory.getPurchase(currentSku);
							
							if ((purchase != null) && verifyDeveloperPayload(purchase))
							{
								AGSTester.printDebug("[GooglePlayHelper - onQueryInventoryFinished():currentSku = " + currentSku + "]");
								getIabHelper().consumeAsync(inventory.getPurchase(currentSku), mConsumeFinishedListener);
								
								break;
							}
							
							// Reached only when the last SKU also failed to match, since a match
							// breaks out first; for a list of three SKUs with none matching, the
							// replay starts at index 2.
							if (index == (ownedSkuList.size() - 1))
							{
								checkUnFinishedPurchaseInDB();
							}
						}
					}
					catch (Exception ex)
					{
						LogUtil.toast(gameActivity, "BS002");
						AGSTester.printDebug("[GooglePlayHelper - onQueryInventoryFinished():e = " + ex.getMessage() + "]");
						checkUnFinishedPurchaseInDB();
					}
				}
				else
				{
					checkUnFinishedPurchaseInDB();
				}
			}
		}
	};
	
	// 消耗品消费结束监听器
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
	{
		// Persists a consumed purchase and then reports it. Only a non-null purchase in state 0
		// with a successful consume result is stored; every other case shows a toast and neither
		// stores nor sends anything.
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result)
		{
			// Local consume time in epoch milliseconds as text; it becomes purchaseTime and is not
			// read from the purchase.
			String curTime = System.currentTimeMillis() + "";
			AGSTester.printDebug("GooglePlayHelper -> onConsumeFinished():time = " + curTime);
			
			if (purchase == null)
			{
				LogUtil.toast(gameActivity, "BS003");
			}
			else if (purchase.getPurchaseState() == 0)
			{
				if (result.isSuccess())
				{
					try
					{
						String signature = purchase.getSignature();
						String data = purchase.getOriginalJson();
						String orderId = purchase.getOrderId();
						String extraField = purchase.getDeveloperPayload();
						
						ContentValues values = new ContentValues();
						values.put("appId", googleAppId);
						values.put("orderId", orderId);
						values.put("signature", signature);
						values.put("data", data);
						values.put("purchaseTime", curTime);
						values.put("extra_1", extraField);
						
						// The row is written before the notify is sent, so if the send fails the
						// row is still there for checkUnFinishedPurchaseInDB to resend; the notify
						// deletes it by orderId once the server answers 200.
						IabDBManager manager = new IabDBManager(gameActivity);
						manager.tableReplace("GooglePlay", null, values);
						manager.closeDB();
						
						// extra_1 stays in this ContentValues, but getUrlParamString sends only
						// the five other fields.
						sendPurchaseNotify(values, "orderId", orderId);
					}
					catch (Exception ex)
					{
						LogUtil.toast(gameActivity, "BS005");
						AGSTester.printDebug("[GooglePlayHelper - onConsumeFinished():e = " + ex.getMessage() + "]");
					}
				}
				else
				{
					LogUtil.toast(gameActivity, "BS006");
				}
			}
			else
			{
				LogUtil.toast(gameActivity, "BS004");
			}
		}
	};
	
	private GooglePlayHelper()
	{
		
	}
	
	/**
	 * 检查本地是否有未完成的支付信息
	 */
	private void checkUnFinishedPurchaseInDB()
	{
		// Resends every stored row on a pool thread, one notify per row with a 60 000 ms pause
		// after each, so a table of three rows takes about three minutes to walk.
		if (isReady())
		{
			AGSTester.printDebug("GooglePlayHelper -> checkUnFinishedPurchaseInDB");
			
			// 补发进行中时不再开始新的一轮
			if (!isCheckingInDB.compareAndSet(false, true))
			{
				// Another round is already walking the table; the flag is cleared only at the end
				// of the run below, so failed sends that call back in during a round start nothing
				// new.
				return;
			}
			
			AGSHelper.getInstance().getFixedExecutorService().execute(new Runnable()
			{
				@Override
				public void run()
				{
					// Rows written by onConsumeFinished and not yet deleted by a notify are read
					// back; extra_1 is not copied, matching what getUrlParamString sends.
					Cursor cursor = new IabDBManager(gameActivity).tableSelectAll("GooglePlay");
					
					if (cursor != null && cursor.moveToFirst())
					{
						while (cursor != null && !cursor.isAfterLast())
						{
							String data = cursor.getString(cursor.getColumnIndex("data"));
							String appId = cursor.getString(cursor.getColumnIndex("appId"));
							String orderId = cursor.getString(cursor.getColumnIndex("orderId"));
							String signature = cursor.getString(cursor.getColumnIndex("signature"));
							String purchaseTime = cursor.getString(cursor.getColumnIndex("purchaseTime"));
							
							ContentValues values = new ContentValues();
							values.put("appId", appId);
							values.put("orderId", orderId);
							values.put("signature", signature);
							values.put("data", data);
							values.put("purchaseTime", purchaseTime);
							
							GooglePlayHelper.this.sendPurchaseNotify(values, "orderId", orderId);
							
							try
							{
								// One minute between rows spaces out the notify requests, which
								// run as separate pool tasks and do not block this loop.
								Thread.sleep(60 * 1000);
							}
							catch (InterruptedException ex)
							{
								ex.printStackTrace();
								LogUtil.toast(gameActivity, "BS022");
							}
							
							cursor.moveToNext();
						}
					}
					
					if (cursor != null)
					{
						cursor.close();
					}
					// Cleared whether or not the table had rows, so the next call can start a new
					// round.
					isCheckingInDB.set(false);
				}
			});
		}
	}
	
	/**
	 * 获取实例
	 * 
	 * @return
	 */
	public synchronized static GooglePlayHelper getInstance()
	{
		if (instance == null)
		{
			instance = new GooglePlayHelper();
		}
		return instance;
	}
	
	/**
	 * 获取通知Url参数字符串
	 * 
	 * @param values
	 * @return
	 */
	private String getUrlParamString(ContentValues values)
	{
		// Builds a form-style body from five keys in a fixed order, each value UTF-8 encoded; for
		// appId "a b" the body starts "appId=a+b&orderId=". A missing key makes values.get return
		// null and throw inside the try, so the result holds only the pairs appended before it;
		// null or empty values give an empty string.
		StringBuffer sb = new StringBuffer();
		
		if (values != null && values.size() > 0)
		{
			try
			{
				sb.append("appId=" + URLEncoder.encode(values.get("appId").toString(), "utf-8") + "&");
				sb.append("orderId=" + URLEncoder.encode(values.get("orderId").toString(), "utf-8") + "&");
				sb.append("signature=" + URLEncoder.encode(values.get("signature").toString(), "utf-8") + "&");
				sb.append("data=" + URLEncoder.encode(values.get("data").toString(), "utf-8") + "&");
				sb.append("purchaseTime=" + URLEncoder.encode(values.get("purchaseTime").toString(), "utf-8"));
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				LogUtil.toast(gameActivity, "BS032");
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * 初始化Helper
	 * 
	 * @param gameActivity
	 * @param enableDebug
	 */
	private void initHelper(Activity gameActivity, boolean enableDebug)
	{
		// Needs publicKey already set, which checkState does just before calling this.
		iabHelper = new IabHelper(gameActivity, publicKey);
		iabHelper.enableDebugLogging(enableDebug);
	}
	
	/**
	 * 向PayCenter发送支付结束通知
	 * 
	 * @param contentValues
	 * @param key
	 * @param value
	 */
	private void sendPurchaseNotify(final ContentValues contentValues, final String key, final String value)
	{
		// Does nothing if checkState never set notifyUrl. key and value select the row to delete,
		// and every call site shown passes orderId and its value. On a 200 answer the row is
		// deleted in all three branches unless gameActivity, key or value is null; a non-200 code
		// or any exception keeps the row, reports SubmitAgain and starts a replay round.
		AGSHelper.getInstance().getFixedExecutorService().execute(new Runnable()
		{
			@Override
			public void run()
			{
				if (notifyUrl != null && notifyUrl.length() > 0)
				{
					BufferedReader reader = null;
					HttpURLConnection connection = null;
					PrintWriter writer = null;
					StringBuffer stringBuffer = new StringBuffer();
					String urlParam = getUrlParamString(contentValues);
					AGSTester.printDebug("GooglePlayHelper -> sendPurchaseNotify():notifyUrl = " + notifyUrl + "?" + urlParam);
					
					try
					{
						URL url = new URL(notifyUrl);
						connection = (HttpURLConnection) url.openConnection();
						connection.setDoOutput(true);
						connection.setDoInput(true);
						connection.setRequestMethod("POST");
						// Writing the body sends the POST; getResponseCode then waits for the
						// server's answer.
						writer = new PrintWriter(connection.getOutputStream());
						writer.print(urlParam);
						writer.flush();
						
						int responseCode = connection.getResponseCode();
						AGSTester.printDebug("GooglePlayHelper -> sendPurchaseNotify():responseCode = " + responseCode);
						
						if (responseCode == 200)
						{
							reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
							String line = null;
							while ((line = reader.readLine()) != null)
							{
								stringBuffer.append(line);
							}
							
							AGSTester.printDebug("GooglePlayHelper -> sendPurchaseNotify():responseResult = " + stringBuffer);
							
							// An exact body of "success" means the order was accepted; the
							// callback then receives the order id that requestPurchase saved, or
							// an empty string if none was saved.
							if (stringBuffer.toString().equals("success"))
							{
								// 删除数据库中的订单记录
								if (gameActivity != null && key != null && value != null)
								{
									new IabDBManager(gameActivity).tableDelete("GooglePlay", key + "=?", new String[] { value });
								}
								
								// 回调通知游戏
								if (AGSHelper.onAGSDataSubmitCallback != null)
								{
									ContentValues values = new ContentValues();
									values.put("eglsOrderId", FileUtil.getSPString(gameActivity, "eglsOrderId", ""));
									AGSHelper.onAGSDataSubmitCallback.onDataSubmit(AGSGlobal.AGSOperationCode.SubmitSuccess.ordinal(), values);
								}
							}
							else
							{
								// A body found inside the stored purchase JSON also counts as
								// success, and here the saved order id falls back to the body
								// itself when none was saved. If the row cannot be deleted because
								// a reference is null, the game gets SubmitFailed instead.
								if (contentValues.getAsString("data").contains(stringBuffer.toString()))
								{
									// 删除数据库中的订单记录
									if (gameActivity != null && key != null && value != null)
									{
										new IabDBManager(gameActivity).tableDelete("GooglePlay", key + "=?", new String[] { value });
										
										// 回调通知游戏
										if (AGSHelper.onAGSDataSubmitCallback != null)
										{
											ContentValues values = new ContentValues();
											values.put("eglsOrderId", FileUtil.getSPString(gameActivity, "eglsOrderId", stringBuffer.toString()));
											AGSHelper.onAGSDataSubmitCallback.onDataSubmit(AGSGlobal.AGSOperationCode.SubmitSuccess.ordinal(), values);
										}
									}
									else
									{
										if (AGSHelper.onAGSDataSubmitCallback != null)
										{
											AGSHelper.onAGSDataSubmitCallback.onDataSubmit(AGSGlobal.AGSOperationCode.SubmitFailed.ordinal(), null);
										}
									}
								}
								else
								{
									// 删除数据库中的订单记录
									if (gameActivity != null && key != null && value != null)
									{
										// Any other 200 body is final too: the row is removed so
										// it is not replayed, and the game gets SubmitFailed.
										new IabDBManager(gameActivity).tableDelete("GooglePlay", key + "=?", new String[] { value });
									}
									
									// 回调通知游戏
									if (AGSHelper.onAGSDataSubmitCallback != null)
									{
										AGSHelper.onAGSDataSubmitCallback.onDataSubmit(AGSGlobal.AGSOperationCode.SubmitFailed.ordinal(), null);
									}
								}
							}
						}
						else
						{
							// 回调通知游戏
							if (AGSHelper.onAGSDataSubmitCallback != null)
							{
								// SubmitAgain leaves the row in the table for the replay round
								// started next.
								AGSHelper.onAGSDataSubmitCallback.onDataSubmit(AGSGlobal.AGSOperationCode.SubmitAgain.ordinal(), null);
							}
							
							// 再次检查是否还有未完成的支付
							checkUnFinishedPurchaseInDB();
						}
					}
					catch (Exception ex)
					{
						AGSTester.printDebug("[GooglePlayHelper - sendPurchaseNotify():e = " + ex.getMessage() + "]");
						
						// 回调通知游戏
						if (AGSHelper.onAGSDataSubmitCallback != null)
						{
							AGSHelper.onAGSDataSubmitCallback.onDataSubmit(AGSGlobal.AGSOperationCode.SubmitAgain.ordinal(), null);
						}
						
						// 再次检查是否还有未完成的支付
						checkUnFinishedPurchaseInDB();
					}
					finally
					{
						// The connection is dropped before the streams are closed; an IOException
						// from closing is only logged.
						if (connection != null)
						{
							connection.disconnect();
						}
						
						try
						{
							if (writer != null)
							{
								writer.close();
							}
							
							if (reader != null)
							{
								reader.close();
							}
						}
						catch (IOException ex)
						{
							AGSTester.printDebug("[GooglePlayHelper - sendPurchaseNotify():ex = " + ex.getMessage() + "]");
						}
					}
				}
			}
		});
	}
	
	
	/**
	 * 验证支付数据合法性
	 * 
	 * @param purchase
	 * @return
	 */
	private boolean verifyDeveloperPayload(Purchase purchase)
	{
		boolean verifySuccess = true;
		return verifySuccess;
	}
	
	public void checkState(Activity gameActivity)
	{
		// Stores the outcome in checkState and logs a code: 0 ready, 2 channel is not GooglePlay,
		// 1 empty public key, 4 negative server type. Example: channel GooglePlay, key present,
		// EGLS_SERVER_TYPE missing gives -1, so notifyUrl is still built but the code is 4 and the
		// helper stays not ready.
		int resultCode = -1;
		int channelCode = AppUtil.getAppMeta(gameActivity).getInt("EGLS_PAY_CHANNEL", -1);
		
		if (channelCode == Constants.PayChannel.GooglePlay.ordinal())
		{
			publicKey = AppUtil.getAppMeta(gameActivity).getString("CHANNEL_GOOGLE_PUBLIC_KEY", "");
			
			if (!TextUtils.isEmpty(publicKey))
			{
				int serverType = AppUtil.getAppMeta(gameActivity).getInt("EGLS_SERVER_TYPE", -1);
				String passportPolicy = AGSTools.getDefaultPassortPolicy(serverType);
				notifyUrl = "http://" + passportPolicy + "/paycenter/google/notify";
				resultCode = 0;
				
				if (serverType >= 0)
				{
					checkState = true;
					// Only this ready branch stores the activity and creates the IabHelper; a
					// later failing call clears checkState but leaves these set.
					this.gameActivity = gameActivity;
					googleAppId = AGSHelper.getInstance().getPackageName();
					initHelper(gameActivity, false);
				}
				else
				{
					checkState = false;
					resultCode = 4;
				}
			}
			else
			{
				checkState = false;
				resultCode = 1;
			}
		}
		else
		{
			checkState = false;
			resultCode = 2;
		}
		
		AGSTester.printDebug("[GooglePlayHelper - checkState():resultCode = " + resultCode + "]");
	}
	
	/**
	 * 检查是否有未完成的支付信息
	 */
	public void checkUnFinishedPurchase()
	{
		// From a pool thread, queries at once if setup is done, otherwise runs startSetup and
		// queries in its callback; with no IabHelper, as after disposeWhenFinished, it goes
		// straight to the stored rows. A failed setup or a query already in progress also falls
		// back to the stored rows.
		if (isReady())
		{
			AGSTester.printDebug("[GooglePlayHelper - checkUnFinishedPurchase()]");
			
			AGSHelper.getInstance().getFixedExecutorService().execute(new Runnable()
			{
				@Override
				public void run()
				{
					if (getIabHelper() != null && getIabHelper().getSetupDone())
					{
						// The query answers on the thread that asks, so it asks from the main looper
						// rather than keeping a pool thread in a loop of its own.
						new Handler(Looper.getMainLooper()).post(new Runnable()
						{
							@Override
							public void run()
							{
								try
								{
									getIabHelper().queryInventoryAsync(mGotInventoryListener);
								}
								catch (IabHelper.IabAsyncInProgressException ex)
								{
									ex.printStackTrace();
									LogUtil.toast(gameActivity, "BS012");
									checkUnFinishedPurchaseInDB();
								}
							}
						});
					}
					else if (getIabHelper() != null)
					{
						getIabHelper().startSetup(new IabHelper.OnIabSetupFinishedListener()
						{
							@Override
							public void onIabSetupFinished(IabResult result)
							{
								if (!result.isSuccess())
								{
									LogUtil.toast(gameActivity, "BS013");
									checkUnFinishedPurchaseInDB();
								}
								else
								{
									try
									{
										getIabHelper().queryInventoryAsync(mGotInventoryListener);
									}
									catch (IabHelper.IabAsyncInProgressException ex)
									{
										ex.printStackTrace();
										LogUtil.toast(gameActivity, "BS014");
										checkUnFinishedPurchaseInDB();
									}
								}
							}
						});
					}
					else
					{
						checkUnFinishedPurchaseInDB();
					}
				}
			});
		}
	}
	
	/**
	 * 处理还没有结束的异步任务
	 */
	public void disposeWhenFinished()
	{
		// Nulling the field after dispose sends later checkUnFinishedPurchase calls down the
		// stored-row path; checkState stays true, so isReady still answers true.
		if (isReady())
		{
			if (iabHelper != null)
			{
				iabHelper.disposeWhenFinished();
				iabHelper = null;
			}
		}
	}
	
	/**
	 * 获取Google支付Helper
	 * 
	 * @return
	 */
	public IabHelper getIabHelper()
	{
		return iabHelper;
	}
	
	/**
	 * 是否已经准备好
	 */
	public boolean isReady()
	{
		return checkState;
	}
	
	/**
	 * GoogleActivity回调
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Forwards a result from GooglePlayActivity only when requestCode matches the last
		// requestPurchase and the extras carry status "success"; the order fields come from the
		// extras, with appId from this helper. Any other result reports SubmitFailed and sends
		// nothing.
		if (isReady())
		{
			// 成功
			if (requestCode == currentRequestCode && resultCode == Activity.RESULT_CANCELED && data != null
					&& data.getStringExtra("status").equals("success"))
			{
				String orderId = data.getStringExtra("orderId");
				String signature = data.getStringExtra("signature");
				String orderData = data.getStringExtra("data");
				String curTime = data.getStringExtra("purchaseTime");
				
				ContentValues values = new ContentValues();
				values.put("appId", googleAppId);
				values.put("orderId", orderId);
				values.put("signature", signature);
				values.put("data", orderData);
				values.put("purchaseTime", curTime);
				
				sendPurchaseNotify(values, "orderId", orderId);
			}
			else
			{
				if (AGSHelper.onAGSDataSubmitCallback != null)
				{
					AGSHelper.onAGSDataSubmitCallback.onDataSubmit(AGSGlobal.AGSOperationCode.SubmitFailed.ordinal(), null);
				}
			}
		}
	}
	
	/**
	 * 请求支付
	 * 
	 * @param gameActivity
	 * @param sku
	 * @param orderId
	 * @param requestCode
	 */
	public void requestPurchase(final Activity gameActivity, final String sku, final String orderId, final int requestCode)
	{
		if (isReady())
		{
			// Saved synchronously before the launch so sendPurchaseNotify can read it back under
			// the same key when the server confirms the order.
			FileUtil.setSPString(gameActivity, "eglsOrderId", orderId);
			
			AGSHelper.getInstance().getFixedExecutorService().execute(new Runnable()
			{
				@Override
				public void run()
				{
					// Set before the activity starts so onActivityResult can match the returned
					// request code.
					currentRequestCode = requestCode;
					Intent intent = new Intent(gameActivity, GooglePlayActivity.class);
					
					Bundle data = new Bundle();
					data.putString("sku", sku);
					data.putString("orderId", orderId);
					data.putString("appId", googleAppId);
					data.putString("payKey", publicKey);
					data.putInt("requestCode", requestCode);
					
					intent.putExtras(data);
					gameActivity.startActivityForResult(intent, requestCode);
				}
			});
		}
	}
}
