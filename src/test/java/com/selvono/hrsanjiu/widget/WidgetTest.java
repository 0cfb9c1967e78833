/*
 * Robolectric tests that drive three widgets through their real views and touch events. The tests
 * cover a date-time picker dialog whose confirmed values are appended to the chosen list by its
 * callback, an edit text with a clear icon, and a flipper layout that slides its first child.
 */
package com.selvono.hrsanjiu.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.selvono.hrsanjiu.R;
import com.selvono.hrsanjiu.widget.calendar.WheelView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    /**
     * JUnit makes a new instance for each test method, so every test gets its own activity and an
     * empty chosen list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> chosen = new ArrayList<String>();

    private MyDateTimePickerDialog picker(String format, String init, String max, String min, int interval) {
        // The callback joins the numbers as they come, unpadded, so March 17 at 09:30 is recorded
        // as "2026-3-17 9:30".
        MyDateTimePickerDialog dialog = new MyDateTimePickerDialog(activity, format, init, max, min, interval,
                (year, month, day, hour, min1) -> chosen.add(year + "-" + month + "-" + day + " " + hour + ":" + min1));
        dialog.show();
        return dialog;
    }

    /** Drags the wheel by a number of items, as a finger would. */
    private static void turn(WheelView wheel, int items) {
        long now = SystemClock.uptimeMillis();
        // One wheel item is taken as twice the text size; dragging up by items times this step
        // advances the wheel by that many items.
        float step = wheel.TEXT_SIZE * 2;
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 500, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 500 - items * step, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 500 - items * step, 0));
    }

    @Test
    public void dateTimePickerHandsTheChosenValuesWithinItsBounds() {
        MyDateTimePickerDialog dateTime = picker("yyyy-MM-dd HH:mm", "2026-03-15 09:30", "2026-12-31 18:00",
                "2026-01-01 08:00", 0);
        turn((WheelView) dateTime.findViewById(R.id.day), 2);
        dateTime.findViewById(R.id.view_calendar_ok).performClick();
        // The day wheel started at 15 and was turned by 2, giving 17, while hour and minute keep
        // their initial 9:30.
        assertEquals("[2026-3-17 9:30]", chosen.toString());
        assertFalse(dateTime.isShowing());

        MyDateTimePickerDialog date = picker("yyyy-MM-dd", "2026-02-10", "2026-02-20", "2026-02-01", 0);
        assertEquals(View.GONE, date.findViewById(R.id.hour).getVisibility());
        // Day 10 plus 15 is 25, past the maximum of the 20th, so the picker shows a toast and the
        // confirmed day stays at 20.
        turn((WheelView) date.findViewById(R.id.day), 15);
        // The toast is posted to the main looper, so the looper is idled before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("超过最大设定时间值!", ShadowToast.getTextOfLatestToast());
        date.findViewById(R.id.view_calendar_ok).performClick();
        // Index 1 is used because the first dialog's result sits at index 0.
        assertEquals("2026-2-20 " , chosen.get(1).substring(0, 10));

        // With empty bounds and a 15-minute interval, the minute wheel steps 0, 15, 30, 45, so
        // turning it by one moves it from 30 to 45.
        MyDateTimePickerDialog time = picker("HH:mm", "09:20", "", "", 15);
        assertEquals(View.GONE, time.findViewById(R.id.year_layout).getVisibility());
        WheelView mins = (WheelView) time.findViewById(R.id.mins);
        assertEquals("the step above 20 minutes: 30", 2, mins.getCurrentItem());
        turn(mins, 1);
        time.findViewById(R.id.view_calendar_ok).performClick();
        assertTrue(chosen.get(2).endsWith(" 9:45"));
    }

    @Test
    public void clearIconEmptiesTheText() {
        ClearEditText edit = new ClearEditText(activity, null);
        activity.setContentView(edit, new FrameLayout.LayoutParams(400, 100));
        edit.setText("张三");
        // Idling runs layout, so getWidth is the 400 pixels set above.
        shadowOf(Looper.getMainLooper()).idle();
        long now = SystemClock.uptimeMillis();
        // The touch lands two pixels inside the right padding, where the clear icon is drawn.
        float x = edit.getWidth() - edit.getPaddingRight() - 2;
        edit.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 50, 0));
        edit.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 50, 0));
        assertEquals("", edit.getText().toString());
    }

    @Test
    public void flipperSlidesItsFirstChildAsideAndBack() {
        FlipperLayout root = new FlipperLayout(activity);
        View content = new View(activity);
        root.addView(content, new FrameLayout.LayoutParams(-1, -1));
        root.addView(new View(activity), new FrameLayout.LayoutParams(-1, -1));
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
        root.slideToLeft();
        // A second of looper time lets the slide animation run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The first slide moves the content right by 80% of the width, within one pixel; the
        // second call slides it back to zero.
        assertEquals(root.getWidth() * 0.8f, content.getTranslationX(), 1);
        root.slideToLeft();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, content.getTranslationX(), 0.01);
    }
}
