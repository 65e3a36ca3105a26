/*
 * Hosts every screen of the app as fragments, plus one WebView that fragments drive in code
 * through pluggable delegates. At startup it picks the login or menu screen depending on whether a
 * token is stored. If the language was just changed, it first loads a page with the new locale and
 * waits for that request before showing the menu. Premium status from the billing layer decides
 * whether an ad is loaded and shown. The fragments' showAdView and hideAdView requests are stored,
 * so they take effect whenever the ad view gets initialized.
 */
package at.selvarex.tuwien.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import at.selvarex.tuwien.R;
import at.selvarex.tuwien.content.tiss.favorites.Lecture;
import at.selvarex.tuwien.fragment.CalendarFragment;
import at.selvarex.tuwien.fragment.LectureFragment;
import at.selvarex.tuwien.fragment.LoginFragment;
import at.selvarex.tuwien.fragment.MenuFragment;
import at.selvarex.tuwien.fragment.PremiumFragment;
import at.selvarex.tuwien.fragment.TissFavoritesFragment;
import at.selvarex.tuwien.fragment.TissGradesFragment;
import at.selvarex.tuwien.fragment.TissMessagesFragment;
import at.selvarex.tuwien.service.serverinteraction.Logout;
import at.selvarex.tuwien.service.serverinteraction.WebViewHttpHelper;
import at.selvarex.tuwien.service.serverinteraction.ZidInfo;
import at.selvarex.tuwien.view.Elements;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import org.jsoup.nodes.Document;

public class MainActivity extends BillingActivity {


	private final static String TAG = "MainActivity";
	/**
	 * premium comes from isPremium. adViewInitialized turns true only once an ad load has started.
	 * showAd remembers the latest show or hide request, even one made before initialization.
	 */
	private boolean premium, adViewInitialized = false, showAd = true;

	public ViewGroup rootView;
	public WebView webView;

	private FrameLayout fragmentContainer;
	private FragmentManager fragmentManager;

	/**
	 * Delegates installed by the current fragment; when they are null, the WebView's callbacks
	 * fall back to default behaviour.
	 */
	BaseWebViewClient webViewClient;
	BaseJavascriptInterface javascriptInterface;

	private AdView adView;

	private MenuFragment menuFragment;
	private LoginFragment loginFragment;
	private PremiumFragment premiumFragment;
	private CalendarFragment calendarFragment;
	public TissFavoritesFragment tissFavoritesFragment;
	private TissGradesFragment tissGradesFragment;
	private TissMessagesFragment tissMessagesFragment;

	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Registering early lets the lock-screen cancelled dialog offer logout through this
		// activity.
		setActivityForAuthenticate(this);
		// With readAgain false, the XML defaults are written only if defaults have never been
		// applied, so user choices are kept.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

		rootView = findViewById(R.id.root);
		fragmentContainer = findViewById(R.id.fragment_container);
		webView = findViewById(R.id.webview);
		fragmentManager = getSupportFragmentManager();

		// Each fragment is created once per activity instance and reused on every navigation to
		// it; lecture screens are the exception and are built fresh.
		loginFragment = new LoginFragment();
		menuFragment = new MenuFragment();
		tissFavoritesFragment = new TissFavoritesFragment();
		tissGradesFragment = new TissGradesFragment();
		tissMessagesFragment = new TissMessagesFragment();
		premiumFragment = new PremiumFragment();
		calendarFragment = new CalendarFragment();

		adView = findViewById(R.id.adView);
		adView.setVisibility(View.GONE);

		configureWebView();

