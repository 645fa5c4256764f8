package com.norratro.purchase;

import android.content.Intent;
import android.os.Bundle;

/**
 * Charges coins: opens the purchase session (extras accessToken, serviceId), starts
 * WebPurchaseActivity with its extras, and hands its result back.
 */
public class ChargeCoinActivity extends PurchaseActivityBase {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAccessToken(getIntent().getStringExtra("accessToken"));
		setServiceId(getIntent().getIntExtra("serviceId", -1));
		startActivityForResult(new Intent(this, WebPurchaseActivity.class).putExtras(getIntent()), 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		setResult(resultCode, data);
		finish();
	}
}
