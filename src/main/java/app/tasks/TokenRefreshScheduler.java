/*
 * Keeps a token refreshed through a Handler loop. scheduleRefresh either requests a new token at
 * once or posts a refresh timed from the stored expiry; each fetch result then posts the next
 * refresh, and cancelRefresh removes the pending one. Handler() with no argument binds to the
 * current thread's Looper, so this object must be created on a thread that has one.
 */
package app.tasks;

import android.app.Application;
import android.os.Handler;

import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.firebase.model.KPFirebaseUser;

import java.util.Date;

public class TokenRefreshScheduler {
   final Application application;
   final Handler handler = new Handler();
   /**
    * The last refresh posted to the handler, which cancelRefresh removes; null when nothing is
    * pending.
    */
   Runnable pendingRefresh;

   public TokenRefreshScheduler(Application application) {
      this.application = application;
   }

   private boolean isRefreshDue() {
      long expiryTime = Utility.getFirebaseTokenExpiry(this.application);
      // An expiry of -1 is treated as unknown and forces a refresh, as does any current time at or
      // past the expiry.
      return expiryTime == -1L || System.currentTimeMillis() >= expiryTime;
   }

   private void onTokenFetched(String token, long expiryTime) {
      Runnable refresh;
      if (token == null) {
         // A failed fetch is retried after three minutes (180000 ms), but only while the user
         // still counts as a Firebase user; otherwise the loop ends with nothing posted.
         if (Utility.isFirebaseUser(this.application)) {
            refresh = () -> this.requestRefresh();
            this.handler.postDelayed(refresh, 180000L);
            StringBuilder message = new StringBuilder();
            message.append("Token fetch failed, rescheduled at ");
            message.append(new Date(System.currentTimeMillis() + 180000L));
            Utility.logVerbose(message.toString(), "RefreshTokenService");
         } else {
            Utility.logVerbose("No longer a firebase user stopping refresh", "RefreshTokenService");
            refresh = null;
         }
      } else {
         refresh = () -> this.requestRefresh();
         // refresh ten minutes before the token expires
         long delay = Math.max(0L, expiryTime - System.currentTimeMillis() - 600000L);
         this.handler.postDelayed(refresh, delay);
         StringBuilder message = new StringBuilder();
         message.append("Token fetch failed, rescheduled at ");
         message.append(new Date(System.currentTimeMillis() + delay));
         Utility.logVerbose(message.toString(), "RefreshTokenService");
      }

      // Stored for every outcome, including null, so cancelRefresh acts on the latest posting.
      this.pendingRefresh = refresh;
   }

   private void requestRefresh() {
      // The callback passes the fetched token and expiry back into onTokenFetched, which posts the
      // next refresh and so closes the loop.
      KPFirebaseUser.refreshToken(this.application, (token, expiryTime) -> this.onTokenFetched(token, expiryTime));
   }

   public void cancelRefresh() {
      Runnable refresh = this.pendingRefresh;
      if (refresh != null) {
         this.handler.removeCallbacks(refresh);
      }

      this.pendingRefresh = null;
   }

   public void scheduleRefresh() {
      // While the stored token is still valid, no fetch happens; the stored token and expiry go
      // straight to onTokenFetched to time the next refresh.
      if (this.isRefreshDue()) {
         this.requestRefresh();
      } else {
         this.onTokenFetched(Utility.getFirebaseToken(this.application), Utility.getFirebaseTokenExpiry(this.application));
      }

   }
}
