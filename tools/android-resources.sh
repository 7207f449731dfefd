#!/usr/bin/env bash
# Does what the Android Gradle plugin would do before compiling: puts each AAR's classes.jar (and
# libs/*.jar) into target/classes, and has Debian's aapt make R (for the app and for each AAR with
# resources) and target/resources.ap_ from src/main/res and the AARs' res. Robolectric finds the
# manifest and the resources through com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd)
target=$base/target
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/tmp"
rm -rf "$target/aar-unpacked"

res_args=(-S src/main/res)
packages=()
for aar in "$target"/aars/*.aar; do
  dir=$target/aar-unpacked/$(basename "$aar" .aar)
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res_args[@]}" \
  ${extra:+--extra-packages "$extra"} -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.fenlemex.app
EOF
