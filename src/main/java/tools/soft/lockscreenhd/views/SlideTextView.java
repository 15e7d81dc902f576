/*
 * Draws a small arrow glyph followed by a text label and, once started, slides a mirrored
 * gray-to-light gradient across both so a light band sweeps along the text. initPaints builds both
 * paints and their shared shader. onMeasure derives the size and the text positions from density
 * and measured glyph widths. onDraw shifts the shader on each frame and schedules the next one.
 * Until setStart(true) is called, only the default view drawing happens.
 */
package tools.soft.lockscreenhd.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import tools.soft.lockscreenhd.R;

import app.helper.FontLoader;
import app.helper.UiUtils;

public class SlideTextView extends View {

    /**
     * Horizontal shader shift in pixels; it grows by 5 on each animated frame and is never reset.
     */
    private float slideOffset = 0f;

    private boolean started = false;
    private Paint textPaint;
    private Paint arrowPaint;
    private int textColor = 0xffffffff;
    private String text;
    private float density = 1f;
    private Matrix shaderMatrix = new Matrix();

    public SlideTextView(Context context) {
        this(context,null);
    }

    public SlideTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public SlideTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    /**
     * Both paints get the same shader instance, so the one local matrix set in onDraw moves the
     * band over the arrow and the text together. In edit mode the paints stay null and only the
     * label string is loaded.
     */
    private void initPaints() {
        text = getContext().getResources().getString(R.string.app_name);
        if (!isInEditMode()) {
            Typeface face = FontLoader.getTypeface(getContext(), "time_font.ttf");
            textPaint = new Paint();
            textPaint.setColor(textColor);
            textPaint.setFakeBoldText(true);
            textPaint.setAntiAlias(true);
            textPaint.setTypeface(face);
            density = getContext().getResources().getDisplayMetrics().density;
            // Sizes are in dp: at density 2.0 the text is 40 px and the arrow 70 px, with the
            // arrow squeezed to 40% width.
            textPaint.setTextSize(20f * density);

            Typeface dFace = FontLoader.getTypeface(getContext(), "lightfont.otf");
            arrowPaint = new Paint();
            arrowPaint.setColor(textColor);
            arrowPaint.setFakeBoldText(true);
            arrowPaint.setAntiAlias(true);
            arrowPaint.setTypeface(dFace);
            arrowPaint.setTextSize(35f * density);
            arrowPaint.setTextScaleX(0.4f);

            // Below level 11 no shader is attached, so both glyphs draw in the flat color and the
            // null checks in onDraw skip the matrix update.
            if (UiUtils.sdkVersion >= 11) {
                // The gradient spans 200 px and mirrors, so it repeats every 400 px: gray up to
                // 60% of the span, then fading to light at 200 px, which gives one light band per
                // 400 px.
                LinearGradient shader = new LinearGradient(0, 0, 200, 0, new int[]{
                        Color.argb(0xff, 0x74, 0x74, 0x74),
                        Color.argb(0xff, 0x74, 0x74, 0x74),
                        Color.argb(0xff, 0x74, 0x74, 0x74),
                        Color.argb(0xff, 0xf5, 0xf5, 0xf5)},
                        new float[]{0.0f, 0.3f, 0.6f, 1.0f},
                        Shader.TileMode.MIRROR);

                textPaint.setShader(shader);
                arrowPaint.setShader(shader);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isInEditMode() || !started) {
            super.onDraw(canvas);
            return;
        }
        // Together with invalidate() below, this keeps drawing on every frame while started; at 5
        // px per frame the band covers one 400 px period in 80 frames.
        slideOffset += 5f;

        if (started) {
            shaderMatrix.setTranslate(slideOffset, 0);
            invalidate();
        } else {
            shaderMatrix.setTranslate(0, 0);
        }

        if (textPaint.getShader() != null) {
            textPaint.getShader().setLocalMatrix(shaderMatrix);
        }
        if (arrowPaint.getShader() != null) {
            arrowPaint.getShader().setLocalMatrix(shaderMatrix);
        }

        canvas.drawText(">", 0, arrowY, arrowPaint);
        canvas.drawText(text, textX, textY, textPaint);
        super.onDraw(canvas);
    }

    float arrowY = 30f;
    float textY = 30f;
    float textX = 25f;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // These defaults apply when the paints are null, as in edit mode. Otherwise the width is
        // the text width plus 80 px, and the text starts after the arrow's measured width plus 5
        // dp.
        int desiredWidth = (int)(240f*density);
        int desiredHeight = (int)(65f*density);
        if (text != null && textPaint != null) {
            desiredWidth = (int) textPaint.measureText(text) + 80;
            arrowY = 22f*density;
            textY = 21f*density;
            textX = 5f*density + arrowPaint.measureText(">");
        }
        setMeasuredDimension((desiredWidth | MeasureSpec.EXACTLY),(desiredHeight | MeasureSpec.EXACTLY));

    }

    public void setStart(boolean value){
        this.started = value;
        invalidate();
        requestLayout();
    }

    public void setText(String value){
        this.text = value;
        invalidate();
        requestLayout();
    }

    public void setTextColor(int value) {
        this.textColor = value;
        textPaint.setColor(textColor);
        invalidate();
    }
}
