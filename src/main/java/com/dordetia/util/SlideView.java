/*
 * Draws a slide-to-trigger control: a text label with a moving grey-to-white shimmer and a slider
 * bitmap that the user drags to the left. A Handler message loop repaints the shimmer every 50 ms
 * while the view is attached and no finger is down. onTouchEvent tracks the drag and its speed,
 * then hands off to animateSlide, which either snaps the slider back or carries it to the left
 * end. At the left end SlideListener is told through onSlideTriggered or onSlideFinished, and
 * slideCompleted stops onDraw from drawing the text and slider.
 */
package com.dordetia.util;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.dordetia.activity.R;
import com.dordetia.activity.res.AttrStyleables;

public class SlideView extends View {

    // 滑块距离左边、顶部的距离
    private int sliderMarginLeft, sliderMarginTop;
    // 滑块图片和大小位置
    private Bitmap sliderBitmap;
    private int sliderIconResId;
    private Rect sliderRect;
    // 挂断背景图片
    private Bitmap endCallBitmap;

    /**
     * Each message 1 shifts the shader's local matrix, repaints and posts the next message 1, so
     * exactly one pending message keeps the shimmer going; removeMessages(1) is what stops it.
     */
    private Handler animHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // With density 2 the shader moves 10 px per 50 ms tick, about 200 px per second,
                // until the offset passes slidableLength.
                case 1:
                    // 渐变位移
                    sliderMatrix.setTranslate(animOffset, 0);
                    gradientShader.setLocalMatrix(sliderMatrix);
                    invalidate();
                    // 刷新位移距离
                    animOffset += 5 * density;
                    // 如果位移距离超过可滑动距离，回到滑块位置
                    if (animOffset > slidableLength) {
                        // Wrapping to 0 restarts the shimmer at the left edge of the text.
                        animOffset = 0;
                    }
                    // 刷新位移任务
                    animHandler.sendEmptyMessageDelayed(1, 50);
                    break;
            }
        }
    };

    // 渐变色
    private int[] gradientColors;
    private LinearGradient gradientShader;

    // 位移矩阵
    private Matrix sliderMatrix;
    // 位移距离
    private int animOffset;

    // 字符串画笔，动画执行器
    private Paint textPaint;
    private ValueAnimator slideAnimator;

    // 滑动监听器
    private SlideListener slideListener;
    private String sliderText;
    private Boolean slideCompleted = false;
    // 速度追踪器
    private VelocityTracker velocityTracker;
    private int maxFlingVelocity;
    // 插值器
    private Interpolator interpolator;
    // 有效滑动速度
    private float effectiveVelocity;
    // 有效滑动长度
    private int effectiveLength;
    // 可滑动长度，文字大小，字体距离左边，顶部距离，密度
    private int slidableLength, textSize, textMarginLeft, textMarginTop;
    private float density;

    /**
     * 滑动监听器
     */
    public interface SlideListener {
        // 已触发滑动
        public void onSlideTriggered();

        // 已滑完
        public void onSlideFinished();
    }

    /**
     * 设置滑动监听器
     *
     * @param listener 滑动监听器
     */
    public void setSlideListener(SlideListener listener) {
        this.slideListener = listener;
    }

    /**
     * Only this two-argument constructor exists, so the view is built from layout XML; styled
     * attribute indexes 0 to 9 are read in order and missing ones fall back to dimension
     * resources.
     */
    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        interpolator = new AccelerateDecelerateInterpolator();
        density = getResources().getDisplayMetrics().density;
        setClickable(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
        Matrix matrix = new Matrix();
        // Both bitmaps are shrunk to 65% here, so sliderRect and drawing use the scaled sizes, not
        // the resource sizes.
        matrix.postScale(0.65f, 0.65f);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AttrStyleables.SlideView);
        sliderText = typedArray.getString(0);
        textSize = typedArray.getDimensionPixelSize(1, getResources().getDimensionPixelSize(R.dimen.mask_text_size));
        textMarginLeft = typedArray.getDimensionPixelSize(2, getResources().getDimensionPixelSize(R.dimen.mask_text_margin_left));
        textMarginTop = typedArray.getDimensionPixelSize(3, getResources().getDimensionPixelSize(R.dimen.mask_text_margin_top));
        sliderIconResId = typedArray.getResourceId(4, R.drawable.ic_launcher);
        sliderMarginLeft = typedArray.getDimensionPixelSize(5, getResources().getDimensionPixelSize(R.dimen.slider_margin_left));
        sliderMarginTop = typedArray.getDimensionPixelSize(6, getResources().getDimensionPixelSize(R.dimen.slider_margin_top));
        sliderBitmap = BitmapFactory.decodeResource(getResources(), sliderIconResId);
        sliderBitmap = Bitmap.createBitmap(sliderBitmap, 0, 0, sliderBitmap.getWidth(), sliderBitmap.getHeight(), matrix, true);
        // sliderRect is computed from the margins and the scaled bitmap; onDraw places the slider
        // with its own formula instead of this rect.
        sliderRect = new Rect(sliderMarginLeft, sliderMarginTop, sliderMarginLeft + sliderBitmap.getWidth(),
                sliderMarginTop + sliderBitmap.getHeight());
        // 可滑动长度，有效滑动长度，长按图片
        slidableLength = typedArray.getDimensionPixelSize(7, getResources().getDimensionPixelSize(R.dimen.slidable_length));
        effectiveLength = typedArray.getDimensionPixelSize(8, getResources().getDimensionPixelSize(R.dimen.effective_length));
        endCallBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.end_call_bg);
        endCallBitmap = Bitmap.createBitmap(endCallBitmap, 0, 0, endCallBitmap.getWidth(), endCallBitmap.getHeight(),
                matrix, true);
        // 有效滑动速度
        effectiveVelocity = typedArray.getDimensionPixelSize(9, getResources().getDimensionPixelSize(R.dimen.effective_velocity));
        typedArray.recycle();
        // The gradient stays grey for the first 70% of its 100*density width and turns white at
        // the end; MIRROR tiling repeats it both ways, so the shifted shader always covers the
        // text.
        gradientColors = new int[]{Color.argb(255, 120, 120, 120), Color.argb(255, 120, 120, 120),
                Color.argb(255, 255, 255, 255)};
        gradientShader = new LinearGradient(0, 0, 100 * density, 0, gradientColors, new float[]{0, 0.7f, 1f},
                Shader.TileMode.MIRROR);
        animOffset = 0;
        // 文字画笔：设置效果位移矩阵， 设置文字大小，延迟渐变效果
        textPaint = new Paint();
        sliderMatrix = new Matrix();
        textPaint.setTextSize(textSize);
        // The first shimmer tick is posted here; onAttachedToWindow removes and reposts it, so
        // attaching does not start a second loop.
        animHandler.sendEmptyMessageDelayed(1, 50);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The slider is drawn at slidableLength + sliderMarginLeft + slideOffset; slideOffset is
        // zero or negative while dragging left, and -(slidableLength + sliderMarginLeft) puts it
        // at x = 0.
        textPaint.setShader(gradientShader);
        // 判断控件是否启用和滑动是否完成
        if (isEnabled() && !slideCompleted) {
            // 画文字：文字距离左边右边
            canvas.drawText(sliderText, textMarginLeft, textMarginTop, textPaint);
            // 画滑块：
            canvas.drawBitmap(sliderBitmap, slidableLength + sliderMarginLeft + slideOffset, sliderMarginTop, null);
        }
    }

    /**
     * removeMessages before posting keeps a single tick chain; two chains would double the shimmer
     * speed.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        animHandler.removeMessages(1);
        animHandler.sendEmptyMessageDelayed(1, 50);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping the tick loop on detach keeps the Handler from repainting a view that is no
        // longer shown.
        animHandler.removeMessages(1);
        super.onDetachedFromWindow();
    }

    // 记录按下坐标、当前坐标，当前滑块偏移量
    private float downX, downY, currentX;
    /**
     * Offset of the slider from its resting place, negative for a leftward drag; written by both
     * the touch handler and the animator's update listener.
     */
    private float slideOffset;

    /**
     * When the view is disabled nothing is tracked and true is returned; otherwise every event is
     * fed to the velocity tracker before the action is handled and super.onTouchEvent decides the
     * result.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = true;
        if (isEnabled()) {
            trackVelocity(event);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    // 当前位置等于按压位置
                    currentX = downX;
                    // The shimmer pauses while the finger is down and restarts only when a release
                    // does not trigger the slide.
                    animHandler.removeMessages(1);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Velocity is in pixels per second, capped at the system maximum fling speed;
                    // a leftward fling gives a negative xv, hence the -xv test.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    float xv = velocityTracker.getXVelocity();
                    // 判断有效
                    if (downX - currentX > effectiveLength || -xv > effectiveVelocity) {
                        // Either the drag passed effectiveLength or the leftward fling beat
                        // effectiveVelocity; the slider is then animated to the left end and the
                        // listener is told when the animation ends.
                        animateSlide(currentX - downX, -(slidableLength + sliderMarginLeft), xv, true);
                    } else {
                        // A short, slow release animates slideOffset back to 0 and restarts the
                        // shimmer.
                        slideCompleted = false;
                        animateSlide(currentX - downX, 0, xv, false);
                        animHandler.sendEmptyMessageDelayed(1, 50);
                    }
                    releaseVelocityTracker();
                    break;
                case MotionEvent.ACTION_MOVE: {
                    // 如果当前滑动距离大于可活动距离，直接触发滑动
                    if (downX - currentX > slidableLength + sliderMarginLeft) {
                        // onSlideTriggered fires once per completed drag, because slideCompleted
                        // is set right after and blocks a repeat call.
                        if (!slideCompleted && slideListener != null) {
                            slideListener.onSlideTriggered();
                        }
                        slideCompleted = true;
                    } else {
                        currentX = event.getX();
                        // 滑动过程中
                        if (currentX < downX) {
                            // 根据X轴位移计算透明度
                            int alpha = (int) (255 - (downX - currentX) * 3 / density);
                            // Text fades as the slider moves left: with density 2 a 40 px drag
                            // gives alpha 255 - 40*3/2 = 195, and about 170 px or more clamps it
                            // to 0.
                            if (alpha > 1) {
                                textPaint.setAlpha(alpha);
                            } else {
                                textPaint.setAlpha(0);
                            }
                            // 如果移动距离大于可滑动距离
                            if (currentX - downX > slidableLength - sliderMarginLeft) {
                                // 当前位置设置为左顶点
                                currentX = downX + slidableLength;
                                //滑块偏移刚好等于可滑动距离
                                slideOffset = slidableLength;
                            } else {
                                // slideOffset is the negative drag distance, truncated to whole
                                // pixels.
                                slideOffset = (int) (currentX - downX);
                            }
                        } else {
                            // 设置当前位置为顶点，滑块偏移为0
                            currentX = downX;
                            slideOffset = 0;
                        }
                        // Only the drag branch repaints; once the full length is passed the view
                        // waits for the release.
                        invalidate();
                    }
                    break;
                }
                default:
                    break;
            }
            result = super.onTouchEvent(event);
        }
        return result;
    }

    /**
     * 划动动画
     *
     * @param startValue 起始值 （当前坐标-按压坐标）
     * @param endValue   结束值
     * @param xv         当前速度
     * @param listened   是否触发滑动监听器
     */
    private void animateSlide(float startValue, float endValue, float xv, boolean listened) {
        // 如果当前速度小于有效速度，速度为有效速度，否则为当前速度值
        float newXV = xv < effectiveVelocity ? effectiveVelocity : xv;
        // 持续时间
        int duration = (int) (Math.abs(endValue - startValue) * 1000 / newXV);
        // 创建过渡数值动画，并且添加更新监听器
        slideAnimator = ValueAnimator.ofFloat(startValue, endValue);
        // The animator runs for |endValue - startValue| * 1000 / newXV ms, where newXV is never
        // below effectiveVelocity; a leftward fling gives negative xv, so effectiveVelocity is
        // used, e.g. 300 px at 600 px/s takes 500 ms.
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // 滑动偏移值为获取的动画值
                slideOffset = (Float) animator.getAnimatedValue();
                // 计算字符串透明度，如果透明度大于1，画笔透明度为获取的透明度，否则为0
                int alpha = (int) (255 + slideOffset * 3 / density);
                // Uses the same fade as dragging, written with slideOffset negative: offset -40 at
                // density 2 gives 255 - 60 = 195.
                if (alpha > 1) {
                    textPaint.setAlpha(alpha);
                } else {
                    textPaint.setAlpha(0);
                }
                invalidate();
            }
        });
        // 动画属性
        slideAnimator.setDuration(duration);
        slideAnimator.setInterpolator(interpolator);
        // 是否执行监听器内的动画
        if (listened) {
            slideAnimator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // slideCompleted is set only when a listener is present, so without one the
                    // slider stays drawn at the left end.
                    if (slideListener != null) {
                        slideListener.onSlideFinished();
                        slideCompleted = true;
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }
            });
        }
        // 开启动画
        slideAnimator.start();
    }

    // 根据速度跟踪器添加动作
    private void trackVelocity(MotionEvent event) {
        // The tracker is obtained lazily on the first event of a gesture and must be released on
        // up or cancel so the next gesture starts empty.
        if (null == velocityTracker) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    // 释放速度跟踪器
    private void releaseVelocityTracker() {
        // Setting the field to null after recycling lets trackVelocity obtain a fresh tracker next
        // time.
        if (null != velocityTracker) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
