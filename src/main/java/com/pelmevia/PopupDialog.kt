/*
 * Shows an inflated popup layout in a PopupWindow at the bottom of the anchor's window; the Dialog
 * base class only supplies the context.
 */
package com.pelmevia

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.PopupWindow

class PopupDialog(context: Context) : Dialog(context) {

    fun showPopup(anchor: FrameLayout) {
        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // With a null root, the layout's own root params are ignored, so the size comes from the
        // WRAP_CONTENT values below.
        val popupView = inflater.inflate(R.layout.popup, null)

        val popupWindow =
            PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        popupWindow.apply {
            elevation = 5.0f
        }

        // ImageButton을 찾습니다.
        val imageButton: ImageButton = popupView.findViewById(R.id.ib_close)
        // ImageButton을 클릭하면 팝업 창을 닫습니다.
        imageButton.setOnClickListener {
            // Each showPopup call builds a new window, and this closes only that one.
            popupWindow.dismiss()
        }

        // 팝업 창을 화면 하단에 표시합니다.
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0)
    }
}
