/*
 * Stand-in for the Play Store's in-app billing service, which is not rebuilt: it answers unpaid.
 * No purchase is ever made through it (getBuyIntent gives no buy intent); only a test's own call to
 * addOwnedPurchase puts an item among the purchases, and consumePurchase consumes only an owned
 * token.
 */
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class PlayStoreBillingService extends IInAppBillingService.Stub
{
	private static final int BILLING_RESPONSE_RESULT_OK = 0;
	private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	private static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	/** Purchase data by token. */
	private final Map<String, JSONObject> mOwned = new LinkedHashMap<String, JSONObject>();

	public void addOwnedPurchase(String sku, String token) throws JSONException
	{
		mOwned.put(token, new JSONObject().put("productId", sku).put("purchaseToken", token));
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
	{
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST"))
		{
			try
			{
				details.add(new JSONObject().put("productId", sku).put("type", type).toString());
			}
			catch (JSONException e)
			{
				throw new IllegalArgumentException(e);
			}
		}
		Bundle result = response(BILLING_RESPONSE_RESULT_OK);
		result.putStringArrayList("DETAILS_LIST", details);
		return result;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		return response(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
	{
		ArrayList<String> items = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>();
		for (JSONObject purchase : mOwned.values())
		{
			items.add(purchase.optString("productId"));
			data.add(purchase.toString());
		}
		Bundle result = response(BILLING_RESPONSE_RESULT_OK);
		result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
		result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		return result;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
	{
		return mOwned.remove(purchaseToken) != null ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
	}

	private static Bundle response(int code)
	{
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", code);
		return result;
	}
}
