package screens

import android.app.Dialog

// A screen that asks with a dialog before it is left by back.
class DialogScreen(var backDialog: Dialog? = null)
