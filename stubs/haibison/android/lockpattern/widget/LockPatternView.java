/*
 * Draws the grid and tracks the drag more simply than the library's view: colours are fixed to
 * white, cyan, red and gray rather than taken from theme attributes, and Animate only tints the
 * path cyan where the library replays the pattern cell by cell.
 */
package haibison.android.lockpattern.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the LockPatternView of the haibison lock pattern library, which cannot be had:
 * own code, written from its callers (PatternFragment, PatternFragment2, PatternLocker). A 3x3
 * grid whose cells a drag connects.
 */
public class LockPatternView extends View {

    /** One dot of the 3x3 grid. */
    public static final class Cell {
        /**
         * Cells here are made with new and compared by value, while the library hands out one
         * shared Cell per position through Cell.of and reads it with getRow and getColumn.
         */
        public final int row;
        public final int column;

        public Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Cell && ((Cell) o).row == row && ((Cell) o).column == column;
        }

        @Override
        public int hashCode() {
            return row * 3 + column;
        }
    }

    public enum DisplayMode {
        Correct, Animate, Wrong
    }

    public interface OnPatternListener {
        /** The pattern was cleared. */
        void onPatternCleared();

        /** A pattern was started. */
        void onPatternStart();

        /** A pattern was drawn (the finger was lifted). */
        void onPatternDetected(List<Cell> pattern);

        /** A cell was added to the pattern being drawn. */
        void onPatternCellAdded(List<Cell> pattern);
    }

    private final List<Cell> pattern = new ArrayList<Cell>();
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DisplayMode displayMode = DisplayMode.Correct;
    private OnPatternListener listener;
    private ViewPager viewPager;
    private boolean inputEnabled = true;
    private boolean inStealthMode;
    private boolean tactileFeedbackEnabled = true;
    private boolean drawing;
    private float touchX, touchY;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** Clears the pattern. */
    public void clearPattern() {
        pattern.clear();
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    /** Disables input. */
    public void disableInput() {
        inputEnabled = false;
    }

    /** Enables input. */
    public void enableInput() {
        inputEnabled = true;
    }

    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
        invalidate();
    }

    public DisplayMode getDisplayMode() {
        return displayMode;
    }

    public List<Cell> getPattern() {
        return new ArrayList<Cell>(pattern);
    }

    public void setPattern(DisplayMode mode, List<Cell> cells) {
        pattern.clear();
        pattern.addAll(cells);
        setDisplayMode(mode);
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        tactileFeedbackEnabled = enabled;
    }

    public void setInStealthMode(boolean stealth) {
        inStealthMode = stealth;
        invalidate();
    }

    public void setOnPatternListener(OnPatternListener l) {
        listener = l;
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
    }

    private float centerX(int column) {
        return getWidth() * (column * 2 + 1) / 6f;
    }

    private float centerY(int row) {
        return getHeight() * (row * 2 + 1) / 6f;
    }

    /** The cell under (x, y) that the pattern does not hold yet, else null. */
    private Cell hitCell(float x, float y) {
        float radius = Math.min(getWidth(), getHeight()) / 8f;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                Cell cell = new Cell(row, column);
                if (Math.hypot(x - centerX(column), y - centerY(row)) <= radius && !pattern.contains(cell)) {
                    return cell;
                }
            }
        }
        return null;
    }

    /** Keeps the pager (and any parent) from taking the drag while a pattern is drawn. */
    private void holdParents(boolean hold) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(hold);
        }
        if (viewPager != null) {
            viewPager.requestDisallowInterceptTouchEvent(hold);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!inputEnabled || !isEnabled()) {
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            pattern.clear();
            displayMode = DisplayMode.Correct;
            drawing = true;
            holdParents(true);
            addHit();
            break;
        case MotionEvent.ACTION_MOVE:
            addHit();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            drawing = false;
            holdParents(false);
            if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                pattern.clear();
            }
            if (listener != null) {
                if (pattern.isEmpty()) {
                    listener.onPatternCleared();
                } else {
                    listener.onPatternDetected(getPattern());
                }
            }
            break;
        }
        invalidate();
        return true;
    }

    /**
     * Adds only the cell the touch point falls in; the library's view also adds a skipped cell
     * lying between the last cell and the new one, such as the middle of a row crossed in one
     * move.
     */
    private void addHit() {
        Cell cell = hitCell(touchX, touchY);
        if (cell == null) {
            return;
        }
        pattern.add(cell);
        if (tactileFeedbackEnabled) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        if (listener != null) {
            if (pattern.size() == 1) {
                listener.onPatternStart();
            }
            listener.onPatternCellAdded(getPattern());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int colour = displayMode == DisplayMode.Wrong ? Color.RED
                : displayMode == DisplayMode.Animate ? Color.CYAN : Color.WHITE;
        // Stealth mode hides the path, except to show a wrong one.
        boolean showPath = !inStealthMode || displayMode == DisplayMode.Wrong;
        float size = Math.min(getWidth(), getHeight());
        pathPaint.setColor(colour);
        pathPaint.setStrokeWidth(size / 30f);
        if (showPath && !pattern.isEmpty()) {
            for (int i = 1; i < pattern.size(); i++) {
                Cell from = pattern.get(i - 1), to = pattern.get(i);
                canvas.drawLine(centerX(from.column), centerY(from.row), centerX(to.column), centerY(to.row), pathPaint);
            }
            if (drawing) {
                Cell last = pattern.get(pattern.size() - 1);
                canvas.drawLine(centerX(last.column), centerY(last.row), touchX, touchY, pathPaint);
            }
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                boolean on = showPath && pattern.contains(new Cell(row, column));
                dotPaint.setColor(on ? colour : Color.GRAY);
                canvas.drawCircle(centerX(column), centerY(row), size / (on ? 14f : 24f), dotPaint);
            }
        }
    }
}
