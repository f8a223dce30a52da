/*
 * Robolectric test of GoogleIAP against PlayStoreBillingService, a local service that Robolectric
 * binds in place of the Play Store billing intent. The test checks four things in turn: that
 * binding succeeds, that a product list is synchronised, that a purchase opens the purchase screen
 * with the right SKU and request code, and that owned items can be consumed by SKU, by token or
 * all together.
 */
package com.selrorio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.PlayStoreBillingService;
import com.selrorio.aot.AOTActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingTest
{
	@Test
	public void productsAreSynchronisedBuyingOpensThePurchaseScreenAndOwnedItemsAreConsumed() throws Exception
	{
		AOTActivity activity = Robolectric.buildActivity(AOTActivity.class).setup().get();
		PlayStoreBillingService store = new PlayStoreBillingService(activity);
		// Robolectric hands the store to a bindService call whose intent equals this one, so the
		// action and package are the ones GoogleIAP is expected to bind with.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "InAppBillingService"), store);
		GoogleIAP iap = new GoogleIAP(activity);
		activity.GetLifeCycle().AddClient(iap);
		// The service connection is delivered through the main looper, so it is idled before IsOk
		// is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(iap.IsOk());

		List<Object> synchronised = new ArrayList<Object>();
		iap.SetSynchronizeCallback(synchronised::add);
		iap.SetProductList(new ArrayList<String>(Arrays.asList("coins", "gems")));
		iap.SynchronizeProducts();
		// details[1] holds the JSON of the second listed product, gems, so the callback's array
		// follows the order of the product list.
		Object[] details = (Object[]) synchronised.get(0);
		assertEquals("gems", new JSONObject((String) details[1]).getString("productId"));

		assertTrue(iap.BuyItem("coins"));
		ShadowActivity.IntentForResult purchaseScreen = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(PlayStoreBillingService.ACTION_PURCHASE, purchaseScreen.intent.getAction());
		assertEquals("coins", purchaseScreen.intent.getStringExtra("sku"));
		assertEquals(GoogleIAP.BUY_REQUEST, purchaseScreen.requestCode);
		// Opening the purchase screen does not make coins owned; only the store's records count as
		// owned items.
		assertEquals(0, iap.GetOwnedItems().length);
		assertFalse(iap.BuyItem(""));

		store.addOwnedPurchase("coins", "token-1");
		// Once coins is owned, a second purchase of it is refused.
		assertFalse(iap.BuyItem("coins"));
		store.addOwnedPurchase("gems", "token-2");
		store.addOwnedPurchase("keys", "token-3");
		assertArrayEquals(new String[] {"coins", "gems", "keys"}, iap.GetOwnedItems());
		assertFalse(iap.ConsumeItem("hats"));
		assertTrue(iap.ConsumeItem("coins"));
		// Consuming coins used up token-1, so consuming by that token afterwards fails.
		assertFalse(iap.ConsumeItemByToken("token-1"));
		assertArrayEquals(new String[] {"gems", "keys"}, iap.GetOwnedItems());
		assertTrue(iap.ConsumeAllItems());
		assertEquals(0, iap.GetOwnedItems().length);
	}
}
