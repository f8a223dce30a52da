/*
 * Stand-in for the Play Store's in-app billing service, which is not rebuilt: it answers unpaid.
 * A buy gives the store's purchase screen (a BUY_INTENT for the sku), where nobody pays, so no call
 * of it makes a purchase; only a test's own call to addOwnedPurchase puts an item among the
 * purchases, and consumePurchase consumes only an owned token.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class PlayStoreBillingService extends IInAppBillingService.Stub
{
	private static final int BILLING_RESPONSE_RESULT_OK = 0;
	private static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	private static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	/** The action of the store's purchase screen, which a buy intent opens with the sku as "sku". */
	public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";

	private final Context mContext;

	/** Purchase data by token. */
	private final Map<String, JSONObject> mOwned = new LinkedHashMap<String, JSONObject>();

	public PlayStoreBillingService(Context context)
	{
		mContext = context;
	}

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
		for (JSONObject purchase : mOwned.values())
		{
			if (sku.equals(purchase.optString("productId")))
				return response(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED);
		}
		Intent purchaseScreen = new Intent(ACTION_PURCHASE).setPackage("com.android.vending").putExtra("sku", sku);
		Bundle result = response(BILLING_RESPONSE_RESULT_OK);
		result.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, purchaseScreen,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
		return result;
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
