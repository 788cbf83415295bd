// Stand-in for com.google.firebase:firebase-analytics-ktx, which the registry does not serve: only the
// `Firebase.analytics` extension the app calls, handing on to the served FirebaseAnalytics.
package com.google.firebase.analytics.ktx

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.ktx.app

val Firebase.analytics: FirebaseAnalytics
    get() = FirebaseAnalytics.getInstance(app.applicationContext)
