package com.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** „Keine Verbindung“-Bild. */
@Composable
fun CloudOff() {
    // Missing art: a plain grey placeholder shape stands in for the cloud picture.
    Box(Modifier.size(64.dp).background(Color.Gray, RoundedCornerShape(16.dp)))
}
