/*
 * Holds the VPN screen's state as LiveData: profiles and groups read from the ConfigProvider in
 * Koin, the selected profile, and the connection state copied from VpnServiceManager. Nothing is
 * filled at construction, so the load methods must run before observers see any values. connect
 * stores the selection in the provider before it posts the start event, and disconnect stops the
 * live service and then re-reads its state so observers see the change.
 */
package viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.startup.DefinitionFactory
import com.velrifen.service.VpnServiceManager
import config.ConfigProvider
import org.koin.core.context.GlobalContext
import servers.ServerGroup
import servers.ServerProfile

/**
 * The server profiles, the selected one and the VPN's connection state.
 */
class VpnViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Resolved from Koin's global context when the view model is built, so Koin must already be
     * started or construction throws.
     */
    val profileRepository: ConfigProvider = GlobalContext.get().get()
    val profiles = MutableLiveData<List<ServerProfile>>()
    val categories = MutableLiveData<List<ServerGroup>>()
    val currentProfile = MutableLiveData<ServerProfile?>()
    val connectionState = MutableLiveData<String>()
    val connectRequest = MutableLiveData<Event<ServerProfile>>()
    /**
     * Each Event hands out its content once, so the same request is not acted on twice even when
     * several observers see it.
     */
    val startRequest = MutableLiveData<Event<Any>>()
    val statusMessage = MutableLiveData<Event<String>>()

    // Both lists are shown in ascending sorter order.
    fun loadProfiles() {
        // The PROFILE_ORDER comparator returns the difference of the sorters: a profile with
        // sorter 5 against one with 3 gives 2, so the 3 comes first.
        profiles.value = profileRepository.profiles().sortedWith { a, b -> DefinitionFactory(PROFILE_ORDER)(a, b) as Int }
    }

    fun loadCategories() {
        // Groups follow the same rule, so sorters 3 and 5 compare as -2.
        categories.value = profileRepository.categories().sortedWith { a, b -> DefinitionFactory(GROUP_ORDER)(a, b) as Int }
    }

    fun loadConnectionState() {
        // This is a snapshot; later changes in the service reach connectionState only when this
        // runs again.
        connectionState.value = VpnServiceManager.state
    }

    // Selects the profile and asks the screen to start the VPN with it.
    fun connect(profile: ServerProfile) {
        // The selection is stored before the event is posted, so a handler that reads the
        // provider's current profile sees this one.
        profileRepository.select(profile)
        currentProfile.value = profile
        startRequest.value = Event(profile)
    }

    // Stops the running tunnel, whichever profile it was started with.
    fun disconnect(profile: ServerProfile?) {
        // Nothing stops when no service reference is held or it has been cleared, but the state is
        // re-read either way.
        VpnServiceManager.serviceRef?.get()?.disconnect()
        loadConnectionState()
    }

    companion object {
        /**
         * These are the kinds passed to DefinitionFactory to get the group and profile
         * comparators.
         */
        const val GROUP_ORDER = 10
        const val PROFILE_ORDER = 11
    }
}
