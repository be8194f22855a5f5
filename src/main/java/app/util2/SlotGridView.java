package app.util2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * The weekly grid of the schedule screen drawn as one view: each row of the callbacks is a day,
 * drawn as a column, and each column of the callbacks is a half-hour slot, drawn as a row of
 * cells. A tap reports the cell under the finger.
 */
public class SlotGridView extends View {

    public interface SlotGridCallbacks {
        int getCellHeight();

        int getCellWidth();

        int getCellColor(int row, int column);

        void onCellClicked(int row, int column);
    }

    private final Paint paint = new Paint();
    private SlotGridCallbacks callbacks;

    public SlotGridView(Context context) {
        super(context);
        setClickable(true);
    }

    public void setAdapter(SlotGridCallbacks callbacks) {
        this.callbacks = callbacks;
        invalidate();
    }

    public void invalidateCell(int row, int column) {
        if (callbacks == null) {
            return;
        }
        int w = callbacks.getCellWidth();
        int h = callbacks.getCellHeight();
        invalidate(row * w, column * h, (row + 1) * w, (column + 1) * h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (callbacks == null) {
            return;
        }
        int w = callbacks.getCellWidth();
        int h = callbacks.getCellHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        for (int row = 0; row * w < getWidth(); row++) {
            for (int column = 0; column * h < getHeight(); column++) {
                paint.setColor(callbacks.getCellColor(row, column));
                // One pixel is left free on the right and bottom, so the cells show as a grid.
                canvas.drawRect(row * w, column * h, (row + 1) * w - 1, (column + 1) * h - 1, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (callbacks != null && event.getAction() == MotionEvent.ACTION_UP
                && callbacks.getCellWidth() > 0 && callbacks.getCellHeight() > 0) {
            int row = (int) (event.getX() / callbacks.getCellWidth());
            int column = (int) (event.getY() / callbacks.getCellHeight());
            callbacks.onCellClicked(row, column);
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