		if (new ZidInfo(this).isTokenSet()) {
			// The extra marks a restart after a language change; the request sends the locale to
			// the server before the menu appears.
			if (getIntent().getBooleanExtra("lang_changed", false)) {
				final ProgressDialog dialog = Elements.progressDialog(this, R.string.process_dialog_text, false, null);
				dialog.show();
				new WebViewHttpHelper(MainActivity.this, new WebViewHttpHelper.HttpHelperListener() {
					@Override
					public void OnHttpSuccess(Document result, boolean urlsMatch) {
						// The helper's callbacks are marshalled to the UI thread because dialog
						// and fragment changes must run there.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dialog.dismiss();
								goToMenu();
							}
						});
					}

					@Override
					public void OnHttpError(int type) {
						// Even on failure the user still reaches the menu; only a toast reports
						// that the language wasn't applied.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(MainActivity.this, R.string.language_change_error, Toast.LENGTH_LONG).show();
								dialog.dismiss();
								goToMenu();
							}
						});
					}
				}).connect("https://tiss.tuwien.ac.at/education/favorites.xhtml?locale=" + language, null, true);
			} else goToMenu();
		} else goToLogin();
	}

	@Override
	protected void isPremium(boolean isPremium) {
		Log.i(TAG, "Premium: " + isPremium);
		this.premium = isPremium;
		initializeAdView();
		if (premiumFragment != null) premiumFragment.setPremium(isPremium);
	}

	@Override
	public void onBackPressed() {
		// With nothing left on the fragment back stack, the activity itself goes back and clears
		// authentication, so the next launch asks for the lock screen again.
		if (fragmentManager.isDestroyed() || !(fragmentManager.getBackStackEntryCount() > 0)) {
			Log.i(TAG, "nothing on backstack, calling super");
			authenticated = false;
			super.onBackPressed();
		} else {
			Log.i(TAG, "popping backstack");
			try {
				fragmentManager.popBackStack();
			} catch (Exception e) {
				Log.e(TAG, "Could not pop backstack");
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// With the "show browser" preference on, the fragment container becomes slightly
		// transparent, so whatever lies behind it shows through.
		if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("preference_show_browser", false)) {
			fragmentContainer.setAlpha(0.8f);
		} else fragmentContainer.setAlpha(1.0f);
	}

	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return true;
	}

	public void showAdView() {
		showAd = true;
		// Visibility is changed only after the ad has been initialized for a non-premium user;
		// otherwise initializeAdView applies showAd later.
		if (adViewInitialized && !premium && adView != null) {
			adView.setVisibility(View.VISIBLE);
		}
	}

	public void hideAdView() {
		showAd = false;
		if (adViewInitialized && !premium && adView != null) {
			adView.setVisibility(View.GONE);
		}
	}

	public void goToLogin() {
		// Popping every entry, inclusive, means Back from the login screen leaves the activity
		// rather than returning into a logged-in screen.
		fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		setFragment(loginFragment, false);
	}

	public void goToMenu() {
		// Not added to the back stack, so the menu acts as the root screen.
		setFragment(menuFragment, false);
	}

	public void goToSettings() {
		startActivity(new Intent(this, SettingsActivity.class));
	}

	public void goToTissFavorites() {
		setFragment(tissFavoritesFragment, true);
	}

	public void goToTissGrades() {
		setFragment(tissGradesFragment, true);
	}

	public void goToTissMessages() {
		setFragment(tissMessagesFragment, true);
	}

	public void goToPremium() {
		setFragment(premiumFragment, true);
	}

	public void goToCalendar() {
		setFragment(calendarFragment, true);
	}

	public void goToLecture(Lecture lecture) {
		// Delegates with -1 as the tab argument.
		goToLecture(lecture, -1);
	}

	public void goToLecture(Lecture lecture, int tab) {
		LectureFragment fragment = new LectureFragment();
		fragment.setLecture(lecture);
		fragment.setTab(tab);
		setFragment(fragment, true);
	}

	/**
	 * Builds the screen from an id alone when no Lecture object is at hand.
	 */
	public void goToLecture(String lectureId) {
		LectureFragment fragment = new LectureFragment();
		fragment.setLectureId(lectureId);
		fragment.setTab(-1);
		setFragment(fragment, true);
	}

	public void logout() {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		new Logout(this) {
			@SuppressLint("ApplySharedPref")
			@Override
			protected void done() {
				// commit writes synchronously; switching security to "none" stops the lock-screen
				// check from running for the logged-out user.
				prefs.edit().putString("preference_security", "none").commit();
				MainActivity.this.goToLogin();
			}
		}.logout();
	}

	public void reLoginFailed() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only the dialog is posted to the UI thread; logout below runs on the calling
				// thread.
				Elements.alertDialog(MainActivity.this, R.string.login_dialog_relogin_error_title, R.string.login_dialog_relogin_error_description, null, null, Elements.BUTTON_NONE, R.string.dialog_positive_button_ok).show();
			}
		});
		logout();
	}

	/**
	 * Fragments call this to receive page-finished and request-interception events from the shared
	 * WebView.
	 */
	public void setWebViewClient(BaseWebViewClient webViewClient) {
		this.webViewClient = webViewClient;
	}

	public void setJavascriptInterface(BaseJavascriptInterface baseJavascriptInterface) {
		javascriptInterface = baseJavascriptInterface;
	}

	public interface BaseWebViewClient {
		void onPageFinished(WebView view, String url);

		WebResourceResponse shouldInterceptRequest(WebView view, String url);
	}

	public interface BaseJavascriptInterface {
		void processHTML(String html);
	}

	public void hideSoftKeyboard() {
		InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden through the focused view's window token; with no focused view,
		// nothing happens.
		if (getCurrentFocus() != null) {
			manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	private void initializeAdView() {
		// A non-premium user gets the SDK initialized and an ad requested each time this runs; the
		// ad is shown only if the last request was to show it.
		if (!premium) {
			adViewInitialized = true;
			MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));
			AdRequest adRequest = new AdRequest.Builder().build();
			if (adView != null) {
				adView.loadAd(adRequest);
				if (showAd) adView.setVisibility(View.VISIBLE);
				Log.i(TAG, "Ad loaded");
			}
		} else adView.setVisibility(View.GONE);
	}

	private void setFragment(Fragment fragment, boolean backstack) {
		if (backstack) {
			// Back-stack entries let onBackPressed pop back to the previous screen; without one,
			// the new fragment replaces the root.
			fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
		} else fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit();
	}

	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface", "ClickableViewAccessibility"})
	private void configureWebView() {
		webView.setWebChromeClient(new WebChromeClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setSupportMultipleWindows(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setAllowFileAccess(true);
		// Presents a desktop browser user agent to the servers.
		webView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 6.1; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/60.0.3112.90 Safari/537.36");
		// Returning true consumes every touch, so the user can't interact with the page; only code
		// drives it.
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// From API 21, third-party cookies must be enabled per WebView; older versions only get
		// global cookie acceptance.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		else CookieManager.getInstance().setAcceptCookie(true);

		webView.setWebViewClient(new MainWebViewClient());
		// Page scripts reach MainJavaScriptInterface under the name "Android", for example by
		// calling Android.processHTML(html).
		webView.addJavascriptInterface(new MainJavaScriptInterface(), "Android");
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Log.i(TAG, "Download started!");
				// Downloads aren't handled inside the WebView; the URL is handed to whichever app
				// opens ACTION_VIEW for it.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			}
		});
	}

	class MainWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			if (webViewClient != null) webViewClient.onPageFinished(view, url);
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			// Returning null lets the WebView load the request normally.
			return webViewClient != null ? webViewClient.shouldInterceptRequest(view, url) : null;
		}
	}

	class MainJavaScriptInterface {
		@JavascriptInterface
		public void processHTML(String html) {
			// The WebView invokes JavaScript interface methods on a background thread, not the UI
			// thread, so the delegate must not touch views directly.
			javascriptInterface.processHTML(html);
		}
	}
}
