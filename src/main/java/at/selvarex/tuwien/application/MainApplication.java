package at.selvarex.tuwien.application;

import android.app.Application;
import android.support.annotation.NonNull;

import org.solovyev.android.checkout.Billing;

/**
 * Holds the one Billing instance that every BillingActivity checks out from. The public key is a
 * placeholder: no key is made, so no purchase can be verified.
 */
public class MainApplication extends Application {

	private static MainApplication instance;

	private final Billing billing = new Billing(this, new Billing.DefaultConfiguration() {
		@NonNull
		@Override
		public String getPublicKey() {
			return "BILLING_PUBLIC_KEY_PLACEHOLDER";
		}
	});

	public MainApplication() {
		instance = this;
	}

	public static MainApplication get() {
		return instance;
	}

	public Billing getBilling() {
		return billing;
	}
}
