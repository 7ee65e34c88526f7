// Stand-in for the haibin CalendarView library's com.haibin.calendarview.CalendarView (not
// available here), written from the calls in IndexFragment1 and recordFragment3. A plain View that
// draws a month grid (or one week, see CalendarLayout.shrink) with a title row "< yyyy年M月 >" and
// the weekday names (Sunday first). Taps on "<" / ">" or a horizontal fling move a month (a week
// when folded); a tap on the title folds/unfolds. Only days inside setRange can be selected.
// A tap on a day: out of range -> onCalendarOutOfRange; else the intercept listener is asked
// (true -> onCalendarInterceptClick(day, true) and no selection); else the day is selected and
// onCalendarSelect(day, true) is called. scrollToCalendarClick(y, m, d) moves to and selects the
// day and calls onCalendarSelect(day, false): the fragments do their own loading after calling it
// and reload only on isClick == true, so a programmatic move never loads twice. Dates outside the
// range are ignored there. Months are 1-based everywhere.
// Test-only hook: clickDay(year, month, day) does what a tap on that day's cell does.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Extends a plain View here, while the library's CalendarView is a FrameLayout that holds month
 * and week pagers.
 */
public class CalendarView extends View {

    public interface OnCalendarInterceptListener {
        boolean onCalendarIntercept(Calendar calendar);

        void onCalendarInterceptClick(Calendar calendar, boolean isClick);
    }

    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    private static final String[] WEEK_NAMES = {"日", "一", "二", "三", "四", "五", "六"};
    private static final int COLOR_ACCENT = 0xFF1E88E5;

    private final int curYear, curMonth, curDay;
    private int minKey = 19000101, maxKey = 20991231;
    private Calendar selected;
    // The shown month (or, folded, the shown week) is the one holding this day.
    private int anchorYear, anchorMonth, anchorDay;
    private boolean weekMode;
    private OnCalendarInterceptListener interceptListener;
    private OnCalendarSelectListener selectListener;

    private final float titleHeight, weekHeight, cellHeight;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;

