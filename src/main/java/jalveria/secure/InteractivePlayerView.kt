/*
 * Draws a bitmap clipped to the largest circle that fits the view, with a stroked arc around it
 * that starts at twelve o'clock and sweeps clockwise in proportion to progress over max. Every
 * setter redraws at once. start posts a ticker to the view's message queue that moves progress on
 * each second, and stop removes it.
 */
package jalveria.secure

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import kotlin.math.min

/**
 * The cover of ReceiverActivity's audio page, cut to a circle, with the progress drawn as an arc
 * around it. Progress and max are in seconds; start() moves the progress on by one each second.
 */
class InteractivePlayerView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private var max = 0
    private var progress = 0
    private var cover: Bitmap? = null
    private val arcPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 12f
        color = Color.GRAY
    }
    private val bounds = RectF()
    private val clip = Path()

    /**
     * The ticker reposts itself even after progress reaches max, so it keeps running until stop
     * removes it, while progress stays at max.
     */
    private val ticker = object : Runnable {
        override fun run() {
            if (progress < max)
                setProgress(progress + 1)
            postDelayed(this, 1000L)
        }
    }

    fun setProgressLoadedColor(color: Int) {
        arcPaint.color = color
        invalidate()
    }

    fun setMax(max: Int) {
        this.max = max
        invalidate()
    }

    fun setProgress(progress: Int) {
        this.progress = progress
        invalidate()
    }

    fun setCoverBitmap(bitmap: Bitmap?) {
        cover = bitmap
        invalidate()
    }

    fun start() {
        // Removing first keeps a repeated start from running two tickers at once.
        removeCallbacks(ticker)
        postDelayed(ticker, 1000L)
    }

    fun stop() {
        removeCallbacks(ticker)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val half = min(width, height) / 2f
        val stroke = arcPaint.strokeWidth
        bounds.set(width / 2f - half, height / 2f - half, width / 2f + half, height / 2f + half)
        // Trace with a 200-pixel square and a stroke of 12: the cover spans 12 to 188, which is
        // the inside edge of the arc.
        bounds.inset(stroke, stroke)
        cover?.let {
            canvas.save()
            clip.reset()
            clip.addOval(bounds, Path.Direction.CW)
            canvas.clipPath(clip)
            canvas.drawBitmap(it, null, bounds, null)
            canvas.restore()
        }
        bounds.inset(-stroke / 2, -stroke / 2)
        // The check keeps a zero max from dividing by zero. For example, progress 30 of 120 gives
        // a 90-degree sweep.
        if (max > 0)
            canvas.drawArc(bounds, -90f, 360f * progress / max, false, arcPaint)
    }
}
