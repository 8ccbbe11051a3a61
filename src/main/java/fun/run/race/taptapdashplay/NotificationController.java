/*
 * Backs the engine's notification interface with AlarmManager broadcasts. Each alarm is a
 * PendingIntent whose request code is the slot index and whose intent comes from alarmIntent, so
 * scheduling the same slot again replaces that alarm's extras and time. The enabled flag gates
 * schedule only; cancelAll runs regardless of it.
 */
package fun.run.race.taptapdashplay;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dravitix.GameLog;
import com.dravitix.NotificationManager;

/**
 * Local notifications as alarms: schedule sets one under its slot's request code, cancelAll
 * cancels every slot. toggle switches enabled and cancels all alarms whenever it turns them off.
 */
public class NotificationController extends NotificationManager {

    public boolean enabled = true;
    public final Activity activity;
    /**
     * cancelAll walks request codes 0 to maxAlarms - 1, so a slot scheduled outside that range is
     * not reached by it.
     */
    public final int maxAlarms = 10;
    /**
     * Set whenever notifications are activated.
     */
    public boolean active = true;

    public NotificationController(Activity activity) {
        this.activity = activity;
        this.activate();
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void toggle() {
        if (this.enabled) {
            this.enabled = false;
            this.cancelAll();
        } else {
            this.enabled = true;
            this.activate();
        }

    }

    @Override
    public void activate() {
        active = true;
    }


    @Override
    public void schedule(int slotIndex, int delaySeconds, String message, String title) {
        // When disabled, new requests are dropped but alarms already set stay in place; toggle is
        // what clears them.
        if (!this.enabled) return;
        AlarmManager alarmManager = (AlarmManager) this.activity.getSystemService(Context.ALARM_SERVICE);
        Intent intent = alarmIntent().putExtra("title", title).putExtra("message", message);
        // The 1000L literal keeps the product long, so a delay of 3600 seconds fires at now plus
        // 3,600,000 ms without int overflow.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delaySeconds * 1000L,
                PendingIntent.getBroadcast(this.activity, slotIndex, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }

    /**
     * The alarm's intent, for this app's NotificationReceiver: cancelAll matches alarms by its
     * action, category, package and request code.
     */
    private Intent alarmIntent() {
        return new Intent("android.media.action.DISPLAY_NOTIFICATION").addCategory("android.intent.category.DEFAULT")
                .setPackage(this.activity.getPackageName());
    }

    @Override
    public void cancelAll() {
        AlarmManager alarmManager = (AlarmManager) this.activity.getSystemService(Context.ALARM_SERVICE);
        Intent intent = alarmIntent();
        for (int requestCode = 0; requestCode < maxAlarms; ++requestCode) {
            try {
                PendingIntent pendingIntent = PendingIntent.getBroadcast(this.activity, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                // PendingIntent matching ignores extras, so this finds the alarm that schedule set
                // for the same request code; a failure in one slot is logged and the loop moves
                // on.
                if (pendingIntent != null) {
                    alarmManager.cancel(pendingIntent);
                }
            } catch (Exception e) {
                GameLog.logValue(e);
            }
        }


    }
}
