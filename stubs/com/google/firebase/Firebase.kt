// Stand-in for com.google.firebase.Firebase, the receiver of the Firebase KTX extensions (here only `analytics`).
package com.google.firebase

object Firebase
