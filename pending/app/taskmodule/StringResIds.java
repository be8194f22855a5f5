package app.taskmodule;

import com.dalnolor.zentaza.R;

public final class StringResIds {
   public static final int completeTaskMessage = R.string.tasks_complete_message;
   public static final int confirmLabel = android.R.string.ok;
   public static final int cancelLabel = android.R.string.cancel;
}
