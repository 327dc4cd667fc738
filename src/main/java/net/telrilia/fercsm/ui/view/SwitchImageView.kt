/*
 * Shows one of two drawables depending on an on/off flag, swapping the image whenever the flag
 * changes. XML attributes seed the flag and both drawable ids, defaulting to off and the platform
 * star drawables. Setters for the flag and ids push the matching drawable, and onRefresh reapplies
 * it.
 */
package net.telrilia.fercsm.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import net.telrilia.fercsm.R

class SwitchImageView : ImageView {
    constructor(context: Context) : this(context, null, 0) {}
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val ta = context.theme.obtainStyledAttributes(attrs, R.styleable.SwitchImageView, 0, 0)
        isOn = ta.getBoolean(R.styleable.SwitchImageView_isOn, false)
        turnOnImgId = ta.getResourceId(R.styleable.SwitchImageView_turnOnImg, android.R.drawable.star_on)
        turnOffImgId = ta.getResourceId(R.styleable.SwitchImageView_turnOffImg, android.R.drawable.star_off)
        ta.recycle()

        // Redraws from the final state, because isOn was assigned above while both ids were still
        // 0.
        onRefresh()
    }

    var isOn = false
        set(value) {
            // Assigning the current value leaves the image untouched.
            if (field != value) {
                setImageResource(if (value) turnOnImgId else turnOffImgId)
                field = value
            }
        }

    private var turnOffImgId: Int = 0
        set(value) {
            field = value
            // An id for the inactive state is only stored until the state flips.
            if (!isOn) setImageResource(value)
        }

    private var turnOnImgId = 0
        set(value) {
            field = value
            if (isOn) setImageResource(value)
        }

    fun turnOn() {
        if (!isOn) {
            isOn = true
            setImageResource(turnOnImgId)
        }
    }

    fun turnOff() {
        if (isOn) {
            isOn = false
            setImageResource(turnOffImgId)
        }
    }

    fun turnToggle() {
        // Relies on the isOn setter to swap the image.
        isOn = !isOn
    }

    fun onRefresh() {
        setImageResource(if (isOn) turnOnImgId else turnOffImgId)
    }
}
