#!/usr/bin/env bash
# Does for Maven what the Android build would: unpacks the AARs' classes onto the class path,
# links the app's and the libraries' resources with aapt2 (library R classes, resources.ap_ for
# Robolectric) and writes BuildConfig from the backend settings. Run by Maven: android-prepare.sh URL KEY
set -euo pipefail
t=target gen=target/generated-sources/android
rm -rf "$t/aar" "$t/flat" "$gen"
mkdir -p "$t/aar" "$t/flat" "$gen" "$t/classes" "$t/test-classes/com/android/tools"

pkgs=() flats=()
for a in "$t"/aars/*.aar "$t"/test-aars/*.aar; do
  n=$(basename "$a" .aar) out=$t/classes
  if [[ $a == */test-aars/* ]]; then [ -e "$t/aars/$n.aar" ] && continue; out=$t/test-classes; fi
  d=$t/aar/$n
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out"; done
  if [ -s "$d/R.txt" ] && [ -d "$d/res" ]; then
    # Debian's framework-res is API 29: drop the android: attributes it lacks.
    { grep -rlZ 'android:lStar' "$d/res" || true; } | xargs -0 -r sed -i -e '/<attr name="android:lStar"/d' -e 's/android:lStar="[^"]*"//'
    aapt2 compile --dir "$d/res" -o "$t/flat/$n.zip"
    flats+=(-R "$t/flat/$n.zip")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done

aapt2 compile --dir src/main/res -o "$t/flat/app.zip"
aapt2 link -I /usr/share/android-framework-res/framework-res.apk --auto-add-overlay \
  --manifest src/main/AndroidManifest.xml -o "$t/resources.ap_" --java "$gen" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" "${flats[@]}" -R "$t/flat/app.zip"
# The app's own R.java is hand-written.
rm "$gen/at/caltanix/kidsafer/eltern/R.java"
# core's bytecode links to this field of the attribute dropped above.
sed -i 's/\(public static final int ColorStateListItem_alpha=\([0-9]*\);\)/\1 public static final int ColorStateListItem_android_lStar=\2;/' \
  "$gen/androidx/core/R.java"

cat > "$gen/at/caltanix/kidsafer/eltern/BuildConfig.java" <<EOF
package at.caltanix.kidsafer.eltern;

public final class BuildConfig {
    public static final String SUPABASE_URL = "$1";
    public static final String SUPABASE_KEY = "$2";
}
EOF

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=at.caltanix.kidsafer.eltern
EOF
