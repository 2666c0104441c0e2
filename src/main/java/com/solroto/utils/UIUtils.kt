/*
 * Sets card views' scale and translation at once through zero-length animators, and shows toasts
 * and one- or two-button dialogs. scale and translationExercise both pin the pivot to the view's
 * top-left corner. scale shrinks a card, and translationExercise moves it to close the gap that
 * shrinking leaves in a grid, or centres it when there is one column. In the single-column case
 * both use the same 0.81 factor.
 */
package com.solroto.utils

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.support.v4.app.FragmentManager
import android.view.View
import android.widget.Toast
import com.solroto.dialog.TipsDialog
import com.solroto.dialog.ToastDialog

object UIUtils {
    fun scale(view: View, scale: Float, columns: Int) {
        // With one column the passed scale is ignored, and 0.81 must stay equal to the factor used
        // for centring in translationExercise.
        val scaleFloat = if (columns == 1) {
            0.81f
        } else {
            scale
        }
        // Each call animates from 1f, so the target is an absolute scale, not one multiplied onto
        // an earlier scale.
        val scaleAnimator = ObjectAnimator.ofFloat(view, "scaleX", 1f, scaleFloat)
        val scaleAnimatorY = ObjectAnimator.ofFloat(view, "scaleY", 1f, scaleFloat)
        view.pivotX = 0f//以左上角为基准缩放
        view.pivotY = 0f//以左上角为基准缩放

        val scaleAnimatorSet = AnimatorSet()
        scaleAnimatorSet.playTogether(scaleAnimator, scaleAnimatorY)
        scaleAnimatorSet.duration = 0L
        scaleAnimatorSet.start()
    }

    fun translationExercise(view: View, lines: Int, scale: Float, containerW: Int, position: Int, cardWidth: Int) {
        val translateX = view.translationX
        val translateY = view.translationY
        if (lines != 1) {
            //x轴距离
            val locX = cardWidth * (position % lines)
            //y轴距离
            val locY = cardWidth * 2 / 3 * (position / lines)
            // Cards are placed cardWidth apart and rows two thirds of cardWidth apart. For
            // example, lines=3, position=4, cardWidth=300 and scale=0.5 give locX=300 and
            // locY=200, so the targets are -150 and -100, which closes the gap left by the shrunk
            // cards.
            val translateXAnimator = ObjectAnimator.ofFloat(view, "translationX", translateX, -locX + locX * scale)
            val translateYAnimator = ObjectAnimator.ofFloat(view, "translationY", translateY, -locY + locY * scale)
            view.pivotX = 0f
            view.pivotY = 0f
            val translationAnimatorSet = AnimatorSet()

            translationAnimatorSet.playTogether(translateXAnimator, translateYAnimator)
            translationAnimatorSet.duration = 0L
            translationAnimatorSet.start()
        } else {
            // translationY is left as it is. For example, containerW=1000 and cardWidth=400 give
            // (1000-324)/2=338.
            val centerX = (containerW - cardWidth * 0.81) / 2
            val translationXAnimator = ObjectAnimator.ofFloat(view, "translationX", translateX,
                    centerX.toFloat())
            translationXAnimator.duration = 0L
            translationXAnimator.start()
        }
    }

    /**
     * 显示一个按钮dialog
     */
    fun showOneBtnDialog(fragmentManager: FragmentManager, content: String, btnString: String, clickEvent: ToastDialog.ClickEvent? = null, cancelable: Boolean = true) {
        val dialog = ToastDialog()
        dialog.setClickEvent(clickEvent)
        dialog.setContent(content)
        dialog.setBtnStr(btnString)
        dialog.isCancelable = cancelable
        dialog.show(fragmentManager, ToastDialog.TAG)
    }

    fun showToast(context: Context, tips: String) {
        Toast.makeText(context, tips, Toast.LENGTH_SHORT).show()
    }

    /**
     * 显示两个按钮的
     */
    fun showTwoBtnDialog(fragmentManager: FragmentManager, content: String, leftStr: String = "取消", rightStr: String = "确定", clickEvent: TipsDialog.ClickEvent, cancelable: Boolean = true) {

        val dialog = TipsDialog()
        dialog.setContent(content)
        dialog.setLeftStr(leftStr)
        dialog.setRightStr(rightStr)
        dialog.setClickEvent(clickEvent)
        dialog.isCancelable = cancelable
        dialog.show(fragmentManager, "dialog")
    }

}
