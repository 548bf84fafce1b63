package com.elvalia.interaction

import android.app.Activity
import android.app.AlertDialog
import com.unity3d.player.UnityPlayer

/**
 * Every method returns without showing a dialog while activity is null, and no callback is sent to
 * Unity.
 */
class MessageBox(var activity: Activity? = null) {
    /**
     * Shows a native message box with a single "OK" button on Android.
     *
     * This function is intended to be used by Unity to display a message box on the Android platform.
     *
     * @param title The title of the message box.
     * @param message The message content of the message box.
     * @param messageId The identifier for this message. Can be used to identify which message was clicked.
     * If set to -1, the callback will not be invoked.
     */
    fun showMessageBox(title: String?, message: String?, messageId: Int)
    {
        if (activity == null) return
        // Empty strings are rejected like null: only a log line is written and no dialog or
        // callback follows.
        if (title.isNullOrEmpty() || message.isNullOrEmpty()) {
            println("MessageBox: title or message is null or empty")
            return
        }

        val builder = AlertDialog.Builder(activity!!)
        builder.setTitle(title)
        builder.setMessage(message)
        // With cancel disabled, back and outside taps cannot close the dialog, so a button press
        // is the only way out and a callback (unless messageId is -1) follows.
        builder.setCancelable(false)

        builder.setPositiveButton("Ok") { dialog, _ ->
            if (messageId != -1) // -1 means no callback is needed
                // Calls MessageBoxClick on the Unity object NativeReceiver with "<id>:OK", e.g.
                // messageId 7 gives "7:OK"; the receiver splits on the colon.
                UnityPlayer.UnitySendMessage("NativeReceiver", "MessageBoxClick", "$messageId:OK")

            dialog.cancel()
        }

        val alert: AlertDialog = builder.create()
        alert.show()
    }

    /**
     * Shows a native message box with custom "OK" and "CANCEL" buttons on Android.
     *
     * This function is intended to be used by Unity to display a message box on the Android platform.
     *
     * @param title The title of the message box.
     * @param message The message content of the message box.
     * @param okButton The text for the "OK" button.
     * @param cancelButton The text for the "CANCEL" button.
     * @param messageId The identifier for this message. Can be used to identify which message was clicked.
     * If set to -1, the callback will not be invoked.
     */
    fun showMessageBoxWithButtons(title: String?, message: String?, okButton: String?, cancelButton: String?, messageId: Int)
    {
        if (activity == null) return
        if (title.isNullOrEmpty() || message.isNullOrEmpty() || okButton.isNullOrEmpty() || cancelButton.isNullOrEmpty()) {
            println("MessageBox: one or more of the parameters is null or empty")
            return
        }

        val builder = AlertDialog.Builder(activity!!)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setCancelable(false)

        builder.setPositiveButton(okButton) { dialog, _ ->
            if (messageId != -1) // -1 means no callback is needed
                UnityPlayer.UnitySendMessage("NativeReceiver", "MessageBoxClick", "$messageId:OK")

            dialog.cancel()
        }

        builder.setNegativeButton(cancelButton) { dialog, _ ->
            if (messageId != -1) // -1 means no callback is needed
                // Same channel as OK, e.g. messageId 7 gives "7:CANCEL".
                UnityPlayer.UnitySendMessage("NativeReceiver", "MessageBoxClick", "$messageId:CANCEL")

            dialog.cancel()
        }

        val alert: AlertDialog = builder.create()
        alert.show()
    }
}
