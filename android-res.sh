#!/bin/sh
# Called by Maven (generate-sources) after maven-dependency-plugin copied every AAR to target/aar/.
# 1. unpacks each AAR and puts its classes.jar on the class path (extracted into target/classes),
# 2. runs aapt over the app's and the AARs' res/ folders -> R.java (app + library packages) and a resource apk,
# 3. writes com/android/tools/test_config.properties so Robolectric finds manifest and resource apk.
set -eu
cd "$1"
B=$PWD/target
mkdir -p "$B/classes" "$B/generated-sources/r" "$B/test-classes/com/android/tools"

RES= ; PKGS=
for a in "$B"/aar/*.aar; do
  d=${a%.aar}
  mkdir -p "$d" && (cd "$d" && jar xf "$a")
  [ -f "$d/classes.jar" ] && (cd "$B/classes" && jar xf "$d/classes.jar")
  [ -d "$d/res" ] && RES="$RES -S $d/res"
  PKGS="$PKGS $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
PKGS=$(echo $PKGS | tr ' ' '\n' | sort -u | paste -sd: -)

ASSETS= ; [ -d src/main/assets ] && ASSETS="-A src/main/assets"
aapt package -f -m --auto-add-overlay $ASSETS \
  -M src/main/AndroidManifest.xml -S src/main/res $RES \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$B/generated-sources/r" --extra-packages "$PKGS" \
  -F "$B/resources.ap_"

cat > "$B/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$B/resources.ap_
PROPS
