package auth

/** One second factor a user has enrolled: its id, display name and enrolment time. */
abstract class FactorInfo(
    val identifier: String,
    val name: String?,
    val timestamp: Long
)

/** A factor that sends a code to a phone number. */
class PhoneFactorInfo(
    timestamp: Long,
    identifier: String,
    name: String?,
    val phone: String?
) : FactorInfo(identifier, name, timestamp)

/** A factor backed by a time-based one-time password app; totpInfo is the SDK's record of it. */
class TotpFactorInfo(
    identifier: String,
    name: String?,
    timestamp: Long,
    val totpInfo: Any?
) : FactorInfo(identifier, name, timestamp)
