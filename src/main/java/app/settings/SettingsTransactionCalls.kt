package app.settings

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

// The short names SettingsPresenter calls the fragment transaction steps by; each one forwards to
// the androidx member of that place: replace, addToBackStack, commit.

internal fun FragmentTransaction.p(containerViewId: Int, fragment: Fragment): FragmentTransaction =
    replace(containerViewId, fragment)

internal fun FragmentTransaction.f(name: String?): FragmentTransaction = addToBackStack(name)

internal fun FragmentTransaction.h(): Int = commit()
