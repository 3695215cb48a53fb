/*
 * Draws a live voice-level display in one of two modes chosen by displayMode: mode 1 scrolls a row
 * of rectangles whose height follows the volume, any other mode draws a centre bar with twenty
 * layered sine waves. setVolume only raises targetAmplitude; each frame, updateWavePhase or
 * updateScrollOffset moves currentAmplitude toward it and then lets it decay to a floor of 10.
 * onDraw always ends by scheduling the next frame, so the view repaints without stopping, every 30
 * ms in mode 1 and 90 ms otherwise.
 */
package com.dordetia.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.dordetia.activity.res.AttrStyleables;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class VoiceLineView extends View {
    private static final int OFFSET = 0;
    private static final int MIN_LEVEL = 1;
    private int barColor = Color.BLACK;// 动态条的颜色
    private int waveColor = Color.BLACK;// 波形线颜色
    private float barStrokeWidth = 4;// 动态条宽度
    /**
     * Together with maxVolume this sets the volume threshold in setVolume: volumes at or below
     * sensitivity * maxVolume / 25 are ignored.
     */
    private int sensitivity = 4;// 灵敏度与声音大小相关,声音越大值越大
    private float maxVolume = 100;
    private float wavePhase = 0;
    private boolean volumeRising = false;
    private Paint barPaint;
    private Paint wavePaint;
    private float waveAmplitude = 1;// 当前x位置的波形振幅
    /**
     * 10 is the resting amplitude; the decay code clamps to it and drawRects treats exactly 10 as
     * silence.
     */
    private float currentAmplitude = 10;// 波形最小值
    private int waveStep = 1;
    private float targetAmplitude = 1;
    private int displayMode;
    /**
     * Grows by 6 px per rectangle frame and is used both to translate the canvas and to decide
     * when a new rectangle is added.
     */
    private long scrollOffset = 50;
    private float rectWidth = 25;
    private float rectGap = 5;
    private float rectHeight = 4;
    private List<Rect> rectList;
    /**
     * Created only outside mode 1, so drawWave must not run in mode 1.
     */
    List<Path> wavePaths = null;

    public VoiceLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public VoiceLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    /**
     * Mode 1 reads only the rectangle sizes; the other mode reads the bar settings and builds the
     * twenty paths, so which fields hold values depends on displayMode.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        final TypedArray attributes = context.obtainStyledAttributes(attrs,
                AttrStyleables.voiceView);
        displayMode = attributes.getInt(7, 0);
        waveColor = attributes.getColor(2, Color.BLACK);
        maxVolume = attributes.getFloat(6, 100.0f);
        sensitivity = attributes.getInt(8, 4);
        if (displayMode == 1) {
            rectWidth = attributes.getDimension(3, 25);
            rectGap = attributes.getDimension(4, 5);
            rectHeight = attributes.getDimension(5, 4);
        } else {
            barColor = attributes.getColor(0, Color.BLACK);
            barStrokeWidth = attributes.getDimension(1, 4);
            waveStep = attributes.getInt(9, 1);
            wavePaths = new ArrayList<Path>(20);
            for (int i = 0; i < 20; i++) {
                wavePaths.add(new Path());
            }
        }
        attributes.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        System.currentTimeMillis();
        if (displayMode == 1) {
            drawRects(canvas);
        } else {
            drawBar(canvas);
            drawWave(canvas);
        }
        scheduleRedraw();
    }

    private void drawBar(Canvas canvas) {
        if (barPaint == null) {
            barPaint = new Paint();
            barPaint.setColor(barColor);
            barPaint.setAntiAlias(true);
        }
        canvas.save();
        canvas.drawRect(OFFSET, getHeight() / 2 - barStrokeWidth / 2,
                getWidth(), getHeight() / 2 + barStrokeWidth / 2, barPaint);
        canvas.restore();
    }

    private void drawWave(Canvas canvas) {
        updateWavePhase();
        if (wavePaint == null) {
            wavePaint = new Paint();
            wavePaint.setColor(waveColor);
            wavePaint.setAntiAlias(true);
            wavePaint.setStyle(Paint.Style.STROKE);
            wavePaint.setStrokeWidth(2f);
        }
        canvas.save();
        int middle = getHeight() / 2;
        for (int i = 0; i < wavePaths.size(); i++) {
            wavePaths.get(i).reset();
            wavePaths.get(i).moveTo(OFFSET, getHeight() / 2);
        }
        float w = getWidth() - 1.0f;
        // The envelope 4A(x/W)(1 - x/W) is zero at both edges and peaks at currentAmplitude in the
        // middle; with width 400 and amplitude 50, x = 100 gives 4*50*0.25*0.75 = 37.5.
        for (float x = w; x >= OFFSET; x -= waveStep) {
            // 抛物线包络，中间振幅最大
            waveAmplitude = currentAmplitude * 4 * x / getWidth() - currentAmplitude * 4
                    * x * x / getWidth() / getWidth();
            for (int n = 1; n <= wavePaths.size(); n++) {
                // Each path n lags by 1.22^n degrees, so the twenty curves fan out slightly;
                // wavePhase, in radians, moves them all 1.5 per frame.
                float y = (float) Math.sin((x - Math.pow(1.22, n)) * Math.PI / 180 - wavePhase) * waveAmplitude;
                // Path n is scaled by (2n - 15)/20 of the sine value: -0.65 for n = 1, 0 near n =
                // 7.5 and 1.25 for n = 20, giving mirrored curves of varying height.
                wavePaths.get(n - 1).lineTo(x, n * 2 * y / wavePaths.size() - y * 15 / wavePaths.size() + middle);
            }
        }
        for (int i = 0; i < wavePaths.size(); i++) {
            if (i == wavePaths.size() - 1) {
                wavePaint.setAlpha(255);
            } else {
                // Alpha rises as i * 130 / 20, so path 0 gets alpha 0 and is skipped, and the last
                // path is drawn fully opaque.
                wavePaint.setAlpha(i * 130 / wavePaths.size());
            }
            if (wavePaint.getAlpha() > 0) {
                canvas.drawPath(wavePaths.get(i), wavePaint);
            }
        }
        canvas.restore();
    }

    private void drawRects(Canvas canvas) {
        if (wavePaint == null) {
            wavePaint = new Paint();
            wavePaint.setColor(waveColor);
            wavePaint.setAntiAlias(true);
            wavePaint.setStyle(Paint.Style.FILL);
            wavePaint.setStrokeWidth(2f);
        }
        if (rectList == null) {
            rectList = new LinkedList<Rect>();
        }
        int w = (int) (rectGap + rectWidth);
        // Since scrollOffset steps by 6, the remainder falls below 6 about once per rectGap +
        // rectWidth pixels; with the defaults 25 + 5 = 30 and start 50, the first rectangle
        // appears at offset 62.
        if (scrollOffset % w < 6) {
            // Positions are in untranslated coordinates so that, after translate(scrollOffset),
            // the new rectangle starts just left of the view: at offset 62, left -95 and right -70
            // become -33 and -8.
            int left = (int) (-rectWidth - 10 - scrollOffset + scrollOffset % w);
            int top = (int) (getHeight() / 2 - rectHeight / 2 - (currentAmplitude == 10 ? OFFSET : currentAmplitude / 2));
            int right = (int) (-10 - scrollOffset + scrollOffset % w);
            int bottom = (int) (getHeight() / 2 + rectHeight / 2 + (currentAmplitude == 10 ? OFFSET : currentAmplitude / 2));
            Rect r = new Rect(left, top, right, bottom);
            // Keeps about one screen width of rectangles plus two; the oldest one, the rightmost
            // on screen, is dropped first.
            if (rectList.size() > getWidth() / (rectGap + rectWidth) + 2) {
                rectList.remove(0);
            }
            rectList.add(r);
        }
        // Translating by the growing offset moves every stored rectangle 6 px right per frame
        // without changing their stored coordinates.
        canvas.translate(scrollOffset, 0);
        for (int i = rectList.size() - 1; i >= OFFSET; i--) {
            canvas.drawRect(rectList.get(i), wavePaint);
        }
        updateScrollOffset();
    }

    /**
     * 根据音量获取波动高低值
     *
     * @param volume
     */
    public void setVolume(int volume) {
        // Example: sensitivity 4, maxVolume 100 and height 200 give a threshold of 16, and volume
        // 50 sets targetAmplitude to 200*50/2/100 = 50.
        if (volume > (float) sensitivity * maxVolume / 25f) {
            volumeRising = true;
            targetAmplitude = getHeight() * volume / 2 / maxVolume;
        }
    }

    private void updateWavePhase() {
        wavePhase += 1.5;
        // Amplitude climbs by height/30 per frame while below target; once it reaches the target,
        // volumeRising clears and it falls by height/30, or height/60 when under height/30, down
        // to 10. Height 300 gives steps of 10.
        if (currentAmplitude < targetAmplitude && volumeRising) {
            currentAmplitude += getHeight() / 30;
        } else {
            volumeRising = false;
            if (currentAmplitude <= 10) {
                currentAmplitude = 10;
            } else if (currentAmplitude < getHeight() / 30) {
                currentAmplitude -= getHeight() / 60;
            } else {
                currentAmplitude -= getHeight() / 30;
            }
        }
    }

    private void updateScrollOffset() {
        // The rectangle mode uses the same rise-and-decay rule as updateWavePhase and also
        // advances the scroll by 6 px per frame.
        scrollOffset += 6;
        if (currentAmplitude < targetAmplitude && volumeRising) {
            currentAmplitude += getHeight() / 30;
        } else {
            volumeRising = false;
            if (currentAmplitude <= 10) {
                currentAmplitude = 10;
            } else if (currentAmplitude < getHeight() / 30) {
                currentAmplitude -= getHeight() / 60;
            } else {
                currentAmplitude -= getHeight() / 30;
            }
        }
    }

    /**
     * Called at the end of every onDraw, this keeps the animation running as long as the view is
     * drawn.
     */
    public void scheduleRedraw() {
        if (displayMode == 1) {
            postInvalidateDelayed(30);
        } else {
            postInvalidateDelayed(90);
        }
    }
}
