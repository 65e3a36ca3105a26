// Stand-in support, not app code: tells Robolectric which classes to leave outside its sandbox so
// that the WebView stand-in (ShadowHtmlUnitWebView, HtmlUnit) and the stand-in server can run.
package stubs.webview;

import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

/** Listed in META-INF/services/org.robolectric.config.AndroidConfigurer. */
public class HostClassesConfigurer extends AndroidConfigurer {

    public HostClassesConfigurer(ShadowProviders shadowProviders) {
        super(shadowProviders);
    }

    @Override
    public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
        super.configure(builder, interceptors);
        // The android jar carries 22 old org.apache.http classes; HtmlUnit needs the real library.
        builder.doNotAcquirePackage("org.apache.http.");
        // The stand-in server runs once per JVM and shares its state with every sandbox.
        builder.doNotAcquirePackage("stubs.server.");
    }
}
