/*
 * An empty ViewModel that holds no state of its own.
 */
package viewmodel

import androidx.lifecycle.ViewModel

class SettingsViewModel : ViewModel()
