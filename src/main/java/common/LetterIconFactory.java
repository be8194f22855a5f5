package common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/** Draws an app icon from one letter: the letter in white on a square of the given colour. */
public class LetterIconFactory {

    private static final int SIZE = 96;
    private static final LetterIconFactory INSTANCE = new LetterIconFactory();

    public static LetterIconFactory getInstance() {
        return INSTANCE;
    }

    public Drawable create(String letter, int color) {
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(color);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(SIZE * 0.6f);
        paint.setTextAlign(Paint.Align.CENTER);
        Rect bounds = new Rect();
        paint.getTextBounds(letter, 0, letter.length(), bounds);
        canvas.drawText(letter, SIZE / 2f, SIZE / 2f + bounds.height() / 2f, paint);
        return new BitmapDrawable(null, bitmap);
    }
}
