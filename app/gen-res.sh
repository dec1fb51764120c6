#!/bin/bash
# Makes R (for be.weltedex and every library package whose code reads its own R), the binary
# resource apk and Robolectric's test_config.properties, with aapt2 from the app's and the AARs' res.
set -euo pipefail
root=$1 target=$2 libs=$3
framework=/usr/share/android-framework-res/framework-res.apk
manifest="$root/src/main/AndroidManifest.xml"
gen="$target/generated-sources/r"
rm -rf "$gen" && mkdir -p "$gen" "$target/test-classes/com/android/tools"
overlays=()
for z in "$libs"/flat/*.zip; do overlays+=(-R "$z"); done
aapt2 compile --dir "$root/src/main/res" -o "$target/app-res.zip"
packages=""
for dir in "$libs"/aar/*/; do
  [ -s "$dir/R.txt" ] || continue
  p=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  packages="$packages${packages:+:}$p"
done
aapt2 link -I "$framework" --manifest "$manifest" "${overlays[@]}" -R "$target/app-res.zip" \
  --auto-add-overlay --java "$gen" --extra-packages "$packages" -o "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$target/resources.ap_
android_custom_package=be.weltedex
PROPS
