package at.caltanix.kidsafer.eltern

import androidx.compose.runtime.MutableState

/** Deletes the account; logs out on success, otherwise shows the returned error. */
internal suspend fun familyDeleteAccount(onLogout: () -> Unit, delErr: MutableState<String?>) {
  // A null result means success; any other string is kept as the shown error.
  val err = deleteAccount()
  if (err == null) onLogout() else delErr.value = err
}
