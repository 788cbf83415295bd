/*
 * A grid of pattern points that the user links by dragging: each touch is matched to a nearby
 * cell, the renderer records the linked points and draws lines over the cells, and on lift the
 * pattern string is checked through the delegate. A rejected pattern switches the line to the
 * error colour and refuses touches until a delayed reset. An accepted one is reported and cleared
 * at once. The colours live on the shared PatternState objects, so setColors must run before
 * setState copies a state's colour into the paint.
 */
package com.zennetix.sportsdk.login.pattern_login.pattern_view

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.GridView
import androidx.core.content.ContextCompat
import com.zennetix.sportsdk.Sdk
import pattern.view.PatternCallback
import pattern.view.PatternPointAdapter
import pattern.view.PatternPointView
import pattern.view.PatternRenderer
import pattern.view.PatternStatus
import pattern.view.PatternViewHost
import pattern.view.findPatternPointAt
import pattern.view.invalidateView
import app.res.ColorRes
import res.StyleableRes
import app.config3.ColorParser

internal class PatternView(
    context: Context, attributes: AttributeSet
) : GridView(context, attributes), PatternViewHost {
    /**
     * Contains all the wirings between user's interaction and the pattern view
     * (when a user makes a pattern, he is notified through this interface)
     */
    var delegate: PatternCallback? = null

    /**
     * Lazy, so the renderer is built on first use, which is the stroke width call in init.
     */
    private val patternRenderer: PatternRenderer by lazy {
        PatternRenderer(this)
    }

    /**
     * Touch tolerance in pixel
     */
    private val touchSlop = 50

    /**
     * Number of grid's rows
     */
    private var rows = 3

    /**
     * Number of grid's columns; rows and columns both default to 3 and are then replaced from the
     * layout attributes in init.
     */
    private var columns = 3

    /**
     * The default 3x3 grid gives 9, which is how many point views createCells builds and
     * gridCellViews reads back.
     */
    private val cellCount: Int
        get() = columns * rows

    /**
     * How long the error colour stays before showError resets the pattern.
     */
    private var clearDelayMs = 1_000L
    /**
     * Starts in DefaultState; only showError and resetPattern change it, both through setState.
     */
    private var state: PatternState = PatternState.DefaultState

    private val drawingIsPaused: Boolean
        get() = state == PatternState.ErrorState

    /**
     * Rebuilt on every access from children 0 to cellCount-1, each cast to PatternPointView, the
     * type handed to the adapter in init.
     */
    private val gridCellViews: List<PatternPointView>
        get() {
            val views = mutableListOf<PatternPointView>()
            for (i in 1..cellCount) {
                val index = i - 1 // Adapter 0-based index
                val child = getChildAt(index) as PatternPointView
                views.add(child)
            }
            return views
        }

    init {
        val styledAttr = context.obtainStyledAttributes(
            attributes,
            StyleableRes.PatternView
        )

        // A colour from the SDK config wins; when the parse gives null, the packaged resource
        // colour is used instead. The error colour below follows the same rule.
        var defaultColor: Int? =
            ColorParser.parse(Sdk.instance.config?.style?.colors?.patternColor)
        defaultColor = defaultColor ?: ContextCompat.getColor(
            context,
            ColorRes.patternDefault
        )


        var errorColor: Int? =
            ColorParser.parse(Sdk.instance.config?.style?.colors?.patternErrorColor)
        errorColor = errorColor ?: ContextCompat.getColor(
            context,
            ColorRes.patternError
        )

        // Stores the colours on the state objects before paint.color is read from state further
        // down.
        setColors(defaultColor, errorColor)
        applyStrokeWidth(styledAttr)
        // Read before createCells runs, because cellCount depends on both values.
        columns = styledAttr.getInteger(StyleableRes.PatternView_columns, 3)
        rows = styledAttr.getInteger(StyleableRes.PatternView_rows, 3)
        styledAttr.recycle()

        // The GridView's column count must equal columns so the cells wrap into the right number
        // of rows.
        numColumns = columns
        patternRenderer.paint.color = state.color
        adapter = PatternPointAdapter(context, createCells())
    }

    private fun applyStrokeWidth(styledAttr: TypedArray) {
        // Integer attribute, default 5, used as the line's stroke width.
        val strokeWidth = styledAttr.getInt(StyleableRes.PatternView_strokeWidth, 5)
        patternRenderer.paint.strokeWidth = strokeWidth.toFloat()
    }

    private fun createCells(): List<PatternPointView> {
        // Ids start at 1, so a 3x3 grid gets ids 1 to 9.
        return (1..cellCount).map { viewId ->
            PatternPointView(context, viewId)
        }
    }

    /**
     * Sets ErrorState, which also makes onTouchEvent refuse input, and schedules resetPattern
     * after clearDelayMs.
     */
    private fun showError() {
        setState(PatternState.ErrorState)
        patternRenderer.updateStatus(PatternStatus.ERROR)
        postDelayed({
            resetPattern()
        }, clearDelayMs)
    }

    private fun resetPattern() {
        setState(PatternState.DefaultState)
        patternRenderer.reset()
    }

    /**
     * With no delegate the pattern counts as valid: the completion call goes nowhere and the grid
     * is simply cleared.
     */
    private fun finishPattern() {

        val pattern = patternRenderer.pattern.toPositionString()
        val validated = delegate?.isPatternValid(pattern) ?: true
        if (!validated) {
            delegate?.onPatternInvalid()
            showError()
        } else {
            delegate?.onPatternComplete(pattern)
            resetPattern()
        }
    }

    /**
     * Host callback: invalidating leads to dispatchDraw, which paints the renderer's updated path.
     */
    override fun onPatternChanged() {
        invalidateView()
    }

    /**
     * A null argument keeps the current colour. The state objects are singletons, so the colours
     * are shared by every PatternView.
     */
    fun setColors(lineColor: Int?, errorLineColor: Int?) {
        if (lineColor != null) {
            PatternState.DefaultState.color = lineColor
        }
        if (errorLineColor != null) {
            PatternState.ErrorState.color = errorLineColor
        }
    }

    /**
     * State and paint colour change together, so the line colour always matches the state.
     */
    private fun setState(value: PatternState) {
        state = value
        patternRenderer.paint.color = state.color
    }

    /**
     * Each state is a singleton with a mutable colour that stays 0 until setColors assigns one.
     */
    sealed class PatternState {
        object ErrorState : PatternState() {
            override var color: Int = 0
        }

        object DefaultState : PatternState() {
            override var color: Int = 0
        }

        abstract val color: Int
    }

    /**
     * Children are drawn first, so the pattern lines sit on top of the points.
     */
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        patternRenderer.draw(canvas)
    }

    /**
     * Down and move extend the path to the cell found within touchSlop of the event. Up ends the
     * path and validates it. Any other action returns false and leaves the path as it is.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (drawingIsPaused) {
            return false
        }

        val patternPointView = findPatternPointAt(event, touchSlop)
        return when (event?.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                patternRenderer.trackTouch(event, patternPointView)
                patternRenderer.connectPoint(patternPointView, gridCellViews)
                invalidateView()
                true
            }
            MotionEvent.ACTION_UP -> {
                patternRenderer.endPath()
                finishPattern()
                true
            }
            else -> false
        }
    }
}
