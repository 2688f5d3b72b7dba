/*
 * A store card that inflates store_card_item into itself and shows a plan's duration, condition
 * and price. Its check mark stays hidden until setChecked marks the card as the active plan, and
 * setChecked also replaces the condition text with the active-till label.
 */
package com.calrozo.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import com.calrozo.ui.R

import kotlin.jvm.JvmOverloads

import kotlinx.android.synthetic.main.store_card_item.view.*

class StoreItemButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    LinearLayout(context, attrs, defStyleAttr) {

    init {
        LinearLayout.inflate(context, R.layout.store_card_item, this)
        storeCardChecked.visibility = View.INVISIBLE
    }

    fun setup(duration: String, condition: String, price: String) {
        setupCard(duration, condition, price)

        // Hiding the check mark here means calling setup after setChecked clears the active state,
        // and the condition text is restored too.
        storeCardChecked.visibility = View.INVISIBLE
    }

    fun setChecked(activeTill: String) {
        storeCardChecked.visibility = View.VISIBLE
        // The condition line is reused for the expiry text, so the plan's condition is no longer
        // visible until setup runs again.
        storeCardCondition.text = activeTill
    }

    private fun setupCard(duration: String, condition: String, price: String) {
        storeCardDuration.text = duration
        storeCardCondition.text = condition
        storeCardPrice.text = price
    }
}
