/*
 * Builds the navigation directions that leave the tasks screen. toNewTaskFragment returns a
 * mutable ActionToNewTaskFragment whose chained setters fill a private map; the navigation
 * component then reads its action id and gets the map as a Bundle through getArguments. actionOnly
 * returns directions that carry only an action id.
 */
package com.dalnolor.zentaza.tasks.parent.home;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import java.util.HashMap;

import com.dalnolor.zentaza.R;

public class ActionTasksFragmentDirections {
  @NonNull
  public static ActionToNewTaskFragment toNewTaskFragment() {
    return new ActionToNewTaskFragment();
  }

  @NonNull
  public static NavDirections actionOnly() {
    // ActionOnlyNavDirections supplies an empty argument Bundle, so this action passes no data.
    return new ActionOnlyNavDirections(R.id.action_tasksFragment_to_settingsFragment);
  }

  public static class ActionToNewTaskFragment implements NavDirections {
    /**
     * Holds only values passed to the setters, autoboxed to Long. A missing key is how
     * getArguments tells an unset value from one set on purpose, so defaults are never stored
     * here.
     */
    private final HashMap arguments = new HashMap();

    /**
     * Private, so instances come only from toNewTaskFragment.
     */
    private ActionToNewTaskFragment() {
    }

    @NonNull
    public ActionToNewTaskFragment setTaskId(long taskId) {
      // Returns this so calls chain, e.g. toNewTaskFragment().setTaskId(5).setZentaZaUserId(9); a
      // second call overwrites the first value.
      this.arguments.put("taskId", taskId);
      return this;
    }

    @NonNull
    public ActionToNewTaskFragment setZentaZaUserId(long zentaZaUserId) {
      this.arguments.put("zentaZaUserId", zentaZaUserId);
      return this;
    }

    @Override
    @NonNull
    public Bundle getArguments() {
      // The Bundle always carries both keys: taskId defaults to -1 and zentaZaUserId to 0 when
      // their setter was never called.
      Bundle __result = new Bundle();
      if (arguments.containsKey("taskId")) {
        long taskId = (long) arguments.get("taskId");
        __result.putLong("taskId", taskId);
      } else {
        __result.putLong("taskId", -1L);
      }
      if (arguments.containsKey("zentaZaUserId")) {
        long zentaZaUserId = (long) arguments.get("zentaZaUserId");
        __result.putLong("zentaZaUserId", zentaZaUserId);
      } else {
        __result.putLong("zentaZaUserId", 0L);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_tasksFragment_to_taskFragment;
    }

    public long getTaskId() {
      // Reads the raw map, not the Bundle defaults: unboxing a missing value throws
      // NullPointerException, so setTaskId must come first. The same holds for getZentaZaUserId,
      // hashCode and toString.
      return (long) arguments.get("taskId");
    }

    public long getZentaZaUserId() {
      return (long) arguments.get("zentaZaUserId");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
        return true;
      }
      if (object == null || getClass() != object.getClass()) {
        return false;
      }
      ActionToNewTaskFragment that = (ActionToNewTaskFragment) object;
      // Presence of each key is compared before its value, so two directions differ when only one
      // of them had the setter called.
      if (arguments.containsKey("taskId") != that.arguments.containsKey("taskId")) {
        return false;
      }
      if (getTaskId() != that.getTaskId()) {
        return false;
      }
      if (arguments.containsKey("zentaZaUserId") != that.arguments.containsKey("zentaZaUserId")) {
        return false;
      }
      if (getZentaZaUserId() != that.getZentaZaUserId()) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // Folds each 64-bit value into an int by XOR of its high and low halves, as Long.hashCode
      // does, then combines the fields with the usual 31 multiplier.
      result = 31 * result + (int)(getTaskId() ^ (getTaskId() >>> 32));
      result = 31 * result + (int)(getZentaZaUserId() ^ (getZentaZaUserId() >>> 32));
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionTasksFragmentToNewTaskFragment(actionId=" + getActionId() + "){"
          + "taskId=" + getTaskId()
          + ", zentaZaUserId=" + getZentaZaUserId()
          + "}";
    }
  }
}
