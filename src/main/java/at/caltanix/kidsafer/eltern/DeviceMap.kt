package at.caltanix.kidsafer.eltern

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.viewinterop.AndroidView

import org.osmdroid.config.Configuration
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polyline

/** Ohne Standort zeigt die Karte Wien. */
private val NEUTRAL = GeoPoint(48.2082, 16.3738)

/**
 * Karte mit dem Standort des Geräts und seinem Verlauf. [onMap] bekommt die MapView, etwa um ihre
 * Mitte zu lesen. Ohne Netz bleibt die Karte leer, Marker und Verlauf erscheinen trotzdem.
 */
@Composable
fun DeviceMap(dev: Dev, modifier: Modifier, zoom: Double = 15.0, onMap: ((MapView) -> Unit)? = null) {
    AndroidView(
        factory = { ctx ->
            Configuration.getInstance().userAgentValue = ctx.packageName
            MapView(ctx).apply {
                setMultiTouchControls(true)
                controller.setZoom(zoom)
                onMap?.invoke(this)
            }
        },
        modifier = modifier.clipToBounds(),
        update = { map ->
            val at = if (dev.lat != null && dev.lng != null) GeoPoint(dev.lat, dev.lng) else null
            map.overlays.clear()
            if (dev.trail.size > 1) {
                map.overlays.add(Polyline().apply { setPoints(dev.trail.map { GeoPoint(it.first, it.second) }) })
            }
            if (at != null) {
                map.overlays.add(Marker(map).apply {
                    position = at
                    setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
                    title = dev.name
                })
            }
            // Only re-centred when the location changes, so a moved map stays where it was put.
            val centre = at ?: NEUTRAL
            if (map.tag != centre) { map.controller.setCenter(centre); map.tag = centre }
            map.invalidate()
        },
    )
}
