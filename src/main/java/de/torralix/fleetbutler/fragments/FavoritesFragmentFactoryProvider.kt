/*
 * Supplies a ViewModelProvider.Factory on demand as a function object: it uses the default factory
 * of the lazily resolved store owner when it offers one, else the fragment's own default factory.
 */
package de.torralix.fleetbutler.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

class FavoritesFragmentFactoryProvider(
    private val fragment: Fragment,
    private val ownerDelegate: Lazy<ViewModelStoreOwner>) : Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        // Reading the Lazy resolves the owner only when a factory is first requested; later calls
        // reuse that same owner.
        val owner = ownerDelegate.value
        if(owner is HasDefaultViewModelProviderFactory) {
            return owner.defaultViewModelProviderFactory
        }
        return fragment.defaultViewModelProviderFactory
    }
}
