/*
 * Adds in-app billing for a single premium product on top of the lock-screen check, and reports
 * ownership to subclasses through isPremium. onCreate starts the checkout, registers the purchase
 * flow and loads the inventory; the inventory callback reports whether the product is owned. A
 * later successful purchase reports true again. Billing screens return through onActivityResult,
 * which must forward them to the checkout for the purchase flow to finish.
 */
package at.selvarex.tuwien.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.Toast;

import at.selvarex.tuwien.R;
import at.selvarex.tuwien.application.MainApplication;

import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.BillingRequests;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.EmptyRequestListener;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.ProductTypes;
import org.solovyev.android.checkout.Purchase;

@SuppressLint("Registered")
public abstract class BillingActivity extends AuthenticateActivity {

	private static final String KEY_BILLING_PREMIUM = "at.selvarex.premium";

	/**
	 * Built at construction from the application's shared billing object; it is started in
	 * onCreate and stopped in onDestroy before super runs.
	 */
	private final ActivityCheckout mCheckout = Checkout.forActivity(this, MainApplication.get().getBilling());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mCheckout.start();
		mCheckout.createPurchaseFlow(new PurchaseListener());

		final Inventory inventory = mCheckout.makeInventory();
		inventory.load(Inventory.Request.create()
				// load current purchases
				.loadAllPurchases()
				.loadSkus(ProductTypes.IN_APP, KEY_BILLING_PREMIUM), new InventoryCallback());
	}

	@Override
	protected void onDestroy() {
		mCheckout.stop();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// super runs first, so AuthenticateActivity still handles its own credential request code.
		mCheckout.onActivityResult(requestCode, resultCode, data);
	}

	protected abstract void isPremium(boolean isPremium);

	public void purchasePremium() {
		mCheckout.whenReady(new Checkout.EmptyListener() {
			@Override
			public void onReady(@NonNull BillingRequests requests) {
				// Runs only once the billing service is ready; the null argument sends no extra
				// payload with the purchase.
				requests.purchase(ProductTypes.IN_APP, KEY_BILLING_PREMIUM, null, mCheckout.getPurchaseFlow());
			}
		});
	}

	private class InventoryCallback implements Inventory.Callback {
		@Override
		public void onLoaded(@NonNull Inventory.Products products) {
			final Inventory.Product product = products.get(ProductTypes.IN_APP);
			// Both true and false are reported, so a subclass always learns the state after the
			// inventory loads.
			if (product.isPurchased(KEY_BILLING_PREMIUM)) {
				isPremium(true);
			} else isPremium(false);
		}
	}

	private class PurchaseListener extends EmptyRequestListener<Purchase> {

		@Override
		public void onSuccess(@NonNull Purchase result) {
			Toast.makeText(BillingActivity.this, R.string.billing_success, Toast.LENGTH_LONG).show();
			isPremium(true);
		}

		@Override
		public void onError(int response, @NonNull Exception e) {
			// A failed purchase only shows a toast; the premium state stays as it was.
			Toast.makeText(BillingActivity.this, R.string.billing_error, Toast.LENGTH_LONG).show();
		}
	}
}
