/*
 * Opens the privacy policy page with the device's default language code added to the address
 * fragment, and always reports true.
 */
package app.insets;

import androidx.appcompat.app.AppCompatActivity;

import com.dalnolor.library.singlesignon.UrlLauncher;

import java.util.Locale;

public class PrivacyPolicyOpener {
    public static boolean openPrivacyPolicy(AppCompatActivity activity) {
        String languageCode = Locale.getDefault().getLanguage();
        String url = "https://company.example/app-privacy-policy/#googtrans(" + languageCode + ")";
        UrlLauncher.openUrl(activity, url);
        return true;
    }
}
