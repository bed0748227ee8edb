#!/usr/bin/env bash
# Resource step of the Maven build (generate-sources): Debian's aapt links the app's res with the
# res/ of every unpacked AAR under target/aar, writes R.java for the app and for each library
# package, and the resource package that Robolectric loads through test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
out=target/generated-sources/r
mkdir -p "$out" target/test-classes/com/android/tools
for aar in target/aar/*.aar; do
  dir=${aar%.aar}
  [ -f "$dir/classes.jar" ] || (mkdir -p "$dir" && cd "$dir" && jar xf "../$(basename "$aar")")
done
res_args=(-S src/main/res)
packages=()
for lib in target/aar/*/; do
  [ -d "$lib/res" ] && [ -n "$(ls -A "$lib/res")" ] || continue
  res_args+=(-S "$lib/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -J "$out" -F target/resources.ap_
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.renrevia.app.desherkatha
PROPS
