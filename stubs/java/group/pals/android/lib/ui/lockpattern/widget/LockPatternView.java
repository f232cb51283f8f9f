// Stand-in for the lock-pattern library's (group.pals.android.lib.ui.lockpattern) LockPatternView:
// a small 3x3 pattern view with only what this app calls.
package group.pals.android.lib.ui.lockpattern.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots. Touching a dot starts a pattern, moving over further dots adds them (a dot
 * passed over between two chosen dots on a straight line is added too), lifting the finger reports
 * the pattern to the listener.
 */
public class LockPatternView extends View {

    /** One dot of the grid. There is one shared instance per position, so equal cells are the same object. */
    public static class Cell {
        private static final Cell[][] CELLS = new Cell[3][3];

        static {
            for (int r = 0; r < 3; r++) {
                for (int c = 0; c < 3; c++) {
                    CELLS[r][c] = new Cell(r, c);
                }
            }
        }

        private final int row;
        private final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public static Cell of(int row, int column) {
            if (row < 0 || row > 2 || column < 0 || column > 2) {
                throw new IllegalArgumentException("row and column must be in 0..2");
            }
            return CELLS[row][column];
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        @Override
        public String toString() {
            return "(r=" + row + ",c=" + column + ")";
        }
    }

    public enum DisplayMode {Correct, Animate, Wrong}

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    private static boolean sTouchVibrate = false;

    private final ArrayList<Cell> mPattern = new ArrayList<Cell>(9);
    private final boolean[][] mChosen = new boolean[3][3];
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener mListener;
    private DisplayMode mDisplayMode = DisplayMode.Correct;
    private boolean mInStealthMode = false;
    private boolean mTactileFeedback = false;
    private boolean mInProgress = false;
    private float mLastX = -1, mLastY = -1;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeCap(Paint.Cap.ROUND);
        setClickable(true);
    }

    public static void enableTouchVibrate(boolean enable) {
        sTouchVibrate = enable;
    }

    public void setOnPatternListener(OnPatternListener listener) {
        mListener = listener;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        mDisplayMode = displayMode;
        invalidate();
    }

    public DisplayMode getDisplayMode() {
        return mDisplayMode;
    }

    /** A copy of the current pattern. */
    public List<Cell> getPattern() {
        return new ArrayList<Cell>(mPattern);
    }

    public void setPattern(DisplayMode displayMode, List<Cell> pattern) {
        resetPattern();
        for (Cell cell : pattern) {
            mPattern.add(cell);
            mChosen[cell.getRow()][cell.getColumn()] = true;
        }
        setDisplayMode(displayMode);
    }

    public void clearPattern() {
        resetPattern();
        mDisplayMode = DisplayMode.Correct;
        invalidate();
    }

    public void setInStealthMode(boolean inStealthMode) {
        mInStealthMode = inStealthMode;
        invalidate();
    }

    public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
        mTactileFeedback = tactileFeedbackEnabled;
    }

    private void resetPattern() {
        mPattern.clear();
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                mChosen[r][c] = false;
            }
        }
        mInProgress = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        if (size == 0) {
            size = Math.max(getMeasuredWidth(), getMeasuredHeight());
        }
        setMeasuredDimension(size, size);
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column) {
        return getPaddingLeft() + column * cellWidth() + cellWidth() / 2f;
    }

    private float centerY(int row) {
        return getPaddingTop() + row * cellHeight() + cellHeight() / 2f;
    }

    /** The cell whose hit circle (70% of the cell) holds the point, or null. */
    private Cell cellAt(float x, float y) {
        float w = cellWidth(), h = cellHeight();
        if (w <= 0 || h <= 0) return null;
        int column = (int) ((x - getPaddingLeft()) / w);
        int row = (int) ((y - getPaddingTop()) / h);
        if (x < getPaddingLeft() || y < getPaddingTop() || column > 2 || row > 2) return null;
        float dx = x - centerX(column), dy = y - centerY(row);
        float radius = Math.min(w, h) * 0.35f;
        return dx * dx + dy * dy <= radius * radius ? Cell.of(row, column) : null;
    }

    private void addCell(Cell cell) {
        if (!mPattern.isEmpty()) {
            Cell last = mPattern.get(mPattern.size() - 1);
            int dRow = cell.getRow() - last.getRow();
            int dColumn = cell.getColumn() - last.getColumn();
            // A dot straight between the last and the new one is passed over: add it first.
            if (dRow % 2 == 0 && dColumn % 2 == 0) {
                int midRow = last.getRow() + dRow / 2;
                int midColumn = last.getColumn() + dColumn / 2;
                if (!mChosen[midRow][midColumn]) {
                    appendCell(Cell.of(midRow, midColumn));
                }
            }
        }
        appendCell(cell);
    }

    private void appendCell(Cell cell) {
        mChosen[cell.getRow()][cell.getColumn()] = true;
        mPattern.add(cell);
        if (mTactileFeedback || sTouchVibrate) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        if (mListener != null) {
            mListener.onPatternCellAdded(getPattern());
        }
    }

    private void handleMove(float x, float y) {
        Cell cell = cellAt(x, y);
        if (cell == null || mChosen[cell.getRow()][cell.getColumn()]) return;
        if (!mInProgress) {
            resetPattern();
            mInProgress = true;
            mDisplayMode = DisplayMode.Correct;
            if (mListener != null) {
                mListener.onPatternStart();
            }
        }
        addCell(cell);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                resetPattern();
                if (mListener != null) {
                    mListener.onPatternCleared();
                }
                handleMove(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getHistorySize(); i++) {
                    handleMove(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                handleMove(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                handleMove(event.getX(), event.getY());
                if (mInProgress && !mPattern.isEmpty()) {
                    mInProgress = false;
                    if (mListener != null) {
                        mListener.onPatternDetected(getPattern());
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                resetPattern();
                if (mListener != null) {
                    mListener.onPatternCleared();
                }
                break;
            default:
                return false;
        }
        mLastX = event.getX();
        mLastY = event.getY();
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = cellWidth(), h = cellHeight();
        if (w <= 0 || h <= 0) return;
        int pathColor = mDisplayMode == DisplayMode.Wrong ? Color.RED : Color.GREEN;
        boolean showPath = !mInStealthMode || mDisplayMode == DisplayMode.Wrong;
        if (showPath && !mPattern.isEmpty()) {
            mLinePaint.setColor(pathColor);
            mLinePaint.setStrokeWidth(Math.min(w, h) * 0.08f);
            for (int i = 1; i < mPattern.size(); i++) {
                Cell a = mPattern.get(i - 1), b = mPattern.get(i);
                canvas.drawLine(centerX(a.getColumn()), centerY(a.getRow()),
                        centerX(b.getColumn()), centerY(b.getRow()), mLinePaint);
            }
            if (mInProgress && mLastX >= 0) {
                Cell last = mPattern.get(mPattern.size() - 1);
                canvas.drawLine(centerX(last.getColumn()), centerY(last.getRow()), mLastX, mLastY, mLinePaint);
            }
        }
        float dot = Math.min(w, h) * 0.1f;
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                mDotPaint.setColor(showPath && mChosen[r][c] ? pathColor : Color.WHITE);
                canvas.drawCircle(centerX(c), centerY(r), mChosen[r][c] ? dot * 1.5f : dot, mDotPaint);
            }
        }
    }
}
