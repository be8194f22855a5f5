package app.insets;

import androidx.appcompat.app.d_2;

import com.dalnolor.library.singlesignon.BrowserUtils;

import java.util.Locale;

public class PrivacyPolicyOpener {
    public static boolean openPrivacyPolicy(d_2 activity) {
        // The device language code, for example "de", is put into the URL fragment. The method
        // always returns true.
        String languageCode = Locale.getDefault().getLanguage();
        String url = "https://company.example/app-privacy-policy//#googtrans(" + languageCode + ")";
        BrowserUtils.openUrl(activity, url);
        return true;
    }
}
