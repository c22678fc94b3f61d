#!/usr/bin/env bash
# Unpacks the AAR dependencies onto the class paths and makes R and the resource APK with aapt.
set -euo pipefail
base=$1; framework=$2
t=$base/target
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
unpack() { # $1 folder of AARs, $2 class output folder
  for a in "$1"/*.aar; do
    [ -e "$a" ] || continue
    d=$t/aar/$(basename "$a" .aar)
    if [ ! -d "$d" ]; then
      unzip -q -o "$a" -d "$d"
      [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$2" -x 'META-INF/MANIFEST.MF'
      if [ -d "$d/res" ]; then
        find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' -e '/android:lStar/d' {} +
      fi
    fi
  done
}
unpack "$t/aar-main" "$t/classes"
unpack "$t/aar-test" "$t/test-classes"
args=(); pkgs=()
for a in "$t"/aar-main/*.aar; do
  d=$t/aar/$(basename "$a" .aar)
  [ -s "$d/R.txt" ] || continue
  [ -d "$d/res" ] && args+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
# The biber runtime stand-in (stubs/biber-tree) packed as the asset biber-tree.zip; the resource
# APK only serves Robolectric (tests and the start command).
if [ -d "$base/stubs/biber-tree" ]; then
  mkdir -p "$t/stub-assets" && (cd "$base/stubs/biber-tree" && jar cfM "$t/stub-assets/biber-tree.zip" .)
  assets+=(-A "$t/stub-assets")
fi
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${args[@]}" \
  "${assets[@]}" -I "$framework" --extra-packages "$extra" -J "$t/generated-sources/r" -F "$t/resources.ap_"
echo "android_resource_apk=$t/resources.ap_" > "$t/test-classes/com/android/tools/test_config.properties"
