#!/usr/bin/env bash
# Build step run by Maven (generate-sources): extracts the AndroidX AARs copied to target/aars,
# puts their classes beside the app's, zips the demo CDF into the assets, runs Debian's aapt over
# the app's and the AARs' resources to make R and the resource APK, and writes the
# test_config.properties through which Robolectric finds them.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
aars=$target/aars
exploded=$target/aars-exploded
classes=$target/classes
gen=$target/generated-sources/r
assets=$target/assets
mkdir -p "$exploded" "$classes" "$gen" "$assets" "$target/test-classes/com/android/tools"

res_args=()
packages=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$exploded/$name
  if [ ! -d "$dir" ]; then
    python3 -m zipfile -e "$aar" "$dir"
    if [ -f "$dir/classes.jar" ]; then
      (cd "$classes" && python3 -m zipfile -e "$dir/classes.jar" .)
    fi
  fi
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages+=("$pkg")
done

# The demo controller definition file: a zip of the text files kept in src/main/cdf/<name>/
cp -r "$base/src/main/assets/." "$assets/" 2>/dev/null || true
if [ -d "$base/src/main/cdf" ]; then
  mkdir -p "$assets/cdf"
  for cdf in "$base/src/main/cdf"/*/; do
    name=$(basename "$cdf")
    rm -f "$assets/cdf/$name.cdf"
    (cd "$cdf" && python3 -m zipfile -c "$assets/cdf/$name.cdf" $(ls))
  done
fi

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  --extra-packages "$extra" \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" \
  -A "$assets" \
  -I "$framework" \
  -J "$gen" \
  -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.obronex.akconnect
PROPS
