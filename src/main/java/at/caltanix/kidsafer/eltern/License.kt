package at.caltanix.kidsafer.eltern

/**
 * Lizenz; Ablauf und Resttage werden nach der Serverzeit berechnet.
 */
data class License(val plan: String, val validUntil: Long, val serverNow: Long) {
    val expired: Boolean get() = serverNow >= validUntil
    /** Ruhend ab 7 Tagen nach Ablauf. */
    val dormant: Boolean get() = serverNow >= validUntil + 7 * 86_400_000L
    val daysLeft: Int get() = (((validUntil - serverNow + 86_399_999L) / 86_400_000L).toInt()).coerceAtLeast(0)
}
