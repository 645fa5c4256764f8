package com.norratro.purchase;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import com.norratro.utils.android.AppLog;
import com.norratro.webapi.ApiRequestType;
import com.norratro.webapi.ApiResponse;
import com.norratro.webapi.ApiRunner;
import com.norratro.webapi.ItemGetInfoParser;
import com.norratro.webapi.ResultCode;

import java.util.HashMap;

/**
 * Buys an item (extras accessToken, serviceId, itemCode, and coinId and settlementType, which step
 * 1 passes on to the web purchase): reads the item's info from the server, then runs PurchaseTask
 * and does what its outcome asks.
 */
public class ItemInfoActivity extends PurchaseActivityBase {
	private static final HashMap<String, String> itemNames = new HashMap<String, String>();

	String itemCode;
	ItemGetInfoParser itemInfo;
	String coinBalance;
	PurchaseTask purchaseTask;
	boolean restartRequested = false;
	private ProgressBar progress;
	private final Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!initBase(savedInstanceState)) {
			finish();
			return;
		}
		setAccessToken(getIntent().getStringExtra("accessToken"));
		setServiceId(getIntent().getIntExtra("serviceId", -1));
		itemCode = getIntent().getStringExtra("itemCode");
		progress = new ProgressBar(this);
		setContentView(progress);

		new Thread(new Runnable() {
			public void run() {
				final ApiResponse result = ApiRunner.getItemInfo(getApplicationContext(), getAccessToken(), itemCode);
				handler.post(new Runnable() {
					public void run() {
						if (isClosing()) {
							return;
						}
						if (ResultCode.RESULT_OK == result.getResultCode()) {
							itemInfo = (ItemGetInfoParser) result.getResponseData();
							itemNames.put(itemCode, itemInfo.getItemName());
							startPurchase();
						} else {
							showApiError(result.getApiName(), result.getResultCode());
						}
					}
				});
			}
		}).start();
	}

	/** The name of an item whose info was read, or "". */
	static String getItemName(String itemCode) {
		final String name = itemNames.get(itemCode);
		return name == null ? "" : name;
	}

	void start() {
		progress.setVisibility(View.VISIBLE);
	}

	void startPurchase() {
		purchaseTask = new PurchaseTask(this);
		purchaseTask.executeTask();
	}

	/** The payment was completed: it is no longer in progress. */
	void notifyPaymentCompleted(String paymentId) {
		purchaseInProgress = false;
		AppLog.debug("notifyPaymentCompleted " + paymentId);
	}

	void notifyPurchaseFinished() {
		final Intent intent = new Intent();
		intent.putExtra("coinBalance", coinBalance);
		finishPurchase(intent, paymentId);
	}

	/** Buys coins for the item on the web purchase screen, which gets this screen's extras. */
	void showWebPurchase() {
		final Intent intent = new Intent(this, WebPurchaseActivity.class);
		intent.putExtras(getIntent());
		intent.putExtra("itemCoinQuantity", itemInfo.getCoinQuantity());
		intent.putExtra("itemId", itemInfo.getItemId());
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		setResult(resultCode, data);
		finish();
	}

	void showApiError(ApiRequestType api, ResultCode resultCode) {
		AppLog.debug("showApiError " + api + " " + resultCode);
		if (ResultCode.NETWORK_NOT_CONNECTED == resultCode) {
			PurchaseError.setLastError(PurchaseError.fromCommonError(CommonError.NETWORK_CONNECTION));
			showDialog(1001);
		} else {
			PurchaseError.setLastError(PurchaseError.fromCommonError(CommonError.GGEE_WEB_API_OTHER_ERROR));
			showDialog(1006);
		}
	}
}
