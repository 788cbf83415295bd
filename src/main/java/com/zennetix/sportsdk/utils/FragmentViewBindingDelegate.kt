/*
 * Creates a fragment's view binding on first read and caches it until the fragment's view
 * lifecycle is destroyed. From the fragment's onStart, the constructor's observer watches
 * viewLifecycleOwnerLiveData and hooks onDestroy on each new view lifecycle to clear the cache.
 * The next getValue then builds a fresh binding from requireView.
 */
package com.zennetix.sportsdk.utils

import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadOnlyProperty as ReadOnlyDelegate
import kotlin.reflect.KProperty

class FragmentViewBindingDelegate<Binding : ViewBinding>(
    val fragment: Fragment,
    private val viewBindingFactory: (View) -> Binding
) : ReadOnlyDelegate<Fragment, Binding> {
  /**
   * Null before the first read and again after each view is destroyed.
   */
  private var binding: Binding? = null

  init {
    // Observers are registered on the UI thread; the cached binding is dropped when the view lifecycle ends.
    run {
      fragment.lifecycle.addObserver(object : DefaultLifecycleObserver {
        private val viewLifecycleOwnerLiveDataObserver =
            Observer<LifecycleOwner?> {
              // A null owner means no view exists, so there is nothing to hook.
              val viewLifecycleOwner = it ?: return@Observer

              viewLifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
                override fun onDestroy(owner: LifecycleOwner) {
                  binding = null
                }
              })
            }

        override fun onStart(owner: LifecycleOwner) {
          fragment.viewLifecycleOwnerLiveData.observeForever(viewLifecycleOwnerLiveDataObserver)
        }

        // observeForever is bound to no lifecycle, so it is removed here when the fragment itself
        // is destroyed.
        override fun onDestroy(owner: LifecycleOwner) {
          fragment.viewLifecycleOwnerLiveData.removeObserver(viewLifecycleOwnerLiveDataObserver)
        }
      })
    }
  }

  override fun getValue(thisRef: Fragment, property: KProperty<*>): Binding {
    this.binding?.let { return it }

    // viewLifecycleOwner throws when there is no view. The check fails only for DESTROYED, since
    // every other state is at least INITIALIZED.
    val lifecycle = fragment.viewLifecycleOwner.lifecycle
    check(lifecycle.currentState.isAtLeast(Lifecycle.State.INITIALIZED)) {
      "Should not attempt to get bindings when Fragment views are destroyed."
    }

    val viewBinding = viewBindingFactory(thisRef.requireView())
    this.binding = viewBinding
    return viewBinding
  }
}
