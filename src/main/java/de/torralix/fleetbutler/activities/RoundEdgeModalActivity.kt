/*
 * An abstract base for modals with a rounded content frame and a close button. Its onCreate sets
 * the shared layout, so subclasses must call super.onCreate before the title, subtitle, button or
 * accent setters, since those look views up in that layout. Closing sets RESULT_CANCELED and then
 * goes through finishActivity, which subclasses may override along with closeActivity.
 */
package de.torralix.fleetbutler.activities

import android.graphics.Outline
import android.os.Bundle
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.helper.PrintHelper

abstract class RoundEdgeModalActivity : ModalActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_round_edge_modal)
        PrintHelper.setTransparentStatusBar(window)

        // Make frameLayout round
        val frameLayout = findViewById<View>(R.id.frame_layout)
        // The radius is in pixels, because setRoundRect takes raw pixel values.
        val cornerRadius = 20f
        frameLayout.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                // The outline reads the view's current width and height, so it always covers the
                // whole frame.
                outline.setRoundRect(0, 0, view.width, view.height, cornerRadius)
            }
        }
        // Without this clip, child views would still draw past the rounded corners.
        frameLayout.clipToOutline = true

        findViewById<View>(R.id.close).setOnClickListener { closeActivity() }

    }

    open fun closeActivity() {
        setResult(RESULT_CANCELED)
        finishActivity()
    }

    /**
     * Switches the frame to the accent color and tints the close icon and title with the primary
     * color.
     */
    fun setAccentColorMode() {
        findViewById<View>(R.id.frame_layout).setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent))
        val closeButton = findViewById<ImageButton>(R.id.close)
        closeButton.imageTintList = ContextCompat.getColorStateList(this, R.color.colorPrimary)
        val title = findViewById<TextView>(R.id.title)
        title.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
    }

    fun setModalTitle(title: String) {
        val titleView = findViewById<TextView>(R.id.title)
        titleView.text = title
        titleView.visibility = View.VISIBLE
    }

    /**
     * isEnabled only chooses the text color, colorTextDark or colorTextDisabled; the view itself
     * stays enabled.
     */
    fun setModalSubtitle(subtitle: String, isEnabled: Boolean) {
        val subtitleView = findViewById<TextView>(R.id.subtitle)
        subtitleView.text = subtitle

        subtitleView.visibility = View.VISIBLE
        subtitleView.setTextColor(
            ContextCompat.getColor(
                this, if (isEnabled) R.color.colorTextDark
                else R.color.colorTextDisabled
            )
        )
    }

    fun setSecondaryButton(buttonTitle: String, onClickListener: View.OnClickListener) {
        val secondaryButton = findViewById<TextView>(R.id.secondary_button)
        secondaryButton.text = buttonTitle
        secondaryButton.visibility = View.VISIBLE
        secondaryButton.setOnClickListener(onClickListener)
    }

    /**
     * No setResult call is made here, so the caller gets whatever result was set earlier, which is
     * RESULT_CANCELED if none was.
     */
    override fun onSupportNavigateUp(): Boolean {
        finishActivity()
        return false
    }

    open fun finishActivity() {
        finish()
        overridePendingTransitionExit()
    }

}
