// Stand-in for the Firebase Auth SDK's multi-factor enrolment record (Google's obfuscated
// com.google.android.gms.internal.firebase_auth_api.zzahq), with the getters the app reads.
package com.google.android.gms.internal.firebase_auth_api

class zzahq(
    private val enrolledAt: Long,
    private val totpInfo: Any?,
    private val displayName: String?,
    private val uid: String,
    private val phoneInfo: String?
) {
    /** Enrolment time. */
    fun zza(): Long = enrolledAt

    /** The TOTP factor's info, or null for another kind of factor. */
    fun zzb(): Any? = totpInfo

    /** Display name. */
    fun zzc(): String? = displayName

    /** The factor's id. */
    fun zzd(): String = uid

    /** Phone number, empty or null for another kind of factor. */
    fun zze(): String? = phoneInfo
}
