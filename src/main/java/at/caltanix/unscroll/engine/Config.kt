package at.caltanix.unscroll.engine

/** Zeitfenster in Minuten des Tages; darf über Mitternacht gehen (z. B. 21:00–07:00). */
data class Window(val start: Int, val end: Int)

/** Auszeit fürs ganze Handy: nach [useMin] am Stück [lockMin] gesperrt. */
data class DevicePause(
    val enabled: Boolean = false,
    val useMin: Int = 30,
    val lockMin: Int = 10,
    /** So lange muss der Bildschirm aus sein, bis die Zählung neu beginnt. */
    val resetOffMin: Int = 2,
    /** Jede weitere Auszeit am selben Tag dauert länger. */
    val escalate: Boolean = false,
)

/** Schutzstufe einer App. */
enum class Level { FREE, BALANCED, CUSTOM }

/** Kurzvideo-Modus einer App. */
enum class Shorts { ALLOWED, BRAKED, BLOCKED }

/** Schaltbare Funktionen eines Profils. */
enum class Feature { DEVICE_PAUSE, BEDTIME }

/** Profil mit eigenen Grundwerten für die Funktionsschalter. */
enum class Profile(val label: String, val blurb: String, val defaults: Set<Feature>) {
    SCHOOL("Schule", "An Schultagen gelten Auszeit und Schlafenszeit.", setOf(Feature.DEVICE_PAUSE, Feature.BEDTIME)),
    HOLIDAY("Ferien", "In den Ferien gilt die Auszeit, die Schlafenszeit ruht.", setOf(Feature.DEVICE_PAUSE)),
}

/** Regel für eine App; `null` heißt ohne diese Grenze. */
data class AppRule(
    val pkg: String,
    val level: Level,
    val dailyMin: Int?,
    val sessionMin: Int?,
    val pauseMin: Int,
    val grayAfterMin: Int?,
    val shorts: Shorts,
    val smart: Boolean,
    val windows: List<Window>,
) {
    companion object {
        /** Grundwerte einer Stufe: Mittel (und Eigene) 60 Minuten pro Tag, 20 am Stück, Kurzvideos gebremst; Frei ohne Grenzen. */
        fun preset(pkg: String, level: Level): AppRule =
            if (level == Level.FREE) AppRule(pkg, level, null, null, 10, null, Shorts.ALLOWED, false, emptyList())
            else AppRule(pkg, level, 60, 20, 10, null, Shorts.BRAKED, true, emptyList())
    }
}

/** Die ganze Konfiguration des Kinderhandys. */
data class Config(
    val profile: Profile,
    /** Nur Profile mit eigenen Schaltern; die anderen nutzen ihre Grundwerte. */
    val features: Map<Profile, Set<Feature>>,
    val device: DevicePause,
    /** `null` heißt Schlafenszeit aus. */
    val bedtime: Window?,
    val rules: Map<String, AppRule>,
    val alwaysAllowed: Set<String>,
) {
    /** Die Schalter des aktuellen Profils, sonst seine Grundwerte. */
    val active: Set<Feature> get() = features[profile] ?: profile.defaults

    fun on(f: Feature): Boolean = f in active
}
