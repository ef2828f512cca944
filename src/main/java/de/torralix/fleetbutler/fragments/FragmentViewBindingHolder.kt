package de.torralix.fleetbutler.fragments

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding

/**
 * Holds a fragment's view binding while its view exists.
 */
interface FragmentViewBindingHolder<T : ViewBinding> {
    val binding: T?

    fun T.initBinding(fragment: Fragment, onBound: T.() -> Unit): View = initBinding(this, fragment) { onBound() }

    /**
     * Keeps the binding until the fragment's view is destroyed, runs onBound and returns the root.
     */
    fun initBinding(binding: T, fragment: Fragment, onBound: () -> Unit): View
}

class FragmentViewBindingHolderImpl<T : ViewBinding> : FragmentViewBindingHolder<T> {
    override var binding: T? = null

    override fun initBinding(binding: T, fragment: Fragment, onBound: () -> Unit): View {
        this.binding = binding
        fragment.viewLifecycleOwnerLiveData.observe(fragment) { owner ->
            owner?.lifecycle?.addObserver(object : DefaultLifecycleObserver {
                override fun onDestroy(owner: LifecycleOwner) {
                    this@FragmentViewBindingHolderImpl.binding = null
                }
            })
        }
        onBound()
        return binding.root
    }
}
