/*
 * Draws a thin bar whose length follows progress, with the percentage text at the bar's end.
 * setProgress clamps the value and triggers a redraw. onMeasure sets the height to one and a half
 * text sizes, while the width follows the parent's spec.
 */
package cn.ixvaren.edu.ytvc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 带百分比数字的横向进度条，进度范围 0-100
 */
public class NumberProgressBar extends View {

    private int progress;
    private Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        reachedPaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        textPaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        // 10sp converted to pixels with scaledDensity, so the text follows the user's font scale.
        textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Clamps to 0..100: -5 becomes 0 and 150 becomes 100.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                (int) (textPaint.getTextSize() * 1.5f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = progress + "%";
        float textWidth = textPaint.measureText(text);
        // Subtracting the text width leaves room for the label at 100%; with width 300, text width
        // 40 and progress 50 the bar ends at 130.
        float reachedEnd = (getWidth() - textWidth) * progress / 100f;
        float centerY = getHeight() / 2f;
        // A bar 4 pixels tall, centered vertically.
        canvas.drawRect(0, centerY - 2, reachedEnd, centerY + 2, reachedPaint);
        // Ascent is negative, so subtracting half of descent plus ascent centers the glyphs on
        // centerY.
        canvas.drawText(text, reachedEnd, centerY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
