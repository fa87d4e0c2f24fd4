#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (their classes onto the class path, their resources for aapt),
# runs aapt to make the R classes, and writes Robolectric's test_config.properties.
set -euo pipefail
base=$1
out=$2
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r" "$out/aar-unpacked"

unpack() { # $1 aar, $2 class folder
  local dir="$out/aar-unpacked/$(basename "$1" .aar)"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$1" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$2" -x 'META-INF/*' 2>/dev/null || true
    done
  fi
  true
}

res_args=()
packages=()
for aar in "$out"/aars/main/*.aar; do
  unpack "$aar" "$out/classes"
  dir="$out/aar-unpacked/$(basename "$aar" .aar)"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
for aar in "$out"/aars/test/*.aar; do
  [ -f "$aar" ] && [ ! -f "$out/aars/main/$(basename "$aar")" ] && unpack "$aar" "$out/test-classes"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" \
  -A "$base/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" \
  --extra-packages "$extra" \
  -F "$out/resources.ap_"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.pelnotra.online.offline.bestquality
PROPS