    /**
     * The attrs are passed only to the View constructor, so calendar styling in layout XML has no
     * effect here, unlike the library, which reads attributes such as its colors, item height and
     * week start.
     */
    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        java.util.Calendar now = java.util.Calendar.getInstance();
        curYear = now.get(java.util.Calendar.YEAR);
        curMonth = now.get(java.util.Calendar.MONTH) + 1;
        curDay = now.get(java.util.Calendar.DAY_OF_MONTH);
        anchorYear = curYear;
        anchorMonth = curMonth;
        anchorDay = curDay;
        titleHeight = dp(44);
        weekHeight = dp(28);
        cellHeight = dp(44);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics()));
        circlePaint.setColor(COLOR_ACCENT);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    move(velocityX < 0 ? 1 : -1);
                    return true;
                }
                return false;
            }
        });
    }

    public int getCurYear() {
        return curYear;
    }

    public int getCurMonth() {
        return curMonth;
    }

    public int getCurDay() {
        return curDay;
    }

    public void setRange(int minYear, int minYearMonth, int minYearDay, int maxYear, int maxYearMonth, int maxYearDay) {
        minKey = minYear * 10000 + minYearMonth * 100 + minYearDay;
        maxKey = maxYear * 10000 + maxYearMonth * 100 + maxYearDay;
        if (selected != null && !inRange(selected)) {
            selected = null;
        }
        invalidate();
    }

    public void scrollToCalendarClick(int year, int month, int day) {
        Calendar calendar = day(year, month, day);
        if (!inRange(calendar)) {
            return;
        }
        select(calendar);
        if (selectListener != null) {
            selectListener.onCalendarSelect(calendar, false);
        }
    }

    public void setOnCalendarInterceptListener(OnCalendarInterceptListener listener) {
        interceptListener = listener;
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        selectListener = listener;
    }

    /** Test-only: the same as a user tap on the cell of that day (month 1-based). */
    public void clickDay(int year, int month, int day) {
        Calendar calendar = day(year, month, day);
        if (!inRange(calendar)) {
            if (selectListener != null) {
                selectListener.onCalendarOutOfRange(calendar);
            }
            return;
        }
        if (interceptListener != null && interceptListener.onCalendarIntercept(calendar)) {
            interceptListener.onCalendarInterceptClick(calendar, true);
            return;
        }
        select(calendar);
        if (selectListener != null) {
            selectListener.onCalendarSelect(calendar, true);
        }
    }

    void setWeekMode(boolean week) {
        if (week && selected != null) {
            anchorYear = selected.getYear();
            anchorMonth = selected.getMonth();
            anchorDay = selected.getDay();
        }
        if (weekMode != week) {
            weekMode = week;
            requestLayout();
        }
        invalidate();
    }

    private void select(Calendar calendar) {
        selected = calendar;
        anchorYear = calendar.getYear();
        anchorMonth = calendar.getMonth();
        anchorDay = calendar.getDay();
        requestLayout();
        invalidate();
    }

    private boolean inRange(Calendar calendar) {
        return calendar.key() >= minKey && calendar.key() <= maxKey;
    }

    /** Moves one month (one week when folded) forward (+1) or back (-1), not past the range. */
    private void move(int step) {
        java.util.Calendar c = jc(anchorYear, anchorMonth, weekMode ? anchorDay : 1);
        c.add(weekMode ? java.util.Calendar.DAY_OF_MONTH : java.util.Calendar.MONTH, weekMode ? 7 * step : step);
        Calendar[] cells = cells(c);
        if (cells[0].key() > maxKey || cells[cells.length - 1].key() < minKey) {
            return;
        }
        anchorYear = c.get(java.util.Calendar.YEAR);
        anchorMonth = c.get(java.util.Calendar.MONTH) + 1;
        anchorDay = c.get(java.util.Calendar.DAY_OF_MONTH);
        requestLayout();
        invalidate();
    }

    /** The days shown for the period holding the given day: whole weeks, Sunday first. */
    private Calendar[] cells(java.util.Calendar anchor) {
        java.util.Calendar start = (java.util.Calendar) anchor.clone();
        int count;
        if (weekMode) {
            count = 7;
        } else {
            start.set(java.util.Calendar.DAY_OF_MONTH, 1);
            int offset = start.get(java.util.Calendar.DAY_OF_WEEK) - 1;
            count = (int) Math.ceil((offset + start.getActualMaximum(java.util.Calendar.DAY_OF_MONTH)) / 7.0) * 7;
        }
        start.add(java.util.Calendar.DAY_OF_MONTH, -(start.get(java.util.Calendar.DAY_OF_WEEK) - 1));
        Calendar[] days = new Calendar[count];
        for (int i = 0; i < count; i++) {
            days[i] = day(start.get(java.util.Calendar.YEAR), start.get(java.util.Calendar.MONTH) + 1, start.get(java.util.Calendar.DAY_OF_MONTH));
            start.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }

    private Calendar[] shownCells() {
        return cells(jc(anchorYear, anchorMonth, anchorDay));
    }

    private void onTap(float x, float y) {
        performClick();
        float width = getWidth();
        if (y < titleHeight) {
            if (x < width / 6) {
                move(-1);
            } else if (x > width * 5 / 6) {
                move(1);
            } else {
                setWeekMode(!weekMode);
            }
            return;
        }
        if (y < titleHeight + weekHeight) {
            return;
        }
        Calendar[] cells = shownCells();
        int index = (int) ((y - titleHeight - weekHeight) / cellHeight) * 7 + Math.min(6, (int) (x / (width / 7)));
        if (index >= 0 && index < cells.length) {
            Calendar day = cells[index];
            clickDay(day.getYear(), day.getMonth(), day.getDay());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? (int) dp(320) : MeasureSpec.getSize(widthMeasureSpec);
        int rows = shownCells().length / 7;
        int height = (int) (titleHeight + weekHeight + rows * cellHeight) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float cellWidth = width / 7;
        float textOffset = (textPaint.descent() + textPaint.ascent()) / 2;

        textPaint.setColor(Color.DKGRAY);
        textPaint.setFakeBoldText(true);
        canvas.drawText("<", width / 12, titleHeight / 2 - textOffset, textPaint);
        canvas.drawText(">", width * 11 / 12, titleHeight / 2 - textOffset, textPaint);
        canvas.drawText(anchorYear + "年" + anchorMonth + "月", width / 2, titleHeight / 2 - textOffset, textPaint);
        textPaint.setFakeBoldText(false);
        textPaint.setColor(Color.GRAY);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK_NAMES[i], cellWidth * i + cellWidth / 2, titleHeight + weekHeight / 2 - textOffset, textPaint);
        }

        Calendar[] cells = shownCells();
        int todayKey = curYear * 10000 + curMonth * 100 + curDay;
        for (int i = 0; i < cells.length; i++) {
            Calendar day = cells[i];
            float cx = cellWidth * (i % 7) + cellWidth / 2;
            float cy = titleHeight + weekHeight + cellHeight * (i / 7) + cellHeight / 2;
            boolean isSelected = selected != null && selected.key() == day.key();
            if (isSelected) {
                canvas.drawCircle(cx, cy, Math.min(cellWidth, cellHeight) * 0.4f, circlePaint);
                textPaint.setColor(Color.WHITE);
            } else if (!inRange(day)) {
                textPaint.setColor(0xFFD0D0D0);
            } else if (day.key() == todayKey) {
                textPaint.setColor(COLOR_ACCENT);
            } else if (!weekMode && day.getMonth() != anchorMonth) {
                textPaint.setColor(0xFFAAAAAA);
            } else {
                textPaint.setColor(0xFF333333);
            }
            canvas.drawText(String.valueOf(day.getDay()), cx, cy - textOffset, textPaint);
        }
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /** A valid day (a java.util.Calendar round trip normalises overflowing values). */
    private static Calendar day(int year, int month, int day) {
        java.util.Calendar c = jc(year, month, day);
        return new Calendar(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1, c.get(java.util.Calendar.DAY_OF_MONTH));
    }

    private static java.util.Calendar jc(int year, int month, int day) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return c;
    }
}
