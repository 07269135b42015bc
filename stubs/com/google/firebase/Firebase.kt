// Stand-in for the Firebase SDK's entry object (the SDK needs Google's servers and project files).
package com.google.firebase

object Firebase
