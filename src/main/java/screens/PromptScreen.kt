package screens

import android.app.Dialog

// A prompt that asks with a dialog before it is left by back.
class PromptScreen(var backDialog: Dialog? = null)
